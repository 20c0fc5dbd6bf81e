/*
 * Runs on boot and then on a repeating alarm it schedules for itself, each time checking whether
 * the pedometer's day has rolled over and then starting the step-counting service. On boot it also
 * reloads the previous step time and counter from the database into shared static fields of
 * PedometerConstants. A rollover zeroes those shared counters, writes the new date and zeroed
 * values to the preference records, backs up a file and empties the location table, so the service
 * starts on a clean day.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.SystemClock;

import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StepCounterDailyServiceReceiver extends BroadcastReceiver {

    SensorEventListener stepListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set up the repeating interval for every minute (60000 ms)
            // after the device boot up
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, StepCounterDailyServiceReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60000, pendingIntent);
            // restore mPreviousStepTimeInMil & mPreviousCounterSteps data from db once
            DbAdapter dbHelper = new DbAdapter(context);
            // The stored value is a comma list; only its first two fields are read, and the
            // default makes both zero when nothing has been saved yet.
            String val = DbUtil.getValue(dbHelper, "preVaule", "0,0,0");
            String[] values = val.split(",");
            PedometerConstants.mPreviousStepTimeInMil = Util.strToLong(values[0], 0);
            PedometerConstants.mPreviousCounterSteps = Util.strToInt(values[1], 0);
        }

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(Calendar.getInstance().getTime());
        DbAdapter dbHelper = new DbAdapter(context);
        String date = DbUtil.getValue(dbHelper, "today_date", "");
        // Resets when the clock reads 00:00 to 00:05 or the stored date differs from today's
        // yyyy-MM-dd string; an empty stored date never matches, so the first call resets. Since
        // the alarm repeats about every minute, the early window can reset more than once in a
        // night.
        if ((hour == 0 && minute < 6) || !formattedDate.equals(date)) {
            //reset todays step back to 0 and update the today_date field

            PedometerConstants.mSteps = 0;
            PedometerConstants.mCounterSteps = PedometerConstants.mSteps;
            PedometerConstants.activeStepTimeInMil = 0;
            PedometerConstants.mPreviousStepTimeInMil = 0;
            PedometerConstants.mPreviousCounterSteps = 0;
            DbUtil.saveRecord(dbHelper, "preference", "daily_starting_count", ""+PedometerConstants.mSteps);
            //also update the stored date to today
            DbUtil.saveRecord(dbHelper, "preference", "today_date", formattedDate);
            //also update the preValue to 0
            DbUtil.saveRecord(dbHelper, "preference", "preVaule", "0,0,0");
            Util.backupFile(context, context.getExternalCacheDir().getPath(), true);
            //clear location table for next day to save new locations
            try {
                if (!dbHelper.isDbOpen())
                    dbHelper.open();
                dbHelper.execSQL("DELETE from location");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Android 8+ requires a foreground service start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Exceptions from the start are caught and printed so a refused start does not
                // crash the receiver.
                context.startForegroundService(new Intent(context, StepCounterDailyService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else context.startService(new Intent(context, StepCounterDailyService.class));
    }
}
