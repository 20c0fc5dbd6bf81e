// Stand-in for sc-gauges 2.x's ScGauge, written from this app's calls; not the library.
package com.sccomponents.gauges;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge over the range 0 to 100 (no range setter is called, so a value is also its percentage),
 * drawn from angle 180 clockwise through 180 degrees: 0 points left, 100 points right.
 */
public abstract class ScGauge extends View {

  public interface OnEventListener {
    void onValueChange(float value, float percentage);
  }

  protected float mAngleStart = 180f;
  protected float mAngleSweep = 180f;
  protected float mHighValue;
  /** Kept only: the plain arc draws no text. */
  protected int[] mTextColors = {Color.BLACK};
  private OnEventListener mListener;

  public ScGauge(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnEventListener(OnEventListener l) {
    mListener = l;
  }

  public void setTextColors(int... colors) {
    mTextColors = colors;
  }

  public float percentageToAngle(float percentage) {
    return mAngleStart + mAngleSweep * percentage / 100f;
  }

  /** Sets the value, kept within 0..100, and tells the listener on every call. */
  public void setHighValue(float value) {
    mHighValue = Math.max(0f, Math.min(100f, value));
    if (mListener != null) {
      mListener.onValueChange(mHighValue, mHighValue);
    }
    invalidate();
  }
}
