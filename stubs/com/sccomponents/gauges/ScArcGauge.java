// Stand-in for sc-gauges 2.x's ScArcGauge, written from this app's calls; not the library.
package com.sccomponents.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/** A grey arc across the gauge's angles, darker up to the value, in the largest centred square. */
public class ScArcGauge extends ScGauge {
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public ScArcGauge(Context context) {
    this(context, null, 0);
  }

  public ScArcGauge(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScArcGauge(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float stroke = Math.min(getWidth(), getHeight()) / 10f;
    float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
    RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r,
        getHeight() / 2f + r);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(stroke);
    mPaint.setColor(0xFFDDDDDD);
    canvas.drawArc(oval, mAngleStart, mAngleSweep, false, mPaint);
    mPaint.setColor(0xFF888888);
    canvas.drawArc(oval, mAngleStart, mAngleSweep * mHighValue / 100f, false, mPaint);
  }
}
