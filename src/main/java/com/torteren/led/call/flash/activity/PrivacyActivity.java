/*
 * Shows the privacy policy: it reports the screen entry, titles the toolbar, wires the back icon
 * to finish and loads the policy page into a WebView.
 */
package com.torteren.led.call.flash.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.StatReporter;
import com.phoneflash.led.noncallflash.R;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        StatReporter.reportActivityEnter(this.getLocalClassName());

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(R.string.title_policy);
        ImageView backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.privacy_webview);
        // Loaded with loadUrl on each creation; this code sets no WebViewClient and changes no
        // WebView settings.
        webView.loadUrl("http://www.appmaker.example/flashlight_policy.html");
    }
}
