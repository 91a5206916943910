package app.core;

import android.content.Context;

/** Stands in for the measurement SDK's runtime: the context and the components its pieces share. */
public class AppMeasurementRuntime {
    public Context context;
    public RuntimeLogger logger;
    public DataStore dataStore;
    /** Components constructed (ManagedComponent) and components whose initialization finished. */
    public int initCount;
    public int finishedInitCount;

    public void finishInit() {
        finishedInitCount++;
    }

    /** A component must exist before use. */
    public static void checkComponent(BaseComponent component) {
        if (component == null) {
            throw new IllegalStateException("Component missing");
        }
    }
}
