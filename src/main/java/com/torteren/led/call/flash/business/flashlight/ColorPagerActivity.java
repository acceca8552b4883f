/*
 * Previews the two light modes as pages of a ViewPager and hands the chosen one to
 * FrontLightActivity. onCreate inflates two page views from one layout, builds the adapter and
 * page listener, wires the buttons, and then jumps to the "position" extra. The page listener
 * keeps currentPage in step, toggles the arrow buttons and reports each selected page as a
 * "light_preview" event. Back and the toolbar back both set result code 110 with an id extra, and
 * a returned result 110 refreshes the skin timestamp. onResume and onPause keep the application's
 * paused flag current.
 */
package com.torteren.led.call.flash.business.flashlight;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.application.MainApplication;
import com.torteren.led.call.flash.common.SkinConfig;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.views.PartyLightView;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorPagerActivity extends BaseActivity{

    /**
     * Holds two views after loadPageViews: index 0 is the color page and index 1 the flashlight
     * page. The adapter count and the arrow logic both come from its size.
     */
    private List<View> pages = new ArrayList<>();
    private ViewPager pager;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Index of the selected page, updated only in onPageSelected and sent as the light_type extra.
     */
    private int currentPage = 0;

    private void bindClickListeners () {
        findView(R.id.call_theme_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ColorPagerActivity.this, FrontLightActivity.class);
                // The page index becomes the light mode that FrontLightActivity reads.
                intent.putExtra("light_type", currentPage);
                startActivity(intent);
                // Finishes the preview so it does not stay on the back stack behind the light.
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = pager.getCurrentItem();
                // ViewPager clamps the index, so stepping past either end has no effect; the
                // arrows are also hidden at the ends.
                pager.setCurrentItem(pos - 1);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = pager.getCurrentItem();
                pager.setCurrentItem(pos + 1);
            }
        });

        findView(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("adtId", "1584");
                // Result code 110 with an id extra is what the caller's onActivityResult checks
                // for before refreshing the skin timestamp.
                setResult(110, intent);
                finish();
            }
        });
    }

    private void loadPageViews () {
        // Both pages come from the same layout, and instantiateItem gives each its mode and
        // animation by position. With a null parent the inflated view is unattached, so the
        // adapter can add it to the pager itself.
        View colorView = LayoutInflater.from(this).inflate(R.layout.flash_show_layout, null);
        View flashLightView = LayoutInflater.from(this).inflate(R.layout.flash_show_layout, null);
        pages.add(colorView);
        pages.add(flashLightView);
    }

    private void setupViews () {
        leftButton = findView(R.id.call_theme_left);
        rightButton = findView(R.id.call_theme_right);
        pager = findView(R.id.color_pager);
        pager.setAdapter(new PagerAdapter() {

            // Overwritten on every instantiateItem call, so they refer only to the most recently
            // created page.
            private PartyLightView lightView;
            private ImageView fluoroImage;

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages come prebuilt from the list rather than being inflated here. destroyItem
                // removes the same view, which must happen before it is added again, because a
                // view can have only one parent.
                View pageView = pages.get(position);
                container.addView(pageView);
                lightView = pageView.findViewById(R.id.front_light_bg);
                fluoroImage = pageView.findViewById(R.id.front_light_fluoro);
                if (position == 0) {
                    lightView.setMode(0);

                    fluoroImage.setImageDrawable(getResources().getDrawable(R.drawable.colorful_fluoro));
                    // Rocks the image 0 → 30 → 0 → -30 → 0 degrees every second, linearly and
                    // forever. A new animator starts each time this page is instantiated.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(fluoroImage, "rotation", 0.0f, 30.0f, 0.0f, -30.0F, 0.0f);
                    rotation.setRepeatCount(ValueAnimator.INFINITE);
                    rotation.setInterpolator(new LinearInterpolator());
                    rotation.setDuration(1000).start();

                } else if (position == 1) {
                    lightView.setMode(1);

                    fluoroImage.setImageDrawable(getResources().getDrawable(R.drawable.colorful_light));
                    // Stretches the image's height from 0 to 1.2 and back, twice per one-second
                    // cycle.
                    ObjectAnimator playAnimator = ObjectAnimator.ofFloat(fluoroImage, "scaleY", 0, 1.2f, 0, 1.2f, 0);
                    playAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    playAnimator.setInterpolator(new LinearInterpolator());
                    playAnimator.setDuration(1000).start();
                }

                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                // instantiateItem returns the page view itself, so an identity check is enough.
                return v == o;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in sync so the select button opens the page being shown.
                currentPage = position;
                if (position == 0) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                    findView(R.id.call_theme_select).setVisibility(View.VISIBLE);
                } else if (position == pages.size() - 1) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                    findView(R.id.call_theme_select).setVisibility(View.VISIBLE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    findView(R.id.call_theme_select).setVisibility(View.VISIBLE);
                }

                JSONObject extra = new JSONObject();
                try {
                    // Each page change sends "themeUse" with the new index. onCreate sends one
                    // with the start page when the screen opens.
                    extra.put("themeUse", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StatReporter.reportEventWithExtra("light_preview", extra);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 110 and result code 110 refreshes the skin timestamp
        // with the returned id.
        if (requestCode == 110 && resultCode == 110) {
            SkinConfig.refreshTimestamp(this, data.getStringExtra("adtId"));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("adtId", "1584");
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(110, intent);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_pager);
        loadPageViews();
        setupViews();
        bindClickListeners();
        // Opens at the tile the list screen passed, or at page 0 when the extra is missing.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));

        JSONObject extra = new JSONObject();
        try {
            // Read back from the pager, so the report shows the index after ViewPager has clamped
            // it.
            extra.put("themeUse", pager.getCurrentItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatReporter.reportEventWithExtra("light_preview", extra);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared while this screen is in the foreground and set again in onPause.
        MainApplication.getInstance().paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainApplication.getInstance().paused = true;
    }
}
