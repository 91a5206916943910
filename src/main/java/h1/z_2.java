package h1;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** A text that emoji spans are set on, copied from the processed text. */
public final class z_2 extends SpannableStringBuilder {
    public z_2(Spannable text) {
        super(text);
    }
}
