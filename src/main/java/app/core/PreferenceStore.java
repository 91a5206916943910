package app.core;

import android.content.SharedPreferences;

/** Stands in for the measurement SDK's preference store component (not on the build). */
public interface PreferenceStore extends MonitorHost {
    SharedPreferences getPreferences();

    void ensureInitialized();
}
