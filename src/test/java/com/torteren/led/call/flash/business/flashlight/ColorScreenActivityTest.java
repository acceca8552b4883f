/*
 * Walks the flashlight screens in one test: the colour grid, the pager that a tile opens, the
 * front light screen the pager starts, and the result each screen returns when its toolbar back
 * button is tapped. back() taps that button, checks that the activity finishes with result code
 * 110 and the expected "adtId" extra, and returns the result intent so it can be passed to the
 * screen below with receiveResult. Every activity is built from the intent the previous screen
 * started, so extras pass down the chain as they do in the app.
 */
package com.torteren.led.call.flash.business.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorScreenActivityTest {

    private static Intent back(Activity activity, String adtId) {
        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(110, shadowOf(activity).getResultCode());
        assertEquals(adtId, shadowOf(activity).getResultIntent().getStringExtra("adtId"));
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void gridPreviewSelectFrontLightAndBack() {
        ColorScreenActivity screen = Robolectric.buildActivity(ColorScreenActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.color_theme_recyclerview);
        View third = grid.getChildAt(2);
        // The third tile must be more than one and a half times as wide as the first: with a first
        // tile 100 px wide, the third has to be over 150 px.
        assertTrue(third.getWidth() > grid.getChildAt(0).getWidth() * 3 / 2);
        third.findViewById(R.id.flash_theme_fl).performClick();
        // The grid passes the index of the tapped tile as "position", so the third tile sends 2.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("position", -1));

        grid.getChildAt(0).findViewById(R.id.flash_theme_fl).performClick();
        Intent pagerIntent = shadowOf(screen).getNextStartedActivity();
        ColorPagerActivity pager = Robolectric.buildActivity(ColorPagerActivity.class, pagerIntent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.color_pager);
        pager.findViewById(R.id.call_theme_right).performClick();
        assertEquals(1, viewPager.getCurrentItem());
        // Right moves the pager to page 1 and left moves it back to 0; idling lets the page change
        // settle before the select button is checked.
        pager.findViewById(R.id.call_theme_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View select = pager.findViewById(R.id.call_theme_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        Intent frontIntent = shadowOf(pager).getNextStartedActivity();
        // Selecting from page 0 starts the front light screen with light_type 0.
        assertEquals(0, frontIntent.getIntExtra("light_type", -1));
        FrontLightActivity front = Robolectric.buildActivity(FrontLightActivity.class, frontIntent).setup().get();
        assertNotNull(front.findViewById(R.id.toolbar_back).getBackground());
        back(front, "1582");

        grid.getChildAt(1).findViewById(R.id.flash_theme_fl).performClick();
        ColorPagerActivity pulsing = Robolectric.buildActivity(ColorPagerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        View pulsingSelect = pulsing.findViewById(R.id.call_theme_select);
        assertEquals(View.VISIBLE, pulsingSelect.getVisibility());
        pulsingSelect.performClick();
        FrontLightActivity pulse = Robolectric.buildActivity(FrontLightActivity.class, shadowOf(pulsing).getNextStartedActivity()).setup().get();
        ImageView light = pulse.findViewById(R.id.front_light_fluoro);
        // The second tile's pager leads to a front light that shows the colorful_light drawable.
        assertEquals(R.drawable.colorful_light, shadowOf(light.getDrawable()).getCreatedFromResId());

        ColorPagerActivity pager2 = Robolectric.buildActivity(ColorPagerActivity.class, pagerIntent).setup().get();
        // The pager's result is fed back to the grid screen, which then stores a positive long
        // under the returned adtId.
        shadowOf(screen).receiveResult(pagerIntent, 110, back(pager2, "1584"));
        assertTrue(SharedPrefs.getLong(screen, "1584", 0) > 0);
        back(screen, "1579");
    }
}
