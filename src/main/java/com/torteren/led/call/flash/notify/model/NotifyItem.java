package com.torteren.led.call.flash.notify.model;

import java.io.Serializable;

/**
 * NotifyStore deduplicates items by content; notifyText holds the repeat-count text it sets.
 */
public class NotifyItem implements Serializable {

    private String content;
    private String notifyText;

    public String getContent() {
        return content;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String string) {
        notifyText = string;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
    }
}
