// Stand-in for MPAndroidChart 2.1.x's BarEntry, written from this app's calls; not the library.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
  public BarEntry(float val, int xIndex) {
    super(val, xIndex);
  }
}
