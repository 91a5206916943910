package app.timers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Day keys of the BLE weekly timers: "timer_mo".."timer_su". dayIndex/dayName count Monday = 1 to
 * Sunday = 7; indexOf gives the Calendar.DAY_OF_WEEK number (Sunday = 1, Monday = 2).
 */
public final class DayUtil {
    static final String[] KEYS = {"timer_mo", "timer_tu", "timer_we", "timer_th", "timer_fr", "timer_sa", "timer_su"};

    // Monday = 1 .. Sunday = 7, 0 for a key that is no day
    public static int dayIndex(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return i + 1;
            }
        }
        return 0;
    }

    public static String dayName(int dayIndex) {
        return KEYS[dayIndex - 1];
    }

    // Calendar.DAY_OF_WEEK of the day, -1 for a key that is no day
    public static int indexOf(String key) {
        int day = dayIndex(key);
        return day == 0 ? -1 : day % 7 + 1;
    }

    // true while the day's "day-timers" in the status JSON hold fewer than available timers
    public static boolean hasFreeSlot(JSONArray statusTimers, String key, int available) {
        int used = 0;
        for (int i = 0; i < statusTimers.length(); i++) {
            JSONObject day = statusTimers.optJSONObject(i);
            if (day != null && key.equals(day.optString("day"))) {
                JSONArray dayTimers = day.optJSONArray("day-timers");
                used = dayTimers == null ? 0 : dayTimers.length();
            }
        }
        return used < available;
    }

    public static JSONObject copyTimer(JSONObject timer) throws JSONException {
        return new JSONObject(timer.toString());
    }
}
