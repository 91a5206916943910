/*
 * Holds a timer row's views for the recycler. The constructor sets none of the fields, so whoever
 * creates the holder must fill them, and TimerSwipeCallback needs rowLayout.
 */
package app.background;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class TimerViewHolder extends RecyclerView.ViewHolder {
    public Switch switchControl;
    public ConstraintLayout rowLayout;
    public TextView subtitleText;
    public FrameLayout frameLayout;
    public TextView titleText;
    public TextView statusText;
    public TextView timeText;

    public TimerViewHolder(View view) {
        super(view);
    }
}
