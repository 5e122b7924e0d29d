/*
 * Helper that binds to ScheduleService and forwards schedule requests once connected. Binding
 * completes asynchronously: service stays null until onServiceConnected runs, and any scheduleAt
 * call before that, or after a disconnect, does nothing. unbind releases the binding once per
 * bind.
 */
package com.brarira.training.sixpack.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

public class ScheduleServiceClient {

    private Context context;
    private boolean bound;
    private ScheduleService service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast works because ScheduleService returns its local ScheduleBinder, which is
            // valid only within the same process.
            service = ((ScheduleService.ScheduleBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
        }
    };

    public ScheduleServiceClient(Context context) {
        this.context = context;
    }

    public void bind() {
        Intent intent = new Intent(context, ScheduleService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // bound records that bindService was called, not that the connection finished. It lets
        // unbind skip a second unbind.
        bound = true;
    }

    public void scheduleAt(Calendar startTime) {
        // Requests made while the service is not connected, or with a null time, are dropped, not
        // queued.
        if (service != null && startTime != null) {
            service.schedule(startTime);
        }
    }

    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
