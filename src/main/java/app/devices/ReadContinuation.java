/*
 * Holds the resumed value and the label for InterProcessCoordinator.lock while it is suspended.
 * Each resumption saves the incoming value in result, sets the sign bit of label, and calls lock
 * again with a null first argument and this object.
 */
package app.devices;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import androidx.datastore.core.InterProcessCoordinator;

public final class ReadContinuation extends ContinuationImpl {
    public final InterProcessCoordinator host;
    public Object result;
    public int label;

    public ReadContinuation(InterProcessCoordinator host, Continuation continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object object1) {
        result = object1;
        label = label | Integer.MIN_VALUE;
        return host.lock(null, this);
    }
}
