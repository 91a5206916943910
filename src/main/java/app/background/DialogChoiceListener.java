/*
 * Routes a dialog button press to one of three fragment actions, chosen by the two flags given at
 * construction.
 */
package app.background;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final boolean firstOption;
    public final boolean secondOption;
    public final AdvancedDeviceFragment fragment;

    public DialogChoiceListener(AdvancedDeviceFragment advancedDeviceFragment, boolean firstOption, boolean secondOption) {
        this.fragment = advancedDeviceFragment;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AdvancedDeviceFragment advancedDeviceFragment = fragment;
        // The first flag wins when both are true. When neither is set, a state command of -1 is
        // sent.
        if (firstOption) {
            advancedDeviceFragment.handleTopLeftClick();
        } else if (secondOption) {
            advancedDeviceFragment.sendDriveJournalCommand();
        } else {
            advancedDeviceFragment.sendStateCommand(-1);
        }
    }
}
