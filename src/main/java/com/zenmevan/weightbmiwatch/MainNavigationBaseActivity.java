/*
 * Shared base for the bottom-navigation tab screens. onCreate looks up the navigation view, so a
 * subclass must set its layout containing R.id.navigation before calling super.onCreate. Each
 * subclass supplies its own menu item id, which onStart marks as checked. Choosing an item starts
 * that screen after a short delay and finishes the current one, so only one tab screen stays on
 * the back stack.
 */
package com.zenmevan.weightbmiwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.bp.BloodPressure;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class MainNavigationBaseActivity extends AppCompatActivity
    implements BottomNavigationView.OnNavigationItemSelectedListener {

  protected BottomNavigationView navigationView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    navigationView = (BottomNavigationView) findViewById(R.id.navigation);
    navigationView.setOnNavigationItemSelectedListener(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    updateNavigationBarState();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Suppresses the exit animation so tab switches look like an in-place swap.
    overridePendingTransition(0, 0);
  }

  @Override
  public boolean onNavigationItemSelected(final MenuItem item) {
    // switch screens after a short delay
    navigationView.postDelayed(() -> {
      switch (item.getItemId()) {
        case R.id.navigation_pedometer:
          startActivity(new Intent(this, PedometerActivity.class));
          break;
        case R.id.navigation_weight:
          startActivity(new Intent(this, WeightActivity.class));
          break;
        case R.id.navigation_blood_pressure:
          startActivity(new Intent(this, BloodPressure.class));
          break;
        default:
          // Nothing
      }

      finish();
    }, 300);

    return true;
  }

  private void updateNavigationBarState() {
    int actionId = getNavigationMenuItemId();
    selectBottomNavigationBarItem(actionId);
  }

  /**
   * The id must exist in the navigation menu, because findItem returns null otherwise and
   * setChecked would throw.
   */
  protected void selectBottomNavigationBarItem(int itemId) {
    MenuItem item = navigationView.getMenu().findItem(itemId);
    item.setChecked(true);
  }

  protected abstract int getNavigationMenuItemId();
}
