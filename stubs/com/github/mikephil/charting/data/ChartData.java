// Stand-in for MPAndroidChart 2.1.x's ChartData, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/** The x labels and the data sets; an entry's x index is the index of its label. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
  public final List<String> xVals;
  public final List<T> dataSets;
  public float valueTextSize = 10f;
  /** Null: values are printed with at most one decimal. */
  public ValueFormatter valueFormatter;

  public ChartData(List<String> xVals, List<T> dataSets) {
    this.xVals = xVals;
    this.dataSets = dataSets;
  }

  public void setValueTextColor(int color) {
    for (T set : dataSets) {
      set.setValueTextColor(color);
    }
  }

  public void setValueTextSize(float size) {
    valueTextSize = size;
  }

  public void setValueFormatter(ValueFormatter f) {
    valueFormatter = f;
  }
}
