package p6;

/** Shortens a stack trace that is too long to report. */
public interface a_2 {
    StackTraceElement[] j(StackTraceElement[] stackTrace);
}
