/*
 * Shows the about screen: on creation it reports the screen entry to StatReporter, sets the
 * toolbar title, fills the version text from AppInfoUtils and makes the back icon close the
 * activity.
 */
package com.torteren.led.call.flash.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.AppInfoUtils;
import com.torteren.led.call.flash.common.StatReporter;
import com.phoneflash.led.noncallflash.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Reported with the local class name, so the entry is recorded before any view is set up.
        StatReporter.reportActivityEnter(this.getLocalClassName());

        initViews();
    }

    private void initViews(){
        TextView title = findView(R.id.toolbar_title);
        TextView versionTv = findView(R.id.about_version);
        ImageView backIv = findView(R.id.toolbar_back);
        title.setText(R.string.title_about);
        // The version name is read from this context each time the screen is created.
        versionTv.setText(AppInfoUtils.getVersionName(this));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
