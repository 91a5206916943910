package app.timer.ui;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for one Parameters row.
 *
 * @property toggle Switch of the row.
 * @property titleView Primary label shown for the row.
 * @property subtitleView Secondary label shown below the title.
 * @property layout Row container.
 */
public final class SwitchViewHolder extends RecyclerView.ViewHolder {
    public TextView subtitleView;
    public TextView titleView;
    public Switch toggle;
    public ConstraintLayout layout;

    /**
     * Only the base holder gets the view; subtitleView, titleView, toggle and layout stay null
     * until assigned.
     */
    public SwitchViewHolder(View view) {
        super(view);
    }
}
