/*
 * Counts down a duration chosen in a dialog of hour, minute and second pickers, showing the time
 * left split into fields plus the seconds elapsed, and sounds the alarm ringtone when it ends.
 * startTime holds the chosen duration in milliseconds and pausemillisUntilFinished the time left;
 * the start button pauses and resumes by starting a new CountDownTimer from the time left, and
 * disables the reset and new-timer buttons while running. Reset zeroes startTime, which makes the
 * start button do nothing until a new duration is picked.
 */
package com.zenmevan.weightbmiwatch.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;

public class Timer extends AppCompatActivity implements View.OnClickListener {

    private final long interval = 10;
    private Context myApp = this;
    private CountDownTimer countDownTimer;
    private long pausemillisUntilFinished;
    private boolean timerHasStarted = false;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSecond;
    private TextView tvHundredth;
    private Button startBtn;
    private Button resetBtn;
    private Button newBtn;
    /**
     * Picked seconds, minutes and hours; all start at zero, so startTime stays zero until the
     * dialog's OK sets them.
     */
    private int ss = 0;
    private int mm = 0;
    private int hh = 0;
    private long startTime = 0;
    public TextView text;
    /**
     * Whole seconds elapsed since the countdown began, shown in text.
     */
    long elapsed = 0;
    /**
     * Player for the end-of-countdown alarm; replaced on each finish and stopped by reset or by
     * the start button.
     */
    MediaPlayer mMediaPlayer;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Util.setTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.timer);
        Util.setupInsets(this);
        setTitle("Timer");

        text = (TextView) findViewById(R.id.timer);

        startTime = ((hh * 60 * 60) + (mm * 60) + ss) * 1000;
        timerHasStarted = false;
        pausemillisUntilFinished = startTime;

        text.setText("0");

        startBtn = (Button) findViewById(R.id.start);
        startBtn.setOnClickListener(this);
        resetBtn = (Button) findViewById(R.id.reset);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while paused or finished, since start disables this button while
                // running; stopping the player silences an alarm that is still sounding.
                tvHour.setText("00");
                tvMinute.setText("00");
                tvSecond.setText("00");
                tvHundredth.setText("000");
                text.setText("0");
                startTime = 0;
                pausemillisUntilFinished = startTime;
                startBtn.setText("Start");
                if (mMediaPlayer != null)
                    mMediaPlayer.stop();
            }
        });

        newBtn = (Button) findViewById(R.id.newTimer);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.timer_picker, null);

                final NumberPicker hp = view.findViewById(R.id.hourPicker);
                // Labels 0 to 23 here, and 0 to 59 below, match each picker's min and max so the
                // shown labels line up with getValue.
                String[] hours = new String[24];
                for (int i = 0; i < hours.length; i++) {
                    hours[i] = Integer.toString(i);
                }
                hp.setMinValue(0);
                hp.setMaxValue(23);
                hp.setWrapSelectorWheel(true);
                hp.setDisplayedValues(hours);
                hp.setValue(0);
                // Blocking descendant focus keeps the pickers' text fields from taking keyboard
                // input, so values change only by scrolling.
                hp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                final NumberPicker mp = view.findViewById(R.id.minutePicker);
                String[] minutes = new String[60];
                for (int i = 0; i < minutes.length; i++) {
                    minutes[i] = Integer.toString(i);
                }
                mp.setMinValue(0);
                mp.setMaxValue(59);
                mp.setWrapSelectorWheel(true);
                mp.setDisplayedValues(minutes);
                mp.setValue(0);
                mp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                final NumberPicker sp = view.findViewById(R.id.secondPicker);
                String[] seconds = new String[60];
                for (int i = 0; i < seconds.length; i++) {
                    seconds[i] = Integer.toString(i);
                }
                sp.setMinValue(0);
                sp.setMaxValue(59);
                sp.setWrapSelectorWheel(true);
                sp.setDisplayedValues(seconds);
                sp.setValue(0);
                sp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        new ContextThemeWrapper(myApp, android.R.style.Theme_Material_Light_Dialog_Alert));
                alert.setTitle("Set Timer")
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                hh = hp.getValue();
                                mm = mp.getValue();
                                ss = sp.getValue();
                                tvHour.setText(Util.convertIntToStr(hh));
                                tvMinute.setText(Util.convertIntToStr(mm));
                                tvSecond.setText(Util.convertIntToStr(ss));
                                // Duration in ms. Example: 1 h, 30 min, 0 s gives 5,400 s, so
                                // 5,400,000; the largest choice, 23:59:59, gives 86,399,000, which
                                // fits the int arithmetic.
                                startTime = ((hh * 60 * 60) + (mm * 60) + ss) * 1000;
                                pausemillisUntilFinished = startTime;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel leaves the earlier duration and fields as they were.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alert.show();
            }
        });

        tvHour = (TextView) findViewById(R.id.hour);
        tvMinute = (TextView) findViewById(R.id.minute);
        tvSecond = (TextView) findViewById(R.id.second);
        tvHundredth = (TextView) findViewById(R.id.hundredth);

        tvHour.setText(Util.convertIntToStr(hh));
        tvMinute.setText(Util.convertIntToStr(mm));
        tvSecond.setText(Util.convertIntToStr(ss));
    }

    /**
     * Zero duration means nothing was picked or it was reset, so the click is ignored. Any alarm
     * still playing is stopped before toggling. Each start builds a new CountDownTimer from the
     * time left, so pausing and resuming continues where it stopped.
     */
    public void onClick(View v) {

        if (startTime == 0) {
            return;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        if (!timerHasStarted) {
            countDownTimer = new MyCountDownTimer(pausemillisUntilFinished, interval).start();
            timerHasStarted = true;
            startBtn.setText("Pause");
            resetBtn.setEnabled(false);
            newBtn.setEnabled(false);
        } else {
            countDownTimer.cancel();
            timerHasStarted = false;
            startBtn.setText("Resume");
            resetBtn.setEnabled(true);
            newBtn.setEnabled(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While running, the start button reads Pause; Back then sends the user to the home screen
        // instead of closing the activity, so onDestroy does not cancel the countdown and it can
        // still finish and ring.
        if (keyCode == KeyEvent.KEYCODE_BACK && "Pause".equalsIgnoreCase(startBtn.getText().toString())) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
        // Cancelling keeps ticks and the finish alarm from running after the activity is
        // destroyed.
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

            // show the full duration once finished
            text.setText("" + startTime / 1000);

            tvHundredth.setText(Util.convertIntToThreeDigits(0));
            startBtn.setText("Restart");
            resetBtn.setEnabled(true);
            newBtn.setEnabled(true);
            timerHasStarted = false;
            elapsed = startTime / 1000;

            // Setting the time left back to the full duration makes Restart run the whole
            // countdown again.
            pausemillisUntilFinished = startTime;

            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                // An earlier player is released before a new one takes its place.
                if (mMediaPlayer != null)
                    mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(myApp, notification);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The ringtone is prepared and played only when the alarm stream volume is above
                // zero; otherwise nothing sounds.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.prepare();
                    // Plays for about five seconds: start is called on each tick, roughly once a
                    // second, and the player is stopped on finish.
                    new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long l) {
                            mMediaPlayer.start();
                        }

                        @Override
                        public void onFinish() {
                            mMediaPlayer.stop();
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            pausemillisUntilFinished = millisUntilFinished;
            // elapsed counts up from the time left; the fields below show the time left itself.
            elapsed = (startTime - millisUntilFinished) / 1000;
            text.setText("" + elapsed);

            // Example: 3,723,450 ms left gives hour 1, then 123,450 gives minute 2, then 3,450
            // gives second 3, and 450 ms for the last field.
            long diff = millisUntilFinished;
            int hour = (int) diff / 1000 / 60 / 60;
            tvHour.setText(Util.convertIntToStr(hour));
            diff -= hour * 60 * 60 * 1000;
            int minute = (int) diff / 1000 / 60;
            tvMinute.setText(Util.convertIntToStr(minute));
            diff -= 1000 * 60 * minute;
            int second = (int) diff / 1000;
            tvSecond.setText(Util.convertIntToStr(second));
            diff -= 1000 * second;
            tvHundredth.setText(Util.convertIntToThreeDigits(diff % 1000));
        }
    }

}
