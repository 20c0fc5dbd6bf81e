// Stand-in for MPAndroidChart 2.1.x's DataSet, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
  public final List<T> yVals;
  public final String label;
  /** Entry i takes colors[i % colors.length]. */
  public int[] colors = {Color.GRAY};
  public int valueTextColor = Color.BLACK;
  public boolean drawValues = true;

  public DataSet(List<T> yVals, String label) {
    this.yVals = yVals;
    this.label = label;
  }

  public void setColor(int color) {
    colors = new int[] {color};
  }

  public void setColors(int[] colors) {
    this.colors = colors;
  }

  public void setValueTextColor(int color) {
    valueTextColor = color;
  }

  public void setDrawValues(boolean enabled) {
    drawValues = enabled;
  }
}
