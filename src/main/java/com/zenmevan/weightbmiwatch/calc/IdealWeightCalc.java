/*
 * Computes an ideal body weight and a normal weight range from height and gender, switching
 * between feet-and-inches and centimetres. fillCalculor() restores unit and gender from shared
 * preferences and wires the unit radio buttons to convert the entered height in place. It also
 * attaches a TextWatcher so that each height edit reruns calculate(). calculate() derives the
 * ideal weight from inches above 60 and gets the range from calcWeight() at BMI 18.5 and 24.9. It
 * then saves the non-empty height fields under the ft, in and cm keys that the calorie screen also
 * reads.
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

public class IdealWeightCalc extends AppCompatActivity  {
	EditText feetInput, inchInput, cmInput;
	RadioButton rbEnglish, rbMetric, rbFemale, rbMale;
	Context myApp = this;
	int highlightColor = 0xBBFCF6CF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Ideal Weight");
		setContentView(R.layout.calc_ideal_weight);
		Util.setupInsets(this);
		fillCalculor();
		
	}
	

	private void fillCalculor() {
		SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = settings.edit();
		// These are the same keys and encoding the calorie screen uses, so a unit or gender picked
		// on either screen opens the other in that mode.
		boolean isEnglish = settings.getInt("UNIT", 0) == 0;
		boolean isMale = settings.getInt("GENDER", 0) == 0;
		
		feetInput = (EditText) findViewById(R.id.feetInput);
		inchInput = (EditText) findViewById(R.id.inchInput);
		cmInput = (EditText) findViewById(R.id.cmInput);

		final TextView heightUnit = (TextView) findViewById(R.id.heightUnit);
		rbEnglish = (RadioButton) findViewById(R.id.rbEnglish);
		rbMetric = (RadioButton) findViewById(R.id.rbMetric);

		if (isEnglish) {
			rbEnglish.setChecked(true);
			heightUnit.setText("FT+IN");
		} else {
			rbMetric.setChecked(true);
			heightUnit.setText("CM");
		}
		// Heights are not loaded here; they are set at the end of fillCalculor, after the watchers
		// exist.
		if (rbEnglish.isChecked()){
			cmInput.setVisibility(View.GONE);
			feetInput.setVisibility(View.VISIBLE);
			inchInput.setVisibility(View.VISIBLE);						
			
			
			feetInput.setHint("FT");
			inchInput.setHint("IN");
		} else {
			cmInput.setVisibility(View.VISIBLE);
			feetInput.setVisibility(View.GONE);
			inchInput.setVisibility(View.GONE);
			
			cmInput.setHint("CM");
		}
		
		// There is no weight input, so switching units only converts height; the heightUnit label
		// again records which system the fields hold.
		rbEnglish.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				feetInput.setHint("FT");
				inchInput.setHint("IN");
				cmInput.setVisibility(View.GONE);
				feetInput.setVisibility(View.VISIBLE);
				inchInput.setVisibility(View.VISIBLE);

				prefsEditor.putInt("UNIT", 0);
				prefsEditor.commit();
				
				// Example: 178 cm is 70.08 in, set as 5 ft and 10 in after truncation. These
				// setText calls run calculate() through the watcher.
				if(!"".equals(cmInput.getText().toString()) && "CM".equals(heightUnit.getText().toString())) {
					//convert cm to ft, in
					double feet = Util.convertStrToDouble(feetInput.getText().toString());
					double inch = Util.convertStrToDouble(inchInput.getText().toString());
					double cm = Util.convertStrToDouble(cmInput.getText().toString());
					double totalInch = cm * 0.393701;
					feetInput.setText("" + (int)(totalInch/12));
					inchInput.setText("" + (int)(totalInch%12));
				}
				heightUnit.setText("FT + IN");
			}
		});
		
		rbMetric.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cmInput.setHint("CM");
				cmInput.setVisibility(View.VISIBLE);				
				feetInput.setVisibility(View.GONE);				
				inchInput.setVisibility(View.GONE);

				prefsEditor.putInt("UNIT", 1);
				prefsEditor.commit();
				
				// Example: 5 ft 10 in gives 152.4 + 25.4 = 177.8 cm.
				if(!"CM".equals(heightUnit.getText().toString()) && (!"".equals(feetInput.getText().toString()) || 
						!"".equals(inchInput.getText().toString()))) {
					//convert feet and inch to cm
					double feet = Util.convertStrToDouble(feetInput.getText().toString());
					double inch = Util.convertStrToDouble(inchInput.getText().toString());					
					double totalCM = Util.convertStrToDouble(cmInput.getText().toString());
					totalCM = feet * 30.48 + inch * 2.54;
					cmInput.setText(""+ Util.roundOneDecimals(totalCM));
				}
				heightUnit.setText("CM");
			}
		});		
		
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
	    rbMale = (RadioButton) findViewById(R.id.rbMale);
	    if(isMale) {
	    	rbMale.setChecked(true);
	    } else {
	    	rbFemale.setChecked(true);
	    }
	    // calculate() is called directly because a gender click changes no watched text.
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
	    
	    
	    
	 
	    // The watcher is attached to the three height fields only; any edit, typed or set by a
	    // unit switch, recomputes.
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

		// Saved heights are loaded after the watchers are attached, so the setText fires
		// calculate() and a stored height shows results as soon as the screen opens.
		if(rbEnglish.isChecked()){
			feetInput.setText(settings.getString("ft", null));
			inchInput.setText(settings.getString("in", null));
		} else {
			cmInput.setText(settings.getString("cm", null));
		}
 		
	}
	
	private void calculate(){
		TextView idealWeightTextView = (TextView) findViewById(R.id.idealWeight);
		TextView normalRangeTextView = (TextView) findViewById(R.id.normalRange);
		LinearLayout resultsBox = (LinearLayout) findViewById(R.id.results);
		resultsBox.setVisibility(View.VISIBLE);
		try {
			double feet = Util.convertStrToDouble(feetInput.getText().toString());
			double inch = Util.convertStrToDouble(inchInput.getText().toString());	
			double cm = Util.convertStrToDouble(cmInput.getText().toString());	

			// Both systems work from inches over 60 and get kilograms, and English then converts
			// to pounds. Male example, 5 ft 10 in: 52 + 1.9 × 10 = 71 kg, times 2.20462 is about
			// 156.5 lb. Heights under 60 in make the added term negative, so the result falls
			// below the base.
			double idealWeight = 0;
			String normalMin;
			String normalMax;
			
			//IdealWeight
			if(rbMale.isChecked()) {
				if(!rbEnglish.isChecked()){
					idealWeight = 52 + (1.9 * (((cm * 0.393701) - 60)));
				} else {
					idealWeight = 52 + (1.9 * (((feet * 12 + inch) - 60)));
					idealWeight *= 2.20462;
				}
			} else {
				if(!rbEnglish.isChecked()){
					idealWeight = 49 + (1.7 * (((cm * 0.393701) - 60)));
				} else {
					idealWeight = 49 + (1.7 * (((feet * 12 + inch) - 60)));
					idealWeight *= 2.20462;
				}
			}
			
			if(rbEnglish.isChecked()){
				idealWeightTextView.setText(Util.roundOneDecimals(idealWeight) + " lbs");

				// Range example for 70 in: BMI 18.5 gives about 128.9 lb and BMI 24.9 about 173.5
				// lb.
				double heightIn = 12*feet + inch;
				normalMin = calcWeight(true, 18.5, heightIn);
				normalMax = calcWeight(rbEnglish.isChecked(), 24.9, heightIn);
				normalRangeTextView.setText( normalMin+ " - " + normalMax + " lbs");
			} else {
				idealWeightTextView.setText(Util.roundOneDecimals(idealWeight) + " kg");
				
				// Metric heights are passed in centimetres; calcWeight divides by 100 to get
				// metres.
				normalMin = calcWeight(rbEnglish.isChecked(), 18.5, cm);
				normalMax = calcWeight(rbEnglish.isChecked(), 24.9, cm);
				normalRangeTextView.setText(normalMin + " - " + normalMax + " kg");
			}
			
			// As on the calorie screen, only non-empty fields are saved, under keys both screens
			// read.
			SharedPreferences settings = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = settings.edit();
			if(!"".equals(feetInput.getText().toString())){
				prefsEditor.putString("ft", feetInput.getText().toString());			
			}
			if(!"".equals(inchInput.getText().toString())){
				prefsEditor.putString("in", inchInput.getText().toString());			
			}
			if(!"".equals(cmInput.getText().toString())){
				prefsEditor.putString("cm", cmInput.getText().toString());			
			}			
			prefsEditor.commit();
				
		} catch (Exception e) {

		}		
	}
	
	// weight for the given BMI; height in inches (English) or centimetres (metric)
	private String calcWeight(boolean isEnglish, double bmi, double height){		
		// Metric example, 178 cm: 1.78 squared is 3.1684, so 18.5 gives 58.6 kg and 24.9 gives
		// 78.9 kg. The English branch divides by 703.069006 so that pounds over inches squared
		// lands on the same BMI scale.
		return ""+Util.roundOneDecimals(isEnglish ? ((bmi*Math.pow(height,2))/703.069006) :(bmi*(Math.pow((height/100), 2))));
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
			// Opens a public BMI guidance page through whatever app handles ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cdc.gov/healthyweight/assessing/bmi/adult_bmi/index.html"));
			startActivity(intent);
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	
}
