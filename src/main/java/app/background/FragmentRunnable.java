/*
 * Runs one of three fragment actions chosen by mode: mode 0 steps the air setting up, mode 1 steps
 * it down, and any other mode opens a duration dialog for the current heater. The dialog path
 * reads the fragment's outputs and device live data and stores the inflated picker in the
 * fragment's mTimePicker. It wires the picker, the continuous switch and the OK button to
 * TimeRangeListener, ContinuousSwitchListener and TimerSaveClickListener, and each of these reads
 * that shared field. No dialog appears when there is no current heater, when the heater is already
 * ON or ON_WAIT, or when the device value is null.
 */
package app.background;

import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import app.device.Device;
import app.heater.util.HeaterUtilsKt;

import ralvarel.webasto.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.preferences.AppPreferences;

public final class FragmentRunnable implements Runnable {
    public final int mode;
    public final AdvancedDeviceFragment fragment;

    public FragmentRunnable(AdvancedDeviceFragment advancedDeviceFragment, int i) {
        this.mode = i;
        this.fragment = advancedDeviceFragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                fragment.onBtnAirIncrementPressed();
                return;
            case 1:
                fragment.onBtnAirDecreasePressed();
                return;
            default:
                AdvancedDeviceFragment advancedDeviceFragment = fragment;
                JSONArray outputsArray = advancedDeviceFragment.getOutputsArray();
                AppPreferences.getInstance();

                AlertDialog.Builder builder = new AlertDialog.Builder(advancedDeviceFragment.getActivity());
                JSONObject selectCurrentHeater = advancedDeviceFragment.selectCurrentHeater(outputsArray);
                // optString yields an empty string for a missing state, and that does not match,
                // so a heater without a state still gets the dialog.
                if (selectCurrentHeater != null && !selectCurrentHeater.optString("state").matches("ON|ON_WAIT")) {
                    // The heater's line is passed on twice: as the output type that
                    // TimeRangeListener checks, and as the preference key suffix in
                    // TimerSaveClickListener.
                    String optString = selectCurrentHeater.optString("line");
                    String optString2 = selectCurrentHeater.optString("type");
                    String string = advancedDeviceFragment.getResources().getString(R.string.duration);
                    LayoutInflater layoutInflater = advancedDeviceFragment.getLayoutInflater();
                    View inflate = layoutInflater.inflate(R.layout.dialog_timepicker, null);
                    ((TextView) inflate.findViewById(R.id.dialogTitle)).setText(string);
                    if (HeaterUtilsKt.isOutputAvailable(optString, optString2, selectCurrentHeater.optBoolean("water_heater_continuous_heating", false))) {
                        Device device3 = advancedDeviceFragment.mViewModel.deviceLiveData.getValue();
                        if (device3 != null) {
                            JSONObject jSONObject = device3.parsedJson;
                            if (jSONObject != null) {
                                JSONArray optJSONArray = jSONObject.optJSONArray("outputs");
                                if (optJSONArray != null) {
                                    // If any air output is in a state other than OFF, the method
                                    // returns here and no dialog is shown at all.
                                    for (int i = 0; i < optJSONArray.length(); i++) {
                                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                                        if (optJSONObject.optString("type").equals("air") && !optJSONObject.optString("state").equals("OFF")) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.continuosOperation);
                        switchCompat.setOnCheckedChangeListener(new ContinuousSwitchListener(advancedDeviceFragment, inflate));
                        // The switch stays out of sight unless this branch is reached.
                        switchCompat.setVisibility(View.VISIBLE);
                    }
                    TimePicker timePicker = (TimePicker) inflate.findViewById(R.id.timePicker);
                    // Stored before the dialog is shown, because ContinuousSwitchListener,
                    // TimeRangeListener and TimerSaveClickListener all read the picker through the
                    // fragment.
                    advancedDeviceFragment.mTimePicker = timePicker;
                    timePicker.setIs24HourView(Boolean.TRUE);
                    if (advancedDeviceFragment.mViewModel.deviceLiveData.getValue() != null) {
                        // setHour and setMinute exist from API 23; older versions use the
                        // deprecated setCurrentHour and setCurrentMinute. Either way the default
                        // duration is 0:30.
                        if (Build.VERSION.SDK_INT >= 23) {
                            advancedDeviceFragment.mTimePicker.setHour(0);
                            advancedDeviceFragment.mTimePicker.setMinute(30);
                        } else {
                            advancedDeviceFragment.mTimePicker.setCurrentHour(0);
                            advancedDeviceFragment.mTimePicker.setCurrentMinute(30);
                        }
                        advancedDeviceFragment.mTimePicker.setOnTimeChangedListener(new TimeRangeListener(advancedDeviceFragment, optString));
                        builder.setView(inflate);
                        builder.setPositiveButton(R.string.ok, new TimerSaveClickListener(advancedDeviceFragment, inflate, optString));
                        // Cancel has no listener, so pressing it closes the dialog and sends
                        // nothing.
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.create().show();
                    }
                }
                return;
        }
    }
}
