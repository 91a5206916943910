package app.heater;

/** The host that shows the BLE device list (MainActivity); NewDeviceFragment casts its context to it. */
public interface DeviceListListener {
}
