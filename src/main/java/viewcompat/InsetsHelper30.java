package viewcompat;

import android.view.View;
import android.view.WindowInsetsController;

/** A window-insets controller on API 30 and later: the platform controller and its view. */
public final class InsetsHelper30 {
    public View view;
    public WindowInsetsController controller;

    public InsetsHelper30(View view) {
        this.view = view;
    }
}
