/*
 * Installs a newly connected service handle in the ServiceManager while holding the holder's lock.
 * Type 0 logs at info level and every other type at debug level; apart from the log, both paths
 * take the same steps.
 */
package app.core;

/**
 * Hands a newly connected service to the service manager; the task type selects the log message.
 */
public final class ServiceConnectTask implements Runnable {

    public final int taskType;
    public final ServiceConnectionHolder connectionHolder;
    public final ServiceHandle service;

    public ServiceConnectTask(ServiceConnectionHolder holder, ServiceHandle service, int taskType) {
        this.taskType = taskType;
        this.connectionHolder = holder;
        this.service = service;
    }

    private void onServiceConnected() {
        // The connecting flag is cleared even when the manager is already connected, so it cannot
        // stay set after any connection callback.
        synchronized (connectionHolder) {
            connectionHolder.connecting = false;
            // A handle is installed only when no connection exists yet, so a second callback that
            // arrives after a connection is ignored.
            if (!connectionHolder.serviceManager.isConnected()) {
                RuntimeLogger logger = connectionHolder.serviceManager.runtime.logger;
                AppMeasurementRuntime.checkComponent(logger);
                logger.info.log("Connected to service");
                ServiceManager manager = connectionHolder.serviceManager;
                // handleConnected and notifyListeners run only after the handle has been stored,
                // so both can see the new service.
                manager.ensureInitialized();
                manager.serviceHandle = service;
                manager.handleConnected();
                manager.notifyListeners();
            }
        }
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                onServiceConnected();
                return;
            default:
                // Same steps as onServiceConnected; only the log level and the message differ.
                synchronized (connectionHolder) {
                    connectionHolder.connecting = false;
                    if (!connectionHolder.serviceManager.isConnected()) {
                        RuntimeLogger logger = connectionHolder.serviceManager.runtime.logger;
                        AppMeasurementRuntime.checkComponent(logger);
                        logger.debug.log("Connected to remote service");
                        ServiceManager manager = connectionHolder.serviceManager;
                        manager.ensureInitialized();
                        manager.serviceHandle = service;
                        manager.handleConnected();
                        manager.notifyListeners();
                    }
                }
                return;
        }
    }
}
