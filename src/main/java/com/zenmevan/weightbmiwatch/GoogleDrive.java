/*
 * Activity that signs in to Google Drive and backs up the app database there. It uploads a dated
 * copy of the database into a Drive folder, lists the backups in that folder and downloads a
 * chosen one over the local database. The chosen account is stored in the preference table as
 * "name,type", and the `service` field is rebuilt from it in onCreate or set after a successful
 * sign-in. Drive calls run on new threads, which report back through showToast. For downloads, the
 * click assigns mUpdateResults, getFileNameList fills the shared list and id map on a worker
 * thread, and then it posts mUpdateResults to the main thread to show the chooser.
 */
package com.zenmevan.weightbmiwatch;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDrive extends AppCompatActivity
{

    /**
     * The Drive folder path used for backups. Only the first two "/"-separated parts are used, and
     * this value has one part, so files go into a single top-level folder.
     */
    public final static String GOOGLE_DRIVE_DIR = "PedometerWeight";

    /**
     * Static, so a new adapter created in each onCreate replaces the one held for every instance.
     */
    private static DbAdapter mDbAdapter;
    /*Google Drive*/
    Drive service;
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private LinearLayout googleDriveLayout;
    private Button accountBtn;
    private GoogleSignInClient mGoogleApiClient;
    /*----*/
    private Context myApp = this;
    /**
     * Assigned by the download click and run on the main thread by the post at the end of
     * getFileNameList's worker.
     */
    Runnable mUpdateResults;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * posted work can touch views.
     */
    final Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.google_drive);
        Util.setupInsets(this);
        setTitle("Google Drive");

        mDbAdapter = new DbAdapter(this);
        // Replaces the thread policy with one that permits every operation, so StrictMode flags
        // nothing on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        googleDriveLayout = (LinearLayout) findViewById(R.id.google_drive_layout);
        accountBtn = (Button) findViewById(R.id.google_auth_button);

        // The stored value has the form "name,type". A null or empty value means no account has
        // been chosen yet, so the upload and download controls stay hidden.
        String accountValue = DbUtil.getValue(mDbAdapter, "GOOGLE_DRIVE_ACCOUNT", null);
        if (accountValue == null || "".equals(accountValue)){
            googleDriveLayout.setVisibility(View.GONE);
            accountBtn.setText(R.string.choose_google_account);
        }else{
            // For example, "x,com.google" splits into ["x", "com.google"], giving the account name
            // and account type.
            String[] accountArray = accountValue.split(",");
            Account account = new Account(accountArray[0], accountArray[1]);
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                    Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account);
            // The service is built only when both parts are non-empty. Otherwise service stays
            // null, and the branch below hides the controls again.
            if(accountArray.length > 1 && !"".equals(accountArray[0]) && !"".equals(accountArray[1])){
                service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
                        credential)
                        .setApplicationName("Stock Realtime")
                        .build();
            }
            if (service == null){
                googleDriveLayout.setVisibility(View.GONE);
                accountBtn.setText(R.string.choose_google_account);
            }else{
                accountBtn.setText(accountArray[0]);
                googleDriveLayout.setVisibility(View.VISIBLE);
            }
        }
        // Each tap starts a fresh sign-in, even when an account is already stored.
        accountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestSignIn();
            }
        });

        Button btnUpload = (Button) findViewById(R.id.upload_button);
        Button btnDownload = (Button) findViewById(R.id.download_button);
        btnUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try{
                    // The name holds only the date, so a second upload on the same day finds the
                    // same title and updates that Drive file instead of adding another.
                    String fileTitle = Util.getCurrentDateTimeString("yyyy-MM-dd")+".db";
                    File file = getDatabasePath("pedometer_weight.db");
                    saveFileToDrive(GOOGLE_DRIVE_DIR, file, "application/octet-stream", fileTitle);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Maps each displayed file name to its Drive id. The worker thread in
                // getFileNameList fills it, and the item click reads it.
                Map<String, String> fileIdMap = new HashMap<>();
                // Returns at once with an empty list that the worker fills later. The Runnable
                // below reads it only after the worker posts it.
                final List<String> list = getFileNameList(GOOGLE_DRIVE_DIR, "", fileIdMap);
                mUpdateResults = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reached when the folder exists but holds no files. A missing folder
                        // never posts this Runnable.
                        if (list.size() < 1){
                            showToast(getResources().getString(R.string.import_no_file));
                            return;
                        }
                        new AlertDialog.Builder(myApp).setTitle(R.string.please_select)
                                .setSingleChoiceItems(list.toArray(new String[0]), -1,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Downloads into the cache directory under the
                                                // chosen name. getFileFromDrive then moves a ".db"
                                                // file over the local database.
                                                final File destinationFile = new File(myApp.getCacheDir().getAbsolutePath()+"/"+list.get(which));
                                                getFileFromDrive(fileIdMap.get(list.get(which)), list.get(which), destinationFile);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                };
            }
        });
    }

    /** Start sign in activity. */
    private void requestSignIn() {
        // Asks for the email and the DRIVE_FILE scope, which gives access only to files this app
        // created or opened, so the backup folder and files must come from this app.
        mGoogleApiClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_FILE)).build());
        startActivityForResult(mGoogleApiClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Signs out only a client created by requestSignIn in this instance. The account saved in
        // the preference table stays, so onCreate can rebuild service next time.
        if (mGoogleApiClient != null && mGoogleApiClient != null) {
            mGoogleApiClient.signOut();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only the sign-in request is handled. A cancelled sign-in or a null intent leaves the UI
        // unchanged.
        switch (requestCode)
        {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the sign-in result.
     */
    private void handleSignInResult(Intent result) {
        // The result arrives asynchronously. On success a credential and service are built for the
        // returned account, the account is saved, and the controls are shown. On failure the error
        // is only logged and the screen stays as it was.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    GoogleDrive.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    service =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                                    .setApplicationName("Stock Realtime")
                                    .build();
                    if (service != null && googleAccount != null){
                        // Written in the same "name,type" form that onCreate splits on the next
                        // launch.
                        String accountValue = googleAccount.getAccount().name + "," + googleAccount.getAccount().type;
                        DbUtil.saveRecord(mDbAdapter, "preference", "GOOGLE_DRIVE_ACCOUNT", accountValue);
                        accountBtn.setText(googleAccount.getAccount().name);
                        googleDriveLayout.setVisibility(View.VISIBLE);
                    }
                })
                .addOnFailureListener(exception -> Log.e("ERIC", "Unable to sign in.", exception));
    }

    /**
     * On a worker thread, finds or creates folder dirs[0] at any level, then optionally dirs[1]
     * under it. It then updates the same-named file in that folder or creates a new one there, and
     * reports the outcome by toast.
     */
    private void saveFileToDrive(final String filePath, final File localFile, final String mime, final String title) {
        // The progress dialog is cancelable. Every path in the worker that reaches its end, or one
        // of its catch blocks, dismisses it.
        final ProgressDialog pd = ProgressDialog.show(this, null, "Loading...", true, true);
        if (filePath == null || "".equals(filePath) || localFile == null || service == null){
            showToast(getResources().getString(R.string.error));
        }
        // Backslashes become slashes before splitting, so "a\b" and "a/b" both give ["a", "b"].
        final String[] dirs = filePath.replace("\\","/").split("/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    String parentId = null;
                    Drive.Files.List request = service.files().list();
                    // Matches a non-trashed folder by name anywhere in Drive. If several folders
                    // match, the first one returned becomes the parent.
                    request = request.setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name = '"+dirs[0]+"' ");
                    if (request != null){
                        FileList files = request.execute();
                        // No match, so a new folder is created with no parent set, placing it at
                        // the root.
                        if(files.getFiles().size() < 1){
                            //if folder does not exist, create new
                            com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
                            folder.setName(dirs[0]);
                            folder.setMimeType("application/vnd.google-apps.folder");
                            com.google.api.services.drive.model.File fileFolder = service.files().create(folder).execute();
                            parentId = fileFolder.getId();

                        }else{ //exist
                            parentId = files.getFiles().get(0).getId();
                        }
                        // A second level is searched for only under the first folder, and only
                        // when the path has two parts.
                        if (dirs.length > 1 && parentId != null && !"".equals(parentId)){
                            FileList filesAgain= service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name = '"+dirs[1]+"'  AND '"+parentId+"' in parents").execute();
                            if(filesAgain.getFiles().size() < 1){
                                com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
                                folder.setName(dirs[1]);
                                folder.setParents(Collections.singletonList(parentId));
                                folder.setMimeType("application/vnd.google-apps.folder");
                                com.google.api.services.drive.model.File fileFolder = service.files().create(folder).execute();
                                parentId = fileFolder.getId();
                            }else{
                                parentId = filesAgain.getFiles().get(0).getId();
                            }
                        }

                        // Looks only inside the resolved parent, so a file with the same name
                        // elsewhere is not replaced.
                        FileList existFiles= service.files().list()
                                .setQ("name = '" + title +"' and trashed=false and '"+parentId+"' in parents")
                                .execute();

                        FileContent mediaContent = new FileContent(mime, localFile);
                        com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
                        file.setName(title);
                        com.google.api.services.drive.model.File f = null;
                        // An update keeps the existing id and location and replaces the content. A
                        // create needs the parent set explicitly, or the file would land at the
                        // root.
                        if(existFiles.getFiles().size()>0){
                            String fileId = existFiles.getFiles().get(0).getId();
                            f = service.files().update(fileId, file, mediaContent).execute();
                        }else{
                            file.setParents(Collections.singletonList(parentId));
                            f = service.files().create(file, mediaContent).execute();
                        }


                        if (f != null){
                            showToast("File uploaded: " + title);
                        }else{
                            showToast(getResources().getString(R.string.error));
                        }
                        if (pd!=null)
                            pd.dismiss();
                    }

                }catch (UserRecoverableAuthIOException e){
                    if (pd!=null)
                        pd.dismiss();

                    e.printStackTrace();
                    showToast(getResources().getString(R.string.error));

                }catch (Exception e){
                    if (pd!=null)
                        pd.dismiss();

                    e.printStackTrace();
                    showToast(getResources().getString(R.string.error));
                }
            }
        }).start();

    }

    /**
     * Fills fileNameList and fileIdMap on a worker thread and returns the list before the worker
     * finishes. If the folder path is found, it posts mUpdateResults to the main thread. The
     * worker does not post mUpdateResults when a folder is missing or a call fails.
     */
    private List<String> getFileNameList(final String filePath, final String fileNamePostfix, final Map<String, String> fileIdMap)
    {
        final ProgressDialog pd = ProgressDialog.show(myApp, null, "Loading...", true, true);
        if (filePath == null || "".equals(filePath))
            return null;

        final List<String> fileNameList = new ArrayList<>();
        final String[] dirs = filePath.replace("\\","/").split("/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String parentId = null;
                    // The top-level folder is found by name alone, as in saveFileToDrive, so the
                    // first matching folder is listed.
                    FileList folderFiles= service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name = '"+dirs[0]+"' ").execute();
                    if(folderFiles.getFiles().size() < 1){
                        if(pd != null)
                            pd.dismiss();
                        showToast(getResources().getString(R.string.import_no_file));
                        return;
                    }
                    parentId = folderFiles.getFiles().get(0).getId();
                    if(dirs.length > 1 && parentId != null && !"".equals(parentId)){
                        FileList filesAgain= service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name = '"+dirs[1]+"' and '"+parentId+"' in parents").execute();
                        if(filesAgain.getFiles().size() < 1){
                            if(pd != null)
                                pd.dismiss();
                            showToast(getResources().getString(R.string.import_no_file));
                            return;
                        }else{
                            parentId = filesAgain.getFiles().get(0).getId();
                        }
                    }

                    // fileNamePostfix is added to the end of the query as an extra clause. With
                    // "", as the download click passes, it lists every non-trashed child of the
                    // final folder.
                    FileList files= service.files().list()
                            .setQ("trashed=false and '"+parentId+"' in parents " + fileNamePostfix)
                            .execute();
                    if(files.getFiles().size() > 0){
                        // Makes one extra get call per child to read its name. If two files share
                        // a name, the list shows it twice and the map keeps the id of the later
                        // one.
                        for (int i=0; i<files.getFiles().size(); i++){
                            String fileId = files.getFiles().get(i).getId();
                            com.google.api.services.drive.model.File file = service.files().get(fileId).execute();
                            fileNameList.add(Util.strUtil(file.getName()));
                            fileIdMap.put(Util.strUtil(file.getName()), fileId);
                        }
                    }
                    // Names in "yyyy-MM-dd.db" form sort by date as plain strings, so reverse
                    // order puts the newest backup first.
                    Comparator<String> reverse_comparator = Collections.reverseOrder();
                    Collections.sort(fileNameList, reverse_comparator);

                }catch (UserRecoverableAuthIOException e){
                    if (pd!=null)
                        pd.dismiss();
                    showToast(getResources().getString(R.string.error));
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                    if (pd!=null)
                        pd.dismiss();
                    showToast(getResources().getString(R.string.error));
                    return;
                }
                // A failed listing reports the error above instead of posting. The early returns
                // above skip this post too, so no chooser appears when a folder is missing.
                if (pd!=null)
                    pd.dismiss();
                // Read on the main thread when the post runs, after the click has assigned it.
                mainHandler.post(() -> mUpdateResults.run());
            }
        }).start();

        return fileNameList;
    }

    /**
     * Streams the Drive file's content into destinationFile on a worker thread. For a ".db" title
     * it then renames that file onto the app database path, and it reports success or error by
     * toast.
     */
    private void getFileFromDrive(final String fileId, final String title, final File destinationFile) {
        final ProgressDialog pd = ProgressDialog.show(myApp, null, "Loading...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean resultSuccess = false;
                try{
                    FileOutputStream os = new FileOutputStream(destinationFile);
                    service.files().get(fileId)
                            .executeMediaAndDownloadTo(os);
                    os.close();
                    resultSuccess = true;

                }catch (UserRecoverableAuthIOException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // A non-".db" file stays in the cache. For a ".db" file, renameTo returns false if
                // the move fails, which turns the result into an error toast.
                if(resultSuccess && title.endsWith(".db")){
                    File destDbFile = myApp.getDatabasePath("pedometer_weight.db");
                    resultSuccess = destinationFile.renameTo(destDbFile);
                }
                if (resultSuccess)
                 showToast(getResources().getString(R.string.download_success));
                else
                 showToast(getResources().getString(R.string.error));
                if (pd!=null)
                    pd.dismiss();
            }
        }).start();

    }

    /**
     * Posts to the UI thread so the worker threads above can call it directly.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles the toolbar's up arrow as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
