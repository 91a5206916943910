package com.google.android.gms.internal.measurement;

/** Stands in for the measurement SDK's event that app.core.HealthMonitorTracker batches: time (ms) and size. */
public interface f2_2 {
    long o();

    long c();
}
