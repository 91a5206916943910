package app.timer.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that owns all the child views for a single timer row.
 *
 * @property itemView The root view for this row.
 * @property rowLayout Row container.
 * @property titleText Primary label for the row.
 * @property subtitleText Secondary label for the row.
 */
public final class TimerViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_POSITION = 0;
    public ViewGroup rowLayout;
    public TextView titleText;
    public TextView subtitleText;
    public View itemView;
    // the row root that holds the nested timer list (FenreroTimers day rows)
    public View container;

    /**
     * Only the base holder receives the row; rowLayout, titleText, subtitleText and this itemView
     * field stay null until assigned.
     */
    public TimerViewHolder(View row) {
        super(row);
    }
}
