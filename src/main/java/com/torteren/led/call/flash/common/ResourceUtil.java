/*
 * Resolves drawables by name at run time, so names stored as strings, such as a skin's keys, can
 * be shown.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;

public class ResourceUtil {

    /**
     * Looks a drawable up by its name, e.g. "home_img_light2". Returns 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
