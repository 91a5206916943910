package viewcompat;

import android.net.Uri;
import android.os.Bundle;

/** Stands in for androidx.core ContentInfoCompat's private BuilderCompat: builds a content payload. */
public interface ContentInfoBuilder {
    ContentInfoWrapper build();

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);

    void setExtras(Bundle extras);
}
