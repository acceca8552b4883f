/*
 * Builds event records as JSONObjects for named app events. Each method fills the same common
 * fields: the event type, the package name, a dot flag set to true, the IMEI from AppInfoUtils and
 * the version name. Most methods also add an extra object that holds the caller's value. The
 * methods differ only in the type string and in the key used under extra. A JSONException from put
 * is caught and printed, so it never reaches the caller.
 */
package com.torteren.led.call.flash.common;

import com.torteren.led.call.flash.application.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter {

    /**
     * Type "theme_look", with the theme name under extra.themeUse.
     */
    public static void reportThemeLook(String themeUse) {
        JSONObject mJSONObject = new JSONObject();
        JSONObject mExtraJSONObject = new JSONObject();
        try {
            mExtraJSONObject.put("themeUse", themeUse);
            mJSONObject.put("type", "theme_look");
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", mExtraJSONObject);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's extra object is placed as is; setMode, for example, passes an object holding
     * "mode" with the type "light_fm".
     */
    public static void reportEventWithExtra(String type, JSONObject extra) {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("type", type);
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", extra);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "wallpaper_look"; the wallpaper name still goes under the themeUse key, as in the theme
     * events.
     */
    public static void reportWallpaperLook(String themeUse) {
        JSONObject mJSONObject = new JSONObject();
        JSONObject mExtraJSONObject = new JSONObject();
        try {
            mExtraJSONObject.put("themeUse", themeUse);
            mJSONObject.put("type", "wallpaper_look");
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", mExtraJSONObject);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "theme_use", with the value under extra.themeUse.
     */
    public static void reportThemeUse(String themeUse) {
        JSONObject mJSONObject = new JSONObject();
        JSONObject mExtraJSONObject = new JSONObject();
        try {
            mExtraJSONObject.put("themeUse", themeUse);
            mJSONObject.put("type", "theme_use");
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", mExtraJSONObject);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "wallpaper_use", also keyed themeUse inside extra.
     */
    public static void reportWallpaperUse(String themeUse) {
        JSONObject mJSONObject = new JSONObject();
        JSONObject mExtraJSONObject = new JSONObject();
        try {
            mExtraJSONObject.put("themeUse", themeUse);
            mJSONObject.put("type", "wallpaper_use");
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", mExtraJSONObject);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "enter_into_activity", with the name under extra.activityName.
     */
    public static void reportActivityEnter(String activityName) {
        JSONObject mJSONObject = new JSONObject();
        JSONObject mExtraJSONObject = new JSONObject();
        try {
            mExtraJSONObject.put("activityName", activityName);
            mJSONObject.put("type", "enter_into_activity");
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("extra", mExtraJSONObject);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only builder with no extra field; the type comes straight from the caller.
     */
    public static void reportEvent(String type) {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("type", type);
            mJSONObject.put("pkg", MainApplication.getInstance().getPackageName());
            mJSONObject.put("dot", true);
            mJSONObject.put("imei", AppInfoUtils.getImei(MainApplication.getInstance()));
            mJSONObject.put("versionName", AppInfoUtils.getVersionName(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
