/*
 * Settings screen that copies stored on/off flags into switches and writes each change back,
 * reporting stat events along the way. The shake, call-alert and SMS-alert switches save directly
 * when changed. Notify, lock screen, touch and call go through click handlers that first check
 * notification-listener or overlay ("float") permission. When that permission is missing, they
 * show a dialog and leave the switch off. isLockScreenTemp, isCallEnableTemp and jumpNext record
 * which feature is waiting on a permission. onActivityResult then finishes turning it on: request
 * code 1 leads to a delayed overlay check in permissionHandler, and request code 3 leads to a
 * listener check.
 */
package com.torteren.led.call.flash.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.DensityUtil;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.common.ToastUtil;
import com.torteren.led.call.flash.notify.NotifyPanel;
import com.torteren.led.call.flash.notify.util.NotifyPermissions;
import com.torteren.led.call.flash.views.HintDialog;
import com.torteren.led.call.flash.views.PermissionDialog;
import com.phoneflash.led.noncallflash.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private SwitchCompat notifySwitch, lockScreenSwitch, touchSwitch, shakeSwitch, callSwitch, callAlertSwitch, smsAlertSwitch;
    private TextView followView, aboutView;

    /**
     * These fields cache the stored flags, and the toggle methods decide on or off from them
     * rather than from the switch, because a click has already flipped the switch by the time
     * onClick runs.
     */
    private boolean notify = false;
    private boolean lockscreen = false;
    private boolean touch = false;
    private boolean call = false;
    /**
     * Set while lock screen waits for overlay permission; permissionHandler then turns lock screen
     * on instead of touch.
     */
    private boolean isLockScreenTemp = false;
    /**
     * Set while call waits for overlay permission; permissionHandler then carries on into the
     * listener check instead of turning touch on.
     */
    private boolean isCallEnableTemp = false;
    /**
     * Decides what a request-code-3 return enables once the listener is on: call when true, notify
     * when false.
     */
    private boolean jumpNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

    }

    private void initViews() {
        notifySwitch = findViewById(R.id.setting_allnotify);
        lockScreenSwitch = findViewById(R.id.setting_lockscreen);
        touchSwitch = findViewById(R.id.setting_touch);
        shakeSwitch = findViewById(R.id.setting_shake);
        followView = findViewById(R.id.setting_follow);
        aboutView = findViewById(R.id.setting_about);
        callSwitch = findViewById(R.id.setting_call);
        callAlertSwitch = findViewById(R.id.setting_call_alert);
        smsAlertSwitch = findViewById(R.id.setting_sms_alert);

        notifySwitch.setOnClickListener(this);
        lockScreenSwitch.setOnClickListener(this);
        touchSwitch.setOnClickListener(this);
        shakeSwitch.setOnClickListener(this);
        followView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        callSwitch.setOnClickListener(this);

        notify = SharedPrefs.getBoolean(this, "notify", false);
        notifySwitch.setChecked(notify);

        lockscreen = SharedPrefs.getBoolean(this, "lockscreen", false);
        lockScreenSwitch.setChecked(lockscreen);

        touch = SharedPrefs.getBoolean(this, "touch", false);
        touchSwitch.setChecked(touch);
        call = SharedPrefs.getBoolean(this, "call", false);
        callSwitch.setChecked(call);
        callAlertSwitch.setChecked(SharedPrefs.getBoolean(this, "call_alert", false));
        smsAlertSwitch.setChecked(SharedPrefs.getBoolean(this, "sms_alert", false));

        // Shake defaults to on, unlike every other flag here, which defaults to off.
        shakeSwitch.setChecked(SharedPrefs.getBoolean(this, "shake", true));
        // These listeners save and report with no permission check. They are attached after
        // setChecked, so restoring the switches does not fire them.
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    // Only switching shake off is reported; switching it on is saved silently.
                    StatReporter.reportEvent("setting_close_shake");
                }
                SharedPrefs.putBoolean(SettingActivity.this, "shake", isChecked);
            }
        });
        callAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    StatReporter.reportEvent("call_alert_open");
                } else {
                    StatReporter.reportEvent("call_alert_close");
                }
                SharedPrefs.putBoolean(SettingActivity.this, "call_alert", isChecked);
            }
        });
        smsAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    StatReporter.reportEvent("sms_alert_open");
                } else {

                    StatReporter.reportEvent("sms_alert_close");
                }
                SharedPrefs.putBoolean(SettingActivity.this, "sms_alert", isChecked);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 does no check here; a background thread sleeps 500 ms and then hands the
        // overlay check to permissionHandler.
        if (requestCode == 1) {
            new Thread(new DelayMessageRunnable()).start();
        } else if (requestCode == 3) {
            // Nothing changes unless the listener is now enabled. jumpNext then chooses between
            // finishing call and turning notify on.
            if (NotifyPermissions.isListenerEnabled(this)) {
                StatReporter.reportEvent("permission_notify_open");
                if (jumpNext) {
                    // jumpNext is cleared first, so a later request-code-3 return turns on notify
                    // unless something sets the flag again.
                    jumpNext = false;
                    call = true;
                    callSwitch.setChecked(true);
                    SharedPrefs.putBoolean(SettingActivity.this, "call", true);
                    StatReporter.reportEvent("setting_open_call");
                    // When no call_theme is stored, a toast asks the user to pick one.
                    if (TextUtils.isEmpty(SharedPrefs.getString(this, "call_theme"))) {
                        ToastUtil.show(R.string.open_call_theme_tip);
                    }
                } else {
                    notify = true;
                    notifySwitch.setChecked(true);
                    SharedPrefs.putBoolean(SettingActivity.this, "notify", true);
                    NotifyPanel.getInstance().updatePermissionState(true);
                }
            }
        }

    }

    // 从悬浮窗权限设置返回后稍等再检查权限
    private class DelayMessageRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // The sleep runs off the main thread; sending through permissionHandler brings the
                // check back to the handler's thread, where the switches can be changed.
                Thread.sleep(500);
                permissionHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Made without a Looper argument, so it binds to the looper of the thread that builds the
     * activity and handles messages there.
     */
    Handler permissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Once overlay is granted, this order applies: lock screen if isLockScreenTemp is set,
            // otherwise touch unless isCallEnableTemp is set, otherwise the call path.
            if (DensityUtil.hasFloatPermission(SettingActivity.this)) {
                StatReporter.reportEvent("permission_float_open");
                if (isLockScreenTemp) {
                    isLockScreenTemp = false;
                    lockscreen = true;
                    lockScreenSwitch.setChecked(true);
                    SharedPrefs.putBoolean(SettingActivity.this, "lockscreen", true);
                    return;
                }
                if (!isCallEnableTemp) {
                    touch = true;
                    touchSwitch.setChecked(true);
                    SharedPrefs.putBoolean(SettingActivity.this, "touch", true);
                } else {
                    isCallEnableTemp = false;
                    // Above KitKat, call also needs the listener. If it is missing, a notify
                    // dialog opens and the switch stays off, and onConfirm sets jumpNext so that
                    // the request-code-3 return enables call.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (!NotifyPermissions.isListenerEnabled(SettingActivity.this)) {
                            PermissionDialog permissionDialog = new PermissionDialog(SettingActivity.this, PermissionDialog.TYPE_NOTIFY);
                            permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {
                                @Override
                                public void onConfirm() {
                                    jumpNext = true;
                                }

                                @Override
                                public void cancel() {
                                    jumpNext = false;
                                    // Cancelling drops the whole call attempt, so neither flag is
                                    // left pending.
                                    isCallEnableTemp = false;
                                    ToastUtil.show(R.string.dialog_permission_fail);
                                }
                            });
                            permissionDialog.show();
                            permissionDialog.setPrimaryType(PermissionDialog.TYPE_NOTIFY);
                            permissionDialog.setSecondaryType(PermissionDialog.TYPE_FLOAT);
                            StatReporter.reportEvent("permission_dialog_notify_open");
                            callSwitch.setChecked(false);
                            return;
                        }
                    }
                    // Both permissions are present, so call is turned on directly and no detour is
                    // pending.
                    jumpNext = false;
                    call = true;
                    callSwitch.setChecked(true);
                    SharedPrefs.putBoolean(SettingActivity.this, "call", true);
                    if (TextUtils.isEmpty(SharedPrefs.getString(SettingActivity.this, "call_theme"))) {
                        ToastUtil.show(R.string.open_call_theme_tip);
                    }
                }
                return;
            } else {
                // The overlay is still not granted, so nothing is switched on and the pending
                // flags stay as they were.
                ToastUtil.show(R.string.dialog_permission_fail);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_allnotify:
                toggleNotify();
                break;
            case R.id.setting_lockscreen:
                toggleLockScreen();
                break;
            case R.id.setting_touch:
                toggleTouch();
                break;
            case R.id.setting_call:
                // Both flags are set before toggleCall, so a permission detour knows call started
                // it; the branches of toggleCall clear them again as each outcome settles.
                isCallEnableTemp = true;
                jumpNext = true;
                toggleCall();
                break;
            case R.id.setting_follow:
                // The fixed page address goes to whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("https://social.example/app-page");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);

                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }


    // 关闭打开 Notify
    private void toggleNotify() {
        // Only turning notify on is gated: above KitKat without listener access, a dialog opens
        // and the switch goes back to off. Turning it off always goes through.
        if (!notify) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                boolean isOpened = NotifyPermissions.isListenerEnabled(this);
                if (!isOpened) {
                    PermissionDialog permissionDialog = new PermissionDialog(this, PermissionDialog.TYPE_NOTIFY);
                    permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }
                    });
                    permissionDialog.show();
                    permissionDialog.setPrimaryType(PermissionDialog.TYPE_NOTIFY);
                    permissionDialog.setSecondaryType(PermissionDialog.TYPE_FLOAT);
                    StatReporter.reportEvent("permission_dialog_notify_open");
                    // The click has already checked the switch, so it is put back to off while
                    // permission is pending.
                    notifySwitch.setChecked(false);
                    return;
                }
            }

            notify = true;
            notifySwitch.setChecked(true);
            SharedPrefs.putBoolean(this, "notify", true);
            // NotifyPanel is told the new state along with the stored flag; the off branch does
            // the same with false.
            NotifyPanel.getInstance().updatePermissionState(true);

        } else {
            notify = false;
            notifySwitch.setChecked(false);
            SharedPrefs.putBoolean(this, "notify", false);
            NotifyPanel.getInstance().updatePermissionState(false);
        }

    }

    // 关闭打开 LockScreen
    private void toggleLockScreen() {
        if (lockscreen) {
            isLockScreenTemp = false;
            lockscreen = false;
            lockScreenSwitch.setChecked(false);
            StatReporter.reportEvent("close_screen_lock");
            SharedPrefs.putBoolean(this, "lockscreen", false);

        } else {
            // The open event is reported before the permission check, so attempts that end at the
            // dialog are counted too.
            StatReporter.reportEvent("open_screen_lock");
            if (!DensityUtil.hasFloatPermission(SettingActivity.this)) {
                PermissionDialog permissionDialog = new PermissionDialog(SettingActivity.this, PermissionDialog.TYPE_FLOAT);
                permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // This only marks the wait; permissionHandler reads the flag when the
                        // overlay grant is checked later.
                        isLockScreenTemp = true;
                    }

                    @Override
                    public void cancel() {
                        isLockScreenTemp = false;
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }
                });
                permissionDialog.show();
                permissionDialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                permissionDialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                StatReporter.reportEvent("permission_dialog_float_open");
                // The switch goes back to off because the click has already checked it.
                lockScreenSwitch.setChecked(false);
                return;
            }
            isLockScreenTemp = false;
            lockscreen = true;
            lockScreenSwitch.setChecked(true);
            SharedPrefs.putBoolean(this, "lockscreen", true);

        }

    }


    // 关闭打开 TouchOpen
    private void toggleTouch() {
        if (!touch) {
            // Touch has no pending flag of its own. permissionHandler turns touch on whenever
            // overlay is granted and neither lock screen nor call is waiting.
            if (!DensityUtil.hasFloatPermission(SettingActivity.this)) {
                PermissionDialog permissionDialog = new PermissionDialog(SettingActivity.this, PermissionDialog.TYPE_FLOAT);
                permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void cancel() {
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }
                });
                permissionDialog.show();
                permissionDialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                permissionDialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                StatReporter.reportEvent("permission_dialog_float_open");
                touchSwitch.setChecked(false);
                return;
            }
            touch = true;
            touchSwitch.setChecked(true);
            SharedPrefs.putBoolean(this, "touch", true);

        } else {

            touch = false;
            touchSwitch.setChecked(false);
            SharedPrefs.putBoolean(this, "touch", false);

        }
    }


    private void toggleCall() {
        if (call) {
            // The switch is held on while the hint dialog asks; only onConfirm turns call off and
            // clears the pending flags.
            callSwitch.setChecked(true);
            HintDialog hintDialog = new HintDialog(SettingActivity.this, getResources().getString(R.string.dialog_calltheme_cancel), R.mipmap.set_icon_calltheme);
            hintDialog.setListener(new HintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    call = false;
                    jumpNext = false;
                    isCallEnableTemp = false;
                    callSwitch.setChecked(false);
                    SharedPrefs.putBoolean(SettingActivity.this, "call", false);
                    StatReporter.reportEvent("setting_close_call");
                }

                @Override
                public void cancel() {
                    jumpNext = false;
                    isCallEnableTemp = false;
                }
            });
            hintDialog.showWithButtons(getString(R.string.dialog_insist), getString(R.string.dialog_later));
        } else {
            // Overlay permission is checked before the listener. onConfirm requests it and keeps
            // isCallEnableTemp set, so permissionHandler goes on to the listener check.
            if (!DensityUtil.hasFloatPermission(SettingActivity.this)) {
                callSwitch.setChecked(false);
                HintDialog hintDialog = new HintDialog(SettingActivity.this, getResources().getString(R.string.dialog_float_permission), R.mipmap.windows_icon_window);
                hintDialog.setListener(new HintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        DensityUtil.requestFloatPermission(SettingActivity.this);
                        isCallEnableTemp = true;
                    }

                    @Override
                    public void cancel() {
                        isCallEnableTemp = false;
                        jumpNext = false;
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }
                });
                hintDialog.show();
                return;
            }
            // Overlay is present, so no overlay detour is pending.
            isCallEnableTemp = false;
            // Defaults to true, so KitKat and below skip the listener check and go straight to
            // turning call on.
            boolean isOpened = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                isOpened = NotifyPermissions.isListenerEnabled(this);
            }
            if (!isOpened) {
                HintDialog hintDialog = new HintDialog(SettingActivity.this, getResources().getString(R.string.dialog_notify_permission), R.mipmap.windows_icon_notice);
                hintDialog.setListener(new HintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        NotifyPermissions.requestPermission(SettingActivity.this);
                        // jumpNext makes the request-code-3 return enable call rather than notify.
                        jumpNext = true;
                    }

                    @Override
                    public void cancel() {
                        jumpNext = false;
                        isCallEnableTemp = false;
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }
                });
                hintDialog.show();
                callSwitch.setChecked(false);
                return;
            }
            // Both permissions are present, so jumpNext is cleared and a later listener return
            // would turn on notify instead.
            jumpNext = false;
            call = true;
            callSwitch.setChecked(true);
            SharedPrefs.putBoolean(this, "call", true);
            StatReporter.reportEvent("setting_open_call");
            if (TextUtils.isEmpty(SharedPrefs.getString(this, "call_theme"))) {
                ToastUtil.show(R.string.open_call_theme_tip);
            }
        }
    }


}
