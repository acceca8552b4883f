/*
 * A GridLayoutManager that takes only a context and a span count and adds no behaviour.
 */
package com.torteren.led.call.flash.lightalk.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class NewGridManager extends GridLayoutManager {

    public NewGridManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
