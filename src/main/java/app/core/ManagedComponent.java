/*
 * Gives subclasses a one-time initialize step that runs doInitialize and may report completion to
 * the runtime.
 */
package app.core;

/**
 * Base class for components that must be initialized exactly once.
 */
public abstract class ManagedComponent extends BaseComponent {
    public boolean initialized;

    public ManagedComponent(AppMeasurementRuntime runtime) {
        super(runtime);
        // Each component constructed is counted in runtime.initCount.
        this.runtime.initCount++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        } else if (!doInitialize()) {
            this.runtime.finishInit();
            this.initialized = true;
        }
    }

    public abstract boolean doInitialize();
}
