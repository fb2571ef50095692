/*
 * Static wrappers over Context.getSharedPreferences in private mode, reached through
 * AppContextHolder.appContext, which must be set before the first call. Each getter returns def
 * when the key is absent. Each putter opens an editor, sets one key and commits, blocking the
 * calling thread until the write finishes. remove exists only in the form that takes a file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.AppContextHolder;

/**
 * Typed SharedPreferences access by file name; the two-argument forms use the app's default file.
 * Each put commits synchronously and returns whether the commit succeeded.
 */
public class KeyValueStore {
    /**
     * The preferences file used by every overload that takes no file argument.
     */
    public static final String DEFAULT_FILE = "Quavivik_SP";

    private static SharedPreferences prefs(String file) {
        // Looked up on every call; no instance is kept here.
        return AppContextHolder.appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int def) {
        // Reading a key stored under another type throws ClassCastException, as SharedPreferences
        // does.
        return prefs(file).getInt(key, def);
    }

    public static int getInt(String key, int def) {
        return getInt(DEFAULT_FILE, key, def);
    }

    public static boolean putInt(String file, String key, int value) {
        // commit rather than apply, so the return value reports the disk write and the caller
        // waits for it.
        return prefs(file).edit().putInt(key, value).commit();
    }

    public static boolean putInt(String key, int value) {
        return putInt(DEFAULT_FILE, key, value);
    }

    public static long getLong(String file, String key, long def) {
        return prefs(file).getLong(key, def);
    }

    public static long getLong(String key, long def) {
        return getLong(DEFAULT_FILE, key, def);
    }

    public static boolean putLong(String file, String key, long value) {
        return prefs(file).edit().putLong(key, value).commit();
    }

    public static boolean putLong(String key, long value) {
        return putLong(DEFAULT_FILE, key, value);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean(DEFAULT_FILE, key, def);
    }

    public static boolean putBoolean(String file, String key, boolean value) {
        return prefs(file).edit().putBoolean(key, value).commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        return putBoolean(DEFAULT_FILE, key, value);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static String getString(String key, String def) {
        return getString(DEFAULT_FILE, key, def);
    }

    public static boolean putString(String file, String key, String value) {
        return prefs(file).edit().putString(key, value).commit();
    }

    public static boolean putString(String key, String value) {
        return putString(DEFAULT_FILE, key, value);
    }

    public static boolean remove(String file, String key) {
        return prefs(file).edit().remove(key).commit();
    }
}
