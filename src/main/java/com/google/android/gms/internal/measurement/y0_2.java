package com.google.android.gms.internal.measurement;

/** Stands in for a measurement-client map query task (MeasurementBridge.f); f1_2.b runs it and answers into result. */
public final class y0_2 {
    public final f1_2 client;
    public final String origin;
    public final String name;
    public final boolean flag;
    public final f0_2 result;

    public y0_2(f1_2 client, String origin, String name, boolean flag, f0_2 result) {
        this.client = client;
        this.origin = origin;
        this.name = name;
        this.flag = flag;
        this.result = result;
    }
}
