package transforms;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONObject;

import app.wrapper.SettingsData;
import app.wrapper.SettingsTransform;

/** Stands in for Crashlytics' SettingsV3JsonTransform (not on the build): settings version 3. */
public final class SettingsTransform3 implements SettingsTransform {
    public final int kind;

    public SettingsTransform3(int kind) {
        this.kind = kind;
    }

    @Override
    public SettingsData fromJson(Clock clock, JSONObject json) {
        return new SettingsData(json, clock.getTime());
    }
}
