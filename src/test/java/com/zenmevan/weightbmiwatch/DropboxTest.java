/*
 * Exercises the Dropbox activity under Robolectric against an in-process DropboxServer rooted in a
 * fresh temporary folder, so uploads, listings and revokes touch only local files. Before each
 * test, setup stores the imperial unit preference and places a client built on that server into
 * the activity's private static sDbxClient field by reflection. It also supplies a canned sign-in
 * result and then starts the activity, so each test begins with the activity already connected.
 * Background work is observed through await, which alternates idling the main looper with short
 * sleeps until an expected toast or dialog shows up.
 */
package com.zenmevan.weightbmiwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.DropboxServer;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

  /**
   * The server accepts this token and the canned sign-in result hands it over, so storedToken can
   * be compared with it directly.
   */
  private static final String TOKEN = "sl.test-token";
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private DbxClientV2 client;
  private Dropbox activity;

  /** Idles the main looper until the work of the app's background threads has shown. */
  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds with a 10 ms sleep each, about five seconds in all; idling runs callbacks
    // that background threads posted to the main looper while the test thread slept.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // The condition is tested once more after the loop, so one that became true during the last
    // round still passes.
    if (!done.getAsBoolean()) fail("timed out");
  }

  @Before
  public void connect() throws Exception {
    // Written before the activity starts, so the activity finds a unit preference already on
    // record.
    DbUtil.saveRecord(new DbAdapter(RuntimeEnvironment.getApplication()), "preference", "unit", "I");
    client = new DbxClientV2(DbxRequestConfig.newBuilder("test")
        .withHttpRequestor(new DropboxServer(folder.newFolder())).build(), TOKEN);
    // Injected before setupActivity, so the activity's lifecycle calls see this server-backed
    // client from the start.
    sDbxClient(client);
    // What the OAuth host hands back to AuthActivity for an OAuth2 sign-in.
    AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
        .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, TOKEN).putExtra(AuthActivity.EXTRA_UID, "12345");
    // setupActivity runs create, start and resume, so by the time it returns the sign-in result
    // has been handled and the token stored, as signInTokenShowsConnectedState checks.
    activity = Robolectric.setupActivity(Dropbox.class);
  }

  // The client and the sign-in result are static: the next test class starts without them.
  @After
  public void forget() throws Exception {
    sDbxClient(null);
    AuthActivity.result = null;
  }

  private static void sDbxClient(DbxClientV2 client) throws Exception {
    // The field is private, hence setAccessible; passing null as the target to field.set addresses
    // the static field.
    Field field = Dropbox.class.getDeclaredField("sDbxClient");
    field.setAccessible(true);
    field.set(null, client);
  }

  private String storedToken() {
    // Reads the same preferences file and key the activity writes; null means no token is stored,
    // which is what disconnectForgetsTheToken expects.
    return activity.getSharedPreferences(Constants.ZENMEVAN_HEALTH, Context.MODE_PRIVATE).getString("access-token", null);
  }

  @Test
  public void signInTokenShowsConnectedState() {
    assertEquals(TOKEN, storedToken());
    assertEquals(activity.getString(R.string.dropbox_disconnect),
        ((Button) activity.findViewById(R.id.dropbox_auth_button)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.dropbox_layout).getVisibility());
  }

  @Test
  public void storedTokenStaysConnectedWhenTheClientExists() {
    // A later resume: the token is stored, the client made, and no sign-in result is pending.
    AuthActivity.result = null;
    // A second instance replaces the one from setup; the token it finds comes from shared
    // preferences written by the first.
    activity = Robolectric.setupActivity(Dropbox.class);
    assertEquals(TOKEN, storedToken());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.dropbox_layout).getVisibility());
    assertEquals(activity.getString(R.string.dropbox_disconnect),
        ((Button) activity.findViewById(R.id.dropbox_auth_button)).getText().toString());
  }

  @Test
  public void uploadStoresDatedDatabase() throws Exception {
    activity.findViewById(R.id.upload_button).performClick();
    await(() -> activity.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    // The remote name is "/db/" plus today's date as yyyy-MM-dd plus ".db"; downloading it back
    // and comparing it byte for byte with the local database shows that the whole file was sent.
    client.files().download("/db/" + Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db").download(stored);
    assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("pedometer_weight.db").toPath()), stored.toByteArray());
  }

  @Test
  public void downloadRestoresThePickedName() throws Exception {
    // Two backups with consecutive names and one-byte contents, so the file that gets picked can
    // be recognised by its single byte.
    client.files().uploadBuilder("/db/2024-01-01.db").uploadAndFinish(new ByteArrayInputStream(new byte[] {1}));
    client.files().uploadBuilder("/db/2024-01-02.db").uploadAndFinish(new ByteArrayInputStream(new byte[] {2}));
    activity.findViewById(R.id.download_button).performClick();
    await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The later-named file is listed first, so the listing is newest-first; clicking position 1
    // therefore picks the earlier file, whose content is the byte 1.
    assertEquals("2024-01-02.db", dialog.getListView().getItemAtPosition(0));
    shadowOf(dialog).clickOnItem(1);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling after the positive button lets the restore and the start of PedometerActivity run
    // before the checks.
    shadowOf(Looper.getMainLooper()).idle();

    assertArrayEquals(new byte[] {1}, Files.readAllBytes(activity.getDatabasePath("pedometer_weight.db").toPath()));
    assertEquals(PedometerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void listingAMissingFolderReportsAnError() throws Exception {
    // The fresh server has no /db folder, so the listing fails and the activity reports this with
    // its generic error toast.
    activity.findViewById(R.id.download_button).performClick();
    await(() -> "An error has occurred".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void disconnectForgetsTheToken() throws Exception {
    // Revoked elsewhere first, so the app's revoke fails and it stays running (a successful
    // revoke ends the process with System.exit).
    client.auth().tokenRevoke();
    // Even though the token was already revoked on the server, the click clears the stored token
    // and switches the screen to its disconnected look.
    activity.findViewById(R.id.dropbox_auth_button).performClick();
    assertNull(storedToken());
    assertEquals(View.GONE, activity.findViewById(R.id.dropbox_layout).getVisibility());
    assertEquals(activity.getString(R.string.dropbox_connect),
        ((Button) activity.findViewById(R.id.dropbox_auth_button)).getText().toString());
  }
}
