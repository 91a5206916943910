package h1;

/** Stands in for emoji2's EmojiMetadata (emoji2 is not on the build): its flags (4: has no glyph). */
public final class u_2 {
    public final int flags;

    public u_2(int flags) {
        this.flags = flags;
    }
}
