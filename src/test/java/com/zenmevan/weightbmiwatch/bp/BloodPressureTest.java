/*
 * Robolectric tests for the blood-pressure screens: the entry form, its history list, the line
 * chart and the bottom navigation. Readings are seeded through DbUtil with epoch-millisecond
 * created values, or entered through the form. They are read back through
 * DbUtil.retrieveBloodPressureData, which returns date, time and a joined description+tag
 * alongside the raw columns. Editing works by handing a row _id string to BloodPressure, which
 * then updates that row instead of inserting. The history screen relies on receiving the editor's
 * result to reload.
 */
package com.zenmevan.weightbmiwatch.bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmevan.weightbmiwatch.Main;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

  private static Context ctx() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * A null orderBy keeps the retrieval's default ordering.
   */
  private static List<Map<String, String>> rows(String orderBy) {
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    DbUtil.retrieveBloodPressureData(ctx(), new DbAdapter(ctx()), null, orderBy, rows);
    return rows;
  }

  /** Inserts a row the way BloodPressure does; returns its _id. */
  private static long insert(String created, String systolic, String diastolic, String pulse) {
    DbAdapter db = new DbAdapter(ctx());
    Map<String, String> row = new HashMap<String, String>();
    row.put("name", "Ann");
    row.put("property", "p");
    row.put("bp_systolic", systolic);
    row.put("bp_diastolic", diastolic);
    row.put("pulse", pulse);
    // Minute-precision text is parsed with a US locale into epoch milliseconds. Example:
    // 2024-03-03 21:45 is later read back as date 2024-03-03 and time 21:45.
    row.put("created", "" + Util.covertDateStrTolong(created, "yyyy-MM-dd HH:mm", Locale.US));
    // The returned row id is what edit intents pass, as a string, in the _id extra.
    return DbUtil.insert(db, DbAdapter.DATABASE_TABLE_HEALTH, db.setContentValues(row));
  }

  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static BloodPressure edit(Intent intent) {
    return Robolectric.buildActivity(BloodPressure.class, intent).setup().get();
  }

  private static View row(ListView list, int position) {
    // Passing a null convertView makes the adapter inflate a fresh row, so any position can be
    // checked whether or not the ListView has laid it out.
    return list.getAdapter().getView(position, null, list);
  }

  @Test
  public void recordsAReadingAtAChosenDateAndTime() {
    BloodPressure bp = Robolectric.buildActivity(BloodPressure.class).setup().get();
    bp.findViewById(R.id.date).performClick();
    DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months count from zero, so 2 is March, and the row reads 2024-03-05.
    date.updateDate(2024, 2, 5);
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    bp.findViewById(R.id.time).performClick();
    TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
    time.updateTime(21, 45);
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    type(bp, R.id.systolicInput, "120");
    type(bp, R.id.diastolicInput, "80");
    type(bp, R.id.pulseInput, "70");
    type(bp, R.id.weightInput, "150");
    type(bp, R.id.descriptionInput, "after run");
    type(bp, R.id.tagInput, "home");
    bp.findViewById(R.id.save).performClick();

    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    Map<String, String> r = rows(null).get(0);
    assertEquals("2024-03-05", r.get("date"));
    assertEquals("21:45", r.get("time"));
    assertEquals("120", r.get("bp_systolic"));
    assertEquals("80", r.get("bp_diastolic"));
    assertEquals("70", r.get("pulse"));
    assertEquals("150", r.get("weight"));
    // Description and tag are read back joined by one space.
    assertEquals("after run home", r.get("description+tag"));
    // A new reading keeps the form open. Only an edit finishes the activity, as the history test
    // shows.
    assertFalse(bp.isFinishing());
  }

  @Test
  public void emptySystolicOrDiastolicIsRefusedAndWritesNothing() {
    long id = insert("2024-03-05 08:00", "118", "76", "60");
    BloodPressure bp = Robolectric.buildActivity(BloodPressure.class).setup().get();
    // Only diastolic is filled, so the save is refused and the single seeded row is all that
    // exists.
    type(bp, R.id.diastolicInput, "80");
    bp.findViewById(R.id.save).performClick();
    assertEquals("Please enter systolic and diastolic.", ShadowToast.getTextOfLatestToast());
    assertEquals(1, rows(null).size());

    bp = edit(new Intent(ctx(), BloodPressure.class).putExtra("_id", "" + id));
    type(bp, R.id.systolicInput, "130");
    // A lone space counts as empty. The edit is refused, and the stored systolic stays 118.
    type(bp, R.id.diastolicInput, " ");
    bp.findViewById(R.id.save).performClick();
    assertEquals("Please enter systolic and diastolic.", ShadowToast.getTextOfLatestToast());
    assertEquals("118", rows(null).get(0).get("bp_systolic"));
    assertFalse(bp.isFinishing());
  }

  @Test
  public void historyListsNewestFirstResortsAndEditsARow() {
    insert("2024-03-01 09:00", "118", "76", "60");
    insert("2024-03-03 21:45", "150", "95", "80");
    insert("2024-03-02 10:00", "125", "79", "70");
    BloodPressure bp = Robolectric.buildActivity(BloodPressure.class).setup().get();
    // Menu item 0 opens the history screen.
    bp.onOptionsItemSelected(new RoboMenuItem(0));
    Intent open = shadowOf(bp).getNextStartedActivity();
    ActivityController<BloodPressureHistory> c = Robolectric.buildActivity(BloodPressureHistory.class, open).setup();
    BloodPressureHistory history = c.get();
    ListView list = (ListView) history.findViewById(R.id.listview);
    assertEquals(3, list.getAdapter().getCount());
    View first = row(list, 0);
    // Rows are ordered newest created first, so the 2024-03-03 reading comes first even though it
    // was inserted second.
    assertEquals("2024-03-03", text(first, R.id.text1));
    assertEquals("21:45", text(first, R.id.text6));
    // The colour strip follows both pressures, while each number is tinted by its own colour
    // function.
    assertEquals(Util.getBloodPressureColor(150, 95),
        ((ColorDrawable) first.findViewById(R.id.colorStrip).getBackground()).getColor());
    assertEquals(Util.getSystoliceColor(150), ((TextView) first.findViewById(R.id.text2)).getCurrentTextColor());
    assertEquals(Util.getDiastoliceColor(95), ((TextView) first.findViewById(R.id.text3)).getCurrentTextColor());
    assertEquals(Util.getSystoliceColor(118), ((TextView) row(list, 2).findViewById(R.id.text2)).getCurrentTextColor());

    // The first tap on the pulse header sorts by pulse from highest, giving 80. The second tap
    // reverses it, giving 60.
    history.findViewById(R.id.pulse).performClick();
    assertEquals("80", text(row(list, 0), R.id.text4));
    history.findViewById(R.id.pulse).performClick();
    assertEquals("60", text(row(list, 0), R.id.text4));

    // After the ascending pulse sort, position 0 is the 60-pulse reading from 2024-03-01. The edit
    // is started for a result.
    shadowOf(list).performItemClick(0);
    Intent editIntent = shadowOf(history).getNextStartedActivityForResult().intent;
    BloodPressure editor = edit(editIntent);
    assertEquals("118", ((EditText) editor.findViewById(R.id.systolicInput)).getText().toString());
    type(editor, R.id.systolicInput, "135");
    editor.findViewById(R.id.save).performClick();
    // Saving an edit finishes the editor with RESULT_OK.
    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

    // Delivering the result makes the history reload in date order, so the edited 2024-03-01 row
    // is back at position 2 with its new 135.
    shadowOf(history).receiveResult(editIntent, Activity.RESULT_OK, null);
    assertEquals("2024-03-01", text(row(list, 2), R.id.text1));
    assertEquals("135", text(row(list, 2), R.id.text2));
    assertEquals(3, list.getAdapter().getCount());
  }

  @Test
  public void adapterBuiltWithExtraArgumentColoursItsRows() {
    List<Map<String, String>> rows = List.of(Map.of("bp_systolic", "150", "bp_diastolic", "95"));
    // The constructor with the trailing String argument still colours the row from the systolic
    // and diastolic values in the data map.
    BPColorSimpleAdapter adapter = new BPColorSimpleAdapter(ctx(), rows, R.layout.bp_row,
        new String[]{"bp_systolic"}, new int[]{R.id.text2}, "");
    View row = adapter.getView(0, null, new ListView(ctx()));
    assertEquals(Util.getBloodPressureColor(150, 95),
        ((ColorDrawable) row.findViewById(R.id.colorStrip).getBackground()).getColor());
  }

  @Test
  public void editKeepsDateTimeAndUnshownColumns() {
    long id = insert("2024-03-03 21:45", "150", "95", "80");
    // Only pulse is changed. The save must keep the stored created time and the name and property
    // columns, which the form does not show.
    BloodPressure bp = edit(new Intent(ctx(), BloodPressure.class).putExtra("_id", "" + id));
    type(bp, R.id.pulseInput, "66");
    bp.findViewById(R.id.save).performClick();
    List<Map<String, String>> all = rows(null);
    assertEquals(1, all.size());
    assertEquals("2024-03-03", all.get(0).get("date"));
    assertEquals("21:45", all.get(0).get("time"));
    assertEquals("66", all.get(0).get("pulse"));
    assertEquals("Ann", all.get(0).get("name"));
    assertEquals("p", all.get(0).get("property"));
  }

  @Test
  public void chartDrawsLastReadingsAndSeekBarChangesCount() throws Exception {
    insert("2024-03-01 09:00", "118", "76", "60");
    insert("2024-03-02 10:00", "125", "79", "70");
    insert("2024-03-03 21:45", "150", "95", "80");
    BloodPressure bp = Robolectric.buildActivity(BloodPressure.class).setup().get();
    // Menu item 1 opens the line chart of recent readings.
    bp.onOptionsItemSelected(new RoboMenuItem(1));
    BPLineChartActivity chart = Robolectric.buildActivity(BPLineChartActivity.class,
        shadowOf(bp).getNextStartedActivity()).setup().get();
    LineChart lineChart = (LineChart) chart.findViewById(R.id.chart1);
    // The chart's data is read from the private mData field by reflection to check the plotted
    // values.
    Field f = Chart.class.getDeclaredField("mData");
    f.setAccessible(true);
    LineData data = (LineData) f.get(lineChart);
    assertEquals(3, data.dataSets.size());
    // The x labels are month-day without leading zeros. Data sets 0, 1 and 2 carry systolic,
    // diastolic and pulse, oldest first.
    assertEquals(List.of("3-1", "3-2", "3-3"), data.xVals);
    assertEquals(150f, data.dataSets.get(0).yVals.get(2).getVal(), 0);
    assertEquals(76f, data.dataSets.get(1).yVals.get(0).getVal(), 0);
    assertEquals(80f, data.dataSets.get(2).yVals.get(2).getVal(), 0);
    List<Float> limits = new ArrayList<Float>();
    for (LimitLine l : lineChart.getAxisLeft().limitLines) {
      limits.add(l.limit);
    }
    // The limit lines at 80, 120 and 140 must be present, in any order.
    assertTrue(limits.containsAll(List.of(80f, 120f, 140f)));

    ((SeekBar) chart.findViewById(R.id.seekBar1)).setProgress(1);
    data = (LineData) f.get(lineChart);
    assertEquals(List.of("3-2", "3-3"), data.xVals);
    assertEquals(125f, data.dataSets.get(0).yVals.get(0).getVal(), 0);
    assertEquals(chart.getString(R.string.days) + ": 2", text(chart.getWindow().getDecorView(), R.id.tvXMax));
  }

  @Test
  public void bottomNavigationReachesAndLeavesTabAndMainReopensIt() {
    WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
    ((BottomNavigationView) weight.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_blood_pressure);
    Intent toBp = shadowOf(weight).getNextStartedActivity();
    assertEquals(BloodPressure.class.getName(), toBp.getComponent().getClassName());

    BloodPressure bp = Robolectric.buildActivity(BloodPressure.class, toBp).setup().get();
    BottomNavigationView nav = (BottomNavigationView) bp.findViewById(R.id.navigation);
    assertTrue(nav.getMenu().findItem(R.id.navigation_blood_pressure).isChecked());
    // Opening the blood-pressure screen records tab 2.
    assertEquals(2, bp.getSharedPreferences("ZENMEVAN_HEALTH", 0).getInt("TAB_ID", -1));
    nav.setSelectedItemId(R.id.navigation_weight);
    // The switch back to the weight screen is delayed, so the looper is advanced 300 ms before the
    // started intent is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(WeightActivity.class.getName(), shadowOf(bp).getNextStartedActivity().getComponent().getClassName());
    assertTrue(bp.isFinishing());

    DbAdapter db = new DbAdapter(ctx());
    // With height and weight stored and tab 2 remembered, Main forwards straight to the
    // blood-pressure screen.
    DbUtil.saveRecord(db, "preference", "height", "70");
    DbUtil.saveRecord(db, "preference", "weight", "150");
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    assertEquals(BloodPressure.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
