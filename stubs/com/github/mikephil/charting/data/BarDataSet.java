// Stand-in for MPAndroidChart 2.1.x's BarDataSet, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
  /** Share of each x slot left empty beside the bar. */
  public float barSpacePercent = 15f;

  public BarDataSet(List<BarEntry> yVals, String label) {
    super(yVals, label);
  }

  public void setBarSpacePercent(float percent) {
    barSpacePercent = percent;
  }
}
