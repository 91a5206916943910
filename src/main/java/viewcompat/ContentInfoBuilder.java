package viewcompat;

import android.net.Uri;
import android.os.Bundle;

/** Builds a content payload (ContentInfoCompat's builder role). */
public interface ContentInfoBuilder {
    ContentInfoWrapper build();

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);

    void setExtras(Bundle extras);
}
