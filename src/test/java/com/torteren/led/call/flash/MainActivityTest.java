/*
 * Exercises MainActivity under Robolectric with a fake camera and accelerometer. setUp registers
 * camera "0" so the torch state can be read back, adds an accelerometer for shake detection,
 * resets the static FlashlightController fields and starts the activity on a paused frame clock.
 * The helpers advance the main looper by a set time, read which drawable resource an ImageView
 * shows, read the torch, and click a view while returning what it started. Each test drives the
 * screen through clicks, broadcasts, sensor events or key presses, then checks the torch, images,
 * dialogs and started intents.
 */
package com.torteren.led.call.flash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.activity.*;
import com.torteren.led.call.flash.business.flashlight.ColorScreenActivity;
import com.torteren.led.call.flash.business.flashlight.FlashSkinActivity;
import com.torteren.led.call.flash.common.FlashlightController;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.LightalkActivity;
import com.torteren.led.call.flash.views.HintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CameraManager camera;
    private SensorManager sensors;
    private MainActivity main;

    @Before
    public void setUp() {
        camera = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // These fields are static and keep whatever an earlier test left; setting them before the
        // activity starts gives every test modes off and mode "0".
        FlashlightController.modesEnabled = false;
        FlashlightController.currentMode = "0";
        // The home screen's star blinks forever: frames must follow the clock, or idling never ends.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work the activity posted at start run before any test begins.
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource the drawable was made from, so images compare as
        // R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean torch() {
        return shadowOf(camera).getTorchMode("0");
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void lightButtonTogglesTorchAndShowsGuideOnFirstTapOnly() {
        click(main, R.id.main_light_open);
        assertTrue(torch());
        assertEquals(R.drawable.home_light_on, image(R.id.main_light_open));
        assertEquals(R.drawable.home_img_light, image(R.id.main_light_bg));
        // The guide dialog appears on the first tap; the count of one after the second tap shows
        // it is not shown again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        click(main, R.id.main_light_open);
        assertFalse(torch());
        assertEquals(R.drawable.home_light_off, image(R.id.main_light_open));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void settledModeListAppliesCentredMode() {
        click(main, R.id.main_light_open);
        RecyclerView list = main.findViewById(R.id.main_light_recycler);
        list.smoothScrollBy(list.getChildAt(0).getWidth(), 0);
        // Lets the smooth scroll finish.
        idle(3000);
        // the snap helper then centres the nearest item and the list settles again
        idle(3000);
        assertEquals("SOS", FlashlightController.currentMode);
        View centred = list.findChildViewUnder(list.getWidth() / 2f, list.getHeight() / 2f);
        assertEquals("SOS", ((TextView) centred.findViewById(R.id.light_text)).getText());
        assertTrue(torch());
    }

    // ShakeDetector reads the wall clock, so the samples are spaced in real time.
    private void shake() throws InterruptedException {
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Six samples 120 ms apart alternate x between 0 and 30, with gravity on z: a
        // back-and-forth motion.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(120);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[]{i % 2 * 30f, 0f, 9.8f}).build());
        }
        idle(100);
    }

    @Test
    public void shakeTogglesLightOnlyWhileShakeIsOn() throws InterruptedException {
        shake();
        assertTrue(torch());
        SharedPrefs.putBoolean(main, "shake", false);
        // Keeps the second burst a full second of wall-clock time after the first.
        Thread.sleep(1000);
        shake();
        // The torch stays on, because with shake turned off the second burst toggles nothing.
        assertTrue(torch());
    }

    @Test
    public void lowBatteryWhileNotChargingShowsDialogOnce() {
        // Level 7 of scale 100 is 7 %. putExtra returns the same Intent, so each later putExtra
        // changes this one object.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 7).putExtra("scale", 100);
        // Status 2 is BatteryManager.BATTERY_STATUS_CHARGING: the toast shows, but no dialog does.
        main.sendBroadcast(battery.putExtra("status", 2));
        idle(100);
        assertEquals("电量低！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Status 3, BATTERY_STATUS_DISCHARGING, brings up the hint dialog.
        main.sendBroadcast(battery.putExtra("status", 3));
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HintDialog && dialog.isShowing());
        dialog.findViewById(R.id.hint_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The intent still carries status 3, so this repeats the discharging case; the count of
        // one shows the dialog is not shown a second time.
        main.sendBroadcast(battery);
        idle(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void blinkingLightGoesOutAndStaysOutWhenSwitchedOff() {
        FlashlightController.currentMode = "3";
        // light_toggle brings the screen in line with the changed static mode before the light is
        // switched on.
        main.sendBroadcast(new Intent("light_toggle"));
        idle(100);
        click(main, R.id.main_light_open);
        // at three per second a pulse starts before the one before it has ended
        for (int i = 0; i < 70; i++) idle(10);
        click(main, R.id.main_light_open);
        // For a full second after switching off, checked every 10 ms, no pulse may turn the torch
        // back on.
        for (int i = 0; i < 100; i++) {
            idle(10);
            assertFalse(torch());
        }
    }

    @Test
    public void starStopsBlinkingOnceTheScreenIsDestroyed() {
        // A second instance with its own controller, so destroying it leaves the activity from
        // setUp alone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View star = controller.get().findViewById(R.id.home_flash_star);
        controller.pause().stop().destroy();
        // the blink under way ends, and none follows where the next came 3 s after the last
        for (int i = 0; i < 45; i++) {
            idle(100);
            // From the sixteenth step, 1.6 s after destroy, the star must rest at full opacity.
            if (i >= 15) assertEquals(1f, star.getAlpha(), 0f);
        }
    }

    @Test
    public void launchIntentsOpenTheirScreens() {
        // The launch action picks the screen, and "call" is also passed on as the data extra.
        MainActivity called = Robolectric.buildActivity(MainActivity.class, new Intent("call")).setup().get();
        Intent started = shadowOf(called).getNextStartedActivity();
        assertEquals(LightalkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("call", started.getStringExtra("data"));
        MainActivity flashed = Robolectric.buildActivity(MainActivity.class, new Intent("flash")).setup().get();
        assertEquals(ColorScreenActivity.class.getName(), shadowOf(flashed).getNextStartedActivity().getComponent().getClassName());
        MainActivity unlocked = Robolectric.buildActivity(MainActivity.class, new Intent("unlock_click")).setup().get();
        // unlock_click starts nothing.
        assertNull(shadowOf(unlocked).getNextStartedActivity());
    }

    @Test
    public void lightBroadcastsToggleAndResync() {
        main.sendBroadcast(new Intent("light_bg_toggle"));
        idle(100);
        // Runs anything posted for the current moment after the timed idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(torch());
        // The torch is stopped and the mode changed without the screen knowing, so the next
        // broadcast has to bring the button and the list in line.
        FlashlightController.getInstance().stop();
        FlashlightController.modesEnabled = false;
        FlashlightController.currentMode = "SOS";
        main.sendBroadcast(new Intent("light_toggle"));
        idle(100);
        assertEquals(R.drawable.home_light_off, image(R.id.main_light_open));
        RecyclerView list = main.findViewById(R.id.main_light_recycler);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // The list is expected to have scrolled so that SOS is the item two past the first visible
        // one.
        assertEquals("SOS", ((TextView) list.findViewHolderForAdapterPosition(first + 2).itemView.findViewById(R.id.light_text)).getText());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Each row holds a drawer item id, the activity it should start and the expected "data"
        // extra, null where none is passed.
        Object[][] items = {{R.id.menu_calltheme, LightalkActivity.class, "call"},
                {R.id.menu_wallpaper_theme, LightalkActivity.class, "wallpaper"},
                {R.id.menu_setting, SettingActivity.class, null}, {R.id.menu_flash_skin, FlashSkinActivity.class, null},
                {R.id.menu_color_screen, ColorScreenActivity.class, null}, {R.id.menu_feedback, FeedBackActivity2.class, null},
                {R.id.menu_privacy, PrivacyActivity.class, null}};
        for (Object[] item : items) {
            Intent started = click(main, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], started.getStringExtra("data"));
        }
        assertEquals("https://page.example/follow-us/", click(main, R.id.menu_follow).getDataString());
        // The share item starts a chooser; the send intent it wraps sits in EXTRA_INTENT.
        Intent share = click(main, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.phoneflash.led.noncallflash"));
        // The update item starts no activity.
        assertNull(click(main, R.id.menu_update));
    }

    @Test
    public void rateSendsHighRatingsToStoreAndLowToFeedback() {
        main.findViewById(R.id.menu_rate).performClick();
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.rate_bar);
        // 0xFF9E9E9E is the opaque grey that the empty stars are tinted with.
        assertEquals(0xFF9E9E9E, stars.getProgressBackgroundTintList().getDefaultColor());
        // Setting the rating from code fires the dialog's listener, which opens the store page.
        stars.setRating(5);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("details?id=com.phoneflash.led.noncallflash"));
        main.findViewById(R.id.menu_rate).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_bar)).setRating(2);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // The drawer slides on in computeScroll, which Robolectric's frames do not call (no drawing).
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesOpenDrawerElseLeaves() {
        DrawerLayout drawer = main.findViewById(R.id.main_drawerlayout);
        click(main, R.id.toolbar_iv_re);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The first back closes the open drawer and keeps the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());
        // With the drawer shut, back finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedSkinShowsOnMainScreen() {
        Intent skinIntent = click(main, R.id.home_light_skin);
        FlashSkinActivity skins = Robolectric.buildActivity(FlashSkinActivity.class, skinIntent).setup().get();
        idle(100);
        ListView list = skins.findViewById(R.id.flash_skin_list);
        assertEquals("Sunset", ((TextView) list.getChildAt(1).findViewById(R.id.flash_skin_name)).getText());
        list.performItemClick(list.getChildAt(1), 1, 1);
        skins.onBackPressed();
        // The skin screen ends with a cancelled result and no data, so the new background has to
        // come from the pick itself, not from the result.
        shadowOf(main).receiveResult(skinIntent, Activity.RESULT_CANCELED, null);
        // dark2 is the picked skin with the light off; switching the light on changes it to
        // light2.
        assertEquals(R.drawable.home_img_dark2, image(R.id.main_light_bg));
        click(main, R.id.main_light_open);
        assertEquals(R.drawable.home_img_light2, image(R.id.main_light_bg));
    }
}
