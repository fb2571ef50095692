/*
 * Caches one wrapper per preferences file name in a static map, so repeated getInstance calls for
 * a name return the same object.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One cached SharedPreferences per file name.
 */
public class PrefsStore {
    /**
     * Shared by all callers; access goes through the synchronized getInstance.
     */
    private static final Map<String, PrefsStore> STORES = new HashMap<>();

    public SharedPreferences preferences;

    private PrefsStore(Context context, String name) {
        // The application context is taken so the cache holds no activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call for a name uses its context; later calls with the same name ignore
     * theirs.
     */
    public static synchronized PrefsStore getInstance(Context context, String name) {
        PrefsStore store = STORES.get(name);
        if (store == null) {
            store = new PrefsStore(context, name);
            STORES.put(name, store);
        }
        return store;
    }
}
