/*
 * Computes the waist-to-height ratio from a waist and a height given in feet plus inches or in
 * centimetres. It highlights one of four bands, with limits that differ for male and female, and
 * shows the waist range of each band at the entered height. fillCalculor restores unit, gender and
 * the last entries from the ZENMEVAN_HEALTH preferences, wires the unit buttons to convert typed
 * values, and attaches one text watcher to all four fields so every edit reruns calculate.
 * calculate picks the band, fills the labels through calcWaist and saves non-empty fields back.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

public class WHtRCalc extends AppCompatActivity {
    /**
     * Height is entered either as feet plus inches or as centimetres. Only the set that matches
     * the chosen unit is visible.
     */
    EditText feetInput;
    EditText inchInput;
    EditText cmInput;
    EditText waistInput;

    RadioButton rbEnglish;
    RadioButton rbMetric;

    RadioButton rbFemale;
    RadioButton rbMale;

    Context myApp = this;
    /**
     * Semi-transparent background for the band that matches the ratio. The other three band
     * layouts get a fully transparent background.
     */
    int highlightColor = 0xBBFCF6CF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);

        //Set back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setTitle("Waist-to-Height Ratio");
        this.setContentView(R.layout.calc_whtr);

        Util.setupInsets(this);
        fillCalculor();
    }

    private void fillCalculor() {
        SharedPreferences pref = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
        // One editor is shared by the unit and gender listeners below, and each listener commits
        // it after storing its value.
        SharedPreferences.Editor editor = pref.edit();
        // UNIT: 0 = English, 1 = metric
        int unit = pref.getInt("UNIT", 0);
        // GENDER 0 checks male and any other value checks female.
        int gender = pref.getInt("GENDER", 0);

         feetInput = findViewById(R.id.feetInput);
        inchInput = findViewById(R.id.inchInput);
        cmInput = findViewById(R.id.cmInput);
        waistInput = findViewById(R.id.waistInput);
        TextView heightUnit = findViewById(R.id.heightUnit);
        TextView waistUnit = findViewById(R.id.waistUnit);

        rbEnglish = findViewById(R.id.rbEnglish);
        rbMetric = findViewById(R.id.rbMetric);


        if(unit==0) {
            rbEnglish.setChecked(true);
            heightUnit.setText("FT+IN");
            waistUnit.setText("IN");
        } else {
            rbMetric.setChecked(true);
            heightUnit.setText("CM");
            waistUnit.setText("CM");
        }

        // This branches on the radio state just set from UNIT and restores only that unit's height
        // fields. The heights are set before the text watcher is attached, so these setText calls
        // do not run calculate.
        if(rbEnglish.isChecked() ) {
            cmInput.setVisibility(View.GONE);
            feetInput.setVisibility(View.VISIBLE);
            inchInput.setVisibility(View.VISIBLE);

            feetInput.setText(pref.getString("ft", null));
            inchInput.setText(pref.getString("in", null));

            feetInput.setHint("FT");
            inchInput.setHint("IN");
            waistInput.setHint("IN");

        } else {
            cmInput.setVisibility(View.VISIBLE);
            feetInput.setVisibility(View.GONE);
            inchInput.setVisibility(View.GONE);

            cmInput.setText(pref.getString("cm", null));

            cmInput.setHint("CM");
            waistInput.setHint("CM");
        }



        // Switching to English hides the cm field, saves UNIT 0 and converts a height entered in
        // centimetres into feet and inches.
        rbEnglish.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // UNIT CONVERTION - 1.cm to inch, 2.waist cm to inch
                feetInput.setHint("FT");
                inchInput.setHint("IN");
                waistInput.setHint("IN");

                cmInput.setVisibility(View.GONE);
                feetInput.setVisibility(View.VISIBLE);
                inchInput.setVisibility(View.VISIBLE);

                // The unit choice is stored before any conversion, so the next opening restores
                // it.
                editor.putInt("UNIT", 0);
                editor.commit();

                // Converts only when a cm height exists and the label still reads CM, so a second
                // click on an already selected English button changes nothing. For example, 170 cm
                // is 66.93 in, which gives 5 ft and 6 in because both parts are truncated.
                if(!"".equals(cmInput.getText().toString()) && "CM".equals(heightUnit.getText().toString())) {
                    double ft = Util.convertStrToDouble(feetInput.getText().toString());
                    double in = Util.convertStrToDouble(inchInput.getText().toString());
                    double cm = Util.convertStrToDouble(cmInput.getText().toString());
                    cm = cm* 0.393701;

                    feetInput.setText(""+(int)(cm / 12));
                    inchInput.setText(""+(int)(cm % 12));
                }
                if(!"".equals(waistInput.getText().toString())) {
                    // The waist is converted only while its label shows CM. For example, 80 cm /
                    // 2.54 = 31.496, which is passed through Util.roundOneDecimals.
                    if( "CM".equals(waistUnit.getText().toString())) {
                        double waist = Util.convertStrToDouble(waistInput.getText().toString());
                        waist /= 2.54;
                        waistInput.setText("" + (Util.roundOneDecimals(waist)));
                    }
                }
                // The labels change last because the checks above read them as the unit the values
                // were in before the switch. Any text other than CM counts as non-metric for the
                // metric listener's check.
                heightUnit.setText("FT + IN");
                waistUnit.setText("IN");
            }

        });
        // Switching to metric shows only the cm field, saves UNIT 1 and converts feet/inches into
        // centimetres unless the height is already in centimetres.
        rbMetric.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // UNIT CONVERTION - 1.inch to cm, 2.waist inch to cm
                cmInput.setHint("CM");
                waistInput.setHint("CM");

                cmInput.setVisibility(View.VISIBLE);
                feetInput.setVisibility(View.GONE);
                inchInput.setVisibility(View.GONE);

                editor.putInt("UNIT", 1);
                editor.commit();

                // Converts when either feet or inches holds text and the label is not "CM" yet.
                if(!"CM".equals(heightUnit.getText().toString()) && (!"".equals(feetInput.getText().toString())
                || !"".equals(inchInput.getText().toString()))) {

                    double ft = Util.convertStrToDouble(feetInput.getText().toString());
                    double in = Util.convertStrToDouble(inchInput.getText().toString());
                    double cm = Util.convertStrToDouble(cmInput.getText().toString());

                    // Feet and inches go straight to centimetres and replace the cm value read
                    // above. For example, 5 ft 7 in is 152.4 + 17.78 = 170.18, which is shown
                    // through Util.roundOneDecimals.
                    cm = ft * 30.48 + in * 2.54;

                    cmInput.setText(""+Util.roundOneDecimals(cm));
                }
                if(!"".equals(waistInput.getText().toString())) {
                    // The waist converts only when its label reads IN, so repeated clicks do not
                    // multiply it again.
                    if( "IN".equals(waistUnit.getText().toString())) {
                        double waist = Util.convertStrToDouble(waistInput.getText().toString());
                        waist *= 2.54;
                        waistInput.setText("" + (Util.roundOneDecimals(waist)));
                    }
                }
                // As in the English listener, the labels update after the checks that read them.
                heightUnit.setText("CM");
                waistUnit.setText("CM");

            }

        });

        rbFemale = findViewById(R.id.rbFemale);
        rbMale = findViewById(R.id.rbMale);

        // calculate tests only rbMale, so a female check means the female limits are applied in
        // every band test.
        if(gender==0) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }


        // Each gender button stores its code and recalculates at once, because the band limits and
        // range labels depend on the gender.
        rbFemale.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                editor.putInt("GENDER", 1);
                editor.commit();
                calculate();
            }

        });
        rbMale.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                editor.putInt("GENDER", 0);
                editor.commit();
                calculate();
            }

        });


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

        // All four fields share this watcher. The setText calls made by the unit listeners during
        // conversion therefore also rerun calculate.
        feetInput.addTextChangedListener(tw);
        inchInput.addTextChangedListener(tw);
        cmInput.addTextChangedListener(tw);
        waistInput.addTextChangedListener(tw);

        // The waist is restored after the watcher is attached, so this setText runs calculate with
        // the restored height and fills the results on start.
        waistInput.setText(pref.getString("waist",null));

        waistInput.requestFocus();

    }

    private void calculate() {

        TextView whtr = findViewById(R.id.whtr);
        TextView heightAt = findViewById(R.id.heightAt);

        TextView underweightWhtr = findViewById(R.id.underweight_whtr);
        TextView normalWhtr = findViewById(R.id.normal_whtr);
        TextView overweightWhtr = findViewById(R.id.overweight_whtr);
        TextView obeseWhtr = findViewById(R.id.obese_whtr);

        TextView underweightRange = findViewById(R.id.underweight_range);
        TextView normalRange = findViewById(R.id.normal_range);
        TextView overweightRange = findViewById(R.id.overweight_range);
        TextView obeseRange = findViewById(R.id.obese_range);

        LinearLayout result = findViewById(R.id.results);
        // Results are made visible before any input check. An early return below leaves them shown
        // with their previous contents.
        result.setVisibility(View.VISIBLE);

        LinearLayout underLay = findViewById(R.id.underweightLayout);
        LinearLayout normalLay = findViewById(R.id.normalLayout);
        LinearLayout overLay = findViewById(R.id.overweightLayout);
        LinearLayout obeseLay = findViewById(R.id.obeseLayout);

        try {
            double waist = Util.convertStrToDouble(waistInput.getText().toString());
            double ft = Util.convertStrToDouble(feetInput.getText().toString());
            double in = Util.convertStrToDouble(inchInput.getText().toString());

            // All four fields are parsed whatever the unit, and only the checked unit's values are
            // used below.
            double cm = Util.convertStrToDouble(cmInput.getText().toString());
            double waistToHighRatio = 0;

            if(rbEnglish.isChecked()) {
                // English height is in inches. A zero height returns before dividing, which leaves
                // the previous band highlighted and the previous values shown.
                double height = ft*12 + in;

                if(height==0) return;

                waistToHighRatio = waist / height;
                heightAt.setText("Waist range (in) at "+feetInput.getText().toString()+"'"+inchInput.getText().toString()+"\"");
            } else {
                if(cm==0) return;

                // In metric mode both waist and height are in centimetres, so the ratio has no
                // unit, just as in the English branch.
                waistToHighRatio = waist / cm;
                heightAt.setText("Waist range (cm) at "+cmInput.getText().toString()+" cm ");
            }

            // For each gender the four conditions do not overlap and leave no gap between them, so
            // one layout is highlighted. For example, a 34 in waist at 5'10" (70 in) gives 0.486,
            // which is normal for male (0.43 to 0.52) but above 0.48 and so overweight for female.
            if((rbMale.isChecked() && waistToHighRatio < 0.43)
                    || (!rbMale.isChecked() && waistToHighRatio < 0.42)    ) {
                underLay.setBackgroundColor(highlightColor);
                underLay.requestFocus();

                normalLay.setBackgroundColor(0x00000000);
                overLay.setBackgroundColor(0x00000000);
                obeseLay.setBackgroundColor(0x00000000);
            }
            if((rbMale.isChecked() && waistToHighRatio >= 0.43 && waistToHighRatio <= 0.52)
                    || (!rbMale.isChecked()  && waistToHighRatio >= 0.42 && waistToHighRatio <= 0.48)) {
                underLay.setBackgroundColor(0x00000000);
                normalLay.setBackgroundColor(highlightColor);
                overLay.setBackgroundColor(0x00000000);
                obeseLay.setBackgroundColor(0x00000000);
            }
            if((rbMale.isChecked() && waistToHighRatio > 0.52 && waistToHighRatio <= 0.62)
                    || (!rbMale.isChecked() && waistToHighRatio > 0.48 && waistToHighRatio <= 0.57)) {
                underLay.setBackgroundColor(0x00000000);
                normalLay.setBackgroundColor(0x00000000);
                overLay.setBackgroundColor(highlightColor);
                obeseLay.setBackgroundColor(0x00000000);
            }
            if((rbMale.isChecked() && waistToHighRatio > 0.62)
                    ||(!rbMale.isChecked()&& waistToHighRatio > 0.57)) {
                underLay.setBackgroundColor(0x00000000);
                normalLay.setBackgroundColor(0x00000000);
                overLay.setBackgroundColor(0x00000000);
                obeseLay.setBackgroundColor(highlightColor);
            }

            // Band labels and waist ranges are rewritten for the selected gender on every call.
            // Each range is the height times a ratio limit via calcWaist; for example, 70 in gives
            // 30.1 to 36.4 for the male normal band.
            if(rbMale.isChecked()) {
                underweightWhtr.setText("< 0.43");
                normalWhtr.setText("0.43 - 0.52");
                overweightWhtr.setText("0.53 - 0.62");
                obeseWhtr.setText("> 0.62");

                underweightRange.setText("< "+ calcWaist(rbEnglish.isChecked(), 0.43));
                normalRange.setText(""+calcWaist(rbEnglish.isChecked(), 0.43)+" - "+calcWaist(rbEnglish.isChecked(), 0.52));
                overweightRange.setText(""+calcWaist(rbEnglish.isChecked(), 0.53)+" - "+calcWaist(rbEnglish.isChecked(), 0.62));
                obeseRange.setText(">= "+calcWaist(rbEnglish.isChecked(), 0.62));
            }
            else {
                underweightWhtr.setText("< 0.42");
                normalWhtr.setText("0.42 -0.48");
                overweightWhtr.setText("0.49 - 0.57");
                obeseWhtr.setText("> 0.57");

                underweightRange.setText("< "+ calcWaist(rbEnglish.isChecked(), 0.42));
                normalRange.setText(""+calcWaist(rbEnglish.isChecked(), 0.42)+" - "+calcWaist(rbEnglish.isChecked(), 0.48));
                overweightRange.setText(""+calcWaist(rbEnglish.isChecked(), 0.49)+" - "+calcWaist(rbEnglish.isChecked(), 0.57));
                obeseRange.setText(">= "+calcWaist(rbEnglish.isChecked(), 0.57));
            }

            // The ratio is displayed through Util.digitRound with 3 digits, for example 0.486 for
            // the 34 in waist at 70 in.
            whtr.setText("" +Util.digitRound(waistToHighRatio,3));

            SharedPreferences pref = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();


            // Only non-empty fields are saved, so clearing a field keeps its last stored value for
            // the next visit.
            if(!"".equals(feetInput.getText().toString())) editor.putString("ft", feetInput.getText().toString());
            if(!"".equals(inchInput.getText().toString())) editor.putString("in", inchInput.getText().toString());
            if(!"".equals(cmInput.getText().toString()))   editor.putString("cm", cmInput.getText().toString());

            if(!"".equals(waistInput.getText().toString())) editor.putString("waist", waistInput.getText().toString());

            editor.commit();



        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This re-reads the height fields itself rather than taking the height from calculate.
     * isEnglish selects inches (ft*12+in) or the cm value, and the product with ratio goes through
     * Util.digitRound with 2; for example, 170 cm at 0.43 gives 73.1.
     */
    private String calcWaist(boolean isEnglish, double ratio) {
        double ft = Util.convertStrToDouble(feetInput.getText().toString());
        double in = Util.convertStrToDouble(inchInput.getText().toString());
        double cm = Util.convertStrToDouble(cmInput.getText().toString());

        double height = isEnglish?ft*12+in:cm;
        double waist = height *ratio;

        return ""+Util.digitRound(waist,2);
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
            // Clearing each field fires the watcher and calculate, which makes the results visible
            // again, so hiding them has to come after the clears. The stored preference values are
            // left as they were.
            cmInput.setText(null);
            inchInput.setText(null);
            feetInput.setText(null);
            waistInput.setText(null);

            LinearLayout result = findViewById(R.id.results);
            result.setVisibility(View.INVISIBLE);

            return true;
        }
        if (id == R.id.about) {
            // Opens the ratio's encyclopedia article in whichever app handles the view intent.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://en.wikipedia.org/wiki/Waist-to-height_ratio"));
            startActivity(intent);
            return true;
        }
        if(id == android.R.id.home) { //Adds a functionality to the ActionBar Back Button
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


}
