/*
 * Lists call themes or wallpapers, chosen by the launching intent, and lets the user preview,
 * download and apply one, and turn the call feature on or off. The list comes from loadThemes, and
 * its positions come back through the adapter callbacks onThemeSelected, onDownloadClick and
 * cancelDownload. DownloadService callbacks and a delayed permission check post messages to
 * uiHandler, which updates the list, the repository and the detail page. Turning the feature on
 * passes through permission dialogs and resumes in onActivityResult or handler message 3, with
 * pendingSwitchOn choosing between only switching on and also applying the picked theme.
 * selectedIndex, downloadingIndex, downloading and the SharedPrefs keys "call" and "call_theme"
 * are shared by all these paths.
 */
package com.torteren.led.call.flash.lightalk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.DensityUtil;
import com.torteren.led.call.flash.common.SkinConfig;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.common.ToastUtil;
import com.torteren.led.call.flash.lightalk.adapter.ThemeAdapter;
import com.torteren.led.call.flash.lightalk.model.ThemeInfo;
import com.torteren.led.call.flash.lightalk.data.CallThemeState;
import com.torteren.led.call.flash.lightalk.data.ThemeRepository;
import com.torteren.led.call.flash.notify.util.NotifyPermissions;
import com.torteren.led.call.flash.lightalk.view.CallThemeBackView;
import com.torteren.led.call.flash.lightalk.view.NewGridManager;
import com.torteren.led.call.flash.receiver.NetworkReceiver;
import com.torteren.led.call.flash.service.DownloadService;
import com.torteren.led.call.flash.views.HintDialog;
import com.torteren.led.call.flash.views.PermissionDialog;
import com.phoneflash.led.noncallflash.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter actions, download progress and network changes are all delivered to this activity, so
 * every callback below reads and writes the same fields.
 */
public class LightalkActivity extends BaseActivity implements View.OnClickListener, ThemeAdapter.OnItemActionListener, DownloadService.DownloadListener, NetworkReceiver.NetworkListener {

    private SwitchCompat callSwitch;
    private TextView callThemeNum;
    private TextView callThemeName;
    private ImageView callThemeOpen;
    private ImageView callThemeDefaultBack;
    private ImageView callThemeIcon;
    private CallThemeBackView callThemeBackView;
    private RelativeLayout callThemeBigLayout;
    private RelativeLayout themeBottomLayout;
    private RecyclerView themeRecyclerView;
    private TextView themeSelectButton;
    private ImageView toolbarBack;
    private TextView toolbarTitle;
    /**
     * Holds the repository themes plus the three local entries added in loadThemes. Adapter
     * positions, selectedIndex and downloadingIndex all index into it, so reordering it would make
     * those indexes point at other themes.
     */
    private List<ThemeInfo> themeList;
    private NewGridManager gridManager;
    /**
     * Path and id of the theme being applied. They are set just before checkAndEnableCallTheme and
     * read by applyTheme, which may run later from a permission result.
     */
    private String selectedThemePath;
    private String selectedThemeId;
    private ThemeAdapter themeAdapter;
    /**
     * Position of the theme shown on the detail page; onDownloadClick sets it.
     */
    private int selectedIndex = 0;
    /**
     * -1 when no download result is expected; otherwise the position whose file is downloading,
     * which the handler uses to find the entry to update.
     */
    private int downloadingIndex = -1;
    /**
     * Allows one download at a time. It is set when a download starts and cleared in
     * onDownloadFinished or cancelDownload.
     */
    private boolean downloading = false;
    /**
     * Names for the caller mock-up on the preview. onDownloadClick picks one with nextInt(2),
     * which returns 0 or 1 and so matches these two entries.
     */
    private String[] fakeCallerNames = new String[]{"Martin", "Eilian"};
    /**
     * Mirrors the stored "call" flag and the switch; toggleCallTheme branches on it.
     */
    private boolean callThemeEnabled = false;
    /**
     * True when the intent's "data" extra equals "call"; otherwise the page lists wallpapers. It
     * decides the default entry, the titles and which stats are reported.
     */
    private boolean isCallTheme;
    private NetworkReceiver networkReceiver;
    /**
     * True while an enable started by a switch tap waits on permissions. When the result arrives,
     * true only turns the feature on, while false means a theme was picked and selectedThemePath
     * is applied too.
     */
    private boolean pendingSwitchOn = false;

    /**
     * Messages: 0 means finished, with msg.obj the file path; 1 is progress, with msg.obj the
     * percent; 2 is failure; 3 is the delayed permission recheck. The handler is built with the
     * activity, so it runs on the main thread where views may be touched. onDestroy sets it to
     * null so late callbacks are dropped.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The preview is loaded only when the detail page shows the theme downloaded.
                    if (themeBottomLayout.getVisibility() == View.VISIBLE && selectedIndex == downloadingIndex) {
                        // The placeholder image gives way to the downloaded file, which plays at
                        // the full screen size.
                        callThemeDefaultBack.setVisibility(View.GONE);
                        themeSelectButton.setText(getResources().getString(R.string.theme_use));
                        Point size = DensityUtil.getScreenSize();
                        String filePath = (String) msg.obj;
                        callThemeBackView.load(filePath, size);
                        callThemeBackView.setDisplaySize(size.x, size.y);
                        themeAnimating = true;
                        callAnim(callThemeOpen);
                        // The result is recorded on the list entry and in the repository, then
                        // downloadingIndex is cleared so no later message refers to this entry.
                        ThemeInfo info = themeList.get(downloadingIndex);
                        info.setDownloadState(1);
                        info.setLocalPath(filePath);
                        ThemeRepository.getInstance().saveTheme(info);
                        downloadingIndex = -1;
                        themeAdapter.refresh();
                        // With lockState 0 the remaining hours are added to the button. Integer
                        // division truncates, so 5,400,000 ms becomes 5400 s, then 90 min, then 1
                        // h. Anything under an hour, including a past expiry, is shown as 1.
                        if (info.getLockState() == 0) {
                            Long timeDiff = Long.parseLong(info.getExpireTime()) - SharedPrefs.getLong(LightalkActivity.this, "service_time", 0);
                            Long hours = timeDiff / 1000 / 60 / 60;
                            if (hours < 1) hours = 1L;
                            ToastUtil.show(hours + getResources().getString(R.string.lock_time_tip));
                            String text = getResources().getString(R.string.theme_use) + " " + hours + getResources().getString(R.string.lock_time_tip);
                            themeSelectButton.setText(text);
                        }
                    } else {
                        // The detail page is closed or shows another theme, so only the stored
                        // state and the list are updated, with no preview.
                        ThemeInfo info = themeList.get(downloadingIndex);
                        info.setDownloadState(1);
                        info.setLocalPath((String) msg.obj);
                        ThemeRepository.getInstance().saveTheme(info);
                        downloadingIndex = -1;
                        themeAdapter.refresh();
                    }
                    break;
                case 1:
                    // update download progress in the list and the detail page
                    int percent = (int) msg.obj;
                    // The percent goes on the select button only when the detail page shows the
                    // downloading theme; the list entry is found by theme id.
                    if (selectedIndex == downloadingIndex) themeSelectButton.setText(percent + "%");
                    themeAdapter.updateProgress(percent, themeList.get(downloadingIndex).getId());
                    // Returns rather than breaks, so resetDownloadIfIdle below is skipped on each
                    // progress tick.
                    return;
                case 2:
                    // download failed: show toast, reset all download states
                    ToastUtil.show(R.string.download_error);
                    // Clears the list's download progress and resets the button text, then hides
                    // the button until onDownloadClick decides again.
                    themeAdapter.clearDownload();
                    themeSelectButton.setText(getResources().getString(R.string.theme_download));
                    themeSelectButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    // Runs after the floating-window settings result. With that permission held,
                    // notification listener access is still required above KITKAT; if it is
                    // missing, a second dialog asks for it and this flow stops there.
                    if (DensityUtil.hasFloatPermission(LightalkActivity.this)) {
                        StatReporter.reportEvent("permission_float_open");
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !NotifyPermissions.isListenerEnabled(LightalkActivity.this)) {
                            PermissionDialog dialog = new PermissionDialog(LightalkActivity.this, PermissionDialog.TYPE_NOTIFY);
                            dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void cancel() {
                                    ToastUtil.show(R.string.dialog_permission_fail);
                                }

                            });
                            dialog.show();
                            dialog.setPrimaryType(PermissionDialog.TYPE_NOTIFY);
                            dialog.setSecondaryType(PermissionDialog.TYPE_FLOAT);
                            StatReporter.reportEvent("permission_dialog_notify_open");
                        } else {
                            // Both permissions are held, so the feature is stored as on. A theme
                            // pick applies the chosen theme. A switch tap only checks the switch,
                            // and shows a tip when nothing is stored under "call_theme".
                            SharedPrefs.putBoolean(LightalkActivity.this, "call", true);
                            if (!pendingSwitchOn) {
                                callThemeEnabled = true;
                                callSwitch.setChecked(true);
                                applyTheme();
                            } else {
                                pendingSwitchOn = false;
                                callThemeEnabled = true;
                                callSwitch.setChecked(true);
                                StatReporter.reportEvent("setting_open_call");
                                String useTheme = SharedPrefs.getString(LightalkActivity.this, "call_theme");
                                if (!TextUtils.isEmpty(useTheme)) {
                                    return;
                                } else {
                                    ToastUtil.show(R.string.open_call_theme_tip);
                                }
                            }
                        }
                    } else {
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }
                    return;
                default:
                    return;
            }
            // Reached only by cases 0 and 2; cases 1 and 3 return early.
            themeAdapter.resetDownloadIfIdle();
        }
    };
    /**
     * Keeps the preview bounce looping. It is set when a preview is shown and cleared when the
     * list returns or the activity is destroyed.
     */
    private boolean themeAnimating = false;
    /**
     * The newest bounce set; the listener of an older set compares itself with this field and
     * stops restarting.
     */
    private AnimatorSet callAnimSet;


    /**
     * Enables the call theme for selectedThemePath. Permissions are checked only while the stored
     * "call" flag is false: floating-window permission first, then notification listener access
     * above KITKAT. Each missing case opens a PermissionDialog and returns. The flow resumes in
     * onActivityResult or message 3, which apply the theme because pendingSwitchOn is false. If
     * the flag is already true, or both permissions are held, the theme is applied at once.
     */
    private void checkAndEnableCallTheme() {
        // A theme pick, not a switch tap, whatever an earlier unfinished tap left.
        pendingSwitchOn = false;
        if (!SharedPrefs.getBoolean(this, "call", false)) {
            if (!DensityUtil.hasFloatPermission(this)) {
                // If listener access is already held, the dialog asks only for the floating
                // window; otherwise it asks for both, and both open events are reported.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && NotifyPermissions.isListenerEnabled(this)) {
                    PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_FLOAT);
                    dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }

                    });
                    dialog.show();
                    dialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                    dialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                    StatReporter.reportEvent("permission_dialog_float_open");
                } else {
                    PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_BOTH);
                    dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }

                    });
                    dialog.show();
                    dialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                    dialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                    StatReporter.reportEvent("permission_dialog_float_open");
                    StatReporter.reportEvent("permission_dialog_notify_open");
                }
                return;
            }
            // Only notification listener access is missing here, so the dialog leads with it and
            // names the floating window second.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !NotifyPermissions.isListenerEnabled(this)) {
                PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_NOTIFY);
                dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void cancel() {
                        ToastUtil.show(R.string.dialog_permission_fail);
                    }

                });
                dialog.show();
                dialog.setPrimaryType(PermissionDialog.TYPE_NOTIFY);
                dialog.setSecondaryType(PermissionDialog.TYPE_FLOAT);
                StatReporter.reportEvent("permission_dialog_notify_open");
                return;
            } else {
                // On KITKAT and lower, floating-window permission alone is enough.
                SharedPrefs.putBoolean(this, "call", true);
            }
        }
        callThemeEnabled = true;
        callSwitch.setChecked(true);
        StatReporter.reportEvent("setting_open_call");
        applyTheme();
    }

    /**
     * Stores selectedThemePath under "call_theme", which onDownloadClick and toggleCallTheme read
     * back. It reports the use to the call-theme or wallpaper stat, and hides the select button
     * because the shown theme is now the applied one.
     */
    private void applyTheme() {
        SharedPrefs.putString(this, "call_theme", selectedThemePath);
        StatReporter.reportEvent("setting_open_call");
        Toast.makeText(this, getResources().getString(R.string.theme_select), Toast.LENGTH_SHORT).show();
        themeAdapter.refresh();
        if (isCallTheme) {
            StatReporter.reportThemeUse(selectedThemeId);
        } else {
            StatReporter.reportWallpaperUse(selectedThemeId);
        }
        themeSelectButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Goes back from the detail page to the grid. The preview view is released only for a
     * downloaded theme, since only then was a file loaded into it. Clearing themeAnimating ends
     * the bounce after its current cycle.
     */
    private void showThemeList() {
        themeRecyclerView.setVisibility(View.VISIBLE);
        themeBottomLayout.setVisibility(View.GONE);
        callThemeBigLayout.setVisibility(View.GONE);
        ThemeInfo info = themeList.get(selectedIndex);
        if (info.getDownloadState() == 1) {
            callThemeBackView.release();
            themeAnimating = false;
        }
    }

    /**
     * Handles a tap on the switch. SwitchCompat flips its checked state before onClick runs, so
     * each branch first sets the state the switch should show until the outcome is known: on while
     * the disable confirmation is open, off while permissions are missing.
     */
    private void toggleCallTheme() {
        if (callThemeEnabled) {
            pendingSwitchOn = false;
            callSwitch.setChecked(true);
            HintDialog dialog = new HintDialog(this, getResources().getString(R.string.dialog_calltheme_cancel), R.mipmap.set_icon_calltheme);
            dialog.setListener(new HintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    // Turning off also clears "call_theme", so a later enable by switch shows the
                    // tip asking for a theme.
                    callThemeEnabled = false;
                    callSwitch.setChecked(false);
                    SharedPrefs.putBoolean(LightalkActivity.this, "call", false);
                    StatReporter.reportEvent("setting_close_call");
                    SharedPrefs.putString(LightalkActivity.this, "call_theme", "");
                    themeAdapter.refresh();
                }

                @Override
                public void cancel() {
                }

            });
            dialog.showWithButtons(getString(R.string.dialog_insist), getString(R.string.dialog_later));
        } else {
            // Floating-window permission is missing, and the dialog is chosen as in
            // checkAndEnableCallTheme. pendingSwitchOn stays true from onClick, so the later
            // result only switches the feature on.
            if (!DensityUtil.hasFloatPermission(this)) {
                callSwitch.setChecked(false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && NotifyPermissions.isListenerEnabled(this)) {
                    PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_FLOAT);
                    dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }

                    });
                    dialog.show();
                    dialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                    dialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                    StatReporter.reportEvent("permission_dialog_float_open");
                } else {
                    PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_BOTH);
                    dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }

                    });
                    dialog.show();
                    dialog.setPrimaryType(PermissionDialog.TYPE_FLOAT);
                    dialog.setSecondaryType(PermissionDialog.TYPE_NOTIFY);
                    StatReporter.reportEvent("permission_dialog_float_open");
                    StatReporter.reportEvent("permission_dialog_notify_open");
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !NotifyPermissions.isListenerEnabled(this)) {
                    PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.TYPE_NOTIFY);
                    dialog.setListener(new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }

                    });
                    dialog.show();
                    dialog.setPrimaryType(PermissionDialog.TYPE_NOTIFY);
                    dialog.setSecondaryType(PermissionDialog.TYPE_FLOAT);
                    StatReporter.reportEvent("permission_dialog_notify_open");
                    return;
                }
                // All permissions are held, so the feature is enabled at once. This path stores no
                // theme; the tip asks for one when none is stored.
                pendingSwitchOn = false;
                callThemeEnabled = true;
                callSwitch.setChecked(true);
                SharedPrefs.putBoolean(this, "call", true);
                StatReporter.reportEvent("setting_open_call");
                String useTheme = SharedPrefs.getString(this, "call_theme");
                if (TextUtils.isEmpty(useTheme)) ToastUtil.show(R.string.open_call_theme_tip);
            }
        }
    }

    /**
     * Binds the views and builds the list. themeList must be filled by loadThemes before the
     * adapter is created, because the span lookup reads it on every layout pass. The switch starts
     * from the stored "call" flag.
     */
    private void initViews() {
        DownloadService.start(this);
        isCallTheme = TextUtils.equals(getIntent().getStringExtra("data"), "call");
        themeList = new ArrayList<>();
        callSwitch = findViewById(R.id.setting_call);
        callThemeOpen = findViewById(R.id.call_theme_open);
        callThemeNum = findViewById(R.id.call_theme_num);
        callThemeName = findViewById(R.id.call_theme_name);
        callThemeDefaultBack = findViewById(R.id.call_theme_default_back);
        callThemeIcon = findViewById(R.id.call_theme_icon);
        callThemeBackView = findViewById(R.id.call_theme_back);
        callThemeBigLayout = findViewById(R.id.call_theme_big_re);
        themeBottomLayout = findViewById(R.id.call_theme_btre);
        themeRecyclerView = findViewById(R.id.call_theme_recyclerview);
        themeSelectButton = findViewById(R.id.call_theme_select);
        toolbarBack = findViewById(R.id.toolbar_back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        themeSelectButton.setOnClickListener(this);
        callSwitch.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        if (isCallTheme) {
            StatReporter.reportEvent("call_theme_in");
            toolbarTitle.setText(getString(R.string.call_theme_title));
        } else {
            StatReporter.reportEvent("wallpaper_in");
            toolbarTitle.setText(getString(R.string.wallpaper_theme_title));
        }
        // A two-column grid; getSpanSize below decides whether a row holds one or two entries.
        gridManager = new NewGridManager(this, 2);
        // theme cells take one column, all other rows span the full width
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ThemeInfo info = themeList.get(position);
                // An entry with goodFlag 3, such as the built-in default, takes one of the two
                // columns. Any other flag, such as 4 or 1 on the inserted entries, fills a whole
                // row.
                if (info.getGoodFlag() == 3) {
                    return 1;
                }
                return 2;
            }
        });
        themeRecyclerView.setLayoutManager(gridManager);
        loadThemes();
        themeAdapter = new ThemeAdapter(this, themeList, this);
        themeRecyclerView.setAdapter(themeAdapter);
        callThemeEnabled = SharedPrefs.getBoolean(this, "call", false);
        callSwitch.setChecked(callThemeEnabled);
    }

    /**
     * Builds the list from the repository themes, a built-in default at position 0 already marked
     * downloaded with a bundled local path, an entry with goodFlag 4 at index 2, and a goodFlag 1
     * entry with the "more" title at the end. With repository themes A, B and C, the list [D, A,
     * B, C] becomes [D, A, M4, B, C, M1]. With none, [D] has size 1, so M4 is appended: [D, M4,
     * M1].
     */
    private void loadThemes() {
        themeList.addAll(ThemeRepository.getInstance().loadThemes(isCallTheme));
        ThemeInfo moreInfo = new ThemeInfo();
        moreInfo.setGoodFlag(4);
        if (isCallTheme) {
            ThemeInfo defaultV = new ThemeInfo();
            defaultV.setImageKey("defaultimg");
            defaultV.setOffsetX(0);
            defaultV.setSyncFlag(0);
            defaultV.setImageUrl("defaultvideourl");
            defaultV.setDownloadState(1);
            defaultV.setLocalPath(CallThemeState.VIDEO_DIR + "defaultvideo.mp4");
            defaultV.setGoodFlag(3);
            defaultV.setTitle("Bubble");
            defaultV.setMediaType("video");
            // lockState 1 keeps the default out of the remaining-hours paths, which run only for
            // lockState 0.
            defaultV.setLockState(1);
            defaultV.setPrice("0");
            themeList.add(0, defaultV);
        } else {
            ThemeInfo defaultP = new ThemeInfo();
            defaultP.setImageKey("defaultimg2");
            defaultP.setOffsetX(0);
            defaultP.setSyncFlag(0);
            defaultP.setImageUrl("defaultimgurl");
            defaultP.setDownloadState(1);
            defaultP.setLocalPath(CallThemeState.IMAGE_DIR + "defaultimg.jpg");
            defaultP.setGoodFlag(3);
            defaultP.setTitle("Chicken");
            defaultP.setMediaType("img");
            defaultP.setLockState(1);
            defaultP.setPrice("0");
            defaultP.setHeadImage("defaulthead");
            themeList.add(0, defaultP);
        }
        // add(2, ...) needs at least two entries. With one or two entries, appending gives the
        // only valid place or the same place.
        if (themeList.size() <= 2) {
            themeList.add(moreInfo);
        } else {
            themeList.add(2, moreInfo);
        }
        ThemeInfo moreButtonInfo = new ThemeInfo();
        moreButtonInfo.setGoodFlag(1);
        moreButtonInfo.setTitle(isCallTheme ? getResources().getString(R.string.call_theme_more) : getResources().getString(R.string.wallpaper_theme_more));
        themeList.add(moreButtonInfo);
    }

    /**
     * Adapter callback for a tap on an entry; entries with an empty or missing local path are
     * ignored. A downloaded theme is applied through checkAndEnableCallTheme. Otherwise a download
     * starts unless one is running, and its outcome reaches the handler as message 0 or 2.
     */
    @Override
    public void onThemeSelected(int position) {
        ThemeInfo info = themeList.get(position);
        if (TextUtils.isEmpty(info.getLocalPath())) return;
        if (info.getDownloadState() == 1) {
            selectedThemePath = info.getLocalPath();
            selectedThemeId = info.getId();
            checkAndEnableCallTheme();
        } else {
            if (downloading) return;
            // downloadingIndex is set before the call so the progress and completion messages find
            // this entry.
            downloadingIndex = position;
            downloading = true;
            if (info.getGoodFlag() == 1) StatReporter.reportEvent("good_theme_download");
            // The folder follows the media type; cancel uses the same folder to reach the same
            // download.
            CallThemeState.download(this, CallThemeState.dirFor(info), info);
        }
    }

    /**
     * Sends the outcome to the handler as message 0 with the path, or as message 2. downloading is
     * cleared here, before the handler runs, so a new download may start while this result is
     * still queued.
     */
    @Override
    public void onDownloadFinished(String path, Boolean success) {
        if (success) {
            if (uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = path;
                uiHandler.sendMessage(msg);
            }
        } else {
            if (uiHandler != null) uiHandler.sendEmptyMessage(2);
        }
        downloading = false;
    }

    /**
     * Sends each percent as message 1; nothing is sent once onDestroy has set the handler to null.
     */
    @Override
    public void onDownloadProgress(int percent) {
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = percent;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Opens the detail page for an entry with a caller mock-up. A downloaded theme plays its file
     * under the bouncing answer icon. Otherwise a cover image loads and, if no download is
     * running, this entry's download starts while the button shows its progress.
     */
    @Override
    public void onDownloadClick(int position) {
        ThemeInfo info = themeList.get(position);
        if (TextUtils.isEmpty(info.getLocalPath())) return;
        themeBottomLayout.setVisibility(View.VISIBLE);
        themeRecyclerView.setVisibility(View.GONE);
        selectedIndex = position;
        callThemeBigLayout.setVisibility(View.VISIBLE);
        Random rand = new Random();
        callThemeName.setText(fakeCallerNames[rand.nextInt(2)]);
        callThemeNum.setText("55501234XX");
        if (info.getDownloadState() == 1) {
            callThemeDefaultBack.setVisibility(View.GONE);
            String text = getResources().getString(R.string.theme_use);
            // Same remaining-hours rule as the handler: 7,200,000 ms gives 2 h, and anything under
            // an hour shows 1.
            if (info.getLockState() == 0) {
                Long timeDiff = Long.parseLong(info.getExpireTime()) - SharedPrefs.getLong(this, "service_time", 0);
                Long hours = timeDiff / 1000 / 60 / 60;
                if (hours < 1) hours = 1L;
                ToastUtil.show(hours + getResources().getString(R.string.lock_time_tip));
                text += " " + hours + getResources().getString(R.string.lock_time_tip);
            }
            themeSelectButton.setText(text);
            Point size = DensityUtil.getScreenSize();
            callThemeBackView.load(info.getLocalPath(), size);
            themeAnimating = true;
            callAnim(callThemeOpen);
            callThemeBackView.setDisplaySize(size.x, size.y);
        } else {
            // While this entry's own download runs, the button stays visible to show progress;
            // during another entry's download it is hidden.
            if (downloadingIndex == selectedIndex) {
                themeSelectButton.setVisibility(View.VISIBLE);
            } else {
                themeSelectButton.setVisibility(View.INVISIBLE);
            }
            callThemeDefaultBack.setVisibility(View.VISIBLE);
            // Clears the previous entry's cover so it does not show while the new one loads.
            callThemeDefaultBack.setImageBitmap(null);
            RequestCreator request;
            // An image URL of "defaultimg" loads a bundled drawable instead of a network image.
            if (TextUtils.equals("defaultimg", info.getImageUrl())) {
                request = Picasso.with(this).load(R.drawable.defaultvideoimg);
            } else {
                request = Picasso.with(this).load(info.getImageUrl());
            }
            // RGB_565 stores two bytes per pixel instead of four for the cover bitmap.
            request.config(Bitmap.Config.RGB_565);
            request.into(callThemeDefaultBack);
            // Another download is running, so the page shows the cover but starts nothing.
            if (downloading) return;
            themeSelectButton.setVisibility(View.VISIBLE);
            downloadingIndex = selectedIndex;
            downloading = true;
            if (info.getGoodFlag() == 1) StatReporter.reportEvent("good_theme_download");
            themeSelectButton.setText(getResources().getString(R.string.theme_downloading));
            CallThemeState.download(this, CallThemeState.dirFor(info), info);
        }
        if (!TextUtils.isEmpty(info.getIconUrl())) {
            RequestCreator iconRequest = Picasso.with(this).load(info.getIconUrl());
            iconRequest.config(Bitmap.Config.RGB_565);
            iconRequest.into(callThemeIcon);
        }
        // Runs after either branch unless the early return above fired, so it sets the final
        // visibility: hidden when this entry's path is the one stored as applied, shown otherwise.
        if (TextUtils.equals(info.getLocalPath(), SharedPrefs.getString(this, "call_theme"))) {
            themeSelectButton.setVisibility(View.INVISIBLE);
        } else {
            themeSelectButton.setVisibility(View.VISIBLE);
        }
        // A syncFlag of 1 is cleared once the entry has been opened, and the change is saved back.
        if (info.getSyncFlag() == 1) {
            info.setSyncFlag(0);
            ThemeRepository.getInstance().saveTheme(info);
        }
        themeAdapter.refresh();
        if (isCallTheme) {
            StatReporter.reportThemeLook(info.getId());
        } else {
            StatReporter.reportWallpaperLook(info.getId());
        }
    }

    /**
     * Moves the view up 200 px and back twice in each 2000 ms cycle. The end listener restarts it
     * while themeAnimating is true and no newer loop has started, so clearing that flag stops the
     * loop after the current cycle.
     */
    public void callAnim(View target) {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Storing the newest set here makes the end listener of any earlier set stop restarting,
        // so opening another preview never leaves two loops on the same view.
        callAnimSet = animatorSet;
        ObjectAnimator upAndDown = ObjectAnimator.ofFloat(target, "translationY", 0.0F, -200.0F, 0.0F, -200.0F, 0.0F);
        animatorSet.playTogether(upAndDown);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (themeAnimating && animatorSet == callAnimSet) {
                    animatorSet.setDuration(2000).start();
                }
            }
        });
        animatorSet.setDuration(2000).start();
    }

    /**
     * Adapter request to stop the running download; it does nothing when none runs. The entry
     * comes from downloadingIndex and the folder from dirFor, matching how the download started.
     */
    @Override
    public void cancelDownload() {
        if (downloading) {
            downloading = false;
            ThemeInfo info = themeList.get(downloadingIndex);
            CallThemeState.cancelDownload(this, CallThemeState.dirFor(info), info);
        }
    }

    /**
     * Result codes are ignored; each request code starts a fresh check. Code 1 rechecks on a
     * background thread through PermissionCheckTask and message 3. Code 3 checks listener access
     * directly and does not recheck the floating-window permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) new Thread(new PermissionCheckTask()).start();
        if (requestCode == 3) {
            // re-check notification listener access and enable the call theme
            if (NotifyPermissions.isListenerEnabled(this)) {
                StatReporter.reportEvent("permission_notify_open");
                SharedPrefs.putBoolean(this, "call", true);
                // True means the switch started this, so only the switch turns on. False means a
                // theme pick started it, so selectedThemePath is applied too.
                if (pendingSwitchOn) {
                    pendingSwitchOn = false;
                    callThemeEnabled = true;
                    callSwitch.setChecked(true);
                    StatReporter.reportEvent("setting_open_call");
                    String useTheme = SharedPrefs.getString(this, "call_theme");
                    if (TextUtils.isEmpty(useTheme)) ToastUtil.show(R.string.open_call_theme_tip);
                } else {
                    callThemeEnabled = true;
                    callSwitch.setChecked(true);
                    StatReporter.reportEvent("setting_open_call");
                    applyTheme();
                }
            } else {
                ToastUtil.show(R.string.dialog_permission_fail);
            }
        }
    }

    /**
     * Every back exit sets result code 110 with an "adtId" extra; the toolbar button does the same
     * with its own value.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("adtId", "1585");
        setResult(110, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the detail page shows, any key, not only back, returns to the list, and super is
        // not called, so the activity stays open. On the list, keys get the default handling.
        if (themeRecyclerView.getVisibility() == View.GONE) {
            SkinConfig.refreshTimestamp(this, "1585");
            showThemeList();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // On the detail page the toolbar button returns to the list; on the list it
                // finishes the activity with result 110.
                if (themeRecyclerView.getVisibility() == View.GONE) {
                    SkinConfig.refreshTimestamp(this, "1583");
                    showThemeList();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("adtId", "1583");
                setResult(110, intent);
                finish();
                return;
            case R.id.setting_call:
                // Marks this enable as a switch tap before toggleCallTheme, so a later permission
                // result does not apply a theme.
                pendingSwitchOn = true;
                toggleCallTheme();
                return;
            case R.id.call_theme_select:
                // Ignored while any download runs. A locked entry (lockState 0) only shows its
                // remaining hours, and a downloaded entry is applied. Any other entry only
                // refreshes the timestamp.
                if (downloading) return;
                ThemeInfo info = themeList.get(selectedIndex);
                if (info.getLockState() == 0) {
                    Long timeDiff = Long.parseLong(info.getExpireTime()) - SharedPrefs.getLong(this, "service_time", 0);
                    Long hours = timeDiff / 1000 / 60 / 60;
                    if (hours < 1) hours = 1L;
                    ToastUtil.show(hours + getResources().getString(R.string.lock_time_tip));
                    return;
                }
                if (info.getDownloadState() == 1) {
                    selectedThemePath = info.getLocalPath();
                    selectedThemeId = info.getId();
                    checkAndEnableCallTheme();
                    SkinConfig.refreshTimestamp(this, "1575");
                    return;
                } else if (info.getLockState() == 0) {
                    Long timeDiff = Long.parseLong(info.getExpireTime()) - SharedPrefs.getLong(this, "service_time", 0);
                    Long hours = timeDiff / 1000 / 60 / 60;
                    if (hours < 1) hours = 1L;
                    ToastUtil.show(hours + getResources().getString(R.string.lock_time_tip));
                    return;
                }
                SkinConfig.refreshTimestamp(this, "1575");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightalk);
        // initViews needs the inflated layout, so it must follow setContentView.
        initViews();
        b.a.a.a.a_2.a();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Download and permission callbacks that arrive after this point find no handler and are
        // dropped.
        uiHandler = null;
        // The preview loop ends with its current cycle.
        themeAnimating = false;
        // A download still running for the entry at downloadingIndex is cancelled through the same
        // folder it started in.
        if (downloading) {
            ThemeInfo info = themeList.get(downloadingIndex);
            CallThemeState.cancelDownload(this, CallThemeState.dirFor(info), info);
        }
    }

    @Override
    protected void onPause() {
        // The receiver is registered only between onResume and onPause, so network changes are
        // seen only while the page is in front. Both its listener registration and the system
        // registration are undone here.
        networkReceiver.unregister();
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The receiver is created once and reused; each resume registers it again for
        // connectivity-change broadcasts.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        networkReceiver.register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        super.onResume();
    }

    /**
     * Runs on its own thread. It waits 500 ms after the settings screen returns, then sends
     * message 3 so that the check and the view updates run on the handler. If onDestroy has set
     * the handler to null in the meantime, the resulting exception is caught and printed.
     */
    private class PermissionCheckTask implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                uiHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
