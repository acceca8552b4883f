/*
 * Stores every theme, of both kinds, as one serialized List in themes.dat. All methods synchronize
 * on the single instance, and each call reads or rewrites the whole file, so callers always see
 * the latest save. init must run before any load or save, because the file is null until then.
 */
package com.torteren.led.call.flash.lightalk.data;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.led.call.flash.lightalk.model.ThemeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The synced themes with their download state, kept in one file so they last across restarts.
 * LightTalkManager.init points it at the app's files folder.
 */
public class ThemeRepository {

    private static ThemeRepository instance;

    /**
     * The file is null until init runs, and readAll would then throw on file.exists().
     */
    private File file;

    public static synchronized ThemeRepository getInstance() {
        if (instance == null) {
            instance = new ThemeRepository();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "themes.dat");
    }

    /**
     * Call themes when isCallTheme, wallpapers otherwise, in the order they were first stored.
     */
    public synchronized List<ThemeInfo> loadThemes(boolean isCallTheme) {
        // Each call reads the file again, so the returned list is a fresh copy, and changing it
        // does not change what is stored.
        List<ThemeInfo> themes = new ArrayList<>();
        for (ThemeInfo info : readAll()) {
            if (TextUtils.equals(info.getKind(), "call") == isCallTheme) {
                themes.add(info);
            }
        }
        return themes;
    }

    /**
     * Replaces the stored theme with the same id, or adds it.
     */
    public synchronized void saveTheme(ThemeInfo theme) {
        List<ThemeInfo> themes = readAll();
        int i = 0;
        while (i < themes.size() && !TextUtils.equals(themes.get(i).getId(), theme.getId())) i++;
        if (i < themes.size()) {
            themes.set(i, theme);
        } else {
            themes.add(theme);
        }
        try {
            // Writing replaces the whole file with the full list. A failed write is only printed,
            // and the themes stored before it remain.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(themes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private List<ThemeInfo> readAll() {
        // A missing file means nothing is stored yet.
        if (!file.exists()) return new ArrayList<>();
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            List<ThemeInfo> themes = (List<ThemeInfo>) in.readObject();
            in.close();
            return themes;
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file also gives an empty list, so the next saveTheme overwrites it
            // with that single theme.
            return new ArrayList<>();
        }
    }
}
