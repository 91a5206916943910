/*
 * Work stages of a device wrapper; DeviceTask sets READY and checks READ_TEST and READY.
 */
package app.heater;

public enum DeviceState {
    DISCONNECTED,
    CHARACTERISTICS_READ,
    READ_TEST,
    READY,
    BLOCKING_WRITE,
    READ_TEST_FINALIZE
}
