package p6;

/** Stands in for Crashlytics' StackTraceTrimmingStrategy (not on the build): shortens a stack trace. */
public interface a_2 {
    StackTraceElement[] j(StackTraceElement[] stackTrace);
}
