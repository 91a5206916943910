/*
 * Swaps the duration dialog between a time picker and a continuous-operation label as its switch
 * toggles. It also disables the fragment's stored picker while continuous mode is on.
 */
package app.background;

import android.view.View;
import android.widget.CompoundButton;

import ralvarel.webasto.R;

public final class ContinuousSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final AdvancedDeviceFragment fragment;
    public final View dialogView;

    public ContinuousSwitchListener(AdvancedDeviceFragment advancedDeviceFragment, View view) {
        this.fragment = advancedDeviceFragment;
        this.dialogView = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reads the fragment's mTimePicker, so that field must already point to this dialog's
        // picker before the switch can be toggled.
        fragment.mTimePicker.setEnabled(!isChecked);
        View view = dialogView;
        if (isChecked) {
            // The picker keeps its space, so the dialog does not change size
            // when the label replaces it.
            view.findViewById(R.id.timePicker).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.continuousInfoLabel).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.timePicker).setVisibility(View.VISIBLE);
            view.findViewById(R.id.continuousInfoLabel).setVisibility(View.INVISIBLE);
        }
    }
}
