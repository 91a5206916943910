/*
 * Lists the connection stages, from disconnected through connecting and initializing to ready.
 */
package app.heater;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    INITIALIZING,
    READY
}
