package crashlytics;

/** Stands in for Crashlytics' MiddleOutStrategy (not on the build): keeps the first and last halves of size frames. */
public final class MiddleOutStrategy implements StackTraceTrimmingStrategy {
    public final int size;

    public MiddleOutStrategy(int size) {
        this.size = size;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= size) {
            return stackTrace;
        }
        int front = size / 2;
        int back = size - front;
        StackTraceElement[] trimmed = new StackTraceElement[size];
        System.arraycopy(stackTrace, 0, trimmed, 0, front);
        System.arraycopy(stackTrace, stackTrace.length - back, trimmed, front, back);
        return trimmed;
    }
}
