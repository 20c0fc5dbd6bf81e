package com.zenmevan.weightbmiwatch;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Adds a fixed offset to each value and prints it as a whole number with grouping separators.
 */
public class ChartValueFormatter implements ValueFormatter {

	protected DecimalFormat mFormat;
	private double diff = 0;

	public ChartValueFormatter(double diff) {
		mFormat = new DecimalFormat("###,###,##0"); // no decimals
		this.diff = diff;
	}

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value + diff);
	}
}
