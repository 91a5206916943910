package emoji;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** Stands in for emoji2's spannable copy of a processed text (emoji2 is not on the build): emoji spans are set on it. */
public final class EmojiSpannable extends SpannableStringBuilder {
    public EmojiSpannable(Spannable text) {
        super(text);
    }
}
