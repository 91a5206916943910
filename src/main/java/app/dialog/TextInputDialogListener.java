package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Receives the results of a TextInputDialog; the hosting activity implements it.
 */
public interface TextInputDialogListener {
    void onDialogCancelled(DialogFragment dialog);
    void onDialogNegativeClick(DialogFragment dialog);
    void onDialogPositiveClick(DialogFragment dialog);
}
