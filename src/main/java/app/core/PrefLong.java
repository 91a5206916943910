/*
 * Caches one long stored under key in the store's SharedPreferences. The value is read lazily on
 * the first getValue, and setValue writes it back through.
 */
package app.core;

import android.content.SharedPreferences;

import util.ArgumentChecks;

public final class PrefLong {
    public final String key;
    public final long defaultValue;
    public final PreferenceStore store;
    public boolean loaded;
    public long value;

    public PrefLong(PreferenceStore store, String key, long defaultValue) {
        this.store = store;
        ArgumentChecks.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getValue() {
        // The preference is read only once; later calls return the cached value even if the
        // preference is changed elsewhere.
        if (!loaded) {
            loaded = true;
            value = store.getPreferences()
                    .getLong(key, defaultValue);
        }

        return value;
    }

    public final void setValue(long value) {
        SharedPreferences.Editor editor = store.getPreferences()
                .edit();

        editor.putLong(key, value);
        editor.apply();
        // loaded is not set here, so if getValue has not run yet, its first call still rereads the
        // preference.
        this.value = value;
    }
}
