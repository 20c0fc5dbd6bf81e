/*
 * Collects the user's personal data and routes the app on start-up. onCreate reads the stored
 * unit, height and weight from the database. If a value is missing or zero, or the caller passed
 * fromWhere=settings, it shows the personal-info form. Otherwise it forwards to the tab screen
 * saved under TAB_ID and finishes. Saving the form writes gender, step target and unit, then
 * stores height and weight in both imperial and metric keys. This lets later screens read either
 * unit without converting.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The activity stays alive only while the form is shown. In the forwarding case it finishes right
 * after starting the chosen tab, so Back does not return to it.
 */
public class Main extends AppCompatActivity {
  private DbAdapter mDbAdapter;
  private Context myApp = this;
  /**
   * Labels for the two unit choices. Index 0 maps to the stored unit "I" and index 1 to "M".
   */
  public static String[] units = {"LB + FT", "KG + CM"};
  /**
   * Static accent color that other code can read. The form's done button changes it when the dark
   * theme is active, and the value lasts for the process until it is reassigned.
   */
  public static int accentColor = 0xff009688;
  /**
   * The stored unit code, filled in onCreate before createList runs; createList reads it to pick
   * the radio button.
   */
  private String unit = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before any layout is set, so the form and any later views pick it up.
    Util.setTheme(this, true);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mDbAdapter = new DbAdapter(myApp);

    // Imperial keys hold height in total inches and weight in pounds. Any unit other than "I"
    // switches to the metric keys below.
    String height = DbUtil.getValue(mDbAdapter, "height", "");
    String weight = DbUtil.getValue(mDbAdapter, "weight", "");
    unit = DbUtil.getValue(mDbAdapter, "unit", "I");
    if (!"I".equalsIgnoreCase(unit)) {
      height = DbUtil.getValue(mDbAdapter, "height_cm", "");
      weight = DbUtil.getValue(mDbAdapter, "weight_kg", "");
    }

    String fromWhere = getIntent().getStringExtra("fromWhere");
    // A non-numeric or empty value parses as 0 and forces the form, so a first run always lands
    // here. Opening from settings also shows the form even when the data is complete.
    if (Util.strToInt(height, 0) == 0 || Util.strToInt(weight, 0) == 0 || "settings".equalsIgnoreCase(fromWhere)) {
      createList();
    } else // go to other activities.
    {
      SharedPreferences mySettings = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
      // TAB_ID selects the start screen: 0 pedometer, 1 weight, 2 blood pressure. Each branch
      // finishes this activity so it leaves the back stack.
      int myTab = mySettings.getInt("TAB_ID", 0);
      switch (myTab) {
        case 0:
          startActivity(new Intent(this, PedometerActivity.class));
          this.finish();
          break;
        case 1:
          startActivity(new Intent(this, WeightActivity.class));
          this.finish();
          break;
        case 2:
          startActivity(new Intent(this, BloodPressure.class));
          this.finish();
          break;
      }
    }
  }

  /**
   * Builds the personal-info form. It fills each field from the stored values and wires the unit
   * toggle and the save button.
   */
  private void createList() {
    setContentView(R.layout.personal_info);
    Util.setupInsets(this);
    setTitle("Personal Info");

    RadioButton rdFemale = (RadioButton) findViewById(R.id.rdFemale);
    RadioButton rdMale = (RadioButton) findViewById(R.id.rdMale);
    // Any stored gender other than "M" (case-insensitive) checks Female. A missing record defaults
    // to Male.
    String gender = DbUtil.getValue(mDbAdapter, "gender", "M");

    if (!"M".equalsIgnoreCase(gender)) {
      rdFemale.setChecked(true);
    }
    else {
      rdMale.setChecked(true);
    }

    final RadioButton rdI = (RadioButton) findViewById(R.id.rdI);
    final RadioButton rdM = (RadioButton) findViewById(R.id.rdM);

    if ("I".equalsIgnoreCase(unit)) {
      rdI.setChecked(true);
    }
    else {
      rdM.setChecked(true);
    }

    final EditText heightFt = (EditText) findViewById(R.id.height_ft);
    final EditText heightIn = (EditText) findViewById(R.id.height_in);
    final EditText heightCm = (EditText) findViewById(R.id.height_cm);
    final EditText weightLb = (EditText) findViewById(R.id.weight_lb);
    final EditText weightKg = (EditText) findViewById(R.id.weight_kg);
    final EditText targetStepInput = (EditText) findViewById(R.id.target_step_input);

    // The step target falls back to the pedometer's default, formatted with comma separators. The
    // text watcher keeps formatting the field as the user edits it.
    targetStepInput.setText(DbUtil.getValue(mDbAdapter, "target_step", Util.addCommaSeparator(PedometerActivity.targetSteps))); // use pre-selected target
    targetStepInput.addTextChangedListener(Util.tw);
    // All four keys are loaded regardless of unit, so both the imperial and metric fields are
    // prefilled and switching units shows stored values.
    String height = DbUtil.getValue(mDbAdapter, "height", "");
    String weight = DbUtil.getValue(mDbAdapter, "weight", "");
    String heightCmValue = DbUtil.getValue(mDbAdapter, "height_cm", "");
    String weightKgValue = DbUtil.getValue(mDbAdapter, "weight_kg", "");

    // Stored height is total inches, split into feet and remainder. For example 70 gives 5 ft and
    // 10 in, and an empty value shows 0 and 0.
    heightFt.setText("" + Util.strToInt(height, 0) / 12);
    heightIn.setText("" + Util.strToInt(height, 0) % 12);

    weightLb.setText("" + Util.roundOneDecimals(Util.strToDouble(weight)));

    heightCm.setText("" + Util.roundOneDecimals(Util.strToDouble(heightCmValue)));
    weightKg.setText("" + Util.roundOneDecimals(Util.strToDouble(weightKgValue)));

    final TextInputLayout heightFtLayout = (TextInputLayout) findViewById(R.id.height_ft_layout);
    final TextInputLayout heightInLayout = (TextInputLayout) findViewById(R.id.height_in_layout);
    final TextInputLayout heightCmLayout = (TextInputLayout) findViewById(R.id.height_cm_layout);
    final TextInputLayout weightLbLayout = (TextInputLayout) findViewById(R.id.weight_lb_layout);
    final TextInputLayout weightKgLayout = (TextInputLayout) findViewById(R.id.weight_kg_layout);
    // The initial visibility shows only the field set for the checked unit. The two click
    // listeners below repeat the same switch.
    if (rdI.isChecked()) {
      heightFtLayout.setVisibility(View.VISIBLE);
      heightInLayout.setVisibility(View.VISIBLE);
      weightLbLayout.setVisibility(View.VISIBLE);
      heightCmLayout.setVisibility(View.GONE);
      weightKgLayout.setVisibility(View.GONE);
    }
    else {
      heightFtLayout.setVisibility(View.GONE);
      heightInLayout.setVisibility(View.GONE);
      weightLbLayout.setVisibility(View.GONE);
      heightCmLayout.setVisibility(View.VISIBLE);
      weightKgLayout.setVisibility(View.VISIBLE);
    }
    // Both unit radios share the same logic and read rdI after the click. Either button therefore
    // ends with the correct field set shown.
    rdI.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (rdI.isChecked()) {
          heightFtLayout.setVisibility(View.VISIBLE);
          heightInLayout.setVisibility(View.VISIBLE);
          weightLbLayout.setVisibility(View.VISIBLE);
          heightCmLayout.setVisibility(View.GONE);
          weightKgLayout.setVisibility(View.GONE);
        }
        else {
          heightFtLayout.setVisibility(View.GONE);
          heightInLayout.setVisibility(View.GONE);
          weightLbLayout.setVisibility(View.GONE);
          heightCmLayout.setVisibility(View.VISIBLE);
          weightKgLayout.setVisibility(View.VISIBLE);
        }
      }
    });

    rdM.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (rdI.isChecked()) {
          heightFtLayout.setVisibility(View.VISIBLE);
          heightInLayout.setVisibility(View.VISIBLE);
          weightLbLayout.setVisibility(View.VISIBLE);
          heightCmLayout.setVisibility(View.GONE);
          weightKgLayout.setVisibility(View.GONE);
        }
        else {
          heightFtLayout.setVisibility(View.GONE);
          heightInLayout.setVisibility(View.GONE);
          weightLbLayout.setVisibility(View.GONE);
          heightCmLayout.setVisibility(View.VISIBLE);
          weightKgLayout.setVisibility(View.VISIBLE);
        }
      }
    });

    FloatingActionButton done = (FloatingActionButton) findViewById(R.id.done);

    // Theme value 1 gets a brighter accent for the button and for the shared static color. Other
    // theme values leave both untouched.
    int themInt = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE).getInt("THEME_INT", 0);
    if (themInt == 1) {
      done.setBackgroundTintList(ColorStateList.valueOf(0xff1de9b6));
      accentColor = 0xff1de9b6;
    }

    done.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The keyboard is hidden first so a following dialog or screen is not covered by it.
        InputMethodManager imm = (InputMethodManager) myApp.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        String iOrM, height = "";
        String weight = "";

        String strGender = rdFemale.isChecked() ? "F" : "M";
        DbUtil.saveRecord(mDbAdapter, "preference", "gender", strGender);
        String target = targetStepInput.getText().toString();
        // The target is saved as the displayed text, including any separators the text watcher
        // added.
        DbUtil.saveRecord(mDbAdapter, "preference", "target_step", target);

        if (rdI.isChecked()) { // pound & feet
          iOrM = "I";
          String heightFtStr = heightFt.getText().toString();
          String heightInStr = heightIn.getText().toString();
          // Feet and inches are folded into total inches. For example 5 ft 10 in gives 5*12+10 =
          // 70, and blank parts count as 0.
          int heightI = Util.strToInt(heightFtStr, 0) * 12 + Util.strToInt(heightInStr, 0);
          height = heightI + "";
          weight = weightLb.getText().toString();

          DbUtil.saveRecord(mDbAdapter, "preference", "unit", iOrM);

          // convert inch to cm, lb to kg
          DbUtil.saveRecord(mDbAdapter, "preference", "height", height);
          // 70 in * 2.54 = 177.8 cm. The metric copy is written on every save so the two unit sets
          // stay in step.
          DbUtil.saveRecord(mDbAdapter, "preference", "height_cm", (2.54 * Util.strToDouble(height)) + "");

          DbUtil.saveRecord(mDbAdapter, "preference", "weight", weight);
          // Pounds to kilograms, for example 150 lb * 0.453592 = 68.0388 kg, stored unrounded.
          DbUtil.saveRecord(mDbAdapter, "preference", "weight_kg", (Util.strToDouble(weight) * 0.453592) + "");
        }
        else {
          iOrM = "M";
          height = heightCm.getText().toString(); // cm
          weight = weightKg.getText().toString();// kg
          DbUtil.saveRecord(mDbAdapter, "preference", "unit", iOrM);

          // convert cm to inch, kg to lb
          DbUtil.saveRecord(mDbAdapter, "preference", "height_cm", height);
          // Centimeters to inches, for example 180 cm * 0.393701 = 70.866... in. It is stored as a
          // decimal string, unlike the whole-inch value written by the imperial branch.
          DbUtil.saveRecord(mDbAdapter, "preference", "height", (0.393701 * Util.strToDouble(height)) + "");
          // Kilograms to pounds, for example 70 kg * 2.205 = 154.35 lb.
          DbUtil.saveRecord(mDbAdapter, "preference", "weight", (Util.strToDouble(weight) * 2.205) + "");
          DbUtil.saveRecord(mDbAdapter, "preference", "weight_kg", weight);
        }

        // The check uses the values in the unit just entered. All records are already saved at
        // this point, so a zero entry is still stored and the dialog only asks for a correction.
        if (Util.strToDouble(height) != 0 && Util.strToDouble(weight) != 0) {
          // go to step and calorie view
          Intent intent = new Intent(Main.this, PedometerActivity.class);
          startActivity(intent);
        }
        else {
          new AlertDialog.Builder(myApp)
              .setTitle("Attention")
              .setMessage(R.string.please_input_height_weight)
              .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
        }
      }
    });
  }

  /**
   * The up arrow in the action bar behaves like the Back key.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
