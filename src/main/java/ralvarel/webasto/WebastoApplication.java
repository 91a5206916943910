/*
 * Holds app-wide singletons. onCreate publishes itself as instance, creates the executors and
 * builds the device repository at once, while getApiClient and getDeviceRepository create their
 * singletons on the first call and return the same object afterwards.
 */
package ralvarel.webasto;

import android.app.Application;

import ralvarel.webasto.room.AppDatabase;

import java.util.concurrent.ExecutorService;

import app.background.RemoteClient;
import app.background.DatabaseCallback;

import app.device.DeviceRepository;

public class WebastoApplication extends Application {

    public static WebastoApplication instance;

    public DatabaseCallback appExecutors;

    public final RemoteClient getApiClient() {
        // The network executor is handed to RemoteClient only when the client is first created;
        // later calls do not pass it on.
        ExecutorService networkIO = (ExecutorService) appExecutors.first;
        if (RemoteClient.instance == null) {
            RemoteClient.executor = networkIO;
            RemoteClient.instance = new RemoteClient();
        }
        return RemoteClient.instance;
    }

    public final DeviceRepository getDeviceRepository() {
        AppDatabase database = AppDatabase.getInstance(this, appExecutors);
        if (DeviceRepository.instance == null) {
            synchronized (DeviceRepository.class) {
                if (DeviceRepository.instance == null) {
                    DeviceRepository.instance = new DeviceRepository(database, appExecutors);
                }
            }
        }
        return DeviceRepository.instance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        // appExecutors must be set before either getter runs, because both read it.
        appExecutors = new DatabaseCallback();
        getDeviceRepository();
    }
}
