/*
 * Runs as a foreground service that counts steps from the device's cumulative step counter sensor
 * and keeps today's pedometer row and an hourly snapshot in the database. onCreate posts the
 * ongoing notification and enters the foreground. Each onStartCommand restores or saves today's
 * totals, records the hourly count, then drops any existing listener and registers a fresh one on
 * a new thread. Step state lives in static PedometerConstants fields shared with
 * PedometerActivity: mCounterSteps is the sensor reading kept as the daily baseline, and mSteps is
 * today's count shown in the notification.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.zenmevan.weightbmiwatch.Main;
import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StepCounterDailyService extends Service {
    private Context myApp = this;
    /**
     * builder and mNM are set in onCreate and reused by the sensor listener to refresh
     * notification 1.
     */
    NotificationCompat.Builder builder;
    NotificationManager mNM;
    Location preLocation = null;

    /**
     * Returned from onBind and also used as the lock that registerEventListener runs under.
     */
    private final IBinder mBinder  = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            DbAdapter dbAdapter = new DbAdapter(myApp);
            // Baseline counter value stored under daily_starting_count, or 0 when absent.
            PedometerConstants.mCounterSteps = Util.strToInt(DbUtil.getValue(dbAdapter, "daily_starting_count", "0"), 0);

            // Profile values are copied into PedometerActivity's static fields before the calorie
            // estimates below.
            PedometerActivity.height = DbUtil.getValue(dbAdapter, "height", "");
            PedometerActivity.weight = DbUtil.getValue(dbAdapter, "weight", "");
            String calories = "" + PedometerActivity.calCalories("" + PedometerConstants.mSteps);
            long modified = Calendar.getInstance().getTimeInMillis();
            // Today's row is found by its yyyy-MM-dd date string.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
            int stepVal = PedometerConstants.mSteps;

            String where = "date='" + date + "'";
            if (dbAdapter.isDbOpen() == false) {
                dbAdapter.open();
            }
            Cursor cursor = dbAdapter.fetchStep(where, null);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("step");
                    String step =  Util.strUtil(cursor.getString(index));

                    index = cursor.getColumnIndex("active_time");
                    long activeTimeMillis = cursor.getLong(index);
                    // The stored row replaces the in-memory step count and active time only when
                    // either in-memory value is zero; otherwise the in-memory values are written
                    // back to the row.
                    if (PedometerConstants.mSteps == 0 || PedometerConstants.activeStepTimeInMil == 0) {
                        PedometerConstants.mSteps = Util.strToInt(step, 0);
                        calories = "" + PedometerActivity.calCalories("" + PedometerConstants.mSteps);
                        PedometerConstants.activeStepTimeInMil = activeTimeMillis;
                    }
                }
                // A zero count never overwrites today's row.
                if (PedometerConstants.mSteps> 0) {
                    String sql = "UPDATE pedometer SET step='" + PedometerConstants.mSteps + "'," +
                            "calories='" + calories + "'," + "active_time=" + PedometerConstants.activeStepTimeInMil +
                            "," + "modified=" + modified + " WHERE date='" + date + "'";
                    dbAdapter.execSQL(sql);
                }
            } else {
                // No row for today yet: insert one with the current count, calories and active
                // time.
                ContentValues contentValues = dbAdapter.setStepContentValues("", "", "" + stepVal, calories,
                        PedometerConstants.activeStepTimeInMil, "", "", "", "", "", "", date, modified, "");
                DbUtil.insert(dbAdapter, "pedometer", contentValues);
            }
            if (cursor != null) {
                cursor.close();
            }

            long hourModified = System.currentTimeMillis();
            String yearMonthDayHour = Util.covertDateLongToStr(hourModified, "yyyy-MM-dd HH");

            // The hourly snapshot stores mCounterSteps plus mSteps under a "yyyy-MM-dd HH" key, so
            // the value includes the baseline rather than today's count alone.
            String tempSteps = "" + (PedometerConstants.mCounterSteps + PedometerConstants.mSteps);
            DbUtil.saveHourlySteps(dbAdapter, "hourly_steps", yearMonthDayHour, tempSteps, PedometerConstants.activeStepTimeInMil, hourModified);

            // Unregistering first keeps repeated start requests from stacking listeners before the
            // new thread registers again.
            if (stepListener != null && sensorManager != null) {
                sensorManager.unregisterListener(stepListener);
            }
            (new Thread(null, mTask, "StepCounterDailyService")).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // Registration runs under the binder lock, so two start requests cannot register at
            // the same time.
            synchronized (mBinder) {
                registerEventListener();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android O, notifications need a channel; IMPORTANCE_MIN keeps this one quiet
            // and badge-free.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "channel-01";
                String channelName = "Step Counter";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setShowBadge(false);
                mNM.createNotificationChannel(notificationChannel);
            }

            Intent pIntent = new Intent(myApp, Main.class);
            PendingIntent pendingIntent =  PendingIntent.getActivity(myApp, 1, pIntent, PendingIntent.FLAG_IMMUTABLE);

            // Clears this app's earlier notifications before the ongoing one is posted.
            mNM.cancelAll();
            builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.drawable.ic_pedometer)
                    .setContentTitle("Today: " + PedometerConstants.mSteps)
                    .setContentText(getString(R.string.calorie_burned) + " " + PedometerActivity.calCalories("" + PedometerConstants.mSteps) + " cal")
                    .setChannelId("channel-01")
                    .setSound(null)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setWhen(0)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            // From Android Q the foreground service type is passed explicitly, here health.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH);
            }else{
                startForeground(1, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SensorManager sensorManager;
    private SensorEventListener stepListener;

    private void registerEventListener() {
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // TYPE_STEP_COUNTER reports the total steps since boot; devices without it get no
            // listener.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor != null) {
                stepListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // Events are ignored while PedometerActivity.isPaused is set.
                        if (PedometerActivity.isPaused) {
                            return;
                        }
                        try {
                            DbAdapter dbAdapter = new DbAdapter(myApp);
                            // the step counter is cumulative since boot; reset the baseline when it is unset or the counter went back
                            if (PedometerConstants.mCounterSteps < 1 || (((int) event.values[0] - PedometerConstants.mCounterSteps) < 0)) {
                                PedometerConstants.mCounterSteps = (int) event.values[0];
                                DbUtil.saveRecord(dbAdapter, "preference", "daily_starting_count", "" + PedometerConstants.mCounterSteps);
                            }
                            // Today's count is the reading minus the baseline plus the steps
                            // carried in mPreviousCounterSteps: a baseline of 12000, a reading of
                            // 12500 and 300 carried give 800. calcActiveTimeInMil runs while
                            // mSteps still holds only the part since the baseline.
                            PedometerConstants.mSteps = (int) event.values[0] - PedometerConstants.mCounterSteps;
                            PedometerActivity.calcActiveTimeInMil(dbAdapter, event.timestamp);
                            PedometerConstants.mSteps = PedometerConstants.mSteps + PedometerConstants.mPreviousCounterSteps;
                            builder.setContentTitle(getString(R.string.today_step) + " " + PedometerConstants.mSteps);
                            builder.setContentText(getString(R.string.calorie_burned) + " " + PedometerActivity.calCalories("" + PedometerConstants.mSteps) + " cal");
                            builder.setWhen(0);
                            builder.setShowWhen(false);
                            // Uses the same id as startForeground, so this updates the ongoing
                            // notification in place.
                            mNM.notify(1, builder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                // The sampling period is in microseconds, so 5,000,000 is five seconds.
                sensorManager.registerListener(stepListener, sensor, 5000000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops sensor updates when the service ends.
        if (stepListener != null && sensorManager != null) {
            sensorManager.unregisterListener(stepListener);
        }
    }
}
