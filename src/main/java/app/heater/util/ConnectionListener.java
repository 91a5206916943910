package app.heater.util;

/** Told by ConnectionTracker when the network goes and when it comes back. */
public interface ConnectionListener {
    void onConnectionLost();

    void onConnectionRestored();
}
