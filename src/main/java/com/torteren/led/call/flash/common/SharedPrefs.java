/*
 * Static helpers read and write Android SharedPreferences, either in a named file or, when the
 * file name is null or empty, in the file named after the package plus "_preferences". Every
 * getter and setter first calls getPreferences, which caches one SharedPreferences per file name
 * in a shared map, so later calls reuse the first instance. Integer and long reads fall back to
 * parsing a string value, and every write is committed synchronously.
 */
package com.torteren.led.call.flash.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public final class SharedPrefs {

	/**
	 * Maps each file name to its SharedPreferences. Lookups and inserts lock the map itself, so
	 * two callers cannot create entries for the same name at once.
	 */
	private static final HashMap<String, SharedPreferences> cache = new HashMap<String, SharedPreferences>();

	public static int getInt(Context context, String key, int defaultValue) {
		return getInt(context, key, defaultValue, null);
	}

	public static int getInt(Context context, String key, int defaultValue, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		// If the key holds a non-int value, Android's getInt throws ClassCastException and the
		// string fallback below runs. A missing key simply returns defaultValue here.
		try {
			return preferences.getInt(key, defaultValue);
		} catch (Exception e) {
		}
		// the value may have been stored as a string
		try {
			// Example: a stored string "42" parses to 42. A missing key gives null and a value
			// like "abc" cannot be parsed; both throw, so both end at defaultValue.
			return Integer.valueOf(preferences.getString(key, null));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getLong(context, key, defaultValue, null);
	}

	public static long getLong(Context context, String key, long defaultValue, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		try {
			// Same fallback order as getInt: the typed value, then a parsed string, then
			// defaultValue.
			return preferences.getLong(key, defaultValue);
		} catch (Exception e) {
		}
		// the value may have been stored as a string
		try {
			return Long.valueOf(preferences.getString(key, null));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	// uses the default preferences file when no file name is given
	private static SharedPreferences getPreferences(Context context, String file) {
		SharedPreferences preferences;

		if (!TextUtils.isEmpty(file)) {
			synchronized (cache) {
				preferences = cache.get(file);
				if (preferences == null) {
					preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
					cache.put(file, preferences);
				}
			}
		} else {
			synchronized (cache) {
				// The default file name is rebuilt from the calling context's package on each call
				// and is also the cache key.
				final String DEFAULT_TAG = context.getPackageName() + "_preferences";
				preferences = cache.get(DEFAULT_TAG);
				if (preferences == null) {
					preferences = context.getSharedPreferences(DEFAULT_TAG, Context.MODE_PRIVATE);
					cache.put(DEFAULT_TAG, preferences);
				}
			}
		}
		return preferences;
	}

	public static String getString(Context context, String key, String defaultValue) {
	    return getString(context, key, defaultValue, null);
	}

	public static String getString(Context context, String key, String defaultValue, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		return preferences.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getBoolean(context, key, defaultValue, null);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		return preferences.getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key) {
	    return getStringInFile(context, key, null);
	}

	public static String getStringInFile(Context context, String key, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		// Returns null, not an empty string, when the key is absent.
		return preferences.getString(key, null);
	}

	public static void putInt(Context context, String key, int value) {
		putInt(context, key, value, null);
	}

	public static void putInt(Context context, String key, int value, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes before returning, so the caller waits on the write; its success flag is
		// dropped here.
		editor.commit();
	}

	public static void putLong(Context context, String key, long value) {
		putLong(context, key, value, null);
	}

	public static void putLong(Context context, String key, long value, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putString(Context context, String key, String value, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return putBoolean(context, key, value, null);
	}

	public static boolean putBoolean(Context context, String key, boolean value, String file) {
		SharedPreferences preferences = getPreferences(context, file);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// Unlike the other setters, this one returns whether commit succeeded.
		return editor.commit();
	}

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, null);
    }
}
