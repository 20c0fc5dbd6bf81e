/*
 * Estimates body fat percentage from height, waist, neck and, for women, hip girth, and highlights
 * the matching band row. fillCalculor runs once after the layout is set. It reads unit and gender
 * from the ZENMEVAN_HEALTH preferences, shows the matching height fields and unit labels, prefills
 * the stored height and attaches every listener. The unit buttons convert values already typed and
 * save UNIT, and the gender buttons save GENDER. Gender clicks and every text change call
 * calculate, which reads all six inputs fresh each time. The unit labels also record which unit
 * the typed values are in.
 */
package com.zenmevan.weightbmiwatch.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 * Activity that estimates body fat percentage from height, waist, neck and hip measurements. Unit
 * and gender choices are kept in the "ZENMEVAN_HEALTH" preferences, which CalculatorList fills
 * before this screen opens.
 */
public class BodyFatCalc extends AppCompatActivity {

    /**
     * The activity itself, kept as a Context for building the info dialog in
     * onOptionsItemSelected.
     */
    Context myApp = this;
    /**
     * Height is typed either as feet plus inches or as centimetres, and only one of these is
     * visible at a time; calculate reads all three and picks by rbEnglish.
     */
    EditText feetInput, inchInput, cmInput, waistInput, neckInput, hipInput;
    RadioButton rbEnglish, rbMetric;
    RadioButton rbMale, rbFemale;
    /**
     * ARGB background given to the one band row that matches the result; every other row is set
     * transparent.
     */
    int highlightColor = 0xBBFCF6CF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Body Fat Percentage");
        setContentView(R.layout.calc_body_fat);
        Util.setupInsets(this);

        // fillCalculor must come after setContentView because it looks up every input and label in
        // that layout.
        fillCalculor();
    }

    /**
     * The editor spe is shared by all four click listeners, and each change is committed as soon
     * as it is made.
     */
    private void fillCalculor() {
        SharedPreferences sp = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Both default to 0, English units and male, when the keys are absent.
        int unit = sp.getInt("UNIT", 0);
        int gender = sp.getInt("GENDER", 0);

        feetInput = findViewById(R.id.feetInput);
        inchInput = findViewById(R.id.inchInput);
        cmInput = findViewById(R.id.cmInput);
        waistInput = findViewById(R.id.waistInput);
        neckInput = findViewById(R.id.neckInput);
        hipInput = findViewById(R.id.hipInput);
        TextView heightUnit = findViewById(R.id.heightUnit);
        TextView waistUnit = findViewById(R.id.waistUnit);
        TextView neckUnit = findViewById(R.id.neckUnit);
        TextView hipUnit = findViewById(R.id.hipUnit);

        rbEnglish = findViewById(R.id.rbEnglish);
        rbMetric = findViewById(R.id.rbMetric);

        // UNIT 0 selects English; any other value selects metric.
        if (unit == 0) {
            rbEnglish.setChecked(true);
            heightUnit.setText("FT+IN");
            waistUnit.setText("IN");
            neckUnit.setText("IN");
            hipUnit.setText("IN");
        } else {
            rbMetric.setChecked(true);
            heightUnit.setText("CM");
            waistUnit.setText("CM");
            neckUnit.setText("CM");
            hipUnit.setText("CM");
        }

        // This follows the choice made just above, and only the stored height for the visible unit
        // is loaded; the hidden height fields stay empty.
        if (rbEnglish.isChecked()) {
            cmInput.setVisibility(View.GONE);
            feetInput.setVisibility(View.VISIBLE);
            inchInput.setVisibility(View.VISIBLE);
            feetInput.setHint("FT");
            inchInput.setHint("IN");
            waistInput.setHint("IN");
            neckInput.setHint("IN");
            hipInput.setHint("IN");

            // The stored ft, in and cm strings are written by CalculatorList; a missing key gives
            // null, which TextView.setText shows as empty text.
            feetInput.setText(sp.getString("ft", null));
            inchInput.setText(sp.getString("in", null));
        } else {
            cmInput.setVisibility(View.VISIBLE);
            feetInput.setVisibility(View.GONE);
            inchInput.setVisibility(View.GONE);
            cmInput.setHint("CM");
            waistInput.setHint("CM");
            neckInput.setHint("CM");
            hipInput.setHint("CM");

            cmInput.setText(sp.getString("cm", null));
        }

        // Values already typed are converted before the labels change. The height and each girth
        // are converted only while their unit label still reads "CM", so clicking English again
        // while already in English leaves the values untouched.
        rbEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //height
                if (!"".equals(cmInput.getText().toString()) && "CM".equals(heightUnit.getText().toString())) {
                    double Feet = Util.convertStrToDouble(feetInput.getText().toString());
                    double Inch = Util.convertStrToDouble(inchInput.getText().toString());
                    double Cm = Util.convertStrToDouble(cmInput.getText().toString());
                    double totalIn = Cm * 0.393701d;
                    feetInput.setText("" + (int) (totalIn / 12d));
                    inchInput.setText("" + (int) (totalIn % 12d));
                }
                //waist
                if (!"".equals(waistInput.getText().toString()) && "CM".equals(waistUnit.getText().toString())) {
                    // Example: 86.4 cm divides to 34.0157 in, which goes through
                    // Util.roundOneDecimals before it is written back.
                    double waist = Util.convertStrToDouble(waistInput.getText().toString());
                    waist = waist / 2.54d;
                    waistInput.setText("" + Util.roundOneDecimals(waist));
                }
                //neck
                if (!"".equals(neckInput.getText().toString()) && "CM".equals(neckUnit.getText().toString())) {
                    double neck = Util.convertStrToDouble(neckInput.getText().toString());
                    neck = neck / 2.54d;
                    neckInput.setText("" + Util.roundOneDecimals(neck));
                }
                //hip
                if (!"".equals(hipInput.getText().toString()) && "CM".equals(hipUnit.getText().toString())) {
                    double hip = Util.convertStrToDouble(hipInput.getText().toString());
                    hip = hip / 2.54d;
                    hipInput.setText("" + Util.roundOneDecimals(hip));
                }
                // Each setText above fires the shared text watcher, so calculate runs once per
                // converted field, and the last of those runs sees every field converted.
                feetInput.setHint("FT");
                inchInput.setHint("IN");
                waistInput.setHint("IN");
                neckInput.setHint("IN");
                hipInput.setHint("IN");

                cmInput.setVisibility(View.GONE);
                feetInput.setVisibility(View.VISIBLE);
                inchInput.setVisibility(View.VISIBLE);

                // The labels change only after the conversions because the checks above read them
                // to tell which unit the values are in.
                heightUnit.setText("FT + IN");
                waistUnit.setText("IN");
                neckUnit.setText("IN");
                hipUnit.setText("IN");

                // UNIT 0 is committed at once; CalculatorList rewrites this key from the database
                // each time it is created.
                spe.putInt("UNIT", 0);
                spe.commit();
            }
        });

        rbMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //height
                if (!"CM".equals(heightUnit.getText().toString()) && (!"".equals(feetInput.getText().toString()) || !"".equals(inchInput.getText().toString()))) {
                    double Feet = Util.convertStrToDouble(feetInput.getText().toString());
                    double Inch = Util.convertStrToDouble(inchInput.getText().toString());
                    double Cm = Util.convertStrToDouble(cmInput.getText().toString());
                    double totalCm = Feet * 30.48d + Inch * 2.54d;
                    cmInput.setText("" + Util.roundOneDecimals(totalCm));
                }
                //waist
                if (!"".equals(waistInput.getText().toString()) && "IN".equals(waistUnit.getText().toString())) {
                    double waist = Util.convertStrToDouble(waistInput.getText().toString());
                    waist = waist * 2.54d;
                    waistInput.setText("" + Util.roundOneDecimals(waist));
                }
                //neck
                if (!"".equals(neckInput.getText().toString()) && "IN".equals(neckUnit.getText().toString())) {
                    double neck = Util.convertStrToDouble(neckInput.getText().toString());
                    neck = neck * 2.54d;
                    neckInput.setText("" + Util.roundOneDecimals(neck));
                }
                //hip
                if (!"".equals(hipInput.getText().toString()) && "IN".equals(hipUnit.getText().toString())) {
                    double hip = Util.convertStrToDouble(hipInput.getText().toString());
                    hip = hip * 2.54d;
                    hipInput.setText("" + Util.roundOneDecimals(hip));
                }

                cmInput.setHint("CM");
                waistInput.setHint("CM");
                neckInput.setHint("CM");
                hipInput.setHint("CM");

                cmInput.setVisibility(View.VISIBLE);
                feetInput.setVisibility(View.GONE);
                inchInput.setVisibility(View.GONE);

                // The labels switch last here too, after the conversion checks have read them.
                heightUnit.setText("CM");
                waistUnit.setText("CM");
                neckUnit.setText("CM");
                hipUnit.setText("CM");

                spe.putInt("UNIT", 1);
                spe.commit();

            }
        });

        rbFemale = findViewById(R.id.rbFemale);
        rbMale = findViewById(R.id.rbMale);
        // GENDER 0 selects male; any other value selects female.
        if(gender == 0)
            rbMale.setChecked(true);
        else
            rbFemale.setChecked(true);

        // Gender changes both the formula and the band thresholds, so the result is recalculated
        // as soon as the choice is saved.
        rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spe.putInt("GENDER", 1);
                spe.commit();
                calculate();
            }
        });
        rbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spe.putInt("GENDER", 0);
                spe.commit();
                calculate();
            }
        });

        // The watcher is attached only after the prefill above, so loading the stored height does
        // not run calculate; the first edit or gender click does.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate();
            }
        };

        feetInput.addTextChangedListener(textWatcher);
        inchInput.addTextChangedListener(textWatcher);
        cmInput.addTextChangedListener(textWatcher);
        waistInput.addTextChangedListener(textWatcher);
        hipInput.addTextChangedListener(textWatcher);
        neckInput.addTextChangedListener(textWatcher);
    }

    /**
     * The results panel is made visible on every call, even when the check below rejects the input
     * and nothing else on screen changes.
     */
    private void calculate() {
        TextView bodyFatTxt = findViewById(R.id.bodyFatPercentage);
        TextView heightTxt = findViewById(R.id.heightAt);
        TextView underweightTxt = findViewById(R.id.underweight_range);
        TextView normalTxt = findViewById(R.id.normal_range);
        TextView overweightTxt = findViewById(R.id.overweight_range);
        TextView obeseTxt = findViewById(R.id.obese_range);
        LinearLayout results = findViewById(R.id.results);
        results.setVisibility(View.VISIBLE);

        LinearLayout essentialFatLayout = findViewById(R.id.essentialFatLayout);
        LinearLayout athletesLayout = findViewById(R.id.athletesLayout);
        LinearLayout fitnessLayout = findViewById(R.id.fitnessLayout);
        LinearLayout averageLayout = findViewById(R.id.averageLayout);
        LinearLayout obeseLayout = findViewById(R.id.obeseLayout);

        // Any exception thrown in this block is printed and the method ends; text and colours
        // already set stay as they are.
        try {
            double Feet = Util.convertStrToDouble(feetInput.getText().toString());
            double Inch = Util.convertStrToDouble(inchInput.getText().toString());
            double Cm = Util.convertStrToDouble(cmInput.getText().toString());
            double waist = Util.convertStrToDouble(waistInput.getText().toString());
            double neck = Util.convertStrToDouble(neckInput.getText().toString());
            double hip = Util.convertStrToDouble(hipInput.getText().toString());

            // In English units, feet or inches must be non-zero; in metric units, centimetres must
            // be non-zero. Waist and neck must be non-zero, and hip too for women; the men's formula
            // does not use hip.
            if ((!rbEnglish.isChecked() || Feet != 0 || Inch != 0) && (rbEnglish.isChecked() || Cm != 0) && waist != 0 && neck != 0 && (rbMale.isChecked() || hip != 0)) {
                double bodyFat = 0;
                if (rbMale.isChecked()) {
                    // log10 is computed as ln(x)/ln(10). Example: waist 34, neck 15, height 70 in
                    // gives 86.010 × 1.2788 − 70.041 × 1.8451 + 36.76 = 17.5%. If waist is not
                    // greater than neck, the log returns -Infinity or NaN rather than throwing, and
                    // that result is not shown.
                    if (rbEnglish.isChecked()) {//coefficient = 86.010; constant = 70.041; all in inches
                        bodyFat = (86.010 * Math.log(waist - neck) / Math.log(10)) - (70.041 * Math.log(Feet * 12 + Inch) / Math.log(10)) + 36.76d;
                    } else {//coefficient = 86.010; constant = 70.041; all in centimeters, + 30.30
                        // Metric example: waist 86, neck 38, height 178 cm gives 86.010 × 1.6812 −
                        // 70.041 × 2.2504 + 30.30 = 144.60 − 157.62 + 30.30 = 17.3%, which falls
                        // in the men's ≤25 band.
                        bodyFat = (86.010 * Math.log(waist - neck) / Math.log(10)) - (70.041 * Math.log(Cm) / Math.log(10)) + 30.30d;
                    }
                } else {
                    // Women use waist plus hip minus neck. Example: waist 30, hip 38, neck 13,
                    // height 65 in gives 163.205 × log10(55) − 97.684 × log10(65) − 78.387 =
                    // 284.04 − 177.09 − 78.39 = 28.6%, the ≤31 band.
                    if (rbEnglish.isChecked()) { //coefficient = 163.205, constant = 97.684 inches
                        bodyFat = (163.205 * Math.log(waist + hip - neck) / Math.log(10)) - (97.684 * Math.log(Feet * 12 + Inch) / Math.log(10)) - 78.387;
                    } else { //coefficient = 163.205, constant = 97.684, all in centimeters, - 104.912
                        // If waist plus hip is not greater than neck, the log gives -Infinity or
                        // NaN, and the check below stops before anything is shown.
                        bodyFat = (163.205 * Math.log(waist + hip - neck) / Math.log(10)) - (97.684 * Math.log(Cm) / Math.log(10)) - 104.912;
                    }
                }
                // Returning here leaves the previous percentage and highlight on screen.
                if (Double.isNaN(bodyFat) || Double.isInfinite(bodyFat)) return;
                bodyFatTxt.setText(Util.roundOneDecimals(bodyFat) + "%");

                // The bands are contiguous and each has an inclusive upper bound. Men: ≤5, ≤13,
                // ≤17, ≤25, above. Women: ≤15, ≤20, ≤24, ≤31, above. Each branch clears the other
                // four, so one finite value highlights exactly one row.
                if (rbMale.isChecked() && bodyFat <= 5 || !rbMale.isChecked() && bodyFat <= 15) {
                    // This branch has no lower bound, so a negative estimate also lands in this
                    // row; only this row requests focus.
                    essentialFatLayout.setBackgroundColor(highlightColor);
                    essentialFatLayout.requestFocus();
                    athletesLayout.setBackgroundColor(Color.TRANSPARENT);
                    fitnessLayout.setBackgroundColor(Color.TRANSPARENT);
                    averageLayout.setBackgroundColor(Color.TRANSPARENT);
                    obeseLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (rbMale.isChecked() && bodyFat > 5 && bodyFat <= 13 || !rbMale.isChecked() && bodyFat > 15 && bodyFat <= 20) {
                    essentialFatLayout.setBackgroundColor(Color.TRANSPARENT);
                    athletesLayout.setBackgroundColor(highlightColor);
                    fitnessLayout.setBackgroundColor(Color.TRANSPARENT);
                    averageLayout.setBackgroundColor(Color.TRANSPARENT);
                    obeseLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (rbMale.isChecked() && bodyFat > 13 && bodyFat <= 17 || !rbMale.isChecked() && bodyFat > 20 && bodyFat <= 24) {
                    essentialFatLayout.setBackgroundColor(Color.TRANSPARENT);
                    athletesLayout.setBackgroundColor(Color.TRANSPARENT);
                    fitnessLayout.setBackgroundColor(highlightColor);
                    averageLayout.setBackgroundColor(Color.TRANSPARENT);
                    obeseLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (rbMale.isChecked() && bodyFat > 17 && bodyFat <= 25 || !rbMale.isChecked() && bodyFat > 24 && bodyFat <= 31) {
                    essentialFatLayout.setBackgroundColor(Color.TRANSPARENT);
                    athletesLayout.setBackgroundColor(Color.TRANSPARENT);
                    fitnessLayout.setBackgroundColor(Color.TRANSPARENT);
                    averageLayout.setBackgroundColor(highlightColor);
                    obeseLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (rbMale.isChecked() && bodyFat > 25 || !rbMale.isChecked() && bodyFat > 31) {
                    essentialFatLayout.setBackgroundColor(Color.TRANSPARENT);
                    athletesLayout.setBackgroundColor(Color.TRANSPARENT);
                    fitnessLayout.setBackgroundColor(Color.TRANSPARENT);
                    averageLayout.setBackgroundColor(Color.TRANSPARENT);
                    obeseLayout.setBackgroundColor(highlightColor);
                }

                TextView essentialFatTxt = findViewById(R.id.essentialFat);
                TextView athletesTxt = findViewById(R.id.athletes);
                TextView fitnessTxt = findViewById(R.id.fitness);
                TextView averageTxt = findViewById(R.id.average);
                TextView obeseTxt2 = findViewById(R.id.obese);


                // The range captions are rewritten with every result, so they follow whichever
                // gender is selected at that moment.
                if (rbMale.isChecked()) {
                    essentialFatTxt.setText("2-5%");
                    athletesTxt.setText("6-13%");
                    fitnessTxt.setText("14-17%");
                    averageTxt.setText("18-25%");
                    obeseTxt2.setText("25%+");
                } else {
                    essentialFatTxt.setText("12-15%");
                    athletesTxt.setText("16-20%");
                    fitnessTxt.setText("21-24%");
                    averageTxt.setText("25-31%");
                    obeseTxt2.setText("32%+");
                }


            }
        }catch(Exception e){ e.printStackTrace();}
    }

    /**
     * The menu resource supplies the items handled in onOptionsItemSelected; returning true lets
     * the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.bmi_calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the reset, about and home ids; any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.reset) {
            Util.reset(this);
        } else if (id == R.id.about) {
            Util.createFileOpenDialog(myApp, null, "Info",
                    -1, getResources().getString(R.string.body_fat_calc_info), "OK", null, null, null).show();
        }else if (id == android.R.id.home) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is handled like
            // the back key.
            this.onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
