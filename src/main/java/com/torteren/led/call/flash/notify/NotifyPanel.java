/*
 * Lock-screen notification panel: one shared view that lists notification items, shows the time
 * and switches between an empty message and the list. bind inflates the layout and wires the
 * clicks. NotifyStore pushes its list through updateItems, and getView hands the view out.
 * updatePermissionState switches the texts and buttons between the states with and without
 * notification access.
 */
package com.torteren.led.call.flash.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.led.call.flash.MainActivity;
import com.torteren.led.call.flash.activity.SettingActivity;
import com.torteren.led.call.flash.common.FlashlightController;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.notify.adapter.NotifyAdapter;
import com.torteren.led.call.flash.notify.model.NotifyItem;
import com.torteren.led.call.flash.notify.util.NotifyText;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏展示通知栏界面
 */

public class NotifyPanel implements NotifyAdapter.NotifyAdapterListener {
    /**
     * One panel is shared by all callers. The update methods dereference context and the view
     * fields, so bind must run first; MainApplication calls it at start.
     */
    private static NotifyPanel instance;

    private Context context;
    private NotifyAdapter adapter;
    private List<NotifyItem> items = new ArrayList<>();

    private TextView emptyText;
    private TextView contentView;
    private TextView titleText;
    private TextView permissionBanner;
    private String[] modeArr = {"3", "Party", "0", "SOS", "1", "2"};
    private String key = FlashlightController.currentMode;
    /**
     * Any message refreshes the clock text; getView posts one with what 0 each time the view is
     * taken.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            titleText.setText(NotifyText.getTimeText());
        }
    };
    private Boolean permissionTip = false;
    private View enableButton;
    private View settingsButton;
    private View view;

    private NotifyPanel() {
    }

    public static NotifyPanel getInstance() {
        if (instance == null) {
            synchronized (NotifyPanel.class) {
                if (instance == null) {
                    instance = new NotifyPanel();
                }
            }
        }
        return instance;
    }

    /**
     * Inflates the panel and takes its views. A tap on the panel opens MainActivity with
     * "unlock_click", the enable button opens the notification-access settings and the settings
     * button opens SettingActivity. The permission state follows the saved "notify" value.
     */
    public void bind(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_notify_panel, null);
        titleText = view.findViewById(R.id.notify_panel_time);
        permissionBanner = view.findViewById(R.id.notify_panel_banner);
        contentView = view.findViewById(R.id.notify_panel_content);
        emptyText = view.findViewById(R.id.notify_panel_empty);
        enableButton = view.findViewById(R.id.notify_panel_enable);
        settingsButton = view.findViewById(R.id.notify_panel_settings);
        adapter = new NotifyAdapter(items);
        ((ListView) view.findViewById(R.id.notify_panel_list)).setAdapter(adapter);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The buttons and the panel share one listener and are told apart by identity, so
                // a tap anywhere else on the panel opens MainActivity.
                if (v == enableButton) {
                    intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                } else if (v == settingsButton) {
                    intent = new Intent(context, SettingActivity.class);
                } else {
                    intent = new Intent(context, MainActivity.class).setAction("unlock_click");
                }
                // The context is the one passed to bind, which need not be an Activity, and
                // starting an activity from such a context requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        view.setOnClickListener(listener);
        enableButton.setOnClickListener(listener);
        settingsButton.setOnClickListener(listener);
        updatePermissionState(SharedPrefs.getBoolean(context, "notify", false));
    }

    /**
     * The panel's view for LockScreenActivity, with the clock refreshed.
     */
    public View getView() {
        timeHandler.sendEmptyMessage(0);
        return view;
    }

    /**
     * With access, the banner and both buttons are hidden and the no-notifications text is shown.
     * Without access, the buttons are shown with the permission prompt text, and the banner's
     * visibility is left unchanged.
     */
    public void updatePermissionState(Boolean isEnabled) {
        if (isEnabled){
            permissionBanner.setVisibility(View.GONE);
            enableButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            emptyText.setText(context.getResources().getString(R.string.screen_lock_no_notify));
        }else {
            enableButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            emptyText.setText(context.getResources().getString(R.string.screen_lock_no_notify_permission));
        }

    }

    /**
     * Needs bind to have run first. For example, a list of two items hides the empty text and
     * shows the content view and both buttons, while a later empty list hides them all again.
     */
    public void updateItems(List<NotifyItem> items) {
        // 切换到展示通知栏界面
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        // The items are copied into the panel's own list, which is the one the adapter holds, so
        // the caller's list is never handed to the adapter.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
        // The buttons are shown for a filled list and are hidden again just below when the list is
        // empty.
        enableButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        // An empty list brings back the empty text and hides the content view, the banner and both
        // buttons.
        if (this.items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(context.getResources().getString(R.string.screen_lock_no_notify));
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
            permissionBanner.setVisibility(View.GONE);
            enableButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
        }
    }

}
