package app.devices;

public final class StateContinuation extends i9.c_2 {
    public final Updater owner;
    public Object result;
    public int label;
    public Object input;
    public q9.n_2 lock;
    public Object first;
    public Object second;
    public LocalFile store;

    /**
     * Holds update's lock, its two saved values and the store across a suspension.
     */
    public StateContinuation(Updater owner, i9.c_2 continuation) {
        this.owner = owner;
        super(continuation);
    }

    @Override
    public final Object n(Object object1) {
        input = object1;
        // Only the sign bit of label changes; update is entered again with a null first argument
        // and this object.
        label = label | Integer.MIN_VALUE;
        return owner.update(null, this);
    }
}
