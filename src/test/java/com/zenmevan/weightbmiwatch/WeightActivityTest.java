/*
 * Robolectric tests for the weight screen, driven through its four ViewPager tabs: overview with
 * progress and a seven-day bar chart, BMI calculator, history list, and range chart. Each test
 * seeds the database directly through DbUtil, builds the activity, and then acts on real views and
 * dialogs. After each action it reads back either what is shown or the rows and preferences that
 * were stored. The main looper must be idled after UI actions so posted work finishes before
 * assertions. Dates are built relative to the current day, so results do not depend on when the
 * tests run.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.google.android.material.navigation.NavigationView;
import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.calc.CalculatorList;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.zenmevan.weightbmiwatch.tools.ToolsList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeightActivityTest {

  /**
   * Each call opens a fresh adapter on the Robolectric application, so every helper sees the same
   * database the activity writes to.
   */
  private static DbAdapter db() {
    return new DbAdapter(RuntimeEnvironment.getApplication());
  }

  private static void idle() {
    // Runs every task queued on the main looper. Without this, posted UI work such as dialog
    // callbacks or fragment creation would not have happened yet when the next assertion runs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Today at hour:minute, moved by days. */
  private static long at(int days, int hour, int minute) {
    // Example: at(-1, 15, 45) is yesterday at 15:45:00.000. Zeroing seconds and milliseconds lets
    // stored dateLong values be compared as exact strings.
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, days);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  private static void addRow(long date, String weight) {
    // Writes a weight row straight to the table, bypassing the screens, so tests can start with
    // history already present.
    DbUtil.insert(db(), "weight", db().setWeightContentValues("self", "", "", "I", "70", weight,
        "", "", "", "", "", "", "", date, date, ""));
  }

  private static List<Map<String, String>> rows() {
    List<Map<String, String>> rows = new ArrayList<>();
    // A null filter here is taken to mean all weight rows, read in whatever order retrieveWeight
    // uses.
    DbUtil.retrieveWeight(db(), null, rows);
    return rows;
  }

  private static WeightActivity start() {
    // setup() runs the full create, start and resume lifecycle, and the idle that follows lets
    // posted work settle.
    WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
    idle();
    return a;
  }

  /** Shows tab i and returns its view. */
  private static View page(WeightActivity a, int i) {
    ViewPager pager = a.findViewById(R.id.container);
    // Selecting the tab and idling makes the pager create that tab's fragment, so getView()
    // returns a laid-out view rather than null.
    pager.setCurrentItem(i);
    idle();
    return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static void type(View root, int id, String s) {
    ((EditText) root.findViewById(id)).setText(s);
  }

  private static AlertDialog dialog() {
    // Returns the most recently shown AlertDialog, so callers must look it up right after the
    // action that opens it.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void ok(Dialog d) {
    ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling after the click lets the dialog's save work and the screen refresh finish before
    // anything is checked.
    idle();
  }

  /** The value labels the overview's chart draws, oldest day first. */
  private static List<String> labels(View overview) {
    BarChart chart = overview.findViewById(R.id.chart);
    List<String> texts = new ArrayList<>();
    // Renders the chart onto an off-screen bitmap while a Canvas subclass records every string
    // drawn, so the bar values can be read without pixel inspection.
    chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        // The filter works because every day label has the form MM-dd and contains a dash, while
        // value labels such as 170 or 77.1 do not.
        if (!text.contains("-")) texts.add(text); // leaves out the MM-dd day labels
      }
    });
    // Keeps only the first seven recorded strings, one per bar.
    return texts.subList(0, 7);
  }

  /** Taps bar i of the overview's 7 bars. */
  private static void tapBar(View overview, int i) {
    BarChart chart = overview.findViewById(R.id.chart);
    float d = chart.getResources().getDisplayMetrics().density;
    // Puts the tap at the centre of bar i, assuming an 8 dp margin on each side and seven equal
    // slots. Example: at density 1 with a width of 712, bar 0 lands at 8 + 696 / 7 × 0.5 ≈ 57.7.
    float x = 8 * d + (chart.getWidth() - 16 * d) / 7 * (i + 0.5f);
    long t = SystemClock.uptimeMillis();
    // A single ACTION_UP at mid-height is enough to trigger the chart's tap handling in this
    // setup.
    chart.dispatchTouchEvent(
        MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
  }

  @Test
  public void overviewShowsTodayProgressAndOpensBarsForTheirDay() {
    // Only today has a row, so the six earlier bars read 0 and the last bar reads 170.
    addRow(at(0, 7, 0), "170");
    View v = page(start(), 0);
    assertEquals("170.0", text(v, R.id.currentWeightInput));
    assertEquals("LB + FT", text(v, R.id.unit));
    assertEquals(List.of("0", "0", "0", "0", "0", "0", "170"), labels(v)); // no target
    type(v, R.id.startWeightInput, "180");
    type(v, R.id.targetWeightInput, "160");
    // Start 180, target 160 and current 170 mean 10 of the 20 lb have been lost, which is shown as
    // -10.0 and 50%.
    assertEquals("Lose:\n-10.0\n50%", text(v, R.id.txtProgress));
    assertEquals(50, ((ProgressBar) v.findViewById(R.id.progressBar)).getProgress());
    assertEquals("180", DbUtil.getValue(db(), "start_weight", ""));
    // Typing a start or target weight also stores its kilogram twin: 180 lb gives about 81.65 kg,
    // and 160 lb gives about 72.57 kg.
    assertEquals(81.65, Util.strToDouble(DbUtil.getValue(db(), "start_weight_kg", "")), 0.01);
    assertEquals(72.57, Util.strToDouble(DbUtil.getValue(db(), "target_weight_kg", "")), 0.01);

    // Bar 6 is today, so the editor opens prefilled with today's 170 and today's date. Saving 169
    // updates that same row, and no second row appears.
    tapBar(v, 6);
    View edit = shadowOf(dialog()).getView();
    assertEquals("170", text(edit, R.id.weightInput));
    assertEquals(Util.covertDateLongToStr(at(0, 0, 0), "yyyy-MM-dd EEE"), text(edit, R.id.dateButton));
    type(edit, R.id.weightInput, "169");
    ok(dialog());
    assertEquals(1, rows().size());
    assertEquals("169", rows().get(0).get("weight"));
    // Bar 0 is six days ago with no row, so the editor opens empty, set to that date.
    tapBar(v, 0);
    edit = shadowOf(dialog()).getView();
    assertEquals("", text(edit, R.id.weightInput));
    assertEquals(Util.covertDateLongToStr(at(-6, 0, 0), "yyyy-MM-dd EEE"), text(edit, R.id.dateButton));
  }

  @Test
  public void unitLabelSwitchesToKilogramsAndTheScreenReopensInThem() {
    addRow(at(0, 7, 0), "170");
    // A target is stored in both units so that switching units has a saved value to convert.
    DbUtil.saveRecord(db(), "preference", "target_weight", "185");
    DbUtil.saveRecord(db(), "preference", "target_weight_kg", "83.9");
    WeightActivity a = start();
    View v = page(a, 0);
    v.findViewById(R.id.unit).performClick();
    // Item 1 of the unit list is the metric choice. It stores unit M, and the activity restarts
    // itself so every tab is rebuilt in kilograms.
    shadowOf(dialog()).clickOnItem(1);
    assertEquals("M", DbUtil.getValue(db(), "unit", ""));
    Intent again = shadowOf(a).getNextStartedActivity();
    assertEquals(WeightActivity.class.getName(), again.getComponent().getClassName());

    v = page(Robolectric.buildActivity(WeightActivity.class, again).setup().get(), 0);
    assertEquals("KG + CM", text(v, R.id.unit));
    // 170 lb is shown as 77.1 kg, both in the current-weight field and on today's bar.
    assertEquals("77.1", text(v, R.id.currentWeightInput));
    assertEquals("77.1", labels(v).get(6));
    type(v, R.id.startWeightInput, "80");
    // In metric mode the typed value is stored as start_weight_kg, and pounds are derived from it:
    // 80 kg gives about 176.37 lb.
    assertEquals("80", DbUtil.getValue(db(), "start_weight_kg", ""));
    assertEquals(176.37, Util.strToDouble(DbUtil.getValue(db(), "start_weight", "")), 0.01);
  }

  @Test
  public void editDialogInsertsThenUpdatesItsRowKeepingAPmTime() {
    WeightActivity a = start();
    View v = page(a, 0);
    // Tapping the current weight opens the same editor the bars use. The dialog is captured before
    // any nested picker replaces it as the latest AlertDialog.
    v.findViewById(R.id.currentWeightInput).performClick();
    View edit = shadowOf(dialog()).getView();
    AlertDialog editDialog = dialog();
    type(edit, R.id.weightInput, "165");
    type(edit, R.id.note, "gym");
    // The min60 shortcut fills the workout minutes field with 60.
    edit.findViewById(R.id.min60).performClick();
    assertEquals("60", text(edit, R.id.workoutMinute));
    edit.findViewById(R.id.dateButton).performClick();
    Calendar day = Calendar.getInstance();
    day.setTimeInMillis(at(-1, 0, 0));
    ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR),
        day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    ok(ShadowDialog.getLatestDialog());
    edit.findViewById(R.id.timeButton).performClick();
    ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 45);
    ok(ShadowDialog.getLatestDialog());
    // The time button shows 24-hour time, so the afternoon time is shown as 15:45 and is not lost.
    assertEquals("15:45", text(edit, R.id.timeButton));
    ok(editDialog);

    List<Map<String, String>> rows = rows();
    assertEquals(1, rows.size());
    assertEquals("165", rows.get(0).get("weight"));
    assertEquals("gym", rows.get(0).get("note"));
    assertEquals("60", rows.get(0).get("workoutMinute"));
    // The stored dateLong combines the picked date with the picked time, which equals at(-1, 15,
    // 45) exactly.
    assertEquals("" + at(-1, 15, 45), rows.get(0).get("dateLong"));

    v.findViewById(R.id.currentWeightInput).performClick();
    // Reopening the editor carries the saved 60 workout minutes back into the field.
    assertEquals("60", text(shadowOf(dialog()).getView(), R.id.workoutMinute));

    ListView list = page(a, 2).findViewById(R.id.listview);
    list.performItemClick(list.getChildAt(0), 0, 0);
    // Item 0 of the history row menu opens the editor on that row. It keeps the row's time, and
    // saving updates the row rather than adding a new one.
    shadowOf(dialog()).clickOnItem(0);
    edit = shadowOf(dialog()).getView();
    assertEquals("15:45", text(edit, R.id.timeButton));
    type(edit, R.id.weightInput, "164");
    ok(dialog());
    rows = rows();
    assertEquals(1, rows.size());
    assertEquals("164", rows.get(0).get("weight"));
    assertEquals("" + at(-1, 15, 45), rows.get(0).get("dateLong"));
  }

  @Test
  public void bmiPageShowsBmiAndRangeAtOnceAndSavesTodaysWeight() {
    View v = page(start(), 1);
    // The needle angle is read before any input so the test can check that the BMI moves it.
    float needle = v.findViewById(R.id.indicator).getRotation();
    type(v, R.id.height_ft, "5");
    type(v, R.id.height_in, "10");
    type(v, R.id.weight_lb, "150");
    // 70 inches and 150 lb give a BMI of 21.5. The range is 18.5 to 24.9 times the height squared
    // in metres, about 3.161 here, converted to pounds: about 128.93 to 173.54.
    assertEquals("BMI: 21.5 Normal", text(v, R.id.bmiResult));
    assertEquals("Normal Weight: 128.93 - 173.54", text(v, R.id.normalRange));
    assertNotEquals(needle, v.findViewById(R.id.indicator).getRotation(), 0.1f);

    ListView legend = v.findViewById(R.id.listview);
    // Legend entry 2 opens a dialog titled with its category.
    legend.performItemClick(legend.getChildAt(2), 2, 2);
    assertEquals("Overweight", shadowOf(dialog()).getTitle());

    // Saving with the default date writes a row for today. It also stores the 70-inch height as a
    // preference.
    v.findViewById(R.id.tvSave).performClick();
    idle();
    List<Map<String, String>> rows = rows();
    assertEquals(1, rows.size());
    assertEquals("150", rows.get(0).get("weight"));
    assertEquals("70", rows.get(0).get("height"));
    assertEquals(Util.covertDateLongToStr(at(0, 0, 0), "yyyy-MM-dd"), rows.get(0).get("yyyy-MM-dd"));
    assertEquals("70", DbUtil.getValue(db(), "height", ""));
  }

  @Test
  public void bmiPageSavesAReadingForAPastDateWithoutTouchingTodaysWeight() {
    // A current-weight preference of 160 is set so the test can show that saving a past reading
    // leaves it unchanged.
    DbUtil.saveRecord(db(), "preference", "weight", "160");
    View v = page(start(), 1);
    // Picking a date three days back makes the save a past entry. The row is dated that day, and
    // the today weight preference stays at 160.
    v.findViewById(R.id.date).performClick();
    Calendar day = Calendar.getInstance();
    day.setTimeInMillis(at(-3, 0, 0));
    ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR),
        day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    ok(ShadowDialog.getLatestDialog());
    type(v, R.id.height_ft, "5");
    type(v, R.id.height_in, "10");
    type(v, R.id.weight_lb, "150");
    v.findViewById(R.id.tvSave).performClick();
    idle();
    List<Map<String, String>> rows = rows();
    assertEquals(1, rows.size());
    assertEquals("150", rows.get(0).get("weight"));
    assertEquals(Util.covertDateLongToStr(at(-3, 0, 0), "yyyy-MM-dd"), rows.get(0).get("yyyy-MM-dd"));
    assertEquals("160", DbUtil.getValue(db(), "weight", ""));
  }

  @Test
  public void historyListsRowsAndItsMenuAndSelectionAct() {
    // A 70-inch height is stored so the history rows can show a BMI.
    DbUtil.saveRecord(db(), "preference", "height", "70");
    addRow(at(-2, 8, 0), "172");
    addRow(at(-1, 8, 0), "171");
    addRow(at(0, 8, 0), "170");
    WeightActivity a = start();
    ListView list = page(a, 2).findViewById(R.id.listview);
    // The list shows the newest row first. Its gain or loss is measured against the previous day,
    // so 170 after 171 is shown as -1.0.
    assertEquals(3, list.getAdapter().getCount());
    View row = list.getChildAt(0);
    assertEquals("170 LB", text(row, R.id.weight));
    assertEquals("-1.0 LB", text(row, R.id.gainLoss));
    // 170 lb at 70 inches gives a BMI of 24.4.
    assertEquals("24.4", text(row, R.id.bmi));

    list.performItemClick(row, 0, 0);
    // Menu item 1 switches the pager to the BMI tab and prefills it with that row's weight.
    shadowOf(dialog()).clickOnItem(1);
    assertEquals(1, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
    assertEquals("170", text(page(a, 1), R.id.weight_lb));

    // The list is looked up again after every change because the history tab rebuilds its view.
    list = page(a, 2).findViewById(R.id.listview);
    list.performItemClick(list.getChildAt(0), 0, 0);
    // Menu item 3 opens an empty editor, so saving adds a fourth row instead of changing the
    // tapped one.
    shadowOf(dialog()).clickOnItem(3);
    View edit = shadowOf(dialog()).getView();
    assertEquals("", text(edit, R.id.weightInput));
    type(edit, R.id.weightInput, "169");
    ok(dialog());
    assertEquals(4, rows().size());

    list = page(a, 2).findViewById(R.id.listview);
    list.performItemClick(list.getChildAt(0), 0, 0);
    shadowOf(dialog()).clickOnItem(2);
    // Menu item 2 asks for confirmation. The negative button leaves all four rows in place, and
    // the positive button deletes the tapped row.
    dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(4, rows().size());
    list.performItemClick(list.getChildAt(0), 0, 0);
    shadowOf(dialog()).clickOnItem(2);
    ok(dialog());
    assertEquals(3, rows().size());

    list = page(a, 2).findViewById(R.id.listview);
    // Tapping two row icons enters selection mode. The title shows the count, the tick's circle
    // turns grey, and toolbar item 0 becomes visible.
    list.getChildAt(0).findViewById(R.id.iconLayout).performClick();
    list.getChildAt(1).findViewById(R.id.iconLayout).performClick();
    assertEquals("2", a.getTitle().toString());
    View mark = list.getChildAt(0).findViewById(R.id.iconBack); // the white tick's circle
    assertEquals(a.getColor(R.color.grey), mark.getBackgroundTintList().getDefaultColor());
    Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    assertTrue(menu.findItem(0).isVisible());
    // Toolbar item 0 deletes the two selected rows after confirmation, leaving only the oldest,
    // 172.
    menu.performIdentifierAction(0, 0);
    ok(dialog());
    List<Map<String, String>> rows = rows();
    assertEquals(1, rows.size());
    assertEquals("172", rows.get(0).get("weight"));
  }

  @Test
  public void chartRangesShowLowHighAverageChangeAndHealthyLimits() {
    DbUtil.saveRecord(db(), "preference", "height", "70");
    // The rows are 100, 20 and 3 days old, so each range button takes in a different number of
    // them.
    addRow(at(-100, 8, 0), "170");
    addRow(at(-20, 8, 0), "160");
    addRow(at(-3, 8, 0), "150");
    View v = page(start(), 3);
    // The default range holds only the 150 reading, so the change is 0.0.
    assertEquals("150.0 LB", text(v, R.id.low));
    assertEquals("0.0 LB", text(v, R.id.change));
    // The text2 range adds the 160 row: the high is 160, and the average of 150 and 160 is 155.
    v.findViewById(R.id.text2).performClick();
    assertEquals("160.0 LB", text(v, R.id.high));
    assertEquals("155.0 LB", text(v, R.id.average));
    // The text7 range covers all three rows: low 150, high 170, average 160, and a change of 150 −
    // 170 = -20.
    v.findViewById(R.id.text7).performClick();
    assertEquals("150.0 LB", text(v, R.id.low));
    assertEquals("170.0 LB", text(v, R.id.high));
    assertEquals("160.0 LB", text(v, R.id.average));
    assertEquals("-20.0 LB", text(v, R.id.change));
    List<LimitLine> limits = ((LineChart) v.findViewById(R.id.chart)).getAxisLeft().limitLines;
    // The limit lines mark the healthy range for a 70-inch height, rounded to one decimal: 173.5
    // and 128.9.
    assertEquals("Upper Normal Weight:173.5", limits.get(0).label);
    assertEquals("Lower Normal Weight:128.9", limits.get(1).label);
  }

  @Test
  public void drawerAndBottomNavigationOpenTheirTargets() {
    WeightActivity a = start();
    Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    // ids and targets are parallel arrays, matched by index.
    int[] ids = {R.id.nav_settings, R.id.nav_about, R.id.nav_calculators, R.id.nav_tools,
        R.id.nav_personal_info, R.id.navigation_pedometer, R.id.navigation_blood_pressure};
    Class<?>[] targets = {Settings.class, AboutUs.class, CalculatorList.class, ToolsList.class,
        Main.class, PedometerActivity.class, BloodPressure.class};
    Intent next = null;
    for (int i = 0; i < ids.length; i++) {
      // the first five are drawer items, the last two bottom navigation items
      if (i < 5) {
        drawer.performIdentifierAction(ids[i], 0);
      } else {
        a.findViewById(ids[i]).performClick();
      }
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(targets[i].getName(), next.getComponent().getClassName());
      if (i == 4) {
        // Opening Main from the drawer tags the intent with fromWhere set to settings.
        assertEquals("settings", next.getStringExtra("fromWhere"));
      }
    }
    drawer.performIdentifierAction(R.id.nav_faq, 0);
    next = shadowOf(a).getNextStartedActivity();
    // The FAQ item starts an ACTION_VIEW intent for a web address instead of an activity in the
    // app.
    assertEquals(Intent.ACTION_VIEW, next.getAction());
    assertEquals("https://help.example/faq", next.getDataString());
  }

  @Test
  public void shownWeightScreenIsRememberedAsTab1() {
    SharedPreferences sp = RuntimeEnvironment.getApplication()
        .getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
    // The tab preference starts at 0, so reading back 1 proves that opening the weight screen
    // wrote it.
    sp.edit().putInt("TAB_ID", 0).commit();
    start();
    assertEquals(1, sp.getInt("TAB_ID", 0));
  }

  @Test
  public void progressNeedsTodaysWeightAndShowsGainAboveStart() {
    addRow(at(-1, 8, 0), "190");
    View v = page(start(), 0);
    // The only row is from yesterday, so there is no current weight, and progress stays blank even
    // with a start and target entered.
    assertEquals("", text(v, R.id.currentWeightInput));
    type(v, R.id.startWeightInput, "180");
    type(v, R.id.targetWeightInput, "160");
    assertEquals("", text(v, R.id.txtProgress));

    addRow(at(0, 8, 0), "190");
    v = page(start(), 0);
    // Today's 190 is 10 above the start of 180, so progress is shown as a gain, in red. The 50%
    // figure matches 10 / 20.
    assertEquals("Gain:\n10.0\n50%", text(v, R.id.txtProgress));
    assertEquals(Color.RED, ((TextView) v.findViewById(R.id.txtProgress)).getCurrentTextColor());
  }

  @Test
  public void bmiCategoriesAndMetricUnits() {
    View v = page(start(), 1);
    type(v, R.id.height_ft, "5");
    type(v, R.id.height_in, "10");
    String[] weights = {"120", "190", "220"};
    // At 70 inches: 120 lb gives 17.2, 190 lb gives 27.3, and 220 lb gives 31.6, one for each
    // category beyond Normal.
    String[] shown = {"BMI: 17.2 Underweight", "BMI: 27.3 Overweight", "BMI: 31.6 Obese"};
    for (int i = 0; i < weights.length; i++) {
      type(v, R.id.weight_lb, weights[i]);
      assertEquals(shown[i], text(v, R.id.bmiResult));
    }

    // With unit M stored, the BMI tab shows the centimetre height field and hides the pound weight
    // field.
    DbUtil.saveRecord(db(), "preference", "unit", "M");
    v = page(start(), 1);
    assertEquals(View.VISIBLE, v.findViewById(R.id.height_cm_layout).getVisibility());
    assertEquals(View.GONE, v.findViewById(R.id.weight_lb_layout).getVisibility());
    type(v, R.id.height_cm, "175");
    type(v, R.id.weight_kg, "70");
    assertEquals("BMI: 22.9 Normal", text(v, R.id.bmiResult));
    // 175 cm and 70 kg give 22.9. The range is 18.5 and 24.9 times 1.75², which is 56.66 to 76.26
    // kg.
    assertEquals("Normal Weight: 56.66 - 76.26", text(v, R.id.normalRange));
  }
}
