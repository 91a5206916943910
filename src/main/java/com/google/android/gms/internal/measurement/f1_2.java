package com.google.android.gms.internal.measurement;

/** Stands in for the measurement SDK's client, which runs the tasks against the measurement service (not on the build). */
public abstract class f1_2 {
    /** Raised by each locally generated event id. */
    public long localEventIdCount;

    public abstract void b(Object task);
}
