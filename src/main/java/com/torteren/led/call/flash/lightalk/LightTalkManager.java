/*
 * Wires the theme subsystem at startup. init fixes the media folders and the repository file, and
 * can then start one background catalog sync. The sync merges each server theme into
 * ThemeRepository while keeping local download data, saves the server time, and raises
 * LightalkState.refreshNeeded when a call theme appears for the first time.
 */
package com.torteren.led.call.flash.lightalk;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.data.CallThemeState;
import com.torteren.led.call.flash.lightalk.data.ThemeRepository;
import com.torteren.led.call.flash.lightalk.model.ThemeInfo;
import com.torteren.led.call.flash.lightalk.state.LightalkState;
import com.phoneflash.led.noncallflash.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Started with the app: sets up the theme folders and store, and when sync is true fetches the
 * theme catalog from the server off the main thread. A failed sync leaves the stored themes as
 * they are.
 */
public class LightTalkManager {

    /**
     * One shared manager, created lazily on first use.
     */
    private static LightTalkManager instance;

    public static synchronized LightTalkManager getInstance() {
        if (instance == null) {
            instance = new LightTalkManager();
        }
        return instance;
    }

    public void init(Context context, boolean sync) {
        // The application context is used so the sync thread and the static state never hold an
        // activity.
        Context app = context.getApplicationContext();
        // Both setups must run before the sync starts, because the sync calls
        // CallThemeState.dirFor and ThemeRepository.saveTheme.
        CallThemeState.init(app);
        ThemeRepository.getInstance().init(app);
        if (sync) new Thread(new SyncTask(app)).start();
    }

    /**
     * Stores the catalog's themes (a stored theme keeps its download state and local path), then
     * the server's time as "service_time", against which the lock hours are counted.
     */
    private static class SyncTask implements Runnable {
        private final Context context;

        SyncTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // The catalog lives at server_url + "themes", so server_url is expected to end
                // with a slash.
                HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.server_url) + "themes").openConnection();
                // The connect timeout is 5 s and the read timeout 10 s; a timeout throws and ends
                // the sync in the catch block below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
                in.close();
                conn.disconnect();
                // The body is decoded as UTF-8 and must be a JSON object with a "themes" array and
                // a numeric "time".
                JSONObject catalog = new JSONObject(body.toString("UTF-8"));
                JSONArray themes = catalog.getJSONArray("themes");
                ThemeRepository repository = ThemeRepository.getInstance();
                boolean newCallTheme = false;
                // ThemeRepository's methods synchronize on this same instance, so the whole merge
                // runs as one batch and other load or save calls wait until it ends.
                synchronized (repository) {
                    for (int i = 0; i < themes.length(); i++) {
                        JSONObject item = themes.getJSONObject(i);
                        ThemeInfo info = new ThemeInfo();
                        // getString and getInt throw when a key is missing. The sync then stops,
                        // but themes already saved stay saved and service_time keeps its old
                        // value.
                        info.setId(item.getString("id"));
                        info.setTitle(item.getString("title"));
                        info.setKind(item.getString("kind"));
                        info.setMediaType(item.getString("mediaType"));
                        info.setMediaUrl(item.getString("mediaUrl"));
                        info.setImageUrl(item.getString("imageUrl"));
                        info.setImageKey(item.getString("imageUrl"));
                        info.setLockState(item.getInt("lockState"));
                        info.setExpireTime(item.getString("expireTime"));
                        // optInt gives 0 when "delicacy" is absent, so a theme that is not
                        // featured needs no key.
                        info.setDelicacy(item.optInt("delicacy"));
                        info.setGoodFlag(3);
                        // The lookup reads the stored list of the theme's own kind, so a match
                        // needs the same id and the same kind.
                        ThemeInfo stored = find(repository.loadThemes(TextUtils.equals(info.getKind(), "call")), info.getId());
                        if (stored != null) {
                            info.setDownloadState(stored.getDownloadState());
                            info.setLocalPath(stored.getLocalPath());
                            info.setSyncFlag(stored.getSyncFlag());
                        } else {
                            // A new theme's path is computed here, before any download. For
                            // example, a video with mediaUrl ".../media/ring.mp4" gets VIDEO_DIR +
                            // "ring.mp4".
                            info.setLocalPath(CallThemeState.dirFor(info) + CallThemeState.fileName(info));
                            info.setSyncFlag(1);
                            if (TextUtils.equals(info.getKind(), "call")) newCallTheme = true;
                        }
                        // saveTheme replaces by id, so a theme already stored keeps its place in
                        // the list.
                        repository.saveTheme(info);
                    }
                }
                // The time is written only after every theme has been stored.
                SharedPrefs.putLong(context, "service_time", catalog.getLong("time"));
                if (newCallTheme) LightalkState.refreshNeeded = true;
            } catch (Exception e) {
                // no server or no network: the stored themes stay as they are until the next start
            }
        }

        /**
         * Linear search by id; it returns null when no theme matches.
         */
        private ThemeInfo find(Iterable<ThemeInfo> themes, String id) {
            for (ThemeInfo info : themes) {
                if (TextUtils.equals(info.getId(), id)) return info;
            }
            return null;
        }
    }
}
