// Stand-in for MPAndroidChart 2.1.x's bar/line chart base, written from this app's calls; not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps the data it is given and draws it plainly: left axis labels, x labels, grid lines, limit
 * lines, the data (subclasses), value labels, legend and description. Every x index has a slot of
 * equal width; a tap in a slot selects the entry with that x index nearest to the tap. Drag, scale,
 * pinch and grid settings beyond those are only kept.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
  private static final DecimalFormat FORMAT =
      new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));

  protected T mData;
  private final XAxis mXAxis = new XAxis();
  private final YAxis mAxisLeft = new YAxis();
  /**
   * This stub hands out the right axis but never draws it and ignores its limit lines.
   * MPAndroidChart, by contrast, draws a right axis by default.
   */
  private final YAxis mAxisRight = new YAxis();
  private final Legend mLegend = new Legend();
  private String mDescription = "";
  private String mNoDataText = "";
  private String mNoDataTextDescription;
  private boolean mDrawGridBackground = true;
  private boolean mHighlightEnabled = true;
  /**
   * This stub only keeps this flag and selects on ACTION_UP alone. The library, when the flag is
   * on, highlights values as a finger drags across the chart.
   */
  private boolean mHighlightPerDragEnabled = true;
  private boolean mTouchEnabled = true;
  private boolean mDragEnabled = true;
  private boolean mScaleEnabled = true;
  private boolean mPinchZoom;
  private int mMaxVisibleValueCount = 100;
  private OnChartValueSelectedListener mListener;
  protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /** Content area, slot count and width, and y range; set by frame(). */
  protected float mLeft, mTop, mRight, mBottom, mSlot, mMin, mMax;
  private int mSlots;

  public Chart(Context context) {
    super(context);
  }

  public Chart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Chart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setData(T data) {
    mData = data;
  }

  public void clear() {
    mData = null;
    invalidate();
  }

  public XAxis getXAxis() {
    return mXAxis;
  }

  public YAxis getAxisLeft() {
    return mAxisLeft;
  }

  public YAxis getAxisRight() {
    return mAxisRight;
  }

  public Legend getLegend() {
    return mLegend;
  }

  public void setDescription(String desc) {
    mDescription = desc;
  }

  public void setNoDataText(String text) {
    mNoDataText = text;
  }

  public void setNoDataTextDescription(String text) {
    mNoDataTextDescription = text;
  }

  public void setDrawGridBackground(boolean enabled) {
    mDrawGridBackground = enabled;
  }

  public void setHighlightEnabled(boolean enabled) {
    mHighlightEnabled = enabled;
  }

  public void setHighlightPerDragEnabled(boolean enabled) {
    mHighlightPerDragEnabled = enabled;
  }

  public void setTouchEnabled(boolean enabled) {
    mTouchEnabled = enabled;
  }

  public void setDragEnabled(boolean enabled) {
    mDragEnabled = enabled;
  }

  public void setScaleEnabled(boolean enabled) {
    mScaleEnabled = enabled;
  }

  public void setPinchZoom(boolean enabled) {
    mPinchZoom = enabled;
  }

  /** With more x slots than this, no value labels are drawn. */
  public void setMaxVisibleValueCount(int count) {
    mMaxVisibleValueCount = count;
  }

  public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
    mListener = l;
  }

  protected float dp(float v) {
    return v * getResources().getDisplayMetrics().density;
  }

  protected float xPos(int xIndex) {
    return mLeft + mSlot * (xIndex + 0.5f);
  }

  protected float yPos(float val) {
    return mBottom - (val - mMin) / (mMax - mMin) * (mBottom - mTop);
  }

  /**
   * The y range runs from the axis min (0 while startAtZero is on, unless a value is lower) or the
   * lowest value or limit, to the axis max or the highest value or limit.
   */
  private void frame() {
    float lo = Float.MAX_VALUE;
    float hi = -Float.MAX_VALUE;
    int slots = mData.xVals.size();
    for (DataSet<?> set : mData.dataSets) {
      for (Entry e : set.yVals) {
        lo = Math.min(lo, e.getVal());
        hi = Math.max(hi, e.getVal());
        slots = Math.max(slots, e.getXIndex() + 1);
      }
    }
    for (LimitLine l : mAxisLeft.limitLines) {
      lo = Math.min(lo, l.limit);
      hi = Math.max(hi, l.limit);
    }
    if (lo > hi) {
      lo = 0f;
      hi = 1f;
    }
    mMin = mAxisLeft.startAtZero ? Math.min(0f, lo)
        : Float.isNaN(mAxisLeft.axisMinValue) ? lo : mAxisLeft.axisMinValue;
    mMax = Float.isNaN(mAxisLeft.axisMaxValue) ? hi : mAxisLeft.axisMaxValue;
    if (mMax <= mMin) {
      mMax = mMin + 1f;
    }
    mSlots = Math.max(slots, 1);
    mLeft = dp(mAxisLeft.enabled ? 40f : 8f);
    mRight = getWidth() - dp(8f);
    mTop = dp(16f);
    mBottom = getHeight() - dp(mLegend.enabled ? 40f : 24f);
    mSlot = (mRight - mLeft) / mSlots;
  }

  /** Draws the entries of the data sets inside the content area. */
  protected abstract void drawData(Canvas c);

  @Override
  protected void onDraw(Canvas c) {
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setPathEffect(null);
    mPaint.setTextAlign(Paint.Align.CENTER);
    if (mData == null) {
      mPaint.setColor(Color.GRAY);
      mPaint.setTextSize(dp(12f));
      c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
      if (mNoDataTextDescription != null) {
        c.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + dp(16f), mPaint);
      }
      return;
    }
    frame();
    if (mDrawGridBackground) {
      mPaint.setColor(0xFFF0F0F0);
      c.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
    }
    mPaint.setStrokeWidth(1f);
    if (mAxisLeft.enabled) {
      mPaint.setTextSize(dp(mAxisLeft.textSize));
      mPaint.setTextAlign(Paint.Align.RIGHT);
      int count = Math.max(mAxisLeft.labelCount, 2);
      for (int i = 0; i < count; i++) {
        float val = mMin + (mMax - mMin) * i / (count - 1);
        float y = yPos(val);
        if (mAxisLeft.drawGridLines) {
          mPaint.setColor(Color.LTGRAY);
          c.drawLine(mLeft, y, mRight, y, mPaint);
        }
        mPaint.setColor(mAxisLeft.textColor);
        c.drawText(FORMAT.format(val), mLeft - dp(4f), y + dp(3f), mPaint);
      }
    }
    if (mXAxis.enabled) {
      mPaint.setTextSize(dp(mXAxis.textSize));
      mPaint.setTextAlign(Paint.Align.CENTER);
      int step = mXAxis.labelsToSkip + 1;
      if (step < 1) {
        float widest = 1f;
        for (String s : mData.xVals) {
          widest = Math.max(widest, mPaint.measureText(s) + dp(4f));
        }
        step = Math.max(1, (int) Math.min(mSlots, Math.ceil(widest / mSlot)));
      }
      for (int i = 0; i < mData.xVals.size(); i += step) {
        float x = xPos(i);
        if (mXAxis.drawGridLines) {
          mPaint.setColor(Color.LTGRAY);
          c.drawLine(x, mTop, x, mBottom, mPaint);
        }
        mPaint.setColor(mXAxis.textColor);
        c.drawText(mData.xVals.get(i), x, mBottom + dp(mXAxis.textSize + 4f), mPaint);
      }
    }
    drawData(c);
    for (LimitLine l : mAxisLeft.limitLines) {
      float y = yPos(l.limit);
      Path p = new Path();
      p.moveTo(mLeft, y);
      p.lineTo(mRight, y);
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(dp(l.lineWidth));
      mPaint.setPathEffect(l.dashPathEffect);
      mPaint.setColor(l.lineColor);
      c.drawPath(p, mPaint);
      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setPathEffect(null);
      mPaint.setColor(l.textColor);
      mPaint.setTextSize(dp(l.textSize));
      boolean right = l.labelPosition == LimitLine.LimitLabelPosition.POS_RIGHT;
      mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
      c.drawText(l.label, right ? mRight : mLeft, y - dp(3f), mPaint);
    }
    float y = getHeight() - dp(8f);
    mPaint.setTextAlign(Paint.Align.LEFT);
    if (mLegend.enabled) {
      float x = mLeft;
      float form = dp(mLegend.formSize);
      mPaint.setTextSize(dp(mLegend.textSize));
      for (DataSet<?> set : mData.dataSets) {
        if (set.label == null) {
          continue;
        }
        mPaint.setColor(set.colors[0]);
        if (mLegend.form == Legend.LegendForm.LINE) {
          c.drawRect(x, y - form / 2 - dp(1f), x + form, y - form / 2 + dp(1f), mPaint);
        } else {
          c.drawRect(x, y - form, x + form, y, mPaint);
        }
        x += form + dp(mLegend.formToTextSpace);
        mPaint.setColor(mLegend.textColor);
        c.drawText(set.label, x, y, mPaint);
        x += mPaint.measureText(set.label) + dp(mLegend.xEntrySpace);
      }
    }
    if (mDescription != null && !mDescription.isEmpty()) {
      mPaint.setColor(Color.GRAY);
      mPaint.setTextSize(dp(9f));
      mPaint.setTextAlign(Paint.Align.RIGHT);
      c.drawText(mDescription, mRight, y, mPaint);
    }
  }

  /**
   * Draws e's value centred at x with its baseline at y, through the data's ValueFormatter where
   * set, unless the data set hides values or there are more slots than the visible value count.
   */
  protected void drawValue(Canvas c, DataSet<?> set, Entry e, float x, float y) {
    if (!set.drawValues || mSlots > mMaxVisibleValueCount) {
      return;
    }
    ValueFormatter f = mData.valueFormatter;
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setPathEffect(null);
    mPaint.setColor(set.valueTextColor);
    mPaint.setTextSize(dp(mData.valueTextSize));
    mPaint.setTextAlign(Paint.Align.CENTER);
    c.drawText(f != null ? f.getFormattedValue(e.getVal()) : FORMAT.format(e.getVal()), x, y, mPaint);
  }

  /**
   * On ACTION_UP inside the content area, tells the listener of the entry in the tapped slot nearest
   * to the tap (of any data set), or that nothing was selected.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!mTouchEnabled) {
      return super.onTouchEvent(ev);
    }
    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mData != null && mHighlightEnabled
        && mListener != null) {
      frame();
      int xIndex = (int) Math.floor((ev.getX() - mLeft) / mSlot);
      Entry hit = null;
      int hitSet = -1;
      if (ev.getY() >= mTop && ev.getY() <= mBottom) {
        for (int i = 0; i < mData.dataSets.size(); i++) {
          for (Entry e : mData.dataSets.get(i).yVals) {
            if (e.getXIndex() == xIndex && (hit == null
                || Math.abs(yPos(e.getVal()) - ev.getY()) < Math.abs(yPos(hit.getVal()) - ev.getY()))) {
              hit = e;
              hitSet = i;
            }
          }
        }
      }
      if (hit != null) {
        // This stub only reports the selection and draws no highlight mark. The library marks the
        // selected value on the chart.
        mListener.onValueSelected(hit, hitSet, new Highlight(xIndex, hitSet));
      } else {
        mListener.onNothingSelected();
      }
    }
    return true;
  }
}
