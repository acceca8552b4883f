/*
 * A RecyclerView adapter shows a list of ThemeInfo entries as theme cards or "more" rows, chosen
 * by each entry's good flag. Theme cards load preview and caller images with Picasso and set lock,
 * badge and button images from the entry's state. The DownloadView of each bound card is kept in a
 * map keyed by theme id, so updateProgress can draw a download's progress on whichever view
 * currently shows that theme, even after views are recycled. The shared downloading flag is set by
 * updateProgress and cleared at 100 or by clearDownload; while it is set, button clicks are
 * ignored.
 */
package com.torteren.led.call.flash.lightalk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.led.call.flash.common.DensityUtil;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.model.ThemeInfo;
import com.torteren.led.call.flash.lightalk.view.DownloadView;
import com.phoneflash.led.noncallflash.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * View types 1 and 4 are "more" rows and types 2 and 3 are theme cards. onCreateViewHolder returns
 * null for any other type.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ThemeInfo> themes;

    private OnItemActionListener listener;

    // sample caller names shown on the theme previews
    private String[] names = new String[]{"Alex", "Jordan"};

    /**
     * The view that updateProgress draws on; bind moves it to follow the theme in selectedThemeId
     * when views are recycled.
     */
    private DownloadView currentDownloadView;

    /**
     * Maps each theme id to the DownloadView currently bound to that theme; bind removes stale
     * entries when a view is reused.
     */
    private Map<String, DownloadView> downloadViews = new HashMap<>();

    /**
     * True from the first progress below 100 until progress reaches 100 or clearDownload runs.
     */
    private Boolean downloading = false;

    private Context context;

    private String selectedThemeId;

    public ThemeAdapter(Context context, List<ThemeInfo> data, OnItemActionListener listener) {
        // The list is kept by reference, so changes the caller makes appear after refresh or
        // another notify call.
        this.themes = data;
        this.inflater = LayoutInflater.from(context);

        this.listener = listener;

        this.context = context;
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public void updateProgress(int progress, String id) {
        try {
            // A progress of 0 starts a new download, so the view is looked up again by id and the
            // id is remembered so that bind can reattach it. Example: 0 for id t5 picks t5's view,
            // then 40 and 100 draw on that same view, and 100 clears downloading.
            if (currentDownloadView == null || progress == 0) {
                currentDownloadView = downloadViews.get(id);
                this.selectedThemeId = id;
            }
            // If no view is bound for the id, this call throws, and the catch below only prints
            // the trace.
            currentDownloadView.setAngle(progress);
            downloading = progress != 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The good flag doubles as the view type, so only values 1 to 4 produce a holder.
        return themes.get(position).getGoodFlag();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 4) {
            View view = inflater.inflate(R.layout.theme_re_layout, parent, false);
            return new MoreViewHolder(view);
        } else if (viewType == 2 || viewType == 3) {
            View view = inflater.inflate(R.layout.theme_layout, parent, false);
            return new ThemeViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).bind(themes.get(position), position);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bind(themes.get(position));
        }
    }


    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView previewView;
        TextView titleView;

        private ImageView iconView;
        private TextView nameView;
        private ImageView lockView;
        private DownloadView downloadView;
        private ImageView newView;

        private RelativeLayout contentLayout;

        public ThemeViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.call_theme_icon);
            contentLayout = view.findViewById(R.id.theme_content_re);
            nameView = view.findViewById(R.id.call_theme_name);
            lockView = view.findViewById(R.id.theme_lock);
            newView = view.findViewById(R.id.theme_new);
            previewView = view.findViewById(R.id.theme_img);
            titleView = view.findViewById(R.id.theme_title);
            downloadView = view.findViewById(R.id.theme_state);
        }


        public void bind(final ThemeInfo info, final int position) {
            RequestCreator themeRequest;

            if (TextUtils.equals("defaultimg", info.getImageKey())) {
                themeRequest = Picasso.with(context).load(R.drawable.defaultvideoimg);
            } else if (TextUtils.equals("defaultimg2", info.getImageKey())) {
                themeRequest = Picasso.with(context).load(R.mipmap.defaultimg);
            } else {
                themeRequest = Picasso.with(context).load(info.getImageKey());
            }
            // RGB_565 stores two bytes per pixel instead of four and has no alpha.
            themeRequest.config(Bitmap.Config.RGB_565);
            themeRequest.into(previewView);


            // The caller image is loaded only when a head image key is set; "defaulthead" selects
            // the bundled image.
            if (!TextUtils.isEmpty(info.getHeadImage())) {
                RequestCreator headRequest;
                if (TextUtils.equals("defaulthead", info.getHeadImage())) {
                    headRequest = Picasso.with(context).load(R.mipmap.defaulthead);
                } else {
                    headRequest = Picasso.with(context).load(info.getHeadImage());
                }
                headRequest.config(Bitmap.Config.RGB_565);
                headRequest.into(iconView);
            }

            titleView.setText(info.getTitle());

            Random random = new Random();
            // nextInt(2) yields 0 or 1, so one of the two sample names is picked again on every
            // bind.
            nameView.setText(names[random.nextInt(2)]);

            // A recycled view leaves the theme it showed before, so that theme's progress is no
            // longer drawn on it.
            if (downloadViews.get(downloadView.getTag()) == downloadView) downloadViews.remove(downloadView.getTag());
            // Drops the progress target if it was this reused view, so later progress is not drawn
            // on another theme.
            if (currentDownloadView == downloadView) currentDownloadView = null;
            downloadView.setTag(info.getId());
            // Registers this view as the one showing the new theme, replacing any earlier view for
            // the same id.
            downloadViews.put(info.getId(), downloadView);

            // If the theme now bound is the one being downloaded, its progress follows it onto
            // this view.
            if (!TextUtils.isEmpty(selectedThemeId) && TextUtils.equals(selectedThemeId, (String) downloadView.getTag())) {
                currentDownloadView = downloadView;
            }

            // Clears any drawn progress before the state image is chosen below.
            downloadView.reset();

            // Lock state 1 hides the lock. A downloaded theme (download state 1) whose local path
            // equals the saved call_theme value gets the use image, another downloaded theme gets
            // the wait-use image, and the rest get the download image.
            if (info.getLockState() == 1) {
                lockView.setVisibility(View.GONE);

                if (info.getDownloadState() == 1) {
                    if (TextUtils.equals(info.getLocalPath(), SharedPrefs.getString(context, "call_theme"))) {
                        downloadView.setBitmap(R.mipmap.theme_btn_use);
                    } else {
                        downloadView.setBitmap(R.mipmap.theme_btn_waituse);
                    }
                } else {
                    downloadView.setBitmap(R.mipmap.theme_btn_download);
                }
            } else {
                lockView.setVisibility(View.VISIBLE);
                downloadView.setBitmap(R.mipmap.theme_btn_undownload);
            }

            // The new badge wins over the delicacy badge when both flags are 1.
            if (info.getIsNew() == 1) {
                newView.setImageResource(R.mipmap.theme_icon_new);
                newView.setVisibility(View.VISIBLE);
            } else if (info.getDelicacy() == 1) {
                newView.setImageResource(R.mipmap.theme_icon_delicacy);
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!downloading) {
                        if (info.getLockState() == 0) {
                            // hours left until the theme unlocks, at least one
                            Long time = (Long.parseLong(info.getExpireTime()) - SharedPrefs.getLong(context, "service_time", 0L)) / 1000 / 60 / 60;
                            // Example: an expireTime 7,200,000 ms after service_time gives 2. A
                            // gap under an hour, or an expiry already past, gives 0 or less and is
                            // raised to 1. expireTime must be a numeric string, or parseLong
                            // throws.
                            if (time < 1) {
                                time = 1L;
                            }

                            showTip(downloadView, time + context.getResources().getString(R.string.lock_time_tip));
                        } else {
                            // Points progress at this theme's view before the listener is told,
                            // using the position captured when the card was bound.
                            currentDownloadView = downloadViews.get(themes.get(position).getId());
                            listener.onThemeSelected(position);
                        }
                    }
                }
            });


            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card body reports onDownloadClick, while the button above reports
                    // onThemeSelected.
                    listener.onDownloadClick(position);
                }
            });
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public MoreViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.theme_more);
        }


        public void bind(ThemeInfo info) {
            if (!TextUtils.isEmpty(info.getTitle())) {
                titleView.setText(info.getTitle());
            }
        }
    }


    public void clearDownload() {
        // Puts the active view back to the download image and forgets the selected theme.
        // downloading is cleared even when no view is active.
        if (currentDownloadView != null) {
            currentDownloadView.reset();
            currentDownloadView.setBitmap(R.mipmap.theme_btn_download);
            selectedThemeId = "";
        }
        downloading = false;
    }

    public void resetDownloadIfIdle() {
        // The progress target is dropped only when nothing is downloading, so an active download
        // keeps its view.
        if (!downloading) {
            currentDownloadView = null;
            selectedThemeId = "";
        }
    }


    public interface OnItemActionListener {
        void onThemeSelected(int index);

        void onDownloadClick(int index);
    }

    // shows a popup above the anchor that closes itself after a second
    private void showTip(View anchor, String msg) {
        View contentView = inflater.inflate(R.layout.unlock_show_pop_layout, null);
        TextView timeText = contentView.findViewById(R.id.pop_time);
        timeText.setText(msg);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Moving the popup up by 25 dp plus the anchor's height places it above the anchor rather
        // than below it.
        int height = (int) (DensityUtil.dpToPx(context, 25) + anchor.getHeight());
        // Centres a popup taken as 75 dp wide over the anchor: if 75 dp converts to 150 px and the
        // anchor is 100 px wide, the offset is -(75 - 50) = -25 px.
        int xOffset = -(int) (DensityUtil.dpToPx(context, 75) / 2 - anchor.getWidth() / 2.0f);
        popupWindow.showAsDropDown(anchor, xOffset, -height);
        // The Handler uses the current thread's looper, here the UI thread that runs the click,
        // and dismisses the popup after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 1000);
    }
}
