// Stand-in for MPAndroidChart 2.1.x's XAxis, written from this app's calls; not the library.
package com.github.mikephil.charting.components;

/** Labels are drawn under the chart; the position is only kept. */
public class XAxis extends ComponentBase {
  public enum XAxisPosition { BOTH_SIDED }

  public XAxisPosition position;
  public boolean drawGridLines = true;
  /** Labels left out between two drawn ones; -1 leaves out as many as needed to fit. */
  public int labelsToSkip = -1;

  public void setPosition(XAxisPosition pos) {
    position = pos;
  }

  public void setDrawGridLines(boolean enabled) {
    drawGridLines = enabled;
  }

  public void setLabelsToSkip(int count) {
    labelsToSkip = count;
  }
}
