package viewsupport;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Elevation of a view, as the decompiled code calls it; forwards to ViewCompat.
 */
public final class ViewElevation {
    public static float getElevation(View view) {
        return ViewCompat.getElevation(view);
    }

    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
