/*
 * Draws a line chart of daily pedometer values. onCreate picks the rows from the "fromWhere"
 * intent extra: a month of stored rows fetched by a time range for the step or distance month
 * views, or otherwise the shared list in PedometerHistoryFragment.myData. The menu handler changes
 * the label and selectedChart fields and redraws from that shared list. setData reads those two
 * fields to build the points, an average limit line and the axis and legend styling, and
 * getDataSet styles the single series.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PedometerLineChartActivity extends AppCompatActivity {

	private LineChart mChart;
	DbAdapter mDbAdapter;
	private Context myApp = this;
	int textColor = Color.BLACK;
	String label = "step";
	/**
	 * setData reads label and selectedChart, so both must be set before each call. selectedChart
	 * picks which map value becomes the y value.
	 */
	String selectedChart = "step";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.setHomeTheme(this);

		setContentView(R.layout.pedometer_linechart);

		Toolbar appbar = findViewById(R.id.toolbar);
		setSupportActionBar(appbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mDbAdapter = new DbAdapter(this);

		String fromWhere = getIntent().getStringExtra("fromWhere");

		if ("step_month".equalsIgnoreCase(fromWhere)) {
			// Appending "-01" to dateStr makes the first day of that month, parsed with the
			// "yyyy-MM-dd" pattern in the US locale.
			long longTime = Util.covertDateStrTolong(getIntent().getStringExtra("dateStr") + "-01", "yyyy-MM-dd", Locale.US);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(longTime);
			// The start of the month's first day is the lower bound of the query.
			long timeSt1 = Util.getStartOfDayLong(cal);
			// Both comparisons are strict. The upper bound is the start of the following month.
			cal.add(Calendar.MONTH, 1);
			String selectDate = "modified>" + timeSt1 + " AND modified<" + Util.getStartOfDayLong(cal);

			List<Map<String, String>> dataList = new ArrayList<>();
			DbUtil.retrieveStep(mDbAdapter, selectDate, dataList);

			label = "Monthly Step";
			setData(dataList);
			return;
		}

		if ("distance_month".equalsIgnoreCase(fromWhere)) {
			long longTime = Util.covertDateStrTolong(getIntent().getStringExtra("dateStr") + "-01", "yyyy-MM-dd", Locale.US);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(longTime);
			long timeSt1 = Util.getStartOfDayLong(cal);
			cal.add(Calendar.MONTH, 1);
			String selectDate = "modified>" + timeSt1 + " AND modified<" + Util.getStartOfDayLong(cal);

			List<Map<String, String>> dataList = new ArrayList<>();
			DbUtil.retrieveStep(mDbAdapter, selectDate, dataList);

			label = getString(R.string.distance) + " (mi)";
			// Any unit other than "I" shows kilometres, and "I" shows miles.
			if (!"I".equals(PedometerActivity.unit)) {
				label = getString(R.string.distance) + " (km)";
			}
			selectedChart = "distance";
			setData(dataList);
			return;
		}

		label = getString(R.string.step);
		// The default path plots steps from the fragment's shared list. If that list is null or
		// empty, setData returns and no title or chart is set.
		setData(PedometerHistoryFragment.myData);
	}

	private void setData(List<Map<String, String>> listData) {
		// Returning here leaves the chart untouched and also keeps the average below from dividing
		// by zero.
		if (listData == null || listData.size() == 0) return;

		setTitle(label);

		int listSize = listData.size();

		mChart = findViewById(R.id.chart1);
		mChart.setDrawGridBackground(false);

		mChart.setDescription("");
		mChart.setNoDataTextDescription("No data available.");
		mChart.setHighlightEnabled(false);

		mChart.setTouchEnabled(true);

		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);

		// dark theme
		if(PedometerActivity.themeColorInt == 1){
			mChart.setBackgroundColor(Color.TRANSPARENT);
			// textColor is only changed in this branch, and the field keeps white for later
			// redraws.
			textColor = Color.WHITE;
		}

		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<Entry> yVals = new ArrayList<>();
		float averageVal = 0F;

		for (int i = 0; i < listSize; i++) {
			try{
				// Rows are read from the end, so entry 0 comes from the last row. With 3 rows, x
				// positions 0, 1 and 2 come from rows 2, 1 and 0.
				Map<String, String> infoMap = listData.get(listData.size() - 1 - i);
				xVals.add(infoMap.get("MM-dd"));

				// Steps are the default, so a selectedChart value matching no branch plots steps.
				float yVal = Util.convertStrToInt(infoMap.get("step"));
				if ("step".equalsIgnoreCase(selectedChart)) {
					yVal = Util.convertStrToInt(infoMap.get("step"));
				}
				if ("calories".equalsIgnoreCase(selectedChart)) {
					yVal = Util.convertStrToInt(infoMap.get("calories"));
				}
				if ("activeTime".equalsIgnoreCase(selectedChart)) {
					// Milliseconds become minutes, so 180000 gives 3.
					yVal = Util.convertStrToInt(infoMap.get("activeTime")) / 1000 / 60;
				}
				if ("distance".equalsIgnoreCase(selectedChart)) {
					// Distance is derived from the step count by PedometerActivity.calDistance,
					// not read from the row.
					yVal = PedometerActivity.calDistance(infoMap.get("step"));
				}

				yVals.add(new Entry(yVal, i));
				averageVal += yVal;
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		ArrayList<LineDataSet> sets = new ArrayList<>();
		LineDataSet set = getDataSet(yVals, label, 0xFFCC0000);
		sets.add(set);

		LineData data = new LineData(xVals, sets);
		data.setValueTextSize(10f);

		// The line sits at the mean y value, so values 100, 200 and 300 give 600 / 3 = 200. The
		// label shows the mean rounded to one decimal.
		LimitLine limitLine = new LimitLine(averageVal / listSize, "Average: "+Util.roundOneDecimals(averageVal / listSize));
		limitLine.setLineWidth(1f);
		limitLine.enableDashedLine(10f, 10f, 0f);
		limitLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
		limitLine.setTextSize(10f);
		limitLine.setTextColor(textColor);

		YAxis leftAxis = mChart.getAxisLeft();
		// clear() keeps limit lines, so the average of an earlier menu choice is removed here.
		leftAxis.removeAllLimitLines();
		leftAxis.addLimitLine(limitLine);
		// The left axis starts at 0.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(false);

		leftAxis.setTextColor(textColor); // left y-axis

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setTextColor(textColor);
		xAxis.setDrawGridLines(true);

		// Clearing before setData drops the data from an earlier menu choice.
		mChart.clear();
		mChart.setData(data);

		Legend legend = mChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		legend.setTextColor(textColor);
		legend.setEnabled(true);
		legend.setFormSize(8f);
		legend.setFormToTextSpace(4f);
		legend.setXEntrySpace(6f);

		mChart.invalidate();  // refresh
	}

	/**
	 * Builds a smooth cubic line in the given colour without circles or value labels. The circle
	 * size and fill settings have no visible effect while circles are off.
	 */
	private LineDataSet getDataSet(ArrayList<Entry> dataSet, String label, int color) {
		LineDataSet set1 = new LineDataSet(dataSet, label);
		set1.setColor(color);
		set1.setCircleColor(color);
		set1.setLineWidth(1f);
		set1.setCircleSize(4f);
		set1.setFillAlpha(65);
		set1.setFillColor(color);
		set1.setDrawValues(false);
		set1.setDrawCircles(false);
		set1.setDrawCubic(true);
		return set1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.pedometer_chart_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each chart choice redraws from PedometerHistoryFragment.myData, so even a screen opened
		// on a month view switches to that list.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.step:
				label = getString(R.string.step);
				selectedChart = "step";
				setData(PedometerHistoryFragment.myData);
				return true;

			case R.id.distance:
				label = getString(R.string.distance) + " (mi)";
				if (!"I".equals(PedometerActivity.unit)) {
					label = getString(R.string.distance) + " (km)";
				}
				selectedChart = "distance";
				setData(PedometerHistoryFragment.myData);
				return true;

			case R.id.calories:
				label = getString(R.string.calories) + "(cal)";
				selectedChart = "calories";
				setData(PedometerHistoryFragment.myData);
				return true;

			case R.id.activeTime:
				label = getString(R.string.active_time) + " (min)";
				selectedChart = "activeTime";
				setData(PedometerHistoryFragment.myData);
				return true;
		}

		// Items that match no case go to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
