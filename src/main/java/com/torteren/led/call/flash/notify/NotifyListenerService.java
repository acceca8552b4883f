/*
 * Feeds posted notifications into the lock-screen panel through NotifyStore.
 */
package com.torteren.led.call.flash.notify;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.notify.model.NotifyItem;
import com.torteren.led.call.flash.notify.util.NotifyStore;

import java.util.Collections;

/**
 * While "notify" is on, each posted notification's text (its title when it has none) goes to
 * NotifyStore as one NotifyItem, on the main thread, where NotifyStore updates the panel. One
 * with neither is skipped.
 */
public class NotifyListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The switch is checked for every notification, so turning it off takes effect at once
        // without unbinding the service.
        if (!SharedPrefs.getBoolean(this, "notify", false)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        // The title is passed as the default value, so it is used only when the notification has
        // no EXTRA_TEXT.
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT, extras.getCharSequence(Notification.EXTRA_TITLE));
        if (text == null) {
            return;
        }
        final NotifyItem item = new NotifyItem();
        item.setContent(text.toString());
        // Posting to the main looper makes NotifyStore, and the panel views it updates, run only
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // singletonList is immutable, so the store receives a one-item list that it cannot
                // change.
                NotifyStore.getInstance().addNotifications(Collections.singletonList(item));
            }
        });
    }
}
