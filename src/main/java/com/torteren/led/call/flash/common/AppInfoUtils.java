/*
 * Reads identity values used in reports. The device id comes through the settings content resolver
 * and the version name through the package manager, and both accept any Context.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppInfoUtils {

    /**
     * The device id used in reports: the ANDROID_ID, which needs no permission. It may be null.
     */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's versionName, or "" when the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the bare PackageInfo, which is enough because only versionName is
            // read from it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
