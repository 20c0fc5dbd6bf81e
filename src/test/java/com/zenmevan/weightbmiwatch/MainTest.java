/*
 * Checks the personal-info screen Main. Entering height and weight in either unit system stores
 * the values in both systems through DbUtil, and a zero height raises an alert instead of moving
 * on. When a profile is already on record, Main forwards to the tab saved in shared preferences
 * and finishes. Values are read back through a new DbAdapter on the application context.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

  private static String pref(String key) {
    // The empty default makes a missing key show up as "" in an assertion failure.
    return DbUtil.getValue(new DbAdapter(RuntimeEnvironment.getApplication()), key, "");
  }

  private static void type(Main main, int id, String text) {
    ((EditText) main.findViewById(id)).setText(text);
  }

  @Test
  public void personalInfoSavesBothUnitSystemsAndOpensPedometer() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    assertEquals("Personal Info", main.getTitle().toString());
    ((RadioButton) main.findViewById(R.id.rdI)).performClick();
    type(main, R.id.height_ft, "5");
    type(main, R.id.height_in, "10");
    type(main, R.id.weight_lb, "150");
    main.findViewById(R.id.done).performClick();

    // 5 ft 10 in is stored as total inches, 5 × 12 + 10 = 70, and as 70 × 2.54 = 177.8 cm.
    assertEquals("70", pref("height"));
    assertEquals(177.8, Util.strToDouble(pref("height_cm")), 1e-9);
    assertEquals("150", pref("weight"));
    // 150 lb × 0.453592 = 68.0388 kg, checked to within 1e-9.
    assertEquals(68.0388, Util.strToDouble(pref("weight_kg")), 1e-9);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(PedometerActivity.class.getName(), next.getComponent().getClassName());

    ((RadioButton) main.findViewById(R.id.rdM)).performClick();
    type(main, R.id.height_cm, "178");
    type(main, R.id.weight_kg, "70");
    main.findViewById(R.id.done).performClick();
    assertEquals("M", pref("unit"));
    // 178 cm must come back as about 70.08 in, and 70 kg as 154.35 lb within 0.001, so the
    // kg-to-lb step is not the exact inverse of the lb-to-kg factor used above.
    assertEquals(70.08, Util.strToDouble(pref("height")), 0.01);
    assertEquals(154.35, Util.strToDouble(pref("weight")), 0.001);
  }

  @Test
  public void zeroHeightShowsAttentionAndOpensNothing() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    ((RadioButton) main.findViewById(R.id.rdI)).performClick();
    type(main, R.id.height_ft, "0");
    type(main, R.id.height_in, "0");
    type(main, R.id.weight_lb, "150");
    // 0 ft 0 in gives a height of zero, which must show an alert and start no activity.
    main.findViewById(R.id.done).performClick();

    assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void savedProfileForwardsToLastTab() {
    Context ctx = RuntimeEnvironment.getApplication();
    DbAdapter db = new DbAdapter(ctx);
    DbUtil.saveRecord(db, "preference", "unit", "I");
    DbUtil.saveRecord(db, "preference", "height", "70");
    DbUtil.saveRecord(db, "preference", "weight", "150");
    // TAB_ID 2 is the saved tab that must lead to BloodPressure.
    ctx.getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE).edit().putInt("TAB_ID", 2).commit();

    Main main = Robolectric.buildActivity(Main.class).setup().get();
    assertEquals(BloodPressure.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // Besides forwarding, Main finishes itself.
    assertTrue(main.isFinishing());
  }
}
