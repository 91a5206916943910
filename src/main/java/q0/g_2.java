package q0;

import android.graphics.Typeface;

/** Stands in for androidx.core's package-private TypefaceResult: the typeface (a), or a nonzero failure reason (b). */
public final class g_2 {
    public final Typeface a;
    public final int b;

    public g_2(Typeface typeface, int reason) {
        this.a = typeface;
        this.b = reason;
    }
}
