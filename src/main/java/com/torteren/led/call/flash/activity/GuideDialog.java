/*
 * Shows a full-screen guide in which a phone image rocks side to side and then the dialog closes
 * itself. A tap on the phone area closes it sooner. The constructor sets the content, sizes the
 * window and finds the views once. Each show() then resets which layout is visible before starting
 * the animation.
 */
package com.torteren.led.call.flash.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torteren.led.call.flash.common.ScreenUtil;
import com.phoneflash.led.noncallflash.R;

public class GuideDialog extends Dialog {

    private ImageView phoneImage;
    private LinearLayout handLayout, phoneLayout;

    public GuideDialog(Context context) {
        // setupWindow has to run after super, because it calls setContentView and findViewById on
        // the dialog, and show() relies on the fields it fills.
        super(context, R.style.dialog_share);
        setupWindow(context);
    }

    @Override
    public void show() {
        // If super.show() throws, the error is printed and swallowed, so the layouts are not
        // switched and no animation starts.
        try {
            super.show();
            // The layouts are reset on every show, so a reused dialog always opens on the phone
            // view.
            handLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            playRotateAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playRotateAnimation() {
        /**
         * 手机摆动两次后关闭对话框
         */

        ObjectAnimator phoneRotation = ObjectAnimator.ofFloat(phoneImage, "rotation", 0, 30, 0, -30, 0);
        // One repeat makes the keyframe path 0, 30, 0, -30, 0 degrees play twice at 1000 ms each,
        // about 2000 ms before the end callback.
        phoneRotation.setRepeatCount(1);
        // Linear timing gives each 30-degree step an equal 250 ms of a 1000 ms run.
        phoneRotation.setInterpolator(new LinearInterpolator());
        phoneRotation.setDuration(1000).start();
        phoneRotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });

    }

    private void setupWindow(Context context) {
        setContentView(R.layout.dialog_guide);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes the full screen width and height from ScreenUtil, so the dialog covers
        // the display.
        params.width = ScreenUtil.getScreenWidth(context);
        params.height = ScreenUtil.getScreenHeight(context);
        window.setAttributes(params);

        handLayout = findViewById(R.id.guide_hand_ll);
        phoneLayout = findViewById(R.id.guide_phone_ll);
        ImageView handImage = findViewById(R.id.guide_hand);
        phoneImage = findViewById(R.id.guide_phone);
        // A tap here closes the dialog before the animation ends; the later dismiss() from the end
        // callback then finds the dialog no longer showing.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
