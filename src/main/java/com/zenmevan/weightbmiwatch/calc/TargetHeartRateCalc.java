/*
 * Computes a maximum heart rate as 220 minus the age, and a target zone of 60 to 85 percent of it.
 * It then lists the same values for fixed ages from 20 to 70. The age field's text watcher drives
 * calculate, which shows the entered age's results, rebuilds the reference table and stores the
 * age in the ZENMEVAN_HEALTH preferences. fillCalculor restores that stored age after attaching
 * the watcher, so the screen opens already computed. The options menu offers reset, an info dialog
 * and back navigation.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.ColorAlternatvieAdapter;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TargetHeartRateCalc extends AppCompatActivity {
    EditText ageInput;

    Context myApp = this;
    int highlightColor = 0xBBFCF6CF;

    /**
     * Eleven reference ages, one table row each below the header row.
     */
    int[] ages = new int[]{20,25,30,35,40,45,50,55, 60, 65, 70};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);

        //Set back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setTitle("Target Heart Rate");
        this.setContentView(R.layout.calc_target_heart_rate);

        Util.setupInsets(this);
        fillCalculor();
    }

    private void fillCalculor() {
        ageInput = findViewById(R.id.ageInput);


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

        ageInput.addTextChangedListener(tw);


        // The saved age is loaded only after the watcher is attached, so this setText triggers
        // calculate and fills the results on start. A missing key passes null to setText.
        SharedPreferences pref = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
        ageInput.setText(pref.getString("AGE",null));
    }

    private void calculate() {

        TextView ageResult = findViewById(R.id.ageResult);
        TextView zoneResult = findViewById(R.id.zoneResult);
        TextView maxResult = findViewById(R.id.maxResult);

        String ageStr = ageInput.getText().toString();
        // The age label is set before the empty check, so clearing the field also clears this
        // label.
        ageResult.setText(ageStr);

        // An empty field stops here before parsing, leaving the zone and max texts from the last
        // valid age.
        if("".equals(ageStr)) {
            return;
        }
        // The results block is revealed only once a non-empty age has been seen.
        findViewById(R.id.results).setVisibility(View.VISIBLE);

        int maxHeartRate = 220 - Util.strToInt(ageStr, 0);

        double r = (double) maxHeartRate;
        // Both ends of the zone are truncated by the int casts. For example, age 30 gives a max of
        // 190 and a zone of 114 (190 * 0.6) to 161 (161.5 cut down).
        String target = (int)( r * 0.6) + " - " + (int) (r * 0.85);
        zoneResult.setText(target);
        maxResult.setText("" + maxHeartRate);

        // The header row comes first. The adapter gets this list before the age rows are appended
        // to it.
        List<java.util.Map<String, String>> listItems = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("text1", "Age");
        map.put("text2", "Target Zone(60-85%)");
        map.put("text3", "Max Heart Rate");
        listItems.add(map);

        try {


            ListView lView = findViewById(R.id.listview);

            ColorAlternatvieAdapter adapter = new ColorAlternatvieAdapter(this, listItems, R.layout.three_text_row,
                    new String[] { "text1",  "text2", "text3" }, new int[] {R.id.text1, R.id.text2, R.id.text3}) ;
            lView.setAdapter(adapter);

            // Each row repeats the same formula as above for one age in ages.
            for(int i=0; i<ages.length; i++) {
                HashMap<String, String> m = new HashMap<>();
                maxHeartRate = 220 - ages[i];
                r = (double) maxHeartRate;
                target = (int)( r * 0.6) + " - " + (int) (r * 0.85);

                m.put("text1", "" + ages[i]);
                m.put("text2",target );
                // The max column recomputes 220 - age directly, which equals maxHeartRate for this
                // row.
                m.put("text3", "" + (220 - ages[i]));

                listItems.add(m);
            }

            // The age is saved on every non-empty edit, and commit writes it before returning. The
            // next visit restores it in fillCalculor.
            SharedPreferences pref = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("AGE", ageStr);
            editor.commit();

        } catch(Exception e) {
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
            // The info dialog takes its text from the target_heart_rate string resource and uses
            // this activity as its context.
            Util.createFileOpenDialog(myApp, null, "Info",
                    -1, this.getResources().getString(R.string.target_heart_rate), "OK",null, null,null).show();
            return true;
        }
        if(id == android.R.id.home) { //Adds a functionality to the ActionBar Back Button
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
