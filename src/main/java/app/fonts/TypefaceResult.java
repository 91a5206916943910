package app.fonts;

import android.graphics.Typeface;

/** Stands in for androidx.core's package-private TypefaceResult: the typeface, or a nonzero failure reason. */
public final class TypefaceResult {
    public final Typeface typeface;
    public final int reason;

    public TypefaceResult(Typeface typeface, int reason) {
        this.typeface = typeface;
        this.reason = reason;
    }
}
