package app.dialog;

/**
 * Marker for the activity that hosts a DeviceListDialog; onAttach casts the context to it.
 */
public interface DeviceListCallback {
}
