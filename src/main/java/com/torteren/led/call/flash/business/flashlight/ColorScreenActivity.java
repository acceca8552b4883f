/*
 * Shows the color themes in a two-column grid and opens ColorPagerActivity on the tapped one.
 * loadThemes fills the list before setupRecycler hands it to the adapter, and the span lookup
 * reads each item's span field to set its cell width. The pager is started with request code 110.
 * When it returns result 110, its id extra is passed to SkinConfig.refreshTimestamp. On back, this
 * screen sends the same result code to its own caller.
 */
package com.torteren.led.call.flash.business.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.business.flashlight.model.ColorThemeItem;
import com.torteren.led.call.flash.business.flashlight.theme.ThemeAdapter;
import com.torteren.led.call.flash.common.SkinConfig;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.lightalk.view.NewGridManager;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.List;

public class ColorScreenActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NewGridManager gridManager;
    private ThemeAdapter adapter;
    private List<ColorThemeItem> themes = new ArrayList<ColorThemeItem>();

    /**
     * Adds three entries with themeId 0 to 2. A span of 3 marks a half-width cell; any other value
     * gives a full-width one.
     */
    private void loadThemes() {
        ColorThemeItem themeItem = new ColorThemeItem();
        themeItem.span = 3;
        themeItem.themeId = 0;
        themes.add(themeItem);

        themeItem = new ColorThemeItem();
        themeItem.span = 3;
        themeItem.themeId = 1;
        themes.add(themeItem);

        themeItem = new ColorThemeItem();
        themeItem.span = 4;
        themeItem.themeId = 2;
        themes.add(themeItem);
    }

    private void setupRecycler() {
        recyclerView = findView(R.id.color_theme_recyclerview);
        // Uses two columns: a span size of 1 fills half a row and 2 fills the whole row.
        gridManager = new NewGridManager(this, 2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked example: items 0 and 1 (span 3) take one column each and share the first
                // row; item 2 (span 4) takes both columns and sits alone on the second row.
                if (themes.get(position).span == 3) {
                    return 1;
                }

                return 2;
            }
        });
        recyclerView.setLayoutManager(gridManager);

        adapter = new ThemeAdapter(this, themes, new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ColorScreenActivity.this, ColorPagerActivity.class);
                // The grid position becomes the pager's start page.
                intent.putExtra("position", position);
                // Request code 110 is the one onActivityResult accepts.
                startActivityForResult(intent, 110);
            }
        });

        recyclerView.setAdapter(adapter);

        findView(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("adtId", "1579");
                // Result code 110 with this id lets the caller's onActivityResult refresh its skin
                // timestamp; onBackPressed sends the same.
                setResult(110, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == 110) {
            SkinConfig.refreshTimestamp(this, data.getStringExtra("adtId"));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("adtId", "1579");
        setResult(110, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_screen);

        // The themes must be loaded before setupRecycler, because the span lookup and the adapter
        // both read the list.
        loadThemes();
        setupRecycler();

        StatReporter.reportEvent("color_screen");
    }
}
