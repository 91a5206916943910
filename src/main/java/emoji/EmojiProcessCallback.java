package emoji;

/** Stands in for emoji2's EmojiProcessCallback (emoji2 is not on the build): told each emoji found; getResult gives the outcome. */
public interface EmojiProcessCallback {
    boolean handleEmoji(CharSequence text, int start, int end, EmojiMetadata metadata);

    Object getResult();
}
