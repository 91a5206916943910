/*
 * Lets the user pick hours and minutes in a 24-hour TimePicker, clamped between minSeconds and
 * maxSeconds counted from 00:00, and hands the dialog to the host when Save is pressed. The host
 * supplies the start time and title through the constructor and may set the bounds before showing.
 * These fields, together with savedHour, are saved and restored on recreation. onTimeChanged
 * enforces the bounds on each change, and getHour and getMinute read the current value of the
 * picker.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class TimePickerDialog extends DialogFragment implements TimePicker.OnTimeChangedListener {
    /**
     * Start values shown in the picker; they are applied only on API 23 and later.
     */
    public int initialHour;
    public int initialMinute;
    public String title;
    public int savedHour;
    public int minSeconds;
    public int maxSeconds;
    @Nullable
    public TimePickerDialogListener listener;
    public String positiveText;
    public String negativeText;
    public View dialogView;
    public TimePicker timePicker;

    /**
     * Used by the fragment manager when it recreates the dialog; onCreate then restores the fields.
     */
    public TimePickerDialog() {
        // Zero start time and empty title; onCreate then restores the saved values.
        this(0, 0, "");
    }

    public TimePickerDialog(int hourOfDay, int minute, String title) {
        this.title = title;
        this.initialHour = hourOfDay;
        this.initialMinute = minute;
        // minSeconds stays 0 and maxSeconds is 86400, one full day. By default every time from
        // 00:00 to 23:59 passes the clamp, since 23:59 is 86340 seconds.
        this.maxSeconds = 86400;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            initialHour = savedInstanceState.getInt("initialHour");
            initialMinute = savedInstanceState.getInt("initialMinute");
            title = savedInstanceState.getString("title");
            savedHour = savedInstanceState.getInt("savedHour");
            minSeconds = savedInstanceState.getInt("minSeconds");
            maxSeconds = savedInstanceState.getInt("maxSeconds");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("initialHour", initialHour);
        outState.putInt("initialMinute", initialMinute);
        outState.putString("title", title);
        outState.putInt("savedHour", savedHour);
        outState.putInt("minSeconds", minSeconds);
        outState.putInt("maxSeconds", maxSeconds);
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = null;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            dialogView = inflater.inflate(R.layout.dialog_timepicker, null);
            ((TextView)dialogView.findViewById(R.id.dialogTitle)).setText(title);
            timePicker = dialogView.findViewById(R.id.timePicker);
            // setHour and setMinute exist from API 23; older devices open at the default time of
            // the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                timePicker.setHour(initialHour);
                timePicker.setMinute(initialMinute);
            }
            // Hours run from 0 to 23, which matches the 3600-seconds-per-hour arithmetic in
            // onTimeChanged.
            timePicker.setIs24HourView(true);
            timePicker.setOnTimeChangedListener(this);

            // Index 0 is Save and index 1 is Cancel for TimePickerClickListener.
            builder.setView(dialogView)
                    .setPositiveButton(positiveText, new TimePickerClickListener(this, 0))
                    .setNegativeButton(negativeText, new TimePickerClickListener(this, 1));
            dialog = builder.create();
        }
        if (dialog == null){
            throw new IllegalStateException("Activity cannot be null");
        } else return dialog;
    }

    /**
     * Valid only after onCreateDialog has set timePicker. Below API 23 it uses getCurrentHour,
     * because getHour is unavailable there. The result is boxed into an Integer.
     */
    public final Integer getHour() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return this.timePicker.getHour();
        } else return this.timePicker.getCurrentHour();
    }

    public final Integer getMinute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return this.timePicker.getMinute();
        } else return this.timePicker.getCurrentMinute();
    }

    @Override
    public void onTimeChanged(@NonNull TimePicker view, int hours, int minutes) {
        //  keep the picked time within [minSeconds, maxSeconds]
        if (3600*hours+60*minutes > this.maxSeconds) {
            //  if user exceeds range, switch to maxSeconds
            hours = this.maxSeconds / 3600;
            // Example with maxSeconds 5400: picking 02:00 gives 7200, which is above the bound.
            // hours becomes 1 and minutes (5400 - 3600) / 60 = 30, giving 01:30. Leftover seconds
            // are dropped by integer division.
            minutes = (this.maxSeconds - 3600 * hours) / 60;
            // The picker itself is moved to the clamped time, so what the user sees and what
            // getHour and getMinute return stay within range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                timePicker.setHour(hours);
                timePicker.setMinute(minutes);
            } else {
                timePicker.setCurrentHour(hours);
                timePicker.setCurrentMinute(minutes);
            }
        } else if (3600*hours+60*minutes < this.minSeconds) {
            //  if user goes below range, switch to minSeconds
            hours = this.minSeconds / 3600;
            // Example with minSeconds 900: picking 00:05 gives 300, which is below the bound.
            // hours becomes 0 and minutes 900 / 60 = 15, giving 00:15.
            minutes = (this.minSeconds - 3600 * hours) / 60;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                timePicker.setHour(hours);
                timePicker.setMinute(minutes);
            } else {
                timePicker.setCurrentHour(hours);
                timePicker.setCurrentMinute(minutes);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, so button labels set before showing are replaced with the Save and
        // Cancel strings.
        String string = getString(R.string.save);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        positiveText = string;
        String string2 = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        negativeText = string2;
        // Instantiate the dialog listener so we can send events to the host
        try {
            // Throws at attach time if the host does not implement TimePickerDialogListener.
            listener = (TimePickerDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement DialogListener");
        }
    }
}
