/*
 * Stores the activity and a type constant, and wires both buttons to one onClick; callers label
 * the two text rows apart from that type. On confirm, the type decides which requests run, then
 * the listener is told and the dialog is dismissed. On cancel, only the listener is told before
 * dismissing. setListener must be called before any button is pressed, since both branches call
 * the listener.
 */
package com.torteren.led.call.flash.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torteren.led.call.flash.common.DensityUtil;
import com.torteren.led.call.flash.notify.util.NotifyPermissions;
import com.phoneflash.led.noncallflash.R;

/**
 * Asks for the float-window permission, the notification listener or both. Confirming opens the
 * permission screen of the dialog's type itself (float first) before the listener hears of it.
 * The primary and secondary rows only name the permissions.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_FLOAT = 1;
    public static final int TYPE_NOTIFY = 2;
    public static final int TYPE_BOTH = 3;

    private Activity activity;
    private int type;
    private PermissionDialogListener listener;
    private TextView primaryText;
    private TextView secondaryText;

    public PermissionDialog(Activity activity, int type) {
        super(activity, R.style.dialog_share);
        this.activity = activity;
        this.type = type;
        setContentView(R.layout.dialog_permission);
        primaryText = findViewById(R.id.permission_primary);
        secondaryText = findViewById(R.id.permission_secondary);
        findViewById(R.id.permission_confirm).setOnClickListener(this);
        findViewById(R.id.permission_cancel).setOnClickListener(this);
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public void setPrimaryType(int type) {
        primaryText.setText(getName(type));
    }

    public void setSecondaryType(int type) {
        secondaryText.setText(getName(type));
    }

    private int getName(int type) {
        // Any type other than TYPE_FLOAT, TYPE_BOTH included, gives the notification name.
        return type == TYPE_FLOAT ? R.string.permission_name_float : R.string.permission_name_notify;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_confirm) {
            // Any type but TYPE_NOTIFY asks for the float window, and any type but TYPE_FLOAT asks
            // for the notification listener. TYPE_BOTH therefore runs both, and so does an unknown
            // value such as 0.
            if (type != TYPE_NOTIFY) {
                DensityUtil.requestFloatPermission(activity);
            }
            if (type != TYPE_FLOAT) {
                NotifyPermissions.requestPermission(activity);
            }
            listener.onConfirm();
        } else {
            listener.cancel();
        }
        dismiss();
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void cancel();
    }
}
