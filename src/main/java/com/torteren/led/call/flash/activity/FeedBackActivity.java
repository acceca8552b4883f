/*
 * Collects a feedback message and a contact text and posts them as JSON. Text watchers remove
 * characters that LinkUtils.isValidXmlChar rejects and restyle the submit button. Tapping submit
 * runs validateInput, then a FeedbackSubmitTask whose runInBackground builds and posts the
 * payload. onStart and onResult use the activity's view fields, disabling the button and showing a
 * loading bar during the post; on success the text is kept in lastSubmitted and the screen closes.
 */
package com.torteren.led.call.flash.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.LinkUtils;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.common.ToastUtil;
import com.torteren.led.call.flash.util.BackgroundTask;
import com.torteren.led.call.flash.util.http.JsonPostClient;
import com.phoneflash.led.noncallflash.R;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    /**
     * Text of the last successful post; validateInput refuses a message equal to it. It starts
     * empty, which never matches because an empty message is refused by the first check.
     */
    private String lastSubmitted = "";
    private ProgressBar loadingBar;
    private Button submitButton;
    private EditText contentInput;
    private EditText contactInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        StatReporter.reportActivityEnter(this.getLocalClassName());

        initViews();
    }

    /**
     * Returns true when the message may be sent; otherwise it shows one prompt toast and returns
     * false. The contact field is read but takes no part in the checks.
     */
    private boolean validateInput() {
        String msg = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        int prompt = 0;
        if (msg.isEmpty()) {
            prompt = R.string.feedback_content;
        } else if (msg.length() < 1) {
            prompt = R.string.feedback_too_short;
        } else if(lastSubmitted.equals(msg)) {
            prompt = R.string.feedback_succ;
        } else {
            return true;
        }

        ToastUtil.show(prompt);
        return false;

    }

    private void initViews() {
        loadingBar = findViewById(R.id.loading);

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(R.string.title_feedback);
        ImageView backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentInput = findViewById(R.id.feedback_content);
        contactInput = findViewById(R.id.contact);
        //Filter
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the size of the latest edit, not the field length: typing one letter
                // gives 1 and the on style, while deleting a letter gives 0 and the off style even
                // if text remains.
                if (count > 0) {
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                    submitButton.setBackgroundResource(R.drawable.shape_feedback_btn_on);
                } else {
                    submitButton.setTextColor(getResources().getColor(R.color.screen_lock_back));
                    submitButton.setBackgroundResource(R.drawable.shape_feedback_btn_un);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the character just before the cursor. Results below 0 are skipped,
                // including -2 when there is no selection.
                int editStart = contentInput.getSelectionStart() - 1;
                if (editStart < 0) {
                    return ;
                }

                // Removes that character when LinkUtils.isValidXmlChar returns false. The delete
                // runs this watcher again with the cursor moved back.
                if(!LinkUtils.isValidXmlChar(s.charAt(editStart))) {
                    //delete the filtered character
                    contentInput.getText().delete(editStart, editStart + 1);
                }
            }
        });

        contactInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the content field: the character before the cursor is removed when
                // isValidXmlChar rejects it.
                int editStart = contactInput.getSelectionStart() - 1;
                if (editStart < 0) {
                    return ;
                }

                if(!LinkUtils.isValidXmlChar(s.charAt(editStart))) {
                    //delete the filtered character
                    contactInput.getText().delete(editStart, editStart + 1);
                }
            }
        });

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!validateInput()){
                    return;
                }

                // A new task is made for each tap and kept in submitTask; runInBackground reads
                // params[0] and params[1], so the arguments must stay in the order content,
                // contact.
                submitTask = new FeedbackSubmitTask();
                submitTask.execute(contentInput.getText().toString(),
                        contactInput.getText().toString());
            }
        });
    }

    FeedbackSubmitTask submitTask;
    /**
     * Posts one feedback entry; onStart and onResult touch the activity's views, while
     * runInBackground builds the JSON and posts it.
     */
    class FeedbackSubmitTask extends BackgroundTask<Boolean> {

        @Override
        protected void onStart() {
            super.onStart();
            // Disabling the button during the post keeps a second tap from starting another task.
            submitButton.setEnabled(false);
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onResult(Boolean success) {
            super.onResult(success);
            submitButton.setEnabled(true);
            loadingBar.setVisibility(View.GONE);

            if(success) {
                // Read again from the field when the result arrives, so this is the text on screen
                // now, not necessarily the text that was posted.
                lastSubmitted = contentInput.getText().toString();
                ToastUtil.show(R.string.feedback_succ);
                finish();
            } else {
                ToastUtil.show(R.string.feedback_fail);
            }
        }

        @Override
        protected Boolean runInBackground(String... params) {
            // Stays false if building the JSON or the post throws, so any exception reaches
            // onResult as a failure.
            boolean ret = false;
            try {
                JSONObject json = new JSONObject();
                json.put("content", params[0]);
                json.put("contact", params[1]);
                json.put("packageName", FeedBackActivity.this.getPackageName());
                // uid is whatever LinkUtils.getPhoneLocal returns for the application context.
                json.put("uid", LinkUtils.getPhoneLocal(getApplicationContext()));

                JsonPostClient client = new JsonPostClient();

                ret = client.post(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

    }
}
