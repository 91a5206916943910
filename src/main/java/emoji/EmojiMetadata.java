package emoji;

/** Stands in for emoji2's EmojiMetadata (emoji2 is not on the build): its flags (4: has no glyph). */
public final class EmojiMetadata {
    public final int flags;

    public EmojiMetadata(int flags) {
        this.flags = flags;
    }
}
