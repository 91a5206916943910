package app.timer.ui;

import android.content.Intent;
import android.view.View;

import app.timer.model.DayTimers;
import app.timer.TimerEntry;
import app.timers.DayUtil;
import app.heater.StatusReport;
import kotlin.jvm.internal.Intrinsics;
import ralvarel.webasto.activities.FenreroTimers;
import ralvarel.webasto.activities.TimerConfigFenrero;

/**
 * Click listener for a timer row.
 *
 * - Builds the Intent needed to open [TimerConfigFenrero] in "timer-edit" mode.
 * - Passes the data needed by the editor to the started activity.
 *
 * @property adapter Adapter that provides day context and access to the parent activity.
 * @property holder ViewHolder whose bound timer is being opened.
 */
public final class TimerItemClickListener implements View.OnClickListener {
    public final TimerItemViewHolder holder;
    public final TimerAdapter adapter;

    public TimerItemClickListener(TimerAdapter adapter, TimerItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        TimerAdapter adapter = this.adapter;
        TimerListener listener = adapter.listener;
        DayTimers schedule = adapter.schedule;
        // Fails with NullPointerException here when the adapter was built without a schedule.
        schedule.getClass();
        int weekdayIndex = DayUtil.indexOf(schedule.day);
        TimerItemViewHolder vh = this.holder;
        TimerEntry entry = vh.timer;
        Intrinsics.checkNotNull(entry);
        int index = entry.index;
        String weekday = schedule.day;
        // The adapter's constructor only accepts a FenreroTimers, so this cast holds for adapters
        // built through it.
        FenreroTimers activity = (FenreroTimers) listener;
        activity.getClass();
        Intent intent = new Intent(activity, TimerConfigFenrero.class);
        // If the editor is already on top it is reused; activities above an existing editor are
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("edit-type", "timer-edit");
        intent.putExtra("timer-weekday", weekday);
        intent.putExtra("timer-weekday-index", weekdayIndex);
        intent.putExtra("timer-day-index", index);
        intent.putExtra("timer-available", activity.availableTimers);
        intent.putExtra("timer-disposable-day", activity.disposableDay);
        // The timestamp is read from the schedule by the entry's index, not from the bound entry;
        // an index with no timer throws.
        TimerEntry timerAt = schedule.getTimer(index);
        Intrinsics.checkNotNull(timerAt);
        intent.putExtra("timer-timestamp", timerAt.timestamp);
        // Request code 300 marks this result for the activity's result handler.
        activity.startActivityForResult(intent, 300);
    }
}
