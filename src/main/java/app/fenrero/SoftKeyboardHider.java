/*
 * Hides the soft keyboard from the fragment's messageInput window when the editor reports the Done
 * action. Any other action returns false, which leaves the event to default handling. For Done,
 * the hide call's result becomes the handled flag.
 */
package app.fenrero;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ralvarel.webasto.fragment.AssocRequestFragment;

public final class SoftKeyboardHider implements TextView.OnEditorActionListener {

    public final AssocRequestFragment fragment;

    public SoftKeyboardHider(AssocRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        AssocRequestFragment fragment = this.fragment;
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        InputMethodManager inputMethodManager = fragment.inputManager;
        View messageInput = fragment.messageInput;
        return inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }
}
