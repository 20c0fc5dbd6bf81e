// Stand-in for MPAndroidChart 2.1.x's LineChart, written from this app's calls; not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Each data set as straight segments through its entries, with circles and value labels. */
public class LineChart extends Chart<LineData> {

  public LineChart(Context context) {
    super(context);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LineChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void drawData(Canvas c) {
    // Only straight segments are drawn, and drawCubic is not read; MPAndroidChart draws a cubic
    // curve through the entries when the set has it on.
    for (LineDataSet set : mData.dataSets) {
      Path path = new Path();
      for (int i = 0; i < set.yVals.size(); i++) {
        Entry e = set.yVals.get(i);
        if (i == 0) {
          path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
        } else {
          path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
        }
      }
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(dp(set.lineWidth));
      mPaint.setPathEffect(set.dashPathEffect);
      mPaint.setColor(set.colors[0]);
      c.drawPath(path, mPaint);
      mPaint.setPathEffect(null);
      for (Entry e : set.yVals) {
        float x = xPos(e.getXIndex());
        float y = yPos(e.getVal());
        if (set.drawCircles) {
          mPaint.setStyle(Paint.Style.FILL);
          mPaint.setColor(set.circleColor);
          c.drawCircle(x, y, dp(set.circleSize) / 2f, mPaint);
        }
        drawValue(c, set, e, x, y - dp(5f));
      }
    }
  }
}
