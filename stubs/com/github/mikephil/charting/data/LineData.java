// Stand-in for MPAndroidChart 2.1.x's LineData, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
  public LineData(List<String> xVals, List<LineDataSet> dataSets) {
    super(xVals, dataSets);
  }
}
