package h1;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** Stands in for emoji2's spannable copy of a processed text (emoji2 is not on the build): emoji spans are set on it. */
public final class z_2 extends SpannableStringBuilder {
    public z_2(Spannable text) {
        super(text);
    }
}
