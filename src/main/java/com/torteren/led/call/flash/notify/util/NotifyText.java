/*
 * Builds the time text for the notification panel's title.
 */
package com.torteren.led.call.flash.notify.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the lock-screen notification panel.
 */
public class NotifyText {

    // the clock in the panel title, e.g. "08:05"
    public static String getTimeText() {
        // A new formatter is created for each call, so no SimpleDateFormat, which is not
        // thread-safe, is ever shared.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
