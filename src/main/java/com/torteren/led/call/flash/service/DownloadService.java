/*
 * Runs all downloads on one static single-thread executor shared by every caller, so a second
 * download waits until the first ends. The static currentPath and cancelled fields tie cancel() to
 * the download that is running at that moment. fetch streams the response into the target file and
 * reports progress. It ends with onDownloadFinished even after an error, and all listener calls
 * come from the worker thread.
 */
package com.torteren.led.call.flash.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads theme media, one at a time, on its own thread. The service started by start() keeps
 * the app's process alive while the themes screen downloads. Progress is reported in percent from
 * 0 to 100; a failed or cancelled download removes its partial file and is reported as false.
 */
public class DownloadService extends Service {

    /**
     * The executor is static, so queued downloads outlive the service and any activity.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * These fields are volatile because cancel runs on the caller's thread while fetch reads them
     * on the worker thread.
     */
    private static volatile String currentPath;
    private static volatile boolean cancelled;

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void download(final String url, final String path, final DownloadListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is called on this worker thread, so it must switch to the main
                // thread before touching views.
                fetch(url, path, listener);
            }
        });
    }

    /**
     * Stops the running download of path when its next read returns.
     */
    public static void cancel(String path) {
        // A path that is still queued is not current yet, so cancelling it does nothing and it
        // will run later.
        if (TextUtils.equals(path, currentPath)) {
            cancelled = true;
        }
    }

    private static void fetch(String url, String path, DownloadListener listener) {
        File file = new File(path);
        boolean success = false;
        // The flag is reset at the start of each download, so a cancel aimed at an earlier one
        // cannot stop this one.
        cancelled = false;
        currentPath = path;
        HttpURLConnection connection = null;
        try {
            // Creates the target folder on the first download into it.
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200, a redirect included, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLength returns -1 when the server sends no length. Progress is then
            // reported only as 0 and 100, and any amount of data counts as complete.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            listener.onDownloadProgress(0);
            byte[] buf = new byte[8192];
            long done = 0;
            int percent = 0;
            int n;
            try {
                while ((n = in.read(buf)) != -1 && !cancelled) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress is reported only when the whole percent changes. For example, with
                    // a total of 2,000,000 bytes, 20,000 bytes done gives 1 percent.
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        listener.onDownloadProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // a connection closed early ends the read like the end of the file
            success = !cancelled && (total <= 0 || done == total);
            if (success && percent != 100) listener.onDownloadProgress(100);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
            // The path is cleared so that a later cancel of this path does nothing.
            currentPath = null;
        }
        // The partial file is deleted, so a failed path never leaves a truncated file.
        if (!success) file.delete();
        // The path is returned so that one listener can tell its downloads apart.
        listener.onDownloadFinished(path, success);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface DownloadListener {
        void onDownloadFinished(String path, Boolean success);

        void onDownloadProgress(int percent);
    }
}
