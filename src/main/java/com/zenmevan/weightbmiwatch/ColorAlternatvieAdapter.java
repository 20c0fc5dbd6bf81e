/*
 * A SimpleAdapter that shades list rows in two alternating background colors, and uses a darker
 * pair when the stored THEME_INT preference is 1.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ColorAlternatvieAdapter extends SimpleAdapter {
	private int[] colors = new int[] { 0x30FFFFFF, 0x1848ADFF };

	int themeColorInt = 0;
	public ColorAlternatvieAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		SharedPreferences sp = context.getSharedPreferences(Constants.ZENMEVAN_HEALTH, Context.MODE_PRIVATE);
		themeColorInt = sp.getInt("THEME_INT", 0);
	}

	/**
	 * This constructor skips the preference read, so themeColorInt stays 0 and rows use the first
	 * color pair; the extra String is never read.
	 */
	public ColorAlternatvieAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to, String test) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Even rows take index 0 and odd rows index 1; both pairs have two entries, so the index
		// computed before the array is swapped stays valid.
		int colorPos = position % colors.length;
		if (themeColorInt == 1) {
			colors = new int[] { 0x0000000, 0x66393939 };
		} else {
			colors = new int[] { 0x30FFFFFF, 0x1848ADFF };
		}

		view.setBackgroundColor(colors[colorPos]);

		return view;
	}
}
