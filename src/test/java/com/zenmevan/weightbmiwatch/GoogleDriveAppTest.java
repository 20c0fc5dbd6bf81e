/*
 * Tests the screen that hands backups to the Drive app through intents instead of through an API
 * client. Upload is checked by catching the chooser intent, unwrapping the ACTION_SEND inside it,
 * and reading the shared content URI back through the content resolver. Download is checked by
 * answering the ACTION_OPEN_DOCUMENT request with a FileProvider URI for a file the test wrote,
 * then reading the database file.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveAppTest {

  private GoogleDriveApp activity;
  private File db;

  @Before
  public void open() throws Exception {
    // FileProvider keeps its roots in a static cache, but each test has its own folders.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    // The cache is cleared before setupActivity, so any FileProvider lookup made while the
    // activity starts already sees this test's roots.
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    activity = Robolectric.setupActivity(GoogleDriveApp.class);
    DbUtil.saveRecord(new DbAdapter(activity), "preference", "unit", "I");
    // The app database; its bytes are compared after the upload and after the restore.
    db = activity.getDatabasePath("pedometer_weight.db");
  }

  @Test
  public void uploadSendsDatedCopyToDriveApp() throws Exception {
    activity.findViewById(R.id.upload_button).performClick();
    // The started activity is a chooser; the actual send intent travels inside it as EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("com.google.android.apps.docs", send.getPackage());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The shared file is named with today's date formatted as yyyy-MM-dd, followed by ".db".
    assertEquals(Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db", uri.getLastPathSegment());
    assertArrayEquals(Files.readAllBytes(db.toPath()),
        activity.getContentResolver().openInputStream(uri).readAllBytes());
  }

  @Test
  public void downloadReplacesDatabaseWithPickedFile() throws Exception {
    activity.findViewById(R.id.download_button).performClick();
    IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
    File picked = new File(activity.getExternalCacheDir(), "2024-01-01.db");
    Files.write(picked.toPath(), new byte[] {1, 2, 3});
    // The authority must be the package name plus ".fileprovider", and the file must lie under a
    // configured root, or getUriForFile throws.
    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picked);
    // Returning the picker's own intent as the request routes the result to the activity's handler
    // for that request.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(db.toPath()));
    assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
