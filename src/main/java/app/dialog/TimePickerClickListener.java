/*
 * Routes a click on the time picker dialog by the index fixed at construction, not by which. The
 * Save path gives the dialog to TimerConfig.applyFragment, and the Cancel path closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import ralvarel.webasto.activities.TimerConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the time picker dialog's buttons: index 0 passes the dialog to the host activity,
 * any other index dismisses it.
 */
public final class TimePickerClickListener implements DialogInterface.OnClickListener {
    public final int index;
    /**
     * Read at click time, so the current listener and dialog of the fragment are used.
     */
    public final TimePickerDialog owner;

    public TimePickerClickListener(TimePickerDialog dialogTimePicker, int index) {
        this.index = index;
        this.owner = dialogTimePicker;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.index) {
            case 0:
                // The listener must exist and be a TimerConfig. Otherwise
                // UninitializedPropertyAccessException or ClassCastException is thrown before
                // applyFragment receives the dialog.
                TimePickerDialog timerPickerDialog = this.owner;
                TimePickerDialogListener timePickerDiaListener = timerPickerDialog.listener;
                if (timePickerDiaListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                ((TimerConfig) timePickerDiaListener).applyFragment(timerPickerDialog);
                return;
            default:
                TimePickerDialog timePickerDialog = this.owner;
                TimePickerDialogListener timePickerDiaListener2 = timePickerDialog.listener;
                // Cancel also requires a listener; without one it throws instead of dismissing.
                if (timePickerDiaListener2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                // A null dialog means there is nothing to close, so the click is ignored.
                Dialog shownDialog = timePickerDialog.getDialog();
                if (shownDialog != null) {
                    shownDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
