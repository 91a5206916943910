package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * The host of the dialog; its Save button hands the dialog back here.
 */
public interface SeekBarDialogListener {
    void applyFragment(DialogFragment fragment);
}
