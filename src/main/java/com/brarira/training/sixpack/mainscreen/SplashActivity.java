/*
 * Shows the launch screen: three views fade in one after another, each starting when the previous
 * one's fade ends. The last fade opens MainActivity with a cross-fade and closes this screen.
 * onCreate looks up the views before calling startAnimations, because the listeners use the fields
 * it fills. Alongside the animations, onCreate registers two click sounds with SoundManager and
 * asks it to load them without waiting for the result.
 */
package com.brarira.training.sixpack.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    private ImageView iconImage;
    private ImageView nameImage;
    private TextView contentText;
    private LinearLayout splashLayout;

    private Animation iconAnimation;
    private Animation nameAnimation;
    private Animation contentAnimation;

    /**
     * Loads three separate instances of the same fade-in, so each view has its own animation and
     * listener. Each duration is forced to 300 ms, so the whole chain takes about 900 ms before
     * navigation.
     */
    private void startAnimations() {
        iconAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        iconAnimation.setDuration(300);

        nameAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        nameAnimation.setDuration(300);

        contentAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        contentAnimation.setDuration(300);

        iconImage.startAnimation(iconAnimation);
        // The end callback is delivered during later frame draws, so attaching the listener just
        // after startAnimation still catches it.
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Marks the icon visible once its fade is done, then hands off to the name image.
                // The next listener does the same for the content text.
                iconImage.setVisibility(View.VISIBLE);
                nameImage.startAnimation(nameAnimation);
            }
        });

        nameAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nameImage.setVisibility(View.VISIBLE);
                contentText.startAnimation(contentAnimation);
            }
        });

        contentAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentText.setVisibility(View.VISIBLE);
                // Last link of the chain: opens the main screen and applies a fade transition,
                // which must come right after startActivity. Finishing removes the splash, so Back
                // does not return to it.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_view);

        iconImage = findViewById(R.id.icon_app);
        nameImage = findViewById(R.id.app_name);
        contentText = findViewById(R.id.tv_app_content);
        splashLayout = findViewById(R.id.view_splish);
        startAnimations();

        // init is called before any getInstance call. The id list and enabled flag are set before
        // loadSounds runs.
        SoundManager.init();
        List<Integer> soundIds = new ArrayList<>();
        soundIds.add(R.raw.audioclick);
        soundIds.add(R.raw.press_fx);
        SoundManager.getInstance().setSoundIds(soundIds);
        SoundManager.getInstance().setEnabled(true);
        try {
            // The empty listener means nothing waits for loading; the animations and navigation go
            // ahead either way, and a load exception is only printed.
            SoundManager.getInstance().loadSounds(this, new SoundManager.SoundLoadListener() {
                @Override
                public void onLoaded() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
