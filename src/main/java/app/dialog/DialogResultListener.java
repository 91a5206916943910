package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Used for getting the results of a dialog
 */
public interface DialogResultListener {
    /**
     * Called when the dialog is cancelled without a button, for example by back press.
     */
    void onCancel(DialogFragment dialog);
    void onNegative(DialogFragment dialog);
    void onPositive(DialogFragment dialog);
}
