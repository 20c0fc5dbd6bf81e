/*
 * Runs the GoogleDrive activity against an in-process DriveServer. Setup signs in by answering the
 * sign-in intent with a default account, then sets the activity's service field to a Drive client
 * whose transport is that server. The test's own drive handle talks to the same server, so tests
 * can seed folders and files before clicking and query them afterwards. Background uploads and
 * downloads are waited for with DropboxTest.await, watching the latest toast or dialog.
 */
package com.zenmevan.weightbmiwatch;

import static com.zenmevan.weightbmiwatch.DropboxTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import server.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

  /**
   * Drive's MIME type for folders; it is used both to create the PedometerWeight folder and to
   * filter the listing for it.
   */
  private static final String FOLDER = "application/vnd.google-apps.folder";
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Drive drive;
  private GoogleDrive activity;

  @Before
  public void signIn() throws Exception {
    activity = Robolectric.setupActivity(GoogleDrive.class);
    DbUtil.saveRecord(new DbAdapter(activity), "preference", "unit", "I");
    // The click starts the sign-in intent for a result, which the next statement answers.
    activity.findViewById(R.id.google_auth_button).performClick();
    // What Google Sign-In hands back for a signed-in account.
    GoogleSignInAccount account = GoogleSignInAccount.createDefault();
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    // Idling runs the callbacks posted while the sign-in result was handled, so the service is
    // swapped only after they have run.
    shadowOf(Looper.getMainLooper()).idle();
    drive = new Drive.Builder(new DriveServer(folder.newFolder()), new GsonFactory(), null)
        .setApplicationName("test").build();
    // Assigned after sign-in handling has run, so this is the service that later clicks use.
    activity.service = drive;
  }

  private List<File> list(String q) throws Exception {
    // Returns the first page of results, which is enough for the few files these tests create.
    return drive.files().list().setQ(q).execute().getFiles();
  }

  @Test
  public void signInShowsAccountAndKeepsIt() {
    String name = GoogleSignInAccount.createDefault().getAccount().name;
    assertEquals(name, ((Button) activity.findViewById(R.id.google_auth_button)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.google_drive_layout).getVisibility());
    // The account is stored as its name and type joined by a comma, here the default account's
    // name followed by ",com.google".
    assertEquals(name + ",com.google", DbUtil.getValue(new DbAdapter(activity), "GOOGLE_DRIVE_ACCOUNT", null));
  }

  @Test
  public void uploadCreatesFolderAndDatedFileThenUpdatesIt() throws Exception {
    String title = Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db";
    // Two uploads on the same day: the first must create the folder and the file, the second must
    // update that file, so exactly one folder and one file remain.
    for (int i = 0; i < 2; i++) {
      // Resetting keeps await from being satisfied by the toast left over from the first upload.
      ShadowToast.reset();
      activity.findViewById(R.id.upload_button).performClick();
      await(() -> ("File uploaded: " + title).equals(ShadowToast.getTextOfLatestToast()));
    }
    List<File> folders = list("mimeType='" + FOLDER + "' and trashed=false and name = 'PedometerWeight'");
    assertEquals(1, folders.size());
    List<File> files = list("trashed=false and '" + folders.get(0).getId() + "' in parents");
    assertEquals(1, files.size());
    assertEquals(title, files.get(0).getName());
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    drive.files().get(files.get(0).getId()).executeMediaAndDownloadTo(stored);
    assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("pedometer_weight.db").toPath()), stored.toByteArray());
  }

  @Test
  public void downloadReplacesDatabaseWithChosenFile() throws Exception {
    // Seeds the folder the app looks for by name, then creates two files inside it with contents 1
    // and 2.
    String parent = drive.files().create(new File().setName("PedometerWeight").setMimeType(FOLDER)).execute().getId();
    for (int day = 1; day <= 2; day++) {
      File file = new File().setName("2024-01-0" + day + ".db").setParents(Collections.singletonList(parent));
      drive.files().create(file, new ByteArrayContent(null, new byte[] {(byte) day})).execute();
    }
    activity.findViewById(R.id.download_button).performClick();
    await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The newest name comes first, so item 1 is the earlier file holding byte 1; tapping it is
    // enough to start the download, with no confirm button involved.
    assertEquals("2024-01-02.db", dialog.getListView().getItemAtPosition(0));
    shadowOf(dialog).clickOnItem(1);
    await(() -> activity.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
    assertArrayEquals(new byte[] {1}, Files.readAllBytes(activity.getDatabasePath("pedometer_weight.db").toPath()));
  }

  @Test
  public void downloadWithoutFolderSaysNoFile() throws Exception {
    // The fresh server has no PedometerWeight folder, so the app reports that there is no file to
    // import.
    activity.findViewById(R.id.download_button).performClick();
    await(() -> activity.getString(R.string.import_no_file).equals(ShadowToast.getTextOfLatestToast()));
  }
}
