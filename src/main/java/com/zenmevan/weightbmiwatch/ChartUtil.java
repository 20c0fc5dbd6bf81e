/*
 * Configures MPAndroidChart charts from string data supplied by callers. createLineChartWithLimit
 * fills a line chart with one data set per series and adds optional dashed upper and lower
 * normal-weight lines. setBarChart styles a bar chart, draws one limit line and calls setBarData.
 * setBarData parses comma-separated labels and values, shifts each bar down by a baseline of limit
 * minus diff, and colors each bar against the limit. ChartValueFormatter adds that baseline back
 * so the bar labels show the readings.
 */
package com.zenmevan.weightbmiwatch;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public class ChartUtil {

	/**
	 * legendNameList[i] and Constants.colors[i] name and color series i, so both need an entry for
	 * every series; the palette has 31 entries.
	 */
	public static void createLineChartWithLimit(LineChart chart,
			String[] xAxisLabel, ArrayList<String[]> seriesValue,
			String[] legendNameList, int textColor, String highLimitLineStr,
			String lowLimitLineStr, float axisMinValue, float axisMaxValue) {
		chart.setDrawGridBackground(false);
		chart.setDescription("");
		chart.setNoDataText("No Data Available.");

		// With no labels or no series, the method stops after the no-data text is set, so setData
		// is never called and the chart gets no new data.
		if (xAxisLabel == null || xAxisLabel.length == 0
				|| seriesValue == null || seriesValue.size() == 0) {
			return;
		}

		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		
		// if more than 31 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(31);
        
		// x- and y-axis are scaled together when pinching
        chart.setPinchZoom(true);

        XAxis xAxis = chart.getXAxis();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(textColor);
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(axisMinValue);
        leftAxis.setAxisMaxValue(axisMaxValue);
        leftAxis.setDrawGridLines(true);

		// A limit line is added only when the string converts to a value above zero, and its label
		// repeats the string as given.
		if (Util.convertStrToDouble(highLimitLineStr) > 0) {
			LimitLine ll1 = new LimitLine((float) Util
					.convertStrToDouble(highLimitLineStr), "Upper Normal Weight:" + highLimitLineStr);
			ll1.setLineWidth(2f);
			ll1.enableDashedLine(20f, 10f, 0f);
			ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll1.setTextSize(9f);
			ll1.setTextColor(textColor);
			leftAxis.addLimitLine(ll1);
		}
		if (Util.convertStrToDouble(lowLimitLineStr) > 0) {
			LimitLine ll2 = new LimitLine((float) Util
					.convertStrToDouble(lowLimitLineStr), "Lower Normal Weight:" + lowLimitLineStr);
			ll2.setLineWidth(2f);
			ll2.enableDashedLine(20f, 10f, 0f);
			ll2.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll2.setTextSize(9f);
			ll2.setTextColor(textColor);
			leftAxis.addLimitLine(ll2);
		}

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setTextColor(textColor);
        xAxis.setDrawGridLines(true);
        ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < xAxisLabel.length; i++) {
			labels.add(xAxisLabel[i]);
		}
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		
        // Point j takes value[j] as its y and j as its x index, so it lines up with xAxisLabel[j];
        // each series array needs at least xAxisLabel.length values.
        for (int i = 0; i< seriesValue.size(); i++) {
        	ArrayList<Entry> vals = new ArrayList<Entry>();
        	String[] value = seriesValue.get(i);
    		for (int j = 0; j < xAxisLabel.length; j++) {
				double valueDouble = Util.convertStrToDouble(value[j]);
				vals.add(new Entry((float) valueDouble, j));
			}
    		LineDataSet setComp1 = new LineDataSet(vals, legendNameList[i]);
    		
    		setComp1.setLineWidth(2.5f);
    		setComp1.setCircleSize(4f);
    		setComp1.setColor(Constants.colors[i]);
    		setComp1.setCircleColor(Constants.colors[i]);
    		setComp1.setValueTextColor(textColor);
    		dataSets.add(setComp1);
		}
        

        LineData data = new LineData(labels, dataSets);
        data.setValueTextColor(textColor);
        data.setValueTextSize(9f);
        data.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value) {
				return "" + Util.roundOneDecimals(value);
			}
		});

        Legend legend = chart.getLegend();
        if (legend != null) {
			legend.setForm(Legend.LegendForm.LINE);
			legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
			legend.setTextColor(textColor);
			// The legend is styled but then disabled, so it is not drawn.
			legend.setEnabled(false);	
		}

        chart.setData(data);
        chart.invalidate();
	}

	/**
	 * labelArrayStr and valueArrayStr are comma-separated lists; limitLineValue is the threshold
	 * reading and diff is how far below it the bars start, as setBarData works out.
	 */
	public static void setBarChart(BarChart mChart, String labelArrayStr,
			String valueArrayStr, int textColor, int normalColor,
			boolean enabled , String limitLineValue, double diff) {
		mChart.setDrawValueAboveBar(true);
		mChart.setDescription("");
		mChart.setNoDataText("No Data Available.");

		// Null or empty strings end the call after the no-data text is set, before any data is
		// built.
		if (labelArrayStr == null || "".equals(labelArrayStr)
				|| valueArrayStr == null || "".equals(valueArrayStr)) {
			return;
		}

		// if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);
        
		// scaling can now only be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);
		
		XAxis xLabels = mChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xLabels.setDrawGridLines(false);
        xLabels.setLabelsToSkip(0);
        xLabels.setTextColor(textColor);
        xLabels.setDrawGridLines(true);
        
		YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(textColor);
        leftAxis.setAxisMinValue(100f);
        leftAxis.setEnabled(false);
		
		// Bars are drawn above a baseline of limit minus diff, so the limit itself sits at height
		// diff; the line is placed there and labeled with the raw limit. Example: a limit of 10000
		// and a diff of 2000 give a baseline of 8000, so a reading of 10000 reaches 2000, which is
		// on the line.
		if (limitLineValue != null
				&& Util.strToDouble(limitLineValue) > 0) {
			LimitLine ll2 = new LimitLine((float)diff, limitLineValue);
			ll2.setLineWidth(0.5f);
			ll2.enableDashedLine(20f, 10f, 0f);
			ll2.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			ll2.setTextSize(10f);
			ll2.setTextColor(textColor);
			ll2.setLineColor(textColor);
			// Clearing first keeps only one limit line when the same chart is set up again.
			leftAxis.removeAllLimitLines();
			leftAxis.addLimitLine(ll2);
		}
		
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		// setBarData only attaches the data; the invalidate at the end of this method makes the
		// chart redraw.
		setBarData(mChart, labelArrayStr, valueArrayStr, textColor, normalColor,
				enabled , limitLineValue, diff);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setTextColor(textColor);
		l.setEnabled(false);	
		
		mChart.setHighlightPerDragEnabled(false);

		mChart.invalidate();
	}

	public static void setBarData(BarChart chart, String labelArrayStr,
			String valueArrayStr, int textColor, int normalColor,
			boolean enabled, String limitValue, double diff) {
		
		// Each label passes through Util.strUtil; labels and values are split separately, so their
		// counts are never checked against each other.
		String[] label = labelArrayStr.split(",");
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < label.length; i++) {
			xVals.add(Util.strUtil(label[i]));	
		}
		
		String[] value = valueArrayStr.split(",");
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		// minValue is the baseline subtracted from every reading; with a limit of 10000 and a diff
		// of 2000 it is 8000.
		float maxLimitValue = (float)Util.convertStrToDouble(limitValue);
		float minValue = maxLimitValue - (float)(diff);
		
		float valueTmp = 0;
		int[] color = new int[value.length];
		for (int i = 0; i < value.length; i++) {
				valueTmp = (float)Util.convertStrToDouble(value[i]);
				// A zero reading anywhere but the last slot is drawn at the limit height
				// (maxLimitValue - minValue, which equals diff); a zero in the last slot keeps
				// valueTmp - minValue, which is -minValue.
				if (valueTmp == 0 && i < value.length-1 ) {
					yVals1.add(new BarEntry(maxLimitValue-minValue, i));
				} else {
					yVals1.add(new BarEntry(valueTmp-minValue, i));	
				}
				// Readings above the limit are red and the others green; the next check then turns
				// any zero reading gray. Example: values "9000,0,12000" with a limit of 10000 and
				// a diff of 2000 give heights 1000, 2000 and 4000, colored green, gray and red.
				if (valueTmp > maxLimitValue) {
					color[i] = Constants.redColor;
				} else {
					color[i] = 0xFF008000;
				}
				if (valueTmp == 0 && i < value.length ) {
					color[i] = 0xFFDCDCDC;
				}			
		}
		
		// One unnamed data set holds every bar, with one color per bar in the same order as the
		// entries.
		BarDataSet set1 = new BarDataSet(yVals1, null);
		set1.setBarSpacePercent(35f);
		set1.setColors(color);	

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		
		// The formatter adds the baseline back so labels show the readings. A baseline under 1
		// (limit equal to diff, as the pedometer charts pass) leaves the labels as they are.
		if (Math.abs(minValue) >= 1) {
			data.setValueFormatter(new ChartValueFormatter(minValue));	
		}
	
		data.setValueTextSize(9f);
		data.setValueTextColor(textColor);

		chart.setData(data);
	}
}
