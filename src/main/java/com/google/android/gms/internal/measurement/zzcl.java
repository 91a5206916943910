package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Stands in for the measurement SDK's initialization parameters that app.core.ConfigSnapshot copies. */
public final class zzcl {
    public long o;
    public boolean p;
    public String q;
    public String r;
    public String s;
    public Bundle t;
    public String u;
}
