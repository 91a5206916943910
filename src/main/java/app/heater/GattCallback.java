/*
 * Receives Android GATT events for a heater connection and turns them into state changes and
 * handler messages on the shared BleWrapper, which holds the work state, the connection state, the
 * pending command, the queue and the handler. A connect event moves the wrapper into READ_TEST.
 * The first notification in that state queues a timer read and a UTC clock write, runs the queue
 * and schedules a follow-up DeviceTask. Write callbacks drive chunked sending of the pending
 * command, successful reads go to the wrapper's notification handling, and write outcomes and
 * service discovery are posted as numbered messages to the wrapper's handler. A disconnect either
 * marks the wrapper disconnected and tells the callback, or, when reconnect is enabled and a
 * device is known, reconnects to the same address.
 */
package app.heater;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ralvarel.webasto.MainActivity;

import app.background.PeriodicRefreshHandler;
import app.wrapper.TaggedWrapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public final class GattCallback extends BluetoothGattCallback {

    /**
     * Every event handler works through this wrapper, reading and changing its fields, so the
     * callback keeps no state of its own.
     */
    public final BleWrapper manager;

    public GattCallback(BleWrapper manager) {
        this.manager = manager;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // Captured before handleNotification runs, so the read-test branch depends on the state at
        // the moment the notification arrived, not on anything the handling changes.
        boolean isReadTest = (manager.workState == DeviceState.READ_TEST);
        manager.handleNotification(characteristic);
        if (isReadTest) {
            // Leaving READ_TEST before anything is queued means later notifications no longer
            // match, so only the first notification after READ_TEST is entered queues the timer
            // read and clock write.
            manager.workState = DeviceState.READ_TEST_FINALIZE;
            manager.queueRead("activated_timers");
            // Calendar.MONTH counts from zero, hence the +1, and the year is taken modulo 100 to
            // keep two digits; every field stays below 128, so each byte cast keeps the exact
            // value.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Current UTC time: hour, minute, second, day, month, two-digit year
            byte[] payload = new byte[]{
                    (byte) cal.get(Calendar.HOUR_OF_DAY),
                    (byte) cal.get(Calendar.MINUTE),
                    (byte) cal.get(Calendar.SECOND),
                    (byte) cal.get(Calendar.DAY_OF_MONTH),
                    (byte) (cal.get(Calendar.MONTH) + 1),
                    (byte) (cal.get(Calendar.YEAR) % 100)
            };
            manager.queueWrite("time", payload);
            payload.toString();
            // This message 18 goes out only when no command is pending at this point; the message
            // 18 further down is sent in every case.
            if (manager.pending == null) {
                Handler h1 = manager.handler;
                if (h1 != null) {
                    h1.sendEmptyMessage(18);
                }
            }
            // The queue runs only after both entries have been added, with the read queued ahead
            // of the write.
            manager.processQueue();
            // DeviceTask 2 runs on the main looper 500 ms later, after the queued read and
            // time write have been handed to processQueue.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new DeviceTask(manager, 2), 500L);
        }
        // Sent after every notification, in the read-test state or not, once the wrapper has
        // handled it.
        Handler h2 = manager.handler;
        if (h2 != null) {
            h2.sendEmptyMessage(18);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // In CHARACTERISTICS_READ, reads are parsed only for this one UUID and are never passed to
        // handleNotification; reads of any other characteristic in that state are dropped.
        if (manager.workState == DeviceState.CHARACTERISTICS_READ) {
            UUID target = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
            UUID charUUID = characteristic.getUuid();
            if (Intrinsics.areEqual(charUUID, target)) {
                String value = characteristic.getStringValue(0);
                Intrinsics.checkNotNullExpressionValue(value, "getStringValue(...)");
                // The value is split on ':', the second piece on spaces, and that piece's first
                // token on dots: "X:1.2.3 Y" gives ["X","1.2.3 Y"], then ["1.2.3","Y"], then
                // ["1","2","3"]; a value with no ':' makes get(1) throw IndexOutOfBoundsException.
                List<String> parts1 = StringsKt.split(value, new String[]{":"}, false, 0);
                List<String> parts2 = StringsKt.split(parts1.get(1), new String[]{" "}, false, 0);
                List<String> parts3 = StringsKt.split(parts2.get(0), new String[]{"."}, false, 0);
                manager.pendingList = parts3;
                Objects.toString(parts3);
            }
        } else if (status == 0) {
            characteristic.getValue();
            manager.handleNotification(characteristic);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // When a pending command's payload is 15 bytes or fewer, the method returns without
        // looking at status, so no message 21 or 22 is sent for such writes.
        PendingCommand pc = manager.pending;
        if (pc != null) {
            Intrinsics.checkNotNull(pc);
            int len = pc.payload.length;
            if (len <= 15) {
                return;
            }
        }
        if (status == 0) {
            PendingCommand pc2 = manager.pending;
            if (pc2 != null) {
                Intrinsics.checkNotNull(pc2);
                int currentAttempts = pc2.attempts;
                PendingCommand pc3 = manager.pending;
                Intrinsics.checkNotNull(pc3);
                // Chunking goes on while the pending command's attempts count is below its payload
                // length; a 40-byte payload at 20 attempts calls sendNextChunk, and at 40
                // attempts, or with no pending command, message 21 carries the gatt to the
                // handler.
                if (currentAttempts < pc3.payload.length) {
                    manager.sendNextChunk();
                    return;
                }
            }
            Handler h = manager.handler;
            if (h != null) {
                Message msg = h.obtainMessage(21, gatt);
                if (msg != null) {
                    msg.sendToTarget();
                }
            }
        } else {
            // Any nonzero status posts message 22 with the gatt, however far chunking had got.
            Handler h = manager.handler;
            if (h != null) {
                Message msg = h.obtainMessage(22, gatt);
                if (msg != null) {
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        // The permission check runs before any branch, for connect and disconnect events alike.
        manager.checkPermission();
        // Android reports 2 for connected and 0 for disconnected; any other nonzero state reaches
        // the return with no effect.
        if (newState != 0) {
            if (newState == 2) {
                BluetoothDevice dev = manager.device;
                // The wrapper's device must already be set when a connect is reported; if it is
                // null, checkNotNull throws.
                Intrinsics.checkNotNull(dev);
                dev.getAddress();
                // A connect reported while already in READ_TEST is ignored, so a repeated event
                // does not restart initialization or notify observers again.
                if (manager.workState != DeviceState.READ_TEST) {
                    manager.state = ConnectionState.INITIALIZING;
                    manager.workState = DeviceState.READ_TEST;
                    BleWrapper.notifyChanged(manager);
                    manager.notifyObservers();

                    TaggedWrapper cb = manager.callback;
                    if (cb != null) {
                        BluetoothDevice currentDev = manager.device;
                        // Only tag 8 is handled, and its value is cast to MainActivity; a null
                        // device skips the whole block.
                        switch (cb.tag) {
                            case 8:
                                MainActivity activity = (MainActivity) cb.value;
                                BluetoothDevice dev2 = currentDev;
                                if (dev2 == null) {
                                    break;
                                }
                                BleWrapper.getBleWrapper().checkPermission();
                                PeriodicRefreshHandler re = activity.updateHandler;
                                if (re == null) {
                                    // The activity's updateHandler must be set before a connect
                                    // arrives, or this throws
                                    // UninitializedPropertyAccessException.
                                    Intrinsics.throwUninitializedPropertyAccessException("updateHandler");
                                    throw null;
                                }
                                // Restarts periodic refresh by clearing the stopped flag and
                                // scheduling message 4 ten seconds later.
                                re.stopped = false;
                                re.sendEmptyMessageDelayed(4, 10000L);
                                String devName = dev2.getName();
                                Intrinsics.checkNotNullExpressionValue(devName, "getName(...)");
                                cb.connectFenrero(MainActivity.padVersionString(activity, devName));
                                break;
                        }
                    }

                    // Both characteristic references are cleared before message 11 is posted, so
                    // neither one from an earlier session is still held when that message is
                    // handled.
                    manager.writeCharacteristic = null;
                    manager.notifyCharacteristic = null;
                    Handler h = manager.handler;
                    if (h != null) {
                        Message msg = h.obtainMessage(11, gatt);
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    }
                }
            }
            return;
        }

        // newState == 0: disconnected
        // Reported here only ahead of a reconnect; the branches below report the other cases once.
        TaggedWrapper cb2 = manager.callback;
        boolean reported = cb2 != null && manager.reconnectEnabled && manager.device != null;
        if (reported) {
            cb2.onDeviceDisconnected(manager.device);
        }
        // With reconnect disabled, reported is always false, so this is the single disconnect
        // report; the state is set and observers are notified before the callback hears of it.
        if (!manager.reconnectEnabled) {
            manager.state = ConnectionState.DISCONNECTED;
            BleWrapper.notifyChanged(manager);
            manager.notifyObservers();
            TaggedWrapper cb3 = manager.callback;
            if (cb3 != null) {
                cb3.onDeviceDisconnected(manager.device);
            }
        } else {
            BluetoothDevice dev3 = manager.device;
            // With reconnect enabled but no device, reported is also false because it needs a
            // device, so the callback check here always passes when a callback exists.
            if (dev3 == null) {
                manager.state = ConnectionState.DISCONNECTED;
                BleWrapper.notifyChanged(manager);
                manager.notifyObservers();
                TaggedWrapper cb4 = manager.callback;
                if (cb4 != null && !reported) {
                    cb4.onDeviceDisconnected(manager.device);
                }
            } else {
                // The address is read before the device field is cleared; on this path the state
                // is never set to DISCONNECTED, and connect is called right away with the same
                // address.
                String addr = dev3.getAddress();
                manager.device = null;
                manager.connect(addr);
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        // Only a successful discovery posts message 13; failed discoveries post nothing.
        if (status == 0) {
            Handler h = manager.handler;
            if (h != null) {
                Message msg = h.obtainMessage(13, gatt);
                if (msg != null) {
                    msg.sendToTarget();
                }
            }
        }
    }

}
