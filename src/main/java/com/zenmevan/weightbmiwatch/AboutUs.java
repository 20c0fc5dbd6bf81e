/*
 * Shows an about screen: a list of labels taken from arr and bound through ColorSimpleAdapter,
 * where tapping a row picks an action by comparing the row's displayed text with those labels.
 * onCreate first appends the installed version name to the first label and to the title, so the
 * click handler compares against arr[0] rather than a fixed string. The actions open a change log
 * page, compose a feedback mail, show the EULA dialog, share the app or open a store search. The
 * up arrow returns through onBackPressed.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.calc.ColorSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutUs extends AppCompatActivity {
	/**
	 * Row labels in display order. Element 0 is rewritten in onCreate, so the click handler must
	 * read it from this array rather than repeat the literal.
	 */
	private String[] arr = new String[] {"Change log/version","Send us feedback","EULA","Share this app","Apps from us"};

    /**
     * Refers to the activity as a Context for code inside the anonymous listener, where this would
     * mean the listener.
     */
    private Context myApp = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Util.setTheme(this,true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.listview);
        Util.setupInsets(this);

		ListView lv = (ListView) findViewById(R.id.listview);
		setTitle("About us");
		// The version lookup is best effort: on any failure the label and title keep their plain
		// text and the list still builds. With versionName 1.2.1 the first row reads "Change
		// log/version - v1.2.1".
		try {
			String pkg = this.getPackageName();
			PackageInfo packageinfo = getPackageManager().getPackageInfo(pkg,
					0);
			String version = packageinfo.versionName;
			if (version != null) {
				arr[0] = arr[0] + " - v" + version;
				setTitle("About - v" + version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each row is a one-entry map under the key "text", which the adapter binds to text1.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i=0;i<arr.length;i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", Util.utlStr(arr[i]));
			list.add(map);
		}

		ColorSimpleAdapter adapter = new ColorSimpleAdapter(this, list, R.layout.simple_list_item_color,
				new String[] { "text" }, new int[] { R.id.text1 });
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The branch is chosen by reading the tapped row's text back from its view and
				// comparing it case-insensitively. Feedback and EULA sit in separate if chains,
				// but because the labels differ only one branch runs per tap.
				String selectedText = ((TextView) view
						.findViewById(R.id.text1)).getText().toString();
				if(arr[0].equalsIgnoreCase(selectedText)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://changelog.example/versions"));
					startActivity(intent);
				}
				else if ("Send us feedback".equalsIgnoreCase(selectedText)) {
					// The prefix stays empty if the lookup fails, so the subject then starts with
					// the app name.
					String version = "";
					try {
						PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						version = "v"+packageinfo.versionName + " ";
					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("plain/text");
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@exampledev.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, version + getString(R.string.app_name) + ": Feedback");
					myApp.startActivity(Intent.createChooser(i, "Send mail..."));
				}
				if ("EULA".equalsIgnoreCase(selectedText)) {
					Util.createFileOpenDialog(myApp, null, "EULA", android.R.drawable.ic_dialog_info, getString(R.string.eula), "I agree", null, null, null).show();
				} else if ("Share this app".equalsIgnoreCase(selectedText)) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, "Download \"" + getString(R.string.app_name) + "\" on your Android phone");
					share.putExtra(Intent.EXTRA_TEXT, "Share with you the following Android application.\nmarket.android.com/search?q=pname:com.zenmevan.weightbmiwatch");
					startActivity(Intent.createChooser(share, "Share with"));
				}
				if ("Apps from us".equalsIgnoreCase(selectedText)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://market.android.com/search?q=pub:ExampleDev"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
