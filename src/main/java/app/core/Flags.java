package app.core;

/** Stands in for the measurement SDK's flags: the two batch limits HealthMonitorTracker reads. */
public final class Flags {
    public static final Flag maxAccumulatedDuration = new Flag(100000);
    public static final Flag maxEventCount = new Flag(1000);

    public static final class Flag {
        public final Object defaultValue;

        public Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The given override, or the default when it is null. */
        public Object get(Object override) {
            return override != null ? override : defaultValue;
        }
    }
}
