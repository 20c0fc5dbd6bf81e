/*
 * Shows two fixed rows in a ListView and starts an activity by the position that is tapped. The up
 * arrow behaves like Back.
 */
package com.zenmevan.weightbmiwatch.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

/**
 * Lists the tools; row 0 opens the stop watch and row 1 the timer.
 */
public class ToolsList extends AppCompatActivity {

  /**
   * Keeps the activity as a Context for the click listener, where "this" would be the listener
   * object.
   */
  private Context myApp = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Util.setTheme(this, true);
    setContentView(R.layout.listview);
    Util.setupInsets(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle("Tools");

    ListView list = findViewById(R.id.listview);
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
        new String[]{"Stop Watch", "Timer"}));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 opens StopWatch; any other position opens Timer, so a third row added to the
        // array would also open Timer.
        startActivity(new Intent(myApp, i == 0 ? StopWatch.class : Timer.class));
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up is handled as Back, so the screen that opened the tools list comes back.
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
