package app.core;

/** Stands in for the measurement SDK's owner type of a HealthMonitorTracker (a PreferenceStore or an EventStore). */
public interface MonitorHost {
}
