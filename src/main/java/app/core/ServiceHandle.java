package app.core;

/** Stands in for the measurement service's binder interface (not on the build). */
public interface ServiceHandle {
}
