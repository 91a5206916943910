package app.core;

/** Stands in for the measurement SDK's data store component (not on the build). */
public abstract class DataStore extends BaseComponent {
    public DataStore(AppMeasurementRuntime runtime) {
        super(runtime);
    }

    public abstract void ensureInitialized();
}
