package viewcompat;

/** Stands in for androidx.core ContentInfoCompat, whose constructor from its Compat is package-private. */
public final class ContentInfoWrapper {
    public final ContentInfoSource source;

    public ContentInfoWrapper(ContentInfoSource source) {
        this.source = source;
    }
}
