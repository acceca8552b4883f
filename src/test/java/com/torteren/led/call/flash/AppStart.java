/*
 * Drives the start on one paused clock. Robolectric sets up the splash activity, and advancing the
 * main looper runs what it scheduled. The intent it started then goes to a second activity
 * controller. The native graphics mode makes drawing the decor view into an ARGB_8888 bitmap
 * produce real pixels, which are compressed to PNG.
 */
package com.torteren.led.call.flash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.torteren.led.call.flash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, run on the host: launches SplashActivity as the launcher does, lets its 7 s
 * pass, opens the MainActivity it started and writes a picture of that screen to
 * target/main-screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Frames follow the clock, so the screens' endless animations don't hold the looper.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // If the splash starts nothing within this time, next is null and the following line
        // throws instead of failing the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup laid it out; a zero width or height
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, which for a Maven run is the module root.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("MainActivity opened; its screen is in " + out.getAbsolutePath());
    }
}
