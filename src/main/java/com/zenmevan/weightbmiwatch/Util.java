package com.zenmevan.weightbmiwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.zenmevan.weightbmiwatch.db.DbAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens: themes, dialogs, lenient parsing, rounding, dates,
 * blood-pressure colours and the database backup files.
 */
public class Util {

  /** Database file of DbAdapter, copied by the backup and restore helpers. */
  private static final String DB_FILE = "pedometer_weight.db";

  /** Light themes by SP TOOLBAR_INT: 0 Green, 1 Blue, 2 Orange, 3 Red. */
  private static final int[] LIGHT = {R.style.AppTheme_Green, R.style.AppTheme_Blue,
      R.style.AppTheme_Orange, R.style.AppTheme_Red};
  private static final int[] LIGHT_NO_BAR = {R.style.AppTheme_Green_NoActionBar,
      R.style.AppTheme_Blue_NoActionBar, R.style.AppTheme_Orange_NoActionBar,
      R.style.AppTheme_Red_NoActionBar};

  //
  // Themes and window
  //

  /**
   * Applies the theme chosen in Settings: dark when SP THEME_INT is 1, otherwise light with the
   * bar colour of SP TOOLBAR_INT. actionBar true gives the variant with a window action bar.
   */
  public static void setTheme(Activity a, boolean actionBar) {
    SharedPreferences sp = a.getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
    if (sp.getInt("THEME_INT", 0) == 1) {
      a.setTheme(actionBar ? R.style.AppTheme_Dark : R.style.AppTheme_Dark_NoActionBar);
    } else {
      a.setTheme((actionBar ? LIGHT : LIGHT_NO_BAR)[sp.getInt("TOOLBAR_INT", 0)]);
    }
  }

  /** For the screens that set their own Toolbar. */
  public static void setHomeTheme(Activity a) {
    setTheme(a, false);
  }

  /** Pads the content view so it stays clear of the system bars. */
  public static void setupInsets(Activity a) {
    ViewCompat.setOnApplyWindowInsetsListener(a.findViewById(android.R.id.content), (v, insets) -> {
      v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
      return insets;
    });
  }

  /**
   * Builds (does not show) a dialog. view is a View for the content or null; iconRes -1 means no
   * icon, a null message no message and a null negText no negative button.
   */
  public static AlertDialog createFileOpenDialog(Context ctx, Object view, String title, int iconRes,
      String message, String posText, DialogInterface.OnClickListener pos, String negText,
      DialogInterface.OnClickListener neg) {
    AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setPositiveButton(posText, pos);
    if (iconRes != -1) b.setIcon(iconRes);
    if (message != null) b.setMessage(message);
    if (view instanceof View) b.setView((View) view);
    if (negText != null) b.setNegativeButton(negText, neg);
    return b.create();
  }

  //
  // Parsing: trimmed, "," dropped, decimals truncated for whole numbers; never throws
  //

  private static double parse(String s, double def) {
    try {
      return Double.parseDouble(s.trim().replace(",", ""));
    } catch (Exception e) {
      return def;
    }
  }

  public static int strToInt(String s, int def) {
    return (int) parse(s, def);
  }

  public static long strToLong(String s, long def) {
    return (long) parse(s, def);
  }

  public static long strToLong(String s) {
    return strToLong(s, 0);
  }

  public static double strToDouble(String s) {
    return parse(s, 0);
  }

  public static double convertStrToDouble(String s) {
    return parse(s, 0);
  }

  public static int convertStrToInt(String s) {
    return (int) parse(s, 0);
  }

  //
  // Rounding (half-up; NaN and Infinity pass through)
  //

  public static double roundOneDecimals(double d) {
    return round(d, 1);
  }

  public static double roundTwoDecimals(double d) {
    return round(d, 2);
  }

  private static double round(double d, int digits) {
    if (Double.isNaN(d) || Double.isInfinite(d)) return d;
    return BigDecimal.valueOf(d).setScale(digits, RoundingMode.HALF_UP).doubleValue();
  }

  /** Plain text without grouping or exponent, e.g. 30.0999 at 2 digits gives "30.1". */
  public static String digitRound(double d, int digits) {
    if (Double.isNaN(d) || Double.isInfinite(d)) return "" + d;
    return BigDecimal.valueOf(d).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
  }

  //
  // Text
  //

  /** 6000 gives "6,000", 1234.56 gives "1,234.6". */
  public static String addCommaSeparator(double d) {
    return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
  }

  /** Sum of two numbers that may be comma-grouped. */
  public static double addAmount(String a, String b) {
    return strToDouble(a) + strToDouble(b);
  }

  public static String utlStr(String s) {
    return s == null ? "" : s;
  }

  public static String strUtil(String s) {
    return s == null ? "" : s;
  }

  public static String convertIntToStr(int i) {
    return String.format(Locale.US, "%02d", i);
  }

  public static String convertIntToThreeDigits(long i) {
    return String.format(Locale.US, "%03d", i);
  }

  public static String arrayToString(String[] arr, String sep) {
    return String.join(sep, arr);
  }

  public static String arrayToStringReverse(String[] arr, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = arr.length - 1; i >= 0; i--) {
      sb.append(arr[i]).append(i > 0 ? sep : "");
    }
    return sb.toString();
  }

  /** Splits each entry at its first sep, key and value trimmed: "58, 2645" gives "58"="2645". */
  public static Map<String, String> getTitleMap(String[] pairs, String sep) {
    Map<String, String> map = new HashMap<>();
    for (String p : pairs) {
      int i = p.indexOf(sep);
      map.put(p.substring(0, i).trim(), p.substring(i + sep.length()).trim());
    }
    return map;
  }

  /** Regroups the typed digits with commas ("6000" becomes "6,000"); shared by several fields. */
  public static TextWatcher tw = new TextWatcher() {
    private boolean busy;

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
      if (busy || s.length() == 0) return;
      String f = addCommaSeparator(strToLong(s.toString()));
      if (f.equals(s.toString())) return;
      busy = true;
      s.replace(0, s.length(), f);
      Selection.setSelection(s, s.length());
      busy = false;
    }
  };

  //
  // Dates (Locale.US, local time zone)
  //

  public static String covertDateLongToStr(long ms, String pattern) {
    return new SimpleDateFormat(pattern, Locale.US).format(ms);
  }

  public static String getCurrentDateTimeString(String pattern) {
    return covertDateLongToStr(System.currentTimeMillis(), pattern);
  }

  /** 0 when the text does not parse. */
  public static long covertDateStrTolong(String date, String pattern, Locale locale) {
    try {
      return new SimpleDateFormat(pattern, locale).parse(date).getTime();
    } catch (Exception e) {
      return 0;
    }
  }

  /** The date unchanged when it does not parse. */
  public static String convertDateFormat(String date, String from, String to) {
    try {
      return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
    } catch (Exception e) {
      return date;
    }
  }

  public static String ConvertDateFormats(String from, String to, String date) {
    return convertDateFormat(date, from, to);
  }

  public static long getStartOfDayLong() {
    return getStartOfDayLong(Calendar.getInstance());
  }

  /** 00:00:00.000 of the calendar's day; the calendar is not changed. */
  public static long getStartOfDayLong(Calendar cal) {
    return dayAt(cal, 0, 0, 0, 0);
  }

  public static long getEndOfDayLong() {
    return getEndOfDayLong(Calendar.getInstance());
  }

  /** 23:59:59.999 of the calendar's day; the calendar is not changed. */
  public static long getEndOfDayLong(Calendar cal) {
    return dayAt(cal, 23, 59, 59, 999);
  }

  private static long dayAt(Calendar cal, int h, int m, int s, int ms) {
    Calendar c = (Calendar) cal.clone();
    c.set(Calendar.HOUR_OF_DAY, h);
    c.set(Calendar.MINUTE, m);
    c.set(Calendar.SECOND, s);
    c.set(Calendar.MILLISECOND, ms);
    return c.getTimeInMillis();
  }

  /** Whole years from the birth time to now. */
  public static int calcAge(long birthMs) {
    Calendar b = Calendar.getInstance();
    b.setTimeInMillis(birthMs);
    Calendar now = Calendar.getInstance();
    int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
    if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
        < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) age--;
    return age;
  }

  //
  // Views
  //

  /** Sizes the list to all its rows so it can sit inside a scrolling page. */
  public static void setDynamicHeight(ListView lv) {
    ListAdapter adapter = lv.getAdapter();
    int height = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, lv);
      row.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      height += row.getMeasuredHeight();
    }
    ViewGroup.LayoutParams lp = lv.getLayoutParams();
    lp.height = height + lv.getDividerHeight() * (adapter.getCount() - 1);
    lv.setLayoutParams(lp);
  }

  /** A round button in the given colour with light text; the label stays. */
  public static void iconStyle(Context ctx, Button b, int color) {
    GradientDrawable d = new GradientDrawable();
    d.setShape(GradientDrawable.OVAL);
    d.setColor(color);
    b.setBackground(d);
    b.setTextColor(Color.WHITE);
  }

  /** The calculators' Reset: empties every field, then hides the results box if there is one. */
  public static void reset(Activity a) {
    clearFields(a.findViewById(android.R.id.content));
    View results = a.findViewById(R.id.results);
    if (results != null) results.setVisibility(View.GONE);
  }

  private static void clearFields(View v) {
    if (v instanceof EditText) ((EditText) v).setText("");
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clearFields(((ViewGroup) v).getChildAt(i));
    }
  }

  //
  // Blood pressure colours: green normal, orange from 120/80, red from 140/90
  //

  private static final int[] BP_COLORS = {Constants.greenColor, 0xFFFFA000, Constants.redColor};

  public static int getSystoliceColor(int systolic) {
    return BP_COLORS[systolicLevel(systolic)];
  }

  public static int getDiastoliceColor(int diastolic) {
    return BP_COLORS[diastolicLevel(diastolic)];
  }

  /** The worse of the two readings. */
  public static int getBloodPressureColor(int systolic, int diastolic) {
    return BP_COLORS[Math.max(systolicLevel(systolic), diastolicLevel(diastolic))];
  }

  private static int systolicLevel(int s) {
    return s >= 140 ? 2 : s >= 120 ? 1 : 0;
  }

  private static int diastolicLevel(int d) {
    return d >= 90 ? 2 : d >= 80 ? 1 : 0;
  }

  //
  // Files
  //

  private static void copy(InputStream in, OutputStream out) throws IOException {
    try (InputStream i = in; OutputStream o = out) {
      byte[] buf = new byte[8192];
      int n;
      while ((n = i.read(buf)) > 0) o.write(buf, 0, n);
    }
  }

  public static boolean copyFile(File src, File dst) {
    try {
      copy(new FileInputStream(src), new FileOutputStream(dst));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /** Copies src into the picked document. */
  public static boolean expenseFile(Context ctx, Uri dest, File src) {
    try {
      copy(new FileInputStream(src), ctx.getContentResolver().openOutputStream(dest));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static File processFile(String dir, String name) {
    return new File(dir, name);
  }

  /** Copies the database to dir/yyyy-MM-dd.db; an existing file of today is kept unless overwrite. */
  public static void backupFile(Context ctx, String dir, boolean overwrite) {
    File to = new File(dir, getCurrentDateTimeString("yyyy-MM-dd") + ".db");
    if (overwrite || !to.exists()) copyFile(ctx.getDatabasePath(DB_FILE), to);
  }

  /** Names in dir ending with suffix; null when dir cannot be listed. */
  public static String[] fileList(String dir, String suffix) {
    return new File(dir).list((d, name) -> name.endsWith(suffix));
  }

  /** Copies dir/name over the database and restarts Main, as Backup.importData does. */
  public static void restoreBackupFile(Context ctx, String account, String dir, String name) {
    if (copyFile(new File(dir, name), ctx.getDatabasePath(DB_FILE))) {
      Toast.makeText(ctx, ctx.getResources().getString(R.string.import_success), Toast.LENGTH_LONG).show();
      Intent i = new Intent(ctx, Main.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      ctx.startActivity(i);
    } else {
      Toast.makeText(ctx, ctx.getResources().getString(R.string.import_fail), Toast.LENGTH_LONG).show();
    }
  }

  /** Empties the tables that hold recorded data; the preference table stays. */
  public static void clearAllData(Context ctx) {
    DbAdapter dba = new DbAdapter(ctx).open();
    for (String table : new String[] {DbAdapter.DATABASE_TABLE_PEDOMETER, DbAdapter.DATABASE_TABLE_HOURLY_STEPS,
        DbAdapter.DATABASE_TABLE_LOCATION, DbAdapter.DATABASE_TABLE_WEIGHT, DbAdapter.DATABASE_TABLE_HEALTH}) {
      dba.execSQL("DELETE from " + table);
    }
    dba.close();
  }
}
