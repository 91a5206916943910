package app.wrapper;

import org.json.JSONObject;

/** Stands in for Crashlytics' parsed settings (not on the build): the JSON and when it was read. */
public final class SettingsData {
    public final JSONObject json;
    public final long readAtMillis;

    public SettingsData(JSONObject json, long readAtMillis) {
        this.json = json;
        this.readAtMillis = readAtMillis;
    }
}
