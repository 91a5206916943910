package transforms;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONObject;

import app.wrapper.SettingsData;
import app.wrapper.SettingsTransform;

/** Settings version 3: expire after the JSON's cache_duration seconds (an hour when absent). */
public final class SettingsTransform3 implements SettingsTransform {
    public final int kind;

    public SettingsTransform3(int kind) {
        this.kind = kind;
    }

    @Override
    public SettingsData fromJson(Clock clock, JSONObject json) {
        return new SettingsData(json, clock.getTime() + json.optInt("cache_duration", 3600) * 1000L);
    }
}
