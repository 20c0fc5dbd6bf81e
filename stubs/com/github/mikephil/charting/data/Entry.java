// Stand-in for MPAndroidChart 2.1.x's Entry, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

/** A value and the index of its x label. */
public class Entry {
  private final float mVal;
  private final int mXIndex;

  public Entry(float val, int xIndex) {
    mVal = val;
    mXIndex = xIndex;
  }

  public float getVal() {
    return mVal;
  }

  public int getXIndex() {
    return mXIndex;
  }
}
