package app.devices;

import java.io.Serializable;
import java.util.Iterator;

public final class IteratorContinuation extends i9.c_2 {
    public final LocalFile owner;
    public Object state;
    public Updater source;
    public int label;
    public Serializable item;
    public Iterator iterator;
    public Object buffer;
    public Object element;
    public LocalFile store;

    /**
     * Holds read's loop state across a suspension: the iterator, the current item and the buffer.
     */
    public IteratorContinuation(LocalFile owner, i9.c_2 continuation) {
        this.owner = owner;
        super(continuation);
    }

    @Override
    public final Object n(Object object1) {
        element = object1;
        // Only the sign bit of label changes before read is entered again with this same object.
        label = label | Integer.MIN_VALUE;
        return owner.read(this);
    }
}
