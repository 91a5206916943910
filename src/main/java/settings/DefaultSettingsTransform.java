package settings;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONObject;

import app.wrapper.SettingsData;
import app.wrapper.SettingsTransform;

/** Stands in for Crashlytics' DefaultSettingsJsonTransform (not on the build): settings of an unknown version. */
public final class DefaultSettingsTransform implements SettingsTransform {
    @Override
    public SettingsData fromJson(Clock clock, JSONObject json) {
        return new SettingsData(json, clock.getTime());
    }
}
