// Stand-in for MPAndroidChart 2.1.x's OnChartValueSelectedListener, written from this app's calls; not the library.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {
  void onValueSelected(Entry e, int dataSetIndex, Highlight h);

  void onNothingSelected();
}
