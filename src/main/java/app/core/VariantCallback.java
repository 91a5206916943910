package app.core;

import java.util.concurrent.Callable;

/** A task of a kind, run for target on a worker: it answers the value it was given. */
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
