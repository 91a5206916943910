/*
 * Static argument checks that forward to Preconditions. Where there is a checked value, it is
 * returned, so a check can wrap an expression inline.
 */
package util;

import com.google.android.gms.common.internal.Preconditions;

/** The measurement pieces' argument checks, forwarded to play-services-basement's Preconditions. */
public final class ArgumentChecks {
    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static String checkNotEmpty(String value) {
        return Preconditions.checkNotEmpty(value);
    }

    public static void checkArgument(boolean condition) {
        Preconditions.checkArgument(condition);
    }
}
