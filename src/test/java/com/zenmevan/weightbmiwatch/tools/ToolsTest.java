/*
 * Robolectric tests for the tools screens. The drawer entry opens a tools list whose first two
 * rows start a stopwatch and a timer. The stopwatch runs, records laps, stops, resets and halts
 * when its screen is destroyed. The timer counts down a picked duration, pauses, resumes, ends by
 * starting an alarm player, resets, and freezes when left. The tests move both clocks forward only
 * through idle(), so each assertion after it sees a known amount of elapsed time.
 */
package com.zenmevan.weightbmiwatch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

  private static void idle(long ms) {
    // Advances the main looper's clock by ms and runs every task that falls due in that span; this
    // is what moves the stopwatch and timer faces.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static String time(Activity a) {
    // Joins the four face fields into one string. A reset face reads 00:00:00.000, so the
    // hundredth field holds three digits.
    return text(a, R.id.hour) + ":" + text(a, R.id.minute) + ":" + text(a, R.id.second) + "." + text(a, R.id.hundredth);
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  /** New, then a duration of that many seconds in the picker, then OK. */
  private static void pickSeconds(Timer t, int seconds) {
    click(t, R.id.newTimer);
    // The picker opened by New is the newest alert dialog, so it is taken from the shadow rather
    // than from the activity.
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    ((NumberPicker) picker.findViewById(R.id.secondPicker)).setValue(seconds);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs tasks posted by OK, so the face shows the picked duration before the caller asserts on
    // it.
    idle(0);
  }

  @Test
  public void drawerToolsOpensToolsListWhoseRowsOpenStopWatchAndTimer() {
    PedometerActivity home = Robolectric.buildActivity(PedometerActivity.class).setup().get();
    ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tools, 0);
    // Each getNextStartedActivity call takes the oldest intent still queued, so this one is the
    // intent fired by the drawer item.
    Intent tools = shadowOf(home).getNextStartedActivity();
    assertEquals(ToolsList.class.getName(), tools.getComponent().getClassName());

    ToolsList list = Robolectric.buildActivity(ToolsList.class, tools).setup().get();
    assertEquals("Tools", list.getTitle().toString());
    ListView lv = list.findViewById(R.id.listview);
    // Row 0 should start the stopwatch and row 1 the timer. Each started intent is taken off the
    // queue before the next click.
    shadowOf(lv).performItemClick(0);
    assertEquals(StopWatch.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    shadowOf(lv).performItemClick(1);
    assertEquals(Timer.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void stopWatchStartsLapsStopsAndResets() {
    ActivityController<StopWatch> controller = Robolectric.buildActivity(StopWatch.class).setup();
    StopWatch sw = controller.get();
    ListView laps = sw.findViewById(R.id.listview);
    // While the watch runs, the reset button serves as Lap.
    click(sw, R.id.start);
    assertEquals("Lap", text(sw, R.id.reset));
    idle(1500);
    assertEquals("01", text(sw, R.id.second));

    // Laps are pressed at 1500 ms and at 2070 ms, which gives two rows. The newest row comes
    // first, so item 0 is Lap 2: its lap_time is the 2.07 s total, 00:00:02.0xx, and its elapse is
    // the 0.57 s since Lap 1.
    click(sw, R.id.reset);
    idle(570);
    click(sw, R.id.reset);
    assertEquals(2, laps.getAdapter().getCount());
    @SuppressWarnings("unchecked")
    Map<String, String> lap2 = (Map<String, String>) laps.getAdapter().getItem(0);
    assertEquals("Lap 2", lap2.get("lap"));
    assertTrue(lap2.get("lap_time").matches("00:00:02\\.0\\d\\d"));
    assertTrue(lap2.get("elapse").startsWith("00:00:00."));

    // Start pressed while running stops the watch. No time has passed since Lap 2, so the frozen
    // face must equal that lap's total.
    click(sw, R.id.start);
    assertEquals("Restart", text(sw, R.id.start));
    String stopped = time(sw);
    assertEquals(lap2.get("lap_time"), stopped); // the face shows milliseconds as the lap does
    idle(1000);
    assertEquals(stopped, time(sw));

    // Reset on a stopped watch clears the laps and zeroes the face.
    click(sw, R.id.reset);
    assertEquals(0, laps.getAdapter().getCount());
    assertEquals("00:00:00.000", time(sw));
    assertEquals("Start", text(sw, R.id.start));
    click(sw, R.id.start);
    idle(1000);
    assertTrue(time(sw).startsWith("00:00:01."));

    // The watch is still running when the screen is destroyed. The face must not move afterwards.
    controller.pause().stop().destroy(); // left while running: the watch stops with the screen
    String left = time(sw);
    idle(1000);
    assertEquals(left, time(sw));
  }

  @Test
  public void timerRunsPickedTimePausesResumesEndsWithAlarmAndResets() {
    // The shadow player only prepares sources it has media info for. The default alarm ringtone
    // therefore gets a 60 000 ms entry, so the player can reach STARTED when the countdown ends.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    ActivityController<Timer> controller = Robolectric.buildActivity(Timer.class).setup();
    Timer t = controller.get();
    // Start with no duration picked does nothing and keeps its label.
    click(t, R.id.start);
    assertEquals("Start", text(t, R.id.start));

    pickSeconds(t, 5);
    assertEquals("00:00:05.000", time(t));

    click(t, R.id.start);
    assertEquals("Pause", text(t, R.id.start));
    // Reset stays disabled for as long as the countdown runs.
    assertFalse(t.findViewById(R.id.reset).isEnabled());
    idle(2000);
    assertEquals("2", text(t, R.id.timer));
    assertTrue(time(t).startsWith("00:00:02."));

    // The pause comes 2 s into the 5 s countdown. A further 5 s of idle time must leave the face
    // unchanged.
    click(t, R.id.start);
    assertEquals("Resume", text(t, R.id.start));
    String paused = time(t);
    idle(5000);
    assertEquals(paused, time(t));

    // After resuming, 3 more seconds complete the 5 s total. The timer field then reads 5, the
    // label becomes Restart and the alarm player is playing.
    click(t, R.id.start);
    idle(3000);
    assertEquals("5", text(t, R.id.timer));
    assertEquals("Restart", text(t, R.id.start));
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(t.mMediaPlayer).getState());

    // Reset silences the alarm and zeroes both displays. Start then behaves as it does with no
    // duration picked.
    click(t, R.id.reset);
    assertFalse(t.mMediaPlayer.isPlaying());
    assertEquals("0", text(t, R.id.timer));
    assertEquals("00:00:00.000", time(t));
    click(t, R.id.start);
    assertEquals("Start", text(t, R.id.start));

    // A countdown left by Up ends with the screen; Back on an idle timer closes it.
    pickSeconds(t, 3);
    click(t, R.id.start);
    idle(1000);
    // Up during a 3 s countdown, then destroy. The face must stay where it was left.
    shadowOf(t).clickMenuItem(android.R.id.home);
    controller.pause().stop().destroy();
    String left = time(t);
    idle(5000);
    assertEquals(left, time(t));

    // A timer with nothing running finishes on a full Back press, meaning down followed by up.
    Timer fresh = Robolectric.buildActivity(Timer.class).setup().get();
    fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(fresh.isFinishing());
  }
}
