/*
 * Thin static wrappers around the platform ContentInfo.Builder: one creates a builder from a clip
 * and a source, and the others each set one property on it. Callers build the ContentInfo from the
 * returned builder themselves.
 */
package contentinfo;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Stands in for androidx.core ContentInfoCompat's private API 31 helpers: the platform ContentInfo.Builder calls. */
public final class ContentInfoHelper {
    private ContentInfoHelper() {
    }

    public static ContentInfo.Builder newBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    /**
     * Replaces any flags set earlier on this builder rather than combining with them.
     */
    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
