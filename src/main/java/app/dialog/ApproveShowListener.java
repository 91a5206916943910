/*
 * Runs as the approve dialog appears. It clears the fragment's toggleChecked, saves the positive
 * button's current text colors into the fragment for onCheckedChanged to restore, then disables
 * and greys the button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.Button;

import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

// Keeps the positive button disabled and grey until the approve toggle is switched on.
public final class ApproveShowListener implements DialogInterface.OnShowListener {

    public final ApproveDialogFragment fragment;

    public ApproveShowListener(ApproveDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ApproveDialogFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Cleared so the flag matches the disabled button set below on every show.
        fragment.toggleChecked = false;
        AlertDialog alertDialog = fragment.dialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedProperty("dialog");
            throw null;
        }
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Read before the grey is applied; reading it afterwards would save the grey, and
        // switching on would leave the button grey.
        ColorStateList textColors = button.getTextColors();
        Intrinsics.checkNotNullExpressionValue(textColors, "getTextColors(...)");
        fragment.textColor = textColors;
        button.setEnabled(false);
        button.setTextColor(fragment.getResources().getColorStateList(R.color.disabled_grey));
    }

}
