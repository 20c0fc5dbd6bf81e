/*
 * Colors each blood pressure list row on top of SimpleAdapter's own text binding. After the
 * superclass fills the row, getView reads that row's systolic and diastolic strings back from the
 * same map and turns them into colors with Util. It applies them to a strip and to the two value
 * fields, and alternates the row background by position in a light or dark palette chosen by a
 * static theme value.
 */
package com.zenmevan.weightbmiwatch.bp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BPColorSimpleAdapter extends SimpleAdapter {

	List<Map<String, String>> myData = new ArrayList<Map<String, String>>();
	/**
	 * Static, so every instance shares it; only the first constructor loads it from preferences (0
	 * when the key is absent), and the second constructor leaves whatever value was loaded last.
	 */
	public static int themeColorInt;

	public BPColorSimpleAdapter(Context context, List<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		myData = data;
		themeColorInt = context.getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE).getInt("THEME_INT", 0);
	}

	public BPColorSimpleAdapter(Context context, List<Map<String, String>> data,
			int resource, String[] from, int[] to, String s) {
		super(context, data, resource, from, to);
		myData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		Map<String, String> data = myData.get(position);
		final int systolic = Util.convertStrToInt(data.get("bp_systolic"));
		final int diastolic = Util.convertStrToInt(data.get("bp_diastolic"));
		
		final int color = Util.getBloodPressureColor(systolic, diastolic);
		
		View colorStrip = (View) v.findViewById(R.id.colorStrip);
		colorStrip.setBackgroundColor(color);
			
		TextView tv = (TextView) v.findViewById(R.id.text2);
		tv.setTextColor(Util.getSystoliceColor(systolic));
		tv = (TextView) v.findViewById(R.id.text3);
		tv.setTextColor(Util.getDiastoliceColor(diastolic));
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.topLayout);

		if (themeColorInt == 0) {
			// True only for even positions, because integer division drops the remainder: 3 / 2 *
			// 2 is 2, not 3.
			if (position / 2 * 2 == position) {
				layout.setBackgroundColor(0xFFFFFFFF);
			} else {
				layout.setBackgroundColor(0x1848ADFF);
			}
		} else {
			if (position / 2 * 2 == position) {
				layout.setBackgroundColor(0xFF000000);
			} else {
				layout.setBackgroundColor(0xFF222222);
			}
		}
		return v;
	}
}
