/*
 * Routes clicks from the two seek bar dialog buttons by the index fixed at construction rather
 * than by the which argument. The Save path gives the dialog to TimerConfig.applyFragment, and the
 * Cancel path closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import ralvarel.webasto.activities.TimerConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the seek bar dialog's buttons: index 0 passes the dialog to the host activity,
 * any other index dismisses it.
 */
public final class SeekBarDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    /**
     * Read at click time, so the listener and dialog used are the ones current when the button is
     * pressed.
     */
    public final SeekBarDialog owner;

    public SeekBarDialogClickListener(SeekBarDialog dialogSeekbar, int index) {
        this.index = index;
        this.owner = dialogSeekbar;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.index) {
            case 0:
                // The listener must exist and be a TimerConfig. Otherwise
                // UninitializedPropertyAccessException or ClassCastException is thrown before
                // applyFragment receives the dialog.
                SeekBarDialog seekbar = this.owner;
                SeekBarDialogListener seekListener = seekbar.listener;
                if (seekListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                ((TimerConfig) seekListener).applyFragment(seekbar);
                return;
            default:
                SeekBarDialog seekBarDialog = this.owner;
                SeekBarDialogListener seekListener2 = seekBarDialog.listener;
                // A listener is required even for Cancel; without one this branch throws instead
                // of dismissing.
                if (seekListener2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                // getDialog is null once the fragment holds no dialog, and in that case the click
                // does nothing.
                Dialog shownDialog = seekBarDialog.getDialog();
                if (shownDialog != null) {
                    shownDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
