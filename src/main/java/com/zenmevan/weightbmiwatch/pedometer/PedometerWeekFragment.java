/*
 * Shows weekly pedometer totals as two bar charts, steps and distance, five weeks per page, with
 * text summaries beneath. retrieveWeeklySteps reads every step row newest first, groups the rows
 * into weeks that start on the locale's first day of week, and fills the shared static myData
 * list. drawChart takes one page of weeks from that list, and updatePage adds the average, target
 * and total distance texts. The previous and next buttons change pageCounter, which drawChart
 * reads to pick the page. Tapping a bar opens PedometerWeeklyChartActivity for that week, and that
 * activity builds its pages from the same myData list.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmevan.weightbmiwatch.ChartUtil;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PedometerWeekFragment extends Fragment {

    /**
     * Pattern of the full week ranges stored under dateRangeFull, and the pattern
     * retrieveWeeklySteps uses to parse a week's end date back.
     */
    public static String dateFormat = "yyyy-MM-dd";


    public static PedometerWeekFragment newInstance(int page) {
        Bundle args = new Bundle();
        PedometerWeekFragment fragment = new PedometerWeekFragment();

        fragment.setArguments(args);
        return fragment;
    }

    DbAdapter mDbAdapter;
    /**
     * Number of five-week pages back from the newest; 0 shows the latest weeks, and the next
     * button never lets it drop below 0.
     */
    int pageCounter = 0;
    /**
     * Sum of the steps drawn on the current page. drawChart resets and refills it, and updatePage
     * reads it for the total distance, so it is only valid after drawChart has run.
     */
    double totalSteps = 0;
    /**
     * Maps each short MM/dd range drawn on the x axis to its full yyyy-MM-dd range, so a tapped
     * bar can be turned back into the range that PedometerWeeklyChartActivity matches. Entries
     * build up across pages.
     */
    Map<String, String> fullDateMap = new HashMap<>();

    public PedometerWeekFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // retrieveWeeklySteps opens and closes the adapter on each call, so here it is only
        // created.
        mDbAdapter = new DbAdapter(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.pedometer_week, container, false);

        // Fills the shared myData before the first draw; updatePage queries again and replaces the
        // list.
        myData = new ArrayList<>();
        retrieveWeeklySteps(mDbAdapter, "", myData);

        // drawChart picks the page by the pageCounter field, which is still 0 at this point.
        updatePage(0, view);

        final FloatingActionButton previousButton = view.findViewById(R.id.previousButton);
        final FloatingActionButton nextButton = view.findViewById(R.id.nextButton);

        // In theme 1 both paging buttons get a fixed tint in place of the layout's own.
        if(PedometerActivity.themeColorInt==1){
            previousButton.setBackgroundTintList(ColorStateList.valueOf(0xFF1DE9B6));
            nextButton.setBackgroundTintList(ColorStateList.valueOf(0xFF1DE9B6));
        }


        // Previous moves to older weeks by raising the page count. There is no upper limit, so
        // pages past the oldest data show zero bars with computed week labels.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageCounter ++;
                updatePage(pageCounter, view);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves toward newer weeks; at page 0 the counter is put back to 0 and
                // nothing is redrawn.
                pageCounter --;

                if( pageCounter <0){
                    pageCounter = 0;
                    return;
                }

                updatePage(pageCounter, view);
            }
        });

        return view;
    }

    /**
     * Re-reads every weekly total on each page change, redraws both charts, then fills the summary
     * texts. drawChart must run before the total distance text, because it recomputes totalSteps
     * for the page.
     */
    private void updatePage(int pageCounter, View view){
        myData = new ArrayList<>();
        Map<String, String> avgWeekly = retrieveWeeklySteps(mDbAdapter, "", myData);

        // chart
        drawChart(myData, view);

        // weekly steps

        TextView avgWeeklyStepsView= view.findViewById(R.id.avgWeeklySteps);
        TextView targetWeeklyDistanceView = view.findViewById(R.id.targetWeeklyDistance);
        TextView avgWeeklyDistanceView = view.findViewById(R.id.avgWeekDistance);
        TextView totalDistanceView = view.findViewById(R.id.totalDistance);

        // The unit label follows PedometerActivity.unit: "M" in any case shows km, and any other
        // value shows mi. calDistance does the conversion itself.
        String unit = "mi";

        if("M".equalsIgnoreCase(PedometerActivity.unit)){
            unit = "km";
        }

        String avgWeeklySteps = avgWeekly.get("avgWeeklySteps");
        avgWeeklyStepsView.setText(Util.addCommaSeparator(Util.strToDouble(avgWeeklySteps)));
        totalDistanceView.setText(Util.roundOneDecimals(PedometerActivity.calDistance(""+totalSteps)) + " " + unit);

        // The weekly target is seven times the daily step target; for example, a daily target of
        // 10000 gives 70000 steps, which calDistance then turns into a distance.
        targetWeeklyDistanceView.setText(Util.roundOneDecimals(PedometerActivity.calDistance(""+PedometerActivity.targetSteps*7))+ " " + unit);
        avgWeeklyDistanceView.setText(Util.roundOneDecimals(PedometerActivity.calDistance(avgWeeklySteps))+ " " + unit);

    }

    /**
     * Weeks drawn per page, which is also the step between pages in myData.
     */
    int barNum = 5;

    /**
     * Fills barNum slots with the page's weeks and hands them to ChartUtil reversed, so the oldest
     * week is leftmost. Any exception stops the drawing and is only printed.
     */
    private void drawChart(ArrayList<Map<String, String>> myData, View view){
        String stepString = "";

        try{

            final String[] xVals = new String[barNum ];
            String[] yVals = new String[barNum ];
            String[] yDistVals = new String[barNum ];
            totalSteps = 0;

            for (int i = 0; i < barNum ; i++) {

                // Every slot first gets a computed label for the week i weeks before the page
                // start, so slots without data are still labelled. Example: page 1, slot 2 gives
                // num = -2 - 5 = -7, the week seven weeks back. Each call needs a fresh Calendar
                // because getWeekPeriod changes the one it is given.
                xVals[i] = getWeekPeriod(Calendar.getInstance(), "MM/dd", -i + -pageCounter*barNum);

                yVals[i] = "0";
                yDistVals[i] = "0";
            }

            // myData is newest first, so slot i of page p is element p*barNum+i; page 1 uses
            // elements 5 to 9. The loop stops at the end of the list and leaves the remaining
            // slots at zero.
            for (int i = 0; i < barNum; i++) {
                if(pageCounter*barNum+i >= myData.size()){
                    break;
                }
                Map<String, String> map = myData.get(pageCounter*barNum+i);
                stepString = map.get("step");
                String dateRangeStr = map.get("dateRange");
                String dateRangeFullStr = map.get("dateRangeFull");
                // Remembered so that a tap on this week's bar can recover its yyyy-MM-dd range.
                fullDateMap.put(dateRangeStr, dateRangeFullStr);

                xVals[i] = (Util.strUtil(dateRangeStr));
                yVals[i] = ""+Util.strToDouble(stepString);
                yDistVals[i] = ""+PedometerActivity.calDistance(stepString);

                // Only weeks shown on this page add to totalSteps.
                totalSteps = totalSteps + Util.strToDouble(stepString);
            }


            int chartColor = Color.BLACK;
            if(PedometerActivity.themeColorInt==1){
                chartColor = Color.WHITE;
            }

            // The limit line is the weekly target, seven times the daily step target.
            double target = PedometerActivity.targetSteps*7;

            String targetStr = "" + target;
            //xVals, yVals, lineColor, fillColor, hasLimitLine, String limitLabel, double limitValue
            BarChart chart_step = (BarChart) view.findViewById(R.id.chart_step);
            // arrayToStringReverse puts slot 0, the newest week, at the right end of the chart.
            ChartUtil.setBarChart(chart_step, Util.arrayToStringReverse(xVals, ","), Util.arrayToStringReverse(yVals, ","), chartColor,  Color.RED, true, targetStr, target);

            // The distance chart uses the same labels, with the target converted to distance and
            // its label rounded to two decimals.
            double targetDistance = PedometerActivity.calDistance(targetStr);

            BarChart chart_distance = (BarChart) view.findViewById(R.id.chart_distance);
            ChartUtil.setBarChart(chart_distance, Util.arrayToStringReverse(xVals, ","), Util.arrayToStringReverse(yDistVals, ","), chartColor,  Color.RED, true, Util.digitRound(targetDistance,2), targetDistance);


            chart_step.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    // Bars with a value of zero open nothing.
                    if (e == null || e.getVal() == 0)
                        return;

                    // The chart's x order is the reverse of xVals, so the labels are rebuilt in
                    // reverse to map the entry's x index back to its label. Example: with five
                    // slots, x index 4 is xVals[0], the newest week.
                    List<String> listOfX = new ArrayList<>();
                    for (int i = 0; i < xVals.length; i++) {
                        listOfX.add(0, xVals[i]);
                    }

                    String date = listOfX.get(e.getXIndex());

                    String fullDate = fullDateMap.get(date);


                    Intent activityIntent = new Intent(getActivity(), PedometerWeeklyChartActivity.class);

                    // PedometerWeeklyChartActivity chooses its starting page by matching dateRange
                    // against each week's dateRangeFull.
                    Bundle bundle=new Bundle();
                    //add the elements into bundle
                    bundle.putString("dateRange",fullDate);
                    bundle.putString("fromWhere","step_week");
                    //add bundle into the intent
                    activityIntent.putExtras(bundle);


                    startActivity(activityIntent);
                }

                @Override
                public void onNothingSelected() {
                }
            });

            // Same lookup as the step chart: the labels are reversed to match the drawn order,
            // then the full range is passed on.
            chart_distance.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    if (e == null || e.getVal() == 0)
                        return;

                    List<String> listOfX = new ArrayList<>();
                    for (int i = 0; i < xVals.length; i++) {
                        listOfX.add(0, xVals[i]);
                    }

                    String date = listOfX.get(e.getXIndex());
                    String fullDate = fullDateMap.get(date);



                    Intent activityIntent = new Intent(getActivity(), PedometerWeeklyChartActivity.class);

                    Bundle bundle=new Bundle();
                    //add the elements into bundle
                    bundle.putString("dateRange",fullDate);
                    bundle.putString("fromWhere","step_week");
                    //add bundle into the intent
                    activityIntent.putExtras(bundle);

                    startActivity(activityIntent);
                }

                @Override
                public void onNothingSelected() {
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Groups step rows into calendar weeks and appends one map per week to aList, newest week
     * first, with the keys date, step, dateRange and dateRangeFull. It returns a map whose
     * avgWeeklySteps entry is the average weekly total, leaving out the newest and oldest weeks,
     * or N/A. The adapter is opened if needed and closed before the method returns.
     */
    public static Map<String, String> retrieveWeeklySteps(DbAdapter mDbAdapter, String conditions, List<Map<String, String>> aList) {
        if(!mDbAdapter.isDbOpen())
            mDbAdapter.open();

        // Rows come newest first, and that fixes the order of weekList and so of aList.
        Cursor cursor = mDbAdapter.fetchStep(conditions, "date DESC");
        Map<String, String> weeklyData= new HashMap<>();
        List<String> weekList = new ArrayList<>();
        List<String> dateRangeList = new ArrayList<>();

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int id_column_index = cursor.getColumnIndex("_id");
                int nameIndex = cursor.getColumnIndex("name");
                int genderIndex = cursor.getColumnIndex("gender");
                int stepIndex = cursor.getColumnIndex("step");
                int calIndex = cursor.getColumnIndex("calories");
                int activeTimeIndex = cursor.getColumnIndex("active_time");
                int dateIndex = cursor.getColumnIndex("date");
                int noteIndex = cursor.getColumnIndex("note");
                int modifiedIndex = cursor.getColumnIndex("modified");


                do {
                    String stepStr = cursor.getString(stepIndex);
                    Calendar calendar = Calendar.getInstance();

                    String date = cursor.getString(dateIndex);
                    String formatedDate = Util.strUtil(date);
                    // When the conversion yields 0, calendar keeps the current time, so the row
                    // counts toward the current week.
                    long dateLong = Util.covertDateStrTolong(formatedDate, "yyyy-MM-dd", Locale.US);
                    if(dateLong != 0){
                        calendar.setTimeInMillis(dateLong);
                    }

                    // c is moved to the locale's first day of the week. If that lands after the
                    // row's date, the week began seven days earlier, and the week number is taken
                    // from that day.
                    int week = calendar.get(Calendar.WEEK_OF_YEAR);
                    Calendar c  = (Calendar)calendar.clone();
                    c.set(Calendar.DAY_OF_WEEK, Calendar.getInstance().getFirstDayOfWeek());
                    if (c.after(calendar)) {
                        c.add(Calendar.DAY_OF_WEEK, -7);
                        week = c.get(Calendar.WEEK_OF_YEAR);
                    }

                    // The year is that of the week's first day, like the week number.
                    int year = c.get(Calendar.YEAR);

                    // getWeekPeriod changes calendar, so the week number has to be read before
                    // this call; c is a separate clone and is not affected.
                    String dateRange = getWeekPeriod(calendar, dateFormat, 0);
                    String weekStr = "Week " + week + " " + year;


                    // the first week of the year is labelled with the year of its last day
                    if(week == 1){
                        // Example: a week 1 that starts in late December takes the next year from
                        // its end date. If parsing fails, the label keeps the year of the week's
                        // first day.
                        try {
                            String weekEnd = dateRange.split(" - ")[1];
                            Calendar weekEndCal = Calendar.getInstance();
                            weekEndCal.setTime(new SimpleDateFormat(dateFormat, Locale.US).parse(weekEnd));
                            year = weekEndCal.get(Calendar.YEAR);
                            weekStr = "Week " + week + " " + year;
                        } catch (Exception pe) {
                            pe.printStackTrace();
                        }
                    }



                    // weekList holds each week once, in the order first seen, and dateRangeList
                    // stays index-aligned with it.
                    if (!weekList.contains(weekStr)) {
                        weekList.add(weekStr);
                        dateRangeList.add(dateRange);
                    }

                    // Totals are kept as text. The first row of a week stores its step string, and
                    // later rows add to the parsed value; rows of 4000 and 5000 in one week give
                    // 9000.0.
                    String weekTotalStr = weeklyData.get(weekStr);
                    if (weekTotalStr == null){
                        weeklyData.put(weekStr, Util.strUtil(stepStr));
                    }else{
                        double weekTotal = Util.strToDouble(weeklyData.get(weekStr));

                        weeklyData.put(weekStr, weekTotal + Util.strToDouble(stepStr)+ ""  );
                    }

                } while (cursor.moveToNext());



            }
        }

        double totalAvg = 0;

        for(int i=0; i< weekList.size(); i++){
            Map<String, String> map = new HashMap<>();
            String weekStr = weekList.get(i);

            String weeklySteps = Util.utlStr(weeklyData.get(weekStr));

            if("".equals(weeklySteps)){
                weeklySteps = "0";
            }

            map.put("date", weekStr);
            map.put("step", Util.strToInt(weeklySteps, 0)+ "");

            String dateRangeFull = dateRangeList.get(i); // yyyy-MM-dd - yyyy-MM-dd
            String[] dateRangeFullArr = dateRangeFull.split(" - ");

            // A full yyyy-MM-dd - yyyy-MM-dd range becomes MM/dd - MM/dd for the axis label.
            String dateRange = Util.convertDateFormat(dateRangeFullArr[0], dateFormat, "MM/dd") + " - " + Util.convertDateFormat(dateRangeFullArr[1], dateFormat, "MM/dd");
            map.put("dateRange", dateRange);
            map.put("dateRangeFull", dateRangeFull);

            // With more than two weeks, the newest and oldest are left out of the average.
            // Example: weeks of 3000, 50000, 40000 and 1000 steps average (50000 + 40000) / 2 =
            // 45000.
            if(weekList.size() >2 ){
                if(i==0 || i== weekList.size() -1){
                    //ignore these two weeks
                }else{
                    totalAvg = totalAvg + Util.strToDouble(weeklySteps);
                }
            }
            aList.add(map);
        }

        double avgWeekySteps = 0;
        if(weekList.size() >2 ){
            avgWeekySteps = totalAvg / (weekList.size() - 2);
        }

        Map<String, String> avgMap = new HashMap<>();
        // Two or fewer weeks, or an average of exactly 0, is reported as N/A.
        if(avgWeekySteps == 0){
            avgMap.put("avgWeeklySteps", "N/A");
        }else{
            avgMap.put("avgWeeklySteps", avgWeekySteps + "");
        }

        if (null != cursor) {
            cursor.close();
        }
        mDbAdapter.close();
        return avgMap;
    }

    /**
     * Shared newest-first week list. PedometerWeeklyChartActivity builds its pages from it, so it
     * must be filled before that activity starts.
     */
    public static ArrayList<Map<String, String>> myData = new ArrayList<>();

    /**
     * Returns "start - end" for the week num weeks away from instance, with both dates formatted
     * by dateFormat. instance is moved num*7 days, snapped back to the locale's first day of week,
     * then moved forward six days, so the caller's Calendar ends on the week's last day. Example:
     * num = -1 with MM/dd gives the previous week as MM/dd - MM/dd. On any exception it returns
     * the fixed text Weekly Expense.
     */
    public static String getWeekPeriod(Calendar instance, String dateFormat, int num) {
        String periodStr = "Weekly Expense";
        try {
            SimpleDateFormat mdformat = new SimpleDateFormat(dateFormat, Locale.US);

            instance.add(Calendar.DAY_OF_WEEK, num * 7);

            Calendar c  = (Calendar)instance.clone();
            // Setting DAY_OF_WEEK can move the date forward; when the start lands after the
            // shifted date, it steps back one week so the range contains that date.
            instance.set(Calendar.DAY_OF_WEEK, Calendar.getInstance().getFirstDayOfWeek());
            if (instance.after(c)) {
                instance.add(Calendar.DAY_OF_WEEK, -7);
            }


            long starDateLong = new Long(instance.getTimeInMillis());
            periodStr = mdformat.format(new Date(starDateLong));

            instance.add(Calendar.DAY_OF_MONTH, +6);

            long endDateLong = new Long(instance.getTimeInMillis());
            String endDate = mdformat.format(new Date(endDateLong));

            periodStr = periodStr + " - "  + endDate;

        }catch (Exception e){
            e.printStackTrace();
            return "Weekly Expense";
        }

        return periodStr;
    }

}
