package com.google.android.gms.internal.measurement;

/** Stands in for a measurement-client list query task (MeasurementBridge.e); f1_2.b runs it and answers into result. */
public final class t0_2 {
    public final f1_2 client;
    public final String origin;
    public final String appId;
    public final f0_2 result;

    public t0_2(f1_2 client, String origin, String appId, f0_2 result) {
        this.client = client;
        this.origin = origin;
        this.appId = appId;
        this.result = result;
    }
}
