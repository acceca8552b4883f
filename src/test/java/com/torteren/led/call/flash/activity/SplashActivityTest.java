/*
 * Runs the splash screen with choreographer frames paused and the main looper moved forward by
 * idleFor, checking the launch counter, the intro text's starting alpha, the one-time save of a
 * default theme image, and the hand-off to MainActivity at seven seconds. A second splash built in
 * the same test shares the stored preferences, so the counter reaches 2, and a permission answer
 * during its intro must not start the main screen twice.
 */
package com.torteren.led.call.flash.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.MainActivity;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.data.CallThemeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashCountsLaunchesAndOpensMainAfterSevenSeconds() {
        // With frames paused, the intro animation does not move on its own, so the description
        // view's alpha still reads 0.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, SharedPrefs.getInt(splash, "start_num", 0));
        assertEquals(0f, splash.findViewById(R.id.splash_desc).getAlpha(), 0f);
        assertFalse(SharedPrefs.getBoolean(splash, "save_default_theme", true));
        File theme = new File(CallThemeState.IMAGE_DIR + "defaultimg.jpg");
        // The delete succeeds only if the first launch wrote the default image; removing it lets
        // the end of the test show that the second launch, with save_default_theme already false,
        // does not write it again.
        assertTrue(theme.delete());
        // After 6.9 s nothing has started, and 0.2 s more crosses the seven-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // a permission answer while the intro shows: the main screen still opens once
        SplashActivity asked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Exactly one start after 7.1 s shows that the permission answer and the timer together
        // open the main screen only once.
        asked.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertNotNull(shadowOf(asked).getNextStartedActivity());
        assertNull(shadowOf(asked).getNextStartedActivity());
        assertEquals(2, SharedPrefs.getInt(splash, "start_num", 0));
        assertFalse(theme.exists());
    }
}
