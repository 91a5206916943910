/*
 * Shows a dialog with seven day check boxes, preset from a bit mask, plus Save and Cancel buttons.
 * onAttach loads the button labels and casts the host to WeekdayDialogListener. onCreateDialog
 * needs both: it inflates the layout, stores each check box in a field, checks the days whose bit
 * is set and wires WeekdayClickListener mode 0 to Save and mode 1 to Cancel. Save hands this
 * fragment to the host's TimerConfig.applyFragment, so the public check box fields carry the
 * choices. Cancel only dismisses, and nothing here writes the boxes back into daysMask.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class WeekdayDialogFragment extends DialogFragment {
    /**
     * Set by the caller before the dialog is created; onCreateDialog copies it once into the title
     * view.
     */
    public String title;
    public String positiveText;
    public String negativeText;
    public WeekdayDialogListener listener;
    public View dialogView;
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is built; bit 7 is never
     * tested.
     */
    public byte daysMask;
    /**
     * Assigned in onCreateDialog; after Save the host reaches them through this fragment to read
     * the user's current picks.
     */
    public CheckBox sunCheckBox;
    public CheckBox monCheckBox;
    public CheckBox tueCheckBox;
    public CheckBox wedCheckBox;
    public CheckBox thuCheckBox;
    public CheckBox friCheckBox;
    public CheckBox satCheckBox;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog alertDialog = null;
        // Without an activity alertDialog stays null and the method ends by throwing
        // IllegalStateException.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            Intrinsics.checkNotNullExpressionValue(layoutInflater, "getLayoutInflater(...)");
            // Inflated with no parent; the view joins the dialog only through builder.setView
            // below.
            View inflated = layoutInflater.inflate(R.layout.dialog_weekday, null);
            Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
            this.dialogView = inflated;
            ((TextView) inflated.findViewById(R.id.dialogTitle)).setText(this.title);
            // dialogView was assigned just above, so on this path each of these seven guards
            // passes.
            View sunParent = this.dialogView;
            if (sunParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View sunView = sunParent.findViewById(R.id.checkBoxSun);
            Intrinsics.checkNotNullExpressionValue(sunView, "findViewById(...)");
            this.sunCheckBox = (CheckBox) sunView;
            View monParent = this.dialogView;
            if (monParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View monView = monParent.findViewById(R.id.checkBoxMon);
            Intrinsics.checkNotNullExpressionValue(monView, "findViewById(...)");
            this.monCheckBox = (CheckBox) monView;
            View tueParent = this.dialogView;
            if (tueParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View tueView = tueParent.findViewById(R.id.checkBoxTue);
            Intrinsics.checkNotNullExpressionValue(tueView, "findViewById(...)");
            this.tueCheckBox = (CheckBox) tueView;
            View wedParent = this.dialogView;
            if (wedParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View wedView = wedParent.findViewById(R.id.checkBoxWed);
            Intrinsics.checkNotNullExpressionValue(wedView, "findViewById(...)");
            this.wedCheckBox = (CheckBox) wedView;
            View thuParent = this.dialogView;
            if (thuParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View thuView = thuParent.findViewById(R.id.checkBoxThu);
            Intrinsics.checkNotNullExpressionValue(thuView, "findViewById(...)");
            this.thuCheckBox = (CheckBox) thuView;
            View friParent = this.dialogView;
            if (friParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View friView = friParent.findViewById(R.id.checkBoxFri);
            Intrinsics.checkNotNullExpressionValue(friView, "findViewById(...)");
            this.friCheckBox = (CheckBox) friView;
            View satParent = this.dialogView;
            if (satParent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            View satView = satParent.findViewById(R.id.checkBoxSat);
            Intrinsics.checkNotNullExpressionValue(satView, "findViewById(...)");
            this.satCheckBox = (CheckBox) satView;
            // Bit 0 is Sunday up to bit 6 for Saturday; a set bit checks the day.
            byte mask = this.daysMask;
            // Subtracting 1 flips bit 0, so a result of 0 means the bit was set. Example: mask 5
            // (binary 101) checks Sunday (5-1=4, even), skips Monday (2-1=1) and checks Tuesday
            // (1-1=0).
            if (((byte) mask - 1 & 1) != 1) {
                CheckBox checkBox = this.sunCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxSun");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            // Same test after shifting the day's bit down to bit 0; a clear bit leaves the box as
            // the layout inflated it, since nothing calls setChecked(false).
            if (((byte) (mask >> 1) - 1 & 1) != 1) {
                CheckBox checkBox = this.monCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxMon");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            if (((byte) (mask >> 2) - 1 & 1) != 1) {
                CheckBox checkBox = this.tueCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxTue");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            if (((byte) (mask >> 3) - 1 & 1) != 1) {
                CheckBox checkBox = this.wedCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxWed");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            if (((byte) (mask >> 4) - 1 & 1) != 1) {
                CheckBox checkBox = this.thuCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxThu");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            if (((byte) (mask >> 5) - 1 & 1) != 1) {
                CheckBox checkBox = this.friCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxFri");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            // A shift of 6 reaches Saturday; the byte is sign-extended before the shift, which
            // does not change bit 6.
            if (((byte) (mask >> 6) - 1 & 1) != 1) {
                CheckBox checkBox = this.satCheckBox;
                if (checkBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxSat");
                    throw null;
                }
                checkBox.setChecked(true);
            }
            View contentView = this.dialogView;
            if (contentView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogView");
                throw null;
            }
            // Builder setters return the same builder, so the view and both buttons set through
            // this chain are in the dialog that builder.create() makes.
            AlertDialog.Builder withView = builder.setView(contentView);
            String positiveText = this.positiveText;
            if (positiveText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("positiveText");
                throw null;
            }
            // Save runs WeekdayClickListener mode 0, which casts the listener to TimerConfig and
            // calls applyFragment with this fragment.
            AlertDialog.Builder positiveButton = withView.setPositiveButton(positiveText, new WeekdayClickListener(this, 0));
            String negativeText = this.negativeText;
            if (negativeText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("negativeText");
                throw null;
            }
            // Cancel runs mode 1, which dismisses the dialog; like Save, it throws if listener was
            // never set.
            positiveButton.setNegativeButton(negativeText, new WeekdayClickListener(this, 1));
            alertDialog = builder.create();
        }
        if (alertDialog != null) {
            return alertDialog;
        }
        throw new IllegalStateException("Activity cannot be null");
    }

    /**
     * The Save/Cancel labels must be loaded before onCreateDialog runs. The host must implement
     * WeekdayDialogListener, and the Save path also needs it to be a TimerConfig.
     */
    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        String save = getString(R.string.save);
        Intrinsics.checkNotNullExpressionValue(save, "getString(...)");
        this.positiveText = save;
        String cancel = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(cancel, "getString(...)");
        this.negativeText = cancel;
        try {
            // Only the interface is checked here; a host that is not a TimerConfig attaches fine
            // and fails only when Save is clicked.
            this.listener = (WeekdayDialogListener) context;
        } catch (ClassCastException e) {
            StringBuilder sb = new StringBuilder();
            sb.append(context);
            sb.append(" must implement DialogListener");
            throw new ClassCastException(sb.toString());
        }
    }
}
