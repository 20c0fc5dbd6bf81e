/*
 * Runs a data management screen that backs up and restores the database through files in the app's
 * external cache folder, exports it to a user-picked document, imports it from one, and clears
 * whole tables or parts of them after a confirmation dialog. Export and import go through
 * startActivityForResult, and onActivityResult routes the returned document by request code to
 * Util.expenseFile or importData. Restore keeps the chosen file name in the dbfile field, which
 * the list dialog writes and its OK button reads. Most clear actions, and a successful import,
 * restart Main with flags that clear the task, so screens are rebuilt from the changed data.
 */
package com.zenmevan.weightbmiwatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.db.DbAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class Backup extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult whether a returned document is an export target or
     * an import source. The two values must stay distinct.
     */
    private final int EXPORT_DB_ID = 10;
    private final int IMPORT_DB_ID = 11;
    /**
     * Passed unchanged to Util.restoreBackupFile. Nothing in this class assigns it.
     */
    String account = "";
    /**
     * Refers to the activity so that listeners can use it as a Context, where this would mean the
     * anonymous listener.
     */
    Context myApp = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setTheme(this,true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.backup);
        setContentView(R.layout.backup);
        Util.setupInsets(this);
        TextView backupXml = (TextView) findViewById(R.id.backupXmlTitle);
        // Appends the external cache path to the label so the user sees the folder that both the
        // backup and restore buttons use.
        backupXml.setText(backupXml.getText().toString()+" " + getExternalCacheDir().getPath() + "/");

        ((Button)findViewById(R.id.backup)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.backupFile(myApp,getExternalCacheDir().getPath(),true);
            }
        });
        ((Button)findViewById(R.id.restore)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks Util for the .db names in that same folder. Sorting runs only when at least
                // one name comes back.
                final String[] fileList = Util.fileList(getExternalCacheDir().getPath(),".db");
                if(fileList!=null&&fileList.length!=0) {
                    Arrays.sort(fileList, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Reversed order puts the lexically greatest name first, so "b.db"
                            // lists before "a.db". Names that carry a yyyy-MM-dd stamp therefore
                            // list newest first.
                            return o2.compareTo(o1);
                        }
                    });
                }
                String title = getResources().getString(R.string.please_select);

                // Reads dbfile when OK is pressed, not when this listener is built, so it restores
                // whatever the list last selected.
                final DialogInterface.OnClickListener select = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Util.restoreBackupFile(myApp, account, getExternalCacheDir().getPath(), dbfile);
                    }
                };
                if(fileList==null||fileList.length==0){
                    title = getResources().getString(R.string.import_no_file);
                }
                else{
                    // Preselects the first entry to match the checked index 0 passed below, so
                    // pressing OK without tapping a row restores the top file.
                    dbfile = fileList[0];
                }
                AlertDialog.Builder restoreDialog = new AlertDialog.Builder(Backup.this);
                restoreDialog.setTitle(title);
                restoreDialog.setSingleChoiceItems(fileList, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each tap only replaces the pending choice. The restore itself waits for
                        // OK.
                        dbfile = fileList[item];
                    }
                });
                restoreDialog.setPositiveButton("OK", select);
                restoreDialog.setNegativeButton("Cancel", null);
                restoreDialog.show();
            }
        });
        Button exportBtn = findViewById(R.id.export_data);

        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suggests a name of the form WeightLoss-<yyyy-MM-dd>.db in the create-document
                // picker.
                String filename = "WeightLoss-"+Util.getCurrentDateTimeString("yyyy-MM-dd");
                filename = filename+".db";
                exportData(filename);
            }
        });
        Button selBtn = (Button) findViewById(R.id.import_data);
        selBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(intent, "Select a .db File to Import"), IMPORT_DB_ID);
            }
        });
        ((Button)findViewById(R.id.clearData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener del = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // After the wipe, Main restarts with NEW_TASK and CLEAR_TASK, so no
                        // remaining screen still shows the removed data.
                        Util.clearAllData(myApp);
                        Intent i = new Intent(myApp, Main.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };

                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        myApp);
                mDialog.setTitle(R.string.delete_confirmation);
                mDialog.setMessage(R.string.clear_data_msg);
                mDialog.setPositiveButton("OK", del);
                mDialog.setNegativeButton("Cancel", null);
                mDialog.show();
            }
        });
        ((Button)findViewById(R.id.clearHourlyData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener del = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DbAdapter dba = new DbAdapter(myApp);
                        Calendar cal = Calendar.getInstance();
                        // The cutoff is exactly seven days before now, to the millisecond.
                        // Pressing OK at 10:00 deletes rows whose modified value is earlier than
                        // 10:00 seven days ago. The comparison uses epoch milliseconds, so the
                        // column must hold that unit.
                        cal.add(Calendar.DAY_OF_YEAR, -7);
                        // Keep only the last seven days of hourly steps
                        String whereClause = "modified<"+cal.getTimeInMillis();
                        String sql = "DELETE from hourly_steps where "+whereClause;
                        // The adapter is opened only if it is not already open. A failing
                        // statement is logged and skips the toast, but Main still restarts.
                        if(!dba.isDbOpen()) {
                            dba.open();
                        }
                        try {
                            dba.execSQL(sql);
                            Toast.makeText(myApp,
                                    myApp.getString(R.string.alert_delete_success_msg), Toast.LENGTH_LONG)
                                    .show();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        Intent i = new Intent(myApp, Main.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };

                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        myApp);
                mDialog.setTitle(R.string.delete_confirmation);
                mDialog.setMessage(R.string.clear_hourly_data_msg);
                mDialog.setPositiveButton("OK", del);
                mDialog.setNegativeButton("Cancel", null);
                mDialog.show();
            }
        });

        ((Button)findViewById(R.id.clearPedometerData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener del = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DbAdapter dba = new DbAdapter(myApp);
                        if(!dba.isDbOpen())
                            dba.open();
                        try {
                            // Both step tables are cleared. If the first statement throws, the
                            // second does not run.
                            dba.execSQL("DELETE from pedometer");
                            dba.execSQL("DELETE from hourly_steps");
                            Toast.makeText(myApp,
                                    myApp.getString(R.string.alert_delete_success_msg), Toast.LENGTH_LONG)
                                    .show();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        Intent i = new Intent(myApp, Main.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };

                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        myApp);
                mDialog.setTitle(R.string.delete_confirmation);
                mDialog.setMessage(R.string.clear_pedometer_data_msg);
                mDialog.setPositiveButton("OK", del);
                mDialog.setNegativeButton("Cancel", null);
                mDialog.show();
            }
        });
        ((Button)findViewById(R.id.clearMapData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener del = new DialogInterface.OnClickListener() {
                    // Unlike the other clear actions, this one does not restart Main, so the
                    // screen stays in place after the location rows are deleted.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DbAdapter dba = new DbAdapter(myApp);
                        if(!dba.isDbOpen()) {
                            dba.open();
                        }
                        try {
                            dba.execSQL("DELETE from location");
                            Toast.makeText(myApp,
                                    myApp.getString(R.string.alert_delete_success_msg), Toast.LENGTH_LONG)
                                    .show();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        myApp);
                mDialog.setTitle(R.string.delete_confirmation);
                mDialog.setMessage(R.string.clear_map_data_msg);
                mDialog.setPositiveButton("OK", del);
                mDialog.setNegativeButton("Cancel", null);
                mDialog.show();
            }
        });
        ((Button)findViewById(R.id.clearWeightData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Weight and blood pressure data go through the delete helper, which shows the
                // confirmation and runs the whole statement on OK.
                delete("DELETE from weight",R.string.clear_weight_data_msg);
            }
        });
        ((Button)findViewById(R.id.clearBloodPressureData)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delete("DELETE from health_record",R.string.clear_blood_pressure_data_msg);
            }
        });
    }
    /**
     * Shared confirm-then-run helper; sql runs unchanged after OK, and message is the string
     * resource shown in the dialog.
     */
    private void delete(final String sql,int message){
        DialogInterface.OnClickListener del = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DbAdapter dba = new DbAdapter(myApp);
                if(!dba.isDbOpen()) {
                    dba.open();
                }
                try {
                    dba.execSQL(sql);
                    Toast.makeText(myApp,
                            myApp.getString(R.string.alert_delete_success_msg), Toast.LENGTH_LONG)
                            .show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // This is the same restart the inline handlers use, so callers of delete need not
                // refresh anything themselves.
                Intent i = new Intent(myApp, Main.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        };

        AlertDialog.Builder mDialog = new AlertDialog.Builder(
                myApp);
        mDialog.setTitle(R.string.delete_confirmation);
        mDialog.setMessage(message);
        mDialog.setPositiveButton("OK", del);
        mDialog.setNegativeButton("Cancel", null);
        mDialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Export data to the specified .db file */
    private void exportData(final String filename) {
        // CREATE_DOCUMENT lets the user choose where to write. The chosen Uri comes back to
        // onActivityResult under EXPORT_DB_ID.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        startActivityForResult(intent, EXPORT_DB_ID);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EXPORT_DB_ID:
                // A cancelled picker returns no data, so nothing runs and no toast appears.
                if (RESULT_OK == resultCode && null != data) {
                    Uri selectedfile = data.getData();
                    if (selectedfile != null) {
                        // Passes the live database file and the chosen document to
                        // Util.expenseFile. Its boolean result picks the success or failure toast.
                        File current = myApp.getDatabasePath("pedometer_weight.db");
                        if (Util.expenseFile(myApp, selectedfile, current)) {
                            Toast.makeText(myApp, getResources().getString(R.string.export_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(myApp, getResources().getString(R.string.export_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case IMPORT_DB_ID:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // importData is static, so it needs only a Context and a Uri and reads none of
                    // this activity's fields.
                    Backup.importData(myApp, uri);
                }
                break;
        }
    }
    public static void importData(Context myApp, Uri uri) {
        try
        {
            String dbfile = uri.toString();
            File from = new File(dbfile);
            String newfile = null;
            // The display name decides whether the document counts as a database. A file Uri uses
            // the last segment of its path, and a content Uri uses the provider's DISPLAY_NAME
            // column.
            if (dbfile.startsWith("file://")) {
                newfile = from.getName();
            }
            else if(dbfile.startsWith("content://")){
                Cursor returnCursor = null;
                // The query applies to a single document, so it returns at most one row.
                try {
                    returnCursor = myApp.getContentResolver().query(uri, null, null, null, null);
                    if (returnCursor != null && returnCursor.moveToFirst()) {
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        newfile = returnCursor.getString(nameIndex);
                    }
                } finally {
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
            }
            // The check only needs ".db" somewhere in the name, so "backup.db" and "backup.db.old"
            // both pass. Any other name gets an alert dialog and nothing is written.
            if (newfile.indexOf(".db") != -1) {
                // Copy the selected file over the local database
                InputStream in = myApp.getContentResolver().openInputStream(uri);

                // The whole document is read into memory, chunk by chunk up to its end:
                // available() and a single read may both stop short of it.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
                buffer = bytes.toByteArray();

                File local = myApp.getDatabasePath("pedometer_weight.db");
                // FileOutputStream truncates the existing database file before the imported bytes
                // are written over it.
                FileOutputStream out = new FileOutputStream(local);
                out.write(buffer);
                out.close();
                Toast.makeText(myApp, myApp.getResources().getString(R.string.import_success), Toast.LENGTH_LONG).show();
                // Restarting Main with a cleared task reopens the app on the imported data.
                Intent i = new Intent(myApp, Main.class);
                i.putExtras(new Bundle());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myApp.startActivity(i);
            } else {
                Util.createFileOpenDialog(myApp, null, myApp.getResources().getString(R.string.alert), android.R.drawable.ic_dialog_alert, myApp.getResources().getString(R.string.import_database_file),
                        myApp.getResources().getString(R.string.ok), null, null, null).show();
            }
        }
        catch(Exception e)
        {
            // Any failure while naming, reading or writing ends here and shows the import failure
            // toast instead of letting the exception escape.
            e.printStackTrace();
            Toast.makeText(myApp,
                    myApp.getResources().getString(R.string.import_fail), Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * Holds the backup name chosen in the restore dialog. Its list listener writes it and its OK
     * listener reads it, and the value persists between openings of the dialog.
     */
    private String dbfile = "";

}
