package viewcompat;

/** A built content payload. */
public final class ContentInfoWrapper {
    public final ContentInfoSource source;

    public ContentInfoWrapper(ContentInfoSource source) {
        this.source = source;
    }
}
