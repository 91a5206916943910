package app.timer.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.timer.TimerEntry;
import kotlin.jvm.internal.Intrinsics;
import ralvarel.webasto.R;

/**
 * ViewHolder that owns the views of a single timer row.
 *
 * - Created by RecyclerView and reused as the user scrolls.
 * - Caches references found with [View.findViewById] so `onBindViewHolder` can stay fast.
 *
 * @property container  Row container that holds the timer UI.
 * @property itemView Root view created for this row.
 * @property timer   The timer currently shown by this ViewHolder.
 * @property timeText Text view that shows the time label.
 */
public final class TimerItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Hides the base class itemView; the constructor sets both to the same row view.
     */
    public final View itemView;
    /**
     * Null until onBindViewHolder assigns it; the row click listener requires it non-null.
     */
    public TimerEntry timer;
    public final ConstraintLayout container;
    public final TextView timeText;

    public TimerItemViewHolder(View item) {
        super(item);
        this.itemView = item;
        // Each lookup is null-checked, so the inflated layout must contain these ids or
        // construction throws.
        View timeView = item.findViewById(R.id.timer_item_time);
        Intrinsics.checkNotNullExpressionValue(timeView, "findViewById(...)");
        this.timeText = (TextView) timeView;
        View backgroundView = item.findViewById(R.id.background);
        Intrinsics.checkNotNullExpressionValue(backgroundView, "findViewById(...)");
        ConstraintLayout constraintLayout = (ConstraintLayout) backgroundView;
        View containerView = item.findViewById(R.id.linearLayout);
        Intrinsics.checkNotNullExpressionValue(containerView, "findViewById(...)");
        this.container = (ConstraintLayout) containerView;
    }
}
