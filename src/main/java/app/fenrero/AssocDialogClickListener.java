/*
 * Handles a dialog button for AssocRequestFragment; the constructor's mode, not the clicked
 * button, chooses the branch. Every click rechecks the fragment's local status. A nonzero mode
 * also sends MainActivity to the add_thermoconnect page and posts a HeaterActionTask half a second
 * later.
 */
package app.fenrero;

import android.content.DialogInterface;
import android.os.Handler;

import app.background.HeaterActionTask;

import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.fragment.AssocRequestFragment;

public final class AssocDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AssocRequestFragment fragment;

    public AssocDialogClickListener(AssocRequestFragment assocRequestFragment, int mode) {
        this.mode = mode;
        this.fragment = assocRequestFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.mode != 0) {
            AssocRequestFragment assocFragment = this.fragment;
            assocFragment.checkLocalStatus();
            AssocFragmentListener assocRequestListener = assocFragment.listener;
            // The fragment's listener must be a MainActivity, or this cast throws.
            MainActivity activity = (MainActivity) assocRequestListener;
            activity.navigateToPage(R.id.add_thermoconnect);
            new Handler().postDelayed(new HeaterActionTask(activity, 0), 500L);
            return;
        }
        AssocRequestFragment assocFragment = this.fragment;
        assocFragment.checkLocalStatus();
    }
}
