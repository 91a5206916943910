package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Stands in for androidx.core ContentInfoCompat's private Compat: its clip, flags, source and platform object. */
public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    ContentInfo getWrapped();

    int getSource();
}
