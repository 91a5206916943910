package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Stands in for a measurement-client task carrying a Bundle (MeasurementBridge.j); f1_2.b runs it. */
public final class r0_2 {
    public final f1_2 client;
    public final Bundle args;
    public final int kind;

    public r0_2(f1_2 client, Bundle args, int kind) {
        this.client = client;
        this.args = args;
        this.kind = kind;
    }
}
