/*
 * Base ListView adapter that inflates one row layout per row and leaves filling it to a subclass's
 * bindView. findView caches each looked-up child in a SparseArray kept as the row's tag, so repeat
 * lookups on a recycled row skip findViewById.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ViewHolderAdapter extends BaseAdapter {

    private int layoutRes;
    private List items;

    private LayoutInflater inflater;

    public ViewHolderAdapter(int layoutRes, List items) {
        this.layoutRes = layoutRes;
        this.items = items;
    }

    protected <E extends View> E findView(View convertView, int id) {
        // The row's tag must be left free for this cache, because any other tag object would fail
        // this cast.
        SparseArray<View> sa = (SparseArray<View>) convertView.getTag();
        if (sa == null) {
            sa = new SparseArray<>();
            convertView.setTag(sa);
        }
        View childView = sa.get(id);

        if (childView == null) {
            childView = convertView.findViewById(id);
            sa.put(id, childView);
        }

        return (E) childView;
    }

    public abstract void bindView(View convertView, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a non-null list.
        if (this.items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; either way, bindView
        // refills it.
        if (convertView == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, null);
        }

        bindView(convertView, position);
        return convertView;
    }
}
