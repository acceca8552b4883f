/*
 * Collects notification items for the lock-screen panel, keeping one entry per distinct content
 * text in arrival order. An item whose content was seen before is not added again; instead its
 * repeat count grows, and every stored item with that content gets a formatted count text. The
 * panel is refreshed through NotifyPanel.updateItems only when a batch added or relabelled
 * something.
 */
package com.torteren.led.call.flash.notify.util;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.led.call.flash.application.MainApplication;
import com.torteren.led.call.flash.notify.NotifyPanel;
import com.torteren.led.call.flash.notify.model.NotifyItem;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理通知
 */

public class NotifyStore {
    private static NotifyStore instance;

    private List<String> allowedPackages = new ArrayList<>();
    private List<NotifyItem> notifications = new ArrayList<>();
    private List<String> seenContents = new ArrayList<>();
    private Map<String, Integer> repeatCounts = new HashMap<>();

    private NotifyStore() {
        // The allowed list starts with the "android" package, and getAllowedPackages returns this
        // live list.
        allowedPackages.add("android");
    }

    public static NotifyStore getInstance() {
        if (instance == null) {
            synchronized (NotifyStore.class) {
                if (instance == null) {
                    instance = new NotifyStore();
                }
            }
        }
        return instance;
    }

    public List<String> getAllowedPackages() {
        return allowedPackages;
    }


    public void addNotifications(List<NotifyItem> notifications) {
        boolean hasNew = false;
        for (NotifyItem item : notifications) {
            String content = item.getContent();
            // Duplicates within one batch are handled the same way, so the second copy counts as a
            // repeat.
            if (!seenContents.contains(content)) {
                this.notifications.add(item);
                seenContents.add(content);
                repeatCounts.put(content, 1);
                hasNew = true;
            } else {
                if (!repeatCounts.containsKey(content)) {
                    repeatCounts.put(content, 1);
                    continue;
                }
                // For example, content "A" arriving a third time raises its count from 2 to 3, and
                // notify_new_content is formatted with "3".
                int count = repeatCounts.get(content);
                repeatCounts.put(content, ++count);
                Context context = MainApplication.getInstance().getApplicationContext();
                String template = context.getResources().getString(R.string.notify_new_content);
                String msg = String.format(template, "" + count);
                for (NotifyItem stored : this.notifications) {
                    if (TextUtils.equals(stored.getContent(), content)) {
                        stored.setNotifyText(msg);
                        hasNew = true;
                    }
                }
            }
        }
        // This calls NotifyPanel, so the panel must be bound before the first batch that adds or
        // relabels an item.
        if (hasNew) {
            NotifyPanel.getInstance().updateItems(this.notifications);
        }
    }

}
