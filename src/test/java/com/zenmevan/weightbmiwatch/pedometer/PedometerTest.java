/*
 * Robolectric tests for the pedometer: step-counter events going into today's row of the
 * "pedometer" table, the alarm receiver and the foreground StepCounterDailyService, the five tabs
 * of PedometerActivity, the week, hourly, line and history chart screens, the GPS map, and the
 * navigation. Step state lives in static fields of PedometerConstants and PedometerActivity, so
 * setUp zeroes them before each test. setUp also stores a profile of 70 in, 150 lb and English
 * units, which gives the distance and calorie figures below. The whole class runs with the default
 * time zone moved so that the local clock reads about noon, keeping the receiver's day change out
 * of reach. Helpers page the pagers, read chart entries through reflection and tap bars at
 * computed x positions.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zenmevan.weightbmiwatch.AboutUs;
import com.zenmevan.weightbmiwatch.Main;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Settings;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;
import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.calc.CalculatorList;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.tools.ToolsList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final DbAdapter db = new DbAdapter(app);
  /**
   * Fixed when the test instance is built, which happens after the noon time zone is installed in
   * noonClock.
   */
  private final String today = Util.getCurrentDateTimeString("yyyy-MM-dd");
  private ShadowSensorManager sensors;
  private Sensor counter;
  /**
   * Saved when the class loads, before noonClock replaces the default, so restoreClock can put it
   * back.
   */
  private static final TimeZone zone = TimeZone.getDefault();

  /** The receiver takes 00:00 to 00:05 for a new day: the tests run on a local clock at noon. */
  @BeforeClass
  public static void noonClock() {
    // The offset is noon minus the milliseconds already past in the UTC day; at 03:00 UTC
    // (10800000 ms) it is 43200000 - 10800000 = 32400000, so local time reads 12:00. It always
    // lies within ±43200000, so the int cast cannot overflow.
    TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "Noon"));
  }

  @AfterClass
  public static void restoreClock() {
    TimeZone.setDefault(zone);
  }

  @Before
  public void setUp() {
    // These statics outlive a single test in the same JVM, so counts from an earlier test would
    // leak in without this reset.
    PedometerConstants.mSteps = PedometerConstants.mCounterSteps = PedometerConstants.mPreviousCounterSteps = 0;
    PedometerConstants.activeStepTimeInMil = PedometerConstants.mPreviousStepTimeInMil = 0;
    PedometerActivity.isPaused = false;
    // Runs every AsyncTask at once on the calling thread, so the database writes are done by the
    // time the next assertion runs.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
    sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    // A step-counter sensor for the screens and the service to register with; events are sent
    // through the shadow sensor manager.
    counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    sensors.addSensor(counter);
    DbUtil.saveRecord(db, "preference", "height", "70");
    DbUtil.saveRecord(db, "preference", "weight", "150");
    DbUtil.saveRecord(db, "preference", "unit", "I");
  }

  // --- helpers ---

  private static void idle() {
    // Runs everything posted to the main looper, such as view updates and dialog callbacks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private PedometerActivity start() {
    return start(Robolectric.buildActivity(PedometerActivity.class)).get();
  }

  private ActivityController<PedometerActivity> start(ActivityController<PedometerActivity> c) {
    c.setup();
    idle();
    shadowOf(app).clearNextStartedActivities(); // the battery-optimisation request
    return c;
  }

  /** The view of a PedometerActivity tab, after paging to it. */
  private static View page(PedometerActivity a, int i) {
    ((ViewPager) a.findViewById(R.id.container)).setCurrentItem(i, false);
    idle();
    // Takes the view of the fragment that the adapter gives for position i, after paging there so
    // that the fragment has a view.
    return ((PedometerActivity.Adapter) ((ViewPager) a.findViewById(R.id.container)).getAdapter()).getItem(i).getView();
  }

  /** The view of page "num" of a chart screen's pager. */
  private static View pageOf(FragmentActivity a, int num) {
    ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(num, false);
    idle();
    // The chart pagers tag each fragment with a "num" argument, so the loop finds the page by that
    // value; it returns null when no such fragment exists.
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (f.getArguments().getInt("num") == num) return f.getView();
    }
    return null;
  }

  private Intent started(Class<?> screen) {
    // Takes the next started intent off the queue and checks its target class.
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(screen.getName(), i.getComponent().getClassName());
    return i;
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static void menu(Activity a, int id) {
    ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    idle();
  }

  private static void ok() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  /** The values the chart was given, by x index. */
  private static float[] values(View chart) throws Exception {
    // The chart keeps its data in the private field mData, which is read through reflection.
    Field f = Chart.class.getDeclaredField("mData");
    f.setAccessible(true);
    List<? extends Entry> entries = ((ChartData<?>) f.get(chart)).dataSets.get(0).yVals;
    float[] v = new float[entries.size()];
    // Each value lands at its own x index, so this assumes the indexes run from 0 to one less than
    // the number of entries.
    for (Entry e : entries) v[e.getXIndex()] = e.getVal();
    return v;
  }

  /** Taps bar "index" (the stand-in chart spreads its slots between 8dp margins). */
  private static void tap(View chart, int index) throws Exception {
    float d = chart.getResources().getDisplayMetrics().density;
    // Aims at the middle of slot "index" in the width left after the 8 dp margins: at density 1,
    // width 416 and 7 bars, bar 3 gets 8 + 400 * 3.5 / 7 = 208.
    float x = 8 * d + (chart.getWidth() - 16 * d) * (index + 0.5f) / values(chart).length;
    chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
    idle();
  }

  /**
   * Sets only the hour; minutes and seconds keep their current values.
   */
  private static Calendar noon(int daysAgo) {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 12);
    c.add(Calendar.DATE, -daysAgo);
    return c;
  }

  private static String ymd(Calendar c) {
    return Util.covertDateLongToStr(c.getTimeInMillis(), "yyyy-MM-dd");
  }

  /** A pedometer row for the day of c, stamped at c. */
  private void row(Calendar c, int steps) {
    // Only the step count, the date and the timestamp are filled; the other text columns are empty
    // and the active time is 0.
    DbUtil.insert(db, "pedometer", db.setStepContentValues("", "", "" + steps, "", 0, "", "", "", "", "", "",
        ymd(c), c.getTimeInMillis(), ""));
  }

  private String column(String table, String where, String column) {
    Cursor c = db.open().fetchColumnFromTable(table, column, where, null);
    // Gives null when no row matches, and closes the cursor in both cases.
    String v = c.moveToFirst() ? c.getString(0) : null;
    c.close();
    return v;
  }

  private String todayRow(String column) {
    return column("pedometer", "date='" + today + "'", column);
  }

  private SensorEvent event(float counterValue, long seconds) {
    // Timestamps are in nanoseconds, starting at 1000 s, so event(12191, 1800) is stamped (1000 +
    // 1800) * 1e9 ns.
    return SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {counterValue})
        .setTimestamp((1000 + seconds) * 1000000000L).build();
  }

  // --- jobs ---

  @Test
  public void stepEventsCountTodayAndPauseResetAndTurnOffWork() throws Exception {
    ActivityController<PedometerActivity> first = start(Robolectric.buildActivity(PedometerActivity.class));
    PedometerActivity a = first.get();
    View v = page(a, 0);
    // The first event sets the baseline: only readings after 10000 count.
    sensors.sendSensorEventToListeners(event(10000, 0));
    sensors.sendSensorEventToListeners(event(12191, 1800));
    idle();
    // 12191 - 10000 = 2191 steps over 1800 s of active time.
    assertEquals("2191", todayRow("step"));
    // At 70 in and 150 lb, 2191 steps give half the 171.0 calories and 2.0 mi that the stride test
    // expects for 4382 steps.
    assertEquals("85.5", todayRow("calories"));
    assertEquals("1800000", todayRow("active_time"));
    assertEquals("2,191", text(v, R.id.txtProgress));
    // 2191 + 3809 = 6000, and 2191 / 6000 = 36.52%.
    assertEquals("36.52%", text(v, R.id.percent));
    assertEquals("3,809 left", text(v, R.id.stepLeft));
    assertEquals("1.0 mi", text(v, R.id.distance));
    assertEquals("85.5", text(v, R.id.calories));
    assertEquals("0h 30m ", text(v, R.id.walkingTime));

    // While paused, the 500 steps up to 12691 are not counted.
    v.findViewById(R.id.pause).performClick();
    sensors.sendSensorEventToListeners(event(12691, 1900));
    idle();
    assertEquals("2191", todayRow("step"));
    v.findViewById(R.id.pause).performClick();
    sensors.sendSensorEventToListeners(event(12791, 2000));
    idle();
    // Only the 100 steps after the resume count: 2191 + 100.
    assertEquals("2291", todayRow("step"));
    assertEquals("1880000", todayRow("active_time")); // 100 slow steps credit 0.8 s each
    // the alarm's service reloads the stored baseline: the paused steps stay out
    ServiceController<StepCounterDailyService> service = Robolectric.buildService(StepCounterDailyService.class)
        .create().startCommand(0, 1);
    // The service registers its listener on another thread, so this waits up to 2 s for a second
    // listener to appear.
    for (int i = 0; i < 200 && sensors.getListeners().size() < 2; i++) Thread.sleep(10);
    sensors.sendSensorEventToListeners(event(13079, 2100));
    idle();
    // 13079 - 12791 = 288, and 2291 + 288 = 2579, so the service picks up from the stored count
    // and the paused steps stay out.
    assertEquals("2579", todayRow("step"));
    service.destroy();

    v.findViewById(R.id.reset).performClick();
    ok();
    assertEquals("0", todayRow("step"));
    // Reset zeroes both today's row and the stored daily start count.
    assertEquals("0", DbUtil.getValue(db, "daily_starting_count", ""));
    // Reset restarts the screen (CLEAR_TOP), which ends the old one
    a = start(Robolectric.buildActivity(PedometerActivity.class, started(PedometerActivity.class))).get();
    // The first screen is ended by hand here.
    first.pause().stop().destroy();

    ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
    // While the screen is open, the repeating alarm fires every 120 s.
    assertEquals(120000, alarms.peekNextScheduledAlarm().interval);
    // Menu item 0 turns the pedometer off once the dialog is confirmed: the listeners go, the
    // alarm is cancelled, the service is stopped and the screen finishes.
    menu(a, 0);
    ok();
    assertTrue(sensors.getListeners().isEmpty());
    assertNull(alarms.peekNextScheduledAlarm());
    assertEquals(StepCounterDailyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test
  public void overviewStopsListeningWhilePausedAndCountsThoseStepsAfterResume() {
    ActivityController<PedometerActivity> c = start(Robolectric.buildActivity(PedometerActivity.class));
    sensors.sendSensorEventToListeners(event(10000, 0));
    c.pause();
    // Pausing the screen unregisters its listener.
    assertTrue(sensors.getListeners().isEmpty());
    c.resume();
    sensors.sendSensorEventToListeners(event(10500, 600));
    idle();
    // The 500 steps taken while paused are counted after the resume: 10500 - 10000.
    assertEquals("500", todayRow("step"));
  }

  @Test
  public void notificationPermissionIsAskedOnlyAfterTheActivityPermissionIsAnswered() {
    shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    PedometerActivity a = start();
    // Activity recognition is asked first; notification permission is asked only after its result
    // arrives.
    assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    a.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACTIVITY_RECOGNITION}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void alarmStartsTheForegroundServiceWhichWritesTodayAndHourlyRows() throws Exception {
    // An old stored date makes the next receiver run a day change.
    DbUtil.saveRecord(db, "preference", "today_date", "2000-01-01");
    PedometerConstants.mSteps = 500;
    // The boot broadcast reaches the receiver, and the noon clock keeps the time outside 00:00 to
    // 00:05.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    // a new day: counters zeroed, date stored, database backed up
    assertEquals(0, PedometerConstants.mSteps);
    assertEquals(today, DbUtil.getValue(db, "today_date", ""));
    assertTrue(new File(app.getExternalCacheDir(), today + ".db").exists());

    // The receiver started the service; building it from that intent runs it the way the system
    // would.
    ServiceController<StepCounterDailyService> service = Robolectric.buildService(StepCounterDailyService.class,
        shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    // It goes to the foreground at once with notification id 1 and a zero count.
    assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
    assertEquals("Today: 0", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    // The listener is registered on another thread, so this waits up to 2 s for it.
    for (int i = 0; i < 200 && sensors.getListeners().isEmpty(); i++) Thread.sleep(10);
    sensors.sendSensorEventToListeners(event(5000, 0));
    sensors.sendSensorEventToListeners(event(6200, 600));
    Notification n = shadowOf(service.get().mNM).getNotification(1);
    // 6200 - 5000 = 1200, and the notification with id 1 is updated in place.
    assertEquals("Today: 1200", n.extras.getString(Notification.EXTRA_TITLE));

    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // The service's own alarm repeats every 60 s.
    assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    idle();
    assertEquals(StepCounterDailyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    // The second start command is the one that writes the rows.
    service.startCommand(0, 2);
    assertEquals("1200", todayRow("step"));
    // The hourly row for the current hour holds the raw counter reading, 6200, not today's 1200.
    assertEquals("6200", column("hourly_steps", "time='" + Util.getCurrentDateTimeString("yyyy-MM-dd HH") + "'", "step"));
  }

  @Test
  public void eachServiceStartClosesItsCursor() {
    row(noon(0), 300);
    ServiceController<StepCounterDailyService> service = Robolectric.buildService(StepCounterDailyService.class).create();
    // Only cursors opened from inside the service's own methods are counted, so cursors opened
    // elsewhere do not disturb the comparison.
    long open = openCursors(StepCounterDailyService.class);
    service.startCommand(0, 1).startCommand(0, 2);
    // The count is unchanged after two starts, so each start closed its cursor.
    assertEquals(open, openCursors(StepCounterDailyService.class));
  }

  /** Cursors opened by "owner" and still open: Robolectric keeps each open CloseGuard with where it was opened. */
  private static long openCursors(Class<?> owner) {
    // Each open CloseGuard is kept as a Throwable whose message names the resource and whose stack
    // trace is where it was opened; the filter keeps the ones about a Cursor that have a frame in
    // the owner class.
    return ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t.getMessage()).contains("Cursor")
        && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(owner.getName()))).count();
  }

  @Test
  public void weekPageBarsPageAndOpenTheWeeklyAndHourlyCharts() throws Exception {
    Calendar start = noon(14);
    // Goes back to the first day of that week: on a Wednesday with a Sunday start, (4 - 1 + 7) % 7
    // = 3 days.
    start.add(Calendar.DATE, -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.DATE, 6);
    row(start, 1000);
    row(end, 3000);
    row(noon(0), 500);
    View v = page(start(), 1);
    // 1000 + 3000 of that week add up in one bar, at index 3, and today's 500 is at index 4.
    assertEquals(4000f, values(v.findViewById(R.id.chart_step))[3], 0);
    assertEquals(500f, values(v.findViewById(R.id.chart_step))[4], 0);
    // 2.1 mi matches all three rows' 4500 steps at 4382 steps per 2.0 mi.
    assertEquals("2.1 mi", text(v, R.id.totalDistance));
    v.findViewById(R.id.previousButton).performClick();
    // Going back one page and forward one page returns to the same total.
    v.findViewById(R.id.nextButton).performClick();
    assertEquals("2.1 mi", text(v, R.id.totalDistance));

    // Tapping that week's bar opens the weekly chart for exactly its seven days.
    tap(v.findViewById(R.id.chart_step), 3);
    Intent week = started(PedometerWeeklyChartActivity.class);
    assertEquals(ymd(start) + " - " + ymd(end), week.getStringExtra("dateRange"));
    PedometerWeeklyChartActivity w = Robolectric.buildActivity(PedometerWeeklyChartActivity.class, week).setup().get();
    // The pager opens on its current item, which is the tapped week.
    View days = pageOf(w, ((ViewPager) w.findViewById(R.id.pager)).getCurrentItem());
    assertEquals(1000f, values(days.findViewById(R.id.step_chart))[0], 0);
    assertEquals(3000f, values(days.findViewById(R.id.step_chart))[6], 0);

    Calendar nine = (Calendar) end.clone();
    nine.set(Calendar.HOUR_OF_DAY, 9);
    // Two hourly counter readings for the last day, at 09 and at 10.
    DbUtil.saveHourlySteps(db, "hourly_steps", ymd(end) + " 09", "10000", 0, nine.getTimeInMillis());
    DbUtil.saveHourlySteps(db, "hourly_steps", ymd(end) + " 10", "13000", 0, nine.getTimeInMillis() + 3600000);
    tap(days.findViewById(R.id.step_chart), 6);
    Intent hourly = started(PedometerHourlyChartActivity.class);
    PedometerHourlyChartActivity h = Robolectric.buildActivity(PedometerHourlyChartActivity.class, hourly).setup().get();
    View hours = pageOf(h, 6);
    assertEquals("Daily Total: 3000", text(hours, R.id.titleStepSub));
    // The hour-10 bar is 13000 - 10000 = 3000, the difference between consecutive hourly readings.
    assertEquals(3000f, values(hours.findViewById(R.id.step_chart))[10], 0);
  }

  /** ISO weeks, as in the UK: 30 December 2020 and 2 January 2021 are both in week 53 of 2020. */
  @Test
  public void weekPageKeepsAWeekAcrossNewYearInOneBar() throws Exception {
    Locale locale = Locale.getDefault();
    // The locale is changed for this test only and restored in finally.
    Locale.setDefault(Locale.UK);
    try {
      row(new GregorianCalendar(2020, Calendar.DECEMBER, 30, 12, 0), 1000);
      row(new GregorianCalendar(2021, Calendar.JANUARY, 2, 12, 0), 2000);
      // Both days fall into one ISO week, so they add up to a single bar.
      assertEquals(3000f, values(page(start(), 1).findViewById(R.id.chart_step))[3], 0);
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void monthPagePicksAYearAndABarOpensOnlyThatMonthsLineChart() throws Exception {
    // Two years back, so the year picker has three years: y, y + 1 and the current year.
    int y = Calendar.getInstance().get(Calendar.YEAR) - 2;
    row(new GregorianCalendar(y, Calendar.JANUARY, 1, 9, 10), 2000);
    row(new GregorianCalendar(y, Calendar.MARCH, 10, 12, 0), 1000);
    row(new GregorianCalendar(y, Calendar.MARCH, 20, 12, 0), 2000);
    row(new GregorianCalendar(y, Calendar.APRIL, 1, 12, 0), 5000);
    row(new GregorianCalendar(y + 1, Calendar.JANUARY, 1, 8, 0), 4000);
    row(noon(0), 700);
    View v = page(start(), 2);
    // The page opens on the current year, which has only today's 700.
    assertEquals("" + (y + 2), text(v, R.id.selectedYear));
    assertEquals("700", text(v, R.id.totalSteps));

    v.findViewById(R.id.selectedYear).performClick();
    AlertDialog years = (AlertDialog) ShadowDialog.getLatestDialog();
    // Item 2 in the dialog is year y: the list starts with the newest year.
    years.getListView().setItemChecked(2, true);
    ok();
    assertEquals("" + y, text(v, R.id.selectedYear));
    assertEquals("10,000", text(v, R.id.totalSteps)); // from midnight of 1 January to the next
    assertEquals(2000f, values(v.findViewById(R.id.chart_step))[0], 0);
    // Jan = 2000 at index 0 and Mar = 1000 + 2000 at index 2.
    assertEquals(3000f, values(v.findViewById(R.id.chart_step))[2], 0);

    tap(v.findViewById(R.id.chart_step), 2);
    Intent month = started(PedometerLineChartActivity.class);
    // The tapped bar passes its month as "yyyy-MM".
    assertEquals(y + "-03", month.getStringExtra("dateStr"));
    PedometerLineChartActivity c = Robolectric.buildActivity(PedometerLineChartActivity.class, month).setup().get();
    assertEquals("Monthly Step", c.getTitle().toString());
    float[] days = values(c.findViewById(R.id.chart1));
    assertEquals(2, days.length);
    // Only the two March days are drawn, and the second one is 2000.
    assertEquals(2000f, days[1], 0);
  }

  @Test
  public void monthPageWithoutStepRowsAveragesZeroAndItsYearPickerKeepsTheYear() {
    // A row 400 days old, so that an earlier year exists while today's row is deleted.
    row(noon(400), 3000);
    PedometerActivity a = start();
    db.open().execSQL("DELETE FROM pedometer WHERE date='" + today + "'"); // a new year before its first row
    View v = page(a, 2);
    // With no rows for the current year, the average reads 0.0 mi.
    assertEquals("0.0 mi", text(v, R.id.avgMonthDistance));
    db.open().execSQL("DELETE FROM pedometer"); // as a downloaded backup without step rows leaves it
    v.findViewById(R.id.selectedYear).performClick();
    ok();
    // Confirming the picker with no rows at all keeps the current year.
    assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), text(v, R.id.selectedYear));
  }

  @Test
  public void summaryPageRowsOpenTheirScreensAndYearToDateHistory() {
    row(noon(0), 3000);
    row(noon(3), 4000);
    row(noon(7), 1000); // the windows are today and the 6 or 29 days before it
    row(noon(20), 5000);
    row(noon(30), 2000);
    View v = page(start(), 3);
    // The expected average is 1,000 steps, although the five rows add up to 15,000.
    assertEquals("1,000", text(v, R.id.avgDailyStep));
    // 3000 + 4000; the row 7 days old falls outside the window of today and 6 days before.
    assertEquals("7,000", text(v, R.id.last7DaysStep));
    // 3000 + 4000 + 1000 + 5000; the row 30 days old falls outside.
    assertEquals("13,000", text(v, R.id.last30DaysStep));

    v.findViewById(R.id.dailyLayout).performClick();
    started(PedometerHourlyChartActivity.class);
    v.findViewById(R.id.weeklyLayout).performClick();
    assertEquals("weekly", started(PedometerWeeklyMonthly.class).getStringExtra("period"));
    v.findViewById(R.id.monthlyLayout).performClick();
    assertEquals("monthly", started(PedometerWeeklyMonthly.class).getStringExtra("period"));
    v.findViewById(R.id.ytdLayout).performClick();
    Intent ytd = started(PedometerHistoryActivity.class);
    PedometerHistoryActivity h = Robolectric.buildActivity(PedometerHistoryActivity.class, ytd).setup().get();
    assertEquals("Year to Date", h.getTitle().toString());
    ListView list = h.findViewById(R.id.listview);
    // The year-to-date list starts with today's 3,000.
    assertEquals("3,000", text(list.getAdapter().getView(0, null, list), R.id.step));
  }

  /** ISO weeks, as in the UK: 30 December 2020 and 2 January 2021 are both in week 53 of 2020. */
  @Test
  public void weeklyActivityKeepsAWeekAcrossNewYearInOneRow() {
    Locale locale = Locale.getDefault();
    int firstDay = PedometerConstants.firstDayOfWeek;
    Locale.setDefault(Locale.UK);
    // The week start is a static, so it is set for this test and restored in finally.
    PedometerConstants.firstDayOfWeek = Calendar.MONDAY;
    try {
      row(new GregorianCalendar(2020, Calendar.DECEMBER, 30, 12, 0), 1000);
      row(new GregorianCalendar(2021, Calendar.JANUARY, 2, 12, 0), 2000);
      ListView list = Robolectric.buildActivity(PedometerWeeklyMonthly.class,
          new Intent(app, PedometerWeeklyMonthly.class).putExtra("period", "weekly")).setup().get().findViewById(R.id.listview);
      // Both rows fall in one ISO week, so the weekly list has one row holding their sum.
      assertEquals(1, list.getAdapter().getCount());
      assertEquals("3,000", text(list.getAdapter().getView(0, null, list), R.id.step));
    } finally {
      Locale.setDefault(locale);
      PedometerConstants.firstDayOfWeek = firstDay;
    }
  }

  @Test
  public void historyPageEditsADayAndItsLineChartSwitchesMeasure() throws Exception {
    row(noon(1), 4000);
    row(noon(0), 3000);
    PedometerActivity a = start();
    ListView list = page(a, 4).findViewById(R.id.listview);
    // Item 0 is today's row, the newer of the two.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) edit.findViewById(R.id.stepInput)).setText("7,500");
    ((EditText) edit.findViewById(R.id.caloriesInput)).setText("300");
    ((EditText) edit.findViewById(R.id.hour)).setText("1");
    ((EditText) edit.findViewById(R.id.minute)).setText("15");
    ((EditText) edit.findViewById(R.id.note)).setText("walk");
    // The grouping comma in "7,500" is stripped when it is saved.
    ok();
    assertEquals("7500", todayRow("step"));
    assertEquals("300", todayRow("calories"));
    // 1 h 15 min = 75 * 60000 = 4500000 ms.
    assertEquals("4500000", todayRow("active_time"));
    assertEquals("walk", todayRow("note"));

    // Menu item 0 on the history tab opens the line chart.
    menu(a, 0);
    PedometerLineChartActivity c = Robolectric.buildActivity(PedometerLineChartActivity.class,
        started(PedometerLineChartActivity.class)).setup().get();
    idle();
    assertEquals("Steps", c.getTitle().toString());
    // Index 1 is today's point, after yesterday's.
    assertEquals(7500f, values(c.findViewById(R.id.chart1))[1], 0);
    String[] titles = {"Distance (mi)", "Calories(cal)", "Active Time (min)"};
    int[] items = {R.id.distance, R.id.calories, R.id.activeTime};
    // 7500 steps at 4382 per 2.0 mi is 3.42 mi; the calories are stored as typed; the active time
    // is 75 min.
    float[] last = {3.4f, 300f, 75f};
    for (int i = 0; i < items.length; i++) {
      menu(c, items[i]);
      assertEquals(titles[i], c.getTitle().toString());
      assertEquals(last[i], values(c.findViewById(R.id.chart1))[1], 0.001);
    }
  }

  @Test
  public void yearToDateHistoryKeepsItsFilterAfterAnEditAndTheHistoryTabShowsAllDays() {
    row(noon(400), 4000);
    row(noon(0), 3000);
    PedometerActivity a = start();
    page(a, 3).findViewById(R.id.ytdLayout).performClick();
    PedometerHistoryActivity h = Robolectric.buildActivity(PedometerHistoryActivity.class,
        started(PedometerHistoryActivity.class)).setup().get();
    ListView list = h.findViewById(R.id.listview);
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    ok();
    // The row 400 days old stays out after the edit, so the year-to-date filter is kept.
    assertEquals(1, list.getAdapter().getCount());
    // Goes to tab 0 before coming back to the history tab.
    page(a, 0);
    list = page(a, 4).findViewById(R.id.listview);
    // The history tab lists both rows, old and new.
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void lineChartDrawsOnlyTheAverageOfTheChosenMeasure() {
    row(noon(1), 4000);
    row(noon(0), 2000);
    PedometerActivity a = start();
    page(a, 4);
    menu(a, 0);
    PedometerLineChartActivity c = Robolectric.buildActivity(PedometerLineChartActivity.class,
        started(PedometerLineChartActivity.class)).setup().get();
    menu(c, R.id.calories);
    // Switching back to steps after calories leaves exactly one limit line.
    menu(c, R.id.step);
    Chart<?> chart = c.findViewById(R.id.chart1);
    assertEquals(1, chart.getAxisLeft().limitLines.size());
    // (4000 + 2000) / 2 = 3000.
    assertEquals(3000f, chart.getAxisLeft().limitLines.get(0).limit, 0);
  }

  /** Geocoding is a host: this one names every place. */
  @Implements(Geocoder.class)
  public static class NamingGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
      Address a = new Address(Locale.US);
      // One address line, so the marker has a place name.
      a.setAddressLine(0, "Main St");
      return Collections.singletonList(a);
    }
  }

  @Test
  @Config(shadows = NamingGeocoder.class)
  public void mapMenuOpensTheMapWhichDrawsTheTrackAndSavesFixes() {
    PedometerActivity a = start();
    // Item 1 is the map entry that menu(a, 1) opens.
    assertEquals("Map", ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(1).getTitle().toString());
    menu(a, 1);
    ActivityController<PedometerMapsActivity> mc = Robolectric.buildActivity(PedometerMapsActivity.class,
        started(PedometerMapsActivity.class)).setup();
    PedometerMapsActivity m = mc.get();
    // Two stored fixes, 2 min and 1 min old; the newer one is where tracking continues.
    fix("39.998,-74.002", System.currentTimeMillis() - 120000);
    fix("40.0,-74.0", System.currentTimeMillis() - 60000);
    LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager shadowLm = shadowOf(lm);
    shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Every provider reports the same last known place, so whichever one the screen asks gives
    // that location.
    for (String p : lm.getAllProviders()) shadowLm.setLastKnownLocation(p, gps(39.9, -74.1));
    List<String> calls = new ArrayList<>();
    List<PolylineOptions> lines = new ArrayList<>();
    mapReady(m, calls, lines);
    assertTrue(calls.contains("addMarker"));
    assertTrue(calls.contains("moveCamera"));
    // Two lines are drawn as soon as the map is ready.
    assertEquals(2, lines.size());

    // each fix continues from the newest stored one, also after leaving and coming back
    shadowLm.simulateLocation(gps(40.001, -74.001));
    idle();
    assertEquals(3, lines.size());
    // The new segment runs from the newest stored fix, 40.0,-74.0, to the new fix.
    assertEquals(List.of(new LatLng(40.0, -74.0), new LatLng(40.001, -74.001)), lines.get(2).getPoints());
    // The new fix is stored with a current modified time, within the last 30 s.
    assertEquals("40.001,-74.001", column("location", "modified>" + (System.currentTimeMillis() - 30000), "value"));
    mc.pause().stop().restart().resume();
    // Coming back draws three more lines, 6 in all.
    assertEquals(6, lines.size());
    // Moves the clock 6 s on before the next fix.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    shadowLm.simulateLocation(gps(40.002, -74.002));
    idle();
    // After coming back, the segment again starts at the newest stored fix.
    assertEquals(List.of(new LatLng(40.001, -74.001), new LatLng(40.002, -74.002)), lines.get(6).getPoints());
    // closing the map ends the GPS updates
    mc.pause().stop().destroy();
    // Destroying the map leaves no location listener registered.
    assertTrue(shadowLm.getLocationUpdateListeners().isEmpty());
  }

  @Test
  public void mapWithoutALastKnownLocationTracksFromTheFirstFix() {
    PedometerMapsActivity m = Robolectric.buildActivity(PedometerMapsActivity.class).setup().get();
    ShadowLocationManager shadowLm = shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE));
    shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    List<String> calls = new ArrayList<>();
    List<PolylineOptions> lines = new ArrayList<>();
    mapReady(m, calls, lines);
    shadowLm.simulateLocation(gps(40.0, -74.0));
    idle();
    // With no earlier point, the first line goes from the first fix to itself.
    assertEquals(List.of(new LatLng(40.0, -74.0), new LatLng(40.0, -74.0)), lines.get(0).getPoints());
    assertEquals("40.0,-74.0", column("location", null, "value"));
  }

  @Test
  public void mapWithoutAnAddressStillMarksThePlaceAndTracks() {
    // Without the NamingGeocoder shadow, the geocoder finds no address.
    PedometerMapsActivity m = Robolectric.buildActivity(PedometerMapsActivity.class).setup().get();
    LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager shadowLm = shadowOf(lm);
    shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    for (String p : lm.getAllProviders()) shadowLm.setLastKnownLocation(p, gps(39.9, -74.1));
    List<String> calls = new ArrayList<>();
    List<PolylineOptions> lines = new ArrayList<>();
    mapReady(m, calls, lines); // the geocoder finds no address
    // A marker is added even without an address.
    assertTrue(calls.contains("addMarker"));
    shadowLm.simulateLocation(gps(40.0, -74.0));
    idle();
    assertEquals("40.0,-74.0", column("location", null, "value"));
  }

  private void fix(String value, long modified) {
    ContentValues cv = new ContentValues();
    cv.put("value", value);
    cv.put("modified", modified);
    // Writes straight to the "location" table, as a fix stored earlier would be.
    db.open().insert("location", cv);
  }

  private static Location gps(double latitude, double longitude) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(latitude);
    l.setLongitude(longitude);
    l.setTime(System.currentTimeMillis());
    // Both the wall time and the elapsed time are current, so the fix is as fresh as a live one.
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return l;
  }

  /** Hands the map screen what Google Play services would: a map recording its calls and lines. */
  private static void mapReady(PedometerMapsActivity m, List<String> calls, List<PolylineOptions> lines) {
    // zza is handed a camera-update delegate proxy, so that CameraUpdateFactory calls made by the
    // screen get a delegate.
    CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class, calls, lines));
    m.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class, calls, lines)));
  }

  /** Stands in for Google's map renderer: records each call, answers interfaces with stand-ins. */
  @SuppressWarnings("unchecked")
  private static <T> T host(Class<T> type, List<String> calls, List<PolylineOptions> lines) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
      // Each call is recorded by method name, and the options of every addPolyline are kept in
      // order.
      calls.add(method.getName());
      if (method.getName().equals("addPolyline")) lines.add((PolylineOptions) args[0]);
      Class<?> r = method.getReturnType();
      // Methods that return an interface get a recording proxy too, so chained calls keep being
      // recorded.
      if (r.isInterface()) return host(r, calls, lines);
      // A primitive return gets that type's default from a one-element array, such as 0 for int or
      // false for boolean; void and object returns get null.
      return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
    });
  }

  @Test
  public void bottomNavigationAndDrawerOpenTheirScreensAndTabIdIsStored() {
    // A stored tab id of 1 should be overwritten by this screen's own tab, 0.
    app.getSharedPreferences("ZENMEVAN_HEALTH", 0).edit().putInt("TAB_ID", 1).apply();
    PedometerActivity a = start();
    assertEquals(0, app.getSharedPreferences("ZENMEVAN_HEALTH", 0).getInt("TAB_ID", -1));
    BottomNavigationView nav = a.findViewById(R.id.navigation);
    nav.setSelectedItemId(R.id.navigation_weight);
    started(WeightActivity.class);
    nav.setSelectedItemId(R.id.navigation_blood_pressure);
    started(BloodPressure.class);
    NavigationView drawerMenu = a.findViewById(R.id.nav_view);
    int[] items = {R.id.nav_settings, R.id.nav_about, R.id.nav_calculators, R.id.nav_tools, R.id.nav_personal_info};
    Class<?>[] screens = {Settings.class, AboutUs.class, CalculatorList.class, ToolsList.class, Main.class};
    for (int i = 0; i < items.length; i++) {
      drawerMenu.getMenu().performIdentifierAction(items[i], 0);
      // Each drawer item starts its own screen, which is checked in order.
      started(screens[i]);
    }
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    // The home button opens the drawer.
    shadowOf(a).clickMenuItem(android.R.id.home);
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      // 20 × 50 ms gives the slide 1 s of clock, and computeScroll moves it on at each step.
      drawer.computeScroll(); // the slide runs as the window draws
    }
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    // Back closes the drawer and keeps the screen
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      drawer.computeScroll();
    }
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertFalse(a.isFinishing());
    // A second Back with the drawer closed finishes the screen.
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(a.isFinishing());
  }

  // --- rules ---

  @Test
  public void sameDayAlarmKeepsTheCountAndMakesNoBackup() {
    DbUtil.saveRecord(db, "preference", "today_date", today);
    PedometerConstants.mSteps = 700;
    // The receiver runs directly, with today already stored as the date.
    new StepCounterDailyServiceReceiver().onReceive(app, new Intent(app, StepCounterDailyServiceReceiver.class));
    assertEquals(700, PedometerConstants.mSteps);
    // No day change, so no backup file is written.
    assertFalse(new File(app.getExternalCacheDir(), today + ".db").exists());
  }

  @Test
  public void restartedServiceTakesTodaysStoredCountAndKeepsTheRow() {
    DbUtil.insert(db, "pedometer", db.setStepContentValues("", "", "3000", "", 60000, "", "", "", "", "", "",
        today, System.currentTimeMillis(), ""));
    // Starting the service loads today's stored steps and active time into the statics.
    Robolectric.buildService(StepCounterDailyService.class).create().startCommand(0, 1);
    assertEquals(3000, PedometerConstants.mSteps);
    assertEquals(60000, PedometerConstants.activeStepTimeInMil);
    // The row keeps its 3000 rather than being reset.
    assertEquals("3000", todayRow("step"));
  }

  @Test
  public void strideTableGivesDistanceAndCaloriesWithFallbackAndKilometres() {
    PedometerActivity.height = "70";
    PedometerActivity.weight = "150";
    PedometerActivity.unit = "I";
    // At 70 in and 150 lb, 4382 steps are 2.0 mi and 171.0 calories.
    assertEquals(2.0, PedometerActivity.calDistance("4382"), 1e-6);
    assertEquals(171.0, PedometerActivity.calCalories("4382"), 1e-9);
    PedometerActivity.height = "80";
    // At 80 in, the expected figure is 2360 steps per mile.
    assertEquals(1.0, PedometerActivity.calDistance("2360"), 1e-6);
    PedometerActivity.unit = "M";
    // In metric, the same 2360 steps give 1.6 km.
    assertEquals(1.6, PedometerActivity.calDistance("2360"), 1e-6);
  }

  @Test
  public void weeklyAverageLeavesOutTheNewestAndOldestWeeks() {
    int[] weeks = {7000, 10000, 8000, 3000};
    // One row per week: 0, 7, 14 and 21 days ago.
    for (int i = 0; i < weeks.length; i++) row(noon(7 * i), weeks[i]);
    List<java.util.Map<String, String>> list = new ArrayList<>();
    // (10000 + 8000) / 2 = 9000: the newest week, 7000, and the oldest, 3000, are left out of the
    // average. The list starts with the newest week.
    assertEquals("9000.0", PedometerWeekFragment.retrieveWeeklySteps(db, "", list).get("avgWeeklySteps"));
    assertEquals("7000", list.get(0).get("step"));
    list.clear();
    // With only one week selected, no average is possible, so it reads "N/A".
    assertEquals("N/A", PedometerWeekFragment.retrieveWeeklySteps(db, "date='" + today + "'", list).get("avgWeeklySteps"));
  }
}
