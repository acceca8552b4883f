package com.torteren.led.call.flash.notify.model;

import java.io.Serializable;

/**
 * Content is the only stored field, and NotifyStore deduplicates items by it.
 */
public class NotifyItem implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setNotifyText(String string) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
    }
}
