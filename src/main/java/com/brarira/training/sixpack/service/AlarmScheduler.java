/*
 * Runnable that registers a daily repeating wall-clock alarm starting at startTime. Each firing
 * starts NotifyService with the boolean extra that NotifyService checks before it posts anything.
 */
package com.brarira.training.sixpack.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler implements Runnable {

    private final Context context;
    private final AlarmManager alarmManager;
    private final Calendar startTime;

    public AlarmScheduler(Context context, Calendar startTime) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("com.sample.tut.service.INTENT_NOTIFY", true);
        // Request code 0 and the same intent give a matching PendingIntent on every run, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        // RTC does not wake the device, so a firing during sleep is delivered when the device next
        // wakes. A startTime in the past makes the first firing happen right away.
        alarmManager.setRepeating(AlarmManager.RTC,
                startTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }
}
