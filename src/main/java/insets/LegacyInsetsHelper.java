package insets;

import android.view.View;

/** A window-insets controller before API 30, working on its view. */
public final class LegacyInsetsHelper {
    public final View view;

    public LegacyInsetsHelper(View view) {
        this.view = view;
    }
}
