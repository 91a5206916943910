/*
 * Keeps a duration time picker within limits set by the output type. Whenever the chosen time
 * falls outside them, it resets the fragment's picker.
 */
package app.background;

import android.os.Build;
import android.widget.TimePicker;

public final class TimeRangeListener implements TimePicker.OnTimeChangedListener {
    public final AdvancedDeviceFragment fragment;
    public final String outputType;

    public TimeRangeListener(AdvancedDeviceFragment advancedDeviceFragment, String str) {
        this.fragment = advancedDeviceFragment;
        this.outputType = str;
    }

    @Override // android.widget.TimePicker.OnTimeChangedListener
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        int minSeconds = 60;
        // The duration in seconds; for example, 1:30 gives 3600 + 1800 = 5400.
        int seconds = (minute * 60) + (hourOfDay * 3600);
        int maxSeconds;
        // Outputs OUT1, OUT2 and OUTA allow 60 to 86400 seconds. Any other type allows 300 to 7200
        // seconds.
        if (outputType.matches("OUT1|OUT2|OUTA")) {
            maxSeconds = 86400;
        } else {
            minSeconds = 300;
            maxSeconds = 7200;
        }
        // Below the minimum, the picker resets to 0:05 for both ranges.
        if (seconds < minSeconds) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.fragment.mTimePicker.setHour(0);
                AndroidHelpers.setMinuteToFive(this.fragment.mTimePicker);
                return;
            }
            AdvancedDeviceFragment advancedDeviceFragment = this.fragment;
            advancedDeviceFragment.mTimePicker.setCurrentHour(0);
            advancedDeviceFragment.mTimePicker.setCurrentMinute(5);
            return;
        }
        // For example, 2:30 on another type is 9000 seconds, which is over 7200. The picker then
        // becomes hour 7200 / 3600 = 2 and minute 7200 % 3600 = 0.
        if (seconds > maxSeconds) {
            if (Build.VERSION.SDK_INT >= 23) {
                fragment.mTimePicker.setHour(maxSeconds / 3600);
                fragment.mTimePicker.setMinute(maxSeconds % 3600);
                return;
            }
            AdvancedDeviceFragment advancedDeviceFragment2 = this.fragment;
            advancedDeviceFragment2.mTimePicker.setCurrentHour(maxSeconds / 3600);
            advancedDeviceFragment2.mTimePicker.setCurrentMinute(maxSeconds % 3600);
        }
    }
}
