package app.wrapper;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONObject;

/** Stands in for Crashlytics' SettingsJsonTransform (not on the build): a settings JSON into SettingsData. */
public interface SettingsTransform {
    SettingsData fromJson(Clock clock, JSONObject json);
}
