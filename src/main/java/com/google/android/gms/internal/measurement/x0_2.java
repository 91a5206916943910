package com.google.android.gms.internal.measurement;

/** Stands in for a measurement-client value query task (MeasurementBridge.a/c/i/l/m by kind); f1_2.b runs it and answers into result. */
public final class x0_2 {
    public final f1_2 client;
    public final f0_2 result;
    public final int kind;

    public x0_2(f1_2 client, f0_2 result, int kind) {
        this.client = client;
        this.result = result;
        this.kind = kind;
    }
}
