package app.core;

import android.util.Log;

/** Stands in for the measurement SDK's logger component: one channel a log level. */
public class RuntimeLogger extends BaseComponent {
    public final Channel info = new Channel(Log.INFO);
    public final Channel debug = new Channel(Log.DEBUG);
    public final Channel error = new Channel(Log.ERROR);

    public RuntimeLogger(AppMeasurementRuntime runtime) {
        super(runtime);
    }

    /** The form in which a value goes into a log line; values are logged as given. */
    public static Object sanitize(String value) {
        return value;
    }

    public static final class Channel {
        public final int priority;

        public Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        public void logWithArg(Object arg, String message) {
            log(message + ": " + arg);
        }
    }
}
