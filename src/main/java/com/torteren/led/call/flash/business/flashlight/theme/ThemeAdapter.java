/*
 * Feeds a RecyclerView of flash-theme choices from a list of ColorThemeItem. Each item's span
 * doubles as its view type, and the view type picks the layout in onCreateViewHolder. Placeholder
 * rows are only inflated. Theme rows are bound to an image chosen by themeId and to a click
 * handler. Taps go to the OnItemClickListener passed in at construction, which receives the
 * adapter position captured when the row was bound.
 */
package com.torteren.led.call.flash.business.flashlight.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.led.call.flash.business.flashlight.model.ColorThemeItem;
import com.phoneflash.led.noncallflash.R;

import java.util.List;

/**
 * Rows come from each item's span field: span 1 inflates the placeholder layout, and spans 2, 3
 * and 4 share the theme card layout.
 */
public class ThemeAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is held as is, so changes to it appear after the usual notify calls.
     */
    private List<ColorThemeItem> themes;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public ThemeAdapter(Context context, List<ColorThemeItem> themes, OnItemClickListener listener) {
        this.themes = themes;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's span itself, so every span value must match a case handled
        // in onCreateViewHolder.
        return themes.get(position).span;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a placeholder row; 2, 3 and 4 (the full-row card) are theme cards. The
        // theme list must hold no other span value.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.theme_re_layout, parent, false);
            return new PlaceholderHolder(view);
        } else if (viewType == 2 || viewType == 3 || viewType == 4) {
            View view = inflater.inflate(R.layout.layout_flash_theme, parent, false);
            return new ThemeHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows carry no data, so only theme rows are bound.
        if (holder instanceof ThemeHolder) {
            ((ThemeHolder) holder).bind(this.themes.get(position), position);
        }
    }

    public class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {
        FrameLayout themeFrame;
        ImageView themeImage;

        public ThemeHolder(View itemView) {
            super(itemView);
            themeFrame = itemView.findViewById(R.id.flash_theme_fl);
            themeImage = itemView.findViewById(R.id.flash_theme_img);
        }

        /**
         * themeId 0 shows the fluoro image and every other themeId shows the light image.
         */
        public void bind(ColorThemeItem item, final int position) {
            if (item.themeId == 0) {
                themeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.colorful_fluoro));
            } else {
                themeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.colorful_light));
            }
            // A listener is set on every bind and replaces the one the recycled row held, so a tap
            // reports the position of the item last bound to this row.
            themeFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must not be null here; it is called with the bind-time
                    // position, so a tap on the third row reports 2.
                    listener.onItemClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
