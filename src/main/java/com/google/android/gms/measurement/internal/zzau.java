package com.google.android.gms.measurement.internal;

import android.os.Bundle;

/** Stands in for the measurement SDK's event parameters: the Bundle that app.core.BundleKeyIterator walks. */
public final class zzau {
    public Bundle bundle;
}
