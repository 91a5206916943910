package crashlytics;

/** Stands in for Crashlytics' StackTraceTrimmingStrategy (not on the build): shortens a stack trace. */
public interface StackTraceTrimmingStrategy {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace);
}
