/*
 * Hosts a basal metabolic rate calculator screen that reads height, weight, age, unit system and
 * sex, and shows the result as the user types. onCreate builds the layout and then calls
 * fillCalculor, which restores saved values from the "ZENMEVAN_HEALTH" preferences and wires
 * listeners. Unit radio buttons convert any entered height and weight in place, while text and sex
 * changes call calculate. calculate applies a sex- and unit-specific linear formula and writes the
 * non-empty inputs back to the same preferences, so the next visit starts with them.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

public class BMRCalc extends AppCompatActivity {

    Context myApp = this;

    EditText feetInput;
    EditText inchInput;
    EditText cmInput;
    EditText weightInput;
    EditText ageInput;
    RadioButton rbEnglish;
    RadioButton rbMetric;
    RadioButton rbFemale;
    RadioButton rbMale;
    int highlightColor = 0xBBFCF6CF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Basal Metabolic Rate");
        setContentView(R.layout.calc_bmr);
        Util.setupInsets(this);
        // Must follow setContentView, because fillCalculor looks up the layout's views and would
        // get null without it.
        fillCalculor();
    }

    private void fillCalculor() {

        // One editor is shared by every listener created below, and each click commits its change
        // at once.
        final SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = settings.edit();
        // UNIT 0 means English (feet, inches, pounds) and any other value means metric; GENDER 0
        // means male, so a first run defaults to English units and male.
        int unit = settings.getInt("UNIT", 0);
        int gender = settings.getInt("GENDER", 0);

        feetInput = (EditText) findViewById(R.id.feetInput);
        inchInput = (EditText) findViewById(R.id.inchInput);
        cmInput = (EditText) findViewById(R.id.cmInput);
        weightInput = (EditText) findViewById(R.id.weightInput);
        ageInput = (EditText) findViewById(R.id.ageInput);
        // Restored before any text watcher is attached, so this does not trigger a calculation by
        // itself.
        ageInput.setText(settings.getString("age", null));
        final TextView heightUnit = (TextView) findViewById(R.id.heightUnit);
        final TextView weightUnit = (TextView) findViewById(R.id.weightUnit);

        rbEnglish = (RadioButton) findViewById(R.id.rbEnglish);
        rbMetric = (RadioButton) findViewById(R.id.rbMetric);

        if (unit == 0) {
            rbEnglish.setChecked(true);
            heightUnit.setText("FT+IN");
            weightUnit.setText("LB");
        } else {
            rbMetric.setChecked(true);
            heightUnit.setText("CM");
            weightUnit.setText("KG");
        }

        // Only the saved height fields for the chosen system are filled, so the hidden fields stay
        // empty on load.
        if (rbEnglish.isChecked()) {
            cmInput.setVisibility(View.GONE);
            feetInput.setVisibility(View.VISIBLE);
            inchInput.setVisibility(View.VISIBLE);
            feetInput.setText(settings.getString("ft", null));
            inchInput.setText(settings.getString("in", null));
            feetInput.setHint("FT");
            inchInput.setHint("IN");
            weightInput.setHint("LB");

        } else {
            cmInput.setVisibility(View.VISIBLE);
            feetInput.setVisibility(View.GONE);
            inchInput.setVisibility(View.GONE);
            cmInput.setText(settings.getString("cm", null));
            cmInput.setHint("CM");
            weightInput.setHint("KG");
        }

        // The unit labels act as a record of which system the current numbers are in, and they are
        // updated only after converting, so clicking the already-selected button converts nothing.
        rbEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feetInput.setHint("FT");
                inchInput.setHint("IN");
                weightInput.setHint("LB");

                cmInput.setVisibility(View.GONE);
                feetInput.setVisibility(View.VISIBLE);
                inchInput.setVisibility(View.VISIBLE);
                prefsEditor.putInt("UNIT", 0);
                prefsEditor.commit();

                // The centimetre field keeps its text while hidden, so an earlier metric height is
                // carried over into feet and inches, but only while the height label reads "CM".
                if (!"".equals(cmInput.getText().toString()) && "CM".equals(heightUnit.getText().toString())) {
                    double ft = Util.convertStrToDouble(feetInput.getText().toString());
                    double in = Util.convertStrToDouble(inchInput.getText().toString());
                    double cm = Util.convertStrToDouble(cmInput.getText().toString());
                    // For example, 180 cm gives 70.866 inches total, which truncates to 5 ft and
                    // 10 in, with the fraction of an inch dropped.
                    double totalInch = cm * 0.393701;
                    ft = (int) (totalInch / 12);
                    in = (int) (totalInch % 12);
                    feetInput.setText("" + (int) ft);
                    inchInput.setText("" + (int) in);
                }

                // Converts only when the label still reads "KG"; for example, 70 kg divided by
                // 0.453592 gives about 154.3 lb.
                if (!"".equals(weightInput.getText().toString()) && "KG".equals(weightUnit.getText().toString())) {
                    double weight = Util.convertStrToDouble(weightInput.getText().toString());
                    weight = weight / 0.453592;
                    weightInput.setText("" + Util.roundOneDecimals(weight));
                }

                heightUnit.setText("FT + IN");
                weightUnit.setText("LB");
            }
        });

        rbMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmInput.setHint("CM");
                weightInput.setHint("KG");
                cmInput.setVisibility(View.VISIBLE);
                feetInput.setVisibility(View.GONE);
                inchInput.setVisibility(View.GONE);
                prefsEditor.putInt("UNIT", 1);
                prefsEditor.commit();

                //converts ft and in to cm
                if (!"CM".equals(heightUnit.getText().toString()) && (!"".equals(feetInput.getText().toString()) || !"".equals(inchInput.getText().toString()))) {
                    double ft = Util.convertStrToDouble(feetInput.getText().toString());
                    double in = Util.convertStrToDouble(inchInput.getText().toString());
                    double cm = Util.convertStrToDouble(cmInput.getText().toString());
                    // The previous centimetre value read above is overwritten; for example, 5 ft
                    // 10 in gives 30.48 × 5 + 2.54 × 10 = 177.8 cm.
                    cm = 2.54 * in + 30.48 * ft;
                    cmInput.setText("" + Util.roundOneDecimals(cm));
                }

                // For example, 154 lb times 0.453592 gives about 69.85 kg, so a round trip can
                // drift slightly after rounding.
                if (!"".equals(weightInput.getText().toString()) && "LB".equals(weightUnit.getText().toString())) {
                    double weight = Util.convertStrToDouble(weightInput.getText().toString());
                    weight = weight * 0.453592;
                    weightInput.setText("" + Util.roundOneDecimals(weight));
                }

                heightUnit.setText("CM");
                weightUnit.setText("KG");
            }
        });

        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbMale = (RadioButton) findViewById(R.id.rbMale);

        if (gender == 0) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }

        // Sex changes do not alter any text, so they call calculate directly to refresh the
        // result.
        rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("GENDER", 1);
                prefsEditor.commit();
                calculate();
            }
        });

        rbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("GENDER", 0);
                prefsEditor.commit();
                calculate();
            }
        });

        // A single watcher is shared by all five fields, and every keystroke triggers a full
        // recalculation and a preferences commit.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate();
            }
        };
        feetInput.addTextChangedListener(textWatcher);
        inchInput.addTextChangedListener(textWatcher);
        cmInput.addTextChangedListener(textWatcher);
        weightInput.addTextChangedListener(textWatcher);
        ageInput.addTextChangedListener(textWatcher);
        // Set after the watchers are attached, so restoring the saved weight runs calculate and
        // shows a result as soon as the screen opens.
        weightInput.setText(settings.getString("weight", null));
        weightInput.requestFocus();
    }

    /**
     * Reads all five fields whatever the unit, but uses only centimetres in metric mode and only
     * feet and inches in English mode.
     */
    private void calculate() {

        double metric;
        double imperial;
        double bmr;

        TextView bmrView = (TextView) findViewById(R.id.bmr);
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.results);
        // The result area is made visible before parsing, so it shows even if the calculation
        // below throws and leaves the old text.
        resultLayout.setVisibility(View.VISIBLE);

        try {
            double weight = Util.convertStrToDouble(weightInput.getText().toString());
            double ft = Util.convertStrToDouble(feetInput.getText().toString());
            double in = Util.convertStrToDouble(inchInput.getText().toString());
            double cm = Util.convertStrToDouble(cmInput.getText().toString());
            double age = Util.convertStrToDouble(ageInput.getText().toString());

            if (rbMale.isChecked()) {

                if (!rbEnglish.isChecked()) {
                    // Male metric example: 70 kg, 180 cm, age 30 gives 13.7 × 70 + 66 + 5.0 × 180
                    // = 1925, minus 6.8 × 30 = 204, for 1721.
                    metric = 13.7 * weight + 66 + 5.0 * cm;
                    bmr = metric - 6.8 * age;
                } else {
                    // Height is converted to total inches first; for example, 154 lb, 5 ft 10 in
                    // (70 in), age 30 gives 959.42 + 66 + 889 − 204 = 1710.42.
                    imperial = 6.23 * weight + 66 + 12.7 * (12 * ft + in);
                    bmr = imperial - 6.8 * age;
                }

            } else {

                if (!rbEnglish.isChecked()) {
                    // Female metric example: 60 kg, 165 cm, age 30 gives 576 + 655 + 297 = 1528,
                    // minus 4.7 × 30 = 141, for 1387.
                    metric = 9.6 * weight + 655 + 1.8 * cm;
                    bmr = metric - 4.7 * age;
                } else {
                    imperial = 4.35 * weight + 655 + 4.7 * (12 * ft + in);
                    bmr = imperial - 4.7 * age;
                }


            }

            bmrView.setText("" + Util.roundOneDecimals(bmr));

            SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settings.edit();

            // Only non-empty fields are saved, so clearing a field keeps the previously stored
            // value for the next visit.
            if (!"".equals(feetInput.getText().toString()))
                prefsEditor.putString("ft", feetInput.getText().toString());

            if (!"".equals(inchInput.getText().toString()))
                prefsEditor.putString("in", inchInput.getText().toString());

            if (!"".equals(cmInput.getText().toString()))
                prefsEditor.putString("cm", cmInput.getText().toString());

            if (!"".equals(weightInput.getText().toString()))
                prefsEditor.putString("weight", weightInput.getText().toString());

            if (!"".equals(ageInput.getText().toString()))
                prefsEditor.putString("age", ageInput.getText().toString());

            prefsEditor.commit();

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.bmi_calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.reset) {
            Util.reset(this);
            return true;

        } else if (id == R.id.about) {
            // The about item opens this external page in whatever app handles ACTION_VIEW for web
            // links.
            String url = "http://en.wikipedia.org/wiki/Harris%E2%80%93Benedict_equation";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        // The action bar's up arrow, enabled in onCreate, is handled as a plain back press rather
        // than navigation to a parent screen.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
