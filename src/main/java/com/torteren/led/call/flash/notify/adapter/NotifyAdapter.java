/*
 * Binds notification rows for the lock-screen panel on top of ViewHolderAdapter, which supplies
 * the row layout and keeps the item list.
 */
package com.torteren.led.call.flash.notify.adapter;

import android.view.View;
import android.widget.TextView;

import com.torteren.led.call.flash.common.ViewHolderAdapter;
import com.torteren.led.call.flash.notify.model.NotifyItem;
import com.phoneflash.led.noncallflash.R;

import java.util.List;

/**
 * The rows of the lock-screen panel: each notification's content and its repeat-count text.
 */
public class NotifyAdapter extends ViewHolderAdapter {
    public NotifyAdapter(List<NotifyItem> items) {
        // item_notify is the row layout, and items are the rows in the order the list holds them.
        super(R.layout.item_notify, items);
    }

    @Override
    public void bindView(View convertView, int position) {
        // The cast relies on the list passed to the constructor holding only NotifyItem objects.
        NotifyItem item = (NotifyItem) getItem(position);
        TextView content = findView(convertView, R.id.notify_item_content);
        TextView count = findView(convertView, R.id.notify_item_count);
        content.setText(item.getContent());
        // The second column shows the repeat text that NotifyItem.getNotifyText builds.
        count.setText(item.getNotifyText());
    }

    public interface NotifyAdapterListener {
    }
}
