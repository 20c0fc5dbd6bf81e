/*
 * Builds weekly or monthly step summaries from the pedometer table and shows them in a list.
 * onCreate reads the "period" extra and calls one of the two static retrieve methods. Each method
 * walks the step rows, groups them under a period label, sums steps, calories and active time for
 * each group, then appends one display map per group to the caller's list. getWeekPeriod and
 * getMonthPeriod turn a record's Calendar into a "start - end" range string, using the configured
 * first day of the week or month. The map keys are what onCreate binds to the row layout.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.ColorAlternatvieAdapter;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PedometerWeeklyMonthly extends AppCompatActivity {

    private Context myApp = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.listview);

        ListView listView = findViewById(R.id.listview);
        Util.setupInsets(this);

        String title = getIntent().getStringExtra("title");
        setTitle(title);

        DbAdapter dbAdapter = new DbAdapter(this);

        List<Map<String, String>> exerciseList = new ArrayList<Map<String, String>>();
        // Only "weekly" or "monthly", in any case, fill the list; any other or missing value
        // leaves it empty. Both calls pass a null where, so every pedometer row is read, newest
        // first.
        String period = getIntent().getStringExtra("period");
        if ("weekly".equalsIgnoreCase(period)) {
            retrieveWeeklyActivities(dbAdapter, null, exerciseList, "modified DESC");
        }
        if ("monthly".equalsIgnoreCase(period)) {
            retrieveMonthlyActivities(dbAdapter, null, exerciseList, "modified DESC");
        }

        // create the grid item mapping
        String[] from = new String[]{"step", "mile", "calories", "activeTime", "dateRange"};
        // Each key in from is bound to the view at the same position in to; the "date" key that
        // the retrieval methods also add is not shown.
        int[] to = new int[]{R.id.step, R.id.mile, R.id.calories, R.id.activeTime, R.id.dateRange};

        // prepare the list of all records
        ColorAlternatvieAdapter adapter = new ColorAlternatvieAdapter(myApp, exerciseList, R.layout.pedometer_activity_row, from, to);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Groups every fetched row into the week that holds its modified time and appends one map per
     * week to exerciseList, in the order weeks are first met, so with "modified DESC" the newest
     * week comes first. exerciseList is appended to, not cleared. The adapter is opened if needed
     * and closed together with the cursor on return, so a caller reusing the adapter must reopen
     * it.
     */
    public static void retrieveWeeklyActivities(DbAdapter dbAdapter, String where, List<Map<String, String>> exerciseList, String orderBy) {
        Map<String, String> map;
        if (!dbAdapter.isDbOpen()) {
            dbAdapter.open();
        }
        Cursor cursor = dbAdapter.fetchStep(where, orderBy);
        // Running totals per week label, kept as formatted strings and re-summed through
        // Util.addAmount as each later row arrives.
        Map<String, String> sumSteps = new HashMap<String, String>();
        Map<String, String> sumCalories = new HashMap<String, String>();
        Map<String, String> sumActiveTime = new HashMap<String, String>();
        // dateList and dateRangeList grow together, so index i of one matches index i of the
        // other.
        List<String> dateList = new ArrayList<String>();
        List<String> dateRangeList = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            int kStep = cursor.getColumnIndex("step");
            int kCalories = cursor.getColumnIndex("calories");
            int kActiveTime = cursor.getColumnIndex("active_time");
            int kModified = cursor.getColumnIndex("modified");

            do {
                String step = cursor.getString(kStep);
                String calories = cursor.getString(kCalories);
                long activeTime = cursor.getLong(kActiveTime);
                long modified = cursor.getLong(kModified);
                // A row whose stored calories read as zero gets an estimate from its step count.
                if (Util.strToDouble(calories) == 0) {
                    calories = "" + PedometerActivity.calCalories(step);
                }
                Calendar cal = Calendar.getInstance();
                // A modified of 0 leaves cal at the current time, so such rows count toward the
                // present week.
                if (modified != 0) {
                    cal.setTimeInMillis(modified);
                }
                int weekNo = cal.get(Calendar.WEEK_OF_YEAR);
                Calendar mCalendar = (Calendar) cal.clone();
                // Calendar.set(DAY_OF_WEEK) stays inside the Calendar's own locale week, which can
                // land after the record. For instance, with a Monday start and a Sunday record in
                // a Sunday-first locale it jumps to the following Monday, so 7 days are subtracted
                // and the week number is read from that start day instead.
                mCalendar.set(Calendar.DAY_OF_WEEK, PedometerConstants.firstDayOfWeek);
                if (mCalendar.after(cal)) {
                    mCalendar.add(Calendar.DAY_OF_WEEK, -7);
                    weekNo = mCalendar.get(Calendar.WEEK_OF_YEAR);
                }
                // The year is that of the week's first day, like the week number.
                int year = mCalendar.get(Calendar.YEAR);

                // getWeekPeriod changes cal in place, so the week number and year must be read
                // before this call.
                String dateRange = getWeekPeriod(cal, 0);
                String date = "Week " + weekNo + " " + year;
                if (weekNo == 1) {
                    // week 1 may start in the previous year; label it with the year of its last day
                    try {
                        String[] range = dateRange.split(" - ");
                        Calendar sCal = Calendar.getInstance();
                        DateFormat mMonthDateFormat = new SimpleDateFormat(PedometerConstants.dateFormat, Locale.US);
                        Date mEndDate = mMonthDateFormat.parse(range[1]);
                        sCal.setTime(mEndDate);
                        year = sCal.get(Calendar.YEAR);
                        date = "Week " + weekNo + " " + year;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only the first row of a week stores its range; later rows of the same week
                // produce the same range.
                if (!dateList.contains(date)) {
                    dateList.add(date);
                    dateRangeList.add(dateRange);
                }
                String val = sumSteps.get(date);
                if (val == null) {
                    // The first row seeds the total; later rows are added to it, and the step
                    // total is cut to an int before comma formatting.
                    sumSteps.put(date, Util.addCommaSeparator(Util.strToLong(step)));
                } else {
                    double amt = Util.addAmount(val, step);
                    sumSteps.put(date, Util.addCommaSeparator((int) amt));
                }

                val = sumCalories.get(date);
                if (val == null) {
                    sumCalories.put(date, Util.strUtil(calories));
                } else {
                    double amt = Util.addAmount(val, calories);
                    sumCalories.put(date, Util.addCommaSeparator(Util.roundOneDecimals(amt)));
                }

                val = sumActiveTime.get(date);
                if (val == null) {
                    // Active time is in milliseconds, as the division by 1000 further down shows.
                    sumActiveTime.put(date, "" + activeTime);
                } else {
                    double amt = Util.addAmount(val, "" + activeTime);
                    sumActiveTime.put(date, "" + amt);
                }

            } while (cursor.moveToNext());
        }

        // Builds one row map per week in first-seen order; an empty total falls back to "0".
        for (int i = 0; i < dateList.size(); i++) {
            map = new HashMap<String, String>();
            String date = dateList.get(i);
            String totalSteps = Util.utlStr(sumSteps.get(date));
            String totalCalories = Util.utlStr(sumCalories.get(date));
            String activeTime = Util.utlStr(sumActiveTime.get(date));
            if ("".equals(totalSteps)) {
                totalSteps = "0";
            }
            if ("".equals(totalCalories)) {
                totalCalories = "0";
            }
            if ("".equals(activeTime)) {
                activeTime = "0";
            }
            map.put("dateRange", dateRangeList.get(i));
            map.put("date", date);
            map.put("step", totalSteps);
            map.put("calories", totalCalories + " cal");
            // Converts milliseconds to whole hours and leftover minutes, dropping seconds:
            // 5,430,000 ms is 5430 s, giving 1 h and (5430 - 3600) / 60 = 30 m, shown as "1h 30m
            // ".
            int seconds = Util.strToInt(activeTime, 0) / 1000;
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            map.put("activeTime", hours + "h " + minutes + "m ");
            // Steps per mile come from the comma-separated PedometerActivity.stepsPerMile table
            // keyed by height, with 65 used when height does not parse. 10000 steps at 2000 per
            // mile give 5.0 mi, or 8.0 km after the 1.60934 factor when unit is not "I".
            String stepsPerMileStr = Util.getTitleMap(PedometerActivity.stepsPerMile, ",").get("" + Util.strToInt(PedometerActivity.height, 65));
            double mile = Util.strToDouble(totalSteps)/Util.strToDouble(stepsPerMileStr);
            if ("I".equals(PedometerActivity.unit)) {
                map.put("mile", Util.roundOneDecimals(mile) + " mi");
            } else {
                //Km
                map.put("mile", Util.roundOneDecimals(mile*1.60934) + " km");
            }
            exerciseList.add(map);
        }

        if (cursor != null) {
            cursor.close();
        }
        dbAdapter.close();
    }

    /**
     * Returns "start - end" for the week holding cal, shifted by changeWeek weeks, with both ends
     * formatted by PedometerConstants.dateFormat. cal is changed in place and ends on the week's
     * last day. On any exception it returns a fixed label instead of a range.
     */
    public static String getWeekPeriod(Calendar cal, int changeWeek) {
        try {
            DateFormat mWeekDateFormat = new SimpleDateFormat(PedometerConstants.dateFormat, Locale.US);
            cal.add(Calendar.DAY_OF_WEEK, changeWeek * 7);
            // Copy of the target day, used to detect when setting the week's start day overshoots
            // it.
            Calendar tempCal = (Calendar) cal.clone();

            cal.set(Calendar.DAY_OF_WEEK, PedometerConstants.firstDayOfWeek);
            if (cal.after(tempCal)) {
                cal.add(Calendar.DAY_OF_WEEK, -7);
            }
            Date mStartDate = new Date(new Long(cal.getTimeInMillis()));
            String dateRange = "" + mWeekDateFormat.format(mStartDate);

            // The range is inclusive: six days after the start is the last day of the seven-day
            // week.
            cal.add(Calendar.DATE, 6);
            dateRange += " - " + (new SimpleDateFormat(PedometerConstants.dateFormat, Locale.US)).format(new Date(new Long(cal.getTimeInMillis())));
            return dateRange;
        } catch (Exception e) {
            e.printStackTrace();
            return "Weekly Steps";
        }
    }

    /**
     * Same aggregation as retrieveWeeklyActivities, but rows are grouped by the calendar month of
     * modified. The adapter is likewise closed on return and exerciseList is only appended to.
     */
    public static void retrieveMonthlyActivities(DbAdapter dbAdapter, String where, List<Map<String, String>> exerciseList, String orderBy) {
        Map<String, String> map;
        if (!dbAdapter.isDbOpen()) {
            dbAdapter.open();
        }
        Cursor cursor = dbAdapter.fetchStep(where, orderBy);
        Map<String, String> sumSteps = new HashMap<String, String>();
        Map<String, String> sumCalories = new HashMap<String, String>();
        Map<String, String> sumActiveTime = new HashMap<String, String>();
        List<String> dateList = new ArrayList<String>();
        List<String> dateRangeList = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            int kStep = cursor.getColumnIndex("step");
            int kCalories = cursor.getColumnIndex("calories");
            int kActiveTime = cursor.getColumnIndex("active_time");
            int kModified = cursor.getColumnIndex("modified");

            do {
                String step = cursor.getString(kStep);
                String calories = cursor.getString(kCalories);
                long activeTime = cursor.getLong(kActiveTime);
                long modified = cursor.getLong(kModified);

                if (Util.strToDouble(calories) == 0) {
                    calories = "" + PedometerActivity.calCalories(step);
                }

                Calendar cal = Calendar.getInstance();
                if (modified != 0) {
                    cal.setTimeInMillis(modified);
                }

                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                // getMonthPeriod works on copies, so cal is left unchanged here.
                String dateRange = getMonthPeriod(cal, 0);
                // Calendar.MONTH is 0-based, hence the +1: a March row is labelled with its year
                // followed by "-3".
                String date = year + "-" + (month+1);

                if (!dateList.contains(date)) {
                    dateList.add(date);
                    dateRangeList.add(dateRange);
                }
                String val = sumSteps.get(date);
                if (val == null) {
                    sumSteps.put(date, Util.addCommaSeparator(Util.strToLong(step)));
                } else {
                    double amt = Util.addAmount(val, step);
                    sumSteps.put(date, Util.addCommaSeparator((int) amt));
                }

                val = sumCalories.get(date);
                if (val == null) {
                    sumCalories.put(date, Util.strUtil(calories));
                } else {
                    double amt = Util.addAmount(val, calories);
                    sumCalories.put(date, Util.addCommaSeparator(Util.roundOneDecimals(amt)));
                }

                val = sumActiveTime.get(date);
                if (val == null) {
                    sumActiveTime.put(date, "" + activeTime);
                } else {
                    double amt = Util.addAmount(val, "" + activeTime);
                    sumActiveTime.put(date, "" + amt);
                }
            } while (cursor.moveToNext());
        }

        // Same row building as the weekly version, with one map per month in first-seen order.
        for (int i = 0; i < dateList.size(); i++) {
            map = new HashMap<String, String>();
            String date = dateList.get(i);
            String totalSteps = Util.utlStr(sumSteps.get(date));
            String totalCalories = Util.utlStr(sumCalories.get(date));
            String activeTime = Util.utlStr(sumActiveTime.get(date));
            if ("".equals(totalSteps)) {
                totalSteps = "0";
            }
            if ("".equals(totalCalories)) {
                totalCalories = "0";
            }
            if ("".equals(activeTime)) {
                activeTime = "0";
            }
            map.put("dateRange", dateRangeList.get(i));
            map.put("date", date);
            map.put("step", totalSteps);
            map.put("calories", totalCalories + " cal");

            int seconds = Util.strToInt(activeTime, 0) / 1000;
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            map.put("activeTime", hours + "h " + minutes + "m ");

            // Distance uses the same height-keyed steps-per-mile lookup and unit switch as the
            // weekly list.
            String stepsPerMileStr = Util.getTitleMap(PedometerActivity.stepsPerMile, ",").get("" + Util.strToInt(PedometerActivity.height, 65));
            double mile = Util.strToDouble(totalSteps)/Util.strToDouble(stepsPerMileStr);
            if ("I".equals(PedometerActivity.unit)) {
                map.put("mile", Util.roundOneDecimals(mile) + " mi");
            } else {
                //Km
                map.put("mile", Util.roundOneDecimals(mile*1.60934) + " km");
            }
            exerciseList.add(map);
        }

        if (cursor != null) {
            cursor.close();
        }
        // Closes the adapter even when the caller had opened it.
        dbAdapter.close();
    }

    /**
     * Returns "start - end" for the month period holding cal, shifted by changeMonth months, where
     * each period starts on PedometerConstants.firstDayOfMonth; cal itself is left unchanged. With
     * a start day of 15, a record on day 10 finds day 15 still ahead, so the period runs from day
     * 15 of the previous month to day 14 of this one. A record on day 20 gets day 15 of its month
     * to day 14 of the next.
     */
    public static String getMonthPeriod(Calendar cal, int changeMonth) {
        try {
            DateFormat mMonthDateFormat = new SimpleDateFormat(PedometerConstants.dateFormat, Locale.US);
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTimeInMillis(cal.getTimeInMillis());
            tempCal.add(Calendar.MONTH, changeMonth);
            tempCal.set(Calendar.DAY_OF_MONTH, PedometerConstants.firstDayOfMonth);
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(cal.getTimeInMillis());
            curCal.add(Calendar.MONTH, 0);
            curCal.set(Calendar.DAY_OF_MONTH, PedometerConstants.firstDayOfMonth);
            // If that start day in cal's own month is still ahead of cal, the period begins one
            // month earlier.
            if (curCal.after(cal)) {
                tempCal.add(Calendar.MONTH, -1);
            }

            Date mStartDate = new Date(new Long(tempCal.getTimeInMillis()));
            String dateRange = "" + mMonthDateFormat.format(mStartDate);

            // One month past the start, minus a day, gives the inclusive end date.
            tempCal.add(Calendar.MONTH, 1);
            tempCal.add(Calendar.DATE, -1);
            Date mEndDate = new Date(new Long(tempCal.getTimeInMillis()));
            dateRange += " - " + mMonthDateFormat.format(mEndDate);
            return dateRange;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception a fixed label is returned instead of a range.
            return "Monthly Expense";
        }
    }
}
