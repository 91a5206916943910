/*
 * Chooses the callback by the index fixed at construction and ignores which. Index 0 calls
 * onPositive and every other index calls onNegative, each with the TextDialog itself.
 */
package app.dialog;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the text dialog's button clicks to the host activity.
 */
public final class TextDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    /**
     * Its listener field is read on each click rather than copied at construction.
     */
    public final TextDialog owner;

    public TextDialogClickListener(TextDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // TextDialog creates index 0 for its positive button and index 1 for its negative one.
        switch (this.index) {
            case 0:
                TextDialog textDialog = this.owner;
                DialogResultListener dialogResultListener = textDialog.listener;
                if (dialogResultListener != null) {
                    dialogResultListener.onPositive(textDialog);
                } else {
                    // A missing listener raises UninitializedPropertyAccessException naming
                    // "listener"; onAttach sets it before any button exists.
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
            default:
                TextDialog textDialog2 = this.owner;
                DialogResultListener dialogResultListener2 = textDialog2.listener;
                if (dialogResultListener2 != null) {
                    dialogResultListener2.onNegative(textDialog2);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
        }
    }
}
