/*
 * Runs one light mode full screen, chosen by the "light_type" extra from ColorPagerActivity.
 * setupLight reports a "light_use" event, sets the PartyLightView mode and starts an endless
 * one-second animation on the overlay image. onDestroy cancels that animation. Tapping the light
 * shows or hides the back button, and both back paths set result code 110 with an id extra.
 * onResume and onPause update the application's paused flag.
 */
package com.torteren.led.call.flash.business.flashlight;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.application.MainApplication;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.views.PartyLightView;
import com.phoneflash.led.noncallflash.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontLightActivity extends BaseActivity {

    private PartyLightView lightView;
    private ImageView fluoroImage;
    private ImageView toolbarBack;
    /**
     * Created in both branches of setupLight, so it is set by the time onDestroy cancels it.
     */
    private ObjectAnimator animator;


    private void setupLight() {
        // Defaults to 0 when the extra is missing; the value picks both the view mode and the
        // animation.
        int lightType = getIntent().getIntExtra("light_type", 0);
        JSONObject extra = new JSONObject();
        try {
            extra.put("use", lightType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatReporter.reportEventWithExtra("light_use", extra);

        toolbarBack = findView(R.id.toolbar_back);
        lightView = findView(R.id.front_light_bg);
        fluoroImage = findView(R.id.front_light_fluoro);
        lightView.setMode(lightType);
        // Mode 0 keeps the layout's own image and rocks it ±30 degrees. Any other value swaps in
        // the colorful light image and pulses its height.
        if (lightType == 0) {
            animator = ObjectAnimator.ofFloat(fluoroImage, "rotation", 0.0f, 30.0f, 0.0f, -30.0f, 0.0f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000).start();
        } else {
            fluoroImage.setImageDrawable(getResources().getDrawable(R.drawable.colorful_light));
            animator = ObjectAnimator.ofFloat(fluoroImage, "scaleY", 0, 1.2f, 0, 1.2f, 0);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000).start();
        }

        // Tapping the light toggles the back button.
        lightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarBack.getVisibility() == View.VISIBLE) {
                    toolbarBack.setVisibility(View.GONE);
                } else {
                    toolbarBack.setVisibility(View.VISIBLE);
                }
            }
        });

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("adtId", "1582");
                // Same result code and extra as onBackPressed, so both exits report the same way.
                setResult(110, intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("adtId", "1582");
        setResult(110, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before the content view is installed, so the window opens without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_light);

        setupLight();

    }

    @Override
    protected void onDestroy() {
        // The light's endless animation ends with the screen.
        animator.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainApplication.getInstance().paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainApplication.getInstance().paused = true;
    }
}
