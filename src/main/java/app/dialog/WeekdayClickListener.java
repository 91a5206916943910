package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import ralvarel.webasto.activities.TimerConfig;
import kotlin.jvm.internal.Intrinsics;

// Mode 0 hands the fragment to the activity, any other mode just dismisses the dialog.
public final class WeekdayClickListener implements DialogInterface.OnClickListener {
    public final WeekdayDialogFragment fragment;

    public WeekdayClickListener(WeekdayDialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Mode 0 requires the listener to be a TimerConfig. Any other WeekdayDialogListener fails with
     * a ClassCastException.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                WeekdayDialogFragment fragment = this.fragment;
                WeekdayDialogListener weekdayDialogListener = fragment.listener;
                if (weekdayDialogListener != null) {
                    ((TimerConfig) weekdayDialogListener).applyFragment(fragment);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
            // Like mode 0, this throws if the listener was never set. If no dialog is shown there is
            // nothing to dismiss and the click does nothing.
            default:
                WeekdayDialogFragment owner = this.fragment;
                if (owner.listener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                Dialog dialog = owner.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }

    public final int mode;
}
