/*
 * Inflates the rating layout and reacts to a rating change by dismissing itself and starting one
 * of two activities from the host activity.
 */
package com.torteren.led.call.flash.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import com.torteren.led.call.flash.activity.FeedBackActivity;
import com.torteren.led.call.flash.common.LinkUtils;
import com.phoneflash.led.noncallflash.R;

/**
 * "Rate us": picking 4 or 5 stars opens the app's store page, fewer stars open the feedback form.
 */
public class RateDialog extends Dialog {

    public RateDialog(final Activity activity) {
        super(activity, R.style.dialog_share);
        setContentView(R.layout.dialog_rate);
        RatingBar ratingBar = findViewById(R.id.rate_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                dismiss();
                // The cut-off is inclusive: 4 goes to the store page and 3.5 goes to feedback.
                if (rating >= 4) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkUtils.getStoreUrl(activity))));
                } else {
                    activity.startActivity(new Intent(activity, FeedBackActivity.class));
                }
            }
        });
    }
}
