package app.devices;

public final class ReadContinuation extends i9.c_2 {
    public final ExecutorWrapper host;
    public Object result;
    public int label;

    /**
     * Holds the state that execute keeps across a suspension.
     */
    public ReadContinuation(ExecutorWrapper host, i9.c_2 continuation) {
        this.host = host;
        super(continuation);
    }

    @Override
    public final Object n(Object object1) {
        result = object1;
        // Only the sign bit changes; the lower bits of label keep their value.
        label = label | Integer.MIN_VALUE;
        return host.execute(null, this);
    }
}
