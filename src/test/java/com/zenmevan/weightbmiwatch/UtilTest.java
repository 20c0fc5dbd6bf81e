/*
 * Covers Util's helpers: lenient number parsing with defaults, half-up rounding that passes NaN
 * and infinity through, plain-text number formatting, a shared comma-grouping TextWatcher and
 * US-locale date conversion. It also covers blood-pressure colour bands, file copy, and backup and
 * restore of the app database. Most checks are exact input and output pairs; the last one also
 * checks that a restore starts Main in a fresh task.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

  @Test
  public void parsingIsLenientAndFallsBackToTheDefault() {
    // Grouping commas are dropped and fractions truncated: "6,000" gives 6000 and "70.07874" gives
    // 70; null or unparseable text gives the supplied default.
    assertEquals(6000, Util.strToInt("6,000", 0));
    assertEquals(11500L, Util.strToLong("11500.0"));
    assertEquals(70, Util.strToInt("70.07874", 0));
    assertEquals(171, Util.convertStrToInt(" 171.0 "));
    assertEquals(70.07874, Util.convertStrToDouble("70.07874"), 0);
    assertEquals(65, Util.strToInt(null, 65));
    assertEquals(-1, Util.strToInt("abc", -1));
    assertEquals(42L, Util.strToLong("", 42));
    assertEquals(0, Util.strToDouble(null), 0);
    // "12a" is not a number and convertStrToInt takes no default, so the result is 0.
    assertEquals(0, Util.convertStrToInt("12a"));
    // Both arguments are parsed leniently and added: 6000 + 500 = 6500.
    assertEquals(6500, Util.addAmount("6,000", "500"), 0);
  }

  @Test
  public void roundingIsHalfUpAndLetsNaNThrough() {
    // 2.25 gives 2.3, which is half-up; half-even rounding would give 2.2.
    assertEquals(2.3, Util.roundOneDecimals(2.25), 0);
    assertEquals(22.9, Util.roundOneDecimals(22.857), 0);
    assertEquals(75.01, Util.roundTwoDecimals(75.005), 0);
    // NaN and infinity come back unchanged instead of raising an exception.
    assertTrue(Double.isNaN(Util.roundOneDecimals(0.0 / 0)));
    assertTrue(Double.isNaN(Util.roundTwoDecimals(Double.NaN)));
    assertTrue(Double.isInfinite(Util.roundOneDecimals(1.0 / 0)));
    // plain text, re-parsed by the charts: no grouping, no exponent
    assertEquals("30.1", Util.digitRound(70 * 0.43, 2));
    // 70 × 0.43 rounded to 2 digits prints as "30.1" with no trailing zero; 37 / 70 = 0.52857
    // gives "0.529"; 1.2e7 prints in full as "12000000".
    assertEquals("0.529", Util.digitRound(37 / 70.0, 3));
    assertEquals("12000000", Util.digitRound(1.2e7, 2));
  }

  @Test
  public void textHelpersGroupPadJoinAndMap() {
    assertEquals("6,000", Util.addCommaSeparator(6000));
    // Doubles get grouping and one decimal: 1234.56 gives "1,234.6".
    assertEquals("1,234.6", Util.addCommaSeparator(1234.56));
    // Zero padding to two and to three digits.
    assertEquals("05", Util.convertIntToStr(5));
    assertEquals("007", Util.convertIntToThreeDigits(7));
    assertEquals("", Util.utlStr(null));
    assertEquals("", Util.strUtil(null));
    String[] arr = {"a", "b", "c"};
    assertEquals("a,b,c", Util.arrayToString(arr, ","));
    assertEquals("c,b,a", Util.arrayToStringReverse(arr, ","));

    // Each entry is split on the separator into key and value, and the space after the comma is
    // trimmed from the value.
    Map<String, String> map = Util.getTitleMap(new String[] {"58, 2645", "70, 2191"}, ",");
    assertEquals("2645", map.get("58"));
    assertEquals("2191", map.get("70"));
    assertEquals(2, map.size());
  }

  @Test
  public void sharedWatcherRegroupsTypedDigits() {
    EditText first = new EditText(RuntimeEnvironment.getApplication());
    EditText second = new EditText(RuntimeEnvironment.getApplication());
    // One watcher instance serves both fields: "6000" is regrouped to "6,000", and appending 1
    // gives the digits 60001, shown as "60,001"; the second field's text is grouped on its own.
    first.addTextChangedListener(Util.tw);
    second.addTextChangedListener(Util.tw);
    first.setText("6000");
    assertEquals("6,000", first.getText().toString());
    first.append("1");
    assertEquals("60,001", first.getText().toString());
    second.setText("1234567");
    assertEquals("1,234,567", second.getText().toString());
    first.setText("");
    assertEquals("", first.getText().toString());
  }

  @Test
  public void datesUseUsTextWhateverTheDeviceLocale() {
    Locale saved = Locale.getDefault();
    // The device locale is set to German to show that the helper writes US day names ("Tue"); it
    // is restored in finally so later tests keep their locale.
    Locale.setDefault(Locale.GERMANY);
    try {
      Calendar c = Calendar.getInstance();
      c.set(2024, Calendar.MARCH, 5, 14, 30, 15);
      c.set(Calendar.MILLISECOND, 123);
      String text = Util.covertDateLongToStr(c.getTimeInMillis(), "yyyy-MM-dd EEE HH:mm");
      assertEquals("2024-03-05 Tue 14:30", text);
      long back = Util.covertDateStrTolong(text, "yyyy-MM-dd EEE HH:mm", Locale.US);
      // The pattern has no seconds, so parsing back loses 15 s and 123 ms, that is 15123 ms less
      // than the original.
      assertEquals(c.getTimeInMillis() - 15123, back);
      // Text that cannot be parsed gives 0.
      assertEquals(0, Util.covertDateStrTolong("not a date", "yyyy-MM-dd", Locale.US));

      long start = Util.getStartOfDayLong(c);
      long end = Util.getEndOfDayLong(c);
      assertEquals("2024-03-05 00:00:00.000", Util.covertDateLongToStr(start, "yyyy-MM-dd HH:mm:ss.SSS"));
      assertEquals("2024-03-05 23:59:59.999", Util.covertDateLongToStr(end, "yyyy-MM-dd HH:mm:ss.SSS"));
      // The passed Calendar still reads hour 14 after the day-boundary helpers, so they leave
      // their argument unchanged.
      assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
      long now = System.currentTimeMillis();
      // The versions without arguments use the current day.
      assertTrue(Util.getStartOfDayLong() <= now && now <= Util.getEndOfDayLong());

      assertEquals("03/05", Util.convertDateFormat("2024-03-05", "yyyy-MM-dd", "MM/dd"));
      // The argument order differs: convertDateFormat takes the date first, ConvertDateFormats
      // takes it last.
      assertEquals("2024-03-05 Tue", Util.ConvertDateFormats("yyyy-MM-dd", "yyyy-MM-dd EEE", "2024-03-05"));
    } finally {
      Locale.setDefault(saved);
    }
  }

  @Test
  public void bloodPressureColourIsTheWorseOfTheTwoBands() {
    int green = Constants.greenColor;
    int red = Constants.redColor;
    // Orange is read from the systolic result for 120; the last check of this block shows that it
    // differs from both green and red.
    int orange = Util.getSystoliceColor(120);
    // Systolic 119 is green, 120 orange and 140 red; diastolic 79 is green, 80 orange and 90 red.
    assertEquals(green, Util.getSystoliceColor(119));
    assertEquals(red, Util.getSystoliceColor(140));
    assertEquals(green, Util.getDiastoliceColor(79));
    assertEquals(orange, Util.getDiastoliceColor(80));
    assertEquals(red, Util.getDiastoliceColor(90));
    assertFalse(orange == green || orange == red);

    // The combined colour is the worse band: 125/70 is orange from systolic, 110/85 orange from
    // diastolic, and 150/85 red from systolic.
    assertEquals(green, Util.getBloodPressureColor(118, 78));
    assertEquals(orange, Util.getBloodPressureColor(125, 70));
    assertEquals(orange, Util.getBloodPressureColor(110, 85));
    assertEquals(red, Util.getBloodPressureColor(118, 95));
    assertEquals(red, Util.getBloodPressureColor(150, 85));
  }

  @Test
  public void copyFileCopiesBytesAndReportsFailure() throws Exception {
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    File src = new File(dir, "src.bin");
    try (FileOutputStream out = new FileOutputStream(src)) {
      out.write(new byte[] {1, 2, 3});
    }
    // processFile gives the destination File inside dir; copyFile returns true once the bytes are
    // copied.
    File dst = Util.processFile(dir.getPath(), "dst.bin");
    assertTrue(Util.copyFile(src, dst));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dst.toPath()));
    // A missing source gives false instead of an exception.
    assertFalse(Util.copyFile(new File(dir, "missing.bin"), new File(dir, "x.bin")));
  }

  @Test
  public void backupGoesToDatedFileAndRestoreReplacesTheDatabase() {
    Application app = RuntimeEnvironment.getApplication();
    DbUtil.saveRecord(new DbAdapter(app), "preference", "height", "70");
    String dir = app.getExternalCacheDir().getPath();
    // The copy goes into dir under today's dated name, so fileList finds exactly that one ".db"
    // file.
    Util.backupFile(app, dir, true);
    String name = Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db";
    assertArrayEquals(new String[] {name}, Util.fileList(dir, ".db"));

    // Height is changed to 80 after the backup, so the restore's effect shows as a return to 70.
    DbUtil.saveRecord(new DbAdapter(app), "preference", "height", "80");
    Util.restoreBackupFile(app, "", dir, name);
    assertEquals("70", DbUtil.getValue(new DbAdapter(app), "height", ""));
    // After restoring, the helper starts Main with FLAG_ACTIVITY_CLEAR_TASK set.
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(Main.class.getName(), next.getComponent().getClassName());
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }
}
