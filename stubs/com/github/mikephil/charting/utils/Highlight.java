// Stand-in for MPAndroidChart 2.1.x's Highlight, written from this app's calls; not the library.
package com.github.mikephil.charting.utils;

/** The tapped x index and data set index, handed to OnChartValueSelectedListener. */
public class Highlight {
  private final int mXIndex;
  private final int mDataSetIndex;

  public Highlight(int xIndex, int dataSetIndex) {
    mXIndex = xIndex;
    mDataSetIndex = dataSetIndex;
  }
}
