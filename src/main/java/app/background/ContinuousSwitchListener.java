package app.background;

import android.view.View;
import android.widget.CompoundButton;

import ralvarel.webasto.R;

/**
 * Toggles the duration dialog between a fixed duration and continuous operation.
 */
public final class ContinuousSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final AdvancedDeviceFragment fragment;
    public final View dialogView;

    public ContinuousSwitchListener(AdvancedDeviceFragment advancedDeviceFragment, View view) {
        this.fragment = advancedDeviceFragment;
        this.dialogView = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        fragment.mTimePicker.setEnabled(!isChecked);
        View view = dialogView;
        if (isChecked) {
            // 4 is View.INVISIBLE. The picker keeps its space, so the dialog does not change size
            // when the label replaces it.
            view.findViewById(R.id.timePicker).setVisibility(4);
            view.findViewById(R.id.continuousInfoLabel).setVisibility(0);
        } else {
            view.findViewById(R.id.timePicker).setVisibility(0);
            view.findViewById(R.id.continuousInfoLabel).setVisibility(4);
        }
    }
}
