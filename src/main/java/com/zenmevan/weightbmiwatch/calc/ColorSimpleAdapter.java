/*
 * Extends SimpleAdapter to colour each list row. A strip view gets a palette colour chosen by
 * position, and the row background alternates between two shades. The first constructor reads
 * THEME_INT from ZENMEVAN_HEALTH to pick the shade pair, and the second leaves it at 0.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zenmevan.weightbmiwatch.R;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ColorSimpleAdapter extends SimpleAdapter {

    private int[] rowColors = new int[]{0x30FFFFFF, 0x1848ADFF};
    private int[] colors = {0xFF8FBC8F, 0xFF808080, 0XFF00FF00, 0XFFFFA000, 0XFFFF0000, 0xFF008080, 0xFFA02820, 0XFFFF00FF, 0xFF008000, 0XFF800000, 0xFF808000, 0xFF800080, 0xFFC0C0C0, 0xFFF080F0, 0XFFFFFF00, 0xFF8E2323, 0XFF00FFFF};
    int themeColorInt = 0;
    public ColorSimpleAdapter(Context context,
                              List<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        SharedPreferences sp = context.getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        themeColorInt = sp.getInt("THEME_INT", 0);
    }

    public ColorSimpleAdapter(Context context,
                              List<Map<String, String>> data, int resource, String[] from, int[] to,String nothing) {
        super(context, data, resource, from, to);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        int color = 0XFF00FFFF;
        // Positions past the 17-entry palette take a random entry, so those rows may change colour
        // each time they are rebound.
        if(colors.length <= position) {
            try {
                Random r = new Random();
                int i = r.nextInt(colors.length);
                color = colors[i];
            }catch(Exception e){e.printStackTrace();}
        }else{
            color = colors[position];
        }
        itemView.findViewById(R.id.colorStrip).setBackgroundColor(color);
        // Even positions take the first shade and odd positions the second; THEME_INT 1 selects
        // the other pair, and the array is rebuilt on every call.
        int colorPos = position % 2;

        if(themeColorInt == 1)
            rowColors = new int[] { 0X00000000, 0x66393939 };
        else
            rowColors = new int[]{0x30FFFFFF, 0x1848ADFF};


        itemView.setBackgroundColor(rowColors[colorPos]);

        return itemView;
    }

}
