/*
 * Runs feedback as a scripted chat in a RecyclerView. feedbackItems is the shared list: each
 * FeedbackItem's viewType picks the holder, and holders append new items and notify the adapter as
 * the user answers. It starts with a yes/no question; yes leads to a content and email form, no
 * leads straight to a link message, and the form's submit also leads to that link message. About 4
 * s after a link message is bound, a closing text is appended and the grey view is shown.
 * Submitted text is posted as JSON by FeedbackUploadTask.
 */
package com.torteren.led.call.flash.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.led.call.flash.BaseActivity;
import com.torteren.led.call.flash.common.LinkUtils;
import com.torteren.led.call.flash.common.StatReporter;
import com.torteren.led.call.flash.util.BackgroundTask;
import com.torteren.led.call.flash.util.http.JsonPostClient;
import com.torteren.led.call.flash.views.GuideOverlay;
import com.phoneflash.led.noncallflash.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedBackActivity2 extends BaseActivity {

    /**
     * The activity itself, kept for inflating rows, opening links and reading the uid from the
     * inner classes.
     */
    private Context context;

    private RecyclerView recyclerView;
    private FeedbackAdapter adapter;
    private View greyView;

    /**
     * Ordered chat history whose indexes are the adapter positions; items are appended, and each
     * append is followed by a notify call.
     */
    private List<FeedbackItem> feedbackItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback2);

        context = this;

        initFeedbackList();
        initBackButton();

        StatReporter.reportEvent("feedback");
    }

    private void initFeedbackList() {
        // Seeds the list with the opening question (type 1) before the adapter is attached, so the
        // first layout shows it.
        FeedbackItem item = new FeedbackItem();
        item.viewType = 1;
        item.text = getString(R.string.feedback_content1);
        feedbackItems.add(item);

        // greyView stays as the layout sets it until the closing text is appended.
        greyView = findView(R.id.feedback_grey_view);

        recyclerView = findView(R.id.feedback_recycle);
        // A LinearLayoutManager with default settings lays the chat out top to bottom in list
        // order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initBackButton() {
        findView(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps viewType to a holder: 1 is the question with yes/no, 2 the user's reply, 3 the input
     * form, 4 the link message and 5 the closing text. Types 2 and 5 share TextHolder with
     * different layouts.
     */
    class FeedbackAdapter extends RecyclerView.Adapter {

        /**
         * Shows item text in feedback_content; used for replies (type 2) and the closing text
         * (type 5), whose text onBindViewHolder sets.
         */
        public class TextHolder extends RecyclerView.ViewHolder {
            TextView contentText;
            public TextHolder(View itemView) {
                super(itemView);
                contentText = itemView.findViewById(R.id.feedback_content);
            }
        }

        public class YesNoHolder extends RecyclerView.ViewHolder {
            TextView yesButton;
            TextView noButton;
            LinearLayout answerLayout;

            public YesNoHolder(View itemView) {
                super(itemView);
                yesButton = itemView.findViewById(R.id.feedback_yes);
                noButton = itemView.findViewById(R.id.feedback_no);
                answerLayout = itemView.findViewById(R.id.feedback_answers);

                // Hides the answer buttons, echoes "No" as a reply, then 200 ms later appends a
                // link message with answerType 1, which picks the second link text. Example:
                // [question] becomes [question, No], then [question, No, link].
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerLayout.setVisibility(View.GONE);
                        FeedbackItem item = new FeedbackItem();
                        item.viewType = 2;
                        item.text = getString(R.string.no);
                        feedbackItems.add(item);
                        adapter.notifyDataSetChanged();
                        // The echo is drawn first with notifyDataSetChanged; the delayed post
                        // leaves a 200 ms pause between the reply and the link message.
                        noButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FeedbackItem item = new FeedbackItem();
                                item.viewType = 4;
                                item.text = "? ? ?";
                                item.answerType = 1;
                                feedbackItems.add(item);
                                // getItemCount() - 1 is the new item's index: after the add,
                                // [question, No, link] has size 3, so position 2 is inserted.
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            }
                        }, 200);
                    }
                });

                // Same pattern as the no button, but the item appended after 200 ms is the form
                // (type 3), and its answerType stays 0.
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerLayout.setVisibility(View.GONE);
                        FeedbackItem item = new FeedbackItem();
                        item.viewType = 2;
                        item.text = getString(R.string.yes);
                        feedbackItems.add(item);
                        adapter.notifyDataSetChanged();
                        yesButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FeedbackItem item = new FeedbackItem();
                                item.viewType = 3;
                                item.text = "? ? ?";
                                feedbackItems.add(item);
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            }
                        }, 200);
                    }
                });
            }
        }

        /**
         * Form row: two inputs and a submit button, plus preview views that echo what was sent,
         * and answerText, where the delayed prompt appears.
         */
        public class InputHolder extends RecyclerView.ViewHolder {

            private EditText contentInput;
            private EditText emailInput;
            private TextView submitButton;
            private TextView contentPreview;
            private TextView emailPreview;
            private RelativeLayout rootLayout;
            private LinearLayout previewLayout;
            private TextView answerText;
            private FrameLayout frameLayout;

            public InputHolder(View itemView) {
                super(itemView);
                contentInput = itemView.findViewById(R.id.feedback_content);
                emailInput = itemView.findViewById(R.id.feedback_email);
                submitButton = itemView.findViewById(R.id.feedback_submit);
                contentPreview = itemView.findViewById(R.id.feedback_content2);
                emailPreview = itemView.findViewById(R.id.feedback_email2);
                rootLayout = itemView.findViewById(R.id.feedback_rl);
                previewLayout = itemView.findViewById(R.id.feedback_ll);
                answerText = itemView.findViewById(R.id.feedback_answer);
                frameLayout = itemView.findViewById(R.id.feedback_fl);

                contentInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Submit is enabled while the field holds any text.
                        submitButton.setEnabled(s.length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Switches the form to its answered state: previewLayout hides and rootLayout
                // shows. If both fields are empty, frameLayout is hidden and nothing is posted;
                // otherwise the texts are echoed, an empty one is hidden and FeedbackUploadTask
                // posts them. In both cases a link message with answerType 0 is appended 200 ms
                // later.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewLayout.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.VISIBLE);

                        String content = contentInput.getText().toString();
                        String email = emailInput.getText().toString();

                        // Example: content "hi" with no email shows just the content preview and
                        // posts ("hi", ""); with both fields empty the whole echo frame is hidden
                        // and nothing is posted.
                        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(email)) {
                            frameLayout.setVisibility(View.GONE);
                        } else {
                            contentPreview.setText(content);
                            emailPreview.setText(email);
                            if (TextUtils.isEmpty(content)) {
                                contentPreview.setVisibility(View.GONE);
                            }
                            if (TextUtils.isEmpty(email)) {
                                emailPreview.setVisibility(View.GONE);
                            }
                            new FeedbackUploadTask().execute(content, email);
                        }

                        submitButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FeedbackItem item = new FeedbackItem();
                                item.viewType = 4;
                                item.text = "? ? ?";
                                feedbackItems.add(item);
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            }
                        }, 200);
                    }
                });
            }
        }

        public class LinkHolder extends RecyclerView.ViewHolder {
            TextView linkText;
            public LinkHolder(View itemView) {
                super(itemView);
                linkText = itemView.findViewById(R.id.feedback_content);
                linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the page through LinkUtils.buildViewIntent with the activity
                        // context; the whole text view is the tap target.
                        startActivity(LinkUtils.buildViewIntent(context, "https://www.facebook.com/examplepage/"));
                    }
                });
            }
        }

        /**
         * The stored viewType is passed back into onCreateViewHolder, so values 1 to 5 are the
         * ones that get a holder.
         */
        @Override
        public int getItemViewType(int position) {
            return feedbackItems.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any viewType outside 1 to 5.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type1, parent, false);
                viewHolder = new YesNoHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type2, parent, false);
                viewHolder = new TextHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type3, parent, false);
                viewHolder = new InputHolder(view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type4, parent, false);
                viewHolder = new LinkHolder(view);
            } else if (viewType == 5) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type5, parent, false);
                viewHolder = new TextHolder(view);
            }

            return viewHolder;
        }

        /**
         * Apart from TextHolder, binding starts timers rather than filling in fixed content;
         * position is final so the runnables can read it later.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The checks are separate ifs, but each holder has exactly one class, so at most one
            // branch runs.
            if (holder instanceof TextHolder) {
                TextHolder textHolder = (TextHolder) holder;
                textHolder.contentText.setText(feedbackItems.get(position).text);
            }
            if (holder instanceof InputHolder) {
                final InputHolder inputHolder = (InputHolder) holder;
                // A GuideOverlay is attached to the answer text with range 0 to 5, cancelable and
                // lasting 1000 ms; the runnable below dismisses it after 2000 ms and sets the
                // feedback_content2 prompt.
                GuideOverlay.GuideOverlayBuilder builder = GuideOverlay.attach(inputHolder.answerText);
                builder.setRange(0, 5);
                builder.setCancelable(true);
                builder.setDuration(1000);
                final GuideOverlay guide = builder.build();

                // Scheduled on every bind, so a rebind replays the delay; an answered form keeps
                // its echo area as the answer left it.
                inputHolder.answerText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guide.dismiss();
                        // The text size is set to 14 before the prompt replaces what the layout
                        // showed.
                        inputHolder.answerText.setTextSize(14);
                        inputHolder.answerText.setText(getString(R.string.feedback_content2));
                        if (inputHolder.rootLayout.getVisibility() != View.VISIBLE) {
                            inputHolder.frameLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 2000);
            }
            if (holder instanceof LinkHolder) {
                final LinkHolder linkHolder = (LinkHolder) holder;

                // Same overlay as in the form: attached to the link text and dismissed after 2000
                // ms, when the message text is set.
                GuideOverlay.GuideOverlayBuilder builder = GuideOverlay.attach(linkHolder.linkText);
                builder.setRange(0, 5);
                builder.setCancelable(true);
                builder.setDuration(1000);
                final GuideOverlay guide = builder.build();

                linkHolder.linkText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guide.dismiss();
                        linkHolder.linkText.setTextSize(14);
                        // answerType 0 comes from the form path and shows feedback_content3; 1
                        // comes from the no path and shows feedback_content4. Both strings are
                        // parsed as HTML.
                        if (feedbackItems.get(position).answerType == 0) {
                            linkHolder.linkText.setText(Html.fromHtml(getString(R.string.feedback_content3)));
                        } else {
                            linkHolder.linkText.setText(Html.fromHtml(getString(R.string.feedback_content4)));
                        }
                    }
                }, 2000);

                // 4 s after binding, the closing text (type 5) is appended, the list scrolls to it
                // and the grey view is shown; a later bind finds it there and adds none.
                linkHolder.linkText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // position is the index captured at bind time. Example: a link at index 2
                        // with size 3 passes; once the closing text makes the size 4, the check
                        // fails.
                        if (position != feedbackItems.size() - 1) {
                            return;
                        }
                        FeedbackItem item = new FeedbackItem();
                        item.viewType = 5;
                        item.text = getString(R.string.feedback_over);
                        feedbackItems.add(item);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        greyView.setVisibility(View.VISIBLE);
                    }
                }, 4000);
            }
        }

        @Override
        public int getItemCount() {
            return feedbackItems.size();
        }
    }

    /**
     * Posts content and contact as JSON with the package name and the uid from
     * LinkUtils.getPhoneLocal; params[0] is the content and params[1] the email, matching the
     * execute order in the form. Any exception leaves the result false.
     */
    class FeedbackUploadTask extends BackgroundTask<Boolean> {
        @Override
        protected Boolean runInBackground(String... params) {
            boolean ret = false;
            try {
                JSONObject json = new JSONObject();
                json.put("content", params[0]);
                json.put("contact", params[1]);
                // FeedBackActivity2.this is needed because plain this refers to the task here.
                json.put("packageName", FeedBackActivity2.this.getPackageName());
                json.put("uid", LinkUtils.getPhoneLocal(context));

                JsonPostClient client = new JsonPostClient();

                ret = client.post(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * One chat row: viewType picks the layout and holder, text is shown by TextHolder rows, and
     * answerType (default 0) picks between the two link texts.
     */
    class FeedbackItem {
        public int viewType;
        public String text;
        public int answerType;
    }
}
