package h1;

/** Stands in for emoji2's TypefaceEmojiSpan (emoji2 is not on the build): marks one emoji in a text. */
public final class v_2 {
    public final u_2 metadata;

    public v_2(u_2 metadata) {
        this.metadata = metadata;
    }
}
