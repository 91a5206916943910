package app.timer.ui;

import android.view.View;

/**
 * UI-layer click listener that performs no visible work.
 */
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Clicks are accepted and ignored; no view or list state changes.
     */
    @Override
    public final void onClick(View view) {
        // The value is read but not used.
        int position = TimerViewHolder.DEFAULT_POSITION;
    }
}
