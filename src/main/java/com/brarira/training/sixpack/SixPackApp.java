/*
 * Application subclass that prepares app-wide services at startup, then updates a day-streak
 * record kept through PreferenceHelper. onCreate relaxes the VM policy, configures the image
 * loader singleton, creates the analytics tracker and initializes preferences. It calls
 * updateDayStreak last because that method reads and writes preferences, so PreferenceHelper.init
 * must come first. MultiDex is installed in attachBaseContext, before onCreate runs.
 */
package com.brarira.training.sixpack;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brarira.training.sixpack.util.PreferenceHelper;

import java.util.Calendar;

public class SixPackApp extends Application {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-000000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * Returns null if called before onCreate has run initAnalytics.
     */
    public synchronized Tracker getTracker() {
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex at the earliest application hook, before onCreate.
        MultiDex.install(this);
    }

    /**
     * Keeps streak counters in preferences, using a day index that counts from the first recorded
     * year.
     */
    public void updateDayStreak() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // On first run both keys read -1, so today becomes the origin and the success count starts
        // at 0.
        if (PreferenceHelper.getInt("initial_day", -1) <= 0 && PreferenceHelper.getInt("initial_year", -1) <= 0) {
            PreferenceHelper.putInt("initial_day", day);
            PreferenceHelper.putInt("initial_year", year);
            PreferenceHelper.putInt("number_day_success", 0);
        }
        // Adds 365 per year past the origin. For example, day 10 of the year after the origin
        // gives index 375.
        day += (year - PreferenceHelper.getInt("initial_year", -1)) * 365;
        int restDay = PreferenceHelper.getInt("rest_day", -1);
        // A rest_day of -1 means none is pending. Once today's index passes a stored rest_day, the
        // success count grows by one, current_day_success becomes yesterday's index and the
        // pending value is cleared.
        if (day > restDay && restDay >= 0) {
            PreferenceHelper.putInt("number_day_success", PreferenceHelper.getInt("number_day_success", 0) + 1);
            PreferenceHelper.putInt("current_day_success", day - 1);
            PreferenceHelper.putInt("rest_day", -1);
            PreferenceHelper.putInt("number_time_success", 0);
        }
        // number_time_success is reset whenever today's index is later than current_day_success.
        if (day > PreferenceHelper.getInt("current_day_success", 0)) {
            PreferenceHelper.putInt("number_time_success", 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Installs an empty VM policy with no detections, and ignores any exception this
            // throws.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {
        }
        initImageLoader(getApplicationContext());
        initAnalytics();
        PreferenceHelper.init(this);
        updateDayStreak();
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Limits the disk cache to 52428800 bytes, which is 50 × 1024 × 1024.
        config.diskCacheSize(52428800);
        // LIFO runs the newest queued display tasks first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
