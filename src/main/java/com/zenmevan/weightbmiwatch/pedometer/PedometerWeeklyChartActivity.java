/*
 * Shows one week per pager page, and each page has daily step, calorie and distance bar charts.
 * The page list comes from PedometerWeekFragment.myData, reversed into the static titles array so
 * the oldest week comes first, and the page whose range matches the dateRange extra is opened.
 * Each ArrayListFragment takes its week's range from titles, queries the step rows modified within
 * that range through the static mDbAdapter, and draws seven daily bars. Tapping a bar that is not
 * zero opens PedometerHourlyChartActivity for that day.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.weightbmiwatch.ChartUtil;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PedometerWeeklyChartActivity extends AppCompatActivity {
    private Context myApp = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setHomeTheme(this);
        setContentView(R.layout.fragment_pager_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.weekly_activity);

        // Static so the static page fragments can query through it; each onCreate replaces it.
        mDbAdapter = new DbAdapter(this);
        mPager = (ViewPager) findViewById(R.id.pager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        int current = 0;
        String dateRange = getIntent().getStringExtra("dateRange"); //yyyy-MM-dd - yyyy-MM-dd


        // titles is myData in reverse, oldest week first. Example: myData [W3, W2, W1] newest
        // first gives titles [W1, W2, W3]; if dateRange equals W2's full range, current becomes 1.
        // With no match the newest week, the last index, is shown.
        titles = new String[PedometerWeekFragment.myData.size()];
        current = titles.length-1;
        for (int i = 0; i < titles.length; i++) {
            Map dateMap = PedometerWeekFragment.myData.get(titles.length-1-i);

            titles[i] = (String) dateMap.get("dateRangeFull");
            if(titles[i].equals(dateRange)){
                current = i;
            }
        }

        // The adapter reads titles, so it is created only after titles has been filled.
        MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());

        mPager.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
        mPager.invalidate();
        mPager.setCurrentItem(current);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private static DbAdapter mDbAdapter;
    ViewPager mPager;

    /**
     * Full yyyy-MM-dd - yyyy-MM-dd week ranges in page order, shared by the page fragments and the
     * adapter.
     */
    static String[] titles;

    /**
     * One pager page showing a week's daily charts; its page number mNum indexes titles.
     */
    public static class ArrayListFragment extends Fragment {
        int mNum;
        List<Map<String, String>> myData;

        /**
         * Create a new instance of ArrayListFragment, providing "num"
         * as an argument.
         */
        static ArrayListFragment newInstance(int num) {
            ArrayListFragment f = new ArrayListFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page number falls back to 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {



            // The start is the first day parsed from the date alone; the end is the last day at
            // 23:59:59.999, so the whole seventh day is included.
            String[] dateArr = titles[mNum].split(" - "); // yyyy-MM-dd

            long startMillis = Util.covertDateStrTolong(dateArr[0], "yyyy-MM-dd", Locale.US);
            long endMillis = Util.covertDateStrTolong(dateArr[1] + " 23:59:59.999", "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);


            View v = inflater.inflate(R.layout.pedometer_weekly_activity, container, false);

            // Rows are chosen by their modified time, inclusive at both ends.
            String conditions = "modified>=" + startMillis + " AND modified<=" + endMillis;

            myData = new ArrayList<>();
            DbUtil.retrieveStep(mDbAdapter, conditions, myData);


            // Passes the daily step target, since each bar is one day.
            drawChart(myData, startMillis, endMillis, PedometerActivity.targetSteps+"",  v);

            return v;
        }


        /**
         * targetStepsStr carries the daily step target as text. It is the step chart's limit, and it is
         * converted into the calorie and distance limits for the other two charts.
         */
        private void  drawChart(List<Map<String, String>> myData, long startMillis, final long calEndLong, String targetStepsStr, View view){
            // Seven slots, one per day from startMillis: xVals holds the axis labels, the y arrays
            // hold steps, calories and distance, and dateArr keeps each day's yyyy-MM-dd for the
            // tap handlers.
            String[] xVals = new String[7];
            String[] yVals = new String[7];

            String[] yValsCal = new String[7];
            String[] yValsDist = new String[7];

            final String[] dateArr = new String[7];
            Map stepMap = new HashMap();


            // Indexes the rows by their yyyy-MM-dd value; a later row with the same date replaces
            // an earlier one.
            for (int i = 0; i < myData.size(); i++) {
                Map<String, String> mapOfDay = myData.get(i);
                String stepStr = mapOfDay.get("step");
                String dateStr = mapOfDay.get("yyyy-MM-dd");

                stepMap.put(dateStr, stepStr);
            }

            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(startMillis);

            // Walks seven days in a row from the week's start, adding one calendar day on each
            // pass.
            for(int i=0; i< 7; i++){
            	xVals[i] = Util.covertDateLongToStr(calStart.getTimeInMillis(), "MM/dd E");
                // Drops the last character of the formatted weekday label.
                xVals[i] = xVals[i].substring(0, xVals[i].length() - 1);

                dateArr[i] = Util.covertDateLongToStr(calStart.getTimeInMillis(), "yyyy-MM-dd");
                calStart.add(Calendar.DAY_OF_MONTH, 1);

                // A day with no row or an empty step value gets zero in all three charts.
                if(stepMap.get(dateArr[i])==null || "".equals(stepMap.get(dateArr[i]))){
                    yVals[i] = "0";
                    yValsCal[i] = "0";
                    yValsDist[i] = "0";
                }else{
                    yVals[i] = (String) stepMap.get(dateArr[i]);

                    // Calories and distance are derived from the day's step text, and distance is
                    // rounded to two decimals.
                    yValsCal[i] = PedometerActivity.calCalories(yVals[i]) +"";
                    yValsDist[i] = Util.digitRound(PedometerActivity.calDistance(yVals[i]), 2) ;
                }
            }

            int lineColor = Color.BLACK;
            if(PedometerActivity.themeColorInt==1){
                lineColor = Color.WHITE ;
            }

            TextView stepTitle = (TextView) view.findViewById(R.id.titleStep);

            stepTitle.setText("Weekly Steps");

            // The maximum line is the target
            double targetSteps= Util.strToDouble(targetStepsStr);
            int fillColor = Color.RED;


            BarChart stepChart = (BarChart) view.findViewById(R.id.step_chart);

            // arrayToString keeps the day order, so a bar's x index is also its index in dateArr.
            ChartUtil.setBarChart(stepChart, Util.arrayToString(xVals, ","), Util.arrayToString(yVals, ","), lineColor, fillColor, true, targetStepsStr, targetSteps);
            stepChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    if (e == null || e.getVal() == 0)
                        return;
                    // The tapped day, in milliseconds at the start of that day, is passed together
                    // with the week's end time to PedometerHourlyChartActivity.
                    long ms = Util.covertDateStrTolong(dateArr[e.getXIndex()], "yyyy-MM-dd", Locale.US);

                    Intent activityIntent = new Intent(getActivity(), PedometerHourlyChartActivity.class);

                    Bundle bundle=new Bundle();
                    //add the elements into bundle
                    bundle.putLong("dateLong",ms);
                    bundle.putLong("calEndLong",calEndLong);
                    //add bundle into the intent
                    activityIntent.putExtras(bundle);
                    startActivity(activityIntent);
                }

                @Override
                public void onNothingSelected() {
                }
            });


            TextView caloriesTitle = (TextView) view.findViewById(R.id.titleCalories);

            caloriesTitle.setText("Weekly Calories");

            // targetSteps now holds the calorie limit derived from the daily step target.
            targetSteps= PedometerActivity.calCalories(targetStepsStr);

            BarChart caloriesChart = (BarChart) view.findViewById(R.id.calories_chart);

            ChartUtil.setBarChart(caloriesChart, Util.arrayToString(xVals, ","), Util.arrayToString(yValsCal, ","), lineColor, fillColor, true, targetSteps+"", targetSteps);
            // Calorie bars open the same hourly view as step bars.
            caloriesChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    if (e == null || e.getVal() == 0)
                        return;
                    long ms = Util.covertDateStrTolong(dateArr[e.getXIndex()], "yyyy-MM-dd", Locale.US);

                    Intent activityIntent = new Intent(getActivity(), PedometerHourlyChartActivity.class);

                    Bundle bundle=new Bundle();
                    //add the elements into bundle
                    bundle.putLong("dateLong",ms);
                    bundle.putLong("calEndLong",calEndLong);
                    //add bundle into the intent
                    activityIntent.putExtras(bundle);
                    startActivity(activityIntent);
                }

                @Override
                public void onNothingSelected() {
                }
            });



            TextView distTitle = (TextView) view.findViewById(R.id.titleDistance);
            distTitle.setText("Weekly Distance");

            // targetSteps is reused again, now for the distance limit, and its label is rounded to
            // two decimals.
            targetSteps= PedometerActivity.calDistance(targetStepsStr);

            BarChart distanceChart = (BarChart) view.findViewById(R.id.distance_chart);

            ChartUtil.setBarChart(distanceChart, Util.arrayToString(xVals, ","), Util.arrayToString(yValsDist, ","), lineColor, fillColor, true, Util.digitRound(targetSteps, 2), targetSteps);
            // Distance bars open the same hourly view, for the tapped day.
            distanceChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    if (e == null || e.getVal() == 0)
                        return;
                    long ms = Util.covertDateStrTolong(dateArr[e.getXIndex()], "yyyy-MM-dd", Locale.US);

                    Intent activityIntent = new Intent(getActivity(), PedometerHourlyChartActivity.class);

                    Bundle bundle=new Bundle();
                    //add the elements into bundle
                    bundle.putLong("dateLong",ms);
                    bundle.putLong("calEndLong",calEndLong);
                    //add bundle into the intent
                    activityIntent.putExtras(bundle);
                    startActivity(activityIntent);
                }

                @Override
                public void onNothingSelected() {
                }
            });

        }


    }


    /**
     * Creates a new ArrayListFragment for each position; the page count and tab titles come from
     * titles.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ArrayListFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within titles.
            return titles[position % titles.length];
        }
    }

}
