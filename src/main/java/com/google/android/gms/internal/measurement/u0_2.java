package com.google.android.gms.internal.measurement;

/** Stands in for a measurement-client count query task (MeasurementBridge.h); f1_2.b runs it and answers into result. */
public final class u0_2 {
    public final f1_2 client;
    public final String origin;
    public final f0_2 result;
    public final int kind;

    public u0_2(f1_2 client, String origin, f0_2 result, int kind) {
        this.client = client;
        this.origin = origin;
        this.result = result;
        this.kind = kind;
    }
}
