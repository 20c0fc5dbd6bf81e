/*
 * Robolectric tests for the Backup screen against the app's real database file. They cover dated
 * backups and restore, export and import through picked documents, and the clear buttons. A
 * "height" preference row serves as the marker of which copy of the database is live: it is set
 * before copying and read back after restoring. The press, answer and pick helpers drive buttons,
 * dialogs and picker results, and idle the main looper so posted work finishes before the asserts.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
  /**
   * The order here fixes the digit order of counts(), for example "121111".
   */
  private static final String[] TABLES = {"pedometer", "hourly_steps", "location", "weight", "health_record", "preference"};
  private final Application app = RuntimeEnvironment.getApplication();

  private String height() {
    return DbUtil.getValue(new DbAdapter(app), "height", "");
  }

  private void setHeight(String value) {
    DbUtil.saveRecord(new DbAdapter(app), "preference", "height", value);
  }

  /**
   * Idling the main looper lets work posted by the click finish before the test looks at the
   * dialogs or the database.
   */
  private static void press(Activity a, int id) {
    a.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void answer(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void assertMainRestarted(Activity a) {
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(Main.class.getName(), i.getComponent().getClassName());
    assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }

  /** Sends the picker's answer for the request the screen started last. */
  private static void pick(Activity a, Uri uri) {
    // The result is matched to the last started intent, which is the picker that press() just
    // launched.
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().setData(uri));
  }

  @Test
  public void backupWritesDatedFileAndRestoreBringsTheChosenOneBack() throws Exception {
    Backup b = Robolectric.buildActivity(Backup.class).setup().get();
    File dir = b.getExternalCacheDir();
    String today = Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db";
    setHeight("60");
    press(b, R.id.backup);
    // Renaming the first backup lets the second press write a new file for today. This works
    // because backupFile keeps an existing file of today unless told to overwrite.
    assertTrue(new File(dir, today).renameTo(new File(dir, "2020-01-01.db")));
    setHeight("70");
    press(b, R.id.backup);
    assertArrayEquals(Files.readAllBytes(app.getDatabasePath("pedometer_weight.db").toPath()),
        Files.readAllBytes(new File(dir, today).toPath()));
    // A file without the .db suffix must stay out of the restore list.
    new File(dir, "notes.txt").createNewFile();
    setHeight("80");

    press(b, R.id.restore);
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    // Today's backup is listed first and the renamed one second. Item 1 therefore holds the height
    // 60 from the first backup.
    assertArrayEquals(new CharSequence[] {today, "2020-01-01.db"}, shadowOf(list).getItems());
    shadowOf(list).clickOnItem(1);
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("60", height());
    assertMainRestarted(b);
  }

  @Test
  public void exportWritesTheDatabaseAndImportReplacesItOnlyFromADbFile() throws Exception {
    setHeight("70");
    Backup b = Robolectric.buildActivity(Backup.class).setup().get();
    press(b, R.id.export_data);
    Intent create = shadowOf(b).peekNextStartedActivity();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
    // The suggested document name is "WeightLoss-" plus today's yyyy-MM-dd and ".db".
    assertEquals("WeightLoss-" + Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db",
        create.getStringExtra(Intent.EXTRA_TITLE));
    // the picked document is written through the content resolver, as a provider serves it
    File exported = new File(b.getExternalCacheDir(), "WeightLoss.db");
    pick(b, FileProvider.getUriForFile(app, "com.zenmevan.weightbmiwatch.fileprovider", exported));
    assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
    byte[] db = Files.readAllBytes(app.getDatabasePath("pedometer_weight.db").toPath());
    assertArrayEquals(db, Files.readAllBytes(exported.toPath()));

    File copy = new File(app.getCacheDir(), "copy.db");
    File other = new File(app.getCacheDir(), "copy.txt");
    Files.write(copy.toPath(), db);
    Files.write(other.toPath(), db);
    setHeight("80");
    press(b, R.id.import_data);
    // The same bytes under a .txt name are refused with a message. The height stays 80, and Main
    // is not restarted.
    pick(b, Uri.fromFile(other));
    assertEquals(app.getString(R.string.import_database_file),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals("80", height());
    assertNull(shadowOf(b).getNextStartedActivity());

    press(b, R.id.import_data);
    pick(b, Uri.fromFile(copy));
    assertEquals("70", height());
    assertMainRestarted(b);
  }

  @Test
  public void importReadsAProviderStreamToItsEnd() throws Exception {
    setHeight("70");
    byte[] db = Files.readAllBytes(app.getDatabasePath("pedometer_weight.db").toPath());
    setHeight("80");
    Backup b = Robolectric.buildActivity(Backup.class).setup().get();
    // A document provider that names the file and hands its bytes over in two parts, as a pipe does.
    Uri uri = Uri.parse("content://documents/document/7");
    // The cursor gives "copy.db" as the display name for any column, so the .db name check passes
    // for a content Uri.
    shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
      @Override public boolean moveToFirst() { return true; }
      @Override public int getColumnIndex(String column) { return 0; }
      @Override public String getString(int column) { return "copy.db"; }
      @Override public void close() { }
    });
    // Splitting the bytes into two streams means a single read cannot return the whole file. The
    // import must loop until the end, or the database would be cut short.
    int half = db.length / 2;
    shadowOf(app.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
        new ByteArrayInputStream(db, 0, half), new ByteArrayInputStream(db, half, db.length - half)));
    press(b, R.id.import_data);
    pick(b, uri);
    assertArrayEquals(db, Files.readAllBytes(app.getDatabasePath("pedometer_weight.db").toPath()));
    assertEquals("70", height());
    assertMainRestarted(b);
  }

  /**
   * Leaves one row in every table except hourly_steps, which gets two rows. Location and
   * preference rows fill "value" and the rest fill "property".
   */
  private void fill() {
    DbAdapter db = new DbAdapter(app).open();
    long now = System.currentTimeMillis();
    for (String table : TABLES) {
      db.execSQL("DELETE from " + table);
      ContentValues cv = new ContentValues();
      cv.put(table.equals("location") || table.equals("preference") ? "value" : "property", "x");
      if (!table.equals("hourly_steps")) db.insert(table, cv);
    }
    // 86400000 ms is one day, so the two hourly rows are 8 and 6 days old. This is the only
    // difference a date-based hourly clear could act on.
    for (long modified : new long[] {now - 8 * 86400000L, now - 6 * 86400000L}) {
      ContentValues cv = new ContentValues();
      cv.put("modified", modified);
      db.insert("hourly_steps", cv);
    }
    db.close();
  }

  /**
   * Joins the row count of each table in TABLES order into one string. Right after fill() this
   * gives "121111".
   */
  private String counts() {
    DbAdapter db = new DbAdapter(app).open();
    StringBuilder sb = new StringBuilder();
    for (String table : TABLES) {
      sb.append(db.fetchColumnFromTable(table, "_id", null, null).getCount());
    }
    db.close();
    return sb.toString();
  }

  @Test
  public void eachClearButtonEmptiesExactlyItsTablesAfterOk() {
    Backup b = Robolectric.buildActivity(Backup.class).setup().get();
    fill();
    press(b, R.id.clearData);
    // Cancelling must delete nothing.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("121111", counts());

    // pedometer, hourly_steps, location, weight, health_record, preference
    Object[][] cases = {{R.id.clearData, "000001"}, {R.id.clearHourlyData, "111111"},
        {R.id.clearPedometerData, "001111"}, {R.id.clearMapData, "120111"},
        {R.id.clearWeightData, "121011"}, {R.id.clearBloodPressureData, "121101"}};
    for (Object[] c : cases) {
      fill();
      press(b, (Integer) c[0]);
      answer(DialogInterface.BUTTON_POSITIVE);
      assertEquals(c[1], counts());
      // Clearing the map data is the only case that does not restart Main.
      if ((Integer) c[0] == R.id.clearMapData) {
        assertNull(shadowOf(b).getNextStartedActivity());
      } else {
        assertMainRestarted(b);
      }
    }
  }
}
