/*
 * Inflates one layout into a styled dialog, fills its icon and message, and routes both buttons
 * through one onClick, which tells them apart by identity. Only showWithButtons makes the cancel
 * button visible; a plain show() leaves it as the layout sets it. setListener must be called
 * before any button is pressed, since onClick calls the listener without checking it.
 */
package com.torteren.led.call.flash.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.phoneflash.led.noncallflash.R;

/**
 * A hint with an icon and a message. show() gives one button (confirm); showWithButtons adds the
 * cancel button. Either button closes the dialog and then tells the listener.
 */
public class HintDialog extends Dialog implements View.OnClickListener {

    private HintDialogListener listener;
    private TextView confirmButton;
    private TextView cancelButton;

    public HintDialog(Context context, String message, int iconRes) {
        super(context, R.style.dialog_share);
        setContentView(R.layout.dialog_hint);
        ((ImageView) findViewById(R.id.hint_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.hint_message)).setText(message);
        confirmButton = findViewById(R.id.hint_confirm);
        cancelButton = findViewById(R.id.hint_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(HintDialogListener listener) {
        this.listener = listener;
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    public void showWithButtons(String confirm, String cancel) {
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        cancelButton.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so the listener already sees it closed.
        dismiss();
        if (v == confirmButton) {
            listener.onConfirm();
        } else {
            listener.cancel();
        }
    }

    public interface HintDialogListener {
        void onConfirm();

        void cancel();
    }
}
