/*
 * Lists saved pedometer records and lets the user edit them. onCreateView fills the static myData
 * list from the database, filtered by whereClause, and PedometerHistoryAdapter draws each row with
 * a weekday colour, distance, calories, active time and note. Tapping a row or its edit icon opens
 * editStep. It shows a dialog prefilled by editDialog, and its OK handler writes the changes to
 * the "pedometer" table, refills myData and refreshes the adapter. mDbAdapter is created in
 * onCreate, so it exists before any dialog needs it. The options menu adds one chart item that
 * opens PedometerLineChartActivity.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmevan.weightbmiwatch.Constants;
import com.zenmevan.weightbmiwatch.Main;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PedometerHistoryFragment extends Fragment {
	/**
	 * Static, so every instance of this fragment shares one list. retrieveStep writes into it, and
	 * the adapter and click handlers read rows from it by position.
	 */
	public static ArrayList<Map<String, String>> myData = new ArrayList<>();
	/**
	 * Passed to retrieveStep as the row filter. It is null unless the String overload of
	 * newInstance set it.
	 */
	String whereClause = null;
	/**
	 * Read from the "THEME_INT" preference. 0 selects the white alternating row colours in
	 * getView, and any other value selects the black ones.
	 */
	public static int themeColorInt = 0;
	
	PedometerHistoryAdapter mAdapter;
	
	DbAdapter mDbAdapter;
	
	 /**
	  * Id of the chart menu item, matched again in onOptionsItemSelected.
	  */
	 final int CHART_ID = 0;
	
    /**
     * num is not stored and whereClause stays null, so this instance lists rows without a filter.
     */
    public static PedometerHistoryFragment newInstance(int num) {
    	PedometerHistoryFragment f = new PedometerHistoryFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }
	
	/**
	 * The filter goes into a field of this instance, not the arguments bundle, so the History tab's
	 * own instance keeps showing every row.
	 */
	public static PedometerHistoryFragment newInstance(String where) {
		PedometerHistoryFragment f = new PedometerHistoryFragment();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		f.whereClause = where;
		
		return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the chart item appears.
        setHasOptionsMenu(true);
   		
    	// The edit dialog and its save handler use this adapter, so it must exist before any row
    	// can be clicked.
    	mDbAdapter = new DbAdapter(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview, container, false);
        ListView listView = (ListView)v.findViewById(R.id.listview);
        
        // myData must be filled before the adapter below is built on it.
        DbUtil.retrieveStep(new DbAdapter(getActivity()), whereClause, myData);
        SharedPreferences sharedPrefer = getActivity().getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        // Read before any row is drawn, because getView picks row backgrounds from it. The default
        // is 0.
        themeColorInt = sharedPrefer.getInt("THEME_INT", 0);
        
        // The from/to mapping is given to SimpleAdapter, but the overridden getView sets every row
        // view itself.
        mAdapter = new  PedometerHistoryAdapter(getActivity(),
        		myData,
        		R.layout.pedometer_history_row,
        		new String[] {"step", "mile"},
        		new int[] {R.id.step, R.id.mile});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       		@Override
       		public void onItemClick(AdapterView<?> pl, View v,int position, long id){
       			editStep(getActivity(), myData.get(position));
       		}
       	});
		
		listView.setAdapter(mAdapter);
		listView.setNestedScrollingEnabled(true);

		return v;
    }
    
    /**
     * Builds the prefilled edit view, then attaches an OK handler. The handler turns the fields
     * back into stored values, updates the row found by "rowId" and reloads the list so the change
     * shows.
     */
    private void editStep(final Context context, final Map<String, String> map) {
		View view = editDialog(context, map);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					EditText step = (EditText) view.findViewById(R.id.stepInput);
					EditText calories = (EditText) view.findViewById(R.id.caloriesInput);
					EditText hour = (EditText) view.findViewById(R.id.hour);
					EditText minute = (EditText) view.findViewById(R.id.minute);
					AutoCompleteTextView note = (AutoCompleteTextView) view.findViewById(R.id.note);

					String rowId = map.get("rowId");
					// Commas are stripped because rows display steps with separators, so "12,345"
					// is saved as "12345".
					String stepS = step.getText().toString().replaceAll(",", "");
					String calS = calories.getText().toString();
					String noteS = note.getText().toString();
					String date = map.get("yyyy-MM-dd");
					// The current time is given as the fallback when the row has no usable
					// "modifiedDateLong".
					long modified = Util.strToLong(map.get("modifiedDateLong"), Calendar.getInstance().getTimeInMillis());
					// -1 marks a missing or unparsable row id, and the update below is skipped in
					// that case.
					long rowId_long = Util.strToInt(rowId, -1);
					// Hours and minutes become milliseconds, for example 1 h 30 m gives (3600 +
					// 1800) * 1000 = 5,400,000. The 1000L keeps the product in long arithmetic.
					long activeTime_long = (Util.strToInt(hour.getText().toString(), 0) * 3600 + Util.strToInt(minute.getText().toString(), 0) * 60) * 1000L;

					// Fields this dialog does not edit are passed as empty strings.
					ContentValues newRec = mDbAdapter.setStepContentValues("", "", stepS, calS, activeTime_long, noteS, "", "", "", "", "", date, modified, "");

					if (rowId_long != -1) {
						DbUtil.update(mDbAdapter, "pedometer", rowId_long, newRec);
					}

					//rebuild the list
					DbUtil.retrieveStep(mDbAdapter, whereClause, myData);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		AlertDialog dialog = Util.createFileOpenDialog(context, view,
				map.get("yyyy-MM-dd"), android.R.drawable.edit_text,
				null, context.getString(R.string.ok), listener, context.getString(R.string.cancel), null);
		// Makes the soft keyboard visible as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}

	/**
	 * Inflates the edit layout and copies the row's values into it. context is cast to Activity,
	 * so it must be one.
	 */
	private View editDialog(final Context context, final Map<String, String> map) {
		Activity a = (Activity) context;
		View view = a.getLayoutInflater().inflate(R.layout.step_dialog_edit, null, false);

		EditText step = view.findViewById(R.id.stepInput);
		// The listener is attached before setText, so the prefilled step value also passes through
		// it.
		step.addTextChangedListener(Util.tw);

		step.setText(map.get("step"));
		
		EditText caloriesEt = view.findViewById(R.id.caloriesInput);
		String caloriesS = (map.get("calories"));
		double calDouble = Util.strToDouble(caloriesS);
		// A zero or unparsable stored calorie value is replaced by an estimate from the step
		// count.
		caloriesEt.setText("" + (calDouble == 0 ? PedometerActivity.calCalories(map.get("step")) : caloriesS));

		AutoCompleteTextView note = view.findViewById(R.id.note);
		note.setText(map.get("note"));
		// Note suggestions come from the "note" column of the "weight" table.
		List<String> items = DbUtil.getColumnItems(mDbAdapter, "weight", null, "note");
		String[] note_items = items.toArray(new String[items.size()]);
		// An adapter is set only when there is at least one suggestion.
		if (note_items != null && note_items.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, note_items);
			note.setAdapter(adapter);
		}
		// Enables autotext with no automatic capitalisation for the note field.
		note.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE));

		// Stored milliseconds become whole hours and minutes, and leftover seconds are dropped.
		// For example, 5,400,000 ms is 5400 s, so h = 1 and m = 30.
		int activeTimeInt = Util.strToInt(map.get("activeTime"), 0) / 1000;
		int h = activeTimeInt / 3600;
		int m = (activeTimeInt - h * 3600) / 60;
		EditText hourText = (EditText) view.findViewById(R.id.hour);
		EditText minuteText = (EditText) view.findViewById(R.id.minute);
		hourText.setText(h + "");
		minuteText.setText(m + "");

		return view;
	}
    
    /**
     * Renders each row by hand from its map: weekday colour circle, day, date, steps, distance,
     * calories, active time and note, plus an edit icon that opens the same dialog as a row tap.
     */
    class PedometerHistoryAdapter extends SimpleAdapter { 
    	ArrayList<String> selectedList;
    	/**
    	 * Holds the list passed to the constructor, which is the static myData from onCreateView.
    	 */
    	List<Map<String, String>> myData; 
    	int resourceId; 
    	
    	public PedometerHistoryAdapter(Context context, 
    			List<Map<String, String>> data,
    			int resource, 
    			String[] from, 
    			int[] to) 
    	{ 
    		super(context, data, resource, from, to); 
    		
    		this.selectedList = selectedList;
    		myData= data; 
    		resourceId = resource; 
    	} 

    	@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
    		View v= LayoutInflater.from(getActivity()).inflate(resourceId, null);
    		RelativeLayout icon = (RelativeLayout) v.findViewById(R.id.iconFront);
    		ShapeDrawable circle = new ShapeDrawable(new OvalShape());

    		// Colour comes from the weekday abbreviation at the end of "date", Mon through Sun
    		// mapping to colors[0] through colors[6]. A date with none of these endings keeps
    		// colors[0].
    		int color = Constants.colors[0];
    		color = myData.get(position).get("date").endsWith("Mon")? Constants.colors[0]: color;
    		color = myData.get(position).get("date").endsWith("Tue")? Constants.colors[1]: color;
    		color = myData.get(position).get("date").endsWith("Wed")? Constants.colors[2]: color;
    		color = myData.get(position).get("date").endsWith("Thu")? Constants.colors[3]: color;
    		color = myData.get(position).get("date").endsWith("Fri")? Constants.colors[4]: color;
    		color = myData.get(position).get("date").endsWith("Sat")? Constants.colors[5]: color;
    		color = myData.get(position).get("date").endsWith("Sun")? Constants.colors[6]: color;

    		circle.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    		icon.setBackgroundDrawable(circle);

    		TextView day = (TextView) v.findViewById(R.id.number);
    		TextView yearMonthWeekday = (TextView) v.findViewById(R.id.yearMonthWeekday);
    		TextView step = (TextView) v.findViewById(R.id.step);
    		TextView mile = (TextView) v.findViewById(R.id.mile);
    		TextView caloriesTv = (TextView) v.findViewById(R.id.calories);
    		TextView time = (TextView) v.findViewById(R.id.activeTime);
    		TextView note = (TextView) v.findViewById(R.id.note);
    		ImageView editIcon = (ImageView) v.findViewById(R.id.editIcon);
    		editIcon.setColorFilter(Main.accentColor, PorterDuff.Mode.SRC_IN);
    		
    		day.setText(myData.get(position).get("day"));
    		yearMonthWeekday.setText(myData.get(position).get("date"));
    		String stepS = myData.get(position).get("step");
    		String caloriesS = myData.get(position).get("calories");
    		double calDouble = Util.strToDouble(caloriesS);
    		// The same zero-calorie fallback as the edit dialog.
    		caloriesS = "" + (calDouble == 0 ? PedometerActivity.calCalories(stepS) : caloriesS);
    		
    		// stepsPerMile is parsed into a map keyed by height, and height falls back to 65 when
    		// unparsable. Steps divided by that value gives miles, for example 6500 / 2000 = 3.25.
    		Map<String, String> strideMap = Util.getTitleMap(PedometerActivity.stepsPerMile, ",");
    		
    		double stridePerMile = Util.strToDouble(strideMap.get("" + Util.strToInt(PedometerActivity.height, 65)));
    		double milesD = Util.strToDouble(stepS) / stridePerMile;
    		// Unit "I" shows miles. Any other unit converts to kilometres, for example 3.25 *
    		// 1.60934 ≈ 5.23.
    		if ("I".equals(PedometerActivity.unit)) {
    			mile.setText(Util.roundOneDecimals(milesD) + " mi");
    		} else {
    			mile.setText(Util.roundOneDecimals(milesD * 1.60934) + " km");
    		}
    		step.setText(Util.addCommaSeparator(Util.strToDouble(stepS)));
    		caloriesTv.setText(caloriesS + " cal");
    		// The same millisecond-to-hours-and-minutes split as editDialog, shown as for example
    		// "1h 30m ".
    		int timeInt = Util.strToInt(myData.get(position).get("activeTime"), 0) / 1000;
    		int hour = timeInt / 3600;
    		int min = (timeInt - hour * 3600) / 60;
    		time.setText(hour + "h " + min + "m ");
    		note.setText(myData.get(position).get("note"));
    		
    		editIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editStep(getActivity(), myData.get(position));
				}
			});
    		
    		// alternate row background colours depending on the theme
    		LinearLayout topLinearLayout = v.findViewById(R.id.topLayout);
    		// position / 2 * 2 equals position only for even positions, so rows alternate between
    		// two backgrounds.
    		if (themeColorInt == 0) {
    			topLinearLayout.setBackgroundColor(position / 2 * 2 == position ? Color.WHITE : 0x1848adff);
    		} else {
    			topLinearLayout.setBackgroundColor(position / 2 * 2 == position ? Color.BLACK : 0xff222222);
    		}

    		return v;
    	} 
    } 
    
    /* CHART MENU*/
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is always shown in the action bar with a picture icon.
        menu.add(0, CHART_ID, 1, R.string.chart).setIcon(R.drawable.ic_action_picture)
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The chart item opens the line chart activity, then handling continues to the superclass.
        case CHART_ID:
        	Intent intent = new Intent(getActivity(), PedometerLineChartActivity.class);
    		startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    /* END CHART MENU*/
}
