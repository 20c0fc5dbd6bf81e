/*
 * Backs up and restores the app database through the Drive app and the system document picker,
 * using intents instead of the Drive API. Upload copies the database to a dated file in the
 * external cache and shares it through a FileProvider URI with the Drive app's package. Download
 * opens the document picker, and the returned Uri is handed to Backup.importData.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zenmevan.weightbmiwatch.db.DbAdapter;

import java.io.File;

public class GoogleDriveApp extends AppCompatActivity
{
    private static DbAdapter mDbAdapter;
    private Context myApp = this;
    /**
     * Request codes for the two launched activities. onActivityResult acts only on
     * REQUEST_PICKER_DB, so nothing runs when the upload chooser returns.
     */
    static final int REQUEST_PICKER_DB = 11;
    static final int REQUEST_UPLOAD = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.google_drive_app);
        Util.setupInsets(this);
        setTitle("Google Drive App");

        try{
            mDbAdapter = new DbAdapter(this);
            Button btnUpload = (Button) findViewById(R.id.upload_button);
            Button btnDownload = (Button) findViewById(R.id.download_button);
            btnUpload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try{
                        String fileTitle = Util.getCurrentDateTimeString("yyyy-MM-dd")+".db";
                        File dbFileSrc = getDatabasePath("pedometer_weight.db");
                        // The copy in the external cache, not the live database file, is what gets
                        // shared. Its name is the current date plus ".db".
                        File destinationFile = Util.processFile(getExternalCacheDir().getAbsolutePath(), fileTitle);
                        boolean saveFile = Util.copyFile(dbFileSrc, destinationFile);
                        // Shares the file only when the source database exists as a file and the
                        // copy reported success. Otherwise it shows the no-file toast.
                        if(dbFileSrc != null && dbFileSrc.isFile() && saveFile){
                            uploadDrive(destinationFile, "*/*");
                        }else{
                            Toast.makeText(myApp,
                                    myApp.getResources().getString(R.string.import_no_file),
                                    Toast.LENGTH_LONG).show();
                        }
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
                    downloadFileFromDrive(REQUEST_PICKER_DB);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker or chooser returns no data, and that case is ignored.
        if (resultData == null){

            return;
        }

        switch (requestCode) {
            case REQUEST_PICKER_DB:
                try{
                    Uri uri = resultData.getData();
                    Backup.importData(myApp, uri);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // pdf: application/pdf, csv: text/csv, text: text/plain, zip: application/zip
    private void uploadDrive(File file, String mimeType) {
      try{
          // setPackage limits the send to the Drive app package. The chooser that wraps the intent
          // titles the share screen.
          Intent intentShareFile = new Intent(Intent.ACTION_SEND);
          intentShareFile.setType(mimeType);
          intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intentShareFile.setPackage("com.google.android.apps.docs");
          Intent chooser = Intent.createChooser(intentShareFile, "Upload file...");
          // The authority is the package name plus ".fileprovider", and it has to match the
          // FileProvider authority declared in the manifest for getUriForFile to succeed.
          Uri uriFilePath = FileProvider.getUriForFile(myApp, myApp.getPackageName() + ".fileprovider", file);
          intentShareFile.putExtra(Intent.EXTRA_STREAM, uriFilePath);
          startActivityForResult(chooser, REQUEST_UPLOAD);
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    /** Launches the Document Picker to select a file. */
    private void downloadFileFromDrive(int request) {

        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams. Any MIME
        // type is accepted, so importData receives whatever file the user picks.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, request);
    }
}
