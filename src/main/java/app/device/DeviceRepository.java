package app.device;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.background.DatabaseCallback;
import app.background.LiveDataObserver;
import ralvarel.webasto.room.AppDatabase;

/**
 * The stored devices. devices holds the database's device list (kept in step by a
 * LiveDataObserver; null until the database has answered); lookups read that list, writes go
 * through DeviceWriteTask on the executors' single thread.
 */
public final class DeviceRepository {
    public static DeviceRepository instance;

    public final AppDatabase database;
    public final DatabaseCallback executors;
    public final MutableLiveData<List<Device>> devices = new MutableLiveData<>();

    public DeviceRepository(AppDatabase database, DatabaseCallback executors) {
        this.database = database;
        this.executors = executors;
        database.deviceDao().loadAll().observeForever(new LiveDataObserver(1, this));
    }

    public Device findDevice(String deviceId) {
        for (Device device : stored()) {
            if (device.deviceId != null && device.deviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public boolean hasDevice(String deviceId) {
        return findDevice(deviceId) != null;
    }

    public int nextId() {
        int id = 0;
        for (Device device : stored()) {
            id = Math.max(id, device.id + 1);
        }
        return id;
    }

    private List<Device> stored() {
        List<Device> list = devices.getValue();
        return list != null ? list : new ArrayList<>();
    }

    public void updateDevice(Device device) {
        ((ExecutorService) executors.first).execute(new DeviceWriteTask(this, device, 1));
    }
}
