/*
 * Shows and records body-weight readings on four tabbed pages: a seven-day overview with progress
 * toward a goal, a BMI calculator, a history list and a range chart. The activity builds the
 * pages, the drawer and the bottom navigation. It keeps the database adapter, pager, page adapter,
 * unit flag, accent color and the calculator's root view in static fields, which the nested
 * fragments and the shared edit dialog read directly. Readings reach the weight table through
 * editWeight or the calculator's save, and a reading dated today is also copied into preference
 * keys in both pounds and kilograms. After a write, pages are detached and re-attached through the
 * adapter so that their onCreateView runs again and reloads from the database; onCreate must
 * therefore run before any page builds its view.
 */
package com.zenmevan.weightbmiwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.calc.CalculatorList;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.zenmevan.weightbmiwatch.tools.ToolsList;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.sccomponents.gauges.ScArcGauge;
import com.sccomponents.gauges.ScGauge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeightActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Static so that the nested fragments and the static edit-dialog helpers can reach it; it is
	 * created in onCreate and is null before the activity has been created.
	 */
	private static DbAdapter mDbAdapter;
	/**
	 * Pager holding the four pages; save and editWeight read and set its current item to decide
	 * which pages to rebuild and which one to show.
	 */
	private static ViewPager mViewPager;
	/**
	 * Page adapter whose getItem returns the live fragment instances, which lets other code detach
	 * and re-attach a page by index to rebuild its view.
	 */
	private static Adapter adapter;
    /**
     * True selects pounds with feet and inches (stored unit "I"); false selects kilograms with
     * centimetres ("M"). The overview's unit dialog saves a change, while the calculator's unit
     * item only flips this value in memory.
     */
    private static boolean isEnglish = true;
	public static String dateFormat = "yyyy-MM-dd";
	private static String userName = "self";
    /**
     * Today's weight text in the current unit. The overview sets it when a reading for today
     * exists, and editWeight sets it when saving from page 0. The calculator copies it into both
     * its pound and its kilogram field.
     */
    private static String currentWeightInputStr = "";
	/**
	 * Accent color for icons and date labels; onCreate sets it once before tinting the drawer
	 * icons and may replace it afterwards for theme 1.
	 */
	private static int accentColor;
	/**
	 * Static so that each fragment's home menu item can open the drawer.
	 */
	static DrawerLayout drawer;
	private Context myApp = this;

    BottomNavigationView navigation;

    /**
     * The weight item returns true without acting because this screen already shows weight; the
     * pedometer and blood pressure items start their own activities; any other id returns false,
     * so the item is not marked selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_weight:
                    return true;
                case R.id.navigation_pedometer:
                    Intent pedometerIntent = new Intent(WeightActivity.this, PedometerActivity.class);
                    startActivity(pedometerIntent);
                    return true;
                case R.id.navigation_blood_pressure:
                    Intent bloodPressureIntent = new Intent(WeightActivity.this, BloodPressure.class);
                    startActivity(bloodPressureIntent);
                    return true;
            }
            return false;
        }
    };

	/**
	 * The calculator page assigns its inflated view here, since BMICalculatorFragment declares no
	 * rootView of its own. The history page's BMI option and editWeight reach the calculator's
	 * weight, date and time fields through it. It stays null until that page has built its view.
	 */
	static View rootView;
	/**
	 * Theme index read from the THEME_INT preference, default 0. A value of 1 selects white chart
	 * text, dark list rows, white gauge text and the alternate accent color.
	 */
	public static int themeColorInt;

	/**
	 * Sets up the toolbar, drawer, pages and bottom navigation. The order matters: the unit flag
	 * and mDbAdapter must be set before the pages build their views, because every fragment reads
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.setHomeTheme(this);
		setContentView(R.layout.activity_main);
		getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE).edit().putInt("TAB_ID", 1).apply();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        themeColorInt = getSharedPreferences("ZENMEVAN_HEALTH", Activity.MODE_PRIVATE).getInt("THEME_INT", 0);

		setTitle(R.string.weight);

		mDbAdapter = new DbAdapter(this);
		// Any stored value other than "M" (case ignored), including the default "I" returned when
		// nothing is stored, selects imperial units.
		String unit = DbUtil.getValue(mDbAdapter, "unit", "I");
		if ("M".equalsIgnoreCase(unit)) {
			isEnglish = false;
		} else {
			isEnglish = true;
		}

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

		// This first value is the one the drawer icons below are tinted with; the theme check
		// further down may replace it afterwards.
		accentColor = 0xFF009688;

		navigationView.getMenu().findItem(R.id.nav_calculators).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.nav_tools).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.nav_settings).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.nav_personal_info).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.nav_about).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_faq).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.container);

		// Pages are created once here and held by the adapter. Their order fixes the indices that
		// other code relies on: 0 Overview, 1 BMI, 2 History, 3 Chart. save, deleteTransactions,
		// editWeight and the history page's BMI option use those numbers with getItem and
		// setCurrentItem.
		adapter = new Adapter(getSupportFragmentManager());
		adapter.addFragment(new OverviewFragment(), "Overview");
		adapter.addFragment(new BMICalculatorFragment(), "BMI");
		adapter.addFragment(new BMIHistoryFragment(), "History");
		adapter.addFragment(new BMIChartFragment(), "Chart");
		mViewPager.setAdapter(adapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);

		// The theme 1 color is assigned after the drawer icons were tinted, so the icons keep the
		// first color. Fragment views are built after onCreate returns, so they read this value.
		if(themeColorInt == 1){
            accentColor = 0xFF1DE9B6;
		}

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the weight item runs the listener above, which takes the weight branch and
        // does nothing more, so this call only marks the item in the bar.
        navigation.setSelectedItemId(R.id.navigation_weight);
    }

	@Override
	public void onBackPressed() {
		// An open drawer is closed first, and only a second back press leaves the activity.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Each drawer item starts its own screen, and the personal-info item passes fromWhere with the
	 * value settings. The FAQ item opens a web page through ACTION_VIEW. For any id, known or not,
	 * the drawer is closed and true is returned.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutUs.class);
            startActivity(intent);
        }
		else if (id == R.id.nav_calculators) {
			Intent intent = new Intent(this, CalculatorList.class);
			startActivity(intent);
		}
		else if (id == R.id.nav_personal_info) {
			Intent intent = new Intent(this.getBaseContext(), Main.class);
			intent.putExtra("fromWhere", "settings");
			startActivity(intent);
		}
		else if (id == R.id.nav_tools) {
			Intent intent = new Intent(this, ToolsList.class);
			startActivity(intent);
		}

        else if (id == R.id.nav_faq) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://help.example/faq"));
            startActivity(intent);
        }

		drawer.closeDrawer(GravityCompat.START);
		return true;
	}


	/**
	 * Holds fragment instances and titles in two parallel lists that addFragment keeps aligned by
	 * index. getItem hands back the stored instance instead of creating one, which is what the
	 * detach and attach calls elsewhere depend on.
	 */
	static class Adapter extends FragmentStatePagerAdapter {
		private final List<String> mFragmentTitleList = new ArrayList<>();
		private final List<Fragment> mFragmentList = new ArrayList<>();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * position must be below getCount; the pager only asks for indices in that range.
		 */
		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Overview page: a bar chart of the last seven days, today's weight, editable start and target
	 * weights, and a progress bar measuring the move from start toward target.
	 */
	public static class OverviewFragment extends Fragment {
		View rootView;
		Map<String, Double> summaryMap = new HashMap<String, Double>();

		String htStr = "";
		String whereClause = "";

		final int HELP_ID = 0;

		public OverviewFragment() {
		}

		public static OverviewFragment newInstance(int sectionNumber) {
			OverviewFragment fragment = new OverviewFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		/**
		 * Loads the last week of readings, fills the weight fields from the database and
		 * preferences, and wires the watchers that save start and target weights. It then draws
		 * progress and the chart once.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.bmi_overview, container, false);

			final ArrayList<Map<String, String>> myData = new ArrayList<Map<String, String>>();

			// today uses the "yyyy-MM-dd" key under which the reading maps are compared below; the
			// calendar is then moved back to midnight and one week earlier.
			Calendar c = Calendar.getInstance();
			String today = Util.covertDateLongToStr(c.getTimeInMillis(), "yyyy-MM-dd");

			c.set(Calendar.HOUR_OF_DAY, 0);
			c.clear(Calendar.MINUTE);
			c.clear(Calendar.SECOND);
			c.clear(Calendar.MILLISECOND);
			c.add(Calendar.WEEK_OF_YEAR, -1);

			// The window runs from midnight seven days before today, exclusive, to the end of
			// today. For example, on a Wednesday it covers readings after 00:00 of the previous
			// Wednesday. The values are epoch milliseconds compared against the date column.
			whereClause = "date>" + c.getTimeInMillis() + " AND date<=" + Util.getEndOfDayLong();

			// myData receives one map per reading; the code below treats index 0 as the reading to
			// compare with today.
			summaryMap = DbUtil.retrieveWeight(mDbAdapter, whereClause, myData);

			ImageView dateIcon = (ImageView) rootView.findViewById(R.id.ic_date);
			dateIcon.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN);

			TextView date = (TextView) rootView.findViewById(R.id.date);
			TextView time = (TextView) rootView.findViewById(R.id.time);
			date.setText(Util.getCurrentDateTimeString("yyyy-MM-dd EEE"));
			time.setText(Util.getCurrentDateTimeString("HH:mm"));
			date.setTextColor(accentColor);
			time.setTextColor(accentColor);

			final EditText currentWeightInput = (EditText) rootView.findViewById(R.id.currentWeightInput);
			final EditText startWeightInput = (EditText) rootView.findViewById(R.id.startWeightInput);
			final EditText targetWeightInput = (EditText) rootView.findViewById(R.id.targetWeightInput);

			final TextView tvUnit = (TextView) rootView.findViewById(R.id.unit);
			tvUnit.setPaintFlags(tvUnit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			if (isEnglish) {
				tvUnit.setText(Settings.units[0]);
			} else {
				tvUnit.setText(Settings.units[1]);
			}

			// Tapping the underlined unit label offers the two units. Choosing index 1 selects
			// metric "M", and any other choice selects imperial "I". The choice is saved only when
			// the label text actually changes. The activity is then started again with
			// FLAG_ACTIVITY_CLEAR_TOP so that every page is rebuilt in the new unit.
			tvUnit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(OverviewFragment.this.getContext())
							.setTitle("Unit")
							.setItems(Settings.units, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String unit = "I";
									if (which == 1) {
										isEnglish = false;
										unit = "M";
									} else {
										isEnglish = true;
									}
									String oldUnit = tvUnit.getText().toString();
									if (isEnglish) {
										tvUnit.setText(Settings.units[0]);
									} else {
										tvUnit.setText(Settings.units[1]);
									}
									if (!oldUnit.equalsIgnoreCase(tvUnit.getText().toString())) {
										DbUtil.saveRecord(mDbAdapter, "preference", "unit", unit);
									}
									dialog.dismiss();
									Intent intent = new Intent(OverviewFragment.this.getContext(), OverviewFragment.this.getContext().getClass());
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									OverviewFragment.this.getContext().startActivity(intent);
								}
							}).show();
				}
			});

			// A placeholder record holding only the current unit, used when there is no reading
			// dated today.
			Map<String, String> mapTmp = new HashMap<String, String>();
			mapTmp.put("unit", "I");

			if (!isEnglish) {
				mapTmp.put("unit", "M");
			}

			// today's record if there is one, otherwise an empty record in the current unit
			final Map<String, String> currentMap = myData.size() > 0 && today.equals(myData.get(0).get("yyyy-MM-dd"))
					? myData.get(0) : mapTmp;

			final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			final TextView txtProgress = (TextView) rootView.findViewById(R.id.txtProgress);

			// The field cannot take focus, so a tap opens the edit dialog instead of a keyboard.
			// The empty map has no rowId, so editWeight inserts a new reading prefilled with the
			// current date and time.
			currentWeightInput.setFocusable(false);
			currentWeightInput.setClickable(true);
			currentWeightInput.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WeightActivity.editWeight(getActivity(), new HashMap<String, String>());
				}
			});
			// Today's reading fills the field in the current unit, rounded to one decimal.
			// currentWeightInputStr keeps the unrounded text for the calculator page.
			if (currentMap.get("weight") != null) {
				if (!isEnglish) {
					currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight_kg"))));
					currentWeightInputStr = currentMap.get("weight_kg");
				} else {
					currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight"))));
					currentWeightInputStr = currentMap.get("weight");
				}
			}
			// Start and target weights come from preference keys in the current unit, with metric
			// using the _kg keys. An empty value leaves its field blank, and calcProgress then
			// returns without drawing.
			String targetWeight = DbUtil.getValue(mDbAdapter, "target_weight", "");
			String startWeight = DbUtil.getValue(mDbAdapter, "start_weight", "");
			if (!isEnglish) {
				targetWeight = DbUtil.getValue(mDbAdapter, "target_weight_kg", "");
				startWeight = DbUtil.getValue(mDbAdapter, "start_weight_kg", "");
			}
			if (!"".equals(startWeight)) {
				startWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(startWeight)));
			}
			if (!"".equals(targetWeight)) {
				targetWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(targetWeight)));
			}

			// This watcher is added after the fields were filled from the database, so prefilling
			// does not trigger saves. Each edit resets the current weight text, recomputes
			// progress and stores the start weight under both unit keys. For example, 80 entered
			// in metric saves start_weight_kg 80 and start_weight 80 × 2.20462 = 176.3696.
			// mEditing blocks a nested call while the block runs.
			startWeightInput.addTextChangedListener(new TextWatcher() {

				boolean mEditing;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					if (!mEditing) {
						mEditing = true;

						if (!isEnglish) {
							currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight_kg"))));
						} else {
							currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight"))));
						}
						String startStr = startWeightInput.getText().toString();

						calcProgress(currentWeightInput, startWeightInput, targetWeightInput, txtProgress, progressBar);

						if (!isEnglish) {
							DbUtil.saveRecord(mDbAdapter, "preference", "start_weight_kg", startStr);
							DbUtil.saveRecord(mDbAdapter, "preference", "start_weight", "" + (Util.strToDouble(startStr) * 2.20462));
						} else {
							DbUtil.saveRecord(mDbAdapter, "preference", "start_weight", startStr);
							DbUtil.saveRecord(mDbAdapter, "preference", "start_weight_kg", "" + (Util.strToDouble(startStr) * 0.453592));
						}
						mEditing = false;
					}
				}
			});

			// Works like the start-weight watcher and also redraws the bar chart, because
			// drawChart passes the target text on to the chart. For example, 180 entered in
			// imperial saves target_weight 180 and target_weight_kg 180 × 0.453592 = 81.64656.
			targetWeightInput.addTextChangedListener(new TextWatcher() {
				boolean mEditing;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!mEditing) {
						mEditing = true;

						if (!isEnglish) {
							currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight_kg"))));
						} else {
							currentWeightInput.setText("" + Util.roundOneDecimals(Util.strToDouble(currentMap.get("weight"))));
						}
						String targetStr = targetWeightInput.getText().toString();

						calcProgress(currentWeightInput, startWeightInput, targetWeightInput, txtProgress, progressBar);

						if (!isEnglish) {
							DbUtil.saveRecord(mDbAdapter, "preference", "target_weight_kg", targetStr);
							DbUtil.saveRecord(mDbAdapter, "preference", "target_weight", "" + (Util.strToDouble(targetStr) * 2.20462));
						} else {
							DbUtil.saveRecord(mDbAdapter, "preference", "target_weight", targetStr);
							DbUtil.saveRecord(mDbAdapter, "preference", "target_weight_kg", "" + (Util.strToDouble(targetStr) * 0.453592));
						}

						drawChart(myData, targetWeightInput);
						mEditing = false;
					}
				}
			});
			// Initial drawing once all fields hold their loaded values; without it, progress and
			// the chart stay empty until a field is edited.
			calcProgress(currentWeightInput, startWeightInput, targetWeightInput, txtProgress, progressBar);

			drawChart(myData, targetWeightInput);

			return rootView;
		}

		/**
		 * Builds seven daily bars ending today. weightByDate maps "MM-dd" to the weight in the
		 * current unit, and a day without a reading gets "0". xVals[0] is today and xVals[6] is
		 * six days ago. Both arrays are passed through arrayToStringReverse before charting.
		 */
		private void drawChart(ArrayList<Map<String, String>> myData, EditText targetWeightInput) {
			final String[] xVals = new String[7];
			String[] weightVals = new String[7];

			final Map<String, Map<String, String>> myDataMap = new HashMap<String, Map<String, String>>();
			Map<String, String> weightByDate = new HashMap<String, String>();

			int chartLength = 7;
			Calendar c = Calendar.getInstance();

			// The loop walks myData from its end to its start. When two readings share a day, the
			// one nearer the front of the list is written last and is the one kept. The "MM-dd"
			// keys carry no year.
			for (int j = 0; j < myData.size(); j++) {
				Map<String, String> mapTmp = myData.get(myData.size() - j - 1);

				String weightValue = mapTmp.get("weight");
				if (!isEnglish) {
					weightValue = mapTmp.get("weight_kg");
				}
				String date = Util.covertDateLongToStr((long) Util.convertStrToDouble(mapTmp.get("dateLong")), "MM-dd");
				weightByDate.put(date, weightValue);
				myDataMap.put(date, mapTmp);
			}

			// c starts at the current time and steps back one day per slot, so each label is one
			// of the last seven calendar days.
			for (int i = 0; i < chartLength; i++) {
				xVals[i] = Util.covertDateLongToStr(c.getTimeInMillis(), "MM-dd");
				c.add(Calendar.DATE, -1);
				if (weightByDate.get(xVals[i]) == null) {
					weightVals[i] = "0";
				} else {
					weightVals[i] = weightByDate.get(xVals[i]);
				}
			}

			int textColor = WeightActivity.themeColorInt == 1 ? Color.WHITE : Color.BLACK ;
			BarChart mChart = (BarChart) rootView.findViewById(R.id.chart);

			String s = targetWeightInput.getText().toString();

			ChartUtil.setBarChart(mChart, Util.arrayToStringReverse(xVals, ","),
					Util.arrayToStringReverse(weightVals, ","), textColor, Color.RED, true, s, 20.0);

			// Tapping a bar with a nonzero value opens the edit dialog. listTmp holds xVals in
			// reverse, so index 0 is six days ago and index 6 is today, and the bar's x-index
			// picks the date from it.
			mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

				@Override
				public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

					if (e == null) {
						return;
					}

					// A day with a stored reading is edited in place. Otherwise a new record is
					// prefilled with that month and day in the current year, for example key
					// "03-05" in year Y becomes Y-03-05 with its weekday, in the format the
					// dialog's date button uses.
					if (e.getVal() != 0) {
						List<String> listTmp = new ArrayList<String>();
						for (int i = 0; i < xVals.length; i++) {
							listTmp.add(0, xVals[i]);
						}
						String key = listTmp.get(e.getXIndex());
						if (myDataMap.get(key) != null) {
							editWeight(OverviewFragment.this.getActivity(), myDataMap.get(key));
						} else {
							Map<String, String> tmpMap = new HashMap<String, String>();
							Calendar c = Calendar.getInstance();
							tmpMap.put("date", Util.covertDateLongToStr(Util.covertDateStrTolong(c.get(Calendar.YEAR) + "-" + key, "yyyy-MM-dd", Locale.US), "yyyy-MM-dd EEE"));
							if (isEnglish) {
								tmpMap.put("unit", "I");
							} else {
								tmpMap.put("unit", "M");
							}
							editWeight(OverviewFragment.this.getActivity(), tmpMap);
						}
					}
				}

				@Override
				public void onNothingSelected() {
				}

			});
		}

		/**
		 * Measures the change from start as a percentage of the planned change from start to
		 * target. It returns early if any field is blank or parses to 0. For example, start 200,
		 * target 180 and current 190 give a gainLoss of −10 and a percentage of −1000 / 20 = −50,
		 * shown as a loss of −10.0 and 50% with the bar at 50.
		 */
		private void calcProgress(EditText currentWeightInput, EditText startWeightInput,
								  EditText targetWeightInput, TextView txtProgress, ProgressBar progressBar) {
			String currentStr = currentWeightInput.getText().toString();
			String startStr = startWeightInput.getText().toString();
			String targetStr = targetWeightInput.getText().toString();
			if ("".equals(currentStr.trim()) || "".equals(startStr.trim()) || "".equals(targetStr.trim())) {
				return;
			}
			double current = Util.strToDouble(currentStr);
			double start = Util.strToDouble(startStr);
			double target = Util.strToDouble(targetStr);
			if (current == 0 || start == 0 || target == 0) {
				return;
			}
			double gainLoss = current - start;
			double percentage = (gainLoss * 100) / (start - target);
			int progress = (int) Math.abs(percentage);
			// Any rise above start is shown as a gain in red and any other change as a loss in
			// green. The bar always takes the absolute percentage.
			if (gainLoss > 0) {
				txtProgress.setText("Gain:\n" + Util.roundOneDecimals(gainLoss) + "\n" + progress + "" + "%");
				txtProgress.setTextColor(Color.RED);
			} else {
				txtProgress.setText("Lose:\n" + Util.roundOneDecimals(gainLoss) + "\n" + progress + "" + "%");
				txtProgress.setTextColor(0xff008000);
			}
			progressBar.setProgress(progress);
		}

		/**
		 * Adds a help item with id HELP_ID, shown as an action at all times.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			final MenuItem help = menu.add(0, HELP_ID, 1, "HELP");
			help.setIcon(R.drawable.ic_action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		/**
		 * HELP shows a hint about tapping bars; the home button opens the drawer, since onCreate
		 * enabled the up affordance.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			final int itemId = item.getItemId();
			switch (itemId) {

				case HELP_ID:
					String message = "Click bar on the chart to enter the weight for the corresponding date.";
					Util.createFileOpenDialog(getActivity(), null, "HELP", android.R.drawable.ic_dialog_alert, message, getResources().getString(R.string.ok), null, null, null).show();
					return true;

				case android.R.id.home:
					drawer.openDrawer(GravityCompat.START);
					return true;

				default:
					return super.onOptionsItemSelected(item);
			}
		}
	}

	/**
	 * BMI calculator page: takes height and weight in the current unit, shows the BMI on an arc
	 * gauge with its category and the healthy weight range for that height, and saves a reading
	 * with a chosen date and time.
	 */
	public static class BMICalculatorFragment extends Fragment {
		EditText feetInput;
		EditText inchInput;
		EditText cmInput;
		EditText lbInput;
		EditText kgInput;

		TextInputLayout feetInput_layout;
		TextInputLayout inchInput_layout;
		TextInputLayout cmInput_layout;
		TextInputLayout lbInput_layout;
		TextInputLayout kgInput_layout;

		TextView date;
		TextView time;

		final int UNIT_ID = 0;

		public BMICalculatorFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		public static BMICalculatorFragment newInstance(int sectionNumber) {
			BMICalculatorFragment fragment = new BMICalculatorFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		/**
		 * UNIT_ID is 0, the same id the other pages give their own menu items. This fragment's
		 * onCreateOptionsMenu adds no item of its own.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			final int itemId = item.getItemId();
			switch (itemId) {

				// Flips the unit in memory only, swaps the visible fields and recomputes. It then
				// detaches and re-attaches page 1, which is this fragment, so onCreateView runs
				// again and refills the fields from the preference height and
				// currentWeightInputStr in the new unit.
				case UNIT_ID:
					isEnglish = !isEnglish;
					if (isEnglish) {
						item.setTitle("CM + KG");
						feetInput_layout.setVisibility(View.VISIBLE);
						inchInput_layout.setVisibility(View.VISIBLE);
						lbInput_layout.setVisibility(View.VISIBLE);
						cmInput_layout.setVisibility(View.GONE);
						kgInput_layout.setVisibility(View.GONE);
					} else {
						item.setTitle("FT + LB");
						feetInput_layout.setVisibility(View.GONE);
						inchInput_layout.setVisibility(View.GONE);
						lbInput_layout.setVisibility(View.GONE);
						cmInput_layout.setVisibility(View.VISIBLE);
						kgInput_layout.setVisibility(View.VISIBLE);
					}

					calculate(rootView);

					// The commit is asynchronous, so the rebuilt view appears after this method
					// returns.
					this.getActivity().getSupportFragmentManager().beginTransaction().detach(adapter.getItem(1)).attach(adapter.getItem(1)).commit();
					return true;

				case android.R.id.home:
					drawer.openDrawer(GravityCompat.START);
					return true;

				default:
					return super.onOptionsItemSelected(item);
			}
		}

		/**
		 * Finds the inputs, shows the set for the current unit, wires the watchers, pickers and
		 * save actions, fills height and weight, and computes the BMI once.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.bmi_calculator_fragment, container, false);
			feetInput = (EditText) rootView.findViewById(R.id.height_ft);
			inchInput = (EditText) rootView.findViewById(R.id.height_in);
			cmInput = (EditText) rootView.findViewById(R.id.height_cm);
			lbInput = (EditText) rootView.findViewById(R.id.weight_lb);
			kgInput = (EditText) rootView.findViewById(R.id.weight_kg);

			feetInput_layout = (TextInputLayout) rootView.findViewById(R.id.height_ft_layout);
			inchInput_layout = (TextInputLayout) rootView.findViewById(R.id.height_in_layout);
			cmInput_layout = (TextInputLayout) rootView.findViewById(R.id.height_cm_layout);
			lbInput_layout = (TextInputLayout) rootView.findViewById(R.id.weight_lb_layout);
			kgInput_layout = (TextInputLayout) rootView.findViewById(R.id.weight_kg_layout);

			// Imperial shows feet, inches and pounds; metric shows centimetres and kilograms.
			// Hidden fields still receive values below, but calculate reads only the ones for the
			// current unit.
			if (isEnglish) {
				feetInput_layout.setVisibility(View.VISIBLE);
				inchInput_layout.setVisibility(View.VISIBLE);
				lbInput_layout.setVisibility(View.VISIBLE);
				cmInput_layout.setVisibility(View.GONE);
				kgInput_layout.setVisibility(View.GONE);
			} else {
				feetInput_layout.setVisibility(View.GONE);
				inchInput_layout.setVisibility(View.GONE);
				lbInput_layout.setVisibility(View.GONE);
				cmInput_layout.setVisibility(View.VISIBLE);
				kgInput_layout.setVisibility(View.VISIBLE);
			}

			// One watcher serves all five fields and recomputes on every change. This includes the
			// setText calls further down, so the gauge is already current when the view is first
			// shown.
			TextWatcher watcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					calculate(rootView);
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			};

			feetInput.addTextChangedListener(watcher);
			inchInput.addTextChangedListener(watcher);
			lbInput.addTextChangedListener(watcher);
			cmInput.addTextChangedListener(watcher);
			kgInput.addTextChangedListener(watcher);

			// ListAdapter receives no items and reports four rows by itself. Tapping a row opens a
			// dialog with that category's color and risk text; position 1 keeps the default title
			// Normal.
			final ListView listView = (ListView) rootView.findViewById(R.id.listview);
			listView.setAdapter(new ListAdapter(getActivity(), -1, null));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					String msg = "";
					String title = "Normal";
					Drawable icon = getResources().getDrawable(R.drawable.ic_circle);
					if (position == 0) {
						icon.setColorFilter(0xfff7ad36, PorterDuff.Mode.SRC_IN);
						title = "Underweight";
						msg = "High risk of developing problems such as  nutritional deficiency and osteoporosis";
					}
					if (position == 1) {
						icon.setColorFilter(0xff03a409, PorterDuff.Mode.SRC_ATOP);
						msg = "Low risk, healthy range";
					}
					if (position == 2) {
						icon.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
						title = "Overweight";
						msg = "Moderate risk of developing heart disease, high blood pressure, stroke, and diabetes";
					}
					if (position == 3) {
						icon.setColorFilter(0xffcc0000, PorterDuff.Mode.SRC_ATOP);
						title = "Obese";
						msg = "High risk of developing heart disease, high blood pressure, stroke, and diabetes";
					}

					new AlertDialog.Builder(BMICalculatorFragment.this.getActivity())
							.setTitle(title)
							.setIcon(icon)
							.setMessage(msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();
				}
			});

			Util.setDynamicHeight(listView);

			ImageView dateIcon = (ImageView) rootView.findViewById(R.id.ic_date);
			dateIcon.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN);

			date = (TextView) rootView.findViewById(R.id.date);
			time = (TextView) rootView.findViewById(R.id.time);
			date.setPaintFlags(date.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			time.setPaintFlags(time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			date.setText(Util.getCurrentDateTimeString("yyyy-MM-dd EEE"));
			time.setText(Util.getCurrentDateTimeString("HH:mm"));
			date.setTextColor(accentColor);
			time.setTextColor(accentColor);

			// Opens a date picker at the date shown in the label, parsed with the same pattern and
			// US locale used to write it; if parsing fails, the picker starts at today. The picked
			// month is 0-based and both parts are zero-padded, so month index 2 and day 7 become
			// "-03-07" before the date is reformatted with its weekday.
			View.OnClickListener dateClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int year;
					int month;
					int day;

					DatePickerDialog dpDialog;
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat sdf;
					try {
						sdf = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.US);
						if (!"".equals(date.getText().toString())) {
							calendar.setTime(sdf.parse(date.getText().toString()));
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);

					dpDialog = new DatePickerDialog(getActivity(),
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									String month;
									String day;
									month = "" + (monthOfYear + 1);
									if ((monthOfYear + 1) < 10) {
										month = "0" + (monthOfYear + 1);
									}

									day = "" + dayOfMonth;
									if (dayOfMonth < 10) {
										day = "0" + dayOfMonth;
									}
									date.setText(Util.ConvertDateFormats("yyyy-MM-dd", "yyyy-MM-dd EEE", "" + year + "-" + month + "-" + day));
								}
							}, year, month, day);

					dpDialog.show();
				}
			};

			date.setOnClickListener(dateClickListener);
			dateIcon.setOnClickListener(dateClickListener);


			// The picker always starts at the current time, not the label's time, in 24-hour mode.
			// Picked values are padded, so 9 and 5 become "09:05", matching the "HH:mm" that save
			// parses.
			time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int hour;
					int minute;
					TimePickerDialog mTimePicker;
					Calendar mcurrentTime = Calendar.getInstance();
					hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
					minute = mcurrentTime.get(Calendar.MINUTE);
					mTimePicker = new TimePickerDialog(getActivity(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									String hr;
									String min;
									min = "" + minute;
									hr = "" + hourOfDay;

									if (minute < 10) {
										min = "0" + minute;
									}
									if (hourOfDay < 10) {
										hr = "0" + hourOfDay;
									}
									time.setText(hr + ':' + min);
								}
							}, hour, minute, true);
					mTimePicker.setTitle("Select Time");
					mTimePicker.show();
				}
			});

			TextView save = (TextView) rootView.findViewById(R.id.tvSave);
			save.setPaintFlags(save.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			ImageView saveIcon = (ImageView) rootView.findViewById(R.id.ic_save);

			saveIcon.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
			save.setTextColor(accentColor);

			// Hides the keyboard before saving so that the pager and the toast are not covered by
			// it.
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					save();
				}
			});

			saveIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});

			// Imperial height is stored in inches under height and metric height in centimetres
			// under height_cm. Inches are split into feet and a remainder, so 69 gives 5 and 9.
			// All three fields are filled from whichever value was read, but only the shown ones
			// are used. Both weight fields get the same currentWeightInputStr, which is already in
			// the current unit.
			String ht = DbUtil.getValue(mDbAdapter, "height", "");
			if (!isEnglish) {
				ht = DbUtil.getValue(mDbAdapter, "height_cm", "");
			}
			feetInput.setText("" + Util.strToInt(ht, 0) / 12);
			inchInput.setText("" + Util.strToInt(ht, 0) % 12);
			cmInput.setText("" + Util.roundOneDecimals(Util.strToDouble(ht)));

			lbInput.setText(currentWeightInputStr);
			kgInput.setText(currentWeightInputStr);

			LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
			// Touching the background hides the keyboard; returning true consumes the touch.
			topLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					return true;
				}
			});

			calculate(rootView);
			return rootView;
		}

		/**
		 * Saves the calculator's reading as a row of the weight table. It opens the database if
		 * needed, builds the reading time from the date and time labels, and either inserts a row
		 * or updates the one named by the activity's intent.
		 */
		private void save() {
			if (!mDbAdapter.isDbOpen()) {
				mDbAdapter.open();
			}
			String name = userName;
			String unit = "";
			String height = "";
			String weight = "";
			long weightDate = Util.covertDateStrTolong(date.getText().toString() + " " + time.getText().toString(), "yyyy-MM-dd EEE HH:mm", Locale.US);
			long modified = Calendar.getInstance().getTimeInMillis();

			String today = Util.covertDateLongToStr(System.currentTimeMillis(), "yyyy-MM-dd EEE");
			// Preference height and weight are written only for a reading dated today. A reading
			// for any other date is still saved as a row.
			if (isEnglish) {
				unit = "I";
				// Feet and inches become total inches: 5 ft and 9 in give 69, stored together with
				// height_cm 69 × 2.54 = 175.26.
				height = "" + (Util.strToInt(feetInput.getText().toString(), 0) * 12 + Util.strToInt(inchInput.getText().toString(), 0));
				weight = lbInput.getText().toString();
				//save weight, ht into table preference
				if (today.equals(date.getText().toString())) {
					DbUtil.saveRecord(mDbAdapter, "preference", "height", height);
					DbUtil.saveRecord(mDbAdapter, "preference", "height_cm", "" + (Util.strToDouble(height) * 2.54));
					DbUtil.saveRecord(mDbAdapter, "preference", "weight", weight);
					DbUtil.saveRecord(mDbAdapter, "preference", "weight_kg", "" + (Util.strToDouble(weight) * 0.453592));
				}
			} else {
				unit = "M";
				height = cmInput.getText().toString();
				weight = kgInput.getText().toString();
				//save weight, ht into table preference
				if (today.equals(date.getText().toString())) {
					DbUtil.saveRecord(mDbAdapter, "preference", "height_cm", height);
					// Centimetres are mirrored into inches: 175 × 0.393701 ≈ 68.9.
					DbUtil.saveRecord(mDbAdapter, "preference", "height", "" + (Util.strToDouble(height) * 0.393701));
					DbUtil.saveRecord(mDbAdapter, "preference", "weight_kg", weight);
					DbUtil.saveRecord(mDbAdapter, "preference", "weight", "" + (Util.strToDouble(weight) * 2.20462));
				}
			}

			// An empty weight returns here, after any preference writes above, so no row is
			// written and no toast is shown.
			if ("".equals(weight)) {
				return;
			}
			// The row carries the fixed user name "self", the unit, height, weight, the reading
			// time and the save time; every other column is empty.
			ContentValues rowValue = mDbAdapter.setWeightContentValues(name, "", "",
					unit, height, weight, "", "",
					"", "", "", "",
					"", weightDate, modified, "");

			long id = -1;
			boolean isUpdateSuccess = false;
			String rowId = "";
			// Inserts unless the activity's intent carries fromWhere "edit". In that case the row
			// named by the rowId extra is updated, using -1 if that extra does not parse as an
			// integer. fromWhere is then removed so that later saves insert again.
			if (!"edit".equalsIgnoreCase(getActivity().getIntent().getStringExtra("fromWhere"))) {

				id = DbUtil.insert(mDbAdapter, "weight", rowValue);
			} else {
				rowId = getActivity().getIntent().getStringExtra("rowId");
				isUpdateSuccess = DbUtil.update(mDbAdapter, "weight", Util.strToInt(rowId, -1), rowValue);
				mViewPager.setCurrentItem(1);
				getActivity().getIntent().removeExtra("fromWhere");
			}

			// Success means an insert returned an id of 0 or more, or the update reported true.
			if (id > -1 || isUpdateSuccess) {
				Toast.makeText(getActivity(),
						R.string.save_success_msg, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(),
						R.string.save_fail_msg, Toast.LENGTH_LONG).show();
			}

			// Rebuilds page 1 so its fields reload, then shows it.
			getActivity().getSupportFragmentManager().beginTransaction().detach(adapter.getItem(1)).attach(adapter.getItem(1)).commit();
			mViewPager.setCurrentItem(1);
		}

		/**
		 * Computes the BMI from the visible fields, moves the gauge and needle, and colors and
		 * labels the result. Imperial BMI is pounds / inches² × 703.069006 and metric BMI is
		 * kilograms / metres². For example, 160 lb at 5 ft 9 in gives 160 / 69² × 703.069006 ≈
		 * 23.6, and 70 kg at 175 cm gives 70 / 1.75² ≈ 22.9.
		 */
		private void calculate(View rootView) {
			final ScArcGauge gauge = (ScArcGauge) rootView.findViewById(R.id.gauge);
			if (themeColorInt == 1) {
				gauge.setTextColors(new int[]{Color.WHITE});
			}
			final ImageView indicator = (ImageView) rootView.findViewById(R.id.indicator);
			// The needle is reset on every call. The listener registered below then turns it to
			// the gauge's angle each time the gauge value changes.
			indicator.setRotation(180f);

			double bmi = 0;
			try {
				double weight = Util.convertStrToDouble(lbInput.getText().toString());
				if (!isEnglish) {
					weight = Util.convertStrToDouble(kgInput.getText().toString());
				}
				double feet = Util.convertStrToDouble(feetInput.getText().toString());
				double inch = Util.convertStrToDouble(inchInput.getText().toString());
				double cm = Util.convertStrToDouble(cmInput.getText().toString());

				// Rounded to one decimal before the category tests, so the thresholds compare
				// against values such as 24.9 and 25.0.
				bmi = Util.roundOneDecimals(isEnglish ? (weight / Math.pow(feet * 12 + inch, 2)) * 703.069006 : weight / Math.pow(cm / 100, 2));

				indicator.setPivotX(35);
				indicator.setPivotY(35);

				gauge.setOnEventListener(new ScGauge.OnEventListener() {
					@Override
					public void onValueChange(float value, float percentage) {
						float angle = gauge.percentageToAngle(percentage);
						indicator.setRotation(angle);
					}
				});

				// each BMI category takes a third of the gauge
				String title = "Normal";
				// For example, a BMI of 22.9 gives (100 × 4.4 / 6.4) / 3 + 33.33 ≈ 56.25, which is
				// in the middle third, and a BMI of 15 gives (100 × 15 / 18.5) / 3 ≈ 27.03.
				double newVal = 0;
				TextView tv = (TextView) rootView.findViewById(R.id.bmiResult);
				if (bmi < 18.5) {
					title = "Underweight";
					tv.setTextColor(0xfff7ad36);
					newVal = (100 * bmi / 18.5) / 3;
				}

				if (bmi >= 18.5 && bmi <= 24.9) {
					title = "Normal";
					tv.setTextColor(0xff03a409);
					newVal = ((100 * (bmi - 18.5) / (24.9 - 18.5)) / 3) + 33.33;
				}

				if (bmi >= 25 && bmi <= 29.9) {
					title = "Overweight";
					tv.setTextColor(0xffff0000);
					newVal = ((100 * (bmi - 25) / (29.9 - 25)) / 3) + 66.66;
				}

				if (bmi >= 30) {
					title = "Obese";
					tv.setTextColor(0xffcc0000);

					newVal = ((100 * (bmi - 25) / (29.9 - 25)) / 3) + 66.66;
				}

				gauge.setHighValue((float) newVal);

				// The healthy range is the weight at BMI 18.5 to the weight at BMI 24.9 for the
				// entered height, in the current unit.
				TextView normalRange = (TextView) rootView.findViewById(R.id.normalRange);
				String s = "Normal Weight: " + calcWeight(isEnglish, 18.5) + " - " + calcWeight(isEnglish, 24.9);

				// 0 / 0 yields NaN, for example when weight and height are both 0; the result and
				// range texts are then cleared.
				if (!Double.isNaN(bmi)) {
					tv.setText("BMI: " + Util.roundTwoDecimals(bmi) + " " + title);
					normalRange.setText(s);
				} else {
					tv.setText(null);
					normalRange.setText(null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reverses the BMI formula to get a weight from a BMI and the entered height, rounded to
		 * two decimals. At 5 ft 9 in, 18.5 gives 18.5 × 4761 / 703.069006 ≈ 125.28 lb and 24.9
		 * gives ≈ 168.62 lb.
		 */
		private String calcWeight(boolean isEnglish, double bmi) {
			double feet = Util.convertStrToDouble(feetInput.getText().toString());
			double inch = Util.convertStrToDouble(inchInput.getText().toString());
			double cm = Util.convertStrToDouble(cmInput.getText().toString());
			return "" + Util.roundTwoDecimals(isEnglish ? (bmi * Math.pow(feet * 12 + inch, 2)) / 703.069006 : bmi * Math.pow(cm / 100, 2));
		}

		/**
		 * Lists four fixed BMI categories. getCount always reports 4, whatever list is passed in.
		 * Text and circle color are chosen by position when a row view is inflated.
		 */
		class ListAdapter extends ArrayAdapter<String> {
			private List<String> items;
			private int textViewResourceId;

			public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
				super(context, textViewResourceId, objects);

				this.items = objects;
				this.textViewResourceId = textViewResourceId;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				//// ASSIGN THE ROW's LAYOUT
				View view = convertView;
				if (view == null) {
					LayoutInflater vi = BMICalculatorFragment.this.getActivity().getLayoutInflater();
					view = vi.inflate(R.layout.bmi_row_two_text, parent, false);

					//// GET TEXTVIEWS FROM THE ROW's ID
					TextView t1 = (TextView) view.findViewById(R.id.text1);
					TextView t2 = (TextView) view.findViewById(R.id.text2);
					LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.icon);

					// The circle colors match the colors calculate gives the result text for each
					// category.
					ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());

					if (position == 0) {
						t1.setText("Underweight");
						t2.setText("<18.5");
						circleDrawable.setColorFilter(0xfff7ad36, PorterDuff.Mode.SRC_ATOP);
						linear1.setBackgroundDrawable(circleDrawable);
					}
					if (position == 1) {
						t1.setText("Normal");
						t2.setText("18.5 - 24.9");
						circleDrawable.setColorFilter(0xff03a409, PorterDuff.Mode.SRC_ATOP);
						linear1.setBackgroundDrawable(circleDrawable);
					}
					if (position == 2) {
						t1.setText("Overweight");
						t2.setText("25.0 - 29.9");
						circleDrawable.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
						linear1.setBackgroundDrawable(circleDrawable);
					}
					if (position == 3) {
						t1.setText("Obese");
						t2.setText(">29.9");
						circleDrawable.setColorFilter(0xffcc0000, PorterDuff.Mode.SRC_ATOP);
						linear1.setBackgroundDrawable(circleDrawable);
					}
				}

				return view;
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		}
	}

	/**
	 * History page: every reading with actions per row and multi-select delete. selectedList holds
	 * the rowIds of selected rows and is shared with the list adapter.
	 */
	public static class BMIHistoryFragment extends Fragment {
		private MenuItem deleteItem;
		private ArrayList<String> selectedList = new ArrayList<String>();
		private BMIAdapter mAdapter;

		private List<Map<String, String>> myData;

		final int DELETE_ID = 0;

		public BMIHistoryFragment() {
		}

		public static BMIHistoryFragment newInstance(int sectionNumber) {
			BMIHistoryFragment fragment = new BMIHistoryFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		/**
		 * Loads all readings into myData, builds the adapter and wires the row dialog and the
		 * back-key handler.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.listview_tab, container, false);

			ListView listView = (ListView) rootView.findViewById(R.id.listview);

			myData = new ArrayList<Map<String, String>>();

			// A null where clause fetches every reading.
			DbUtil.retrieveWeight(mDbAdapter, null, myData);
			mAdapter = new BMIAdapter(getActivity(), myData, selectedList,
					R.layout.bmi_history_row,
					new String[]{"weight", "gainLoss"},
					new int[]{R.id.weight, R.id.gainLoss});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, final int position, long id) {

					// The entries map by index to edit, load into the calculator, delete, and add
					// a new reading based on this one.
					String[] entries = {"Edit", "BMI", "Delete", "Add"};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String title = getString(R.string.please_select);
					builder.setTitle(title).setItems(entries, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							if (which == 0) {
								editWeight(getActivity(), myData.get(position));
							}

							// Copies the row's weight, date and time into the calculator page
							// through the static rootView and switches to page 1. The weight
							// field's watcher there recomputes the BMI.
							if (which == 1) {
								EditText currentWeightInput = (EditText) WeightActivity.rootView.findViewById(R.id.weight_lb);
								EditText currentWeightInputKg = (EditText) WeightActivity.rootView.findViewById(R.id.weight_kg);

								Map<String, String> map = myData.get(position);
								if (isEnglish) {
									currentWeightInput.setText(map.get("weight"));

								} else {
									currentWeightInputKg.setText(map.get("weight_kg"));
								}
								TextView tvDate = (TextView) WeightActivity.rootView.findViewById(R.id.date);
								TextView tvTime = (TextView) WeightActivity.rootView.findViewById(R.id.time);
								tvDate.setText(map.get("date"));
								tvTime.setText(map.get("time"));

								mViewPager.setCurrentItem(1);
							}

							// Replaces any selection with this row alone, then asks for
							// confirmation before deleting.
							if (which == 2) {
								selectedList.clear();
								selectedList.add(myData.get(position).get("rowId"));
								deleteTransactions();
							}

							if (which == 3) {
								// new record prefilled from this one; work on a copy so the list row keeps its data
								Map<String, String> map = myData.get(position);
								if (map != null) {
									map = new HashMap<String, String>(map);
								}

								if (map != null) {
									// With rowId removed, editWeight treats this as a new record
									// and inserts it. Removing weight and weight_kg leaves the
									// weight field blank in either unit, while date, time, note
									// and workout minutes stay prefilled.
									map.remove("rowId");
								}

								if (map != null) {
									map.remove("weight");
									map.remove("weight_kg");
								}

								editWeight(getActivity(), map);
							}
						}
					});
					builder.show();
				}
			});
			listView.setAdapter(mAdapter);

			listView.setNestedScrollingEnabled(true);

			// Lets the root view take focus in touch mode so that it receives the back key.
			rootView.setFocusableInTouchMode(true);

			// back clears the selection first
			rootView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Acts on every event that is not a key-up, including key-down, and returns
					// true for it; key-up returns false.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
						if (selectedList.size() > 0) {
							selectedList.clear();
							deleteItem.setVisible(false);
							getActivity().setTitle("BMI Calculator");
							// Adding and removing at index 0 leaves myData unchanged;
							// notifyDataSetChanged then redraws the rows so the selection
							// backgrounds clear.
							myData.add(0, null);
							myData.remove(0);
							mAdapter.notifyDataSetChanged();
						} else {
							getActivity().onBackPressed();
						}
						return true;
					}
					return false;
				}
			});
			return rootView;
		}

		/**
		 * The delete item stays hidden until a row is selected; the icon click handler in
		 * BMIAdapter shows and hides it.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			deleteItem = menu.add(0, DELETE_ID, 0, R.string.delete);
			deleteItem.setIcon(R.drawable.ic_action_discard).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (selectedList.size() == 0) {
				deleteItem.setVisible(false);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			final int itemId = item.getItemId();
			switch (itemId) {

				case DELETE_ID:
					deleteTransactions();
					return true;

				case android.R.id.home:
					drawer.openDrawer(GravityCompat.START);
					return true;

				default:
					return super.onOptionsItemSelected(item);
			}
		}

		/**
		 * Shows a confirmation dialog. On OK it deletes the rows whose _id is in the selected
		 * list, then refills myData, clears the selection, restores the title and rebuilds page 2.
		 */
		private void deleteTransactions() {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selected ids are joined with commas and passed through DbUtil.processStr
					// before being placed in the IN list.
					String wereClause = "_id in ("
							+ DbUtil.processStr(Util.arrayToString(selectedList.toArray(new String[selectedList.size()]), ",")) + ")";
					String sql = "DELETE from weight where " + wereClause;
					if (DbUtil.delete(mDbAdapter, sql)) {
						Toast.makeText(getActivity(), R.string.alert_delete_success_msg, Toast.LENGTH_LONG).show();
						DbUtil.retrieveWeight(mDbAdapter, null, myData);
						mAdapter.notifyDataSetChanged();
						selectedList = new ArrayList<String>();
						deleteItem.setVisible(false);
						getActivity().setTitle("BMI Calculator");
						getActivity().getSupportFragmentManager().beginTransaction().detach(adapter.getItem(2)).attach(adapter.getItem(2)).commit();
					} else {
						Toast.makeText(getActivity(), R.string.alert_delete_fail_msg, Toast.LENGTH_LONG).show();
					}
				}
			};

			String message = "Do you want to delete the selected record(s)?";
			Util.createFileOpenDialog(getActivity(), null, getActivity().getString(R.string.alert), android.R.drawable.ic_dialog_alert,
					message, getResources().getString(R.string.ok), lsn, getResources().getString(R.string.cancel), null).show();
		}

		/**
		 * Draws history rows itself instead of relying on SimpleAdapter's binding, adding BMI,
		 * colors, selection state and click actions.
		 */
		class BMIAdapter extends SimpleAdapter {
			private int[] colors = new int[]{0xffffffff, 0x1848adff};

			ArrayList<String> selectedList;
			List<Map<String, String>> myData;
			int resourceId;

			public BMIAdapter(Context context, List<Map<String, String>> data, ArrayList<String> selectedList,
							  int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.selectedList = selectedList;
				this.myData = data;
				resourceId = resource;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = null;
				final ViewHolder holder;
				// A row view is inflated only when none is recycled; its child views are cached in
				// a ViewHolder stored as the tag.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					row = inflater.inflate(resourceId, null);

					holder = new ViewHolder();

					holder.topLayout = (LinearLayout) row.findViewById(R.id.topLayout);
					holder.number = (TextView) row.findViewById(R.id.number);
					holder.tvWeekday = (TextView) row.findViewById(R.id.weekday);
					holder.tvYearMonth = (TextView) row.findViewById(R.id.yearMonth);
					holder.tvWorkoutMinute = (TextView) row.findViewById(R.id.workoutMinute);
					holder.tvNote = (TextView) row.findViewById(R.id.note);
					holder.tvBMI = (TextView) row.findViewById(R.id.bmi);
					holder.tvWeight = (TextView) row.findViewById(R.id.weight);
					holder.tvGainLoss = (TextView) row.findViewById(R.id.gainLoss);
					holder.iconFront = (RelativeLayout) row.findViewById(R.id.iconFront);
					holder.iconBack = (RelativeLayout) row.findViewById(R.id.iconBack);
					holder.iconLayout = (RelativeLayout) row.findViewById(R.id.iconLayout);
					holder.editIcon = (ImageView) row.findViewById(R.id.editIcon);
					holder.workoutIcon = (ImageView) row.findViewById(R.id.workoutIcon);
					holder.workoutIcon.setColorFilter(0xffffa000, PorterDuff.Mode.SRC_IN);

					row.setTag(holder);
				} else {
					row = convertView;
					holder = (ViewHolder) row.getTag();
				}

				// The workout icon and its minutes appear only when the record has a non-empty
				// value.
				String workoutMinute = myData.get(position).get("workoutMinute");
				if (workoutMinute != null && !"".equals(workoutMinute)) {
					holder.tvWorkoutMinute.setText(workoutMinute);
					holder.workoutIcon.setVisibility(View.VISIBLE);
					holder.tvWorkoutMinute.setVisibility(View.VISIBLE);
				} else {
					holder.workoutIcon.setVisibility(View.GONE);
					holder.tvWorkoutMinute.setVisibility(View.GONE);
				}

				// A recycled row may still show the back side from an earlier selection; it is
				// flipped back to the front first.
				if (holder.iconFront.getVisibility() == View.GONE) {
					FlipAnimator.applyIconAnimation(getActivity(), holder.iconBack, holder.iconFront, true);
				}

				final String rowId = myData.get(position).get("rowId");

				// A selected row is gray. Other rows alternate by even or odd position, with light
				// colors for theme 0 and dark colors otherwise.
				if (selectedList.contains(rowId)) { // selected item
					holder.topLayout.setBackgroundColor(0xffdcdcdc);
				} else if (themeColorInt == 0) {
					if ((position / 2) * 2 == position) {
						holder.topLayout.setBackgroundColor(0xffffffff);
					} else {
						holder.topLayout.setBackgroundColor(0x1848adff);
					}
				} else  {
					if ((position / 2) * 2 == position) {
						holder.topLayout.setBackgroundColor(0xff000000);
					} else {
						holder.topLayout.setBackgroundColor(0xff222222);
					}
				}

				String day = myData.get(position).get("day");
				holder.number.setText(day);
				// The circle color is chosen by day of month. A day above the array length uses
				// the last color, so day 3 uses colors[2]; 1 is the default when the day cannot be
				// read.
				int dayInt = Util.strToInt(day, 1);
				// clamp to the available colors
				if (dayInt > Constants.colors.length) {
					dayInt = Constants.colors.length;
				}
				int color = Constants.colors[dayInt - 1];
				holder.tvWeekday.setText(myData.get(position).get("weekday"));
				holder.tvYearMonth.setText(myData.get(position).get("year-month"));

				String newWeight = myData.get(position).get("weight_kg");
				if (isEnglish) {
					newWeight = myData.get(position).get("weight");
				}
				// BMI uses the height currently stored in preferences, not one saved with the row,
				// so every row follows the latest height. Imperial height is in inches, and metric
				// height is converted from centimetres to metres.
				String heightStr = isEnglish ? DbUtil.getValue(mDbAdapter, "height", "") : DbUtil.getValue(mDbAdapter, "height_cm", "");

				double height = (isEnglish ? Util.convertStrToDouble(heightStr) : (Util.convertStrToDouble(heightStr) / 100));
				double bmi = Util.roundOneDecimals(isEnglish ? (Util.convertStrToDouble(newWeight) / Math.pow(height, 2)) * 703.069006
						: Util.convertStrToDouble(newWeight) / Math.pow(height, 2));
				holder.tvBMI.setText("" + bmi);

				if (bmi < 18.5) {
					holder.tvBMI.setTextColor(0xfff7ad36);
				}

				if (bmi >= 18.5 && bmi <= 24.9) {
					holder.tvBMI.setTextColor(0xff03a409);
				}

				if (bmi >= 25 && bmi <= 29.9) {
					holder.tvBMI.setTextColor(0xffff0000);
				}

				if (bmi >= 30) {
					holder.tvBMI.setTextColor(0xffcc0000);
				}

				if (isEnglish) {
					holder.tvWeight.setText(myData.get(position).get("weight") + " LB");
				} else {
					holder.tvWeight.setText(myData.get(position).get("weight_kg") + " KG");
				}

				// The gain or loss is shown in the current unit. A leading "+" is red, a leading
				// "-" is green, and anything else takes the weight text's colors.
				String gainLossValue = myData.get(position).get("gainLoss");
				holder.tvGainLoss.setText(gainLossValue + " LB");

				if (!isEnglish) {
					gainLossValue = myData.get(position).get("gainLoss_kg");
					holder.tvGainLoss.setText(gainLossValue + " KG");
				}

				// Resetting the color first clears any red or green left from a recycled row.
				holder.tvGainLoss.setTextColor(holder.tvWeight.getTextColors());
				if (gainLossValue.startsWith("+")) {
					holder.tvGainLoss.setTextColor(Color.RED);
				}
				if (gainLossValue.startsWith("-")) {
					holder.tvGainLoss.setTextColor(0xff03a409);
				}

				holder.tvGainLoss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editWeight(getActivity(), myData.get(position));
					}
				});


				ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
				circleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				holder.iconFront.setBackgroundDrawable(circleDrawable);
				// Toggles selection for this row. It sets the background directly without
				// notifying the adapter, flips the icon, and then updates the title to the count
				// of selected rows along with the delete item's visibility.
				holder.iconLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedList.contains(rowId)) { // selected item
							selectedList.remove(rowId);
							if (themeColorInt == 0) {
								if ((position / 2) * 2 == position) {
									holder.topLayout.setBackgroundColor(0xffffffff);
								} else {
									holder.topLayout.setBackgroundColor(0x1848adff);
								}
							} else  {
								if ((position / 2) * 2 == position) {
									holder.topLayout.setBackgroundColor(0xff000000);
								} else {
									holder.topLayout.setBackgroundColor(0xff222222);
								}
							}
							FlipAnimator.applyIconAnimation(getActivity(), holder.iconFront, holder.iconBack, false);
						} else {
							selectedList.add(rowId);
							if (themeColorInt == 0) {
								holder.topLayout.setBackgroundColor(0xfff0f0f0);
							} else {
								holder.topLayout.setBackgroundColor(0xff333333);
							}
							FlipAnimator.applyIconAnimation(getActivity(), holder.iconFront, holder.iconBack, true);
						}
						if (selectedList.size() > 0) {
							deleteItem.setVisible(true);
							getActivity().setTitle("" + selectedList.size());
						} else {
							deleteItem.setVisible(false);
							getActivity().setTitle("BMI Calculator");
						}
					}
				});
				holder.tvNote.setText(myData.get(position).get("note"));
				// The edit icon and the gain/loss text both open the edit dialog for this row.
				holder.editIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editWeight(getActivity(), myData.get(position));
					}
				});
				holder.editIcon.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
				return row;
			}
		}
	}

	/**
	 * Chart page: a line chart of weight over a chosen range, with low, high, average and change
	 * figures and limit lines at the healthy weights for the stored height.
	 */
	public static class BMIChartFragment extends Fragment {

		View rootView;
		Map<String, Double> summaryMap = new HashMap<String, Double>();

		String htStr = "";
		String whereClause = "";

		public BMIChartFragment() {
		}

		public static BMIChartFragment newInstance(int sectionNumber) {
			BMIChartFragment fragment = new BMIChartFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.bmi_chart, container, false);

			final TextView tvLow = (TextView) rootView.findViewById(R.id.lowLabel);

			final TextView tvItem1 = (TextView) rootView.findViewById(R.id.text1);

			final TextView tvItem2 = (TextView) rootView.findViewById(R.id.text2);

			final TextView tvItem3 = (TextView) rootView.findViewById(R.id.text3);

			final TextView tvItem4 = (TextView) rootView.findViewById(R.id.text4);

			final TextView tvItem5 = (TextView) rootView.findViewById(R.id.text5);

			final TextView tvItem6 = (TextView) rootView.findViewById(R.id.text6);

			final TextView tvItem7 = (TextView) rootView.findViewById(R.id.text7);

			final ArrayList<Map<String, String>> myData = new ArrayList<Map<String, String>>();


			// Highlights the tapped range label in green and resets the others to the low label's
			// color. It then sets the start to midnight today moved back by the range, or to
			// January 1 for YTD.
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					TextView tvTemp = (TextView) v;
					int color = tvLow.getCurrentTextColor();
					tvItem1.setTextColor(color);
					tvItem2.setTextColor(color);
					tvItem3.setTextColor(color);
					tvItem4.setTextColor(color);
					tvItem5.setTextColor(color);
					tvItem6.setTextColor(color);
					tvItem7.setTextColor(color);
					tvTemp.setTextColor(0xff03a409);
					String s = tvTemp.getText().toString();
					Calendar c = Calendar.getInstance();

					c.set(Calendar.HOUR_OF_DAY, 0);
					c.clear(Calendar.MINUTE);
					c.clear(Calendar.SECOND);
					c.clear(Calendar.MILLISECOND);
					if ("1W".equalsIgnoreCase(s)) {
						c.add(Calendar.WEEK_OF_YEAR, -1);
					}
					if ("1M".equalsIgnoreCase(s)) {
						c.add(Calendar.MONTH, -1);
					}
					if ("3M".equalsIgnoreCase(s)) {
						c.add(Calendar.MONTH, -3);
					}
					if ("6M".equalsIgnoreCase(s)) {
						c.add(Calendar.MONTH, -6);
					}
					if ("YTD".equalsIgnoreCase(s)) {
						c.set(Calendar.MONTH, Calendar.JANUARY);
						c.set(Calendar.DAY_OF_YEAR, 1);
					}
					if ("1Y".equalsIgnoreCase(s)) {
						c.add(Calendar.MONTH, -12);
					}

					// Filters on modified, which save and editWeight set to the moment of saving
					// rather than the reading's date. "All" drops the filter.
					whereClause = "modified>" + c.getTimeInMillis() + " AND modified<=" + Util.getEndOfDayLong();

					if ("All".equalsIgnoreCase(s)) {
						whereClause = null;
					}

					myData.clear();
					summaryMap = DbUtil.retrieveWeight(mDbAdapter, whereClause, myData);

					drawChart(myData);
				}
			};

			tvItem1.setOnClickListener(l);
			tvItem2.setOnClickListener(l);
			tvItem3.setOnClickListener(l);
			tvItem4.setOnClickListener(l);
			tvItem5.setOnClickListener(l);
			tvItem6.setOnClickListener(l);
			tvItem7.setOnClickListener(l);

			// Clicking the first label loads the initial range, so the chart is filled when the
			// page first appears.
			tvItem1.performClick();

			return rootView;
		}

		/**
		 * Writes the summary figures and draws the line chart. It derives the axis range from the
		 * readings and from the healthy-weight limits.
		 */
		private void drawChart(ArrayList<Map<String, String>> myData) {

			TextView lowWeight = (TextView) rootView.findViewById(R.id.low);

			TextView highWeight = (TextView) rootView.findViewById(R.id.high);

			TextView averageWeight = (TextView) rootView.findViewById(R.id.average);

			TextView change = (TextView) rootView.findViewById(R.id.change);

			// Summary values are shown directly as pounds and multiplied by 0.453592 for
			// kilograms, so 176.4 becomes 80.0 KG.
			if (isEnglish) {
				lowWeight.setText(String.valueOf(summaryMap.get("minWeight")) + " LB");
				highWeight.setText(String.valueOf(summaryMap.get("maxWeight")) + " LB");
				averageWeight.setText(String.valueOf(summaryMap.get("averageWeight")) + " LB");
				change.setText(String.valueOf(summaryMap.get("change")) + " LB");
			} else {
				lowWeight.setText(Util.roundOneDecimals(summaryMap.get("minWeight") * 0.453592) + " KG");
				highWeight.setText(Util.roundOneDecimals(summaryMap.get("maxWeight") * 0.453592) + " KG");
				averageWeight.setText(Util.roundOneDecimals(summaryMap.get("averageWeight") * 0.453592) + " KG");
				change.setText(Util.roundOneDecimals(summaryMap.get("change") * 0.453592) + " KG");
			}

			LineChart mChart = (LineChart) rootView.findViewById(R.id.chart);

			int textColor = WeightActivity.themeColorInt == 1 ? Color.WHITE : Color.BLACK;

			String[] tabs = new String[]{"Weight"};

			ArrayList<String[]> valList = new ArrayList<String[]>();
			String[] xValues = new String[myData.size()];

			String[] yValues = new String[myData.size()];

			// highest weight in the range
			double weightValue = 0;
			if (myData != null && myData.size() > 0) {
				weightValue = Util.strToDouble(myData.get(0).get("weight"));
				if (!isEnglish) {
					weightValue = Util.strToDouble(myData.get(0).get("weight_kg"));
				}
			}
			double minWeight = weightValue;

			// Walks myData in reverse to fill the labels ("M-dd") and the values in the current
			// unit, while tracking the lowest and highest weight.
			for (int j = 0; j < myData.size(); j++) {
				Map<String, String> tmpMap = myData.get(myData.size() - j - 1); // Reverse order

				String weightStr = tmpMap.get("weight");
				if (!isEnglish) {
					weightStr = tmpMap.get("weight_kg");
				}
				xValues[j] = Util.covertDateLongToStr((long) Util.convertStrToDouble(tmpMap.get("dateLong")), "M-dd");
				double currentWeight = Util.convertStrToDouble(weightStr);
				yValues[j] = "" + Util.roundOneDecimals(currentWeight);

				if (minWeight > currentWeight) {
					minWeight = currentWeight;
				}
				if (weightValue < currentWeight) {
					weightValue = currentWeight;
				}

				// The height is read on the last pass only; with no readings, htStr keeps its
				// previous value.
				if (j == (myData.size() - 1)) {
					if (isEnglish) {
						htStr = DbUtil.getValue(mDbAdapter, "height", "");
					} else {
						htStr = DbUtil.getValue(mDbAdapter, "height_cm", "");
					}
				}
			}

			// The limit lines sit at the weights for BMI 24.9 and 18.5. The axis range is widened
			// to include them, so both lines stay visible.
			double overweight = calcWeight(isEnglish, 24.9, Util.convertStrToDouble(htStr));
			double underweight = calcWeight(isEnglish, 18.5, Util.convertStrToDouble(htStr));
			if (overweight > weightValue) {
				weightValue = overweight;
			}
			if (underweight < minWeight) {
				minWeight = underweight;
			}
			// Adds a margin of a tenth of the span: a high of 180 and a low of 150 give axisMax
			// 183 and axisMin 150 − 33 / 10 = 146.7.
			double axisMax = weightValue + (weightValue - minWeight) / 10;
			double axisMin = minWeight - (axisMax - minWeight) / 10;

			valList.add(yValues);
			if (mChart != null) {
				mChart.clear();
			}

			ChartUtil.createLineChartWithLimit(mChart, xValues, valList, tabs, textColor, "" + overweight, "" + underweight, (float) axisMin, (float) axisMax);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int itemId = item.getItemId();
			switch (itemId) {
				case android.R.id.home:
					drawer.openDrawer(GravityCompat.START);
					return true;

				default:
					return super.onOptionsItemSelected(item);
			}
		}

	}

	/**
	 * Shows the weight input dialog built by editDialog. On OK it inserts or updates a reading
	 * from the dialog's fields, rebuilds pages, and copies a reading dated today into preferences.
	 */
	private static void editWeight(final Context myApp, final Map<String, String> dataMap) {

		final View myView = editDialog(myApp, dataMap);

		final EditText weightInput = (EditText) myView.findViewById(R.id.weightInput);

		DialogInterface.OnClickListener myPositiveLister = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {
					Button tvDate = (Button) myView.findViewById(R.id.dateButton);

					Button tvTime = (Button) myView.findViewById(R.id.timeButton);

					EditText etWorkMinutes = (EditText) myView.findViewById(R.id.workoutMinute);
					AutoCompleteTextView etNote = (AutoCompleteTextView) myView.findViewById(R.id.note);

					// The date and time texts use the same pattern, with US locale, that the
					// dialog's buttons are filled with.
					long weightDate = Util.covertDateStrTolong(tvDate.getText().toString() + " " + tvTime.getText().toString(), "yyyy-MM-dd EEE HH:mm", Locale.US);
					long modified = Calendar.getInstance().getTimeInMillis();

					String note = etNote.getText().toString();
					String workoutMinute = etWorkMinutes.getText().toString();
					String weight = weightInput.getText().toString();
					String unit = "M";
					if (isEnglish) {
						unit = "I";
					}
					// A fresh adapter on the dialog's context is used for the writes instead of
					// the static one.
					DbAdapter dbAdapter = new DbAdapter(myApp);

					// With no rowId the id is -1, and the record is inserted as new.
					long id = Util.strToInt(dataMap.get("rowId"), -1);

					// Name, gender, age and height are copied from dataMap; for a new record these
					// are null.
					ContentValues rowValue =
							dbAdapter.setWeightContentValues(dataMap.get("name"), dataMap.get("gender"), dataMap.get("age"),
									unit, dataMap.get("height"), weight, workoutMinute,
									note, "", "", "", "",
									"", weightDate, modified, "");

					if (id == -1) {
						DbUtil.insert(dbAdapter, "weight", rowValue);

					} else {
						DbUtil.update(dbAdapter, "weight", id, rowValue);
					}

					SharedPreferences sharedPrefs = myApp.getSharedPreferences(
							"ZENMEVAN_HEALTH", Activity.MODE_PRIVATE);

					SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
					// remember the last workout minutes as default for the next entry
					if (!"".equals(etWorkMinutes.getText().toString())) {
						prefsEditor.putString("workout_minute", etWorkMinutes.getText().toString());
					}
					prefsEditor.commit();

					// Rebuilds pages from the current one to the last, stopping after the first
					// when the current page is 0. From page 2, pages 2 and 3 are rebuilt; from
					// page 0, only the overview is rebuilt.
					for (int i = mViewPager.getCurrentItem(); i < adapter.getCount(); i++) {
						((FragmentActivity) myApp).getSupportFragmentManager().beginTransaction().detach(adapter.getItem(i)).attach(adapter.getItem(i)).commit();
						if (mViewPager.getCurrentItem() == 0) {
							break;
						}
					}

					EditText currentWeightInput = (EditText) rootView.findViewById(R.id.weight_lb);
					EditText currentWeightInputKg = (EditText) rootView.findViewById(R.id.weight_kg);

					// From the overview, the new weight also goes to the calculator page's field
					// in the current unit and into currentWeightInputStr.
					if (mViewPager.getCurrentItem() == 0) {
						if (!isEnglish) {
							currentWeightInputStr = weight;
							if (currentWeightInputKg != null) {
								currentWeightInputKg.setText(weight);
							}
						} else {
							currentWeightInputStr = weight;
							if (currentWeightInput != null) {
								currentWeightInput.setText(weight);
							}
						}
					}

					String today = Util.covertDateLongToStr(System.currentTimeMillis(), "yyyy-MM-dd EEE");

					// A reading dated today is mirrored into the preference weight in both units,
					// with metric multiplied by 2.205 for pounds.
					if (today.equals(tvDate.getText().toString())) {
						if (isEnglish) {
							//save weight, ht into table preference
							DbUtil.saveRecord(dbAdapter, "preference", "weight", weight);

							DbUtil.saveRecord(dbAdapter, "preference", "weight_kg", "" + (Util.strToDouble(weight) * 0.453592));

						} else {
							DbUtil.saveRecord(dbAdapter, "preference", "weight", "" + (Util.strToDouble(weight) * 2.205));
							DbUtil.saveRecord(dbAdapter, "preference", "weight_kg", weight);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The dialog shows first; focus then goes to the weight field and the keyboard is forced
		// open.
		AlertDialog fileOpenDialog = Util.createFileOpenDialog(myApp, myView, "Weight Input", R.drawable.ic_edit_grey, null,
				myApp.getString(R.string.ok), myPositiveLister, myApp.getString(R.string.cancel), null);
		fileOpenDialog.show();
		weightInput.requestFocus();
		fileOpenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) myApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Inflates and prefills the weight dialog from dataMap and wires its presets and pickers. The
	 * returned view is the one editWeight reads on OK.
	 */
	private static View editDialog(final Context myApp, final Map<String, String> dataMap) {

		Activity myActivity = (Activity) myApp;

		LayoutInflater inflater = myActivity.getLayoutInflater();

		final View view = inflater.inflate(R.layout.bmi_dialog_edit, null, false);

		EditText editText = (EditText) view.findViewById(R.id.weightInput);
		// The weight text is taken from the key for the current unit, with weight_kg replacing
		// weight in metric.
		editText.setText(dataMap.get("weight"));
		if (!isEnglish) {
			editText.setText(dataMap.get("weight_kg"));
		}
		TextView unitView = (TextView) view.findViewById(R.id.weightUnit);

		if (!isEnglish) {
			unitView.setText("KG");
		} else {
			unitView.setText("LB");
		}

		AutoCompleteTextView etNote = (AutoCompleteTextView) view.findViewById(R.id.note);
		etNote.setText(dataMap.get("note"));

		// Note suggestions come from every note in the weight table; the adapter is attached only
		// when at least one exists.
		List<String> list = DbUtil.getColumnItems(mDbAdapter, "weight", null, "note");
		String[] colList = list.toArray(new String[list.size()]);

		if (colList != null && colList.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
					(myApp, android.R.layout.select_dialog_item, colList);
			etNote.setAdapter(adapter);
		}
		// A plain text key listener without auto-capitalization is set for the note field.
		etNote.setKeyListener(TextKeyListener.getInstance(true,
				TextKeyListener.Capitalize.NONE));

		final EditText etWorkMinute = (EditText) view.findViewById(R.id.workoutMinute);

		// An empty or missing value falls back to the last workout minutes that editWeight saved
		// in preferences.
		if (dataMap.get("workoutMinute") == null || "".equals(dataMap.get("workoutMinute"))) {
			SharedPreferences sharedPrefs = myApp.getSharedPreferences(
					"ZENMEVAN_HEALTH", Activity.MODE_PRIVATE);
			String workoutMinute = sharedPrefs.getString("workout_minute", "");
			etWorkMinute.setText(workoutMinute);
		} else {
			etWorkMinute.setText(dataMap.get("workoutMinute"));
		}
		Button btn1 = (Button) view.findViewById(R.id.min30);
		Button btn2 = (Button) view.findViewById(R.id.min60);
		Button btn3 = (Button) view.findViewById(R.id.min90);
		Button btn4 = (Button) view.findViewById(R.id.min120);

		Util.iconStyle(myApp, btn1, Constants.colors[0]);
		Util.iconStyle(myApp, btn2, Constants.colors[1]);
		Util.iconStyle(myApp, btn3, Constants.colors[2]);
		Util.iconStyle(myApp, btn4, Constants.colors[3]);

		// Each preset button copies its own label into the workout-minutes field.
		View.OnClickListener presetClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				etWorkMinute.setText(btn.getText().toString());
			}
		};

		btn1.setOnClickListener(presetClickListener);
		btn2.setOnClickListener(presetClickListener);
		btn3.setOnClickListener(presetClickListener);
		btn4.setOnClickListener(presetClickListener);

		final Button btDate = (Button) view.findViewById(R.id.dateButton);

		final Button btTime = (Button) view.findViewById(R.id.timeButton);

		// A missing or empty date or time defaults to now, in the same formats the pickers write.
		String tmpDate = dataMap.get("date");
		String tmpTime = dataMap.get("time");

		if (tmpDate == null || "".equals(tmpDate)) {
			tmpDate = Util.getCurrentDateTimeString("yyyy-MM-dd EEE");
		}
		if (tmpTime == null || "".equals(tmpTime)) {
			tmpTime = Util.getCurrentDateTimeString("HH:mm");
		}

		btDate.setText(tmpDate);
		btTime.setText(tmpTime);

		// Opens a date picker at the button's date, or today if parsing fails. The picked month is
		// 0-based and zero-padded, so index 0 becomes "01".
		View.OnClickListener dateClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int year;
				int month;
				int day;

				DatePickerDialog dpDialog;
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf;
				try {
					sdf = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.US);
					if (!"".equals(btDate.getText().toString())) {
						calendar.setTime(sdf.parse(btDate.getText().toString()));
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);

				dpDialog = new DatePickerDialog(myApp,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								String month;
								String day;
								month = "" + (monthOfYear + 1);
								if ((monthOfYear + 1) < 10) {
									month = "0" + (monthOfYear + 1);
								}

								day = "" + dayOfMonth;
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								}
								btDate.setText(Util.ConvertDateFormats("yyyy-MM-dd", "yyyy-MM-dd EEE",
										"" + year + "-" + month + "-" + day));
							}
						}, year, month, day);

				dpDialog.show();
			}
		};

		btDate.setOnClickListener(dateClickListener);

		// The picker starts at the current time, not the button's; the result is zero-padded as
		// "HH:mm".
		btTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int hour;
				int minute;
				TimePickerDialog mTimePicker;
				Calendar mcurrentTime = Calendar.getInstance();
				hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				minute = mcurrentTime.get(Calendar.MINUTE);
				mTimePicker = new TimePickerDialog(myApp,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String hr;
								String min;
								min = "" + minute;
								hr = "" + hourOfDay;

								if (minute < 10) {
									min = "0" + minute;
								}
								if (hourOfDay < 10) {
									hr = "0" + hourOfDay;
								}
								btTime.setText(hr + ':' + min);
							}
						}, hour, minute, true);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});
		return view;
	}

	/**
	 * Gives the weight for a BMI at a given height, rounded to one decimal: height in inches for
	 * imperial and centimetres for metric. At 175 cm, 18.5 gives 56.7 kg and 24.9 gives 76.3 kg.
	 */
	public static double calcWeight(boolean isEnglish, double bmi, double ht) {
		return Util.roundOneDecimals(isEnglish ? (bmi * Math.pow(ht, 2)) / 703.069006 : bmi * Math.pow(ht / 100, 2));
	}

	/**
	 * Caches a history row's child views so that a recycled row skips its findViewById calls.
	 */
	public static class ViewHolder {
		LinearLayout topLayout;
		TextView number;
		TextView tvWeekday;
		TextView tvYearMonth;
		TextView tvWorkoutMinute;
		TextView tvNote;
		TextView tvBMI;
		TextView tvWeight;
		TextView tvGainLoss;
		ImageView editIcon;

		RelativeLayout iconFront;
		RelativeLayout iconBack;
		RelativeLayout iconLayout;

		ImageView workoutIcon;
	}
}
