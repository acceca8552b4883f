/*
 * Owns the on-disk layout for theme media and hands downloads to DownloadService. init must run
 * first, since every path here starts from the three folder fields. A theme's target is
 * dirFor(info) + fileName(info), the same path the sync stores as localPath and that
 * CallThemeBackView checks by prefix.
 */
package com.torteren.led.call.flash.lightalk.data;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.led.call.flash.lightalk.model.ThemeInfo;
import com.torteren.led.call.flash.service.DownloadService;
import com.phoneflash.led.noncallflash.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where theme media live (one folder per media type, set by init at the app's start) and the
 * downloads into them. A theme's file is its folder plus the last part of its media url.
 */
public class CallThemeState {

    /**
     * The folder fields are null until init runs, and each ends with a slash so that a file name
     * can be appended directly.
     */
    public static String VIDEO_DIR;
    public static String IMAGE_DIR;
    public static String GIF_DIR;

    public static void init(Context context) {
        VIDEO_DIR = context.getFilesDir() + "/theme/video/";
        IMAGE_DIR = context.getFilesDir() + "/theme/image/";
        GIF_DIR = context.getFilesDir() + "/theme/gif/";
    }

    /**
     * Writes the bundled default video and image to the paths the built-in entries claim as
     * downloaded.
     */
    public static void saveDefaultTheme(Context context) {
        // Each call copies again and overwrites any existing file.
        copy(context, R.raw.defaultvideo, VIDEO_DIR + "defaultvideo.mp4");
        copy(context, R.raw.defaultimg, IMAGE_DIR + "defaultimg.jpg");
    }

    /**
     * "gif" and "video" media have their own folders; any other media type is an image.
     */
    public static String dirFor(ThemeInfo info) {
        return TextUtils.equals(info.getMediaType(), "gif") ? GIF_DIR : (TextUtils.equals(info.getMediaType(), "video") ? VIDEO_DIR : IMAGE_DIR);
    }

    public static String fileName(ThemeInfo info) {
        String url = info.getMediaUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The context hears the progress and the end as a DownloadService.DownloadListener.
     */
    public static void download(Context context, String dir, ThemeInfo info) {
        // The context must implement DownloadService.DownloadListener, or the cast throws
        // ClassCastException.
        DownloadService.download(info.getMediaUrl(), dir + fileName(info), (DownloadService.DownloadListener) context);
    }

    public static void cancelDownload(Context context, String dir, ThemeInfo info) {
        // A download is matched by its full target path, which must be built from the same dir the
        // download used.
        DownloadService.cancel(dir + fileName(info));
    }

    private static void copy(Context context, int resId, String path) {
        try {
            File file = new File(path);
            // Creates the media folder on first use, since init only sets the path strings.
            file.getParentFile().mkdirs();
            InputStream in = context.getResources().openRawResource(resId);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
