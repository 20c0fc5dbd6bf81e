// Stand-in for MPAndroidChart 2.1.x's BarData, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
  public BarData(List<String> xVals, List<BarDataSet> dataSets) {
    super(xVals, dataSets);
  }
}
