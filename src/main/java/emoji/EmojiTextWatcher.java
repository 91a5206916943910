package emoji;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Stands in for emoji2's EmojiTextWatcher (emoji2 is not on the build): watches an EditText's edits. */
public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
