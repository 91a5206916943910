package app.wrapper;

import com.google.android.datatransport.runtime.time.Clock;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a settings JSON of one settings version into SettingsData. */
public interface SettingsTransform {
    SettingsData fromJson(Clock clock, JSONObject json) throws JSONException;
}
