/*
 * Shows a fixed five-row settings list: background color, toolbar color, local backup, Google
 * Drive and Dropbox. The color rows open a choice dialog, commit the chosen index to shared
 * preferences, and relaunch this activity so the theme and row text are rebuilt. The other rows
 * open their own screens. Back and the up arrow return to Main in a fresh task, and a denied
 * storage permission leads to the app's system settings page.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

/**
 * Settings list. Each choice is stored in the "ZENMEVAN_HEALTH" preferences, and the screen
 * restarts itself so rows and theme redraw.
 */
public class Settings extends AppCompatActivity {
  /**
   * Request code checked in onRequestPermissionsResult. A grant there opens the backup screen.
   */
  private final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;
  private final int GALLERY_ID = 0;
  private final int SETTINGS_ID = 1;
  private DbAdapter mDbAdapter;

  private Context myApp = this;
  public static String[] units = {"LB + FT", "KG + CM"};
  /**
   * Array positions equal the stored THEME_INT. Main treats 1 as the dark theme.
   */
  private String[] themes = new String []{"White", "Black" };
  /**
   * Array positions equal the stored TOOLBAR_INT, which the list shows back through the same
   * array.
   */
  private String[] toolbars = new String []{"Green", "Blue", "Orange", "Red"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Util.setTheme(this, true);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    createList();
  }

  private void createList() {
    setContentView(R.layout.listview);
    Util.setupInsets(this);
    setTitle("Settings");
    mDbAdapter = new DbAdapter(myApp);
    ListView listView = findViewById(R.id.listview);
    // The row layout is inflated inside getView, so -1 is never used as a layout resource.
    listView.setAdapter(new ListAdapter(Settings.this, -1));

    // items' onClick event
    final SharedPreferences mySettings = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void  onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A fresh editor is made for each click. commit() writes synchronously, so the relaunched
        // screen reads the new value.
        final SharedPreferences.Editor editor = mySettings.edit();

        if (position == 0) {
          new AlertDialog.Builder(myApp)
              .setTitle("Background color")
              .setItems(themes, new DialogInterface.OnClickListener() { // set up item selection
                public void onClick(DialogInterface dialog, int which) {
                  editor.putInt("THEME_INT", which);
                  editor.commit();
                  if (which == 2) {
                    Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    myIntent.setType("image/*");
                    startActivityForResult(myIntent, GALLERY_ID);
                  }
                  else {
                    // With CLEAR_TOP and no single-top flag, the existing instance is finished and
                    // recreated, so onCreate runs again and reapplies the theme.
                    Intent intent = new Intent(myApp, Settings.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to refresh
                    startActivity(intent);
                    dialog.dismiss();
                  }
                }
              })
              .show();
        }
        if (position == 1) {
          new AlertDialog.Builder(myApp)
              .setTitle("Toolbar color")
              .setItems(toolbars, new DialogInterface.OnClickListener() { // set up item selection
                public void onClick(DialogInterface dialog, int which) {
                  editor.putInt("TOOLBAR_INT", which);
                  editor.commit();
                  Intent intent = new Intent(myApp, Settings.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to refresh
                  startActivity(intent);
                  dialog.dismiss();
                }
              })
              .show();
        }
        if (position == 2) {
          // Backup, Google Drive and Dropbox rows each just open their screen with no preference
          // change.
          Intent intent = new Intent(myApp, Backup.class);
          startActivity(intent);
        }
        if (position == 3) {
          Intent intent = new Intent(myApp, GoogleDriveApp.class);
          startActivity(intent);
        }
        if (position == 4) {
          Intent intent = new Intent(myApp, Dropbox.class);
          startActivity(intent);
        }
        if (position == 5) {
          Switch toggleStatus = v.findViewById(R.id.toggle_status);
          if (toggleStatus.isChecked()) {
            toggleStatus.setChecked(false);
          }
          else {
            toggleStatus.setChecked(true);
          }
          editor.putBoolean("SCREEN_LOCK", toggleStatus.isChecked());
          editor.commit();
        }
        if (position == 6) {
          new AlertDialog.Builder(myApp)
              .setTitle("Unit")
              .setItems(units, new DialogInterface.OnClickListener() { // set up item selection
                public void onClick(DialogInterface dialog, int which) {
                  String unit = DbUtil.getValue(new DbAdapter(myApp), "unit", "I");
                  String iOrM = which == 1?"M":"I"; // M stands for metric

                  DbUtil.saveRecord(mDbAdapter, "preference", "unit", iOrM);

                  Intent intent = new Intent(myApp, Settings.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// to refresh screen
                  startActivity(intent);
                  dialog.dismiss();
                }
              }).show();
        }
      }
    });
  }

  protected void onActivityResult(int requestcode, int resultcode, Intent imageReturnedIntent) {
    super.onActivityResult(requestcode, resultcode, imageReturnedIntent);
    // Only request code 1 is handled. A successful result relaunches this screen to redraw it.
    switch (requestcode) {
      case 1:
        if (resultcode == RESULT_OK) {
          try {
            Intent intent = new Intent(myApp, Settings.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to refresh
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
    };
  }

  /**
   * Back opens Main as the only activity in a new task. Main gets no fromWhere extra, so it either
   * shows the form or forwards to the saved tab based on the stored data.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)  {
    if (keyCode == KeyEvent.KEYCODE_BACK)   {
      Intent i = new Intent(this, Main.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    }
    return false;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The up arrow sends a synthetic Back key-down so it takes the same path to Main.
      dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // If request is cancelled, the result arrays are empty.
    if (requestCode == MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
      // A cancelled request gives an empty results array and falls to the denial branch.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission is granted
        Intent intent = new Intent(myApp, Backup.class);
        startActivity(intent);
      } else {
        // The rationale check returns false after the user chose not to be asked again. In that
        // case the dialog offers a route to the app's system settings page, the only place the
        // permission can then be granted.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(Settings.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          DialogInterface.OnClickListener grantPermissionSetting = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              // The "package" URI names this app so the system opens its own details page.
              Uri uri = Uri.fromParts("package", getPackageName(), null);
              intent.setData(uri);
              startActivityForResult(intent, 0);
            }
          };
          android.app.AlertDialog d = Util.createFileOpenDialog(myApp, null, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
              -1, "Please turn on Storage Permission to use backup feature.", "OK", grantPermissionSetting,
              getResources().getString(R.string.cancel), null);
          d.show();
        }
      }
    }
  }

  /**
   * The row count is fixed and no items are stored. getView builds every row's label and value
   * from its position and the current preferences.
   */
  class ListAdapter extends ArrayAdapter<String> {
    private int textViewResourceId;

    public ListAdapter(Context context, int textViewResourceId) {
      super(context, textViewResourceId);
      this.textViewResourceId = textViewResourceId;
    }

    public int getCount() {
      return 5;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      // Preferences are read for every row, so rows always show the latest committed choice after
      // a relaunch.
      SharedPreferences mySettings = getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE);
      int toolbarInt = mySettings.getInt("TOOLBAR_INT", 0);
      int themeInt = mySettings.getInt("THEME_INT", 0);

      // Recycled rows are reused and both text views are reset for each position, so no stale text
      // carries over.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.settings_row_two_text, parent, false);
      }
      TextView label = convertView.findViewById(R.id.text1);
      TextView condition = convertView.findViewById(R.id.text2);

      if (position == 0) {
        label.setText("Background color");
        // THEME_INT must be 0 or 1 here, and TOOLBAR_INT between 0 and 3, or the array lookups
        // throw.
        condition.setText(themes[themeInt]);
      }
      if (position == 1) {
        label.setText("Toolbar color for white background");
        condition.setText(toolbars[toolbarInt]);
      }
      if (position == 2) {
        label.setText("Backup");
        // The action rows have no current value, so their second line is cleared.
        condition.setText(null);
      }
      if (position == 3) {
        label.setText("Google Drive");
        condition.setText(null);
      }
      if (position == 4) {
        label.setText("Dropbox");
        condition.setText(null);
      }
      return convertView;
    }
  }
}
