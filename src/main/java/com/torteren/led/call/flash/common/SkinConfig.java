/*
 * Stores the chosen home-screen skins as resource names in SharedPrefs, under one key for the
 * light image and one for the dark. It turns those names back into drawable ids, with built-in
 * defaults when nothing is stored. It also offers a helper that keeps a timestamp under a
 * caller-given key.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;
import android.text.TextUtils;

import com.phoneflash.led.noncallflash.R;

public class SkinConfig {
    public static String lightSkinKey = "flash_skin_light";

    public static String darkSkinKey = "flash_skin_dark";

    public static String getLightSkin(Context context) {
        String skin = SharedPrefs.getString(context, lightSkinKey);
        if (TextUtils.isEmpty(skin)) {
            skin = "home_img_light";
        }
        return skin;
    }

    public static void refreshTimestamp(Context context, String key) {
        long now = System.currentTimeMillis();
        long previous = SharedPrefs.getLong(context, key, 0);
        // A stored 0 means no timestamp yet, so the first call always writes one. For example, if
        // it was written at hour 0, a call at hour 6 leaves it as is and a call at hour 13
        // rewrites it, since 13 h exceeds 43200000 ms.
        if (previous == 0) {
            SharedPrefs.putLong(context, key, System.currentTimeMillis());
        } else {
            // at most once every twelve hours
            if (now - previous >= 43200000L) {
                SharedPrefs.putLong(context, key, System.currentTimeMillis());
            }
        }
    }

    /**
     * currentSkin goes to the light key and newSkin to the dark key.
     */
    public static void saveSkins(Context context, String currentSkin, String newSkin) {
        SharedPrefs.putString(context, lightSkinKey, currentSkin);
        SharedPrefs.putString(context, darkSkinKey, newSkin);

    }

    public static int getDarkSkinDrawable(Context context) {
        String skin = SharedPrefs.getString(context, darkSkinKey);
        if (TextUtils.isEmpty(skin)) {
            return R.drawable.home_img_dark;
        } else {
            return ResourceUtil.getDrawableId(context, skin);
        }
    }

    public static int getLightSkinDrawable(Context context) {
        String skin = SharedPrefs.getString(context, lightSkinKey);
        if (TextUtils.isEmpty(skin)) {
            return R.drawable.home_img_light;
        } else {
            return ResourceUtil.getDrawableId(context, skin);
        }
    }

}
