/*
 * Shows one day's timers as RecyclerView rows. onCreateViewHolder inflates fenrero_timer_item into
 * a TimerItemViewHolder. onBindViewHolder stores the row's TimerEntry on that holder, writes its
 * timestamp as a local HH:mm label and sets the switch from the entry's enabled flag. Row clicks
 * go to TimerItemClickListener, which reads schedule and listener back from this adapter, and
 * switch changes go to TimerSwitchListener together with the row position.
 */
package app.timer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.timer.model.DayTimers;
import app.timer.TimerEntry;
import kotlin.jvm.internal.Intrinsics;
import ralvarel.webasto.R;
import ralvarel.webasto.activities.FenreroTimers;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class TimerAdapter extends RecyclerView.Adapter {
    /**
     * Day whose timers are listed; the click listener reads its day name from here and looks the
     * clicked timer up in it by the entry's index.
     */
    public final DayTimers schedule;
    public final ArrayList<TimerEntry> timers;
    public final TimerListener listener;

    /**
     * listener must be non-null; it is kept as a ConnectionState and cast back to FenreroTimers on
     * click.
     */
    public TimerAdapter(DayTimers schedule, ArrayList timers, FenreroTimers listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.schedule = schedule;
        this.timers = timers;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.timers.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimerItemViewHolder timerHolder = (TimerItemViewHolder) holder;
        Object item = this.timers.get(position);
        // Kept on the holder so that the click listener, created just below, reads whichever entry
        // this reused holder currently shows.
        timerHolder.timer = (TimerEntry) item;
        View view = timerHolder.itemView;
        view.setOnClickListener(new TimerItemClickListener(this, timerHolder));
        TextView textView = timerHolder.timeText;
        TimerEntry timerEntry = timerHolder.timer;
        Intrinsics.checkNotNull(timerEntry);
        long unixLocalTime = timerEntry.timestamp;
        // The instant is read in UTC and then shown in the device's default zone by both the
        // calendar and the formatter, so a timestamp of 0 appears as 01:00 in a zone one hour
        // ahead of UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(unixLocalTime);
        calendar.setTimeZone(TimeZone.getDefault());
        DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String format = simpleDateFormat.format(calendar.getTime());
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        textView.setText(format);
        Switch fenreroSwitch = (Switch) view.findViewById(R.id.switch1);
        TimerEntry timerEntry2 = timerHolder.timer;
        Intrinsics.checkNotNull(timerEntry2);
        fenreroSwitch.setChecked(timerEntry2.enabled);
        ((Switch) view.findViewById(R.id.switch1)).setOnCheckedChangeListener(new TimerSwitchListener(this, timerHolder, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fenrero_timer_item, parent, false);
        Intrinsics.checkNotNull(view);
        return new TimerItemViewHolder(view);
    }
}
