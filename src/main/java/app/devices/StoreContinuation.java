package app.devices;

public final class StoreContinuation extends i9.c_2 {
    public final LocalFile owner;
    public Object input;
    public int label;
    public z9.l_2 callback;
    public LocalFile store;
    public Object result;

    /**
     * Holds write's local state across a suspension, including the callback and target store.
     */
    public StoreContinuation(LocalFile owner, i9.c_2 continuation) {
        this.owner = owner;
        super(continuation);
    }

    @Override
    public final Object n(Object object1) {
        result = object1;
        // Sets the sign bit of label and keeps the lower bits before write is entered again with
        // this object.
        label = label | Integer.MIN_VALUE;
        return LocalFile.write(owner, null, this);
    }
}
