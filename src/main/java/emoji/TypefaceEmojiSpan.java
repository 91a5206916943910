package emoji;

/** Stands in for emoji2's TypefaceEmojiSpan (emoji2 is not on the build): marks one emoji in a text. */
public final class TypefaceEmojiSpan {
    public final EmojiMetadata metadata;

    public TypefaceEmojiSpan(EmojiMetadata metadata) {
        this.metadata = metadata;
    }
}
