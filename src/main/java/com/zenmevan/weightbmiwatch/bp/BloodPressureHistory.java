/*
 * Lists blood pressure records through BPColorSimpleAdapter and shows the record count in the
 * title. Tapping a row opens the BloodPressure screen with that record's _id. Tapping one of five
 * column headers reloads the records ordered by that column and replaces both the list and the
 * adapter; all five headers flip a single isDesc flag. When the edit screen returns RESULT_OK, the
 * current list is refilled in place using the sortStr field, and the count in the title is
 * updated.
 */
package com.zenmevan.weightbmiwatch.bp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BloodPressureHistory extends AppCompatActivity {
	private Context myApp = BloodPressureHistory.this;
	private DbAdapter mDbAdapter;

	List<Map<String, String>> myData;
	ListView listView;
	BPColorSimpleAdapter mAdapter;

	/**
	 * Request code for the edit screen, matched again in onActivityResult.
	 */
	private static final int EDIT_ID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setTheme(this, true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		setContentView(R.layout.blood_pressure_history);
		
		Util.setupInsets(this);
		
		setTitle("Blood Pressure History");

		mDbAdapter = new DbAdapter(this);
		myData = new ArrayList<Map<String, String>>();

		// This uses the sortStr field declared below, set to "created DESC" at construction, so
		// the list opens newest first.
		DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null, sortStr,
				myData);

		if (myData != null) {
			setTitle(getResources().getString(R.string.blood_pressure_history)
					+ " (" + myData.size() + ")");
		}

		// The from keys and to ids pair by position: "date" goes to text1, "bp_systolic" to text2,
		// "bp_diastolic" to text3. This is why the adapter colors text2 and text3 as systolic and
		// diastolic.
		mAdapter = new BPColorSimpleAdapter(this, myData, R.layout.bp_row,
				new String[] { "date", "bp_systolic", "bp_diastolic", "pulse",
						"weight", "time", "description+tag" }, new int[] { R.id.text1,
						R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7});

		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the myData field. The header handlers replace myData
				// together with the adapter, so the tapped map is the one shown in that row.
				Map<String, String> entry = myData
						.get(position);

				Intent intent = new Intent(myApp, BloodPressure.class);
				Bundle bundle = new Bundle();
				// Only the record's _id string is passed to the edit screen.
				bundle.putString("_id", entry.get("_id"));
				intent.putExtras(bundle);
				startActivityForResult(intent, EDIT_ID);
			}
		});
		
		
		{
			TextView tv1 = (TextView) findViewById(R.id.date);
			TextView tv2 = (TextView) findViewById(R.id.systolic);
			TextView tv3 = (TextView) findViewById(R.id.diastolic);
			TextView tv4 = (TextView) findViewById(R.id.pulse);
			TextView tv5 = (TextView) findViewById(R.id.weight);


			// isDesc starts true, so the first header tap sorts descending, and each tap after
			// that flips the direction, even when a different header is tapped.
			tv1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sortStr = "created DESC";
					if (!isDesc) {
						sortStr = "created ASC";
					}
					// Both the list and the adapter are replaced here. The new adapter uses the
					// constructor that reads the theme from preferences again.
					myData = new ArrayList<Map<String, String>>();
					DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null,
							sortStr, myData);
					mAdapter = new BPColorSimpleAdapter(myApp, myData,
							R.layout.bp_row, new String[] { "date",
								"bp_systolic", "bp_diastolic", "pulse", "weight",
								"time", "description+tag" }, new int[] { R.id.text1,
								R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 });

					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// reverse it
					isDesc = !isDesc;

				}
			});


			// Same steps as the date header, ordered by systolic value.
			tv2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sortStr = "bp_systolic DESC";
					if (!isDesc) {
						sortStr = "bp_systolic ASC";
					} 
					myData = new ArrayList<Map<String, String>>();
					DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null,
							sortStr, myData);
					mAdapter = new BPColorSimpleAdapter(myApp, myData,
							R.layout.bp_row, new String[] { "date",
								"bp_systolic", "bp_diastolic", "pulse", "weight",
								"time", "description+tag" }, new int[] { R.id.text1,
								R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 });

					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// reverse it
					isDesc = !isDesc;

				}
			});


			// Same steps, ordered by diastolic value.
			tv3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sortStr = "bp_diastolic DESC";
					if (!isDesc) {
						sortStr = "bp_diastolic ASC";
					}
					myData = new ArrayList<Map<String, String>>();
					DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null,
							sortStr, myData);
					mAdapter = new BPColorSimpleAdapter(myApp, myData,
							R.layout.bp_row, new String[] { "date",
								"bp_systolic", "bp_diastolic", "pulse", "weight",
								"time", "description+tag" }, new int[] { R.id.text1,
								R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 });

					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// reverse it
					isDesc = !isDesc;

				}
			});


			// Same steps, ordered by pulse.
			tv4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sortStr = "pulse DESC";
					if (!isDesc) {
						sortStr = "pulse ASC";
					}
					myData = new ArrayList<Map<String, String>>();
					DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null,
							sortStr, myData);
					mAdapter = new BPColorSimpleAdapter(myApp, myData,
							R.layout.bp_row, new String[] { "date",
								"bp_systolic", "bp_diastolic", "pulse", "weight",
								"time", "description+tag" }, new int[] { R.id.text1,
								R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 });

					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// reverse it
					isDesc = !isDesc;

				}
			});


			// Same steps, ordered by weight.
			tv5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sortStr = "weight DESC";
					if (!isDesc) {
						sortStr = "weight ASC";
					}
					myData = new ArrayList<Map<String, String>>();
					DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null,
							sortStr, myData);
					mAdapter = new BPColorSimpleAdapter(myApp, myData,
							R.layout.bp_row, new String[] { "date",
								"bp_systolic", "bp_diastolic", "pulse", "weight",
								"time", "description+tag" }, new int[] { R.id.text1,
								R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 });

					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// reverse it
					isDesc = !isDesc;

				}
			});
			

		}


	}

	/**
	 * Shared by all five header handlers, so the sort direction alternates across headers rather
	 * than per column.
	 */
	boolean isDesc = true;
	/**
	 * The header handlers use their own local sortStr and never change this field, so the reload
	 * after an edit always orders by "created DESC".
	 */
	String sortStr = "created DESC";


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case EDIT_ID:
			if (RESULT_OK == resultCode) {
				// Cleared and refilled in place because mAdapter still holds this same list
				// object, so notifyDataSetChanged shows the new rows. Assigning a new list to
				// myData here would leave the adapter showing the old one.
				myData.clear();
				DbUtil.retrieveBloodPressureData(myApp, mDbAdapter,
						null, sortStr, myData);
				mAdapter.notifyDataSetChanged();

				if (myData != null) {
					setTitle(getResources().getString(R.string.blood_pressure_history)
							+ " (" + myData.size() + ")");
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow enabled in onCreate acts like Back.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
