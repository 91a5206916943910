/*
 * Dialog click callback that, for any button, only reads MainActivity.DEFAULT_INT into a local and
 * takes no other action.
 */
package app.background;

import android.content.DialogInterface;

import ralvarel.webasto.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultValue = MainActivity.DEFAULT_INT;
    }
}
