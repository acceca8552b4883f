/*
 * Runs the main flashlight screen. The on/off state lives in FlashlightController's static
 * modesEnabled flag, which the light button, the shake detector and the "light_bg_toggle"
 * broadcast all flip through toggleLight. A horizontally looping RecyclerView picks a mode string
 * from modes and passes it to FlashlightController.setMode. onCreate runs its setup in a fixed
 * order (layout, views, red dots, click listeners, shake detector, receivers); onResume rebinds
 * the indicator and restarts shake detection, and onDestroy stops it and unregisters both
 * receivers. Drawer items open other screens, several of them for a result that onActivityResult
 * turns into skin refreshes, permission prompts or finishing the screen.
 */
package com.torteren.led.call.flash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ads.sdk.core.api.AdManager;

import com.torteren.led.call.flash.activity.FeedBackActivity2;
import com.torteren.led.call.flash.activity.GuideDialog;
import com.torteren.led.call.flash.activity.PrivacyActivity;
import com.torteren.led.call.flash.activity.SettingActivity;
import com.torteren.led.call.flash.application.MainApplication;
import com.torteren.led.call.flash.business.flashlight.ColorScreenActivity;
import com.torteren.led.call.flash.business.flashlight.FlashSkinActivity;
import com.torteren.led.call.flash.common.DensityUtil;
import com.torteren.led.call.flash.common.FlashlightController;
import com.torteren.led.call.flash.common.LinkUtils;
import com.torteren.led.call.flash.common.ShakeDetector;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.common.SkinConfig;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.common.ToastUtil;
import com.torteren.led.call.flash.lightalk.LightalkActivity;
import com.torteren.led.call.flash.lightalk.state.LightalkState;
import com.torteren.led.call.flash.notify.NotifyPanel;
import com.torteren.led.call.flash.notify.util.NotifyPermissions;
import com.torteren.led.call.flash.views.HintDialog;
import com.torteren.led.call.flash.views.RateDialog;
import com.phoneflash.led.noncallflash.R;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context appContext;
    /**
     * 摇一摇
     */
    public ShakeDetector shakeDetector;
    /**
     * Fetched in onCreate before setupShakeDetector, so the shake and idle-scroll callbacks can
     * use it: a 200 ms buzz on shake and a 50 ms one when a mode is picked while the light is on.
     */
    private Vibrator vibrator;
    private DrawerLayout drawerLayout;

    //底部灯光数据
    private String[] modes = {"3", "Party", "0", "SOS", "1", "2"};
    /**
     * Mode last chosen on this screen, handed to FlashlightController.setMode when the light turns
     * on; the bottom list fills it from modes, whose order matters because the scroll math maps
     * adapter positions to modes[position % 6].
     */
    private String mode = "0"; //string模式

    /**
     * Kept as fields so the idle scroll listener and LightToggleReceiver can read and set the
     * first visible position of the looping list.
     */
    private RecyclerView lightRecycler;
    private LinearLayoutManager layoutManager;

    private RelativeLayout adView; //广告

    //灯光背景
    private TextView phoneText;
    private ImageView lightOpenView;
    private ImageView lightBgView;
    private ImageView lightView;

    /**
     * Set only when showLowBatteryDialog shows its dialog, and nothing in this class sets it back,
     * so that dialog appears at most once per activity instance.
     */
    private boolean lowBatteryShown = false;
    private HintDialog lowBatteryDialog; //低电量提示
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; the two must stay
     * paired.
     */
    private BatteryReceiver batteryReceiver;  //电池广播
    private LightToggleReceiver lightReceiver; //开关灯广播
    /**
     * Looked up in initViews with R.id.toolbar_red_point, the same id initRedDots uses for
     * toolbarRedPoint, so both fields point at one view.
     */
    private View toolbarRedDot;//顶部菜单红点
    private View toolbarRedPoint;//顶部红点
    private View menuRedPoint; //menu View
    private ImageView flashStar; //闪动的星星


    //首次开灯时的引导弹窗
    GuideDialog firstLaunchDialog;

    /**
     * 初始化布局
     */
    private void initViews() {
        //抽屉布局
        drawerLayout = findView(R.id.main_drawerlayout);

        //广告
        adView = findView(R.id.main_ad);

        //部分信息
        phoneText = findView(R.id.home_phone_text);
        lightOpenView = findView(R.id.main_light_open); // 灯打开按钮ImageView
        lightBgView = findView(R.id.main_light_bg);
        lightView = findView(R.id.home_light_view);
        // Must be assigned before animateFlashStar runs at the end of this method, because that
        // animation targets this view.
        flashStar = findView(R.id.home_flash_star);

        //部分状态图标
        toolbarRedDot = findView(R.id.toolbar_red_point);

        //打开星星闪动图标
        animateFlashStar();

        //底部模式滑动列表
        setupLightRecycler();
    }


    //注册一系列广播
    private void registerBatteryReceiver() {//接收电池广播，提示电池不足
        // BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
        // state right after registering; BATTERY_LOW passes the filter, but BatteryReceiver
        // ignores every action except BATTERY_CHANGED.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.BATTERY_LOW");
        batteryReceiver = new BatteryReceiver();
        this.registerReceiver(this.batteryReceiver, intentFilter);
    }

    private void registerLightReceiver() { //开关灯
        // Both custom actions go to LightToggleReceiver, which branches on the action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("light_toggle");
        intentFilter.addAction("light_bg_toggle");
        lightReceiver = new LightToggleReceiver();
        this.registerReceiver(this.lightReceiver, intentFilter);
    }

    //摇一摇回调，开关灯
    private void setupShakeDetector() {
        // The detector is created here but only listens once onResume calls start.
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            public void onShake() {
                // The "shake" setting is read on every shake and defaults to true when unset, so
                // shaking toggles the light until the user turns it off.
                if (SharedPrefs.getBoolean(appContext, "shake", true)) {
                    StatReporter.reportEvent("use_shake"); //摇一摇
                    vibrator.vibrate(200L);
                    animateFlashText();
                    toggleLight();
                }

            }
        });

    }

    //广告1
    private void showLightAd() {
        // showLightAd and showMainAd both just call AdManager.trigger() with no arguments; they
        // differ only in where they are called (turning the light on versus clicking the ad view).
        AdManager.trigger();
    }

    //广告2
    private void showMainAd() {
        AdManager.trigger();
    }


    /**
     * A new HintDialog is built on each call; confirming dismisses it and cancelling does nothing.
     * BatteryReceiver calls this only while lowBatteryShown is false, and setting that flag here
     * blocks later calls.
     */
    private void showLowBatteryDialog() {
        this.lowBatteryDialog = new HintDialog(this, this.getString(R.string.dialog_low_battery), R.drawable.window_icon_battery);
        this.lowBatteryDialog.setListener(new HintDialog.HintDialogListener() {
            public void onConfirm() {
                lowBatteryDialog.dismiss();
            }

            public void cancel() {
            }
        });
        if (this.lowBatteryDialog != null && !this.lowBatteryDialog.isShowing()) {
            this.lowBatteryDialog.setButtonText(this.getString(R.string.dialog_get));
            this.lowBatteryDialog.show();
            this.lowBatteryShown = true;
        }

    }

    private void animateFlashText() {
        // Swings the phone label 100 px left, 100 px right and back to 0 over one second with a
        // bounce; shake and the "light_bg_toggle" broadcast both play it as feedback before
        // toggling.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.phoneText, "translationX", 0.0F, -100.0F, 100.0F, 0.0F);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(1000L);
        animator.start();
    }

    /**
     * The star's alpha dips twice within one second. The listener restarts the animation after
     * each end until the activity is destroyed, so the blinking repeats every 3 s: 1 s of blinking
     * and a 2 s pause.
     */
    private void animateFlashStar() {
        ObjectAnimator starAnimator = ObjectAnimator.ofFloat(this.flashStar, "alpha", 1.0F, 0.2F, 1.0F, 0.2F, 1.0F);
        starAnimator.setDuration(1000L);
        starAnimator.start();
        starAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (isDestroyed()) {
                    return;
                }
                // The start delay only affects restarts, so the first blink begins at once and
                // every later one after a 2 s pause.
                starAnimator.setStartDelay(2000L);
                starAnimator.start();
            }
        });
    }

    //更新灯光图片
    private void updateLightImages() {
        // Syncs the three light images with FlashlightController.modesEnabled, which can change
        // outside this screen; it runs from onResume, after the skin picker returns and on the
        // "light_toggle" broadcast. The background drawable comes from SkinConfig for the current
        // skin.
        if (FlashlightController.modesEnabled) {
            this.lightOpenView.setImageDrawable(this.getResources().getDrawable(R.drawable.home_light_on));
            this.lightBgView.setImageDrawable(this.getResources().getDrawable(SkinConfig.getLightSkinDrawable(this.appContext)));
            this.lightView.setImageDrawable(MainApplication.getInstance().getResources().getDrawable(R.drawable.small_light_on));
        } else {
            this.lightOpenView.setImageDrawable(this.getResources().getDrawable(R.drawable.home_light_off));
            this.lightBgView.setImageDrawable(this.getResources().getDrawable(SkinConfig.getDarkSkinDrawable(this.appContext)));
            this.lightView.setImageDrawable(MainApplication.getInstance().getResources().getDrawable(R.drawable.small_light_un));
        }

    }

    /**
     * Flips the static modesEnabled flag and the two main images; lightView is left for
     * updateLightImages. Turning on first triggers an ad and then starts the controller with the
     * mode field, while turning off stops it. In both directions SOS returns early, so only
     * non-SOS toggles reach the SkinConfig timestamp refresh.
     */
    private void toggleLight() {
        if (FlashlightController.modesEnabled) {
            FlashlightController.modesEnabled = false;
            lightOpenView.setImageDrawable(getResources().getDrawable(R.drawable.home_light_off));
            lightBgView.setImageDrawable(getResources().getDrawable(SkinConfig.getDarkSkinDrawable(appContext)));
            FlashlightController.getInstance().stop();
            if (mode.equals("SOS")) {
                return;
            }
        } else {
            showLightAd();
            FlashlightController.modesEnabled = true;
            lightOpenView.setImageDrawable(getResources().getDrawable(R.drawable.home_light_on));
            lightBgView.setImageDrawable(getResources().getDrawable(SkinConfig.getLightSkinDrawable(appContext)));
            FlashlightController.getInstance().setMode(mode);
            if (mode.equals("SOS")) {
                return;
            }
        }

        // The same fixed tag "1577" is passed by the idle-scroll listener; onActivityResult passes
        // the "adtId" extra instead.
        SkinConfig.refreshTimestamp(this, "1577");
    }

    //按启动意图的 action 跳转
    private void handleLaunchIntent(Intent intent) {
        // A null or empty action does nothing. An unmatched action leaves target at -1. This runs
        // from both onCreate and onNewIntent.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            Intent launchIntent;
            int target = -1;
            // E.g. action "call" gives target 0 and opens LightalkActivity with data "call", and
            // "flash" gives target 1 and opens ColorScreenActivity.
            switch (action) {
                case "unlock_click":
                    target = 2;
                    break;
                case "call":
                    target = 0;
                    break;
                case "flash":
                    target = 1;
            }

            // Target 2 ("unlock_click") only reports the click and stays on this screen.
            switch (target) {
                case 0:
                    launchIntent = new Intent(this, LightalkActivity.class);
                    launchIntent.putExtra("data", "call");
                    this.startActivity(launchIntent);
                    break;
                case 1:
                    launchIntent = new Intent(this, ColorScreenActivity.class);
                    this.startActivity(launchIntent);
                    break;
                case 2:
                    StatReporter.reportEvent("notify_click");
                    break;
            }
        }
    }

    /**
     * Linear search for FlashlightController.currentMode in modes; e.g. "SOS" gives 3. A mode not
     * in the list, including null or "", falls back to index 0, which is "3".
     */
    private int findSelectedModeIndex() { //当前模式下标
        for (int i = 0; i < this.modes.length; ++i) {
            if (this.modes[i].equals(FlashlightController.currentMode)) {
                return i;
            }
        }

        return 0;
    }

    //侧边菜单红点
    private void initRedDots() {
        // Must run after initViews, which sets toolbarRedDot; the "dot_menu_left" flag read below
        // is only set when the menu button is first tapped in onClick, so the dot shows until
        // then.
        this.toolbarRedPoint = this.findView(R.id.toolbar_red_point);
        this.menuRedPoint = this.findView(R.id.menu_toolbar_red_point);
        if (!SharedPrefs.getBoolean(this.appContext, "dot_menu_left", false)) {
            this.toolbarRedDot.setVisibility(View.VISIBLE);
            StatReporter.reportEvent("side_red_dot_show");
        } else {
            this.toolbarRedDot.setVisibility(View.GONE);
        }
    }

    //页面总点击事件集合
    private void setClickListeners() {

        //点亮开关控制按钮，按钮切换
        this.findView(R.id.main_light_open).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The count rises on every tap, whether the light goes on or off, so only the very
                // first tap (stored count 0) shows the guide dialog; e.g. the first tap reads 0,
                // shows it, toggles and stores 1.
                int openLightTimes = SharedPrefs.getInt(appContext, "open_light_num", 0);
                if (openLightTimes == 0) {
                    firstLaunchDialog = new GuideDialog(appContext);
                    firstLaunchDialog.show();
                }
                toggleLight();
                SharedPrefs.putInt(appContext, "open_light_num", ++openLightTimes);
            }
        });

        //侧面菜单头 主题点
        this.findView(R.id.menu_calltheme).setOnClickListener(this);
        this.findView(R.id.menu_setting).setOnClickListener(this);
        this.findView(R.id.menu_follow).setOnClickListener(this);
        this.findView(R.id.menu_color_screen).setOnClickListener(this);

        //菜单位置
        this.findView(R.id.home_call_themes).setOnClickListener(this); //主题点
        this.findView(R.id.toolbar_iv_re).setOnClickListener(this); //菜单按钮
        this.findView(R.id.home_light_skin).setOnClickListener(this);
        this.findView(R.id.menu_wallpaper_theme).setOnClickListener(this);
        this.findView(R.id.menu_flash_skin).setOnClickListener(this);
        this.findView(R.id.menu_rate).setOnClickListener(this);
        this.findView(R.id.menu_share).setOnClickListener(this);
        this.findView(R.id.menu_feedback).setOnClickListener(this);
        this.findView(R.id.menu_privacy).setOnClickListener(this);
        this.findView(R.id.menu_update).setOnClickListener(this);
        this.findView(R.id.home_colorful_screen).setOnClickListener(this);
        this.adView.setOnClickListener(this);
    }

    //底部切换 转动流程
    private void setupLightRecycler() {
        this.lightRecycler = this.findView(R.id.main_light_recycler);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false); //水平滑动
        lightRecycler.setLayoutManager(layoutManager);  //图标滑动
        lightRecycler.setAdapter(new RecyclerView.Adapter<LightTextHolder>() {

            public int getItemCount() {
                // Integer.MAX_VALUE items make the list behave as an endless loop; every position
                // maps back to modes by modulo below.
                return Integer.MAX_VALUE;
            }

            public void onBindViewHolder(MainActivity.LightTextHolder holder, int position) {
                // E.g. position 6003 gives 6003 % 6 = 3, shown as "SOS".
                int index = position % modes.length;
                String mode = modes[index];
                // SOS and Party get bold labels and the numbered modes normal weight; each branch
                // sets the typeface because recycled views may still hold the other style.
                if (!mode.equals("SOS") && !mode.equals("Party")) {
                    holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                holder.label.setText(mode);

                float scale;
                // Selection is judged by FlashlightController.currentMode, not by this activity's
                // mode field, so the highlight follows the controller.
                if (modes[index].equals(FlashlightController.currentMode)) {
                    if (mode.equals("SOS")) {
                        holder.label.setTextColor(getResources().getColor(R.color.sos_selected));
                    } else if (mode.equals("Party")) {
                        holder.label.setTextColor(getResources().getColor(R.color.party_selected));
                    } else {
                        holder.label.setTextColor(getResources().getColor(R.color.fm_selected));
                    }

                    //选中状态
                    holder.dot.setVisibility(View.GONE);
                    // A selected item has its dot hidden and its label scaled to 1.2×.
                    scale = 1.2F;
                } else {
                    if (mode.equals("SOS")) {
                        holder.label.setTextColor(getResources().getColor(R.color.sos_default));
                    } else if (mode.equals("Party")) {
                        holder.label.setTextColor(getResources().getColor(R.color.party_default));
                    } else {
                        holder.label.setTextColor(getResources().getColor(R.color.fm_default));
                    }

                    //默认底色状态
                    holder.dot.setVisibility(View.VISIBLE);
                    scale = 1.0F;
                }

                // Scale is set on every bind so a recycled view does not keep the 1.2× size of an
                // item that was selected before.
                holder.label.setScaleX(scale);
                holder.label.setScaleY(scale);
            }

            public LightTextHolder onCreateViewHolder(ViewGroup vg, int viewType) {
                View view = LayoutInflater.from(appContext).inflate(R.layout.item_light_text, vg, false);
                return new LightTextHolder(view);
            }
        });
        (new LinearSnapHelper()).attachToRecyclerView(this.lightRecycler);
        // Starts at 6 * 1000 = 6000, whose index is 0 ("3"), far enough from position 0 that the
        // user can scroll both ways.
        this.lightRecycler.scrollToPosition(this.modes.length * 1000);
        this.lightRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Only once the list is idle is a mode picked, applied and the list redrawn. In
                // every other state mode is set to "".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止滑动后选中中间位置的模式
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    // The item two past the first visible one counts as the centre; e.g. first
                    // visible 6001 gives (6001 + 2) % 6 = 3, "SOS". LightToggleReceiver scrolls
                    // with the matching offset of minus two.
                    mode = modes[(firstPosition + 2) % modes.length];
                    // Rebinding redraws the colour, dot and scale of every visible item for the
                    // new selection.
                    lightRecycler.getAdapter().notifyDataSetChanged();
                    // setMode is called even while the light is off; the vibration below only
                    // confirms a pick when it is on.
                    FlashlightController.getInstance().setMode(mode);
                    if (FlashlightController.modesEnabled) {
                        vibrator.vibrate(50L);
                    }

                    // As in toggleLight, SOS skips the SkinConfig timestamp refresh.
                    if (!mode.equals("SOS")) {
                        SkinConfig.refreshTimestamp(appContext, "1577");
                    }
                } else {
                    mode = "";
                }

            }

            // Adds nothing to the default; all the work happens in onScrollStateChanged.
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
        });
    }


    private static final int REQUEST_CODE_FLOAT_PERMISSION = 1;
    private static final int REQUEST_CODE_NOTIFY_PERMISSION = 3;
    /**
     * Compared with resultCode, not requestCode, in onActivityResult, so any child started for a
     * result that returns 2 closes this screen.
     */
    private static final int REQUEST_EXIT = 2;
    private static final int REQUEST_SKIN = 99;
    /**
     * Used as the request code for LightalkActivity and ColorScreenActivity, and onActivityResult
     * also requires 110 as the result code.
     */
    private static final int REQUEST_LIGHT_ON = 110;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 110, and such a result is expected to carry a non-null data intent
        // whose "adtId" extra goes to SkinConfig.refreshTimestamp.
        if (requestCode == REQUEST_LIGHT_ON && resultCode == REQUEST_LIGHT_ON) {
            SkinConfig.refreshTimestamp(appContext, data.getStringExtra("adtId"));
        }

        //通知监听权限
        if (requestCode == REQUEST_CODE_NOTIFY_PERMISSION) {
            if (NotifyPermissions.isListenerEnabled(this)) {
                SharedPrefs.putBoolean(this, "notify", true);
                NotifyPanel.getInstance().updatePermissionState(true);
                ToastUtil.show(R.string.tip_open_notify);
            } else {
                ToastUtil.show(R.string.dialog_permission_fail);
            }
        } else if (requestCode == REQUEST_CODE_FLOAT_PERMISSION) {
            // The notification-listener prompt appears only when DensityUtil.hasFloatPermission passes
            // and the listener is not yet enabled. Confirming requests the listener permission;
            // cancelling or a failed check shows the failure toast.
            if (DensityUtil.hasFloatPermission(this)) {
                if (!NotifyPermissions.isListenerEnabled(this)) {
                    HintDialog hintDialog = new HintDialog(this, getResources().getString(R.string.dialog_notify_permission), R.mipmap.windows_icon_notice);
                    hintDialog.setListener(new HintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            NotifyPermissions.requestPermission(MainActivity.this);
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.show(R.string.dialog_permission_fail);
                        }
                    });
                    hintDialog.show();
                }
            } else {
                ToastUtil.show(R.string.dialog_permission_fail);
            }
        }

        //退出
        if (resultCode == REQUEST_EXIT) {
            FlashlightController.getInstance().stop();
            FlashlightController.modesEnabled = false;
            this.finish();
        }

        // The skin picker may have changed the skin, so the images are reloaded from SkinConfig.
        if (requestCode == REQUEST_SKIN) {
            this.updateLightImages();
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home_colorful_screen://彩屏
                // Only the first click stores the flag and reports the red-dot event;
                // "home_tab_one_click" is reported on every click.
                if (!SharedPrefs.getBoolean(this.appContext, "home_color_screen", false)) {
                    SharedPrefs.putBoolean(this.appContext, "home_color_screen", true);
                    StatReporter.reportEvent("wallpaper_red_dot_click");
                }

                StatReporter.reportEvent("home_tab_one_click");
                // The result comes back with REQUEST_LIGHT_ON and may refresh the SkinConfig
                // timestamp.
                intent = new Intent(this, LightalkActivity.class);
                intent.putExtra("data", "wallpaper");
                this.startActivityForResult(intent, REQUEST_LIGHT_ON);
                return;

            case R.id.home_call_themes://主题
                if (!SharedPrefs.getBoolean(this.appContext, "home_call_themes", false)) {
                    SharedPrefs.putBoolean(this.appContext, "home_call_themes", true);
                    StatReporter.reportEvent("calltheme_red_dot_click");
                }

                Intent callIntent = new Intent(this, LightalkActivity.class);
                callIntent.putExtra("data", "call");
                this.startActivityForResult(callIntent, REQUEST_LIGHT_ON);
                // Clearing this flag keeps onResume from reporting "calltheme_red_dot_click" when
                // the user comes back.
                LightalkState.refreshNeeded = false;
                StatReporter.reportEvent("home_tab_two_click");
                return;


            case R.id.main_ad:
                StatReporter.reportEvent("main_ad");
                showMainAd();
                return;

                //侧边栏
            case R.id.toolbar_iv_re:
                if (!SharedPrefs.getBoolean(this.appContext, "dot_menu_left", false)) {
                    // The stored flag keeps the dot hidden on later launches (see initRedDots).
                    this.toolbarRedDot.setVisibility(View.GONE);
                    SharedPrefs.putBoolean(this.appContext, "dot_menu_left", true);
                    StatReporter.reportEvent("side_red_dot_click");
                }
                StatReporter.reportEvent("side_click");
                // The first tap also stores the flag above, so initRedDots hides the dot on later
                // launches.
                this.drawerLayout.openDrawer(Gravity.LEFT);
                return;

                //皮肤
            case R.id.home_light_skin:
                intent = new Intent(this.appContext, FlashSkinActivity.class);
                // Request code 99 makes onActivityResult redraw the light images with the chosen
                // skin.
                this.startActivityForResult(intent, REQUEST_SKIN);
                return;

                //menu 主题壁纸
            case R.id.menu_wallpaper_theme: // wallpaper
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                // Hides the wallpaper red point for now only; no flag is stored, unlike
                // menu_calltheme below.
                this.findViewById(R.id.menu_toolbar_wallpaper_red_point).setVisibility(View.GONE);
                Intent wallpaperIntent = new Intent(this, LightalkActivity.class);
                wallpaperIntent.putExtra("data", "wallpaper");
                this.startActivityForResult(wallpaperIntent, REQUEST_LIGHT_ON);
                return;
            //menu 电话皮肤 call theme
            case R.id.menu_calltheme:
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                this.findViewById(R.id.menu_toolbar_red_point).setVisibility(View.GONE);
                Intent callThemeIntent = new Intent(this, LightalkActivity.class);
                callThemeIntent.putExtra("data", "call");
                this.startActivityForResult(callThemeIntent, REQUEST_LIGHT_ON);
                // toolbarRedPoint is the same view as toolbarRedDot, so this also hides the
                // toolbar dot; the "menu_calltheme" flag is stored but not read in this class.
                this.toolbarRedPoint.setVisibility(View.GONE);
                this.menuRedPoint.setVisibility(View.GONE);
                SharedPrefs.putBoolean(this.appContext, "menu_calltheme", true);
                return;

            //設置
            case R.id.menu_setting:
                StatReporter.reportEvent("side_setting");
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                intent = new Intent(this, SettingActivity.class);
                this.startActivity(intent);
                return;

            //闪光皮肤
            case R.id.menu_flash_skin:
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                intent = new Intent(this, FlashSkinActivity.class);
                this.startActivityForResult(intent, REQUEST_SKIN);
                return;

            case R.id.menu_color_screen:
                // Unlike the other drawer items, this one leaves the drawer open while
                // ColorScreenActivity starts.
                intent = new Intent(this.appContext, ColorScreenActivity.class);
                this.startActivityForResult(intent, REQUEST_LIGHT_ON);
                return;

                //关注我们
            case R.id.menu_follow:
                StatReporter.reportEvent("side_follow_us");
                // LinkUtils builds the view intent for a fixed page address.
                intent = LinkUtils.buildViewIntent(this.appContext, "https://page.example/follow-us/");
                this.startActivity(intent);
                return;

                //新版本
            case R.id.menu_update:
                // Only reports the event and closes the drawer; no screen is opened.
                StatReporter.reportEvent("side_new_version");
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                return;

            case R.id.menu_rate: //评分
                StatReporter.reportEvent("side_rate_us");
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                (new RateDialog(this)).show();
                return;

            case R.id.menu_share: //分享
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                // Shares the store link from LinkUtils as plain text through the system chooser.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, LinkUtils.getStoreUrl(this.appContext));
                this.startActivity(Intent.createChooser(intent, this.getString(R.string.menu_share)));
                return;

            case R.id.menu_feedback:
                //反馈
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                intent = new Intent(this.appContext, FeedBackActivity2.class);
                this.startActivity(intent);
                return;

            case R.id.menu_privacy://隐私
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                intent = new Intent(this.appContext, PrivacyActivity.class);
                this.startActivity(intent);
                return;

            // Every id registered in setClickListeners has a case above, so none of them lands
            // here.
            default:
                return;
        }
    }

    //入口
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findView call; appContext is just this activity and is
        // set before the helpers below read it.
        setContentView(R.layout.activity_main);
        appContext = this;
        this.handleLaunchIntent(this.getIntent());
        // Must be set before the shake listener or the idle-scroll callback can fire, since both
        // use it.
        this.vibrator = (Vibrator) this.appContext.getSystemService("vibrator");

        // initViews must come before initRedDots and setClickListeners, which use toolbarRedDot
        // and adView.
        this.initViews();
        this.initRedDots(); //红点
        this.setClickListeners(); //点击事件

        this.setupShakeDetector(); //摇一摇
        this.registerBatteryReceiver(); //接收电池广播，提示电池不足

        this.registerLightReceiver(); //开灯行为

        // The Handler is created on the main thread, so the ad trigger runs there one second after
        // onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AdManager.trigger();
            }
        }, 1000L);

        //广告
        AdManager.attach(this, MainActivity.class);
    }

    protected void onDestroy() {
        // Stops the shake detection that onResume starts; both receivers are unregistered after
        // super.onDestroy.
        if (this.shakeDetector != null) {
            this.shakeDetector.stop();
        }
        super.onDestroy();
        this.unregisterReceiver(this.batteryReceiver);
        this.unregisterReceiver(this.lightReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key never reaches super.onKeyDown: an open drawer is closed first, otherwise
        // AdManager.handleBack decides what happens, and both paths return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                this.drawerLayout.closeDrawer(Gravity.LEFT);
                return false;
            } else {
                AdManager.handleBack(this);
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onNewIntent(Intent intent) {
        // A new intent delivered to this running instance gets the same action-based navigation as
        // the one in onCreate.
        super.onNewIntent(intent);
        this.handleLaunchIntent(intent);
    }

    //恢复时刷新灯光状态
    protected void onResume() {
        super.onResume();
        // Rebinds lightView to the controller and redraws the images, since the light state may
        // have changed while another screen was in front.
        FlashlightController.getInstance().setIndicator(this.lightView);
        this.updateLightImages();
        // The call-themes tab clears this flag before leaving, so returning from that tab skips
        // the report.
        if (LightalkState.refreshNeeded) {
            StatReporter.reportEvent("calltheme_red_dot_click");
        }

        if (this.shakeDetector != null) {
            // start runs on every resume, while stop only runs in onDestroy.
            this.shakeDetector.start(this.appContext);
        }

    }


    class BatteryReceiver extends BroadcastReceiver {
        /**
         * The level is level/scale as a fraction; e.g. 7 of 100 gives 0.07, below 0.08, so a toast
         * is shown, while 8 of 100 is not low. A scale of 0 yields infinity or NaN, which never
         * counts as low.
         */
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                int rawLevel = extras.getInt("level");
                int scale = extras.getInt("scale");
                boolean lowLevel = false;
                double level = (double) rawLevel / scale;
                if (level < 0.08D) {
                    // The toast repeats on every battery update while the level is low; only the
                    // dialog is limited to once.
                    ToastUtil.show("电量低！");
                    lowLevel = true;
                }

                // A full battery counts as charging. The dialog needs a low level, no charging,
                // and no earlier dialog.
                int status = intent.getIntExtra("status", -1);
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                if (!charging && lowLevel && !lowBatteryShown) {
                    showLowBatteryDialog();
                }
            }

        }
    }

    /**
     * Holds the label and dot of one item_light_text row, found once per created view.
     */
    class LightTextHolder extends RecyclerView.ViewHolder {

        TextView label;

        View dot;

        public LightTextHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.light_text);
            this.dot = view.findViewById(R.id.light_dot);
        }
    }


    /**
     * 灯光元素接收器
     */
    class LightToggleReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Syncs this screen after the light changed: redraws the images, copies the
            // controller's mode, rebinds the list and scrolls so the selected mode sits two past
            // the first visible item. E.g. currentMode "SOS" (index 3) scrolls to 6000 + 3 - 2 =
            // 6001, and the idle listener's (6001 + 2) % 6 again gives 3.
            if (action.equals("light_toggle")) {
                updateLightImages();
                mode = FlashlightController.currentMode;
                MainActivity.this.lightRecycler.getAdapter().notifyDataSetChanged();
                int setPosition = MainActivity.this.findSelectedModeIndex();
                MainActivity.this.layoutManager.scrollToPositionWithOffset(MainActivity.this.modes.length * 1000 + setPosition - 2, 0);
            } else if (action.equals("light_bg_toggle")) {
                animateFlashText();
                toggleLight();
            }

        }
    }
}
