package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Stands in for the measurement SDK's task result holder: a task delivers its answer Bundle, the caller waits for it. */
public final class f0_2 {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile Bundle answer;

    public void deliver(Bundle bundle) {
        answer = bundle;
        answered.countDown();
    }

    /** The answer, or null when none came within timeoutMs. */
    public Bundle c(long timeoutMs) {
        try {
            answered.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer;
    }

    /** The answer's value as the given type; null without an answer or value. */
    public static Object d(Bundle bundle, Class type) {
        return bundle == null ? null : type.cast(bundle.get("result"));
    }
}
