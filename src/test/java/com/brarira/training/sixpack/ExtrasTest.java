/*
 * Covers the side screens and services reached from Home, one test each on a freshly started
 * MainActivity. These are the settings steppers and their link rows, the remove-ads screen's click
 * sound, both exit dialog buttons, the ad base's banner and interstitial cooldown, and the
 * analytics hits. Private state such as the sound pool and the ad timer is reached by reflection.
 * Analytics are checked through the last message logged under the "Tracker" tag, so each check
 * must follow its event directly.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.brarira.training.sixpack.fragment.BmiFragment;
import com.brarira.training.sixpack.fragment.RemoveAdsFragment;
import com.brarira.training.sixpack.fragment.SettingFragment;
import com.brarira.training.sixpack.mainscreen.AdsActivity;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.service.NotifyService;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.brarira.training.sixpack.util.SoundManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Settings, remove ads, the exit dialog, the ad base and the analytics events, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * getDeclaredField searches only the given class, so a field declared on a superclass must be
     * asked for with that superclass, as with AdsActivity's timer; a wrong name throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Each call consumes one recorded intent, so consecutive clicks are checked in the order they
     * were made; with none left it returns null.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsSteppersPersistAndHoldAtOne() {
        MainActivity main = AppRun.start().get();
        AppRun.openFromDrawer(main, 8);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentMain) instanceof SettingFragment);
        TextView exercise = main.findViewById(R.id.countExercisesTime);
        TextView rest = main.findViewById(R.id.countRestTime);
        TextView cycles = main.findViewById(R.id.countCycles);
        assertEquals("30", exercise.getText().toString());
        // Worked from the defaults: exercise 30 goes to 31, rest goes down by one to 9, and cycles
        // goes up and back down, ending at 1 with no dialog.
        main.findViewById(R.id.plusErcisesTime).performClick();
        main.findViewById(R.id.minusRestTime).performClick();
        main.findViewById(R.id.plusCycles).performClick();
        main.findViewById(R.id.minusCycles).performClick();
        SharedPreferences prefs = main.getSharedPreferences("six_pack", Context.MODE_PRIVATE);
        assertEquals("31", exercise.getText().toString());
        assertEquals("9", rest.getText().toString());
        assertEquals(31, prefs.getInt("countExercisesTime", 0));
        assertEquals(9, prefs.getInt("countRestTime", 0));
        assertEquals(1, prefs.getInt("countCycles", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // A further minus at 1 shows the warning and leaves both the label and the stored value at
        // 1.
        main.findViewById(R.id.minusCycles).performClick();
        // Lets the dialog's show run before it is looked up.
        AppRun.idle(100);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.CyclesWarning), warning.getContentView().getText().toString());
        assertEquals("1", cycles.getText().toString());
        assertEquals(1, prefs.getInt("countCycles", 0));
    }

    @Test
    public void settingsRowsSendTheirIntents() {
        MainActivity main = AppRun.start().get();
        AppRun.openFromDrawer(main, 8);
        String pkg = main.getPackageName();
        main.findViewById(R.id.btnLikeApp).performClick();
        assertEquals("market://details?id=" + pkg, next(main).getDataString());
        main.findViewById(R.id.btnEmailTo).performClick();
        // The share row wraps its ACTION_SEND intent in a chooser, so the real intent sits in
        // EXTRA_INTENT.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        main.findViewById(R.id.btnEmailHelp).performClick();
        Intent mail = next(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        main.findViewById(R.id.btnMoreApps).performClick();
        assertTrue(next(main).getDataString().startsWith("market://search?q=pub:"));

        // No store app: only web addresses resolve, so both store links fall back to them.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A fake browser is registered for exactly these two web URLs; with checkActivities on, a
        // start whose intent resolves to nothing throws, so the market links fail and only these
        // fallbacks can be started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://play.google.com/store/apps/details?id=" + pkg));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        Intent webSearch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/search?q=pub:ExamplePublisher"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(webSearch, browser);
        main.findViewById(R.id.btnLikeApp).performClick();
        assertEquals(web.getDataString(), next(main).getDataString());
        main.findViewById(R.id.btnMoreApps).performClick();
        assertEquals(webSearch.getDataString(), next(main).getDataString());
    }

    @Test
    public void removeAdsScreenHasItsTitleAndItsButtonClicks() throws Exception {
        MainActivity main = AppRun.start().get();
        // The click sound is marked loaded in the shadow SoundPool so that playing it is recorded.
        SoundPool pool = (SoundPool) field(SoundManager.getInstance(), SoundManager.class, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.audioclick, true);
        AppRun.openFromDrawer(main, 9);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentMain) instanceof RemoveAdsFragment);
        TextView title = main.findViewById(R.id.title_actionbar);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.remove_advertising), title.getText().toString());
        // Plays recorded while the screen opened are cleared, so only the button's own click
        // counts.
        shadowOf(pool).clearPlayed();
        main.findViewById(R.id.btRemoveAds).performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.audioclick));
    }

    @Test
    public void exitDialogQuitFinishes() {
        MainActivity main = AppRun.start().get();
        // Back on Home shows the exit dialog instead of finishing.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        TextView title = dialog.findViewById(R.id.title_dialog);
        TextView content = dialog.findViewById(R.id.content_dialog);
        assertEquals(Typeface.createFromAsset(main.getAssets(), "fonts/RobotoCondensed-Bold.ttf"), title.getTypeface());
        assertEquals(Typeface.createFromAsset(main.getAssets(), "fonts/RobotoCondensed-Regular.ttf"), content.getTypeface());
        dialog.findViewById(R.id.btn_quit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // Quitting does not mark the app as rated.
        assertFalse(AppUtils.isRated(main));
    }

    @Test
    public void exitDialogRateOpensStoreThenBackLeavesAtOnce() {
        MainActivity main = AppRun.start().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rate dismisses the dialog, marks the app rated and opens the store page.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppUtils.isRated(main));
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());
        assertFalse(main.isFinishing());
        // Once rated, back finishes at once without a new dialog, so the latest dialog is still
        // the first one.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void adBaseAddsBannerAndInterstitialCoolsDownAfter90Ticks() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        MainActivity main = controller.get();
        ViewGroup ads = main.findViewById(R.id.container_ads);
        // The ad container holds exactly one AdView, laid out at zero height here.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(0, ads.getChildAt(0).getHeight());
        // With the flag cleared first, showInterstitial leaves it cleared.
        AdsActivity.adShownRecently = false;
        main.showInterstitial();
        assertFalse(AdsActivity.adShownRecently);

        controller.pause();
        PeriodicTask timer = (PeriodicTask) field(main, AdsActivity.class, "timer");
        // onTick is called through reflection so each tick happens exactly when the test asks.
        Method tick = PeriodicTask.class.getDeclaredMethod("onTick");
        tick.setAccessible(true);
        AdsActivity.adShownRecently = true;
        // Screens left running by earlier tests tick the same static count once a second, so the
        // count starts just below the bound instead of being ticked up from 0.
        AdsActivity.adShowCount = 89;
        // From 89, one tick leaves the cooldown flag set; the second clears it and resets the
        // count to 0.
        tick.invoke(timer);
        assertTrue(AdsActivity.adShownRecently);
        tick.invoke(timer);
        assertFalse(AdsActivity.adShownRecently);
        assertEquals(0, AdsActivity.adShowCount);
    }

    /**
     * Only the newest "Tracker" message is checked; a null label skips the label part, so the call
     * must come right after the event.
     */
    private static void assertHit(String action, String label) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            last = item.msg;
        }
        assertNotNull(last);
        assertTrue(last, last.contains("category=Action") && last.contains("action=" + action)
                && (label == null || last.contains("label=" + label)));
    }

    @Test
    public void analyticsEventsReachTheTracker() {
        MainActivity main = AppRun.start().get();
        // Day, then start workout: the start click sends the StartWorkout hit.
        main.findViewById(R.id.buttonDay).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.startWorkout).performClick();
        assertHit("StartWorkout", null);

        AppRun.openFromDrawer(main, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentMain) instanceof BmiFragment);
        ((EditText) main.findViewById(R.id.editTextWeight)).setText("7..5");
        assertHit("BMI", "7..5");

        // The reminder notification's tap opens MainActivity with the intent it carries.
        Robolectric.buildService(NotifyService.class, new Intent()
                .putExtra("com.sample.tut.service.INTENT_NOTIFY", true)).create().startCommand(0, 1);
        // The service posts the reminder under notification id 123, and the saved intent of its
        // PendingIntent is the one a tap would deliver.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(123).contentIntent).getSavedIntent();
        // Starting MainActivity with that intent sends the StartWorkoutRemind hit.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertHit("StartWorkoutRemind", null);
    }
}
