/*
 * Holds the local values of LocalFile.read, such as the iterator being walked, the current item
 * and the store, while that read is suspended. On each resumption, invokeSuspend saves the
 * incoming value in element, sets the sign bit of label, and calls read again, passing this same
 * object.
 */
package app.devices;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import androidx.datastore.core.InitializerApi;

public final class IteratorContinuation extends ContinuationImpl {
    public final LocalFile owner;
    public Object state;
    public InitializerApi source;
    public int label;
    public Serializable item;
    public Iterator iterator;
    public Object buffer;
    public Object element;
    public LocalFile store;

    public IteratorContinuation(LocalFile owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object1) {
        element = object1;
        label = label | Integer.MIN_VALUE;
        return owner.read(this);
    }
}
