package com.zenmevan.weightbmiwatch;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Adds a fixed offset to each value and prints it with grouping separators and at most one
 * decimal.
 */
public class ChartValueFormatter implements ValueFormatter {

	protected DecimalFormat mFormat;
	private double diff = 0;

	public ChartValueFormatter(double diff) {
		mFormat = new DecimalFormat("###,###,##0.#"); // one decimal at most
		this.diff = diff;
	}

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value + diff);
	}
}
