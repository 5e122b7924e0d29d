/*
 * Bound service whose binder returns the service instance itself, so clients in the same process
 * call schedule directly. schedule runs an AlarmScheduler at once on the caller's thread.
 */
package com.brarira.training.sixpack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Service for all scheduling needs, used through {@link ScheduleServiceClient}.
 */
public class ScheduleService extends Service {

    private final IBinder binder = new ScheduleBinder();

    public void schedule(Calendar startTime) {
        // run() is called directly, without a new thread, so the alarm is registered before
        // schedule returns.
        new AlarmScheduler(this, startTime).run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public class ScheduleBinder extends Binder {
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }
}
