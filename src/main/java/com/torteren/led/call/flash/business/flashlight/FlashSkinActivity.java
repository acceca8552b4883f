/*
 * Lists the available flash skins and saves the tapped one through SkinConfig. loadSkins builds
 * the fixed skin list and moves the saved skin to the front. Because the saved skin is then row 0,
 * selectedIndex can start at 0. The adapter marks the row at selectedIndex as current. A tap
 * updates that index, redraws the rows and saves the row's light and dark keys.
 */
package com.torteren.led.call.flash.business.flashlight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.business.flashlight.model.FlashSkinItem;
import com.torteren.led.call.flash.common.ResourceUtil;
import com.torteren.led.call.flash.common.SkinConfig;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.common.ViewHolderAdapter;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.List;

public class FlashSkinActivity extends BaseActivity {
    private ListView skinList;
    private List<FlashSkinItem> skins = new ArrayList<FlashSkinItem>();
    /**
     * Set to this activity at the start of onCreate, before loadSkins and setupList use it.
     */
    private Context context;
    private ViewHolderAdapter adapter;
    /**
     * Row shown as current; it starts at 0 because loadSkins puts the saved skin first.
     */
    private int selectedIndex = 0;


    /**
     * Compares the saved light key with each skin's lightKey and returns the first match. Returns
     * 0 when nothing matches, which leaves the list order unchanged.
     */
    private int findSelectedIndex () {
        String skinKey = SkinConfig.getLightSkin(context);
        for (int i = 0; i < skins.size(); i++) {
            FlashSkinItem skin = skins.get(i);
            // lightKey sits on the left of equals, so a null saved key simply fails to match.
            if (skin.lightKey.equals(skinKey)) {
                return i;
            }
        }

        return 0;
    }

    private void loadSkins() {
        FlashSkinItem skinItem = new FlashSkinItem();
        skinItem.name = "MoonNight";
        skinItem.lightKey = "home_img_light";
        skinItem.darkKey = "home_img_dark";
        skins.add(skinItem);

        skinItem = new FlashSkinItem();
        skinItem.name = "Sunset";
        skinItem.lightKey = "home_img_light2";
        skinItem.darkKey = "home_img_dark2";
        skins.add(skinItem);

        // Move the currently selected skin to the top of the list.
        int index = findSelectedIndex();
        // Example: with the saved key "home_img_light2", index is 1, so Sunset is removed and
        // reinserted at 0, giving Sunset, MoonNight.
        skinItem = skins.get(index);
        skins.remove(index);
        skins.add(0, skinItem);
    }

    private void setupList() {
        skinList = findView(R.id.flash_skin_list);
        adapter = new ViewHolderAdapter(R.layout.item_flash_skin, skins) {
            @Override
            public void bindView(View convertView, int pos) {
                ImageView cover = findView(convertView, R.id.flash_skin_cover);
                TextView name = findView(convertView, R.id.flash_skin_name);
                ImageView state = findView(convertView, R.id.flash_skin_state);
                TextView cur = findView(convertView, R.id.flash_skin_cur);

                FlashSkinItem skin = skins.get(pos);

                // The cover drawable is found by resource name from the skin's lightKey.
                cover.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, skin.lightKey)));
                name.setText(skin.name);

                // Only the selected row shows the current label and the install image; the other
                // rows show the use image.
                if (pos == selectedIndex) {
                    cur.setVisibility(View.VISIBLE);
                    state.setImageDrawable(getResources().getDrawable(R.drawable.theme_btn_install));
                } else {
                    cur.setVisibility(View.GONE);
                    state.setImageDrawable(getResources().getDrawable(R.drawable.theme_btn_use));
                }
            }
        };

        skinList.setAdapter(adapter);

        skinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Positions refer to the reordered list, so selectedIndex stays aligned with the
                // adapter's rows.
                selectedIndex = pos;
                // Redraws every row so the previous selection loses its marker.
                adapter.notifyDataSetChanged();

                FlashSkinItem item = (FlashSkinItem)adapterView.getItemAtPosition(pos);
                // Saved immediately, so the next launch finds this key and moves the skin to the
                // front.
                SkinConfig.saveSkins(context, item.lightKey, item.darkKey);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash_skin);

        context = this;

        loadSkins();
        setupList();

        StatReporter.reportEvent("flash_skin_show");
    }
}
