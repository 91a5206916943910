package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Stands in for the measurement SDK's task result holder: the Bundle that a task answers into. */
public final class f0_2 {
    public Bundle answer;

    /** The answer the task gave (timeoutMs: how long the SDK would wait for it). */
    public Bundle c(long timeoutMs) {
        return answer;
    }

    /** The answer's value as the given type; null without an answer or value. */
    public static Object d(Bundle bundle, Class type) {
        return bundle == null ? null : type.cast(bundle.get("result"));
    }
}
