/*
 * Serves one of two roles, chosen by the constructor. With a PreferenceStore it names three health
 * monitor preference keys, and resetMonitor restarts the monitoring window. With an EventStore it
 * gathers events into a batch through tryAddEvent. owner is cast to the store type of its role, so
 * calling a method of the other role throws ClassCastException.
 */
package app.core;

import android.content.SharedPreferences;

import util.ArgumentChecks;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Either holds the health monitor preference keys, or batches events that fall into the same hour.
 */
public final class HealthMonitorTracker {
    public final MonitorHost owner;
    public Object startKey;
    public Serializable countKey;
    public Serializable valueKey;
    public long accumulatedDuration;

    public HealthMonitorTracker(EventStore owner) {
        this.owner = owner;
    }

    public HealthMonitorTracker(PreferenceStore owner, long initialValue) {
        this.owner = owner;
        ArgumentChecks.checkNotEmpty("health_monitor");
        // initialValue must be positive; it becomes the starting accumulatedDuration.
        ArgumentChecks.checkArgument(initialValue > 0);
        this.startKey = "health_monitor:start";
        this.countKey = "health_monitor:count";
        this.valueKey = "health_monitor:value";
        this.accumulatedDuration = initialValue;
    }

    public void resetMonitor() {
        PreferenceStore store = (PreferenceStore) this.owner;
        store.ensureInitialized();
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor edit = store.getPreferences()
                .edit();
        // Count and value are dropped and a new start time is written through one editor. apply
        // writes the change in the background and does not report failure.
        edit.remove((String) this.countKey);
        edit.remove((String) this.valueKey);
        edit.putLong((String) this.startKey, currentTimeMillis);
        edit.apply();
    }

    // In batching mode valueKey holds the events and countKey their ids.
    @SuppressWarnings("unchecked")
    public boolean tryAddEvent(long id, com.google.android.gms.internal.measurement.f2_2 event) {
        EventStore owner = (EventStore) this.owner;
        if (this.valueKey == null) {
            this.valueKey = new ArrayList();
        }
        if (this.countKey == null) {
            this.countKey = new ArrayList();
        }
        // Events are batched only within one hour bucket, taken by integer division of o() by
        // 1000, 60 and 60. Example: 7200000 and 10799999 both give 2 and can share a batch, while
        // 10800000 gives 3 and is refused.
        if (!((ArrayList) this.valueKey).isEmpty() && ((com.google.android.gms.internal.measurement.f2_2) ((ArrayList) this.valueKey).get(0)).o() / 1000 / 60 / 60 != event.o() / 1000 / 60 / 60) {
            return false;
        }
        // The new total of c() values is tested against the maxAccumulatedDuration flag, clamped
        // to at least 0, before anything is stored. A refused event therefore leaves both the
        // batch and the total untouched.
        long newDuration = this.accumulatedDuration + event.c();
        owner.ensureReady();
        if (newDuration >= Math.max(0, ((Integer) Flags.maxAccumulatedDuration.get(null)).intValue())) {
            return false;
        }
        this.accumulatedDuration = newDuration;
        ((ArrayList) this.valueKey).add(event);
        ((ArrayList) this.countKey).add(Long.valueOf(id));
        int size = ((ArrayList) this.valueKey).size();
        owner.ensureReady();
        // The event has already been added at this point. This false means the batch now holds the
        // maxEventCount flag's number of events (at least 1), while the earlier false returns mean
        // the event was not taken.
        int max = Math.max(1, ((Integer) Flags.maxEventCount.get(null)).intValue());
        return size < max;
    }
}
