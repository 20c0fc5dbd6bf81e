/*
 * Robolectric test that taps each of AboutUs's five list rows in turn and checks what follows. It
 * checks the intent started, or, for the EULA row, the dialog shown instead. It also checks the
 * activity title.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

  /**
   * Builds a fresh row view for the click. getNextStartedActivity then takes the launched intent
   * off the queue, or gives null when the row started nothing.
   */
  private static Intent click(AboutUs a, int position) {
    ListView lv = a.findViewById(R.id.listview);
    lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * The feedback and share rows must wrap an ACTION_SEND intent in a chooser. The inner intent is
   * returned so its extras can be checked.
   */
  private static Intent chosen(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, inner.getAction());
    return inner;
  }

  @Test
  public void rowsOpenChangeLogMailEulaShareAndApps() {
    AboutUs a = Robolectric.buildActivity(AboutUs.class).setup().get();
    assertEquals("About - v1.2.1", a.getTitle().toString());

    Intent log = click(a, 0);
    assertEquals(Intent.ACTION_VIEW, log.getAction());
    assertEquals("https://changelog.example/versions", log.getDataString());

    Intent mail = chosen(click(a, 1));
    assertArrayEquals(new String[] {"feedback@exampledev.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("v1.2.1 " + a.getString(R.string.app_name) + ": Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

    // Row 2 starts no activity; it must show a dialog holding R.string.eula instead.
    assertNull(click(a, 2));
    AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(eula.isShowing());
    assertEquals("EULA", shadowOf(eula).getTitle().toString());
    assertEquals(a.getString(R.string.eula), shadowOf(eula).getMessage().toString());

    Intent share = chosen(click(a, 3));
    assertEquals("text/plain", share.getType());
    // The share text is only checked to contain the package id, not to match in full.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("pname:com.zenmevan.weightbmiwatch"));

    Intent apps = click(a, 4);
    assertEquals(Intent.ACTION_VIEW, apps.getAction());
    assertEquals("http://market.android.com/search?q=pub:ExampleDev", apps.getDataString());
    // After the five rows have been consumed, nothing else may have been launched.
    assertNull(shadowOf(a).getNextStartedActivity());
  }
}
