/*
 * Shows a theme's media full-size behind the call screen. A video file plays through the
 * VideoView, and anything else is decoded into the ImageView. Before each load, release hides both
 * views and stops playback, so only one is ever visible. The path prefix decides the view, so
 * CallThemeState.init must have run and the path must follow its folder layout.
 */
package com.torteren.led.call.flash.lightalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.torteren.led.call.flash.lightalk.data.CallThemeState;

import java.io.File;

/**
 * The theme preview behind the call screen: a video theme (a file under VIDEO_DIR) plays in a
 * loop, any other theme is shown as an image; a gif animates from API 28.
 */
public class CallThemeBackView extends FrameLayout {

    /**
     * Both children fill the frame; the image view is added second and so draws above the video.
     */
    private VideoView videoView;
    private ImageView imageView;

    public CallThemeBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set in the prepared callback, because the MediaPlayer only exists
                // once the video is prepared.
                mp.setLooping(true);
            }
        });
        // Both views start hidden, and load shows one of them.
        release();
    }

    public void load(String path, Point size) {
        release();
        // startsWith throws when VIDEO_DIR is still null, before CallThemeState.init.
        if (path.startsWith(CallThemeState.VIDEO_DIR)) {
            videoView.setVisibility(VISIBLE);
            videoView.setVideoPath(path);
            // start can be called before preparation finishes; VideoView begins playing once the
            // video is ready.
            videoView.start();
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(decode(path, size));
        }
    }

    /**
     * Resizes both children together, so a later load of either media kind uses the same box.
     */
    public void setDisplaySize(int width, int height) {
        videoView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        imageView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void release() {
        // Stopping playback releases the player, and clearing the drawable drops the bitmap
        // reference.
        videoView.stopPlayback();
        videoView.setVisibility(GONE);
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
    }

    /**
     * Decodes the image no more than about twice the display size.
     */
    private Drawable decode(String path, Point size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && path.startsWith(CallThemeState.GIF_DIR)) {
            try {
                // ImageDecoder yields an AnimatedImageDrawable for an animated gif, and that
                // drawable has to be started to move. Any error leaves the image view empty.
                Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
                if (gif instanceof Animatable) ((Animatable) gif).start();
                return gif;
            } catch (Exception e) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass only fills outWidth and outHeight, so the real size is known before the
        // full decode.
        BitmapFactory.decodeFile(path, options);
        // For example, a 2160x3840 image with a 1080x1920 size gives min(2, 2) = 2. The max(1, …)
        // guards keep the divisor and the result at least 1 when a size is 0.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, size.x), options.outHeight / Math.max(1, size.y)));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded shows nothing rather than throwing.
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }
}
