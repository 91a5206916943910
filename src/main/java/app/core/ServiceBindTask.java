/*
 * Runnable that acts on the ServiceManager reached through the holder's serviceManager field,
 * either starting a bind or dropping the current handle.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;

/**
 * Binds to the measurement service (type 0) or clears the current service handle.
 */
public final class ServiceBindTask implements Runnable {
    public final int taskType;
    public final ServiceConnectionHolder connectionHolder;

    public ServiceBindTask(ServiceConnectionHolder holder, int taskType) {
        this.taskType = taskType;
        this.connectionHolder = holder;
    }

    @Override
    public void run() {
        switch (taskType) {
            default:
                // Any taskType other than 0 lands here. The handle is cleared before listeners are
                // notified, so they see the disconnected state.
                ServiceManager manager = connectionHolder.serviceManager;
                manager.serviceHandle = null;
                manager.notifyListeners();
                return;
            case 0:
                ServiceConnectionHolder holder = connectionHolder;
                ServiceManager manager2 = holder.serviceManager;
                Context ctx = manager2.runtime.context;
                // The component name is built with the runtime's context and passed to
                // ServiceManager.bindToService together with the holder's manager.
                ComponentName simName = new ComponentName(ctx, "com.google.android.gms.measurement.AppMeasurementService");
                ServiceManager.bindToService(holder.serviceManager, simName);
        }
    }
}
