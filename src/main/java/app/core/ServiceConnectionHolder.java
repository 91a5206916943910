package app.core;

/** Stands in for the measurement SDK's service connection: the manager it serves, and whether a connect is pending. */
public class ServiceConnectionHolder {
    public ServiceManager serviceManager;
    public boolean connecting;
}
