package app.core;

import com.google.android.gms.common.internal.Objects;

/** AppMetadata's equality check, forwarded to play-services-basement's Objects. */
public final class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return Objects.equal(a, b);
    }
}
