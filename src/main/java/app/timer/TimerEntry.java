package app.timer;

/**
 * One BLE timer slot of a day: the slot index (0..2), its time in epoch milliseconds and whether
 * it is activated.
 */
public final class TimerEntry {
    public int index;
    public long timestamp;
    public boolean enabled;

    public TimerEntry(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }
}
