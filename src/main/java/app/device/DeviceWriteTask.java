package app.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one device to the database: op 1 inserts it (or replaces the row with its id), op 2
 * deletes it. The repository's list follows through the database's LiveData.
 */
public final class DeviceWriteTask implements Runnable {
    public final DeviceRepository repository;
    public final Device device;
    public final int op;

    public DeviceWriteTask(DeviceRepository repository, Device device, int op) {
        this.repository = repository;
        this.device = device;
        this.op = op;
        // A deletion leaves the repository's list at once (its callers run on the main thread), so
        // that an answer handled before the database's LiveData follows cannot write the device back.
        if (op == 2 && repository.devices.getValue() != null) {
            List<Device> rest = new ArrayList<>(repository.devices.getValue());
            rest.removeIf(stored -> stored.id == device.id);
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
