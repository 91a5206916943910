/*
 * Shows a message dialog with a title, an optional warning icon and up to two buttons. It reports
 * positive, negative and cancel to the DialogResultListener of the host, with itself as the
 * argument. The host passes title and message to the constructor and may set showNegative and
 * showWarning before showing. Those four fields are saved and restored across recreation. onAttach
 * assigns the button labels and the listener; it runs before onCreateDialog builds the view.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class TextDialog extends DialogFragment {
    public DialogResultListener listener;
    public AlertDialog.Builder builder;
    public String title;
    public String positiveText;
    public String negativeText;
    public String message;
    /**
     * Set to true in the constructor and never changed, so the positive button is always present.
     */
    public final boolean showPositive;
    public boolean showNegative;
    public boolean showWarning;
    public View dialogView;

    /**
     * Used by the fragment manager when it recreates the dialog; onCreate then restores the fields.
     */
    public TextDialog() {
        // Empty title and message; when the fragment is recreated, onCreate replaces them with the
        // saved values.
        this("", "");
    }

    public TextDialog(@NonNull String title, @NonNull String message) {
        this.title = title;
        this.message = message;
        // Both buttons are on by default. showWarning starts false, so the icon stays in its
        // layout state unless the host turns it on.
        showNegative = true;
        showPositive = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            showNegative = savedInstanceState.getBoolean("showNegative");
            showWarning = savedInstanceState.getBoolean("showWarning");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putBoolean("showNegative", showNegative);
        outState.putBoolean("showWarning", showWarning);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null){
            builder = new AlertDialog.Builder(activity);
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            dialogView = layoutInflater.inflate(R.layout.dialog_text, null);
            ((TextView)dialogView.findViewById(R.id.dialogTitle)).setText(title);
            ((TextView)dialogView.findViewById(R.id.dialogText)).setText(message);
            if (showWarning){
                dialogView.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
            }
            if (showPositive) {
                // TextDialogClickListener reports onPositive for index 0 and onNegative for index
                // 1.
                builder.setPositiveButton(positiveText, new TextDialogClickListener(this, 0));
            }
            if (showNegative){
                builder.setNegativeButton(negativeText, new TextDialogClickListener(this, 1));
            }
            builder.setView(dialogView);
            dialog = builder.create();
        }
        if (dialog == null){
            throw new IllegalStateException("Activity cannot be null");
        } else return dialog;
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by the back button. This is separate from
        // the Cancel button, which reports onNegative instead.
        listener.onCancel(this);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, so labels set before showing are replaced with the OK and Cancel
        // strings.
        String okButton = getString(R.string.ok);
        Intrinsics.checkNotNullExpressionValue(okButton, "getString(...)");
        positiveText = okButton;
        String cancelButton = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(cancelButton, "getString(...)");
        negativeText = cancelButton;
        try {
            // Throws at attach time if the host does not implement DialogResultListener. The
            // button listeners and onCancel can therefore expect listener to be set.
            listener = (DialogResultListener)context;
        } catch (ClassCastException e){
            throw new ClassCastException(context + " must implement DialogListener");
        }
    }
}
