package app.core;

/** Stands in for the measurement SDK's event store component (not on the build). */
public interface EventStore extends MonitorHost {
    void ensureReady();
}
