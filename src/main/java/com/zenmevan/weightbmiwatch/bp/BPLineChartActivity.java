/*
 * Plots the newest blood pressure records as three line series (systolic, diastolic and pulse)
 * against month-day labels, with a seek bar choosing how many of the newest records are shown.
 * onCreate loads the records in ascending creation order into myData once, draws the latest 31,
 * and only then attaches the seek bar listener. Each later seek bar change rebuilds the chart data
 * from that same list and invalidates the chart. When PedometerActivity's static theme value is 1,
 * the chart background is transparent and all chart text is white.
 */
package com.zenmevan.weightbmiwatch.bp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BPLineChartActivity extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener {
	private LineChart mChart;
	private SeekBar mSeekBarX;
	private TextView tvX;
	private DbAdapter mDbAdapter;
	List<Map<String, String>> myData;

	private Context myApp = BPLineChartActivity.this;
	/**
	 * Black by default; onCreate switches it to white for the dark theme before the first
	 * setBPData call, which applies it to values, limit lines, axes and the legend.
	 */
	int textColor = Color.BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setTheme(this, true);
		

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		setContentView(R.layout.bp_linechart);
		
		Util.setupInsets(this);
		
		setTitle(R.string.blood_pressure);

		tvX = (TextView) findViewById(R.id.tvXMax);

		mSeekBarX = (SeekBar) findViewById(R.id.seekBar1);
		// Set before the listener is attached, so no redraw fires here; progress 30 stands for the
		// 31 entries of the first chart below.
		mSeekBarX.setProgress(30);
		tvX.setText(getString(R.string.days) + ": " + (mSeekBarX.getProgress() + 1));
		mSeekBarX.setOnSeekBarChangeListener(this);

		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setDrawGridBackground(false);

		// no description text
		mChart.setDescription("");
		mChart.setNoDataTextDescription("No data available.");

		// enable touch gestures
		mChart.setHighlightEnabled(false);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);

		// The theme here comes from PedometerActivity's static field; 1 selects the transparent
		// background and white text.
		if (PedometerActivity.themeColorInt == 1) {
			mChart.setBackgroundColor(Color.TRANSPARENT);
			textColor = Color.WHITE;
		}

		mDbAdapter = new DbAdapter(this);
		myData = new ArrayList<Map<String, String>>();
		// Ascending order puts the newest records at the end of myData, which setBPData relies on
		// when it takes the last nmbDays entries.
		DbUtil.retrieveBloodPressureData(myApp, mDbAdapter, null, "created ASC",
				myData);
		// 31 matches the seek bar progress of 30 set above, plus one.
		setBPData(myData, 31);

		Legend l = mChart.getLegend();
		if (l != null) {
			// modify the legend ...
			l.setForm(Legend.LegendForm.LINE);
			l.setTextColor(textColor);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		tvX.setText(getString(R.string.days) + ": " + (mSeekBarX.getProgress() + 1));
		// Progress + 1 gives the record count, so progress 0 still shows one record; setBPData
		// caps the count at the list size.
		setBPData(myData, mSeekBarX.getProgress() + 1);
		// redraw
		mChart.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Builds chart data from the last nmbDays maps of myData, after clamping nmbDays to the list
	 * size: with 10 records and nmbDays 31, all 10 are used. Record i of the window is
	 * myData.get(size - nmbDays + i), so the oldest record of the window sits at x index 0.
	 */
	private void setBPData(List<Map<String, String>> myData, int nmbDays) {
		// An empty or null list returns before setData, so the chart keeps what it had, and on the
		// first call shows its no-data text.
		if (myData == null || myData.size() == 0) {
			return;
		}

		if (nmbDays > myData.size()) {
			nmbDays = myData.size();
		}

		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> yValsSystolic = new ArrayList<Entry>();
		ArrayList<Entry> yValsDiastolic = new ArrayList<Entry>();
		ArrayList<Entry> yValsPulse = new ArrayList<Entry>();

		for (int i = 0; i < nmbDays; i++) {
			// Any exception on a record, such as a date that fails to parse, prints the stack
			// trace and the loop continues with the next record.
			try {
				Map<String, String> data = myData.get(myData.size() - nmbDays
						+ i);
				String date = data.get("date");

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(
						WeightActivity.dateFormat);
				// Non-lenient parsing rejects out-of-range fields, such as a month of 13, instead
				// of rolling them into a later date.
				sdf.setLenient(false);
				Date dt = sdf.parse(date);
				cal.setTime(dt);

				// Calendar.MONTH is zero-based, hence the + 1; 5 March gives the label 3-5.
				xVals.add((cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DATE));
				int systolic = Util.convertStrToInt(data.get("bp_systolic"));
				int diastolic = Util.convertStrToInt(data.get("bp_diastolic"));
				int pulse = Util.convertStrToInt(data.get("pulse"));

				// Entry takes the value first and the x index second, so each reading lines up
				// with the date label added at the same index.
				yValsSystolic.add(new Entry(systolic, i));
				yValsDiastolic.add(new Entry(diastolic, i));
				yValsPulse.add(new Entry(pulse, i));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// create a dataset and give it a type
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(getDataSet(yValsSystolic, getResources().getString(R.string.systolic),
				Color.parseColor("#CC0000"))); // dark red

		dataSets.add(getDataSet(yValsDiastolic, getResources().getString(R.string.diastolic),
				Color.parseColor("#008000"))); // green

		dataSets.add(getDataSet(yValsPulse, getResources().getString(R.string.pulse),
				Color.parseColor("#3F51B5"))); // indigo

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setValueTextColor(textColor);

		{
			// Reference lines at 80, 120 and 140 on the left axis. The axis is fixed to 40 through
			// 220, so all three lines stay inside the visible range.
			float lowPressure = 80f;
			LimitLine ll1 = new LimitLine(lowPressure, "Low Pressure");
			ll1.setLineWidth(1f);
			ll1.enableDashedLine(10f, 10f, 0f);
			ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll1.setTextSize(10f);
			ll1.setTextColor(textColor);

			float stage1 = 140f;
			LimitLine ll2 = new LimitLine(stage1, "Stage 1");
			ll2.setLineWidth(1f);
			ll2.enableDashedLine(10f, 10f, 0f);
			ll2.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll2.setTextSize(10f);
			ll2.setTextColor(textColor);

			float pre = 120f;
			LimitLine ll3 = new LimitLine(pre, "Prehypertension");
			ll3.setLineWidth(1f);
			ll3.enableDashedLine(10f, 10f, 0f);
			ll3.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll3.setTextSize(10f);
			ll3.setTextColor(textColor);

			YAxis leftAxis = mChart.getAxisLeft();
			leftAxis.addLimitLine(ll1);
			leftAxis.addLimitLine(ll2);
			leftAxis.addLimitLine(ll3);
			leftAxis.setAxisMaxValue(220f);
			leftAxis.setAxisMinValue(40f);
			leftAxis.setStartAtZero(false);
			leftAxis.setTextColor(textColor);

			YAxis rightAxis = mChart.getAxisRight();
			// With the right axis off, only the left axis with its limit lines and fixed range is
			// shown.
			rightAxis.setEnabled(false);

			XAxis xAxis = mChart.getXAxis();
			xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
			xAxis.setTextColor(textColor);
			xAxis.setDrawGridLines(true);
			// Replaces any earlier data; onProgressChanged then calls invalidate to redraw.
			mChart.setData(data);
		}

	}

	/**
	 * Shared styling for all three series: a dashed line and circles in the given color, with no
	 * value labels drawn on the points.
	 */
	private LineDataSet getDataSet(ArrayList<Entry> yVals, String label,
			int color) {
		LineDataSet set1 = new LineDataSet(yVals, label);

		// set the line to be drawn like this "- - - - - -"
		set1.enableDashedLine(10f, 5f, 0f);
		set1.setColor(color);
		set1.setCircleColor(color);

		set1.setLineWidth(1f);
		set1.setCircleSize(4f);
		set1.setFillAlpha(65);
		set1.setFillColor(color);

		set1.setDrawValues(false);
		return set1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow enabled in onCreate acts like Back.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
