/*
 * Opens for one device and output line, named by the deviceId, outLine and outType extras, and
 * shows a 24-hour picker held to a per-line range of seconds. onCreate must run first, because it
 * fills the bounds, the prefs key and the views the listeners use. The picker starts from the
 * device's "h1" JSON for "fenrero" devices, or from the saved string for others. It falls back to
 * 30 minutes when neither has a usable value. The nonstop switch, shown only for some outputs,
 * disables the picker and is saved as zero seconds.
 */
package ralvarel.webasto;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.device.Device;
import app.heater.BleWrapper;
import app.heater.util.HeaterUtilsKt;
import app.wrapper.TaggedWrapper;

import java.util.Objects;

import app.insets.InsetsListener;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.ViewCompat;

import app.preferences.AppPreferences;

/**
 * Lets the user pick a default heating duration for one output line. The value goes to prefs in
 * seconds, or to "fenrero" devices over BLE in minutes.
 */
public class HeatingTime extends FragmentActivity
        implements View.OnClickListener, TimePicker.OnTimeChangedListener,
        CompoundButton.OnCheckedChangeListener
{
    public AppPreferences prefs;

    public String outputName = "";

    public Device device = null;

    public String outLine = "";
    public String outType = "";
    public String defaultTimeKey = "";

    /**
     * Read from the waterContinuousHeating extra and passed to isOutputAvailable to decide whether
     * the nonstop switch is shown.
     */
    public Boolean waterContinuous = false;

    public TimePicker timePicker = null;
    public TextView outputNameView = null;
    public SwitchCompat nonstopCheckbox = null;

    /**
     * Bounds in seconds for the picked time, enforced in onTimeChanged. They keep 0 and 86400 when
     * no device is found.
     */
    public int minSeconds = 0;
    public int maxSeconds = 24*3600;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        // Only the nonstop switch is handled here.
        if (id != R.id.nonstopCheckbox)
            return;

        if (isChecked) {
            timePicker.setEnabled(false);
            findViewById(R.id.continuousInfo).setVisibility(View.VISIBLE);
        } else {
            timePicker.setEnabled(true);
            // INVISIBLE rather than GONE keeps the info text's space, so the layout does not shift
            // when the switch toggles.
            findViewById(R.id.continuousInfo).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.cancelButton:
                finish();
                break;
            case R.id.saveButton:
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                if (Objects.equals(device.deviceType, "fenrero")) {
                    JSONObject h1Obj = device.parsedJson.optJSONObject("h1");
                    // Without an "h1" heater there is no duration to write; the screen closes
                    // without a result, as on cancel.
                    if (h1Obj == null) {
                        finish();
                        break;
                    }
                    String type = h1Obj.optString("type", "");

                    BleWrapper bluetoothWrapper = BleWrapper.getBleWrapper();
                    // The BLE key is the heater type plus "_duration", so type "t" gives
                    // "t_duration".
                    String width = type + "_duration";
                    // duration is sent in minutes
                    int hardStartNum = hour * 60 + minute;
                    // Only the low 8 bits of the minute count are sent: 0 to 255 minutes pass as
                    // is, while 300 minutes would arrive as 44.
                    byte[] bytes = new byte[]{(byte) hardStartNum};
                    bluetoothWrapper.getClass();
                    Intrinsics.checkNotNullParameter(width, "heater");
                    // The bytes are kept in the wrapper's values map and also queued for writing
                    // under the same key.
                    bluetoothWrapper.values.put(width, bytes);
                    bluetoothWrapper.queueWrite(width, bytes);
                    // With no callback, the write is issued without the onScanResult call.
                    TaggedWrapper obj = bluetoothWrapper.callback;
                    if (obj != null) {
                        obj.onScanResult(bluetoothWrapper.device);
                    }

                    finish();
                } else {
                    // Other devices store seconds, so 1 h 30 min gives 5400. A 0:00 pick becomes
                    // 1800, since a stored 0 would be read back by onCreate as nonstop.
                    int stopHardly = hour * 60 * 60 + minute * 60;
                    if (stopHardly == 0) {
                        stopHardly = 30 * 60;
                    }

                    // zero seconds means continuous heating
                    if (nonstopCheckbox.isChecked()) {
                        // Applied after the 0:00 fallback, so the switch overrides any picked
                        // time.
                        stopHardly = 0;
                    }

                    // Saved as a decimal string; onCreate parses it back with Integer.parseInt.
                    prefs.putString(defaultTimeKey, "" + stopHardly);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
        int hourOfDayI = hourOfDay;
        int minutesI = minutes;

        int currentTime = hourOfDayI * 3600 + minutesI * 60;

        // Out-of-range picks snap to the nearest bound. With a 7200 maximum, 2:30 (9000 s) goes
        // back to 2:00. With a 300 minimum, 0:03 (180 s) becomes 0:05.
        if (currentTime > maxSeconds) {
            int newHourOfDay, newMinutes;
            newHourOfDay = maxSeconds / 3600;
            newMinutes = (maxSeconds - newHourOfDay * 3600) / 60;
            // setHour and setMinute exist from API 23; older versions use the deprecated
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(newHourOfDay);
                timePicker.setMinute(newMinutes);
            } else {
                timePicker.setCurrentHour(newHourOfDay);
                timePicker.setCurrentMinute(newMinutes);
            }
        } else if (currentTime < minSeconds) {
            int newHourOfDay, newMinutes;
            newHourOfDay = minSeconds / 3600;
            newMinutes = (minSeconds - newHourOfDay * 3600) / 60;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(newHourOfDay);
                timePicker.setMinute(newMinutes);
            } else {
                timePicker.setCurrentHour(newHourOfDay);
                timePicker.setCurrentMinute(newMinutes);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heating_time_settings);

        timePicker          = findViewById(R.id.defaultTimePicker);
        outputNameView      = findViewById(R.id.outputName);
        nonstopCheckbox     = findViewById(R.id.nonstopCheckbox);

        timePicker.setOnTimeChangedListener(this);
        nonstopCheckbox.setOnCheckedChangeListener(this);

        findViewById(R.id.saveButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        prefs = AppPreferences.getInstance();

        Bundle extras = getIntent().getExtras();
        String deviceId = null;
        if (extras != null) {
            deviceId = extras.getString("deviceId");
            outLine = extras.getString("outLine");
            outType = extras.getString("outType");

            waterContinuous = extras.getBoolean("waterContinuousHeating");
        }

        device = WebastoApplication.instance.getDeviceRepository().findDevice(deviceId);
        if (device != null) {
            outputName = getOutputName(outLine);

            // One key per device and line: device "d1" with line "OUTH" gives
            // "default_time_d1_OUTH". onClick writes this key and the non-fenrero branch below
            // reads it.
            defaultTimeKey = "default_time_" + device.deviceId + "_" + outLine;

            // outLine must be present once a device is found, since checkNotNullParameter rejects
            // null.
            Intrinsics.checkNotNullParameter(outLine, "outLine");
            // OUTH and OUTV allow 5 minutes to 2 hours; any other line allows 1 minute to 24
            // hours.
            if (outLine.equals("OUTH") || outLine.equals("OUTV")) {
                minSeconds = 300;
            } else {
                minSeconds = 60;
            }

            // This comes after the line check, so fenrero's 10-minute minimum applies to every
            // line.
            if (Objects.equals(device.deviceType, "fenrero")) {
                minSeconds = 600;
            }

            Intrinsics.checkNotNullParameter(outLine, "outLine");
            if (outLine.equals("OUTH") || outLine.equals("OUTV")) {
                maxSeconds = 7200;
            } else {
                maxSeconds = 86400;
            }
        }

        timePicker.setIs24HourView(true);
        if (Objects.equals(device.deviceType, "fenrero")) {
            JSONObject fenrero = device.parsedJson.optJSONObject("h1");
            int time_min = -1;
            if(fenrero != null) {
                time_min = fenrero.optInt("default_duration", -1);
            }
            // default_duration is in minutes, while setPickerTime takes seconds, e.g. 45 gives
            // 2700. A missing value (-1) shows 30 minutes, as for other devices.
            int timeLengthMinutes = 60 * time_min;
            setPickerTime(time_min < 0 ? 30 * 60 : timeLengthMinutes);
        } else {
            String outputName = this.outputName;
            // An empty or missing configured name falls back to the label HeaterUtilsKt gives for
            // the line.
            if (outputName == null || outputName.equals("")) {
                outputName = HeaterUtilsKt.outputLabel(outLine);
            }
            String pickerTitleString = getString(R.string.default_time) + " (" + outputName + ")";
            outputNameView.setText(pickerTitleString);

            if (HeaterUtilsKt.isOutputAvailable(outLine, outType, waterContinuous)) {
                nonstopCheckbox.setVisibility(View.VISIBLE);
            } else {
                nonstopCheckbox.setVisibility(View.GONE);
            }

            // A missing key or non-numeric text ends in the catch with 30 minutes, since parseInt
            // also throws NumberFormatException for null. A stored 0 checks the switch and greys
            // out the picker.
            String timeInSeconds = prefs.getString(defaultTimeKey);
            try {
                int timeInSecondsNumeric = Integer.parseInt(timeInSeconds);

                if (timeInSecondsNumeric == 0) {
                    nonstopCheckbox.setChecked(true);
                    timePicker.setEnabled(false);
                } else {
                    nonstopCheckbox.setChecked(false);
                    timePicker.setEnabled(true);
                }

                setPickerTime(timeInSecondsNumeric);
            } catch (NumberFormatException e) {
                setPickerTime(30 * 60);
            }
        }

        View settingsView = this.findViewById(R.id.heating_time_settings);
        InsetsListener insetsListener = new InsetsListener(30);
        ViewCompat.setOnApplyWindowInsetsListener(settingsView, insetsListener);
    }

    /**
     * Splits seconds into hours and leftover whole minutes, dropping any remaining seconds, so
     * 5430 gives 1 and 30 and 86400 gives hour 24.
     */
    public void setPickerTime(int timeInSeconds) {
        int hour = timeInSeconds / 3600;
        int mins = (timeInSeconds - (hour * 3600)) / 60;

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(mins);
    }

    // Looks up the configured name of the given output line in the device's "outputs" list
    private String getOutputName(String outLine) {
        String retVal = "";
        // With no parsed JSON the result is empty, and onCreate then falls back to the line's
        // label.
        if (device.parsedJson == null) {
            return retVal;
        }
        try {
            String jsonStr = device.parsedJson.optString("outputs");

            // optString returns an empty string for a missing key, which JSONArray cannot parse.
            // That JSONException, and one from an entry without "name", are caught and leave the
            // empty result.
            JSONArray outputs = new JSONArray(jsonStr);

            for (int i=0; i<outputs.length(); i++) {
                JSONObject item = outputs.getJSONObject(i);
                // The first entry whose line matches wins.
                if (item.optString("line").equals(outLine)) {
                    retVal = item.getString("name");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

}
