// Stand-in for MPAndroidChart 2.1.x's BarChart, written from this app's calls; not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Bars from 0 (or the nearest end of the range) to each value; the value label sits above the bar. */
public class BarChart extends Chart<BarData> {
  private boolean mDrawValueAboveBar = true;
  private boolean mDrawBarShadow;

  public BarChart(Context context) {
    super(context);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BarChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setDrawValueAboveBar(boolean enabled) {
    mDrawValueAboveBar = enabled;
  }

  public void setDrawBarShadow(boolean enabled) {
    mDrawBarShadow = enabled;
  }

  @Override
  protected void drawData(Canvas c) {
    float base = yPos(Math.max(mMin, Math.min(mMax, 0f)));
    for (BarDataSet set : mData.dataSets) {
      float half = mSlot * (100f - set.barSpacePercent) / 200f;
      for (int i = 0; i < set.yVals.size(); i++) {
        BarEntry e = set.yVals.get(i);
        float x = xPos(e.getXIndex());
        float y = yPos(e.getVal());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.colors[i % set.colors.length]);
        c.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
        drawValue(c, set, e, x, Math.min(y, base) - dp(3f));
      }
    }
  }
}
