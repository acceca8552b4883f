/*
 * Sends the user to the system notification-access settings with a tip screen on top, and checks
 * whether this app's package holds notification-listener access.
 */
package com.torteren.led.call.flash.notify.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.torteren.led.call.flash.activity.PermissionTipActivity;
import com.phoneflash.led.noncallflash.R;

/**
 * 管理通知权限
 */

public class NotifyPermissions {
    public static void requestPermission(Activity activity) {
        // The settings screen is opened for a result with request code 3 on API 18 and later, but
        // the tip activity is started in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 3);
        }
        showPermissionTip(activity, R.string.permission_open_notify_tip);

    }

    private static void showPermissionTip(Activity activity, int tip) {
        Intent intent = new Intent(activity, PermissionTipActivity.class);
        String content = activity.getResources().getString(tip);
        intent.putExtra("permission_tip", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    public static boolean isListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // The setting is a colon-separated list of flattened component names, such as
        // "a.b/a.b.Listener:c.d/c.d.Svc". Entries that fail to parse are skipped, and a match on
        // the package name alone is enough.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
