package insets;

import android.view.View;

/** Stands in for androidx.core WindowInsetsControllerCompat's private pre-30 impl, working on its view. */
public final class LegacyInsetsHelper {
    public final View view;

    public LegacyInsetsHelper(View view) {
        this.view = view;
    }
}
