/*
 * Shows the permission tip layout as a screen whose access_ll area closes the activity when
 * tapped; no other handling is attached here.
 */
package com.torteren.led.call.flash.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.torteren.led.call.flash.BaseActivity;
import com.phoneflash.led.noncallflash.R;

public class PermissionTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_tip_click);
        initViews();
    }

    private void initViews(){
        // Tapping this layout calls finish and sets no result.
        RelativeLayout rl = findView(R.id.access_ll);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
