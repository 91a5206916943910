package com.google.android.gms.internal.measurement;

/** Stands in for a measurement-client task carrying one name (MeasurementBridge.b / g by kind); f1_2.b runs it. */
public final class v0_2 {
    public final f1_2 client;
    public final String name;
    public final int kind;

    public v0_2(f1_2 client, String name, int kind) {
        this.client = client;
        this.name = name;
        this.kind = kind;
    }
}
