package app.core;

/** Stands in for the measurement SDK's component base: a piece of the runtime it belongs to. */
public abstract class BaseComponent {
    public final AppMeasurementRuntime runtime;

    public BaseComponent(AppMeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
