package app.device;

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
