// Stand-in for MPAndroidChart 2.1.x's YAxis, written from this app's calls; not the library.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** Range: from 0 (or the lowest value, if below 0) while startAtZero is on, else the set min or the lowest value; to the set max or the highest value. */
public class YAxis extends ComponentBase {
  public boolean startAtZero = true;
  public float axisMinValue = Float.NaN;
  public float axisMaxValue = Float.NaN;
  public boolean drawGridLines = true;
  public int labelCount = 6;
  public final List<LimitLine> limitLines = new ArrayList<>();

  public void setStartAtZero(boolean enabled) {
    startAtZero = enabled;
  }

  public void setAxisMinValue(float min) {
    axisMinValue = min;
  }

  public void setAxisMaxValue(float max) {
    axisMaxValue = max;
  }

  public void setDrawGridLines(boolean enabled) {
    drawGridLines = enabled;
  }

  public void setLabelCount(int count) {
    labelCount = count;
  }

  public void addLimitLine(LimitLine l) {
    limitLines.add(l);
  }

  public void removeAllLimitLines() {
    limitLines.clear();
  }
}
