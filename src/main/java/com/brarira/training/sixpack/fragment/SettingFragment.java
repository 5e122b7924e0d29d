/*
 * Lets the user adjust three workout settings (exercise time, rest time and cycle count) with plus
 * and minus buttons, and offers rows that rate the app, share it, send feedback or look up more
 * apps through external intents. onCreate loads the three values from the private "six_pack"
 * preferences and inflates the layout once. It then calls setView to bind widgets and show the
 * values, and setAction to attach listeners; onCreateView only returns that prebuilt view. Each
 * accepted button press updates the field, its label and the shared editor, then commits, so the
 * stored value and the screen stay in step.
 */
package com.brarira.training.sixpack.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.util.SoundManager;
import com.afollestad.materialdialogs.MaterialDialog;

public class SettingFragment extends Fragment {
    private ImageView plusExercisesTimeButton, minusExercisesTimeButton, plusRestTimeButton,
            minusRestTimeButton, plusCyclesButton, minusCyclesButton;
    private TextView exercisesTimeText, restTimeText, cyclesText;
    private View rootView;
    /**
     * prefsEditor is created once in onCreate and reused by every click; each change is staged in
     * it until the commit at the end of the click handler.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * In-memory copies of the stored settings. The decrement cases keep each value at 1 or more,
     * and the increment cases apply no upper bound.
     */
    private int exercisesTime, restTime, cycles;
    private LinearLayout likeAppLayout, emailToLayout, emailHelpLayout,
            moreAppsLayout, visitFbLayout;
    /**
     * One handler serves all six plus and minus buttons and dispatches on the view id. Cases that
     * change a value break out to the single commit after the switch. The imgBack case, the
     * minimum-value warnings and unknown ids return early and write nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.imgBack:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    // Finishes the whole host activity rather than popping this fragment, and
                    // returns before the commit since no value changed.
                    getActivity().finish();
                    return;
                case R.id.plusErcisesTime:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    exercisesTime++;
                    exercisesTimeText.setText(exercisesTime + "");
                    prefsEditor.putInt("countExercisesTime",
                            exercisesTime);
                    break;
                case R.id.minusExercisesTime:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    // At 1 the value cannot go lower: a warning dialog is shown and the method
                    // returns, so the stored value stays 1. From the default of 30, one press
                    // gives 29, which is shown and stored under countExercisesTime.
                    if (exercisesTime == 1) {
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());
                        dialog.title("Warning");
                        dialog.content(R.string.ExercisesTimeWarning);
                        dialog.positiveText("OK");
                        dialog.show();
                        return;
                    }
                    exercisesTime--;
                    exercisesTimeText.setText(exercisesTime + "");
                    prefsEditor.putInt("countExercisesTime",
                            exercisesTime);
                    break;
                case R.id.plusRestTime:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    restTime++;
                    restTimeText.setText(restTime + "");
                    prefsEditor.putInt("countRestTime", restTime);
                    break;
                case R.id.minusRestTime:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    // Rest time has the same floor of 1; from the default of 10, one press gives
                    // 9.
                    if (restTime == 1) {
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());
                        dialog.title("Warning");
                        dialog.content(R.string.RestTimeWarning);
                        dialog.positiveText("OK");
                        dialog.show();
                        return;
                    }
                    restTime--;
                    restTimeText.setText(restTime + "");
                    prefsEditor.putInt("countRestTime", restTime);
                    break;
                case R.id.plusCycles:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    cycles++;
                    cyclesText.setText(cycles + "");
                    prefsEditor.putInt("countCycles", cycles);
                    break;
                case R.id.minusCycles:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                    }
                    // Cycles default to 1, so on a fresh install the first minus press already
                    // reaches this warning and changes nothing.
                    if (cycles == 1) {
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());
                        dialog.title("Warning");
                        dialog.content(R.string.CyclesWarning);
                        dialog.positiveText("OK");
                        dialog.show();
                        return;
                    }
                    cycles--;
                    cyclesText.setText(cycles + "");
                    prefsEditor.putInt("countCycles", cycles);
                    break;
                default:
                    return;
            }
            // commit writes synchronously on the UI thread. Only the value-changing cases reach
            // it, so a rejected decrement leaves the preferences untouched.
            prefsEditor.commit();
        }
    };

    /**
     * setView must run first, because every field dereferenced here is assigned there; otherwise
     * each setOnClickListener call would hit null.
     */
    private void setAction() {
        plusExercisesTimeButton.setOnClickListener(clickListener);
        minusExercisesTimeButton.setOnClickListener(clickListener);
        plusRestTimeButton.setOnClickListener(clickListener);
        minusRestTimeButton.setOnClickListener(clickListener);
        plusCyclesButton.setOnClickListener(clickListener);
        minusCyclesButton.setOnClickListener(clickListener);

        // Each of these rows plays the click sound only when a SoundManager instance exists, then
        // hands off to one intent helper.
        likeAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundManager.getInstance() != null) {
                    SoundManager.getInstance().playSound(R.raw.audioclick);
                }
                rateApp();
            }
        });

        emailToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundManager.getInstance() != null) {
                    SoundManager.getInstance().playSound(R.raw.audioclick);
                }
                shareApp();
            }
        });

        emailHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundManager.getInstance() != null) {
                    SoundManager.getInstance().playSound(R.raw.audioclick);
                }
                sendFeedbackEmail();
            }
        });

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundManager.getInstance() != null) {
                    SoundManager.getInstance().playSound(R.raw.audioclick);
                }
                openMoreApps();
            }
        });

        visitFbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        });
    }

    /**
     * Reads rootView, so it can run only after inflation in onCreate. The three labels are seeded
     * from the values loaded just before, which is why onCreate reads the preferences before
     * calling this.
     */
    private void setView() {
        plusExercisesTimeButton = rootView.findViewById(R.id.plusErcisesTime);
        minusExercisesTimeButton = rootView.findViewById(R.id.minusExercisesTime);
        plusRestTimeButton = rootView.findViewById(R.id.plusRestTime);
        minusRestTimeButton = rootView.findViewById(R.id.minusRestTime);
        plusCyclesButton = rootView.findViewById(R.id.plusCycles);
        minusCyclesButton = rootView.findViewById(R.id.minusCycles);
        exercisesTimeText = rootView.findViewById(R.id.countExercisesTime);
        exercisesTimeText.setText(exercisesTime + "");
        restTimeText = rootView.findViewById(R.id.countRestTime);
        restTimeText.setText(restTime + "");
        cyclesText = rootView.findViewById(R.id.countCycles);
        cyclesText.setText(cycles + "");

        likeAppLayout = rootView.findViewById(R.id.btnLikeApp);
        emailToLayout = rootView.findViewById(R.id.btnEmailTo);
        emailHelpLayout = rootView.findViewById(R.id.btnEmailHelp);
        moreAppsLayout = rootView.findViewById(R.id.btnMoreApps);
        visitFbLayout = rootView.findViewById(R.id.btnVisitFb);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the subject is
     * prefilled. Any exception, including having no email app installed, is swallowed, so the tap
     * then does nothing.
     */
    public void sendFeedbackEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + "support@app.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FeadBack Six Pack Training - 30 day " + "challenge!");
            startActivity(emailIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, it falls back to the
     * same publisher search as a web address opened in a browser.
     */
    public void openMoreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
                    + "ExamplePublisher")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/search?q=pub:" + "ExamplePublisher")));
        }
    }

    /**
     * Builds the store listing from this app's own package name, appended as the id query value.
     * The web store page is used when no activity handles the market scheme.
     */
    public void rateApp() {
        String package_name = getContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + package_name)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + package_name)));
        }
    }

    /**
     * Sends the store page address as plain text through a chooser, so the user picks the target
     * app; any failure is swallowed.
     */
    public void shareApp() {
        try {
            String app_package_name = getContext().getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // For package "com.brarira.training.sixpack" the shared text ends in
            // "details?id=com.brarira.training.sixpack".
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                    app_package_name);
            startActivity(Intent.createChooser(shareIntent, "Share Six Pack Training - 30 day challenge!"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check makes the setup run once per instance. The view is inflated with no
        // parent so that it can later be attached to whatever container the framework supplies.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_setting, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams
                    .MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            prefs = getContext().getSharedPreferences("six_pack",
                    Context.MODE_PRIVATE);
            // These defaults apply when a key was never written: 30 for exercise time, 10 for rest
            // time and 1 for cycles.
            exercisesTime = prefs.getInt("countExercisesTime", 30);
            restTime = prefs.getInt("countRestTime", 10);
            cycles = prefs.getInt("countCycles", 1);
            // The editor must exist before setAction, since the click handlers write through it.
            prefsEditor = prefs.edit();
            setView();
            setAction();
        }
    }

    /**
     * Returns the view built in onCreate instead of inflating a new one, so the same widgets and
     * listeners are reused; the inflater and container arguments are ignored.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        // The host must be MainActivity. The key passed is Class.toString(), e.g. "class
        // com.brarira.training.sixpack.fragment.SettingFragment".
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(SettingFragment.class.toString());
    }
}
