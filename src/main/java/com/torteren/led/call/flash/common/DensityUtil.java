/*
 * Static helpers for display size, dp-to-pixel conversion and the overlay permission. Callers
 * check hasFloatPermission first and call requestFloatPermission when it returns false.
 */
package com.torteren.led.call.flash.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Screen sizes, dp conversion and the float-window (overlay) permission.
 */
public class DensityUtil {

    /**
     * The overlay permission exists from API 23; below that it is always granted.
     */
    public static boolean hasFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the overlay settings of this package. Request code 1 marks the return in the caller's
     * onActivityResult.
     */
    public static void requestFloatPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The result comes back to the caller's onActivityResult with request code 1, and the
        // caller must check hasFloatPermission again there.
        activity.startActivityForResult(intent, 1);
    }

    public static Point getScreenSize() {
        // The system Resources need no Context, but they carry the system's own display metrics
        // rather than those of a particular activity.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at a density of 2.75 gives 44 px; the result is a float and is not
        // rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
