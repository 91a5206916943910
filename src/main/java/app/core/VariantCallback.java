package app.core;

import java.util.concurrent.Callable;

/** Stands in for a Crashlytics callable (not on the build), run for target on a worker: answers the value it was given. */
public final class VariantCallback implements Callable<Object> {
    public final Object target;
    public final int kind;
    public final Object value;

    public VariantCallback(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object call() {
        return value;
    }
}
