/*
 * Runs one of four jobs against a BleWrapper as a Runnable, chosen by the action code. Action 0
 * marks the wrapper ready and queues a read of activated_timers. Action 1 retries or drops the
 * pending command. Action 2 rewrites activated_timers and schedules action 3 on the main looper.
 * Any other action marks ready and queues reads for every known key not yet in values, then starts
 * queue processing. The wrapper's workState, pending command, requestQueue and handler are the
 * shared state each job reads or changes.
 */
package app.heater;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceTask implements Runnable {
    public final int action;
    public final BleWrapper device;

    public DeviceTask(BleWrapper bleWrapper, int action) {
        this.action = action;
        device = bleWrapper;
    }

    @Override
    public final void run() {
        try {
            String address;
            int retries;
            BleWrapper wrapper = device;
            switch (action) {
                case 0:
                    wrapper.workState = DeviceState.READY;
                    wrapper.queueRead("activated_timers");
                    wrapper.processQueue();
                    break;
                case 1:
                    address = null;
                    PendingCommand pending = wrapper.pending;
                    if (pending != null) {
                        // retriesLeft starts at 3, so a command is put back three times (3→2→1→0)
                        // before the next failure drops it.
                        retries = pending.retriesLeft;
                        if (retries > 0) {
                            pending.retriesLeft = retries - 1;
                            // Resetting attempts gives the requeued command a fresh count of
                            // sends.
                            pending.attempts = 0;
                            CopyOnWriteArrayList<PendingCommand> queue = wrapper.requestQueue;
                            PendingCommand pendingCommand = wrapper.pending;
                            // Index 0 places the retried command ahead of everything already
                            // waiting, so it is sent next.
                            queue.add(0, pendingCommand);
                            wrapper.pending = null;
                            Handler handler = wrapper.handler;
                            if (handler != null) {
                                // 0x12 is the same message the default branch sends as 18.
                                handler.sendEmptyMessage(0x12);
                            }
                        } else {
                            wrapper.pending = null;
                            DeviceState state = wrapper.workState;
                            // An exhausted command forces a full reconnect only in the READ_TEST
                            // or READY stages. The address is captured before disconnecting, and
                            // the running thread is blocked for one second before connect is
                            // called with it.
                            if (state == DeviceState.READ_TEST || state == DeviceState.READY) {
                                BluetoothDevice value = wrapper.device;
                                if (value != null) {
                                    address = value.getAddress();
                                }
                                wrapper.disconnect();
                                Thread.sleep(1000L);
                                wrapper.connect(address);
                            }
                            Handler handler = wrapper.handler;
                            if (handler != null) {
                                handler.sendEmptyMessage(0x12);
                            }
                        }
                    }
                    break;
                case 2:
                    // Nothing happens when activated_timers has not been read yet.
                    byte[] flags = wrapper.values.get("activated_timers");
                    if (flags != null) {
                        wrapper.queueWrite("activated_timers", flags);
                        // Action 3 lands in the default branch after 1600 ms, which re-reads
                        // activated_timers and fills in missing keys.
                        new Handler(Looper.getMainLooper()).postDelayed(new DeviceTask(wrapper, 3), 1600);
                    }
                    break;
                default:
                    wrapper.workState = DeviceState.READY;
                    wrapper.queueRead("activated_timers");
                    CopyOnWriteArrayList<PendingCommand> queue = wrapper.requestQueue;
                    // Each entry pairs a config key with the opcode used to read it; keys already
                    // held in values are skipped.
                    for (Map.Entry entry : BleWrapper.idByKey.entrySet()) {
                        String key = (String) entry.getKey();
                        Byte opcode = (Byte) entry.getValue();
                        if (opcode != null && !wrapper.values.containsKey(key)) {
                            // The request is eight bytes: four zeros, 85, 0, 1, then the opcode;
                            // for opcode 0x10 that gives 00 00 00 00 55 00 01 10.
                            byte[] payload = new byte[8];
                            payload[0] = 0;
                            payload[1] = 0;
                            payload[2] = 0;
                            payload[3] = 0;
                            payload[4] = 85;
                            payload[5] = 0;
                            payload[6] = 1;
                            payload[7] = (byte) opcode;
                            // A key is queued only if no waiting command has the same opcode, so
                            // repeated runs add no duplicates; only opcodes are compared, not
                            // payloads.
                            Iterator it = queue.iterator();
                            boolean isNewOpcode = true;
                            while (it.hasNext()) {
                                if (((PendingCommand) it.next()).opcode == (byte) opcode) {
                                    isNewOpcode = false;
                                    break;
                                }
                            }
                            if (isNewOpcode) {
                                queue.add(new PendingCommand((byte) opcode, payload));
                            }
                        }
                    }
                    // The handler is sent message 18 only when no command is in flight.
                    if (wrapper.pending == null) {
                        Handler handler = wrapper.handler;
                        if (handler != null) {
                            handler.sendEmptyMessage(18);
                        }
                    }
                    wrapper.processQueue();
                    break;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as InterruptedException from Thread.sleep, are rethrown
            // unchanged without a throws clause, through the generic cast in sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
