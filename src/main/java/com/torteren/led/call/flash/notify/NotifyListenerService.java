package com.torteren.led.call.flash.notify;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.notify.model.NotifyItem;
import com.torteren.led.call.flash.notify.util.NotifyStore;

import java.util.Collections;

/**
 * While "notify" is on, each posted notification's text goes to NotifyStore as one NotifyItem,
 * on the main thread, where NotifyStore updates the panel.
 */
public class NotifyListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!SharedPrefs.getBoolean(this, "notify", false)) {
            return;
        }
        final NotifyItem item = new NotifyItem();
        item.setContent(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotifyStore.getInstance().addNotifications(Collections.singletonList(item));
            }
        });
    }
}
