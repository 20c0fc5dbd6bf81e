/*
 * Robolectric tests that drive the calculator list and its seven calculator screens through their
 * widgets. They also check what the screens read from and write to the shared preferences file
 * "ZENMEVAN_HEALTH". Profile rows are first stored in the database table "preference";
 * CalculatorList copies them into the preferences, and the calculators open with those values. No
 * test presses a compute button: every result is asserted right after typing, so the tests rely on
 * each calculator recalculating as its text changes. Helpers open an activity through its whole
 * start-up, type into fields, read labels, click views and read list rows as maps.
 */
package com.zenmevan.weightbmiwatch.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

  /**
   * The order matches the rows of CalculatorList: the list test expects row i to start
   * CALCS.get(i), with BMRCalc at index 2.
   */
  private static final List<Class<? extends Activity>> CALCS = Arrays.asList(BodyFatCalc.class, WHtRCalc.class,
      BMRCalc.class, DailyCalorieCalc.class, IdealWeightCalc.class, RepMaxCalc.class, TargetHeartRateCalc.class);

  /**
   * The preferences file that CalculatorList fills and the calculators read; the tests check the
   * keys "UNIT", "GENDER", "cm", "weight", "ft" and "in".
   */
  private static SharedPreferences sp() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
  }

  /** Profile rows of the database table "preference", which CalculatorList reads. */
  private static void profile(String unit, String gender) {
    // Height and weight are stored in both units (70 in and 177.8 cm, 154.3 lb and 70 kg), so
    // either unit choice finds a matching pair.
    DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
    DbUtil.saveRecord(db, "preference", "unit", unit);
    DbUtil.saveRecord(db, "preference", "gender", gender);
    DbUtil.saveRecord(db, "preference", "height", "70");
    DbUtil.saveRecord(db, "preference", "height_cm", "177.8");
    DbUtil.saveRecord(db, "preference", "weight", "154.3");
    DbUtil.saveRecord(db, "preference", "weight_kg", "70");
  }

  /**
   * setup() runs create, start and resume, so views exist and listeners are attached before a test
   * types.
   */
  private static <T extends Activity> T open(Class<T> cls) {
    return Robolectric.buildActivity(cls).setup().get();
  }

  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /**
   * Reads any TextView, EditTexts included, as a plain string.
   */
  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  private static boolean highlighted(Activity a, int id) {
    // Assumes the view's background is a ColorDrawable, or the cast throws; a band counts as
    // highlighted only when it has exactly this ARGB colour.
    return ((ColorDrawable) a.findViewById(id).getBackground()).getColor() == 0xBBFCF6CF;
  }

  /**
   * Adapter items are maps keyed "text1", "text2" and "text3", one key per column of a row.
   */
  private static String row(Activity a, int position, String key) {
    @SuppressWarnings("unchecked")
    Map<String, String> m = (Map<String, String>) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(position);
    return m.get(key);
  }

  @Test
  public void listFillsMetricProfileAndEachRowOpensItsCalculator() {
    // A metric, female profile.
    profile("M", "F");
    CalculatorList list = Robolectric.buildActivity(CalculatorList.class).setup().get();
    ListView lv = list.findViewById(R.id.listview);
    // One row per calculator.
    assertEquals(7, lv.getAdapter().getCount());
    assertEquals("177.8", sp().getString("cm", null));
    assertEquals("70", sp().getString("weight", null));
    // As these tests show, a metric profile is stored as UNIT 1 and female as GENDER 1; the
    // English, male profile in the next test gives 0 for both.
    assertEquals(1, sp().getInt("UNIT", -1));
    assertEquals(1, sp().getInt("GENDER", -1));

    // Builds the rows' child views so that performItemClick has a view to click.
    shadowOf(lv).populateItems();
    Intent bmr = null;
    for (int i = 0; i < 7; i++) {
      shadowOf(lv).performItemClick(i);
      // Taking the next started intent removes it, so each pass sees only the intent of its own
      // row.
      Intent next = shadowOf(list).getNextStartedActivity();
      assertEquals(CALCS.get(i).getName(), next.getComponent().getClassName());
      if (i == 2) bmr = next;
    }
    // Opening BMRCalc with the intent that row 2 sent checks that it takes the copied height,
    // weight and gender.
    BMRCalc calc = Robolectric.buildActivity(BMRCalc.class, bmr).setup().get();
    assertEquals("177.8", text(calc, R.id.cmInput));
    assertEquals("70", text(calc, R.id.weightInput));
    assertTrue(((RadioButton) calc.findViewById(R.id.rbFemale)).isChecked());
  }

  @Test
  public void listCopiesPoundsAndFeetForEnglishProfileAndDefaultsToMale() {
    // Without a stored profile height the feet and inches saved by the calculators stay.
    sp().edit().putString("ft", "6").putString("in", "1").commit();
    // No profile rows exist yet, so the stored 6 ft 1 in must survive.
    Robolectric.buildActivity(CalculatorList.class).setup();
    assertEquals("6", sp().getString("ft", null));
    assertEquals("1", sp().getString("in", null));

    profile("I", "M");
    Robolectric.buildActivity(CalculatorList.class).setup();
    assertEquals("154.3", sp().getString("weight", null));
    // 70 inches from the profile are split into 5 ft and 10 in.
    assertEquals("5", sp().getString("ft", null));
    assertEquals("10", sp().getString("in", null));
    assertEquals(0, sp().getInt("UNIT", -1));
    assertEquals(0, sp().getInt("GENDER", -1));
  }

  @Test
  public void bmrCalculatesConvertsUnitsAndRecalculatesOnGender() {
    // UNIT 1 makes the calculator open in metric.
    sp().edit().putInt("UNIT", 1).commit();
    BMRCalc a = open(BMRCalc.class);
    type(a, R.id.cmInput, "175");
    type(a, R.id.weightInput, "70");
    type(a, R.id.ageInput, "30");
    // 66 + 13.7 * 70 + 5 * 175 - 6.8 * 30 = 1696.0 for the default male.
    assertEquals("1696.0", text(a, R.id.bmr));

    // 175 cm is 68.9 in, shown as 5 ft 8 in because the fraction of an inch is dropped; 70 kg
    // becomes 154.3 lb.
    click(a, R.id.rbEnglish);
    assertEquals("5", text(a, R.id.feetInput));
    assertEquals("8", text(a, R.id.inchInput));
    assertEquals("154.3", text(a, R.id.weightInput));
    // Tapping the unit that is already selected converts nothing, so the weight stays 154.3.
    click(a, R.id.rbEnglish);
    assertEquals("154.3", text(a, R.id.weightInput));
    click(a, R.id.rbMetric);
    // The round trip works from 5 ft 8 in = 68 in, so 68 * 2.54 = 172.7 cm, not 175; the weight
    // comes back as 154.3 / 2.2046 = 70.0.
    assertEquals("172.7", text(a, R.id.cmInput));
    assertEquals("70.0", text(a, R.id.weightInput));

    click(a, R.id.rbFemale);
    // 655 + 9.6 * 70 + 1.8 * 172.7 - 4.7 * 30
    assertEquals("1496.9", text(a, R.id.bmr));
  }

  @Test
  public void bodyFatShowsNavyPercentageAndHighlightsItsBand() {
    // Opens in English units, since nothing sets UNIT here.
    BodyFatCalc a = open(BodyFatCalc.class);
    type(a, R.id.feetInput, "5");
    type(a, R.id.inchInput, "10");
    type(a, R.id.waistInput, "34");
    type(a, R.id.neckInput, "15");
    assertEquals("17.5%", text(a, R.id.bodyFatPercentage));
    // The percentage stays 17.5% after a hip size is entered, so the hip does not enter the
    // default gender's result.
    type(a, R.id.hipInput, "38");
    assertEquals("17.5%", text(a, R.id.bodyFatPercentage));
    assertTrue(highlighted(a, R.id.averageLayout));
    assertFalse(highlighted(a, R.id.fitnessLayout));
    assertEquals("18-25%", text(a, R.id.average));

    // Tapping the unit already selected keeps the height just typed.
    click(a, R.id.rbMetric);
    // Back to English, where 6 ft is then typed over the 5 ft.
    click(a, R.id.rbEnglish);
    type(a, R.id.feetInput, "6");
    click(a, R.id.rbEnglish);
    assertEquals("6", text(a, R.id.feetInput));
    click(a, R.id.rbMetric);
    // 6 ft 10 in = 82 in, and 82 * 2.54 = 208.3 cm.
    assertEquals("208.3", text(a, R.id.cmInput));
    type(a, R.id.cmInput, "180");
    click(a, R.id.rbMetric);
    assertEquals("180", text(a, R.id.cmInput));
  }

  @Test
  public void dailyCalorieIsBmrTimesTheChosenActivity() {
    sp().edit().putInt("UNIT", 1).commit();
    DailyCalorieCalc a = open(DailyCalorieCalc.class);
    type(a, R.id.cmInput, "175");
    type(a, R.id.weightInput, "70");
    type(a, R.id.ageInput, "30");
    assertEquals("1696.0", text(a, R.id.bmr));
    // 1696.0 * 1.375 = 2332.0 at the spinner's default level.
    assertEquals("2332.0", text(a, R.id.dailyCalorie));

    ((Spinner) a.findViewById(R.id.activitySpinner)).setSelection(5);
    // The spinner reports its new selection through a posted callback, which runs only once the
    // main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    // 1696.0 * 1.9 = 3222.4 at position 5.
    assertEquals("3222.4", text(a, R.id.dailyCalorie));
  }

  @Test
  public void idealWeightAndNormalRange() {
    IdealWeightCalc a = open(IdealWeightCalc.class);
    type(a, R.id.feetInput, "5");
    type(a, R.id.inchInput, "10");
    assertEquals("156.5 lbs", text(a, R.id.idealWeight));
    // The bounds match BMI 18.5 and 24.9 at 70 in: 18.5 * 4900 / 703 = 128.9 and 24.9 * 4900 / 703
    // = 173.5.
    assertEquals("128.9 - 173.5 lbs", text(a, R.id.normalRange));
    click(a, R.id.rbMetric);
    // 156.5 lb / 2.2046 = 71.0 kg.
    assertEquals("71.0 kg", text(a, R.id.idealWeight));
  }

  @Test
  public void repMaxAndPercentageTable() {
    RepMaxCalc a = open(RepMaxCalc.class);
    type(a, R.id.weightInput, "100");
    type(a, R.id.repetitionsInput, "10");
    assertEquals(11, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
    assertEquals("1 Rep Max", row(a, 1, "text1"));
    // The 1 Rep Max for 100 × 10 reps is 134.0; the 95% row shows 134 * 0.95 = 127.3 as 127.0, and
    // row 10 shows 134 * 0.55 = 73.7 as 74.0, so the percentages are rounded to whole numbers.
    assertEquals("134.0", row(a, 1, "text2"));
    assertEquals("95% 1 RM", row(a, 2, "text1"));
    assertEquals("127.0", row(a, 2, "text2"));
    assertEquals("74.0", row(a, 10, "text2"));
  }

  @Test
  public void targetHeartRateAndAgeTable() {
    TargetHeartRateCalc a = open(TargetHeartRateCalc.class);
    type(a, R.id.ageInput, "40");
    // 220 - 40 = 180, and the zone is 60% to 85% of it: 108 - 153.
    assertEquals("180", text(a, R.id.maxResult));
    assertEquals("108 - 153", text(a, R.id.zoneResult));
    assertEquals(12, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
    assertEquals("20", row(a, 1, "text1"));
    assertEquals("120 - 170", row(a, 1, "text2"));
    assertEquals("200", row(a, 1, "text3"));
    // The age typed here is beyond the int range, and the test goes on to reset; it passes only if
    // the screen gets through that input without throwing.
    type(a, R.id.ageInput, "99999999999");

    assertTrue(shadowOf(a).clickMenuItem(R.id.reset));
    // Reset hides the results with GONE, and the next valid age shows them again.
    assertEquals(View.GONE, a.findViewById(R.id.results).getVisibility());
    type(a, R.id.ageInput, "30");
    assertEquals(View.VISIBLE, a.findViewById(R.id.results).getVisibility());
    assertEquals("190", text(a, R.id.maxResult));
  }

  @Test
  public void whtrShowsBandConvertsWaistAndResets() {
    WHtRCalc a = open(WHtRCalc.class);
    type(a, R.id.feetInput, "5");
    type(a, R.id.inchInput, "10");
    type(a, R.id.waistInput, "34");
    // 34 / 70 = 0.4857, shown to three decimals.
    assertEquals("0.486", text(a, R.id.whtr));
    assertTrue(highlighted(a, R.id.normalLayout));

    click(a, R.id.rbMetric);
    assertEquals("177.8", text(a, R.id.cmInput));
    // 34 * 2.54 = 86.36, shown as 86.4, while the ratio stays the same.
    assertEquals("86.4", text(a, R.id.waistInput));
    assertEquals("0.486", text(a, R.id.whtr));
    click(a, R.id.rbMetric);
    assertEquals("86.4", text(a, R.id.waistInput));
    click(a, R.id.rbEnglish);
    // 86.4 / 2.54 = 34.02, shown as 34.0.
    assertEquals("34.0", text(a, R.id.waistInput));

    assertTrue(shadowOf(a).clickMenuItem(R.id.reset));
    assertEquals("", text(a, R.id.waistInput));
    assertEquals("", text(a, R.id.feetInput));
    // In this calculator, reset hides the results with INVISIBLE rather than GONE.
    assertEquals(View.INVISIBLE, a.findViewById(R.id.results).getVisibility());
  }

  @Test
  public void everyCalculatorResetsAndShowsItsAbout() {
    for (Class<? extends Activity> cls : CALCS) {
      Activity a = open(cls);
      // The first input is the first of feet, weight and age that the layout has.
      EditText first = a.findViewById(R.id.feetInput);
      if (first == null) first = a.findViewById(R.id.weightInput);
      if (first == null) first = a.findViewById(R.id.ageInput);
      first.setText("12");
      assertTrue(shadowOf(a).clickMenuItem(R.id.reset));
      assertEquals(cls.getSimpleName(), "", first.getText().toString());

      // Clears the recorded dialogs, so that getLatestDialog can only be this calculator's about
      // dialog.
      ShadowDialog.reset();
      assertTrue(shadowOf(a).clickMenuItem(R.id.about));
      Intent web = shadowOf(a).getNextStartedActivity();
      // The about item may either open a web page with ACTION_VIEW or show a dialog; the test
      // accepts both.
      if (web != null) {
        assertEquals(Intent.ACTION_VIEW, web.getAction());
      } else {
        assertNotNull(cls.getSimpleName(), ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
      }
    }
  }

  @Test
  public void genderChosenInOneCalculatorIsTheOneTheNextOpensWith() {
    // BMRCalc sits at both ends, so the last step also checks a screen that has already been
    // opened once.
    List<Class<? extends Activity>> chain = Arrays.asList(BMRCalc.class, DailyCalorieCalc.class,
        IdealWeightCalc.class, WHtRCalc.class, BodyFatCalc.class, BMRCalc.class);
    for (int i = 0; i < chain.size() - 1; i++) {
      // Even steps pick female and odd steps male, so every step changes the stored gender and the
      // next screen has to pick up the new value.
      click(open(chain.get(i)), i % 2 == 0 ? R.id.rbFemale : R.id.rbMale);
      Activity next = open(chain.get(i + 1));
      assertTrue(chain.get(i).getSimpleName(),
          ((RadioButton) next.findViewById(i % 2 == 0 ? R.id.rbFemale : R.id.rbMale)).isChecked());
    }
  }
}
