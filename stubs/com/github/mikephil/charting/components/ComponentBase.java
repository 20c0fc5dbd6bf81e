// Stand-in for MPAndroidChart 2.1.x's ComponentBase, written from this app's calls; not the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
  public boolean enabled = true;
  public int textColor = Color.BLACK;
  public float textSize = 10f;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setTextColor(int color) {
    textColor = color;
  }

  public void setTextSize(float size) {
    textSize = size;
  }
}
