package viewcompat;

import android.view.View;
import android.view.WindowInsetsController;

/** Stands in for androidx.core WindowInsetsControllerCompat's private API 30 impl: the platform controller and its view. */
public final class InsetsHelper30 {
    public View view;
    public WindowInsetsController controller;

    public InsetsHelper30(View view) {
        this.view = view;
    }
}
