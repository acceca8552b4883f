/*
 * Shows short toasts without a caller's Context.
 */
package com.torteren.led.call.flash.common;

import android.widget.Toast;

import com.torteren.led.call.flash.application.MainApplication;

/**
 * Short toasts shown through the application context, so any class can call them.
 */
public class ToastUtil {

    public static void show(int resId) {
        // MainApplication.getInstance() must already be set, and Toast needs a thread with a
        // Looper, usually the main thread.
        Toast.makeText(MainApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
