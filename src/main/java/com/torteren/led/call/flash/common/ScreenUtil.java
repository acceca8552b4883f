/*
 * Gives the display size in pixels, taken from the given context's resources and therefore
 * following that context's configuration.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;

public class ScreenUtil {

    // 屏幕宽度(像素)
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度(像素)
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
