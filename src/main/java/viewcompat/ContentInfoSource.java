package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

/** A content payload: its clip, flags and source, and the platform object it wraps. */
public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    ContentInfo getWrapped();

    int getSource();
}
