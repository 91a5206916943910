package app.device;

import android.os.Looper;

import java.util.ArrayList;

/**
 * Writes one device to the database: op 1 inserts it (or replaces the row with its id), op 2
 * deletes it. The repository's list follows through the database's LiveData, and at once when the
 * task is made on the main thread.
 */
public final class DeviceWriteTask implements Runnable {
    public final DeviceRepository repository;
    public final Device device;
    public final int op;

    public DeviceWriteTask(DeviceRepository repository, Device device, int op) {
        this.repository = repository;
        this.device = device;
        this.op = op;
        // On the main thread the repository's list follows at once: a deleted device leaves it, so
        // that an answer handled before the database's LiveData follows cannot write the device
        // back, and a written one stands in it, so that a quick answer finds it.
        if (repository.devices.getValue() != null && Looper.myLooper() == Looper.getMainLooper()) {
            ArrayList<Device> rest = new ArrayList<>(repository.devices.getValue());
            rest.removeIf(stored -> stored.id == device.id);
            if (op == 1) {
                rest.add(device);
                rest.sort((a, b) -> Integer.compare(a.id, b.id));
            }
            repository.devices.setValue(rest);
        }
    }

    @Override
    public void run() {
        if (op == 1) {
            repository.database.deviceDao().insert(device);
        } else {
            repository.database.deviceDao().delete(device);
        }
    }
}
