// Stand-in for MPAndroidChart 2.1.x's LineDataSet, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

/** Drawn as straight segments; the cubic and fill settings are only kept. */
public class LineDataSet extends DataSet<Entry> {
  public float lineWidth = 1f;
  public float circleSize = 4f;
  public int circleColor = Color.GRAY;
  public boolean drawCircles = true;
  public DashPathEffect dashPathEffect;
  public int fillAlpha = 85;
  public int fillColor = Color.GRAY;
  public boolean drawCubic;

  public LineDataSet(List<Entry> yVals, String label) {
    super(yVals, label);
  }

  /**
   * Keeps any width as given, whereas MPAndroidChart's setter clamps it to between 0.2 and 10 dp.
   */
  public void setLineWidth(float width) {
    lineWidth = width;
  }

  public void setCircleSize(float size) {
    circleSize = size;
  }

  public void setCircleColor(int color) {
    circleColor = color;
  }

  public void setDrawCircles(boolean enabled) {
    drawCircles = enabled;
  }

  public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    dashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
  }

  public void setFillAlpha(int alpha) {
    fillAlpha = alpha;
  }

  public void setFillColor(int color) {
    fillColor = color;
  }

  public void setDrawCubic(boolean enabled) {
    drawCubic = enabled;
  }
}
