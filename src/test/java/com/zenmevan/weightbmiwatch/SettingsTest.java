/*
 * Tests the Settings list. Row 0 chooses the theme and row 1 the toolbar colour, each through a
 * single-choice dialog; the choice is stored as an int in shared preferences and makes Settings
 * start itself again. Rows 2 to 4 open Backup, GoogleDriveApp and Dropbox, and back starts Main
 * with the task cleared. The tests also check that the list adapter rewrites a recycled row, and
 * that Util's theme helpers choose the primary colour from both preferences.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  private static SharedPreferences sp() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
  }

  private static View row(Activity a, int position) {
    ListView lv = a.findViewById(R.id.listview);
    // Builds the row straight from the adapter with no recycled view, so the test does not depend
    // on the ListView having laid out its children.
    return lv.getAdapter().getView(position, null, lv);
  }

  private static void clickRow(Activity a, int position) {
    ((ListView) a.findViewById(R.id.listview)).performItemClick(row(a, position), position, position);
  }

  private static void choose(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
  }

  private static int colour(Activity a, int attr) {
    TypedValue tv = new TypedValue();
    a.getTheme().resolveAttribute(attr, tv, true);
    // With resolveRefs true, data holds the resolved colour value of the attribute.
    return tv.data;
  }

  private static int colour(int res) {
    return RuntimeEnvironment.getApplication().getColor(res);
  }

  private static Intent next(Activity a, Class<?> expected) {
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return i;
  }

  @Test
  public void coloursAreStoredRowsOpenTheirScreensAndBackRestartsMain() {
    Settings s = Robolectric.buildActivity(Settings.class).setup().get();
    clickRow(s, 0);
    // Theme choice 1 is stored as THEME_INT 1 and then shown as "Black", with grey as the primary
    // colour.
    choose(1);
    assertEquals(1, sp().getInt("THEME_INT", 0));
    // The new Settings is built from the intent the old one started, just as a restart would be.
    Settings dark = Robolectric.buildActivity(Settings.class, next(s, Settings.class)).setup().get();
    assertEquals("Black", ((TextView) row(dark, 0).findViewById(R.id.text2)).getText().toString());
    assertEquals(colour(R.color.grey), colour(dark, R.attr.colorPrimary));

    // Toolbar choice 2, then theme choice 0: each starts Settings again, hence the two next calls;
    // with the light theme, toolbar 2 gives Backup an orange primary colour.
    clickRow(dark, 1);
    choose(2);
    clickRow(dark, 0);
    choose(0);
    assertEquals(2, sp().getInt("TOOLBAR_INT", 0));
    next(dark, Settings.class);
    next(dark, Settings.class);
    Backup orange = Robolectric.buildActivity(Backup.class).setup().get();
    assertEquals(colour(R.color.orange), colour(orange, R.attr.colorPrimary));

    clickRow(dark, 2);
    next(dark, Backup.class);
    clickRow(dark, 3);
    next(dark, GoogleDriveApp.class);
    clickRow(dark, 4);
    next(dark, Dropbox.class);
    dark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue((next(dark, Main.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }

  @Test
  public void aReusedRowShowsItsOwnPosition() {
    Settings s = Robolectric.buildActivity(Settings.class).setup().get();
    ListView lv = s.findViewById(R.id.listview);
    // Row 0's view is passed as the recycled view for position 2, so both texts must be rewritten;
    // the Backup row's subtext must come out empty, not keep row 0's.
    View reused = lv.getAdapter().getView(2, row(s, 0), lv);
    assertEquals("Backup", ((TextView) reused.findViewById(R.id.text1)).getText().toString());
    assertEquals("", ((TextView) reused.findViewById(R.id.text2)).getText().toString());
  }

  @Test
  public void themeIsDarkWhateverTheBarColourAndHomeScreensHaveNoActionBar() {
    // Each case lists THEME_INT, TOOLBAR_INT, whether setTheme (1) or setHomeTheme (0) is applied,
    // and the expected primary colour; with THEME_INT 1 the colour is grey whatever the toolbar
    // value.
    int[][] cases = {{0, 1, 1, R.color.blue}, {0, 3, 0, R.color.red}, {1, 2, 1, R.color.grey}, {1, 0, 0, R.color.grey}};
    for (int[] c : cases) {
      sp().edit().putInt("THEME_INT", c[0]).putInt("TOOLBAR_INT", c[1]).commit();
      // Built without setup, so the theme is applied before any view reads it.
      Activity a = Robolectric.buildActivity(Settings.class).get();
      if (c[2] == 1) {
        Util.setTheme(a, true);
      } else {
        Util.setHomeTheme(a);
      }
      assertEquals(colour(c[3]), colour(a, R.attr.colorPrimary));
      // Only the setTheme cases have an action bar; the home theme has none.
      assertEquals(c[2] == 1, a.getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBar}).getBoolean(0, false));
    }
  }
}
