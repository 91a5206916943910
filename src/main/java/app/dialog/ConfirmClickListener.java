/*
 * Forwards a button click on an ApproveDialogFragment to that fragment's result listener and
 * passes the fragment itself. The index given at construction picks the callback. The which
 * argument from the platform is ignored.
 */
package app.dialog;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the approval dialog's button clicks to the host activity.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int index;
    /**
     * The listener field of this fragment is read at click time, not at construction, so a
     * listener assigned later is still used.
     */
    public final ApproveDialogFragment owner;

    public ConfirmClickListener(ApproveDialogFragment commandApproval, int index) {
        this.index = index;
        this.owner = commandApproval;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 calls onPositive; every other index, such as 1, calls onNegative.
        switch (index) {
            case 0:
                ApproveDialogFragment approveDialogFragment = owner;
                DialogResultListener listener1 = approveDialogFragment.listener;
                if (listener1 != null) {
                    listener1.onPositive(approveDialogFragment);
                } else {
                    // With no listener assigned, the click fails with
                    // UninitializedPropertyAccessException naming "listener" instead of being
                    // ignored.
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
            default:
                ApproveDialogFragment approveDialogFragment2 = owner;
                DialogResultListener listener2 = approveDialogFragment2.listener;
                if (listener2 != null) {
                    listener2.onNegative(approveDialogFragment2);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
        }
    }
}
