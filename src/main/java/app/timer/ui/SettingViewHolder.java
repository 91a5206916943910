package app.timer.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that owns the view references for one settings row.
 *
 * - Provides a single object that holds `titleView`, `subtitleView`, and the row root view.
 *
 * @property itemView Root row view (holds the click target).
 * @property titleView Primary label shown in the row.
 * @property subtitleView Secondary label shown below the title.
 */
public final class SettingViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public TextView titleView;
    public TextView subtitleView;

    /**
     * Fields are null after construction; SettingAdapter.onCreateViewHolder fills them in. This
     * itemView hides the base field.
     */
    public SettingViewHolder(View view) {
        super(view);
    }
}
