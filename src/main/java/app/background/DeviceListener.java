package app.background;

/** The host of NewDeviceFragment (MainActivity); the fragment casts its context to it. */
public interface DeviceListener {
}
