/*
 * Alarm-started service that posts today's workout reminder and then stops itself. onStartCommand
 * acts only when the alarm's boolean extra is present. It reads the exercise plan list from an
 * asset file and picks an entry using stored preference values. It then posts a rest-day or
 * workout notification that opens MainActivity with a "workout" extra.
 */
package com.brarira.training.sixpack.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.Excericise;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class NotifyService extends Service {
    private NotificationManager notificationManager;
    private final IBinder binder = new NotifyBinder();

    /**
     * Joins ex1 to ex4, each followed by its exercise name, with " / " between them, as in "20
     * sit-ups / 15 crunches / 10 leg raises / 30 plank".
     */
    private String buildExerciseText(Excericise workoutDaily) {
        return workoutDaily.getEx1() + " " + getApplicationContext().getResources().getString(R.string.title_sit_ups) + " / " + workoutDaily.getEx2() + " "
                + getApplicationContext().getResources().getString(R.string.title_crunches) + " / " + workoutDaily.getEx3() + " "
                + getApplicationContext().getResources().getString(R.string.title_leg_raises) + " / " + workoutDaily.getEx4() + " " + getApplicationContext().getResources().getString(R.string.seconds_pank);
    }

    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        Notification.Builder builder = new Notification.Builder(this);
        Excericise workoutDaily;
        ArrayList<Excericise> excericises = AppUtils.parseExercises(AppUtils.readAssetFile(getApplicationContext(), "excericise.json"));
        Calendar calendar = Calendar.getInstance();
        // Years are turned into a running day number at 365 days per year. Example: with diffYear
        // 1 and DAY_OF_YEAR 10, currentDay is 375.
        int diffYear = calendar.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        currentDay = currentDay + diffYear * 365;

        // On a day later than the stored current_day_success, the entry at index
        // number_day_success is used and number_time_success is reset to 0. Otherwise the entry
        // one index lower is used, clamped at 0. Example: with a stored 5, index 5 is used on a
        // new day and index 4 otherwise.
        if (currentDay > PreferenceHelper.getInt("current_day_success", 0)) {
            workoutDaily = excericises.get(PreferenceHelper.getInt("number_day_success", 0));
            PreferenceHelper.putInt("number_time_success", 0);
        } else {
            workoutDaily = excericises.get(PreferenceHelper.getInt("number_day_success", 0) == 0 ? 0 : PreferenceHelper.getInt("number_day_success", 0) - 1);
        }
        if (workoutDaily.isReset()) {
            intent.putExtra("workout", "rest");
            // FLAG_UPDATE_CURRENT replaces the extras of the reused request-code-0 PendingIntent,
            // so a tap delivers this call's "rest" or "start" value.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentText("Please come back in the next day!")
                    .setTicker("To day plan : Rest and Relax").setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle("To day plan : Rest and Relax");
        } else {
            intent.putExtra("workout", "start");
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentText(getApplicationContext().getResources().getString(R.string.reminder_action))
                    .setTicker("To day plan : " + buildExerciseText(workoutDaily)).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle("To day plan : " + buildExerciseText(workoutDaily));
        }

        // Notification.Builder.build() exists only from Jelly Bean onward. Earlier versions need
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The fixed id 123 makes each reminder replace the previous one instead of stacking.
            notificationManager.notify(123, builder.getNotification());
        } else {
            notificationManager.notify(123, builder.build());
        }
        // The service stops itself right after posting, since no work remains.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // onCreate always runs before onStartCommand, so notificationManager is set before
        // showNotification uses it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra("com.sample.tut.service.INTENT_NOTIFY", false)) {
            showNotification();
        }
        return Service.START_NOT_STICKY;
    }

    public class NotifyBinder extends Binder {
    }
}
