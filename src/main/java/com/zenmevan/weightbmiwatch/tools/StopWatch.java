/*
 * Shows a stopwatch that counts up by running a 24-hour CountDownTimer and displaying how far it
 * has counted down, with a list of laps newest first. The start button toggles running and paused,
 * starting a fresh timer from the saved remaining time on each run, while the second button
 * records a lap when running or clears everything when paused. The remaining milliseconds in
 * pausemillisUntilFinished are the shared state read by laps, reset and resume.
 */
package com.zenmevan.weightbmiwatch.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopWatch extends AppCompatActivity implements View.OnClickListener {

    private final long interval = 10;
    private Context myApp = this;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the countdown at the last tick or pause; elapsed time is startTime
     * minus this.
     */
    private long pausemillisUntilFinished;
    private boolean timerHasStarted = false;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSecond;
    private TextView tvHundredth;
    private Button startBtn;
    private Button resetBtn;
    private ListView listview;
    private List<Map<String, String>> myData;
    private SimpleAdapter mAdapter;
    /**
     * 24 hours in milliseconds, 86,400,000, the most the watch can count; it fits in an int, so
     * the (int) casts in the time splits keep the full value.
     */
    private long startTime = 24 * 60 * 60 * 1000;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.stop_watch);
        Util.setupInsets(this);
        setTitle("Stop Watch");

        startTime = 24 * 60 * 60 * 1000;
        timerHasStarted = false;
        pausemillisUntilFinished = startTime;

        myData = new ArrayList<Map<String, String>>();
        listview = (ListView) findViewById(R.id.listview);
        // The keys lap, elapse and lap_time fill the three text views of a row; lap_time_long is
        // stored only so the next lap can compute its split.
        mAdapter = new SimpleAdapter(myApp, myData, R.layout.stop_watch_row, new String[]{"lap", "elapse", "lap_time"}, new int[]{R.id.text1, R.id.text2, R.id.text3});
        listview.setAdapter(mAdapter);

        startBtn = (Button) findViewById(R.id.start);
        startBtn.setOnClickListener(this);
        resetBtn = (Button) findViewById(R.id.reset);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The second button is "Lap" while running and "Reset" otherwise, and its label
                // decides which. Reset sets the time back to zero and drops all laps.
                if (!"Lap".equalsIgnoreCase(resetBtn.getText().toString())) {
                    pausemillisUntilFinished = startTime;
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    for (TextView t : new TextView[]{tvHour, tvMinute, tvSecond}) t.setText("00");
                    tvHundredth.setText(Util.convertIntToThreeDigits(0));
                    startBtn.setText("Start");
                    return;
                }

                Map<String, String> map = new HashMap<String, String>();

                int size = myData.size();

                map.put("lap", "Lap " + (size + 1));

                // Total elapsed at this lap. Example: 65,432 ms gives hour 0, rest 65,432, minute
                // 1, second 5 and 432 ms left for the last field.
                long diff = startTime - pausemillisUntilFinished;
                int hour = (int) diff / 1000 / 60 / 60;
                long rest = diff - hour * 60 * 60 * 1000;
                int minute = (int) (rest / 1000 / 60);
                int second = (int) ((rest - minute * 60 * 1000) / 1000);
                map.put("lap_time", Util.convertIntToStr(hour) + ":" + Util.convertIntToStr(minute) + ":" + Util.convertIntToStr(second) + "." + Util.convertIntToThreeDigits(diff % 1000));
                map.put("lap_time_long", "" + diff);

                // time since the previous lap
                if (size > 0) {
                    // Laps are inserted at index 0, so entry 0 is the previous lap and this leaves
                    // the time since it; for the first lap the split equals the total.
                    diff -= Long.valueOf(myData.get(0).get("lap_time_long"));
                }

                hour = (int) diff / 1000 / 60 / 60;
                rest = diff - hour * 60 * 60 * 1000;
                minute = (int) (rest / 1000 / 60);
                second = (int) ((rest - 1000 * 60 * minute) / 1000);
                map.put("elapse", Util.convertIntToStr(hour) + ":" + Util.convertIntToStr(minute) + ":" + Util.convertIntToStr(second) + "." + Util.convertIntToThreeDigits(diff % 1000));

                myData.add(0, map);
                mAdapter.notifyDataSetChanged();
            }
        });

        tvHour = (TextView) findViewById(R.id.hour);
        tvMinute = (TextView) findViewById(R.id.minute);
        tvSecond = (TextView) findViewById(R.id.second);
        tvHundredth = (TextView) findViewById(R.id.hundredth);
    }

    /**
     * Toggles between running and paused. A CountDownTimer cannot resume, so each start creates a
     * new one from the time left saved by the last tick, and the button labels set here are what
     * the second button's handler reads to choose lap or reset.
     */
    public void onClick(View v) {

        if (startTime == 0)
            return;

        if (!timerHasStarted) {
            countDownTimer = new MyCountDownTimer(pausemillisUntilFinished, interval).start();
            timerHasStarted = true;
            startBtn.setText("Stop");
            resetBtn.setText("Lap");
        } else {
            countDownTimer.cancel();
            timerHasStarted = false;
            startBtn.setText("Restart");
            resetBtn.setText("Reset");
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps ticks from touching the views after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            tvHundredth.setText(Util.convertIntToThreeDigits(0));
            startBtn.setText("Restart");
            resetBtn.setEnabled(true);
            timerHasStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            pausemillisUntilFinished = millisUntilFinished;

            // Splits elapsed ms into hours, minutes, seconds and leftover milliseconds. Example:
            // 3,723,450 ms gives hour 1, then 123,450 left gives minute 2, then 3,450 gives second
            // 3, leaving 450.
            long diff = startTime - millisUntilFinished;
            int hour = (int) diff / 1000 / 60 / 60;
            tvHour.setText(Util.convertIntToStr(hour));
            diff -= hour * 60 * 60 * 1000;
            int minute = (int) diff / 1000 / 60;
            tvMinute.setText(Util.convertIntToStr(minute));
            diff -= 1000 * 60 * minute;
            int second = (int) diff / 1000;
            tvSecond.setText(Util.convertIntToStr(second));
            diff -= 1000 * second;
            tvHundredth.setText(Util.convertIntToThreeDigits(diff));
        }
    }

}
