/*
 * Base for a runtime component that binds to a service. A non-null handle is what counts as
 * connected, and bindToService starts a bind with the manager's own connection.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** Stands in for the measurement SDK's service client component: the bound service's handle and its listeners. */
public abstract class ServiceManager extends BaseComponent {
    public ServiceHandle serviceHandle;
    public ServiceConnection connection;

    public ServiceManager(AppMeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean isConnected() {
        return serviceHandle != null;
    }

    public abstract void ensureInitialized();

    public abstract void handleConnected();

    public abstract void notifyListeners();

    public static void bindToService(ServiceManager manager, ComponentName name) {
        Intent intent = new Intent().setComponent(name);
        // BIND_AUTO_CREATE has the system create the service if needed, and runtime.context and
        // connection must be set beforehand.
        manager.runtime.context.bindService(intent, manager.connection, Context.BIND_AUTO_CREATE);
    }
}
