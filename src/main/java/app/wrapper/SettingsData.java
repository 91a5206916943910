package app.wrapper;

import org.json.JSONObject;

/** Parsed remote settings: the JSON they came from and when they expire. */
public final class SettingsData {
    public final JSONObject json;
    public final long expiresAtMillis;

    public SettingsData(JSONObject json, long expiresAtMillis) {
        this.json = json;
        this.expiresAtMillis = expiresAtMillis;
    }
}
