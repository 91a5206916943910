/*
 * Holds one queued device command: its opcode and payload, a send-attempt counter, and a retry
 * budget that starts at three.
 */
package app.heater;

public final class PendingCommand {
    public int attempts;
    public final byte opcode;
    public final byte[] payload;
    public int retriesLeft;

    public PendingCommand(byte opcode, byte[] payload) {
        this.opcode = opcode;
        this.payload = payload;
        this.retriesLeft = 3;
    }
}
