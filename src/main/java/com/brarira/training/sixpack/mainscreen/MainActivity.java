/*
 * Main screen that hosts a navigation drawer and swaps the matching screen fragment into the
 * contentMain container, while keeping a custom action bar (menu icon, logo, title, start-workout
 * button) in step with the shown fragment. Drawer clicks, restored state and workout results all
 * go through openFragmentDelayed or showFragment, which share the same position numbering and
 * record it in currentPosition; onSaveInstanceState stores that value so onCreate can reopen the
 * same screen. onCreate builds the drawer, finds the action bar views, binds the reminder client
 * and posts the daily reminder, then reacts to "workout" intent extras. Back presses close the
 * drawer, pop the back stack, or offer a rate-or-quit dialog.
 */
package com.brarira.training.sixpack.mainscreen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.SixPackApp;
import com.brarira.training.sixpack.fragment.BmiFragment;
import com.brarira.training.sixpack.fragment.BodyFatFragment;
import com.brarira.training.sixpack.fragment.HistoryFragment;
import com.brarira.training.sixpack.fragment.HomeFragment;
import com.brarira.training.sixpack.fragment.PlanFragment;
import com.brarira.training.sixpack.fragment.ProgressFragment;
import com.brarira.training.sixpack.fragment.RemoveAdsFragment;
import com.brarira.training.sixpack.fragment.SettingFragment;
import com.brarira.training.sixpack.fragment.TimeLineFragment;
import com.brarira.training.sixpack.fragment.TimeLineFragmentAdmin;
import com.brarira.training.sixpack.fragment.ViewPagerFragment;
import com.brarira.training.sixpack.model.Excericise;
import com.brarira.training.sixpack.service.ScheduleServiceClient;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.SoundManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AdsActivity {

    /**
     * Plays two roles: it pops the back stack when there is an entry (back arrow, set for
     * ViewPagerFragment in updateActionBar) and otherwise toggles the drawer.
     */
    private ImageView menuIcon;

    private Drawer drawer;

    private TextView titleView;

    private TextView startWorkoutView;

    private ImageView appLogo;

    /**
     * Written together with currentPosition by the drawer click listener.
     */
    private int drawerPosition;

    private ScheduleServiceClient reminderService;

    /**
     * Starts at -1 so the first drawer click never matches it; showFragment and
     * openFragmentDelayed overwrite it, and onSaveInstanceState persists it under
     * "CURRENT_POSITION".
     */
    private int currentPosition = -1;

    /**
     * Lazily filled cache of parsed exercises; see getExercises.
     */
    private ArrayList<Excericise> exercises = null;

    private void setupClickListeners() {
        // Each tap plays a click sound, sends a "StartWorkout" analytics event, launches
        // StartWorkoutActivity with request code 1000 (handled in onActivityResult) and then asks
        // the base class for an interstitial.
        this.startWorkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundManager.getInstance()!=null) {
                    SoundManager.getInstance().playSound(R.raw.press_fx);
                }
                // The tracker may be null, so every analytics send in this class is guarded by
                // this same check.
                if (((SixPackApp)getApplication()).getTracker() != null) {
                    Tracker tracker = ((SixPackApp) getApplication()).getTracker();
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    eventBuilder.setCategory("Action");
                    eventBuilder.setAction("StartWorkout");
                    tracker.send(eventBuilder.build());
                }
                startActivityForResult(new Intent(MainActivity.this, StartWorkoutActivity.class), 1000);
                showInterstitial();
            }
        });
        this.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty back stack means a pushed screen such as the one from
                // showExerciseFragment is showing, so the icon acts as back; only with an empty
                // stack does it open or close the drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    if (drawer != null) {
                        if (drawer.isDrawerOpen()) {
                            drawer.closeDrawer();
                        } else {
                            drawer.openDrawer();
                        }
                    }
                }
            }
        });
    }


    /**
     * Opens the workout pager for workoutId on top of a cleared back stack, so exactly one entry
     * exists afterwards and both the menu icon and the back key return to the previous screen.
     */
    public void showExerciseFragment(int workoutId) {
        if (SoundManager.getInstance()!=null) {
            SoundManager.getInstance().playSound(R.raw.audioclick);
        }
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so repeated
        // calls never pile up pager screens.
        fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        // The tag is ViewPagerFragment.class.toString(), the same string updateActionBar compares
        // against to show the back arrow and start-workout button.
        ft.replace(R.id.contentMain, ViewPagerFragment.newInstance(workoutId), ViewPagerFragment.class.toString());
        // This is the only transaction in the class added to the back stack; replaceFragment and
        // replaceFragmentAllowingStateLoss leave the stack empty.
        ft.addToBackStack(HomeFragment.class.toString());
        ft.commit();
    }

    /**
     * Builds the drawer with a header and nine menu entries plus one divider, and installs the
     * click listener that maps drawer positions to screens.
     */
    public void setupDrawer(Bundle savedInstanceState) {


        // Drawer menu items
        PrimaryDrawerItem homeItem = new PrimaryDrawerItem().withIdentifier(1L)
                .withName(R.string.menu_home)
                .withIcon(R.drawable.ic_home)
                .withSelectable(true);
        PrimaryDrawerItem planItem = new PrimaryDrawerItem().withIdentifier(2L)
                .withName(R.string.menu_plan)
                .withIcon(R.drawable.ic_action_plan)
                .withSelectable(true);
        PrimaryDrawerItem bmiItem = new PrimaryDrawerItem().withIdentifier(3L)
                .withName(R.string.menu_bmi)
                .withIcon(R.drawable.bmi_icon)
                .withSelectable(true);
        PrimaryDrawerItem fatItem = new PrimaryDrawerItem().withIdentifier(4L)
                .withName(R.string.menu_fat)
                .withIcon(R.drawable.ic_fat)
                .withSelectable(true);

        PrimaryDrawerItem timeLineItem = new PrimaryDrawerItem().withIdentifier(5L)
                .withName(R.string.menu_time_line)
                .withIcon(R.drawable.ic_view_day)
                .withSelectable(true);

        PrimaryDrawerItem historyItem = new PrimaryDrawerItem().withIdentifier(6L)
                .withName(R.string.menu_his)
                .withIcon(R.drawable.ic_action_history)
                .withSelectable(true);

        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem().withIdentifier(7L)
                .withName(R.string.menu_settings)
                .withIcon(R.drawable.ic_action_setting)
                .withSelectable(true);

        PrimaryDrawerItem removeAdsItem = new PrimaryDrawerItem().withIdentifier(8L)
                .withName(R.string.menu_remove_ads)
                .withIcon(R.drawable.ic_action_remove_ads)
                .withSelectable(true);

        PrimaryDrawerItem timeLineAdminItem = new PrimaryDrawerItem().withIdentifier(9L)
                .withName(R.string.menu_time_line_admin)
                .withIcon(R.drawable.ic_view_day)
                .withSelectable(true);

        // Stays null if building the header throws; the drawer is then built with a null header.
        AccountHeader headerResult = null;
        // Create the AccountHeader
        if (Profile.getCurrentProfile() != null) {
            String uName = Profile.getCurrentProfile().getName();
            String uId = Profile.getCurrentProfile().getId();
            try {
                AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder();
                headerBuilder.withActivity(this);
                headerBuilder.withTranslucentStatusBar(false);
                headerBuilder.withHeaderBackground(R.drawable.abcellbackground);
                ProfileDrawerItem profile = new ProfileDrawerItem();
                profile.withName(uName);
                profile.withEmail("Beautiful and strong abs within 30 days!");
                headerBuilder.addProfiles(new IProfile[]{profile});
                // Passes the saved bundle so the header can restore its own state after
                // recreation.
                headerBuilder.withSavedInstance(savedInstanceState);
                headerResult = headerBuilder.build();
                ImageView userImage = headerResult.getView().findViewById(R.id.material_drawer_account_header_current);
                String photoUrl = "https://graph.facebook.com/" + uId + "/picture?width=200";
                // Picasso loads the 200 px wide picture asynchronously into the header's
                // current-profile image, showing the launcher icon while loading and on failure.
                RequestCreator picasso = Picasso.with(this).load(photoUrl);
                picasso.placeholder(R.mipmap.ic_launcher);
                picasso.error(R.mipmap.ic_launcher);
                picasso.into(userImage);
            } catch (Exception ex) {
                if(((SixPackApp)getApplication()).getTracker()!=null){
                    Tracker tracker = ((SixPackApp)getApplication()).getTracker();
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    eventBuilder.setCategory("Action");
                    eventBuilder.setAction("Crash");
                    eventBuilder.setLabel("AccountHeaderBuilder");
                    tracker.send(eventBuilder.build());
                }
            }
        } else {
            try {
                AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder();
                headerBuilder.withActivity(this);
                headerBuilder.withTranslucentStatusBar(false);
                headerBuilder.withHeaderBackground(R.drawable.abcellbackground);
                ProfileDrawerItem profile = new ProfileDrawerItem();
                profile.withName("SIX PACK ABS WORKOUT");
                profile.withEmail("Beautiful and strong abs within 30 days!");
                headerBuilder.addProfiles(new IProfile[]{profile});
                headerBuilder.withSavedInstance(savedInstanceState);
                headerResult = headerBuilder.build();
            } catch (Exception ex) {
                if(((SixPackApp)getApplication()).getTracker()!=null){
                    Tracker tracker = ((SixPackApp)getApplication()).getTracker();
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    eventBuilder.setCategory("Action");
                    eventBuilder.setAction("Crash");
                    eventBuilder.setLabel("AccountHeaderBuilder");
                    tracker.send(eventBuilder.build());
                }
            }
        }

        // Create the drawer
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withAccountHeader(headerResult);
        // The order here defines the click positions used by openFragmentDelayed and showFragment;
        // the divider occupies a slot, so every item after it is shifted by one.
        drawerBuilder.addDrawerItems(
                homeItem, planItem,
                bmiItem, fatItem,
                timeLineItem, new DividerDrawerItem(), historyItem,
                settingsItem, removeAdsItem, timeLineAdminItem);
        // Selects the home entry by identifier, matching the HomeFragment that onCreate shows on a
        // fresh start.
        drawerBuilder.withSelectedItem(1L);
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem abstractDrawerItem) {
                // drawer is assigned only when build() returns below, but the listener cannot fire
                // before then, so this field read is not null.
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                }
                // Clicking the already-shown entry only closes the drawer; the fragment is not
                // recreated.
                if (currentPosition != position) {
                    currentPosition = position;
                    drawerPosition = position;
                    openFragmentDelayed(position);
                }
                return true;
            }
        });
        this.drawer = drawerBuilder.build();
    }

    /**
     * Plays the click sound, clears the whole back stack and replaces contentMain with the given
     * fragment using slide animations. The tag argument is not passed to the transaction.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        if (SoundManager.getInstance()!=null) {
            SoundManager.getInstance().playSound(R.raw.audioclick);
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        ft.replace(R.id.contentMain,
                fragment);
        // A plain commit throws IllegalStateException if the activity has already saved its state;
        // replaceFragmentAllowingStateLoss is the variant that does not.
        ft.commit();
    }

    /**
     * Adjusts the custom action bar for a fragment tag produced by Class.toString(), such as
     * "class " followed by the full class name. ViewPagerFragment shows the back arrow, logo and
     * start-workout button and returns early; an unknown tag changes nothing; all other listed
     * tags fall through to hide the start-workout button.
     */
    public void updateActionBar(String fragmentTag) {
        // The tag must be non-null, since equals is called on it.
        if (fragmentTag.equals(ViewPagerFragment.class.toString())) {
            this.menuIcon.setImageResource(R.drawable.ic_arrow_back);
            this.appLogo.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.GONE);
            startWorkoutView.setVisibility(View.VISIBLE);
            return;
        }else if (fragmentTag.equals(RemoveAdsFragment.class.toString())){
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.remove_advertising));
        }else if (fragmentTag.equals(HistoryFragment.class.toString())) {
            this.appLogo.setVisibility(View.VISIBLE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.GONE);
            this.titleView.setText(getResources().getString(R.string.history));
        }else if (fragmentTag.equals(HomeFragment.class.toString())) {
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.appLogo.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.GONE);
        }else if (fragmentTag.equals(SettingFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.settings));
        }else if (fragmentTag.equals(PlanFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.plan));
        }else if (fragmentTag.equals(BmiFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.bmi));
        }else if (fragmentTag.equals(ProgressFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.history));
        }else if (fragmentTag.equals(TimeLineFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.time_line));
        }else if (fragmentTag.equals(TimeLineFragmentAdmin.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.time_line));
        }else if (fragmentTag.equals(BodyFatFragment.class.toString())) {
            this.appLogo.setVisibility(View.GONE);
            this.menuIcon.setImageResource(R.drawable.ic_action_menu);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(getResources().getString(R.string.menu_fat));
        }else{
            return;
        }
        // Reached only by the non-pager tags that matched; the start-workout button belongs to the
        // pager screen.
        startWorkoutView.setVisibility(View.GONE);
    }

    // Schedules the reminder for 18:00 today, or tomorrow if it is already past 18:00
    public void scheduleReminder() {
        // Example: at 19:30 on January 31, hour 19 is not below 18, so the day becomes 32;
        // Calendar is lenient by default and rolls that to February 1, then the time becomes
        // 18:00:00.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour < 18) {
            now.set(year,month,day);
        }else{
            now.set(year,month,day + 1);
        }
        now.set(Calendar.HOUR_OF_DAY, 18);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        // reminderService must already exist, which onCreate ensures before posting this call.
        this.reminderService.scheduleAt(now);
    }

    /**
     * Records the position at once, then swaps the fragment 300 ms later on the main thread, after
     * the drawer has been asked to close. Positions with no case, such as 6, do nothing.
     */
    public void openFragmentDelayed(final int position) {
        this.currentPosition = position;
        // The Handler is bound to the calling thread's looper, so this must be called from the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cases skip 6 because the sixth entry in the list given to the drawer builder
                // is a DividerDrawerItem, not a menu item. showFragment uses the same numbering, so both
                // switches must change together.
                switch (position) {
                    case 1: {
                        replaceFragment(new HomeFragment(), HomeFragment.class.toString());
                    }
                    break;
                    case 2: {
                        replaceFragment(new PlanFragment(), PlanFragment.class.toString());
                    }
                    break;
                    case 3: {
                        replaceFragment(new BmiFragment(), BmiFragment.class.toString());
                    }
                    break;
                    case 4: {
                        // Only position 4 uses the state-loss variant here; it is also the
                        // position onActivityResult opens after a workout result.
                        replaceFragmentAllowingStateLoss(new BodyFatFragment(), BodyFatFragment.class.toString());
                    }
                    break;
                    case 5: {
                        replaceFragment(new TimeLineFragment(), TimeLineFragment.class.toString());
                    }
                    break;
                    case 7: {
                        replaceFragment(new HistoryFragment(), HistoryFragment.class.toString());
                    }
                    break;
                    case 8: {
                        replaceFragment(new SettingFragment(), SettingFragment.class.toString());
                    }
                    break;
                    case 9: {
                        replaceFragment(new RemoveAdsFragment(), RemoveAdsFragment.class.toString());
                    }
                    break;
                    case 10: {
                        replaceFragment(new TimeLineFragmentAdmin(), TimeLineFragmentAdmin.class.toString());
                    }
                    break;
                }
            }
        }, 300);

    }

    /**
     * Same as replaceFragment but without animations and committed with commitAllowingStateLoss,
     * so it does not throw when called after the activity has saved its state; the replacement may
     * then be lost if the activity is recreated.
     */
    public void replaceFragmentAllowingStateLoss(Fragment fragment, String tag) {
        if (SoundManager.getInstance()!=null) {
            SoundManager.getInstance().playSound(R.raw.audioclick);
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contentMain, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Reads and parses "excericise.json" from assets on the first call and returns the cached list
     * afterwards; if parsing yields null, the next call reads the file again.
     */
    public ArrayList<Excericise> getExercises() {
        if (this.exercises==null) {
            this.exercises = AppUtils.parseExercises(AppUtils.readAssetFile(this, "excericise.json"));
        }
        return this.exercises;
    }

    /**
     * Immediate, non-delayed counterpart of openFragmentDelayed, used from onCreate; every branch
     * uses the state-loss variant. A position with no case, including 0 or -1, leaves the
     * container as it is.
     */
    public void showFragment(int position){
        this.currentPosition = position;
        switch (position) {
            case 1: {
                replaceFragmentAllowingStateLoss(new HomeFragment(), HomeFragment.class.toString());
            }
            break;
            case 2: {
                replaceFragmentAllowingStateLoss(new PlanFragment(), PlanFragment.class.toString());
            }
            break;
            case 3: {
                replaceFragmentAllowingStateLoss(new BmiFragment(), BmiFragment.class.toString());
            }
            break;
            case 4: {
                replaceFragmentAllowingStateLoss(new BodyFatFragment(), BodyFatFragment.class.toString());
            }
            break;
            case 5: {
                replaceFragmentAllowingStateLoss(new TimeLineFragment(), TimeLineFragment.class.toString());
            }
            break;
            case 7: {
                replaceFragmentAllowingStateLoss(new HistoryFragment(), HistoryFragment.class.toString());
            }
            break;
            case 8: {
                replaceFragmentAllowingStateLoss(new SettingFragment(), SettingFragment.class.toString());
            }
            break;
            case 9: {
                replaceFragmentAllowingStateLoss(new RemoveAdsFragment(), RemoveAdsFragment.class.toString());
            }
            break;
            case 10: {
                replaceFragmentAllowingStateLoss(new TimeLineFragmentAdmin(), TimeLineFragmentAdmin.class.toString());
            }
            break;
        }
    }

    /**
     * Tries the Play Store app through the market scheme first; if no activity can handle it,
     * ActivityNotFoundException is caught and the web store page is opened instead.
     */
    public void openPlayStore(){
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code of both StartWorkoutActivity launches; only a result code of
        // 1000 from it switches to the body fat screen.
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                // openFragmentDelayed sets currentPosition to 4 first, so a click event caused by
                // the selection below would not open the fragment a second time.
                openFragmentDelayed(4);
                if (drawer!=null) {
                    drawer.setSelectionAtPosition(4,false);
                }
            }
        }
    }

    /**
     * Steps are checked in order: an open drawer is only closed; a non-empty back stack or an
     * already-rated app takes the default back action; otherwise a rate-or-quit dialog is shown
     * instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (drawer!=null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }else  if (getSupportFragmentManager().getBackStackEntryCount() > 0 || AppUtils.isRated(this)){
            super.onBackPressed();
        }else{
            // The dialog is built anew on each such back press, and its two typefaces are read
            // from assets each time.
            final Dialog exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            exitDialog.setCanceledOnTouchOutside(true);
            exitDialog.setCancelable(true);
            exitDialog.setContentView(R.layout.exit_dialog);
            TextView btnQuit = exitDialog
                    .findViewById(R.id.btn_quit);
            TextView btnRate = exitDialog
                    .findViewById(R.id.btn_ok);
            TextView titleDialog = exitDialog
                    .findViewById(R.id.title_dialog);
            TextView contentDialog = exitDialog
                    .findViewById(R.id.content_dialog);
            Typeface typeFaceFont = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Bold.ttf");
            Typeface typeFaceFontContent = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");

            btnRate.setTypeface(typeFaceFont);
            btnQuit.setTypeface(typeFaceFont);
            titleDialog.setTypeface(typeFaceFont);
            contentDialog.setTypeface(typeFaceFontContent);

            // Rate marks the app as rated before opening the store, so later back presses with an
            // empty stack leave directly.
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    exitDialog.dismiss();
                    AppUtils.setRated(MainActivity.this);
                    openPlayStore();
                }
            });

            // Quit finishes the activity without marking anything, so the dialog appears again on
            // the next launch.
            btnQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupDrawer and before the findViewById calls below.
        setContentView(R.layout.activity_main_view);

        setupDrawer(savedInstanceState);

        this.menuIcon = findViewById(R.id.imgMenu);
        this.appLogo = findViewById(R.id.img_app_logo);
        this.titleView = findViewById(R.id.title_actionbar);
        this.startWorkoutView = findViewById(R.id.startWorkout);

        // reminder service
        this.reminderService = new ScheduleServiceClient(MainActivity.this);
        // Unbound again in onStop.
        this.reminderService.bind();
        setupClickListeners();
        // scheduleReminder calls reminderService.scheduleAt, so it must be posted after the client is
        // created and bound above. It runs 2 s later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleReminder();
            }
        }, 2000);

        // Extras come from whatever started this activity; "rest" shows a rest-day notice and
        // "start" launches the workout directly, other values and missing extras are ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("workout") != null) {

                if (bundle.getString("workout").equals("rest")) {
                    MaterialDialog.Builder restDialog = new MaterialDialog.Builder(this);
                    restDialog.title(R.string.notification);
                    restDialog.content(R.string.notification_by_day_rest);
                    restDialog.positiveText(R.string.ok);
                    restDialog.cancelable(true);
                    restDialog.positiveColor(getResources().getColor(R.color.colorPrimaryDark));
                    restDialog.show();
                } else if (bundle.getString("workout").equals("start")) {

                    if(((SixPackApp)getApplication()).getTracker()!=null){
                        Tracker tracker = ((SixPackApp)getApplication()).getTracker();
                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                        eventBuilder.setCategory("Action");
                        eventBuilder.setAction("StartWorkoutRemind");
                        tracker.send(eventBuilder.build());
                    }
                    // Uses request code 1000, so the result reaches onActivityResult exactly like
                    // a tap on the start-workout button.
                    startActivityForResult(new Intent(MainActivity.this, StartWorkoutActivity.class), 1000);
                }
            }
        }

        // The two checks are exclusive: a recreated activity reopens the saved position, a fresh
        // one opens home at position 1. A missing key reads as 0, which matches no case in
        // showFragment.
        if (savedInstanceState!=null) {
            int position = savedInstanceState.getInt("CURRENT_POSITION");
            showFragment(position);
        }

        if (savedInstanceState==null){
            showFragment(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result only to TimeLineFragment instances among the attached fragments;
        // other fragments and the superclass are not notified.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments!=null && fragments.size() > 0) {
            for (int i=0;i < fragments.size();i ++){
                if (fragments.get(i) instanceof  TimeLineFragment){
                    fragments.get(i).onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super, and read back in onCreate to choose which screen to show.
        outState.putInt("CURRENT_POSITION",this.currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop that happens when onCreate did not get as far as creating
        // the client.
        if (this.reminderService!=null) {
            this.reminderService.unbind();
        }
    }
}
