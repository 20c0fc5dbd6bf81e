/*
 * Shows hourly step and calorie bar charts for seven consecutive days, one tab each. onCreate
 * fills the static titles with date strings ending at the "calEndLong" extra, or today when that
 * is absent. It opens the tab matching the "dateLong" extra, or the last tab if none matches. Each
 * page is an ArrayListFragment that reads titles[mNum], queries that day's records through the
 * static mDbAdapter, and draws both charts with daily totals. titles and mDbAdapter must be set in
 * onCreate before the pager adapter is attached, because the pages read them.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.weightbmiwatch.ChartUtil;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PedometerHourlyChartActivity extends AppCompatActivity {
	private Context myApp = this;
	/**
	 * Static so the static nested fragment can run its query with it.
	 */
	private static DbAdapter mDbAdapter;
	
    ViewPager mPager;

    /**
     * Seven day strings in PedometerConstants.dateFormat, oldest first. They serve as tab titles
     * and as each fragment's day.
     */
    static String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setHomeTheme(this);
        setContentView(R.layout.fragment_pager_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setTitle(R.string.hourly_steps);
        
        mDbAdapter = new DbAdapter(myApp);
        
        MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        
        // The selected date defaults to now when no extra is given.
        long dateSelected = getIntent().getLongExtra("dateLong", System.currentTimeMillis());
        Calendar calDateSelected = Calendar.getInstance();
    	calDateSelected.setTimeInMillis(dateSelected);
        String dateSelectedS = Util.covertDateLongToStr(calDateSelected.getTimeInMillis(), PedometerConstants.dateFormat);
        
        titles = new String[7];
        
        // If the selected date is not among the seven days, the last tab is opened.
        int position = titles.length - 1;
        
        Calendar cal = Calendar.getInstance();
        
        // A positive "calEndLong" sets the last day shown; otherwise it is today.
        long calEndLong = getIntent().getLongExtra("calEndLong", 0);
        if(calEndLong > 0){
        	cal.setTimeInMillis(calEndLong);
        }
        
		// Moving back seven days and then forward one per iteration means that for end day D,
		// titles runs from D-6 to D.
		cal.add(Calendar.DAY_OF_YEAR, -titles.length);
		
		for(int t=0; t<titles.length; t++){
			cal.add(Calendar.DAY_OF_YEAR, 1);
			
			titles[t] = Util.covertDateLongToStr(cal.getTimeInMillis(), PedometerConstants.dateFormat);
			if(titles[t].equals(dateSelectedS)){
				position = t;
			}
		}
        
        // Attached only after titles is filled, since getCount reads its length.
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPager.invalidate();
        mPager.setCurrentItem(position);
        
    }
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The Up button behaves like Back.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    

     
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ArrayListFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the seven titles.
            return titles[position % titles.length];
        }
    }

     
    public static class ArrayListFragment extends Fragment {
        int mNum;
        

        static ArrayListFragment newInstance(int num) {
        	ArrayListFragment f = new ArrayListFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Falls back to 1 when no arguments are present.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }
        

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.pedometer_hourly_activity, container, false);
            
            drawChart(v);

            return v;
        }
        
        /**
         * Parses the tab's date with Locale.US, limits records to that day's "modified" range and
         * fetches a map from hour to steps. It then builds the 24-hour step and calorie series and
         * sets both charts and their daily totals.
         */
        private void drawChart(View v){
         	HashMap<String, Map<String, String>> stepsMap = new HashMap<String, Map<String, String>>();
         	
         	long dateLong = Util.covertDateStrTolong(titles[mNum], 
         			PedometerConstants.dateFormat, Locale.US);
     		
     		Calendar cal = Calendar.getInstance();
     		cal.setTimeInMillis(dateLong);
     		
     		// The lower bound is exclusive and the upper bound inclusive.
     		String where = "modified" + ">" + Util.getStartOfDayLong(cal) 
     		+ " AND " 
     		+ "modified" + "<=" + Util.getEndOfDayLong(cal) ;
         	
         	// The returned map is looked up below by hour strings "0" through "23".
         	Map hourMap = DbUtil.getHourlySteps(mDbAdapter, where, stepsMap);
         	
         	String[] hours = new String[24];
         	String[] steps = new String[24];

			String[] calories = new String[steps.length];
         	
         	double total = 0;
         	// Each hour's steps become one bar, its calorie estimate another, and the steps are
         	// summed for the step total.
         	for(int a = 0; a < 24; a++){
         		hours[a] = "" + a;
         		String step = (String) hourMap.get(hours[a]);
         		steps[a] = step;
         		calories[a] = "" + PedometerActivity.calCalories(step);
         		total += Util.strToDouble(step);
         	}
         	
         	// Chart colour is white when PedometerActivity.themeColorInt is 1 and black for any
         	// other value.
         	int color = PedometerActivity.themeColorInt == 1 ? Color.WHITE : Color.BLACK;
         	ChartUtil.setBarChart((BarChart) v.findViewById(R.id.step_chart), 
 					Util.arrayToString(hours,","), 
 					Util.arrayToString(steps,","), color, Color.RED, true, null, 0d);
         	
         	ChartUtil.setBarChart((BarChart) v.findViewById(R.id.calories_chart), 
 					Util.arrayToString(hours,","), 
 					Util.arrayToString(calories,","), color, Color.RED, true, null, 0d);
         	
         	TextView titleStepSub = v.findViewById(R.id.titleStepSub);
         	// The total is truncated to an int for display.
         	titleStepSub.setText("Daily Total: " + (int)total);
         	
         	TextView titleCaloriesSub = v.findViewById(R.id.titleCaloriesSub);
         	// Daily calories are estimated from the summed steps rather than by adding the hourly
         	// estimates.
         	titleCaloriesSub.setText("Daily Total (cal): " + (int)PedometerActivity.calCalories("" + total));
        }
     }
}
