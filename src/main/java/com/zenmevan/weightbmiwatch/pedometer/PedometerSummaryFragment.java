/*
 * Fills the pedometer summary with four cards (last 7 days, last 30 days, year to date, and a
 * daily average from the 7-day data), each showing steps, distance, calories and walking time.
 * onCreateView moves a single Calendar backwards step by step to build each date range, queries
 * step totals through DbUtil.retrieveStep, and hands them to displaySummary for formatting.
 * displaySummary turns steps into distance through a height-keyed steps-per-mile table and the
 * stored weight and unit settings. Tapping a card opens the matching detail screen.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class PedometerSummaryFragment extends Fragment {
	/**
	 * Set in onCreate; onCreateView declares its own local adapter of the same name, so the
	 * queries there go through that local one.
	 */
	DbAdapter mDbAdapter;
	ArrayList<Map<String, String>> myData = new ArrayList<Map<String, String>>();

	/**
	 * Builds the fragment with an empty argument bundle.
	 */
	public static PedometerSummaryFragment newInstance(int position) {
		PedometerSummaryFragment f = new PedometerSummaryFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mDbAdapter = new DbAdapter(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pedometer_summary, container,
				false);

		TextView avgDailyStep = (TextView) view
				.findViewById(R.id.avgDailyStep);
		TextView avgDailyDistance = (TextView) view
				.findViewById(R.id.avgDailyDistance);
		TextView avgDailyCalories = (TextView) view
				.findViewById(R.id.avgDailyCalories);
		TextView avgDailyWalkingTime = (TextView) view
				.findViewById(R.id.avgDailyWalkingTime);

		TextView last7DaysStep = (TextView) view
				.findViewById(R.id.last7DaysStep);
		TextView last7DaysDistance = (TextView) view
				.findViewById(R.id.last7DaysDistance);
		TextView last7DaysCalories = (TextView) view
				.findViewById(R.id.last7DaysCalories);
		TextView last7DaysWalkingTime = (TextView) view
				.findViewById(R.id.last7DaysWalkingTime);

		TextView last30DaysStep = (TextView) view
				.findViewById(R.id.last30DaysStep);
		TextView last30DaysDistance = (TextView) view
				.findViewById(R.id.last30DaysDistance);
		TextView last30DaysCalories = (TextView) view
				.findViewById(R.id.last30DaysCalories);
		TextView last30DaysWalkingTime = (TextView) view
				.findViewById(R.id.last30DaysWalkingTime);

		TextView ytdStep = (TextView) view.findViewById(R.id.ytdStep);
		TextView ytdDistance = (TextView) view.findViewById(R.id.ytdDistance);
		TextView ytdCalories = (TextView) view.findViewById(R.id.ytdCalories);
		TextView ytdWalkingTime = (TextView) view
				.findViewById(R.id.ytdWalkingTime);

		DbAdapter mDbAdapter = new DbAdapter(this.getActivity());

		// last 7 days
		Calendar cal = Calendar.getInstance();
		// Midnight today. After six days are subtracted, the range runs from midnight six days
		// back to the end of today: today and the six days before it.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.add(Calendar.DAY_OF_YEAR, -6); // today and the 6 days before it

		long startDateLong = cal.getTimeInMillis();
		long todayLong = Util.getEndOfDayLong();
		// The lower bound is strict, so a row stamped exactly at the starting midnight falls
		// outside the range.
		String sql = "modified" + ">" + startDateLong + " AND "
				+ "modified" + "<=" + todayLong;
		Map<String, String> map = DbUtil.retrieveStep(mDbAdapter, sql, myData);
		double totalActiveTime = Util.strToDouble(map.get("totalActiveTime"));
		double totalSteps = Util.strToDouble(map.get("totalSteps"));
		// Always divided by 7, even if some days have no rows: 14,000 steps over the week give
		// 2,000 a day.
		double avgSteps = totalSteps / 7;
		double avgTotalActiveTime = totalActiveTime / 7;
		// The daily card shows the averaged 7-day figures, while the weekly card below gets the
		// raw totals.
		displaySummary(avgSteps, avgTotalActiveTime, avgDailyStep,
				avgDailyDistance, avgDailyCalories, avgDailyWalkingTime);
		LinearLayout avgDailyLayout = (LinearLayout) view
				.findViewById(R.id.dailyLayout);
		avgDailyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						PedometerHourlyChartActivity.class);
				Bundle bundle = new Bundle();
				// The hourly chart is opened for the current moment.
				bundle.putLong("dateLong", System.currentTimeMillis());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		displaySummary(totalSteps, totalActiveTime, last7DaysStep,
				last7DaysDistance, last7DaysCalories, last7DaysWalkingTime);

		LinearLayout last7DaysLayout = (LinearLayout) view
				.findViewById(R.id.weeklyLayout);
		last7DaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						PedometerWeeklyMonthly.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.weekly_activity));
				bundle.putString("period", "weekly");
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// last 30 days: today and the 29 before it, counting the 6 already subtracted
		cal.add(Calendar.DAY_OF_YEAR, 6 - 29);
		// The calendar is still at midnight, now 29 days before today, so this range covers 30
		// days including today.
		startDateLong = cal.getTimeInMillis();
		sql = "modified" + ">" + startDateLong + " AND "
				+ "modified" + "<=" + Util.getEndOfDayLong();
		map = DbUtil.retrieveStep(mDbAdapter, sql, myData);
		// Reuses the 7-day variable; from here on it holds the 30-day active time.
		totalActiveTime = Util.strToDouble(map.get("totalActiveTime"));
		double totalSteps30Days = Util.strToDouble(map.get("totalSteps"));
		displaySummary(totalSteps30Days, totalActiveTime, last30DaysStep,
				last30DaysDistance, last30DaysCalories, last30DaysWalkingTime);
		LinearLayout last30DaysLayout = (LinearLayout) view
				.findViewById(R.id.monthlyLayout);
		last30DaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						PedometerWeeklyMonthly.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.monthly_activity));
				bundle.putString("period", "monthly");
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// year to date, starting January 1st of the current year
		cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		// The 30-day step may have crossed into the previous year (on January 10 it lands in
		// mid-December), so the year is set back to the current one before going to day 1, which
		// keeps the range on this year's January 1 at midnight.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		startDateLong = cal.getTimeInMillis();
		long endDateLong = Util.getEndOfDayLong();
		// Unlike the 7- and 30-day queries, this range includes its starting midnight; the same
		// clause is handed to the history screen, so both show the same rows.
		final String ytdWhereClause = "modified" + ">="
				+ startDateLong + " AND " + "modified" + "<="
				+ endDateLong;
		map = DbUtil.retrieveStep(mDbAdapter, ytdWhereClause, myData);
		totalActiveTime = Util.strToDouble(map.get("totalActiveTime"));
		double ytdTotalSteps = Util.strToDouble(map.get("totalSteps"));
		displaySummary(ytdTotalSteps, totalActiveTime, ytdStep, ytdDistance,
				ytdCalories, ytdWalkingTime);
		LinearLayout ytdLayout = (LinearLayout) view.findViewById(R.id.ytdLayout);
		ytdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						PedometerHistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.year_to_date));
				bundle.putString("whereClause", ytdWhereClause);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		return view;
	}

	/**
	 * Formats one card from a step total and an active time in milliseconds; exceptions are only
	 * logged, leaving the card's views as they were.
	 */
	private void displaySummary(double totalSteps, double totalActiveTime,
			TextView stepTv, TextView distanceTv, TextView caloriesTv,
			TextView walkingTimeTv) {
		try {
			Map<String, String> stepsMap = Util.getTitleMap(
					PedometerActivity.stepsPerMile, ",");
			// The steps-per-mile table is looked up by height as a whole number, with 65 used when
			// the height does not parse.
			double stepsPerMile = Util.strToDouble(stepsMap.get(""
					+ Util.strToInt(PedometerActivity.height, 65)));
			double distance = totalSteps / stepsPerMile;
			// Calories are 0.57 per mile per unit of weight: 10,000 steps at 2,000 steps per mile
			// are 5 mi, and at a weight of 150 that gives 427.5 cal.
			double calories = 0.57 * distance
					* Util.strToDouble(PedometerActivity.weight);

			// Distance is computed in miles; only unit "I" keeps miles, and any other setting is
			// converted to km at 1.60934 km per mile.
			if ("I".equals(PedometerActivity.unit)) {
				distanceTv.setText(Util.roundOneDecimals(distance) + " mi");
			} else {
				distanceTv.setText(Util.roundOneDecimals(distance * 1.60934)
						+ " km");
			}

			stepTv.setText(Util.addCommaSeparator(totalSteps));
			caloriesTv.setText(Util.roundOneDecimals(calories) + " cal");

			// The milliseconds are turned into whole seconds. Example: 5,430,000 ms is 5,430 s,
			// shown as "1h 30m ", and leftover seconds are dropped.
			int totalActiveTimeInt = (int) (totalActiveTime / 1000);
			// Whole hours first; the remainder in seconds is then divided by 60 for the minutes.
			int hour = totalActiveTimeInt / 3600;
			walkingTimeTv.setText(hour + "h "
					+ (totalActiveTimeInt - (hour * 3600)) / 60 + "m ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
