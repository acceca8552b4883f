/*
 * Holds the process-wide application object. It installs MultiDex first and stores itself in a
 * static field, which the flashlight activities use to set its paused flag. It then sets up its
 * libraries only in the main process. The current process name is looked up through
 * ActivityManager by pid, and when it differs from the package name onCreate returns before any
 * SDK setup. In the main process it also registers a screen-off receiver that opens
 * LockScreenActivity when the "lockscreen" preference is true.
 */
package com.torteren.led.call.flash.application;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import b.g.a.h_2;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.LightTalkManager;
import com.torteren.led.call.flash.notify.LockScreenActivity;
import com.torteren.led.call.flash.notify.NotifyPanel;

import java.util.List;

public class MainApplication extends MultiDexApplication {
    /**
     * Written by the flashlight activities: set true in their onPause and false in their onResume.
     */
    public boolean paused;

    public static boolean debugEnabled = false;

    /**
     * Assigned at the start of onCreate; until then getInstance returns null.
     */
    private static MainApplication instance;

    public static boolean defaultModesEnabled = false;

    public static String defaultMode = "0";

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, in attachBaseContext, before classes from the
        // secondary dex files are loaded.
        MultiDex.install(this);
        h_2.a(this, "com.phoneflash.led.noncallflash");
    }

    /**
     * Scans the running app processes for the given pid and returns that entry's name. Returns
     * null when the list is null or no entry matches.
     */
    public String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        h_2.a(this);

        // Only the main process goes on to initialize the SDKs below.
        String processName = getProcessName(this, Process.myPid());
        // A null name (pid not found) is treated as the main process, so setup still runs.
        if (null != processName && !processName.equals(getPackageName())) {
            return;
        }

        b.a.a.a.a_2.a(this, false, false, "YOUR_APP_KEY", "");

        LightTalkManager.getInstance().init(this, true);

        NotifyPanel.getInstance().bind(this);
        // Screen-off can only be received by a receiver registered at run time.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SharedPrefs.getBoolean(context, "lockscreen", false)) {
                    Intent lockIntent = new Intent(context, LockScreenActivity.class);
                    // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start one from it.
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lockIntent);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
