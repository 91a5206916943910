/*
 * Turns a map of raw byte arrays, keyed by config name, into a JSON status object. buildStatusJson
 * reads the h1 section, the top-level temperature and voltage, and the per-day timers through
 * dayTimersJson and timerJson. It also adds a count of activated timers and the shared
 * BleWrapper's pendingList. Numbers come through readConfigInt and bytesToInt, which give -1 for a
 * missing key. Temperatures and setpoints carry an offset of 50, and voltages are divided by 1000
 * and printed with one decimal.
 */
package app.heater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.timers.DayUtil;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class StatusReport {
    public static final Lazy<StatusReport> codec = LazyKt.lazy(BleConfig.INSTANCE);

    // Reads the bytes as one big-endian unsigned number.
    public static int bytesToInt(byte[] bytes) {
        // An empty array gives 0; {0x01, 0x2C} gives (1 << 8) + 44 = 300.
        int value = 0;
        for (int j = 0; j < bytes.length; j++) {
            value += (bytes[j] & 0xff) << ((bytes.length - 1 - j) * Byte.SIZE);
        }

        return value;
    }

    public static JSONObject buildStatusJson(Map<String, byte[]> statusConfig) {
        try {
            JSONObject json = new JSONObject();
            // The h1 section is skipped only when h1_available is present with first byte 0; a
            // missing key still builds it.
            if(statusConfig.get("h1_available")==null || statusConfig.get("h1_available")[0] != 0x00) {
                Integer h1Available = statusConfig.get("h1_available") != null ? (int) statusConfig.get("h1_available")[0] : null;
                JSONObject h1;
                if(h1Available == null || h1Available != 0x00) {
                    h1 = new JSONObject();
                    // An h1_available of 1 makes the type water; any other value, or a missing
                    // key, makes it air.
                    if (h1Available == null || h1Available != 0x01) {
                        h1.put("type", "air");

                        if (statusConfig.get("air_interlock") != null) {
                            h1.put("interlock",
                                    statusConfig.get("air_interlock") != null ? (int) statusConfig.get("air_interlock")[0] : null
                            );
                        }

                    } else {
                        h1.put("type", "water");

                        if (statusConfig.get("water_interlock") != null) {
                            h1.put("interlock",
                                    statusConfig.get("water_interlock") != null ? (int) statusConfig.get("water_interlock")[0] : null
                            );
                        }

                    }

                    // A missing voltage key reads as -1, which becomes -0.001 here and is written
                    // as "-1"; a stored 12600 is written as "12.6".
                    double voltage = (double) readConfigInt("voltage", statusConfig) / 1000;

                    if (voltage < 0) {

                        h1.put("voltage", "-1");

                    } else {

                        h1.put("voltage", String.format("%.1f", new Object[]{Double.valueOf(voltage)}));

                    }

                    if (statusConfig.get("temp_int") != null) {

                        // The stored value carries an offset of 50, so 70 becomes 20.
                        h1.put("temperature", bytesToInt(statusConfig.get("temp_int")) - 50);

                    }

                    // Mode, state, level, nonstop and durations are all looked up with the type as
                    // prefix, for example air_mode or water_mode.
                    Integer h1Mode = statusConfig.get(h1.getString("type") + "_mode") != null ? (int) statusConfig.get(h1.getString("type") + "_mode")[0] : null;

                    // This air_setpoint value is a fallback for either type. The eco and boost
                    // branches overwrite it with their own setpoints, while ventilation and
                    // unknown modes keep it. Bytes are signed, so a stored 72 gives 22, but one
                    // above 127 turns negative.
                    h1.put("setpoint", statusConfig.get("air_setpoint") != null ? (int) statusConfig.get("air_setpoint")[0] - 50 : null);

                    // Mode 0 is heating, 1 ventilation, 2 boost and 3 eco; any other or missing
                    // mode writes no mode key.
                    if (h1Mode == null || h1Mode != 0x00) {
                        if (h1Mode == null || h1Mode != 0x01) {
                            if (h1Mode == null || h1Mode != 0x02) {
                                if (h1Mode != null && h1Mode == 0x03) {
                                    h1.put("mode", "eco");
                                    h1.put("setpoint", statusConfig.get("air_setpoint_eco") != null ? (int) statusConfig.get("air_setpoint_eco")[0] - 50 : null);
                                }
                            } else {
                                h1.put("mode", "boost");
                                h1.put("setpoint", statusConfig.get("air_setpoint_boost") != null ? (int) statusConfig.get("air_setpoint_boost")[0] - 50 : null);
                            }
                        } else {
                            h1.put("mode", "ventilation");
                        }
                    } else {
                        h1.put("mode", "heating");
                        h1.put("setpoint", statusConfig.get("air_setpoint") != null ? (int) statusConfig.get("air_setpoint")[0] - 50 : null);
                    }


                    Integer h1State = statusConfig.get(h1.getString("type") + "_state") != null ? (int) statusConfig.get(h1.getString("type") + "_state")[0] : null;
                    // A missing _state_real key reads as the single byte 0xFF, so state_real
                    // becomes 255.
                    int h1StateReal = bytesToInt(statusConfig.get(h1.getString("type") + "_state_real") != null ? statusConfig.get(h1.getString("type") + "_state_real") : new byte[]{-0x01});
                    // JSONObject.put with a null value removes the mapping, so a missing state,
                    // nonstop or setpoint key leaves no entry at all.
                    h1.put("state", h1State);
                    h1.put("state_real", h1StateReal);
                    if (statusConfig.get(h1.getString("type") + "_level") != null) {
                        h1.put("level", bytesToInt(statusConfig.get(h1.getString("type") + "_level")));
                    }

                    h1.put("nonstop", statusConfig.get(h1.getString("type") + "_nonstop") != null ? (int) statusConfig.get(h1.getString("type") + "_nonstop")[0] : null);

                    // A missing duration key is written as -1.
                    h1.put("max_duration", readConfigInt(h1.getString("type") + "_max_duration", statusConfig));
                    h1.put("default_duration", readConfigInt(h1.getString("type") + "_duration", statusConfig));
                } else {
                    h1 = new JSONObject();
                }

                json.put("h1", h1);
            }
            // These top-level values are always written: a missing temp_int gives -1 - 50 = -51,
            // and voltage gets no "-1" substitution here.
            json.put("temperature", readConfigInt("temp_int", statusConfig) - 50);
            json.put("voltage", String.format("%.1f", new Object[]{Double.valueOf((double) readConfigInt("voltage", statusConfig) / 1000)}));

            json.put("timer_disposable_day", readConfigInt("timer_disposable_day", statusConfig));
            json.put("timer_available", readConfigInt("timer_available", statusConfig));

            JSONArray timerJson = new JSONArray();
            JSONObject timerTemp;

            // Days are checked in key order from timer_mo to timer_su. A day is added only when
            // dayTimersJson set has-timers, meaning at least one slot has a non-zero hour or
            // minute.
            if((timerTemp = dayTimersJson("timer_mo", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_tu", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_we", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_th", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_fr", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_sa", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);
            if((timerTemp = dayTimersJson("timer_su", statusConfig)).optBoolean("has-timers")) timerJson.put(timerTemp);


            json.put("timers", timerJson);

            StringBuilder timerCountString = new StringBuilder(7);
            timerCountString.append(Arrays.deepToString(new byte[][]{statusConfig.get("activated_timers")}));
            int timerCountInt = 0;

            // Every byte equal to 1 in activated_timers is counted, across all days; a missing key
            // gives 0.
            if(statusConfig.get("activated_timers")!=null) {
                for (byte b : statusConfig.get("activated_timers")) {
                    timerCountInt += b == 0x01 ? 1 : 0;
                }
            }
            json.put("timer-count", timerCountInt);


            // Taken from the shared wrapper on each call, so the array reflects its current
            // pending list.
            List versions = BleWrapper.getBleWrapper().pendingList;
            json.put("version", new JSONArray(versions));

            json.toString(4);

            return json;
        } catch (Throwable thrown) {
            // JSONException and any other Throwable leave unchanged and undeclared through the
            // generic cast.
            throw sneakyThrow(thrown);
        }
    }

    public static JSONObject timerJson(int index, int hour, int minute, int status) throws JSONException {
        JSONObject timer = new JSONObject();

        timer.put("timer-index", index);
        timer.put("hour", hour);
        timer.put("minute", minute);
        timer.put("enabled", status);

        return timer;
    }

    // Each day holds up to three timers as hour/minute pairs; their enabled flags sit in "activated_timers", three per day.
    public static JSONObject dayTimersJson(String day, Map<String, byte[]> statusConfig) throws JSONException {
        JSONObject json = new JSONObject();

        // A missing day key returns an empty object with no has-timers flag, so the caller leaves
        // that day out.
        if((statusConfig.get(day)!=null ? (byte) statusConfig.get(day)[0] : null) == null) {
            return json;
        }

        json.put("day", day);
        json.put("has-timers", false);
        // The day's array needs at least six bytes, since three slots are read below.
        json.put("day-index", DayUtil.dayIndex(day));

        JSONArray dayTimersJson = new JSONArray();
        // Each day owns three consecutive flags in activated_timers: day index 1 starts at 0, day
        // index 2 at 3, and so on.
        int timerIndex = (DayUtil.dayIndex(day) - 1)*3;

        // Slot 0 is bytes 0 and 1, slot 1 bytes 2 and 3, slot 2 bytes 4 and 5. Bytes are signed,
        // so values above 127 read as negative.
        int hour = statusConfig.get(day)[0];
        int minute = statusConfig.get(day)[1];

        // A slot at exactly 00:00 counts as empty and adds no timer.
        if (hour > 0 || minute > 0) {

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Calendar numbers days from 1 for Sunday, hence dayIndex + 1. Fields not set keep the
            // current UTC time, so the timestamp falls in the current week and carries the present
            // seconds and milliseconds.
            cal.set(Calendar.DAY_OF_WEEK, DayUtil.dayIndex(day) + 1);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                json.put("has-timers", true);
                // When activated_timers is missing, the slot still sets has-timers but adds no
                // timer entry.
                Integer timerStatus = statusConfig.get("activated_timers")!=null ? (int) statusConfig.get("activated_timers")[timerIndex] : null;
                if(timerStatus != null) {

                    JSONObject timer = timerJson(0, hour, minute, timerStatus);
                    // Milliseconds since the epoch for the computed day and time.
                    timer.put("timestamp", cal.getTime().getTime());

                    dayTimersJson.put(timer);
                }
        }

        hour = statusConfig.get(day)[2];
        minute = statusConfig.get(day)[3];

        if (hour > 0 || minute > 0) {

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.DAY_OF_WEEK, DayUtil.dayIndex(day) + 1);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            json.put("has-timers", true);

            // The second and third slots use the flag at timerIndex only as a presence test, then
            // read their own flag at timerIndex + 1 or + 2.
            Integer timerStatus = statusConfig.get("activated_timers")!=null ? (int) statusConfig.get("activated_timers")[timerIndex] : null;
            if(timerStatus != null) {

                 timerStatus = statusConfig.get("activated_timers")!=null ? (int) statusConfig.get("activated_timers")[timerIndex+1] : null;


                JSONObject timer = timerJson(1, hour, minute, timerStatus);
                timer.put("timestamp", cal.getTime().getTime());

                dayTimersJson.put(timer);
            }
        }

        hour = statusConfig.get(day)[4];
        minute = statusConfig.get(day)[5];

        if (hour > 0 || minute > 0) {

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.DAY_OF_WEEK, DayUtil.dayIndex(day) + 1);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            json.put("has-timers", true);
            Integer timerStatus = statusConfig.get("activated_timers")!=null ? (int) statusConfig.get("activated_timers")[timerIndex] : null;
            if(timerStatus != null) {

                timerStatus = statusConfig.get("activated_timers")!=null ? (int) statusConfig.get("activated_timers")[timerIndex+2] : null;
                JSONObject timer = timerJson(2, hour, minute, timerStatus);
                timer.put("timestamp", cal.getTime().getTime());

                dayTimersJson.put(timer);

            }
        }

        // An empty day-timers array is possible when activated_timers is missing even though
        // has-timers is true.
        json.put("day-timers", dayTimersJson);
        return json;
    }

    public static int readConfigInt(String key, Map<String, byte[]> confs) {
        // A missing key or a null value gives -1, while an empty array gives 0 through bytesToInt.
        if(confs.get(key)!=null) {

            byte[] data = confs.get(key);
            if (data != null) return bytesToInt(data);

        }

        return -0x01;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
