package app.insets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a screen's parts clear of the system bars, by kind: the drawer's navigation view (14) and
 * the heating-time screen (30) on all sides, the content containers (12, 16, 22, 25, 27, 29) at
 * the bottom and sides, and the app bars (every other kind) at the top.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener() {
        this(0);
    }

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        switch (kind) {
            case 14:
            case 30:
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                break;
            case 12:
            case 16:
            case 22:
            case 25:
            case 27:
            case 29:
                v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
                break;
            default:
                v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
                break;
        }
        return insets;
    }
}
