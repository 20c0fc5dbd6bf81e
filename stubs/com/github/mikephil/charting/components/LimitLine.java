// Stand-in for MPAndroidChart 2.1.x's LimitLine, written from this app's calls; not the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/** A horizontal line at a value of the left axis, with its label above it. */
public class LimitLine extends ComponentBase {
  public enum LimitLabelPosition { POS_LEFT, POS_RIGHT }

  public final float limit;
  public final String label;
  public float lineWidth = 2f;
  public int lineColor = Color.RED;
  public DashPathEffect dashPathEffect;
  public LimitLabelPosition labelPosition = LimitLabelPosition.POS_RIGHT;

  public LimitLine(float limit, String label) {
    this.limit = limit;
    this.label = label;
  }

  public void setLineWidth(float width) {
    lineWidth = width;
  }

  public void setLineColor(int color) {
    lineColor = color;
  }

  public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    dashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
  }

  public void setLabelPosition(LimitLabelPosition pos) {
    labelPosition = pos;
  }
}
