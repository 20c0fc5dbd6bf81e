/*
 * A screen for entering or editing one blood pressure reading, tied to the bottom navigation
 * through MainNavigationBaseActivity. For a new reading, onCreate fills the date and time with
 * now. For an edit, it loads the row into rowData and the fields. The date and time pickers write
 * text that getCreated parses back into milliseconds. save() merges the field values into rowData
 * and writes them through DbUtil. It also recolours the systolic and diastolic fields by Util's
 * 120/80 and 140/90 thresholds.
 */
package com.zenmevan.weightbmiwatch.bp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenmevan.weightbmiwatch.MainNavigationBaseActivity;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The blood pressure tab: enters one reading into the health_record table. Opened with the String
 * extra "_id" it edits that row instead, and answers RESULT_OK once the row is saved.
 */
public class BloodPressure extends MainNavigationBaseActivity {

  /**
   * Menu item ids, matched in onOptionsItemSelected; they only need to differ from each other and
   * from android.R.id.home.
   */
  private static final int HISTORY_ID = 0;
  private static final int CHART_ID = 1;

  private DbAdapter mDbAdapter;
  private String rowId;
  /**
   * The edited row as read back; saving starts from it so name, height and property are kept.
   */
  private Map<String, String> rowData = new HashMap<String, String>();
  private TextView date;
  private TextView time;
  private EditText systolicInput;
  private EditText diastolicInput;
  private EditText pulseInput;
  private EditText weightInput;
  private EditText descriptionInput;
  private EditText tagInput;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Util.setTheme(this, true);
    // The base class looks up R.id.navigation in its onCreate, so the layout is set first.
    setContentView(R.layout.blood_pressure);
    super.onCreate(savedInstanceState);
    Util.setupInsets(this);
    setTitle("Blood Pressure");
    // Records this screen as tab 2 in the shared preferences that Util.setTheme also reads.
    getSharedPreferences("ZENMEVAN_HEALTH", MODE_PRIVATE).edit().putInt("TAB_ID", 2).apply();

    mDbAdapter = new DbAdapter(this);
    rowId = getIntent().getStringExtra("_id");
    // The up arrow is shown only when editing, and android.R.id.home then closes the screen.
    getSupportActionBar().setDisplayHomeAsUpEnabled(rowId != null);

    date = (TextView) findViewById(R.id.date);
    time = (TextView) findViewById(R.id.time);
    systolicInput = (EditText) findViewById(R.id.systolicInput);
    diastolicInput = (EditText) findViewById(R.id.diastolicInput);
    pulseInput = (EditText) findViewById(R.id.pulseInput);
    weightInput = (EditText) findViewById(R.id.weightInput);
    descriptionInput = (EditText) findViewById(R.id.descriptionInput);
    tagInput = (EditText) findViewById(R.id.tagInput);

    if (rowId == null) {
      date.setText(Util.getCurrentDateTimeString(WeightActivity.dateFormat));
      time.setText(Util.getCurrentDateTimeString("HH:mm"));
    } else {
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      // The id goes through strToLong, so text that does not parse becomes 0. The id must name an
      // existing row, because rows.get(0) needs at least one match.
      DbUtil.retrieveBloodPressureData(this, mDbAdapter, "_id=" + Util.strToLong(rowId), null, rows);
      rowData = rows.get(0);
      // "date" and "time" hold the row's "created" as text, in the same patterns getCreated reads.
      date.setText(rowData.get("date"));
      time.setText(rowData.get("time"));
      systolicInput.setText(rowData.get("bp_systolic"));
      diastolicInput.setText(rowData.get("bp_diastolic"));
      pulseInput.setText(rowData.get("pulse"));
      weightInput.setText(rowData.get("weight"));
      descriptionInput.setText(rowData.get("description"));
      tagInput.setText(rowData.get("tag"));
      // Paints the loaded readings at once; a new, empty form keeps its default text colour until
      // a save.
      colorValues();
    }

    date.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        // Each picker opens at the shown date and time. If that text does not parse, getCreated
        // returns 0, and the picker starts at the epoch in local time.
        cal.setTimeInMillis(getCreated());
        new DatePickerDialog(BloodPressure.this, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so month index 2 and day 5 become "03" and "05".
            // This text must match WeightActivity.dateFormat, or getCreated cannot read it back.
            date.setText(year + "-" + Util.convertIntToStr(monthOfYear + 1) + "-" + Util.convertIntToStr(dayOfMonth));
          }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
      }
    });

    time.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCreated());
        TimePickerDialog mTimePicker = new TimePickerDialog(BloodPressure.this, new TimePickerDialog.OnTimeSetListener() {
          @Override
          public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picker runs in 24-hour mode (the true argument), so 9 and 5 give "09:05",
            // matching the " HH:mm" half of getCreated's pattern.
            time.setText(Util.convertIntToStr(hourOfDay) + ":" + Util.convertIntToStr(minute));
          }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
      }
    });

    findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save();
      }
    });
  }

  /**
   * The shown date and time in ms; the stored "created" is rebuilt from them on every save.
   */
  private long getCreated() {
    return Util.covertDateStrTolong(date.getText() + " " + time.getText(), WeightActivity.dateFormat + " HH:mm", Locale.US);
  }

  private void colorValues() {
    // Empty or non-numeric text becomes 0 and shows green. For example, 125 turns orange (at least
    // 120) and 145 turns red (at least 140).
    systolicInput.setTextColor(Util.getSystoliceColor(Util.convertStrToInt(systolicInput.getText().toString())));
    diastolicInput.setTextColor(Util.getDiastoliceColor(Util.convertStrToInt(diastolicInput.getText().toString())));
  }

  /**
   * Writes nothing unless both systolic and diastolic are given. A new reading is inserted; an
   * edited one updates its row, then the screen closes with RESULT_OK.
   */
  private void save() {
    String systolic = systolicInput.getText().toString().trim();
    String diastolic = diastolicInput.getText().toString().trim();
    if ("".equals(systolic) || "".equals(diastolic)) {
      Toast.makeText(this, "Please enter systolic and diastolic.", Toast.LENGTH_LONG).show();
      return;
    }
    // For an edit, these puts overwrite the loaded values, and any other columns in rowData are
    // written back unchanged. For a new reading, rowData starts as an empty map.
    rowData.put(DbAdapter.BP_SYSTOLIC, systolic);
    rowData.put(DbAdapter.BP_DIASTOLIC, diastolic);
    rowData.put(DbAdapter.PULSE, pulseInput.getText().toString().trim());
    rowData.put(DbAdapter.WEIGHT, weightInput.getText().toString().trim());
    rowData.put(DbAdapter.DESCRIPTION, descriptionInput.getText().toString());
    rowData.put(DbAdapter.TAG, tagInput.getText().toString());
    // "created" is stored as a millisecond count in text, taken from the shown fields rather than
    // the clock.
    rowData.put(DbAdapter.CREATE_DATE, "" + getCreated());
    ContentValues values = mDbAdapter.setContentValues(rowData);

    boolean saved;
    if (rowId == null) {
      // The insert counts as saved when the value returned is above -1.
      saved = DbUtil.insert(mDbAdapter, DbAdapter.DATABASE_TABLE_HEALTH, values) > -1;
    } else {
      saved = DbUtil.update(mDbAdapter, DbAdapter.DATABASE_TABLE_HEALTH, Util.strToLong(rowId), values);
    }
    Toast.makeText(this, saved ? "Saved" : "Save failed", Toast.LENGTH_LONG).show();
    colorValues();
    // A new reading leaves the screen open for the next entry; only a saved edit returns RESULT_OK
    // to its caller.
    if (saved && rowId != null) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, HISTORY_ID, 0, "History").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    menu.add(0, CHART_ID, 1, "Chart").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case HISTORY_ID:
        startActivity(new Intent(this, BloodPressureHistory.class));
        return true;
      case CHART_ID:
        startActivity(new Intent(this, BPLineChartActivity.class));
        return true;
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected int getNavigationMenuItemId() {
    return R.id.navigation_blood_pressure;
  }
}
