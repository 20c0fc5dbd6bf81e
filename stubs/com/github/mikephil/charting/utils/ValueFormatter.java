// Stand-in for MPAndroidChart 2.1.x's ValueFormatter, written from this app's calls; not the library.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
  String getFormattedValue(float value);
}
