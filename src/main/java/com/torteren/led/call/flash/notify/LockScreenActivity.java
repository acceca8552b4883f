/*
 * Shows the notification panel above the keyguard. The panel view is one shared instance, so each
 * new activity detaches it from its old parent before using it as content.
 */
package com.torteren.led.call.flash.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows the shared NotifyPanel over the lock screen. MainApplication starts it when the screen
 * turns off while "lockscreen" is on.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag lets the window show above the keyguard without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        View view = NotifyPanel.getInstance().getView();
        // The one panel view may still sit in an earlier instance.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A view can have only one parent, so setContentView would throw if the panel were still
        // attached elsewhere.
        setContentView(view);
    }
}
