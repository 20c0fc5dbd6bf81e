/*
 * Builds a calorie calculator screen in which five text inputs, the unit and gender radio buttons
 * and an activity spinner all feed one calculate() routine. fillCalculor() restores saved values
 * from shared preferences. It wires the unit switches to convert the entered height and weight in
 * place, and attaches listeners so that each edit, gender click or activity choice recomputes.
 * calculate() re-reads the fields, writes the BMR and daily calorie results, and saves the
 * non-empty inputs back under the keys it loaded from. The unit label TextViews double as state,
 * telling the unit handlers which system the fields currently hold.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

/**
 * Daily calorie screen: estimates basal metabolic rate from weight, height, age and gender, then
 * scales it by the chosen activity level. Inputs and unit and gender choices persist in the
 * "ZENMEVAN_HEALTH" preferences under keys also used by IdealWeightCalc.
 */
public class DailyCalorieCalc extends AppCompatActivity  {
	EditText feetInput, inchInput, cmInput, weightInput, ageInput;
	Spinner activitySpinner;
	RadioButton rbEnglish, rbMetric, rbFemale, rbMale;
	Context myApp = this;
	/**
	 * Order matters: calculate() maps the selected position to a multiplier by index, so 0 gives
	 * 1.0 and 5 gives 1.9. Inserting or reordering entries shifts every factor.
	 */
	String[] activities = new String[] {
			"Basal Metabolic Rate (BMR)",
			"Sedentary (little or no exercise)",
			"Lightly active (exercise/sports 1-3 times/week)",
			"Moderatetely active (exercise/sports 3-5 times/week)",
			"Very active (hard exercise/sports 6-7 times/week)",
			"Extra active (very hard exercise/sports or physical job)" };
	int highlightColor = 0xBBFCF6CF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Daily Calorie");
		setContentView(R.layout.calc_daily_calorie);
		Util.setupInsets(this);
		fillCalculor();		
	}
	

	private void fillCalculor() {
		// UNIT 0 means English and 1 means metric; GENDER 0 means male and 1 means female. A
		// missing key reads as 0 for both. The single editor created here is captured and reused
		// by the radio listeners below.
		SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = settings.edit();
		boolean isEnglish = settings.getInt("UNIT", 0) == 0;
		boolean isMale = settings.getInt("GENDER", 0) == 0;
		
		feetInput = (EditText) findViewById(R.id.feetInput);
		inchInput = (EditText) findViewById(R.id.inchInput);
		cmInput = (EditText) findViewById(R.id.cmInput);
		weightInput = (EditText) findViewById(R.id.weightInput);
		// Saved strings are set before any TextWatcher is attached, so restoring them does not
		// trigger calculate().
		weightInput.setText(settings.getString("weight", null));
		weightInput.requestFocus();
		ageInput = (EditText) findViewById(R.id.ageInput);
		ageInput.setText(settings.getString("age", null));
		
		final TextView heightUnit = (TextView) findViewById(R.id.heightUnit);
		final TextView weightUnit = (TextView) findViewById(R.id.weightUnit);
		rbEnglish = (RadioButton) findViewById(R.id.rbEnglish);
		rbMetric = (RadioButton) findViewById(R.id.rbMetric);

		if (isEnglish) {
			rbEnglish.setChecked(true);
			heightUnit.setText("FT+IN");
			weightUnit.setText("LB");
		} else {
			rbMetric.setChecked(true);
			heightUnit.setText("CM");
			weightUnit.setText("KG");
		}
		// Only the fields for the active system are shown and filled from storage; the other
		// system's saved height stays in preferences untouched.
		if (rbEnglish.isChecked()){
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
		
		// Switching to English converts values only while the labels still say the fields hold
		// metric numbers. The labels are updated last, so a second click on the same button finds
		// them already English and converts nothing.
		rbEnglish.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				feetInput.setHint("FT");
				inchInput.setHint("IN");
				weightInput.setHint("LB");
				cmInput.setVisibility(View.GONE);
				feetInput.setVisibility(View.VISIBLE);
				inchInput.setVisibility(View.VISIBLE);

				prefsEditor.putInt("UNIT", 0);
				prefsEditor.commit();
				
				// Example: 170 cm is 66.93 in, giving 5 ft and 6 in. Both parts are truncated by
				// the int casts, so the fraction of an inch is dropped. Each setText here fires
				// the TextWatcher and recomputes.
				if(!"".equals(cmInput.getText().toString()) && "CM".equals(heightUnit.getText().toString())) {
					//convert cm to ft, in
					double feet = Util.convertStrToDouble(feetInput.getText().toString());
					double inch = Util.convertStrToDouble(inchInput.getText().toString());
					double cm = Util.convertStrToDouble(cmInput.getText().toString());
					double totalInch = cm * 0.393701;
					feetInput.setText("" + (int)(totalInch/12));
					inchInput.setText("" + (int)(totalInch%12));
				}
			
				// Example: 70 kg divided by 0.453592 is about 154.32 lb before
				// Util.roundOneDecimals.
				if(!"".equals(weightInput.getText().toString()) && 
						"KG".equals(weightUnit.getText().toString())) 
				{
					//kg to lb
					double lb = Util.convertStrToDouble(weightInput.getText().toString()) / 0.453592;
					weightInput.setText(""+ Util.roundOneDecimals(lb));
				}
				heightUnit.setText("FT + IN");
				weightUnit.setText("LB");
			}
		});
		
		rbMetric.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cmInput.setHint("CM");
				weightInput.setHint("KG");
				cmInput.setVisibility(View.VISIBLE);				
				feetInput.setVisibility(View.GONE);				
				inchInput.setVisibility(View.GONE);

				// This mirrors the English handler: conversion runs only while the labels still
				// show English units, and the labels switch to metric at the end.
				prefsEditor.putInt("UNIT", 1);
				prefsEditor.commit();
				
				// Centimetres are recomputed when either feet or inches is filled and the height
				// label does not read "CM" yet. Example: 5 ft 7 in gives 152.4 + 17.78 = 170.18 cm.
				if(!"CM".equals(heightUnit.getText().toString()) && (!"".equals(feetInput.getText().toString()) || 
						!"".equals(inchInput.getText().toString()))) {
					//convert feet and inch to cm
					double feet = Util.convertStrToDouble(feetInput.getText().toString());
					double inch = Util.convertStrToDouble(inchInput.getText().toString());					
					double totalCM = Util.convertStrToDouble(cmInput.getText().toString());
					totalCM = feet * 30.48 + inch * 2.54;
					cmInput.setText(""+ Util.roundOneDecimals(totalCM));
				}

				if(!"".equals(weightInput.getText().toString()) && 
						"LB".equals(weightUnit.getText().toString())) 
				{
					//lb to kg
					double kg = Util.convertStrToDouble(weightInput.getText().toString()) * 0.453592;
					weightInput.setText(""+ Util.roundOneDecimals(kg));
				}
				
				heightUnit.setText("CM");
				weightUnit.setText("KG");
			}
		});		
		
	    rbFemale = (RadioButton) findViewById(R.id.rbFemale);
	    rbMale = (RadioButton) findViewById(R.id.rbMale);
	    if(isMale) {
	    	rbMale.setChecked(true);
	    } else {
	    	rbFemale.setChecked(true);
	    }
	    // A gender change touches no text field, so the TextWatcher would not fire; calculate() is
	    // called directly after storing the choice.
	    rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt("GENDER", 1);
                prefsEditor.commit();
                calculate();
            }
        });
	    rbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt("GENDER", 0);
                prefsEditor.commit();
                calculate();
            }
        });
	    
	 
	    // Only onTextChanged acts. Every keystroke in the five inputs, and every programmatic
	    // setText done by the unit handlers, runs calculate().
	    TextWatcher textWatcher = new TextWatcher() {    


			@Override
	        public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	calculate();		        	
	        }
	    };
	    
	    feetInput.addTextChangedListener(textWatcher);
		inchInput.addTextChangedListener(textWatcher);
		cmInput.addTextChangedListener(textWatcher);
		weightInput.addTextChangedListener(textWatcher);
		ageInput.addTextChangedListener(textWatcher);

 		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
 				R.layout.simple_spinner_item, activities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activitySpinner = (Spinner) findViewById(R.id.activitySpinner);
		activitySpinner.setAdapter(adapter);
		// The default is position 2, lightly active, with multiplier 1.375; the activity choice is
		// not restored from preferences.
		activitySpinner.setSelection(2);
		activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id) {
				calculate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
 		
	}
	
	/**
	 * Fields are re-read on every call rather than cached. The checked radio buttons pick the
	 * formula: male or female constants, then pounds and inches or kilograms and centimetres.
	 */
	private void calculate(){
		TextView bmrTextView = (TextView) findViewById(R.id.bmr);
		TextView calorieTextView = (TextView) findViewById(R.id.dailyCalorie);
		LinearLayout resultsBox = (LinearLayout) findViewById(R.id.results);
		// The results box is shown before parsing, so it appears even if the try below throws. In
		// that case the result views keep their previous text and nothing is saved.
		resultsBox.setVisibility(View.VISIBLE);
		try {
			double weight = Util.convertStrToDouble(weightInput.getText().toString());
			double feet = Util.convertStrToDouble(feetInput.getText().toString());
			double inch = Util.convertStrToDouble(inchInput.getText().toString());	
			double cm = Util.convertStrToDouble(cmInput.getText().toString());	
			double age = Util.convertStrToDouble(ageInput.getText().toString());	
			
			// Worked example, male, metric, 70 kg, 170 cm, age 30: 66 + 959 + 850 − 204 = 1671.
			// The English branches use total inches, so 5 ft 7 in counts as 67.
			double bmr = 0;
			//BMR
			if(rbMale.isChecked()) {
				bmr = 66;
				if(rbEnglish.isChecked()){
					// Only feet * 12 + inch is used, so an inch entry of 12 or more simply adds on
					// to the total.
					bmr += (weight * 6.23) + ((feet * 12 + inch) * 12.7);
				} else {
					bmr += (weight * 13.7) + (cm * 5);
				}
				bmr -= (age * 6.8);
			} else {
				bmr = 655;
				if(rbEnglish.isChecked()){
					bmr += (weight * 4.35) + ((feet * 12 + inch) * 4.7);
				} else {
					bmr += (weight * 9.6) + (cm * 1.8);
				}
				bmr -= (age * 4.7);
			}
			
			// Starting at 1.0 means a position outside 0 to 5, such as -1 when nothing is
			// selected, leaves the daily calorie equal to the BMR.
			double activityFuctor = 1.0;
			int i = activitySpinner.getSelectedItemPosition();
			switch(i){
			case 0: activityFuctor = 1.0; 
				break;
			case 1: activityFuctor = 1.2; 
				break;
			case 2: activityFuctor = 1.375; 
				break;
			case 3: activityFuctor = 1.55; 
				break;
			case 4: activityFuctor = 1.75; 
				break;
			case 5: activityFuctor = 1.9; 
				break;
			}
			
			// With the 1671 BMR above and the default factor 1.375, this is 2297.625 before
			// rounding.
			double dailyCalorie = bmr * activityFuctor;
			
			bmrTextView.setText(""+ Util.roundOneDecimals(bmr));
			calorieTextView.setText(""+ Util.roundOneDecimals(dailyCalorie));
			SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = settings.edit();
			// Only non-empty inputs are written, so clearing a field leaves its last saved value
			// in place, and that value comes back on the next launch.
			if(!"".equals(feetInput.getText().toString())){
				prefsEditor.putString("ft", feetInput.getText().toString());			
			}
			if(!"".equals(inchInput.getText().toString())){
				prefsEditor.putString("in", inchInput.getText().toString());			
			}
			if(!"".equals(cmInput.getText().toString())){
				prefsEditor.putString("cm", cmInput.getText().toString());			
			}
			if(!"".equals(weightInput.getText().toString())){
				prefsEditor.putString("weight", weightInput.getText().toString());			
			}
			if(!"".equals(ageInput.getText().toString())){
				prefsEditor.putString("age", ageInput.getText().toString());			
			}
			prefsEditor.commit();
				
		} catch (Exception e) {

		}		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.bmi_calc_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// the parameter is the menu item selected
		int id = menuItem.getItemId();
		if (id == R.id.reset) {
			Util.reset(this);
			return true;
		} else if (id == R.id.about) {
			// Opens a reference page on the formula through whatever app handles ACTION_VIEW for
			// that web address.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/Harris%E2%80%93Benedict_equation"));
			startActivity(intent);
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	
}
