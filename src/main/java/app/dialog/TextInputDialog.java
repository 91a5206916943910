/*
 * Asks the user for a line of text in an edit field prefilled with currentText. When Save or
 * Cancel is pressed, it tells the host, which must implement TextInputDialogListener. Every edit
 * is copied into currentText, so the field holds the typed value whenever a button is clicked. The
 * keyboard is requested a short delay after the dialog is built.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class TextInputDialog extends DialogFragment implements TextWatcher {
    /**
     * title and currentText have no defaults here, so the host must set both before showing.
     */
    @NonNull
    public String title;
    @NonNull
    public String currentText;
    @Nullable
    public TextInputDialogListener listener;
    public String positiveText;
    public String negativeText;

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = null;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_text_input, null);
            ((TextView)dialogView.findViewById(R.id.titleText)).setText(title);
            // setup edit text field
            EditText editText = dialogView.findViewById(R.id.nameEdit);
            // Prefilled before the watcher is added, so this initial text does not pass through
            // onTextChanged; currentText already holds it.
            editText.setText(currentText);
            // Focus is requested first so that the delayed showSoftInput targets a focused view.
            editText.requestFocus();
            // show the keyboard for the edit field once it is laid out
            editText.postDelayed(() -> {
                // SHOW_IMPLICIT asks for the keyboard without forcing it. If the input service is
                // unavailable, nothing happens.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
            editText.addTextChangedListener(this);

            builder.setView(dialogView)
                    .setPositiveButton(positiveText, new TextInputClickListener(this, 0))
                    .setNegativeButton(negativeText, new TextInputClickListener(this,1));
            dialog = builder.create();
        }
        if (dialog == null){
            throw new IllegalStateException("Activity cannot be null");
        } else return dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the whole value on each change. Example: typing "ab" at the end of "x" leaves
        // currentText as "xab".
        currentText = String.valueOf(s);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, so labels set before showing are replaced with the Save and Cancel
        // strings.
        String string = getString(R.string.save);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        positiveText = string;
        String string2 = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        negativeText = string2;
        // Instantiate the dialog listener so we can send events to the host
        try {
            listener = (TextInputDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement DialogListener");
        }
    }
}
