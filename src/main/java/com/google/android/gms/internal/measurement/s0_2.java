package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Stands in for a measurement-client task carrying origin, name and a Bundle (MeasurementBridge.d / k by kind); f1_2.b runs it. */
public final class s0_2 {
    public final f1_2 client;
    public final String origin;
    public final String name;
    public final Bundle args;
    public final int kind;

    public s0_2(f1_2 client, String origin, String name, Bundle args, int kind) {
        this.client = client;
        this.origin = origin;
        this.name = name;
        this.args = args;
        this.kind = kind;
    }
}
