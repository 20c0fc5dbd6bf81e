// Stand-in for MPAndroidChart 2.1.x's Legend, written from this app's calls; not the library.
package com.github.mikephil.charting.components;

/** One form and label per data set, drawn under the chart; the position is only kept. */
public class Legend extends ComponentBase {
  public enum LegendForm { LINE, SQUARE }

  public enum LegendPosition { RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT, BELOW_CHART_CENTER }

  public LegendForm form = LegendForm.SQUARE;
  public LegendPosition position;
  public float formSize = 8f;
  public float formToTextSpace = 5f;
  public float xEntrySpace = 6f;

  public void setForm(LegendForm form) {
    this.form = form;
  }

  public void setPosition(LegendPosition pos) {
    position = pos;
  }

  public void setFormSize(float size) {
    formSize = size;
  }

  public void setFormToTextSpace(float space) {
    formToTextSpace = space;
  }

  public void setXEntrySpace(float space) {
    xEntrySpace = space;
  }
}
