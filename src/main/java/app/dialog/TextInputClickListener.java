/*
 * Sends a click on the text input dialog to the Settings host. Index 0 calls onDialogPositiveClick
 * and every other index calls onDialogNegativeClick, each given the dialog. The which argument is
 * ignored; the index set at construction decides.
 */
package app.dialog;

import android.content.DialogInterface;

import ralvarel.webasto.activities.Settings;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the text input dialog's button clicks to the host activity.
 */
public final class TextInputClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final TextInputDialog owner;

    public TextInputClickListener(TextInputDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // TextInputDialog builds index 0 for Save and index 1 for Cancel.
        switch (this.index) {
            case 0:
                TextInputDialog textInputDialog = this.owner;
                TextInputDialogListener textInputDialogListener = textInputDialog.listener;
                // The listener must also be a Settings instance; any other TextInputDialogListener
                // fails with ClassCastException at the cast.
                if (textInputDialogListener != null) {
                    ((Settings) textInputDialogListener).onDialogPositiveClick(textInputDialog);
                } else {
                    // Without a listener, the click throws UninitializedPropertyAccessException
                    // naming "listener".
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
            default:
                TextInputDialog textInputDialog2 = this.owner;
                TextInputDialogListener textInputDialogListener2 = textInputDialog2.listener;
                if (textInputDialogListener2 != null) {
                    ((Settings) textInputDialogListener2).onDialogNegativeClick(textInputDialog2);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                break;
        }
    }
}
