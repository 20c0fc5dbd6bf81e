/*
 * Shows one calendar year of step history as two monthly bar charts, steps and distance, with
 * yearly totals and averages below them. onCreateView renders the current year through updatePage,
 * and picking another year in the selectYear dialog runs updatePage again on the same view.
 * updatePage queries the year's rows into myData and resets counter to 0. It then calls drawChart,
 * which sums the rows per month, draws both charts and counts the months with data into counter.
 * Only after that does updatePage divide by counter for the monthly average. Tapping a nonzero bar
 * opens PedometerLineChartActivity for that month.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PedometerMonthFragment extends Fragment {
	/**
	 * Created in onCreate, so it exists before onCreateView runs the first query; every later year
	 * change reuses it.
	 */
	DbAdapter mDbAdapter;
	/**
	 * Filled by DbUtil.retrieveStep with one map per step row, read by drawChart through its
	 * "step" and "yyyy-MM-dd" keys; updatePage replaces it so rows from an earlier year never mix
	 * in.
	 */
	ArrayList<Map<String, String>> myData = new ArrayList<Map<String, String>>();
	/**
	 * Shared between drawChart, which increments it for each month that has summed steps, and
	 * updatePage, which uses it as the divisor for the average monthly distance.
	 */
	int counter = 0;

	/**
	 * Builds the fragment with an empty argument bundle.
	 */
	public static PedometerMonthFragment newInstance(int position) {
		PedometerMonthFragment f = new PedometerMonthFragment();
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
		View view = inflater.inflate(R.layout.pedometer_month, container,
				false);
		// The first render always shows the current calendar year.
		updatePage(Calendar.getInstance().get(Calendar.YEAR), view);
		return view;
	}

	/**
	 * Rebuilds the whole page for one year: query, charts, then the six summary fields, in that
	 * order.
	 */
	private void updatePage(int year, final View view) {
		myData = new ArrayList<Map<String, String>>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Moves to January 1 of the chosen year; the year range then runs from that midnight to
		// the next January 1.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		final long startYearLong = Util.getStartOfDayLong(cal);
		cal.add(Calendar.YEAR, 1); // add 1 year
		final long endYearLong = Util.getStartOfDayLong(cal);

		// Half-open range on the modified timestamp, so a row stamped exactly at next year's first
		// midnight belongs to the next year.
		final String whereClause = "modified" + ">="
				+ startYearLong + " AND " + "modified" + "<"
				+ endYearLong;
		Map<String, String> summaryMap = DbUtil.retrieveStep(mDbAdapter,
				whereClause, myData);
		// months with data are counted per displayed year
		counter = 0;
		// Must run after counter is reset and before finalCounter is read, or the monthly average
		// would use a stale or zero month count.
		drawChart(year, myData, view);
		// Integer division of the millisecond span by 86,400,000 ms per day; a span of exactly 365
		// days gives 365, the divisor for the daily average.
		int days = (int) (((endYearLong - startYearLong) / (1000 * 60 * 60 * 24)));
		TextView selectedYear = (TextView) view.findViewById(R.id.selectedYear);
		TextView avgDailySteps = (TextView) view
				.findViewById(R.id.avgDailySteps);
		TextView totalSteps = (TextView) view.findViewById(R.id.totalSteps);
		TextView avgDailyDistance = (TextView) view
				.findViewById(R.id.avgDailyDistance);
		TextView avgMonthDistance = (TextView) view
				.findViewById(R.id.avgMonthDistance);
		TextView totalDistance = (TextView) view
				.findViewById(R.id.totalDistance);
		selectedYear.setPaintFlags(selectedYear.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		selectedYear.setText("" + year);

		// Tapping the underlined year opens the year picker; the handler keeps this same root view
		// so the page is redrawn in place.
		selectedYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectYear(selectedYear, view);
			}
		});

		// A unit setting of "M" (any case) labels distances in km; every other value falls back to
		// mi.
		String unitStr = "mi";
		if ("M".equalsIgnoreCase(PedometerActivity.unit)) {
			unitStr = "km";
		}
		double dTotalSteps = Util.strToDouble(summaryMap.get("totalSteps"));
		// Averages over every day of the year, not just days with data: 73,000 steps in a 365-day
		// year give 200 a day.
		double dAvgDailySteps = dTotalSteps / (double) days;
		int finalCounter = counter;
		totalSteps.setText(Util.addCommaSeparator(dTotalSteps));
		totalDistance.setText(Util.roundOneDecimals(PedometerActivity
				.calDistance("" + dTotalSteps)) + " " + unitStr);

		avgDailySteps.setText(Util.addCommaSeparator(dAvgDailySteps));
		avgDailyDistance.setText(Util.roundOneDecimals(PedometerActivity
				.calDistance("" + dAvgDailySteps)) + " " + unitStr);
		// Example: 300,000 steps over 3 months with data average 100,000 steps a month before
		// conversion to distance. A year without data averages 0.
		avgMonthDistance.setText(Util.roundOneDecimals(PedometerActivity
				.calDistance("" + (finalCounter == 0 ? 0 : dTotalSteps / finalCounter))) + " " + unitStr);
	}

	/**
	 * Offers the years that have step rows, newest first, and redraws the page for the one
	 * confirmed with OK; Cancel changes nothing.
	 */
	private void selectYear(final TextView tv, final View view) {
		final ArrayList<String> yearList = new ArrayList<String>();
		DbUtil.retrieveYearList(mDbAdapter, yearList);
		// Reverse string order, which for four-digit years is newest first, so the preselected
		// entry 0 is the latest year.
		Collections.sort(yearList, Collections.reverseOrder());
		final String[] arrY = yearList.toArray(new String[0]);
		int selected = 0;
		new AlertDialog.Builder(getContext())
				.setTitle("Select Year")
				.setSingleChoiceItems(arrY, selected, null)
				.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Without step rows there is no year to pick.
								if (yearList.isEmpty()) return;
								int selectedPosition = ((AlertDialog) dialog)
										.getListView()
										.getCheckedItemPosition();
								// If the chosen entry does not parse as a number, 2025 is used
								// instead.
								final int userselectedYear = Util.strToInt(
										yearList.get(selectedPosition), 2025);

								updatePage(userselectedYear, view);
							}
						}).setNegativeButton(R.string.cancel, null).show();

	}

	/**
	 * Sums step rows into the 12 months of the given year, feeds both bar charts and wires their
	 * tap handlers; as a side effect it increments counter once per month with data.
	 */
	private void drawChart(final int year, ArrayList<Map<String, String>> list,
			final View view) {
		try {

			final String[] labels = new String[12];
			String[] values = new String[12];
			String[] valuesDistance = new String[12];
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> row = list.get(i);
				String step = row.get("step");
				String date = row.get("yyyy-MM-dd");
				// Characters 2 to 6 of the date give a "yy-MM" key, e.g. "2024-03-15" becomes
				// "24-03", matching the label format built below.
				String yearMonth = date.substring(2, 7);
				double d = Util.strToDouble(map.get(yearMonth));
				// Adds this row's steps to the month's running total, which is kept as a string in
				// the map.
				double dNew = d + Util.strToDouble(step);
				map.put(yearMonth, dNew + "");
			}

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, 0); // set to January
			for (int i = 0; i < 12; i++) {
				labels[i] = Util.covertDateLongToStr(cal.getTimeInMillis(),
						"yy-MM");
				cal.add(Calendar.MONTH, 1); // add 1 month
				// A month without an entry charts as 0 steps and 0 distance and is not counted in
				// counter.
				if (map.get(labels[i]) == null || "".equals(map.get(labels[i]))) {
					values[i] = "0";
					valuesDistance[i] = "0";
				} else {
					values[i] = map.get(labels[i]);
					double monthSteps = Util.strToDouble(map.get(labels[i]));
					valuesDistance[i] = PedometerActivity.calDistance("" + monthSteps) + "";
					counter++;
				}
				// The "yy-MM" label was needed only for the lookup; it is replaced by the
				// zero-padded month "01" to "12", which is both the axis text and the month part
				// of the date passed on a tap.
				if (i < 9) {
					labels[i] = "0" + (i + 1);
				} else {
					labels[i] = "" + (i + 1);
				}
			}

			int themeColor = Color.BLACK;
			// Theme value 1 draws the chart text in white instead of black.
			if (PedometerActivity.themeColorInt == 1) { // dark theme
				themeColor = Color.WHITE;
			}

			BarChart stepChart = (BarChart) view.findViewById(R.id.chart_step);
			// Labels and values are passed as comma-joined strings in month order, so index i on
			// the chart is month i + 1.
			ChartUtil.setBarChart(stepChart, Util.arrayToString(labels, ","),
					Util.arrayToString(values, ","), themeColor, Color.RED,
					true, null, 0);

			BarChart distanceChart = (BarChart) view
					.findViewById(R.id.chart_distance);
			ChartUtil.setBarChart(distanceChart,
					Util.arrayToString(labels, ","),
					Util.arrayToString(valuesDistance, ","), themeColor,
					Color.RED, true, null, 0);

			stepChart
					.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
						@Override
						public void onValueSelected(Entry value,
								int datasetIndex, Highlight h) {
							// Zero-height bars are ignored, so only months with steps open the
							// detail view.
							if (value != null && value.getVal() != 0) {
								int monthIndex = value.getXIndex();
								String selectedMonth = labels[monthIndex];
								Intent intent = new Intent(getActivity(),
										PedometerLineChartActivity.class);
								Bundle bundle = new Bundle();
								// Sends "year-MM", e.g. "2024-03", plus the chart source so the
								// detail screen knows which series was tapped.
								bundle.putString("dateStr", year + "-"
										+ selectedMonth);
								bundle.putString("fromWhere", "step_month");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

						@Override
						public void onNothingSelected() {

						}
					});

			distanceChart
					.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
						@Override
						public void onValueSelected(Entry value,
								int datasetIndex, Highlight h) {
							if (value != null && value.getVal() != 0) {
								int monthIndex = value.getXIndex();
								String selectedMonth = labels[monthIndex];
								Intent intent = new Intent(getActivity(),
										PedometerLineChartActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("dateStr", year + "-"
										+ selectedMonth);
								bundle.putString("fromWhere", "distance_month");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

						@Override
						public void onNothingSelected() {

						}
					});
		} catch (Exception e) {
			// Any failure while building the charts is only logged; charts and counter may then be
			// partly set.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
