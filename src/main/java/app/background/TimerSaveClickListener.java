/*
 * Handles OK in the duration dialog. It sends either a continuous command or the picked duration
 * in seconds, and in the second case saves the picked hour and minute under keys suffixed with the
 * output's line.
 */
package app.background;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import ralvarel.webasto.R;

import app.preferences.AppPreferences;

public final class TimerSaveClickListener implements DialogInterface.OnClickListener {
    public final AdvancedDeviceFragment fragment;
    public final View dialogView;
    public final String timerSuffix;

    public TimerSaveClickListener(AdvancedDeviceFragment advancedDeviceFragment, View view, String str) {
        this.fragment = advancedDeviceFragment;
        this.dialogView = view;
        this.timerSuffix = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean isChecked = ((SwitchCompat) dialogView.findViewById(R.id.continuosOperation)).isChecked();
        AdvancedDeviceFragment advancedDeviceFragment = fragment;
        // Continuous mode sends 0 and saves nothing.
        if (isChecked) {
            advancedDeviceFragment.sendStateCommand(0);
            return;
        }
        View view = advancedDeviceFragment.mTimePicker;
        // Without a picker, nothing is sent and nothing is saved.
        if (view == null) {
            return;
        }
        view.clearFocus();
        AppPreferences appPreferences2 = AppPreferences.getInstance();
        int currentHour;
        int currentMinute;
        // getHour and getMinute exist from API 23; older versions use the deprecated getters.
        if (Build.VERSION.SDK_INT >= 23) {
            currentHour = advancedDeviceFragment.mTimePicker.getHour();
            currentMinute = advancedDeviceFragment.mTimePicker.getMinute();
        } else {
            currentHour = advancedDeviceFragment.mTimePicker.getCurrentHour();
            currentMinute = advancedDeviceFragment.mTimePicker.getCurrentMinute();
        }
        int hourSeconds = currentHour * 60 * 60;
        int minuteSeconds = currentMinute * 60;
        String str = timerSuffix;
        String concat = "switchingTimeHour".concat(str);
        appPreferences2.getClass();
        // With suffix OUT1, the keys are switchingTimeHourOUT1 and switchingTimeMinuteOUT1.
        AppPreferences.putInt(concat, currentHour);
        AppPreferences.putInt("switchingTimeMinute".concat(str), currentMinute);
        // For example, 1:45 sends 3600 + 2700 = 6300 seconds.
        advancedDeviceFragment.sendStateCommand(minuteSeconds + hourSeconds);
    }
}
