/*
 * Splash screen that, on each creation, seeds a default call theme while the stored flag allows it
 * and adds one to a stored launch counter. It then plays a staggered fade-in of the icon, title
 * and description. After a fixed delay it opens MainActivity and finishes. Permission results from
 * the base class replay the intro and restart the delay. A single Handler holds the pending move
 * on, and initData and onDestroy clear it, so at most one move on is queued at a time.
 */
package com.torteren.led.call.flash.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.MainActivity;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.data.CallThemeState;
import com.phoneflash.led.noncallflash.R;

import java.util.List;

public class SplashActivity extends BaseActivity
{
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    /**
     * This is the class the delayed Runnable opens; onCreate sets it to MainActivity again.
     */
    private Class<?> targetActivity = MainActivity.class;
    /**
     * Built during construction on the main thread, so the delayed Runnable runs there and can
     * start activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        targetActivity = MainActivity.class;
        initViews();
        // The flag is read with default true and set to false before seeding, so the default theme
        // is saved only on a launch where the flag is absent or still true.
        boolean isDefaultTheme = SharedPrefs.getBoolean(SplashActivity.this, "save_default_theme", true);
        if (isDefaultTheme) {
            SharedPrefs.putBoolean(SplashActivity.this, "save_default_theme", false);
            CallThemeState.saveDefaultTheme(this);
        }
        // Read with default 0 and stored plus one: the first launch stores 1, the second stores 2.
        int startNum = SharedPrefs.getInt(this, "start_num", 0);
        SharedPrefs.putInt(this, "start_num", startNum + 1);
        playIntroAnimation();
        initData();


    }

    /**
     * Both permission answers replay the intro and schedule the move on again, in place of the one
     * pending, so the screen advances once whatever the answer.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        playIntroAnimation();
        initData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        playIntroAnimation();
        initData();
    }

    /**
     * After 7000 ms the target starts and this activity finishes, so Back does not return here.
     * A move on still pending is dropped first.
     */
    private void initData()
    {

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(SplashActivity.this, targetActivity));
                finish();
            }
        }, 7000);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends (Back) cancels the move on.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews()
    {
        TextView skip = findViewById(R.id.act_splash_skip);
        LinearLayout iconLl = findViewById(R.id.act_splash_icon_layout);
        iconView = findViewById(R.id.splash_icon);
        titleView = findViewById(R.id.splash_title);
        descView = findViewById(R.id.splash_desc);
    }

    private void playIntroAnimation() {
        // The h30dp dimension in pixels is the distance each view starts below its place before
        // rising to 0.
        int dp30 = getResources().getDimensionPixelOffset(R.dimen.h30dp);
        ObjectAnimator titleAniY = ObjectAnimator.ofFloat(titleView, "translationY", dp30, 0);
        ObjectAnimator titleAniAlpha = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f);
        AnimatorSet titleAllSet = new AnimatorSet();
        titleAllSet.playTogether(titleAniY, titleAniAlpha);

        ObjectAnimator descAniY = ObjectAnimator.ofFloat(descView, "translationY", dp30, 0);
        ObjectAnimator descAniAlpha = ObjectAnimator.ofFloat(descView, "alpha", 0f, 1f);
        AnimatorSet descAllSet = new AnimatorSet();
        descAllSet.playTogether(descAniY, descAniAlpha);

        ObjectAnimator iconAniY = ObjectAnimator.ofFloat(iconView, "translationY", dp30, 0);
        ObjectAnimator iconAniAlpha = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f);
        AnimatorSet iconAllSet = new AnimatorSet();
        iconAllSet.playTogether(iconAniY, iconAniAlpha);


        AnimatorSet allSet = new AnimatorSet();
        // Runs the icon pair, then the title pair, then the description pair, each pair moving and
        // fading together.
        allSet.playSequentially(iconAllSet, titleAllSet, descAllSet);
        // setDuration on the set applies 1500 ms to every child, so each pair takes 1500 ms and
        // the chain about 4500 ms, within the 7000 ms delay.
        allSet.setDuration(1500);
        allSet.start();
    }
}
