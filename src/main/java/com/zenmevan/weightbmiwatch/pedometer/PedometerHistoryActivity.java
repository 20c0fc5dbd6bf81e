/*
 * Hosts a PedometerHistoryFragment directly in the content root, with no layout file. It passes
 * the "whereClause" extra to newInstance and shows the "title" extra in the action bar.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.Util;

/**
 * Shows the step history for the "whereClause" extra under the "title" extra.
 */
public class PedometerHistoryActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called after super.onCreate, unlike in BloodPressure.
    Util.setTheme(this, true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(getIntent().getStringExtra("title"));
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
        PedometerHistoryFragment.newInstance(getIntent().getStringExtra("whereClause"))).commit();
    Util.setupInsets(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up behaves like Back and returns to whichever screen opened this one.
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
