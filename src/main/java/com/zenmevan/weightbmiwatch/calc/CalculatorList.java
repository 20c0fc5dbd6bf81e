/*
 * Lists the health calculators and opens one when its row is tapped. On creation it also copies
 * the stored profile into the ZENMEVAN_HEALTH preferences that the calculator screens read. Row
 * titles come from a single comma-separated string resource, and each one is passed through
 * Util.utlStr. A tap is routed by comparing the row's displayed text, ignoring case, against fixed
 * titles. Height, weight, unit and gender are read through DbUtil.getValue and written to the
 * preferences in one commit.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculatorList extends AppCompatActivity {

    private Context myApp = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setTheme(this, true);
        setContentView(R.layout.listview);
        Util.setupInsets(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Health Calculators");

        ListView list = findViewById(R.id.listview);

        // Each comma-separated piece becomes one row, in the order it appears in the resource.
        String[] menuItems = getString(R.string.calculator_list).split(",");

        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < menuItems.length; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("text", Util.utlStr(menuItems[i]));
            data.add(m);
        }

        SimpleAdapter simpleAdapter = new ColorSimpleAdapter(this, data,
                R.layout.simple_list_item_color,
                new String[]{"text"},
                new int[]{R.id.text1});

        list.setAdapter(simpleAdapter);
        list.setTextFilterEnabled(true);
        // Routing goes by the text shown, not the position, so a title that matches none of these
        // literals opens nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView t = view.findViewById(R.id.text1);
                String text = t.getText().toString();
                if("Body Fat Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, com.zenmevan.weightbmiwatch.calc.BodyFatCalc.class));
                }else if("Waist-to-Height Ratio (WHtR)".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, WHtRCalc.class));
                }else if("BMR Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, BMRCalc.class));
                }else if("Daily Calorie Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, DailyCalorieCalc.class));
                }else if("Ideal Weight Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, IdealWeightCalc.class));
                }else if("1 Rep Max Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, RepMaxCalc.class));
                }else if("Target Heart Rate Calculator".equalsIgnoreCase(text)){
                    startActivity(new Intent(myApp, TargetHeartRateCalc.class));
                }

            }
        });


        DbAdapter db = new DbAdapter(myApp);

        String height = DbUtil.getValue(db, "height", "");
        // Weight comes from the weight key when the stored unit is I, which is also the default
        // when unit is absent, and from weight_kg otherwise.
        String weight = DbUtil.getValue(db, "I".equals(DbUtil.getValue(db, "unit", "I")) ? "weight" : "weight_kg", "");
        String heightCM = DbUtil.getValue(db, "height_cm", "");

        // Height is split as whole inches. Example: 70 gives ft "5" and in "10". When no height is
        // stored, both become "0" and are not written, so the saved feet and inches stay.
        String ft = "" + (Util.strToInt(height, 0) / 12);
        String in = "" + (Util.strToInt(height, 0) % 12);
        SharedPreferences sp = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Empty database values are skipped, so the preferences keep their earlier strings instead
        // of being cleared.
        if (!"".equals(height)) {
            spe.putString("ft", ft);
        }
        if (!"".equals(height)) {
            spe.putString("in", in);
        }
        if (!"".equals(heightCM)) {
            spe.putString("cm", heightCM);
        }
        if(!"".equals(weight))
            spe.putString("weight", weight);

        // Unit and gender are always written: an absent unit counts as I, giving 0, and an absent
        // gender counts as M, giving 0.
        if("I".equals(DbUtil.getValue(db, "unit", "I"))){
            spe.putInt("UNIT", 0);
        }else{
            spe.putInt("UNIT", 1);
        }

        if("M".equals(DbUtil.getValue(db, "gender", "M"))){
            spe.putInt("GENDER", 0);
        }else{
            spe.putInt("GENDER", 1);
        }

        // commit writes synchronously, so the values are in place before any calculator started
        // from this list reads them.
        spe.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate is handled as back; any other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            this.onBackPressed();
        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
