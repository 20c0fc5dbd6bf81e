/*
 * Runs the pedometer screen: a drawer menu, a bottom bar that switches to the weight and blood
 * pressure screens, and five tabs in a ViewPager. The first tab, OverviewFragment, shows today's
 * steps. It listens to the cumulative hardware step counter and turns each reading into today's
 * count by subtracting a stored baseline. It saves steps, calories and active time to the
 * pedometer table on a background task, then redraws progress, distance and a seven-day chart. The
 * counters are static fields in PedometerConstants and in this class, shared by the activity, the
 * fragment, the sensor listener and the static helpers, so onCreate must load the database
 * adapter, height, weight and unit before the fragment resumes.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.weightbmiwatch.AboutUs;
import com.zenmevan.weightbmiwatch.ChartUtil;
import com.zenmevan.weightbmiwatch.Main;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Settings;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;
import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.calc.CalculatorList;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.tools.ToolsList;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.zenmevan.weightbmiwatch.pedometer.PedometerConstants.activeStepTimeInMil;
import static com.zenmevan.weightbmiwatch.pedometer.PedometerConstants.mCounterSteps;
import static com.zenmevan.weightbmiwatch.pedometer.PedometerConstants.mPreviousCounterSteps;
import static com.zenmevan.weightbmiwatch.pedometer.PedometerConstants.mPreviousStepTimeInMil;
import static com.zenmevan.weightbmiwatch.pedometer.PedometerConstants.mSteps;

/**
 * Hosts the tabs and handles the drawer, the bottom bar, runtime permissions and the battery
 * optimization request. OverviewFragment is a static nested class, so it reaches this screen's
 * data only through the static fields below.
 */
public class PedometerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so the nested fragment and the static helpers can use it. It is created in onCreate,
     * so any of them running before onCreate would find it null.
     */
    private static DbAdapter mDbAdapter;
    /**
     * Points at this activity and is used as the context for the dialogs it shows.
     */
    private Context myApp = this;
    private static ViewPager mViewPager;
    private static Adapter adapter;
    static DrawerLayout drawer;
    /**
     * Tint for the drawer icons. It is chosen from themeColorInt in onCreate.
     */
    private static int accentColor;
    /**
     * Theme choice read from the "THEME_INT" preference. Only the value 1 is checked; it switches
     * the icon tint, chart text and fragment colors. Any other value keeps the defaults.
     */
    public static int themeColorInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setHomeTheme(this);
        setContentView(R.layout.activity_main);
        setTitle(R.string.pedometer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Manage database
        SharedPreferences sp = getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
        // The fragment reads the same preference again in onCreateView, so both see the same theme
        // value.
        themeColorInt = sp.getInt("THEME_INT", 0);
        sp.edit().putInt("TAB_ID", 0).apply();
        // Assigned to the static field, so each new activity instance replaces the adapter that
        // the fragment and helpers use.
        mDbAdapter = new DbAdapter(this);

        // Without a hardware step counter the user only gets an information dialog. The rest of
        // onCreate still runs and the screen opens as usual.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            Util.createFileOpenDialog(myApp, null, getString(R.string.alert), android.R.drawable.ic_dialog_info,
                    getString(R.string.pedometer_not_support), "I agree", null, null, null).show();
        }

        // Height and weight default to empty strings. The step and calorie formulas then fall back
        // to a height of 65 for the steps-per-mile lookup, and use whatever Util.strToDouble
        // returns for the weight.
        height = DbUtil.getValue(mDbAdapter, "height", "");
        weight = DbUtil.getValue(mDbAdapter, "weight", "");
        // Unit defaults to "I". Only "M", in any case, turns isEnglish off; distance text
        // elsewhere compares unit with "I" directly.
        unit = DbUtil.getValue(mDbAdapter, "unit", "I");
        if ("M".equalsIgnoreCase(unit)) {
            isEnglish = false;
        } else {
            isEnglish = true;
        }

        drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the drawer. syncState sets the icon to match whether
        // the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Clearing the tint list lets each drawer icon keep its own drawable colors. Only the six
        // items below are then recolored with accentColor through a color filter.
        navigationView.setItemIconTintList(null);

        // Default tint; theme 1 replaces it with a second value.
        accentColor = 0xFF009688;
        if (themeColorInt == 1) {
            accentColor = 0xFF1DE9B6;
        }
        navigationView.getMenu().findItem(R.id.nav_calculators).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_tools).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_settings).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_personal_info).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_about).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.nav_faq).getIcon().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        //Used to force the keyboard hide
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setSupportActionBar(toolbar);
        // Shows the toolbar home button. Its press arrives as android.R.id.home in
        // onOptionsItemSelected, which opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);

        // Tab order follows the add order: position 0 is OverviewFragment, and each title becomes
        // the label that TabLayout reads through getPageTitle.
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new OverviewFragment(), "Today");
        adapter.addFragment(new PedometerWeekFragment(), "Week");
        adapter.addFragment(new PedometerMonthFragment(), "Month");
        adapter.addFragment(new PedometerSummaryFragment(), "Summary");
        adapter.addFragment(new PedometerHistoryFragment(), "History");

        // All fragments are added before the adapter is attached. Adding one later would also need
        // notifyDataSetChanged.
        mViewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Scrollable tabs let all five titles keep their width on narrow screens.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the pedometer entry as current. Its case in the bottom bar listener just returns
        // true, so no new screen starts.
        navigation.setSelectedItemId(R.id.navigation_pedometer);

        // Loads the raw counter value taken as today's zero point. A value below 1 makes the
        // sensor listener take its next reading as the new baseline.
        mCounterSteps = Util.strToInt(DbUtil.getValue(mDbAdapter, "daily_starting_count", "0"), 0);

        // From Android 10 the step counter needs the runtime activity recognition permission. On
        // older versions this block is skipped.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(myApp, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PedometerActivity.this,
                        new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                        MY_PERMISSIONS_ACTIVITY_RECOGNITION);
            }
        }

        // POST_NOTIFICATIONS exists only from API 33. A second request while the one above is
        // open would be cancelled, so it then waits for that answer (onRequestPermissionsResult).
        if (android.os.Build.VERSION.SDK_INT > 32
                && ContextCompat.checkSelfPermission(myApp, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PedometerActivity.this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    MY_PERMISSIONS_POST_NOTIFICATION);
        }

        // Must match the constant in onActivityResult, which is declared there separately. A
        // different value there would leave the result of the system dialog unhandled.
        final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 100;
        Intent intent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isWhiteListing = false;
        isWhiteListing = pm.isIgnoringBatteryOptimizations(packageName);

        // Asks the system to exempt the app from battery optimization only when it is not already
        // exempt. onActivityResult checks again after the dialog closes.
        if (!isWhiteListing) {
            intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }
    }

    /**
     * Both are final with constant initializers, so they can serve as case labels in
     * onRequestPermissionsResult. They are also reused as request codes when the app settings
     * screen is opened.
     */
    private final int MY_PERMISSIONS_ACTIVITY_RECOGNITION = 0;
    private final int MY_PERMISSIONS_POST_NOTIFICATION = 1;

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            intent = new Intent(this, Settings.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, AboutUs.class);
            startActivity(intent);
        } else if (id == R.id.nav_calculators) {
            intent = new Intent(this, CalculatorList.class);
            startActivity(intent);
        } else if (id == R.id.nav_personal_info) {
            intent = new Intent(getBaseContext(), Main.class);
            // Main gets "fromWhere" set to "settings". Main reads this extra; its effect is
            // defined there.
            intent.putExtra("fromWhere", "settings");
            startActivity(intent);
        } else if (id == R.id.nav_tools) {
            intent = new Intent(this, ToolsList.class);
            startActivity(intent);
        } else if (id == R.id.nav_faq) {
            String url = "https://help.example/faq";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open drawer is closed first (onBackPressed); otherwise Back finishes the screen.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                onBackPressed();
            } else {
                finish();
            }
        }
        // Returns false for every key, including Back after it has been handled above.
        return false;
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment is the only method that
     * changes them, so both lists stay the same length and a position always selects a matching
     * pair. getItem hands back the instances made in onCreate instead of creating new ones.
     */
    static class Adapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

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
     * The "Today" tab. It owns the step counter listener and the repeating alarm, and writes every
     * new count to the database. It reads the activity's data only through static fields, since as
     * a static class it has no link to an activity instance.
     */
    public static class OverviewFragment extends Fragment {
        TextView distance, calories, txtProgress, percent, stepLeft, walkingTime;
        ProgressBar progressBar;
        private SensorManager sensorManager;
        private PendingIntent alarmSender;
        private AlarmManager alarmManager;
        FloatingActionButton pauseFab, resetFab;

        /**
         * Item ids for the two toolbar actions added in onCreateOptionsMenu, and compared in
         * onOptionsItemSelected.
         */
        final int TURNOFF_ID = 0;
        final int PLACE_ID = 1;
        View rootView;

        /**
         * Returns a fragment with an empty argument bundle. sectionNumber is not stored anywhere.
         */
        public static OverviewFragment newInstance(int sectionNumber) {
            OverviewFragment fragment = new OverviewFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this, onCreateOptionsMenu would not run and the Turn Off and Map actions
            // would not appear.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates the layout, applies the theme colors, wires the two buttons and keeps the
            // text views for calcProgress. The values themselves are filled later, in onResume.
            rootView = inflater.inflate(R.layout.pedometer_overview, container, false);

            // Get today's data
            Calendar cCurrentDate = Calendar.getInstance();
            String today = Util.covertDateLongToStr(cCurrentDate.getTimeInMillis(), "yyyy-MM-dd");
            Map<String, String> row = new HashMap<>();
            // The first entry of myData is treated as the latest day. Its row is used only if that
            // date is today; otherwise row stays an empty map.
            if (myData != null && myData.size() > 0) {
                String date = myData.get(0).get("yyyy-MM-dd");
                if (today.equals(date)) {
                    row = myData.get(0);
                }
            }

            SharedPreferences sp = getActivity().getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
            themeColorInt = sp.getInt("THEME_INT", 0);

            LinearLayout headLayout = (LinearLayout) rootView.findViewById(R.id.headLayout);
            pauseFab = (FloatingActionButton) rootView.findViewById(R.id.pause);
            resetFab = (FloatingActionButton) rootView.findViewById(R.id.reset);
            if (themeColorInt == 1) {
                pauseFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(29, 233, 182)));
                resetFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(29, 233, 182)));
                headLayout.setBackgroundColor(Color.rgb(51, 51, 51));
            }

            pauseFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing only sets the static flag. The listener keeps updating mSteps but
                    // skips active time, saving and display updates until the flag is cleared.
                    isPaused = !isPaused;
                    if (isPaused) {
                        OverviewFragment.this.pauseFab.setImageResource(R.drawable.ic_play);
                    } else {
                        OverviewFragment.this.pauseFab.setImageResource(R.drawable.ic_pause);

                        String step = txtProgress.getText().toString();
                        // On resume, the steps taken during the pause are added to the baseline so
                        // they are left out. For example, shown 1000 and mSteps 1200 give d = 200,
                        // and the next reading goes back to about 1000. The baseline is stored, as
                        // the service reloads it from there.
                        int d = mSteps - Util.strToInt(step, 0);

                        mCounterSteps = mCounterSteps + d;
                        DbUtil.saveRecord(mDbAdapter, "preference", "daily_starting_count", "" + mCounterSteps);
                    }
                }
            });

            // Reset runs only after the user confirms in the dialog; Cancel does nothing.
            resetFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reset();
                        }
                    };
                    Util.createFileOpenDialog(getActivity(), null, getString(R.string.alert), android.R.drawable.ic_dialog_alert,
                            getString(R.string.delete_step_msg), getString(R.string.ok), okClick, getString(R.string.cancel), null).show();
                }
            });

            distance = (TextView) rootView.findViewById(R.id.distance);
            calories = (TextView) rootView.findViewById(R.id.calories);
            walkingTime = (TextView) rootView.findViewById(R.id.walkingTime);
            percent = (TextView) rootView.findViewById(R.id.percent);
            stepLeft = (TextView) rootView.findViewById(R.id.stepLeft);

            txtProgress = (TextView) rootView.findViewById(R.id.txtProgress);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

            return rootView;
        }

        /**
         * Zeroes today's count everywhere it is kept: the static counters, the stored baseline,
         * the active-time state, today's pedometer row and today's hourly rows. It then reopens
         * the screen. With the baseline at 0, the next sensor reading becomes the new baseline, so
         * counting starts again from zero.
         */
        private void reset() {
            // Reset steps
            mSteps = 0;
            mCounterSteps = 0;
            activeStepTimeInMil = 0;
            mPreviousStepTimeInMil = 0;
            mPreviousCounterSteps = 0;

            // "0,0,0" sets the active time, step count and timestamp in the stored state to zero.
            // The zero timestamp makes calcActiveTimeInMil start a new measurement on its next
            // call.
            DbUtil.saveRecord(mDbAdapter, "preference", "preVaule", "0,0,0");
            DbUtil.saveRecord(mDbAdapter, "preference", "daily_starting_count", "0");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

            // Only today's row, matched by its yyyy-MM-dd date, is zeroed; earlier days keep their
            // values.
            String sqlUpdate = "UPDATE pedometer SET step='" + mSteps + "',calories='" + 0 + "',active_time=" + activeStepTimeInMil + " WHERE date='" + currentDateandTime + "'";
            if (!mDbAdapter.isDbOpen()) {
                mDbAdapter.open();
            }

            mDbAdapter.execSQL(sqlUpdate);
            // A failing delete is only printed, so the screen still reopens.
            try {
                // Removes hourly rows whose modified time is at or after the value
                // Util.getStartOfDayLong returns.
                String where = "modified>=" + Util.getStartOfDayLong();
                sqlUpdate = "DELETE from hourly_steps where " + where;
                if (!mDbAdapter.isDbOpen()) {
                    mDbAdapter.open();
                }
                mDbAdapter.execSQL(sqlUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens this activity's class again with FLAG_ACTIVITY_CLEAR_TOP, so the views are
            // filled from the zeroed values.
            Intent intent = new Intent(getActivity(), getActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /**
         * Builds the seven-day bar chart. Each row is keyed by the MM-dd part of its date
         * (substring 5 drops "yyyy-"). If two rows share a day, the later one wins. Labels start
         * with today and go back one day per slot. A day with no row or an empty step value gets
         * "0". Both arrays are joined reversed, so the bars run from oldest on the left to today
         * on the right.
         */
        private void drawChart(ArrayList<Map<String, String>> myData, String goal) {
            int xVal_limit = 7;

            String[] xVals = new String[xVal_limit];
            String[] newData = new String[xVal_limit];

            Map sortedHashSteps = new HashMap();
            Map map = new HashMap();

            for (int i = 0; i < myData.size(); i++) {
                Map<String, String> row = myData.get(i);
                String steps = row.get("step");
                String key = row.get("yyyy-MM-dd").substring(5);
                sortedHashSteps.put(key, steps);
                map.put(key, row);
            }

            Calendar cCurrentDate = Calendar.getInstance();
            for (int i = 0; i < xVal_limit; i++) {
                xVals[i] = Util.covertDateLongToStr(cCurrentDate.getTimeInMillis(), "MM-dd");
                cCurrentDate.add(Calendar.DATE, -1);

                if (sortedHashSteps.get(xVals[i]) == null || "".equals(sortedHashSteps.get(xVals[i]))) {
                    newData[i] = "0";
                } else {
                    newData[i] = (String) sortedHashSteps.get(xVals[i]);
                }
            }

            // Theme 1 uses a dark background, so the axis text switches to white.
            int textColor = Color.BLACK;
            if (themeColorInt == 1) {
                textColor = Color.WHITE;
            }

            // The goal is passed both as text and as a number, together with the two colors, to
            // ChartUtil.setBarChart, which draws the chart.
            double target = Util.strToDouble(goal);
            BarChart mChart = (BarChart) rootView.findViewById(R.id.chart);
            ChartUtil.setBarChart(mChart, Util.arrayToStringReverse(xVals, ","), Util.arrayToStringReverse(newData, ","),
                    textColor, Color.RED, true, goal, target);

            // Tapping a bar with a nonzero value opens the hourly chart for that day. Bars with
            // zero steps are ignored.
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int i, Highlight highlight) {
                    if (entry != null && entry.getVal() != 0) {
                        // Rebuilds the labels in chart order, oldest first, so the entry's x index
                        // selects its label. Index 6 is xVals[0], today.
                        List xValuesMirror = new ArrayList();
                        for (int j = 0; j < xVals.length; j++) {
                            xValuesMirror.add(0, xVals[j]);
                        }
                        String xValue = (String) xValuesMirror.get(entry.getXIndex());

                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        // The year is not in the label, so the current year is added to build the
                        // date, or the year before for a label after today's (December in January).
                        if (xValue.compareTo(xVals[0]) > 0) {
                            currentYear--;
                        }
                        String dateStr = currentYear + "-" + xValue;
                        // The date's milliseconds are parsed in the US locale, matching how the
                        // labels were formatted.
                        long dateLong = Util.covertDateStrTolong(dateStr, "yyyy-MM-dd", Locale.US);

                        Intent intent = new Intent(getActivity(), PedometerHourlyChartActivity.class);
                        // sending data to new activity
                        Bundle data = new Bundle();
                        data.putLong("dateLong", dateLong);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Map is added with order 0 and Turn Off with order 1, so Map is shown first on the
            // toolbar.
            menu.add(0, TURNOFF_ID, 1, "Turn Off")
                    .setIcon(R.drawable.ic_turn_off)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, PLACE_ID, 0, "Map")
                    .setIcon(android.R.drawable.ic_menu_mylocation)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // Turn Off needs confirmation. It stops the listener, the repeating alarm and
            // StepCounterDailyService, then closes the screen. If onResume has not set
            // sensorManager or alarmManager yet, the exception is printed and the later steps are
            // skipped.
            if (itemId == TURNOFF_ID) {
                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sensorManager.unregisterListener(mListener);

                            alarmManager.cancel(alarmSender);
                            Intent intent = new Intent(getActivity(), StepCounterDailyService.class);
                            getActivity().stopService(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Util.createFileOpenDialog(getActivity(), null, getString(R.string.alert), android.R.drawable.ic_dialog_alert,
                        getString(R.string.turn_off_msg), getString(R.string.ok), okClick, getString(R.string.cancel), null).show();
                return true;
            } else if (itemId == PLACE_ID) {
                Intent intent = new Intent(getActivity(), PedometerMapsActivity.class);
                startActivity(intent);
            }

            if (item.getItemId() == android.R.id.home) {
                drawer.openDrawer(GravityCompat.START);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        /**
         * Gets the SensorManager and registers the shared listener at SENSOR_DELAY_NORMAL.
         * microSec is the maximum report latency. With 5,000,000 the sensor may batch readings for
         * up to five seconds before delivering them. onPause unregisters, so each resume leaves
         * just one registration.
         */
        private void registerEventListener(int microSec, int sensorType) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            sensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, microSec);
        }

        /**
         * Fills the progress views from a step count and redraws the chart. With 3000 steps and a
         * target of 6000, the percent is 50.0 and 3000 steps are left; past the target, the
         * remainder shows as "over". A count of 0 or less leaves the text as it is and only
         * redraws the chart.
         */
        private void calcProgress(int step) {
            try {
                if (step > 0) {
                    double perc = Util.roundTwoDecimals((double) step * 100 / targetSteps);
                    txtProgress.setText("" + Util.addCommaSeparator((double) step));
                    percent.setText(perc + "%");
                    if (targetSteps - step >= 0) {
                        stepLeft.setText(Util.addCommaSeparator((double) targetSteps - step) + " left");
                    } else {
                        stepLeft.setText(Util.addCommaSeparator((double) step - targetSteps) + " over");
                    }

                    progressBar.setProgress((int) perc);
                    // Steps per mile come from the height table. Height text that is not a number
                    // falls back to the key 65, and a height without an entry uses 2360, the value
                    // for 65. With height "70", 4382 steps divided by 2191 give 2.0 mi, or 3.2 km
                    // in metric.
                    String stepsPerMileStr = Util.getTitleMap(PedometerActivity.stepsPerMile, ",").get("" + Util.strToInt(height, 65));
                    if (stepsPerMileStr == null || Util.strToDouble(stepsPerMileStr) == 0) {
                        stepsPerMileStr = "2360";
                    }
                    double stepsPerMile = Util.strToDouble(stepsPerMileStr);
                    double miles = (double) step / stepsPerMile;
                    if ("I".equals(unit)) {
                        distance.setText(Util.roundOneDecimals(miles) + " mi");
                    } else {
                        distance.setText(Util.roundOneDecimals(miles * 1.60934) + " km");
                    }
                    // Calories are miles times 0.57 times weight. For example, 2.0 mi at weight
                    // 150 gives 171.0.
                    double caloriesBurned = miles * 0.57 * Util.strToDouble(weight);
                    caloriesBurned = Util.roundOneDecimals(caloriesBurned);
                    calories.setText("" + caloriesBurned);
                    // Whole hours and minutes of active time; seconds are dropped. For example,
                    // 5,400,000 ms is 5400 s, which shows as 1h 30m.
                    int sec = (int) (activeStepTimeInMil / 1000);
                    int hour = sec / 3600;
                    int min = (sec - hour * 3600) / 60;
                    walkingTime.setText(hour + "h " + min + "m ");
                }
                drawChart(myData, "" + targetSteps);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // onResume registers the step listener again. The counter is cumulative, so its next
            // reading still holds the steps taken in between.
            if (sensorManager != null) {
                sensorManager.unregisterListener(mListener);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The step listener goes with its screen, so a restarted screen leaves none behind.
            if (sensorManager != null) {
                sensorManager.unregisterListener(mListener);
            }
        }

        /**
         * Brings the screen up to date each time it becomes visible. It loads the target, makes
         * sure today's row exists and reloads the week. It restores the counters if they were
         * lost, then starts the listener and the repeating alarm. Any exception is printed and
         * skips the rest of the steps.
         */
        @Override
        public void onResume() {
            super.onResume();

            try {
                // The stored "target_step" wins. The current value, 6000 at first, is both the
                // default and the fallback when the stored text is not a number.
                targetSteps = Util.strToInt(DbUtil.getValue(mDbAdapter, "target_step", targetSteps + ""), targetSteps);

                Calendar c = Calendar.getInstance();
                long modified = c.getTimeInMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                String where = "date='" + currentDateandTime + "'";
                if (!mDbAdapter.isDbOpen()) {
                    mDbAdapter.open();
                }
                Cursor cur = mDbAdapter.fetchStep(where, null);
                // The first visit of a day inserts today's empty row and zeros the counters and the
                // stored active-time state, so the day starts from nothing.
                if (cur == null || cur.getCount() == 0) {
                    ContentValues cv = mDbAdapter.setStepContentValues("", "", "", "", 0, "", "", "", "", "", "",
                            currentDateandTime, modified, "");
                    DbUtil.insert(mDbAdapter, "pedometer", cv);
                    // Need to refresh so that the count steps would be refreshed
                    DbUtil.saveRecord(mDbAdapter, "preference", "today_date", currentDateandTime);
                    mCounterSteps = 0;
                    mSteps = 0;
                    activeStepTimeInMil = 0;
                    DbUtil.saveRecord(mDbAdapter, "preference", "preVaule", "0,0,0");
                }
                if (cur != null) {
                    cur.close();
                }

                // The list is replaced before refilling. The UI thread fills this one itself, so
                // no background task reads it while it is half filled.
                PedometerActivity.myData = new ArrayList<>();
                retrieveData(myData);

                // A zero active time means the static state is empty or fresh, for example after
                // the process restarted. Active time and steps are then taken from the first row
                // of myData.
                if (activeStepTimeInMil == 0) {
                    Map row = myData.get(0);
                    activeStepTimeInMil = Util.strToLong((String) row.get("activeTime"));
                    mSteps = Util.strToInt((String) row.get("step"), 0);
                    // With no baseline yet, the saved count becomes the carry-over. The next
                    // reading becomes the baseline, so mSteps equals reading minus reading plus
                    // the saved count, and counting goes on from the saved value.
                    if (mCounterSteps < 1) {
                        mPreviousCounterSteps = mSteps;
                    }
                }

                registerEventListener(5000000, Sensor.TYPE_STEP_COUNTER);
                calcProgress(mSteps);

                // The same receiver intent and request code give an equal PendingIntent each time.
                // Cancelling it first keeps repeated resumes from stacking schedules, and Turn Off
                // cancels the same schedule.
                Intent intent = new Intent(getActivity(), StepCounterDailyServiceReceiver.class);
                alarmSender = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // send the Alarm Broadcast
                alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                alarmManager.cancel(alarmSender);
                // 1000 × 60 × 2 = 120,000 ms. It is inexact, so the system may shift delivery to
                // batch it with other alarms.
                final long SensorListenerInterval = 1000 * 60 * 2;

                // Repeat every 2 minutes
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), SensorListenerInterval, alarmSender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns each cumulative counter reading into today's count. While not paused, it updates
         * active time and saves steps and calories in the background, then refreshes the views.
         */
        private final SensorEventListener mListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent se) {
                if (mCounterSteps < 1) {
                    // Initial the step counter
                    mCounterSteps = (int) se.values[0];
                    DbUtil.saveRecord(mDbAdapter, "preference", "daily_starting_count", "" + se.values[0]);
                }
                // Today's count is the reading minus the baseline plus the carry-over. With
                // baseline 10000, reading 10500 and carry-over 300, mSteps is 800.
                mSteps = (int) se.values[0] - mCounterSteps + mPreviousCounterSteps;

                if (!isPaused) {
                    calcActiveTimeInMil(mDbAdapter, se.timestamp);

                    if (mSteps > 0) {
                        // The field initializers run when the task is created, before
                        // doInBackground. So the SQL stores mSteps and active time as they were at
                        // this event. onPostExecute then shows mSteps as it is when the task
                        // finishes.
                        new AsyncTask<String, String, String>() {
                            Calendar c = Calendar.getInstance();
                            long modified = c.getTimeInMillis();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                            String caloriesStr = "" + calCalories("" + mSteps);
                            // Only today's row, matched by date, is updated; modified is set to
                            // now.
                            String sqlUpdate = "UPDATE pedometer SET step='" + mSteps + "',calories='" + caloriesStr + "',active_time=" + activeStepTimeInMil
                                    + ",modified=" + modified + " WHERE date='" + currentDateandTime + "'";

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    if (!mDbAdapter.isDbOpen()) {
                                        mDbAdapter.open();
                                    }
                                    mDbAdapter.execSQL(sqlUpdate);
                                    // Reload the last week's data into a new list, so the UI
                                    // thread never reads a list while it is being refilled
                                    ArrayList<Map<String, String>> weekData = new ArrayList<>();
                                    retrieveData(weekData);
                                    myData = weekData;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String aVoid) {
                                // Runs on the UI thread, so the views are safe to update here.
                                OverviewFragment.this.calcProgress(mSteps);
                            }
                        }.execute();
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Nothing to do
            }
        };


    }

    /**
     * Fills the given list with pedometer rows modified after midnight seven days ago and up to
     * the end of today, so up to eight dates may appear while the chart shows seven. It returns
     * total active time divided by total steps, for example 600,000 over 1000 is 600, or 0 when
     * there are no steps.
     */
    public static double retrieveData(ArrayList<Map<String, String>> myData) {
        Calendar cBegDate = Calendar.getInstance();
        cBegDate.set(Calendar.HOUR_OF_DAY, 0);
        cBegDate.clear(Calendar.MINUTE);
        cBegDate.clear(Calendar.SECOND);
        cBegDate.clear(Calendar.MILLISECOND);
        cBegDate.add(Calendar.WEEK_OF_YEAR, -1);

        String where = "modified" + ">" + cBegDate.getTimeInMillis() + " AND "
                + "modified" + "<=" + Util.getEndOfDayLong();
        Map totals = DbUtil.retrieveStep(mDbAdapter, where, myData);
        double totalActiveTime = Util.strToDouble((String) totals.get("totalActiveTime"));
        double totalSteps = Util.strToDouble((String) totals.get("totalSteps"));
        if (totalSteps > 0) {
            return totalActiveTime / totalSteps;
        } else {
            return 0;
        }
    }

    /**
     * Adds time spent walking to the running total kept in the "preVaule" preference as
     * "active,steps,timestamp". The total is reloaded from that record on every call, so the
     * record, not the static field, carries it between events. It then stores the new triple for
     * the next call.
     */
    public static void calcActiveTimeInMil(DbAdapter mDbAdapter, long eventTimestamp) {
        try {
            String prevValue = DbUtil.getValue(mDbAdapter, "preVaule", "0,0,0");
            String[] prevRow = prevValue.split(",");
            activeStepTimeInMil = Util.strToLong(prevRow[0], 0);
            int prevSteps = Util.strToInt(prevRow[1], 0);
            long prevTimestamp = Util.strToLong(prevRow[2], 0);

            // Sensor timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
            long currentEventTimestamp = eventTimestamp / 1000000;

            // The first event after a reset has no earlier point. It is compared with itself, so
            // it adds no time.
            if (prevTimestamp == 0) {
                prevSteps = mSteps;
                prevTimestamp = currentEventTimestamp;
            }

            long timeDifference = currentEventTimestamp - prevTimestamp;
            long stepDifference = mSteps - prevSteps;

            // At most one second per step is credited. If steps came more slowly, or with no time
            // gap, each gets 800 ms. For example, 10 steps over 60,000 ms count as 8000 ms, while
            // 10 steps over 6000 ms keep 6000.
            if ((stepDifference > 0 && stepDifference * 1000 < timeDifference) || (timeDifference == 0 && stepDifference > 0)) {
                timeDifference = (long) (stepDifference * 1000 * 0.8);
            }

            // No new steps means no active time; a negative time gap also counts as zero.
            if (stepDifference == 0) {
                timeDifference = 0;
            } else {
                if (timeDifference < 0) {
                    timeDifference = 0;
                }
            }
            activeStepTimeInMil += timeDifference + mPreviousStepTimeInMil;

            // The same cap on the whole day: 100 steps with 120,000 ms become 80,000 ms.
            if (mSteps * 1000 < activeStepTimeInMil) {
                activeStepTimeInMil = (long) (mSteps * 1000 * 0.8);
            }

            if (activeStepTimeInMil < 0) {
                activeStepTimeInMil = 0;
            }

            String preValue = activeStepTimeInMil + "," + mSteps + "," + currentEventTimestamp;
            // Update pref
            DbUtil.saveRecord(mDbAdapter, "preference", "preVaule", preValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs of "height, steps per mile", split on the comma by Util.getTitleMap and looked up by
     * the height as an integer string. Taller entries have fewer steps per mile. Heights not in
     * the table fall back to 2360.
     */
    public static String[] stepsPerMile = {"58, 2645", "59, 2600", "60, 2556", "61, 2514", "62, 2474", "63, 2435", "64, 2397"
            , "65, 2360", "66, 2324", "67, 2289", "68, 2256", "69, 2223", "70, 2191", "71, 2160", "72, 2130", "73, 2101", "74, 2073"
            , "75, 2045", "76, 2018", "77, 1992"};

    /**
     * Last week's rows, with today assumed first. Only the fragment reassigns it, on resume and
     * after each background save.
     */
    public static ArrayList<Map<String, String>> myData;
    private static boolean isEnglish = true;
    /**
     * Default daily goal. onResume replaces it with the stored "target_step".
     */
    public static int targetSteps = 6000;
    public static String height = "";
    public static String weight = "";
    public static String unit = "I";

    /**
     * Same formula as calcProgress: steps divided by steps per mile, times 0.57, times weight,
     * rounded to one decimal. For example, 2191 steps at height "70" make 1 mile, which gives 85.5
     * at weight 150. Any exception returns 0.
     */
    public static double calCalories(String step) {
        try {
            Map titleMap = Util.getTitleMap(stepsPerMile, ",");
            String stepsPerMileStr = (String) titleMap.get("" + Util.strToInt(height, 65));
            if (stepsPerMileStr == null || Util.strToDouble(stepsPerMileStr) == 0) {
                stepsPerMileStr = "2360";
            }

            double miles = Util.strToDouble(step) / Util.strToDouble(stepsPerMileStr);
            double calories = miles * 0.57 * Util.strToDouble(weight);
            calories = Util.roundOneDecimals(calories);
            return calories;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Steps divided by steps per mile, rounded to one decimal, in miles when unit is "I" and in
     * kilometers otherwise. Any exception returns 0.
     */
    public static float calDistance(String step) {
        try {
            Map titleMap = Util.getTitleMap(stepsPerMile, ",");
            String stepsPerMileStr = (String) titleMap.get("" + Util.strToInt(height, 65));
            if (stepsPerMileStr == null || Util.strToDouble(stepsPerMileStr) == 0) {
                stepsPerMileStr = "2360";
            }

            double miles = Util.strToDouble(step) / Util.strToDouble(stepsPerMileStr);
            if ("I".equals(unit)) {
                miles = Util.roundOneDecimals(miles);
            } else {
                miles = Util.roundOneDecimals(miles * 1.60934);
            }
            return (float) miles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Switches to the weight or blood pressure screen. The pedometer entry is the current screen
     * and only returns true. Other ids return false, so they are not marked selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.navigation_weight:
                    intent = new Intent(PedometerActivity.this, WeightActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.navigation_pedometer:
                    return true;
                case R.id.navigation_blood_pressure:
                    intent = new Intent(PedometerActivity.this, BloodPressure.class);
                    startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    BottomNavigationView navigation;
    /**
     * Static so the listener and the pause button share it. It lives only in memory, so a new
     * process starts unpaused.
     */
    static public boolean isPaused = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer here too, since the toolbar shows it on every tab.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Granting activity recognition chains the notification request on API 33 and up. A denial
     * that may not be asked again offers the app settings screen; a plain denial closes the
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACTIVITY_RECOGNITION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The user has granted that permission, and the notification request follows
                    if (android.os.Build.VERSION.SDK_INT > 32) {
                        ActivityCompat.requestPermissions(PedometerActivity.this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                MY_PERMISSIONS_POST_NOTIFICATION);
                    }
                } else {
                    // The user has denied the permission

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACTIVITY_RECOGNITION)) {
                        // The user has denied the permission and selected don't ask me again
                        // Redirect to the app's settings screen
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, MY_PERMISSIONS_ACTIVITY_RECOGNITION);
                            }
                        };
                        Util.createFileOpenDialog(myApp, null, Manifest.permission.ACTIVITY_RECOGNITION, -1,
                                "Please turn on Physical Activity Permission to detect the activities such as walking.",
                                "OK", clickListener, getResources().getString(R.string.cancel), null).show();
                    } else {
                        finish();
                    }
                }
                // This case returns and the next one breaks; both leave the method without running
                // another case.
                return;
            }
            case MY_PERMISSIONS_POST_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The user has granted that permission
                } else {
                    // The user has denied the permission

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        // The user has denied the permission and selected don't ask me again
                        // Redirect to the app's settings screen
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, MY_PERMISSIONS_POST_NOTIFICATION);
                            }
                        };
                        Util.createFileOpenDialog(myApp, null, Manifest.permission.POST_NOTIFICATIONS, -1,
                                "Please turn on Notification Permission to use this app. This permission is used to record the steps in the background.",
                                "OK", clickListener, getResources().getString(R.string.cancel), null).show();
                    } else {
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 100;
        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                boolean isWhiteListing = false;
                isWhiteListing = pm.isIgnoringBatteryOptimizations(packageName);

                if (!isWhiteListing) {
                    Util.createFileOpenDialog(myApp, null, "Warning", android.R.drawable.ic_dialog_info,
                            getString(R.string.battery_optimizations_warning), "OK", null, null, null).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
