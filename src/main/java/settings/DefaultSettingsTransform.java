package settings;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONObject;

import app.wrapper.SettingsData;
import app.wrapper.SettingsTransform;

/** Settings of an unknown version: the JSON with the default cache duration of an hour. */
public final class DefaultSettingsTransform implements SettingsTransform {
    @Override
    public SettingsData fromJson(Clock clock, JSONObject json) {
        return new SettingsData(json, clock.getTime() + 3600 * 1000L);
    }
}
