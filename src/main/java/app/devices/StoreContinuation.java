/*
 * Holds the suspended state of LocalFile.write, including the deferred to complete, the store and
 * the latest resumed value. Each resumption stores that value in result, sets the sign bit of
 * label, and calls the static write with the owner, a null argument and this object.
 */
package app.devices;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

public final class StoreContinuation extends ContinuationImpl {
    public final LocalFile owner;
    public Object input;
    public int label;
    public CompletableDeferred callback;
    public LocalFile store;
    public Object result;

    public StoreContinuation(LocalFile owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object1) {
        result = object1;
        label = label | Integer.MIN_VALUE;
        return LocalFile.write(owner, null, this);
    }
}
