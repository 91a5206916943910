/*
 * Holds the local values of InitializerApi.updateData while it is suspended, including the mutex
 * in use, two saved values and the LocalFile store. Each resumption saves the incoming value in
 * input, sets the sign bit of label, and calls updateData again with a null first argument and
 * this object.
 */
package app.devices;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

import androidx.datastore.core.InitializerApi;

public final class StateContinuation extends ContinuationImpl {
    public final InitializerApi owner;
    public Object result;
    public int label;
    public Object input;
    public Mutex lock;
    public Object first;
    public Object second;
    public LocalFile store;

    public StateContinuation(InitializerApi owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object1) {
        input = object1;
        label = label | Integer.MIN_VALUE;
        return owner.updateData(null, this);
    }
}
