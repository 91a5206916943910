package app.timer.model;

import java.util.ArrayList;
import java.util.Calendar;

import app.timer.TimerEntry;

/**
 * The timers of one weekday (day key "timer_mo".."timer_su"), at most maxTimers slots.
 */
public final class DayTimers {
    public String day;
    public int maxTimers = 3;
    public ArrayList<TimerEntry> entries = new ArrayList<>();

    // looks up by slot index, not by list position
    public TimerEntry getTimer(int index) {
        for (TimerEntry entry : entries) {
            if (entry.index == index) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Index -1 takes the first free slot. Returns null when the day is full or the slot is taken.
     */
    public TimerEntry addTimer(int index, long timestamp) {
        if (entries.size() >= maxTimers) {
            return null;
        }
        if (index < 0) {
            index = 0;
            while (getTimer(index) != null) {
                index++;
            }
        } else if (getTimer(index) != null) {
            return null;
        }
        TimerEntry entry = new TimerEntry(index, timestamp);
        entries.add(entry);
        return entry;
    }

    // the local date of the day's first timer
    public Calendar getDate() {
        Calendar date = Calendar.getInstance();
        if (!entries.isEmpty()) {
            date.setTimeInMillis(entries.get(0).timestamp);
        }
        return date;
    }
}
