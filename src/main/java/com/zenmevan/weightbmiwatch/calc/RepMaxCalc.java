/*
 * Estimates a one-repetition maximum from a lifted weight and its repetition count, then shows it
 * as a table of percentages. Both input fields share one text watcher, so each edit in either
 * field reruns calculate. calculate rebuilds the whole list each time. Each row scales the
 * estimate down by five percent and pairs it with a label from rm. The options menu offers reset,
 * an info dialog and back navigation.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.ColorAlternatvieAdapter;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepMaxCalc extends AppCompatActivity {
    EditText repetitionsInput;
    EditText weightInput;
    Context myApp = this;
    int highlightColor = 0xBBFCF6CF;

    /**
     * Repetition-range labels for the ten table rows. Index i belongs to the row at 100 - 5*i
     * percent, so the loop in calculate needs exactly ten entries here.
     */
    String[] rm = new String[]{"2-3", "5","6","8","10","12","14-15","16-18", "18-20", "20+"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Util.setTheme(this, true);

        //Set back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


         this.setTitle("1 Rep Max");
        this.setContentView(R.layout.calc_rep_max);

        Util.setupInsets(this);

         fillCalculor();

    }

    private void fillCalculor(){
        repetitionsInput = findViewById(R.id.repetitionsInput);
        weightInput = findViewById(R.id.weightInput);

        // Only onTextChanged acts, so the table is rebuilt on every character typed or deleted in
        // either input.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        repetitionsInput.addTextChangedListener(tw);
        weightInput.addTextChangedListener(tw);


    }

    private void calculate(){


        // A new list and adapter are built on each call, and the first map is the header row. The
        // adapter is given this same list, and the result rows are appended to it afterwards.
        List<java.util.Map<String, String>> listItems = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("text1", "% 1 Rep Max");
        map.put("text2", "Result");
        map.put("text3", "Estimated Range");
        listItems.add(map);

        try {
            double wgt = Util.convertStrToDouble(weightInput.getText().toString());
            double repe = Util.convertStrToDouble(repetitionsInput.getText().toString());


            ListView lView = findViewById(R.id.listview);

            ColorAlternatvieAdapter adapter = new ColorAlternatvieAdapter(this, listItems, R.layout.three_text_row,
                    new String[] { "text1",  "text2", "text3" }, new int[] {R.id.text1, R.id.text2, R.id.text3}) ;
            lView.setAdapter(adapter);

            for(int i=0; i<10; i++) {
                HashMap<String, String> m = new HashMap<>();
                // Percent falls from 100 to 55 in steps of 5, and the first row is relabelled as
                // the full maximum.
                int percent = 100-(i*5);
                String txt1 = percent+"% 1 RM" ;
                if(i==0) txt1 ="1 Rep Max";
                // The estimate is weight * 36 / (37 - reps), scaled by percent and rounded up. For
                // example, 100 and 5 reps give 112.5, so the 100% row shows 113.0 and the 95% row
                // shows ceil(106.875) = 107.0. The text keeps the double's decimal point.
                String txt2 = "" + Math.ceil(((wgt *36) / (37-repe)) * percent/100);

                m.put("text1", txt1);
                m.put("text2", txt2);
                m.put("text3", rm[i]);

                listItems.add(m);
            }

        } catch(Exception e) {
            // Any exception is only printed, so an input that fails to parse leaves the table that
            // was set before in place.
            e.printStackTrace();
        }

    }

    //
    // Option menu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bmi_calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.reset) {
            Util.reset(this);
            return true;
        }
        if (id == R.id.about) {
            // myApp is this activity and serves as the dialog's context. The dialog text comes
            // from the rep_note string resource.
            Util.createFileOpenDialog(myApp, null, "Info",
                    -1, this.getResources().getString(R.string.rep_note), "OK",null, null,null).show();
            return true;
        }
        if(id == android.R.id.home) { //Adds a functionality to the ActionBar Back Button
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
