/*
 * Small helpers for outbound links, the store page URL, XML character checks and a stored device
 * value kept through CryptoUtil.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.torteren.led.call.flash.util.CryptoUtil;

public class LinkUtils {

    public static Intent buildViewIntent(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (info.enabled) {
                String uriString = "fb://facewebmodal/f?href=" + url;
                uri = Uri.parse(uriString);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Get the market Web URL for this app's page on the Play Store. The URL will start with
     * "market://" if available, or "https://" if Google Play is not available.
     */
    public static String getStoreUrl(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getApplicationContext().getPackageManager();

        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        // The market URI is returned only when some activity on the device can handle it.
        if (marketIntent.resolveActivity(pm) != null) {
            return "market://details?id=" + packageName;
        }
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Accepts tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; the surrogate
     * halves 0xD800 to 0xDFFF and 0xFFFE or 0xFFFF give false.
     */
    public static boolean isValidXmlChar(char c) {
        if ((c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                ((c >= 0x20) && (c <= 0xD7FF))) {
            return true;
        }
        if ((c >= 0xE000) && (c <= 0xFFFD)) {
            return true;
        }
        if ((c >= 65536) && (c <= 1114111)) {
            return true;
        }
        return false;
    }

    /**
     * The first call that gets a non-empty IMEI stores it Base64-encoded under "phone_local", and
     * later calls decode the stored value instead of asking AppInfoUtils again. An empty result is
     * returned without being stored.
     */
    public static String getPhoneLocal(Context context) {
        String stored = SharedPrefs.getString(context, "phone_local", "");
        if (!TextUtils.isEmpty(stored)) {
            return CryptoUtil.base64Decode(stored);
        } else {
            String local = AppInfoUtils.getImei(context);
            if (!TextUtils.isEmpty(local)) {
                SharedPrefs.putString(context, "phone_local", CryptoUtil.base64Encode(local.getBytes()));
            }
            return local;
        }
    }

}
