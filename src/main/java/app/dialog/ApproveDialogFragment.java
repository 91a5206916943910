/*
 * Builds a confirmation dialog whose positive button stays unusable until the user turns on an
 * accept switch. onAttach loads the OK/Cancel labels and binds the host as DialogResultListener,
 * and onCreateDialog needs both. onCreateDialog inflates the layout, fills the title, the HTML
 * body with tappable links and the switch label, wires both buttons to ConfirmClickListener and
 * installs an ApproveShowListener. When the dialog appears, that listener saves the positive
 * button's text colors into this fragment and disables the button. From then on onCheckedChanged
 * enables or greys the button from the switch state, and a cancel is reported to the host through
 * onCancel.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class ApproveDialogFragment extends DialogFragment
        implements CompoundButton.OnCheckedChangeListener {
    /**
     * Filled by onAttach; onCreateDialog throws UninitializedPropertyAccessException while either
     * label is still null, so the fragment must be attached before the dialog is built.
     */
    public String positiveText;
    public String negativeText;

    /**
     * Bound to the host activity in onAttach and called only from onCancel.
     */
    public DialogResultListener listener;
    public final String title;
    public final String text;
    public final String toggleText;
    public String note;
    public TextView dialogTitle;
    public TextView dialogText;
    public Switch acceptToggle;
    public TextView dialogSwitchText;
    /**
     * Kept so ApproveShowListener and onCheckedChanged can reach the positive button, which
     * getButton returns only once the dialog is shown.
     */
    public AlertDialog dialog;
    /**
     * The positive button's original colors, stored by ApproveShowListener on show;
     * onCheckedChanged throws if the switch goes on before this is set.
     */
    public ColorStateList textColor;
    /**
     * Mirrors the switch, is reset to false on each show, and alone decides whether the positive
     * button is enabled.
     */
    public boolean toggleChecked;

    public ApproveDialogFragment(String title, String text, String toggleText) {
        this.title = title;
        this.text = text;
        this.toggleText = toggleText;
        note = "";
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog alertDialog = null;
        // With no activity no builder is made, alertDialog stays null and the check after this
        // block throws IllegalStateException.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            Intrinsics.checkNotNullExpressionValue(layoutInflater, "getLayoutInflater(...)");
            View dialogView = layoutInflater.inflate(R.layout.dialog_toggle_approve, null);
            View foundTitle = dialogView.findViewById(R.id.dialogTitle);
            Intrinsics.checkNotNullExpressionValue(foundTitle, "findViewById(...)");
            this.dialogTitle = (TextView) foundTitle;
            View foundText = dialogView.findViewById(R.id.dialogText);
            Intrinsics.checkNotNullExpressionValue(foundText, "findViewById(...)");
            this.dialogText = (TextView) foundText;
            View foundSwitch = dialogView.findViewById(R.id.dialogApproveSwitch);
            Intrinsics.checkNotNullExpressionValue(foundSwitch, "findViewById(...)");
            this.acceptToggle = (Switch) foundSwitch;
            View foundSwitchText = dialogView.findViewById(R.id.dialogSwitchText);
            Intrinsics.checkNotNullExpressionValue(foundSwitchText, "findViewById(...)");
            this.dialogSwitchText = (TextView) foundSwitchText;
            TextView titleLabel = this.dialogTitle;
            // Each guard of this shape throws UninitializedPropertyAccessException naming the
            // field; here the field was just assigned from a non-null view, so it passes.
            if (titleLabel == null) {
                Intrinsics.throwUninitializedProperty("dialogTitle");
                throw null;
            }
            titleLabel.setText(this.title);
            TextView textLabel = this.dialogText;
            if (textLabel == null) {
                Intrinsics.throwUninitializedProperty("dialogText");
                throw null;
            }
            int sdkVersion = Build.VERSION.SDK_INT;
            // The fromHtml overload with a mode flag exists from API 24; older versions use the
            // three-argument form with no image getter and no tag handler.
            if (sdkVersion >= Build.VERSION_CODES.N) {
                textLabel.setText(Html.fromHtml(this.text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textLabel.setText(Html.fromHtml(this.text, null, null));
            }
            TextView switchLabel = this.dialogSwitchText;
            if (switchLabel == null) {
                Intrinsics.throwUninitializedProperty("dialogSwitchText");
                throw null;
            }
            switchLabel.setText(this.toggleText);
            TextView linkLabel = this.dialogText;
            if (linkLabel == null) {
                Intrinsics.throwUninitializedProperty("dialogText");
                throw null;
            }
            // Without this movement method, links in the HTML body would render but not respond to
            // taps.
            linkLabel.setMovementMethod(LinkMovementMethod.getInstance());
            Switch acceptToggle = this.acceptToggle;
            if (acceptToggle == null) {
                Intrinsics.throwUninitializedProperty("acceptToggle");
                throw null;
            }
            // Switch changes arrive in onCheckedChanged, which drives the positive button's
            // enabled state and color.
            acceptToggle.setOnCheckedChangeListener(this);
            String positiveText = this.positiveText;
            if (positiveText == null) {
                Intrinsics.throwUninitializedProperty("positiveText");
                throw null;
            }
            // The int picks the role: 0 is passed with the positive button, 1 with the negative
            // button below.
            builder.setPositiveButton(positiveText, new ConfirmClickListener(this, 0));
            String negativeText = this.negativeText;
            if (negativeText == null) {
                Intrinsics.throwUninitializedProperty("negativeText");
                throw null;
            }
            builder.setNegativeButton(negativeText, new ConfirmClickListener(this, 1));
            builder.setView(dialogView);
            alertDialog = builder.create();
        }
        if (alertDialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        this.dialog = alertDialog;
        // Registered after this.dialog is assigned because the show listener reads that field to
        // find the positive button.
        alertDialog.setOnShowListener(new ApproveShowListener(this));
        AlertDialog createdDialog = this.dialog;
        if (createdDialog != null) {
            return createdDialog;
        }
        Intrinsics.throwUninitializedProperty("dialog");
        throw null;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        DialogResultListener listener = this.listener;
        if (listener != null) {
            // Runs when the dialog is cancelled rather than answered, handing this fragment to the
            // host; a null listener throws instead.
            listener.onCancel(this);
        } else {
            Intrinsics.throwUninitializedProperty("listener");
            throw null;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(compoundButton, "compoundButton");
        this.toggleChecked = isChecked;
        AlertDialog alertDialog = this.dialog;
        ColorStateList colorStateList = null;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedProperty("dialog");
            throw null;
        }
        // The button is present here because the switch can only be touched after the dialog is
        // shown.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(this.toggleChecked);
        // Example: switch on gives an enabled button with the colors saved at show; switch off
        // gives a disabled button colored from R.color.disabled_grey.
        if (this.toggleChecked) {
            ColorStateList savedColor = this.textColor;
            if (savedColor != null) {
                colorStateList = savedColor;
            } else {
                Intrinsics.throwUninitializedProperty("textColor");
                throw null;
            }
        } else {
            colorStateList = getResources().getColorStateList(R.color.disabled_grey);
            Intrinsics.checkNotNull(colorStateList);
        }
        button.setTextColor(colorStateList);
    }

    /**
     * Loads the OK/Cancel labels that onCreateDialog reads and binds the host as result listener.
     * A host that doesn't implement DialogResultListener fails here with a ClassCastException
     * naming the context.
     */
    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        String ok = getString(R.string.ok);
        Intrinsics.checkNotNullExpressionValue(ok, "getString(...)");
        this.positiveText = ok;
        String cancel = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(cancel, "getString(...)");
        this.negativeText = cancel;
        try {
            this.listener = (DialogResultListener) context;
        } catch (ClassCastException e) {
            StringBuilder sb = new StringBuilder();
            sb.append(context);
            sb.append(" must implement DialogListener");
            throw new ClassCastException(sb.toString());
        }
    }
}
