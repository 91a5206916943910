package ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.heater.CharacteristicUuids;
import app.heater.DescriptorUuids;
import app.heater.ServiceUuids;

/**
 * Stand-in for a BLE heater (a device, so a plain stand-in), under Robolectric's Bluetooth shadows.
 * Once switched on it advertises under its name (e.g. "FENRERO 123456") to the running scans,
 * accepts a GATT connection, offers the heater service (write and notify characteristics, the
 * notify one with its Client Characteristic Configuration) and a Device Information service with
 * the Software Revision String (0x2A28). It answers the frame protocol from its table of parameter
 * values: a read (0x55) with a first frame (0x56) and continuation frames (0x57); a write (first
 * frame 0x50, continuations 0x51) stores the value in the table and answers a status (0x52); the
 * control opcodes 0x81 (air) and 0x82 (water) switch that heater's state, refused while its
 * interlock is set. Answers go out as notifications, once the app has enabled them, on the thread
 * that wrote the request.
 */
public final class HeaterStandIn extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    /** Parameter id to its value (raw bytes as on the air: temperatures +50, voltage in mV ...). */
    public final Map<Integer, byte[]> table = new ConcurrentHashMap<>();
    public String softwareRevision = "SW:2.1.0 2023-05-04";

    BluetoothGatt gatt;
    BluetoothGattCallback app;
    BluetoothGattCharacteristic notify;
    boolean notifying;
    // the write being received: parameter id, announced length, bytes so far
    int writeId = -1;
    int writeTotal;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public HeaterStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        // an air heater, off, 21 °C inside, 12.6 V, heating mode at 20 °C, level 2, no timers set (ids:
        // 17 heater kind, 26/36 air state, 40 air interlock, 48-50 air mode/level/setpoint, 32 temp, 24 volt)
        put(17, 2); put(52, 0); put(71, 1); put(73, 3); put(74, 0); put(15, 0); put(96, 0);
        put(26, 0); put(36, 0); put(40, 0); put(48, 0); put(49, 2); put(50, 70); put(27, 75); put(28, 65);
        put(53, 30); put(21, 120); put(19, 0); put(23, 0);
        put(25, 0); put(37, 0); put(39, 0); put(16, 0); put(18, 30); put(22, 120); put(20, 0); put(51, 0); put(54, 0);
        put(32, 71); put(33, 60); put(34, 50); put(24, 0x31, 0x38);
        table.put(72, new byte[21]);
        for (int day = 75; day <= 81; day++) {
            table.put(day, new byte[6]);
        }
        table.put(97, new byte[6]);
    }

    public void put(int id, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            bytes[i] = (byte) value[i];
        }
        table.put(id, bytes);
    }

    /** Switches the heater on: it advertises to the scans of this adapter and accepts connections. */
    public HeaterStandIn switchOn(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertised = Arrays.copyOf(new byte[]{2, 1, 6, (byte) (local.length + 1), 9}, 5 + local.length);
        System.arraycopy(local, 0, advertised, 5, local.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertised), -60, SystemClock.elapsedRealtimeNanos());
        // an advertisement every 100 ms, reported to each scan running then
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                main.postDelayed(this, 100);
            }
        });
        return this;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        notifying = false;
        BluetoothGattService heater = new BluetoothGattService(ServiceUuids.MAIN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        heater.addCharacteristic(new BluetoothGattCharacteristic(CharacteristicUuids.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(CharacteristicUuids.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(DescriptorUuids.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        heater.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(SOFTWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(softwareRevision);
        info.addCharacteristic(revision);
        shadow.addDiscoverableService(heater);
        shadow.addDiscoverableService(info);
        shadow.allowCharacteristicNotification(notify);
        // the link comes up a moment later, as a real connection does
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        app.onConnectionStateChange(bluetoothGatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        app.onServicesDiscovered(bluetoothGatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(bluetoothGatt, characteristic, value, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptor.getUuid().equals(DescriptorUuids.CLIENT_CONFIG)) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        app.onDescriptorWrite(bluetoothGatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] chunk = characteristic.getValue().clone();
        app.onCharacteristicWrite(bluetoothGatt, characteristic, status);
        if (!characteristic.getUuid().equals(CharacteristicUuids.WRITE)) {
            return;
        }
        // a chunk holds whole frames: 00 00 00 00 function 00 length id ...
        for (int at = 0; at + 8 <= chunk.length; at += 7 + chunk[at + 6]) {
            frame(chunk[at + 4] & 0xff, chunk[at + 7] & 0xff, Arrays.copyOfRange(chunk, at + 8, Math.min(chunk.length, at + 7 + chunk[at + 6])));
        }
    }

    void frame(int function, int id, byte[] rest) {
        if (function == 0x55) {
            byte[] value = table.get(id);
            if (value == null) {
                answer(0x56, id, 1, 0);
                return;
            }
            int first = Math.min(5, value.length);
            byte[] head = Arrays.copyOf(new byte[]{0, (byte) value.length}, 2 + first);
            System.arraycopy(value, 0, head, 2, first);
            answer(0x56, id, head);
            for (int at = first; at < value.length; at += 7) {
                answer(0x57, id, Arrays.copyOfRange(value, at, Math.min(value.length, at + 7)));
            }
        } else if (function == 0x50) {
            writeId = id;
            writeTotal = rest[0] & 0xff;
            written.reset();
            written.write(rest, 1, rest.length - 1);
            received();
        } else if (function == 0x51 && id == writeId) {
            written.write(rest, 0, rest.length);
            received();
        }
    }

    void received() {
        if (written.size() < writeTotal) {
            return;
        }
        byte[] value = written.toByteArray();
        int id = writeId;
        writeId = -1;
        // 0x81 switches the air heater, 0x82 the water heater: their state and real state
        int state = id == 0x81 ? 26 : id == 0x82 ? 25 : -1;
        int interlock = id == 0x81 ? 40 : 39;
        boolean refused = state < 0 ? !table.containsKey(id) : table.get(interlock)[0] == 1;
        if (!refused && state >= 0) {
            put(state, value[0]);
            put(state == 26 ? 36 : 37, value[0]);
        } else if (!refused) {
            table.put(id, value);
        }
        answer(0x52, id, refused ? 1 : 0);
    }

    void answer(int function, int id, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        answer(function, id, bytes);
    }

    void answer(int function, int id, byte[] data) {
        if (!notifying) {
            return;
        }
        byte[] frame = Arrays.copyOf(new byte[]{0, 0, 0, 0, (byte) function, 0, (byte) (data.length + 1), (byte) id}, 8 + data.length);
        System.arraycopy(data, 0, frame, 8, data.length);
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }
}
