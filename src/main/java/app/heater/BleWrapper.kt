/*
 * Manages one Bluetooth LE link to a heater controller: it scans, connects, finds the write and
 * notify characteristics, and trades small framed requests keyed by the one-byte ids in idByKey.
 * Reads and writes become byte frames that wait in requestQueue and go out one command at a time
 * as pending, in slices of at most 15 bytes. Replies reach handleNotification, which fills values,
 * moves confirmed writes out of pendingValues and releases pending once its reply is complete and
 * all of its bytes are sent. Most GATT operations run through handleMessage on the BleThread
 * HandlerThread by numeric message code, so initialize must run before connect or any queue call.
 * Observers and the TaggedWrapper callback are told after state and value changes.
 */
package app.heater

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.core.content.ContextCompat

import app.background.DatabaseCallback
import app.device.Device
import app.device.DeviceWriteTask
import ralvarel.webasto.MainActivity
import ralvarel.webasto.WebastoApplication
import app.wrapper.TaggedWrapper

import java.lang.System.arraycopy
import java.util.Collections.synchronizedList
import java.util.Observable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * Is both the Observable that screens watch and the Handler.Callback of its own BleThread handler,
 * so each message code in handleMessage runs serially on that one thread.
 */
class BleWrapper : Observable(), Handler.Callback {

    @JvmField
    var device: BluetoothDevice? = null
    var gatt: BluetoothGatt? = null
    @JvmField
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    @JvmField
    var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Last known bytes per key name, filled by read replies and by confirmed writes; connect
     * clears it, and setTimer and setActivatedTimer edit arrays held here in place.
     */
    @JvmField
    var values = HashMap<String, ByteArray?>()
    /**
     * Bytes handed to queueWrite per key, held until a write response with status OK for that
     * key's id moves them into values; a later queueWrite for the same key replaces the earlier
     * entry.
     */
    var pendingValues = HashMap<String, ByteArray?>()
    @JvmField
    var handler: Handler? = null
    val gattCallback = GattCallback(this)
    /**
     * Link state: connect sets CONNECTING, message 13 sets INITIALIZING, processQueue promotes it
     * to READY, and disconnect resets it.
     */
    @JvmField
    var state = ConnectionState.DISCONNECTED
    /**
     * Setup and write phase, kept apart from state: message 13 moves it through
     * CHARACTERISTICS_READ to READ_TEST, readAllValues needs READY, and BLOCKING_WRITE makes
     * processQueue return without sending.
     */
    @JvmField
    var workState = DeviceState.DISCONNECTED

    /**
     * Handler() with no argument takes the Looper of the thread that builds this instance;
     * processQueue uses it for the 500 ms DeviceTask.
     */
    val delayHandler = Handler()
    var context: Context? = null
    var bluetoothManager: BluetoothManager? = null
    /**
     * Number of type 87 frames still due for the read reply in progress; an 86 frame sets it, each
     * 87 frame counts it down, and while it is nonzero pending is kept.
     */
    var consecutiveFrames = 0
    @JvmField
    var adapter: BluetoothAdapter? = null
    var services: MutableList<BluetoothGattService>? = null
    internal var scanCallback: DeviceScanCallback? = null

    /**
     * Commands waiting to be sent, oldest first; as a CopyOnWriteArrayList it can be added to from
     * callers' threads while BleThread takes from it, and its iterators walk a snapshot.
     */
    @JvmField
    val requestQueue = CopyOnWriteArrayList<PendingCommand>()
    /**
     * Command whose bytes are being sent; its attempts field holds how many payload bytes have
     * gone out. Only processQueue fills it from the queue, and handleNotification or message 22
     * clear it.
     */
    @JvmField
    var pending: PendingCommand? = null
    /**
     * Receives onScanResult after value changes and onDeviceDisconnected from disconnect; tag 8
     * marks a wrapped MainActivity, which message 13 uses to register a new device.
     */
    @JvmField
    var callback: TaggedWrapper? = null
    @JvmField
    var reconnectEnabled = true
    /**
     * Name for the Device record made in message 13; when empty the Bluetooth name is used, and it
     * is reset to empty after use.
     */
    @JvmField
    var deviceName: String = ""
    var deviceList: List<Any> = emptyList()
    // firmware version parts, from the Software Revision String read during setup
    @JvmField var pendingList: List<String> = emptyList()


    fun checkPermission() {
        ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_CONNECT)
    }

    @Synchronized
    fun processQueue() {
        // BLOCKING_WRITE, set by setActivatedTimer, freezes sending; queued commands wait until
        // workState changes.
        if (workState == DeviceState.BLOCKING_WRITE) {
            return
        }

        // Before a link exists nothing can be sent, so queued commands are dropped rather than
        // kept for the next connection.
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.CONNECTING) {
            requestQueue.clear()
        }

        if (requestQueue.size == 0) {
        } else if (pending == null) {
            pending = requestQueue.removeAt(0)
            sendNextChunk()
            // Only one delayed DeviceTask is kept: removeCallbacksAndMessages(null) drops any
            // earlier one still waiting.
            delayHandler.removeCallbacksAndMessages(null)
            delayHandler.postDelayed(
                DeviceTask(this, 1), 500
            )
            return
        }

        // Reached with an empty queue, or with a queued command while one is pending; only an
        // empty queue with nothing pending can promote the link to READY.
        if (pending == null) {
            if ((workState == DeviceState.READY) && (state == ConnectionState.INITIALIZING)) {
                state = ConnectionState.READY

                setChanged()
                notifyObservers()
            }

            for (p in idByKey.entries) {
                if (p.key != null) {
                    val value = values.get(p.key)
                    if (value != null && value.isNotEmpty()) {
                        var debugPayload = ""
                        for (b in value) {
                            debugPayload += String.format("%02x ", b)
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a fresh link to the given address: any existing link is torn down first, values are
     * cleared so nothing from the previous device remains, and observers see CONNECTING before
     * connectGatt is called. A null address or missing adapter returns after that teardown,
     * leaving the wrapper disconnected.
     */
    fun connect(address: String?) {
        checkPermission()
        initAdapter()
        if (state != ConnectionState.DISCONNECTED) {
            disconnect()
        }
        if (adapter == null || address == null) {
            return
        }
        // disconnect above nulls device, so this runs only when state was already DISCONNECTED; a
        // different address is disconnected again, while the same address falls through and
        // reconnects.
        if (device != null) {
            val oldAddress = (device as BluetoothDevice).address
            if (oldAddress != address) {
                disconnect()
            } else if (state != ConnectionState.DISCONNECTED) {
                return
            }
        }

        // disconnect cleared reconnectEnabled, so it is turned back on for the new link.
        reconnectEnabled = true
        values.clear()
        state = ConnectionState.CONNECTING

        setChanged()
        notifyObservers()

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        device = (adapter as BluetoothAdapter).getRemoteDevice(address)
        if (device != null) {
            // autoConnect false asks for a direct connection now; message 10 uses true instead.
            gatt = device!!.connectGatt(context, false, gattCallback)
        }
    }

    /**
     * Tears the link down and drops every queued command. Notifications are turned off on the
     * device through the descriptor and locally before the GATT is closed. Unlike connect, values
     * are kept; observers and the callback are told even when no link existed.
     */
    fun disconnect() {
        checkPermission()
        requestQueue.clear()
        reconnectEnabled = false
        if (gatt != null && notifyCharacteristic != null) {
            val descriptor = notifyCharacteristic!!.getDescriptor(DescriptorUuids.CLIENT_CONFIG)
            if (descriptor != null) {
                descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                gatt!!.writeDescriptor(descriptor)
            }
            gatt!!.setCharacteristicNotification(notifyCharacteristic, false)
        }
        if (gatt != null) {
            gatt!!.close()
        }
        gatt = null
        device = null
        state = ConnectionState.DISCONNECTED
        workState = DeviceState.DISCONNECTED
        if (callback != null) {
            callback!!.onDeviceDisconnected(null)
        }
        setChanged()
        notifyObservers()
    }

    /**
     * Parses one notification frame: byte 4 is the frame type, byte 6 the length of the info
     * starting at byte 7, and byte 7 the key id that idByKey maps back to key names. Type 82
     * confirms a write, 86 starts a read reply and 87 continues one; data goes into values under
     * every key with that id. Afterwards it decides whether pending is done and notifies
     * observers, but early returns skip both steps.
     */
    fun handleNotification(characteristic: BluetoothGattCharacteristic) {
        if (adapter == null || gatt == null) {
            return
        }

        val payload = characteristic.value
        var debugPayload = ""
        for (b in payload) {
            debugPayload += String.format("%02x ", b)
        }

        // Eight bytes are needed to reach the key id at index 7.
        if (payload.size < 8) {
            Log.w("BleWrapper", "invalid response data")
            return
        }
        // Bytes are signed, so an info length above 127 reads as negative.
        val infoLen = payload[6].toInt()
        val key = payload[7]
        val keys: MutableMap<String?, Byte?> = LinkedHashMap()
        for (p in idByKey.entries) {
            val value = p.value
            if (value != null) {
                if (value == key) {
                    keys[p.key] = p.value
                }
            }
        }
        val firstKey = keys.keys.firstOrNull()

        when (payload[4].toInt()) {
            // write response
            82 -> if (infoLen == 2 && payload.size > 8) {
                // Byte 8 is the status: 0 is OK, 1 is NOK, anything else counts as pending; only
                // OK changes values.
                val value: Byte = payload[8]
                val status = when (value) {
                    0.toByte() -> "OK"
                    1.toByte() -> "NOK"
                    else -> "PENDING"
                }

                if (status == "OK") {
                    for (p in idByKey.entries) {
                        val writeKey = p.key
                        val value = p.value
                        if (value != null) {
                            if (value == key) {
                                // The bytes queued by queueWrite become the known value only now;
                                // if no write was recorded for the key, null is stored.
                                val pendingValue = pendingValues.remove(writeKey)
                                values[writeKey.toString()] = pendingValue
                                if (callback != null) {
                                    callback!!.onScanResult(device)
                                }
                            }
                        }
                    }
                }

                payload[8]
            }

            // read response (single or first frame)
            86 -> {
                // A new read reply resets any frame count left from an earlier reply.
                consecutiveFrames = 0
                if (payload.size < 10) {
                    Log.w("BleWrapper", "invalid response data")
                    return
                }
                var responsePayloadLen = payload[9].toInt()
                if (responsePayloadLen < 0) {
                    Log.w("BleWrapper", "invalid response data")
                    return
                }
                // The first frame carries at most five data bytes and the rest arrive in 87 frames
                // of up to seven each, so the count is ceil((len - 5) / 7). Example: len 12 gives
                // (12 - 6) / 7 + 1 = 1 follow-up frame, len 13 gives 2.
                if (responsePayloadLen > 5) {
                    consecutiveFrames = (responsePayloadLen - 6) / 7 + 1
                    responsePayloadLen = 5
                }
                // A nonzero byte 8 ends handling without storing anything.
                if (payload[8].toInt() != 0) {
                    return
                }
                // Checks that the declared bytes really lie in this frame before copying; a
                // failure also cancels the expected follow-up frames.
                if (10 + responsePayloadLen > payload.size) {
                    consecutiveFrames = 0
                    Log.w("BleWrapper", "invalid response data")
                    return
                }

                val responsePayload = ByteArray(responsePayloadLen)
                arraycopy(payload, 10, responsePayload, 0, responsePayloadLen)

                for (p in idByKey.entries) {
                    val writeKey = p.key
                    val value = p.value
                    if (writeKey != null && value != null) {
                        if (value == key) {
                            values[writeKey] = responsePayload
                            // Listeners hear of the value only when no follow-up frames remain;
                            // otherwise the 87 branch reports once the last piece is appended.
                            if (consecutiveFrames == 0) {
                                if (callback != null) {
                                    callback!!.onScanResult(device)
                                }
                                when (writeKey) {
                                    "air_state" -> {
                                        setChanged()
                                        notifyObservers()
                                    }

                                    "water_state" -> {
                                        setChanged()
                                        notifyObservers()
                                    }

                                    "temp_int" -> {
                                        setChanged()
                                        notifyObservers()
                                    }

                                    "voltage" -> {
                                        setChanged()
                                        notifyObservers()
                                    }

                                    "water_interlock", "air_interlock" -> {
                                        // An interlock value of 1 removes queued commands whose
                                        // opcode byte is 0x82 or 0x81; other commands stay, and
                                        // observers are notified either way.
                                        if (responsePayload[0].toInt() == 1) {
                                            val synchronizedList =
                                                synchronizedList<PendingCommand>(requestQueue)
                                            // requestQueue is a CopyOnWriteArrayList whose
                                            // iterator walks a snapshot, so removing from
                                            // requestQueue inside the loop does not throw
                                            // ConcurrentModificationException.
                                            synchronized(synchronizedList) {
                                                val it: MutableIterator<PendingCommand> =
                                                    synchronizedList.iterator()
                                                while (it.hasNext()) {
                                                    // the list's iterator cannot remove: remove from the list itself
                                                    val command = it.next()
                                                    val it2 = command.opcode
                                                    if (it2.equals(0x82.toByte()) || it2.equals(0x81.toByte())) {
                                                        requestQueue.remove(command)
                                                    }
                                                }
                                            }
                                        }
                                        setChanged()
                                        notifyObservers()
                                    }
                                }
                            }
                        }
                    }
                }

                var debugPayload = ""
                for (b in responsePayload) {
                    debugPayload += String.format("%02x ", b)
                }
            }

            // consecutive frame of a read response
            87 -> {
                // A follow-up frame is accepted only while an 86 frame has announced more; each
                // accepted one uses up one.
                if (consecutiveFrames == 0) {
                    Log.w("BleWrapper", "Consecutive frame is not allowed!")
                    return
                } else {
                    consecutiveFrames--
                }
                // infoLen includes the key byte, so the data is infoLen - 1 bytes starting at
                // index 8.
                val frameLen = infoLen - 1
                if (frameLen < 0 || 8 + frameLen > payload.size) {
                    Log.w("BleWrapper", "invalid response data")
                    return
                }
                val frameContent = ByteArray(frameLen)
                arraycopy(payload, 8, frameContent, 0, frameLen)

                for (p in idByKey.entries) {
                    val currentKey = p.key
                    val value = p.value
                    if (currentKey != null && value != null) {
                        if (value == key) {
                            val oldValue = values[currentKey]
                            // Follow-up data extends what the 86 frame stored; without that value
                            // the frame is dropped.
                            if (oldValue == null) {
                                return
                            }

                            // Example: 5 bytes from the first frame plus a 7-byte frame with
                            // infoLen 8 give a 12-byte value.
                            val newValue = ByteArray(oldValue.size + frameLen)
                            arraycopy(oldValue, 0, newValue, 0, oldValue.size)
                            arraycopy(frameContent, 0, newValue, oldValue.size, frameLen)
                            values[currentKey] = newValue

                            var responseDebug = ""
                            for (b in newValue) {
                                responseDebug += String.format("%02x ", b)
                            }

                            newValue.contentToString()
                            if (consecutiveFrames == 0) {
                                if (device == null) {
                                    return
                                }
                                if (callback != null) {
                                    callback!!.onScanResult(device)
                                }
                            }
                        }
                    }
                }
            }

            else -> {}
        }

        // A command stays pending while reply frames are still due or while attempts is below its
        // payload size; a 27-byte write after its first 15-byte chunk stays pending. Otherwise
        // pending is released so the next processQueue can take the following command.
        if (pending != null) {
            if (consecutiveFrames != 0 || pending!!.payload.size > pending!!.attempts) {
            } else {
                pending = null
            }
        }

        // Observers are notified after every frame that got this far, including frame types not
        // handled above.
        setChanged()
        notifyObservers()
    }

    /**
     * Looks up the BluetoothManager and adapter once and keeps them; context must already be set
     * by initialize.
     */
    fun initAdapter() {
        if (bluetoothManager == null) {
            bluetoothManager =
                context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        }
        if (adapter == null) {
            adapter = bluetoothManager?.adapter
        }
    }

    /**
     * Runs on BleThread and performs the GATT step named by message.what, with its target in
     * message.obj; codes 10 to 22 are handled and any other is ignored. Returning true tells
     * Handler the message is consumed.
     */
    override fun handleMessage(message: Message): Boolean {
        checkPermission()
        when (message.what) {
            // connect to the given device
            10 -> {
                // autoConnect true lets the stack connect whenever the device becomes reachable,
                // unlike connect, which asks for a direct link.
                gatt = (message.obj as BluetoothDevice).connectGatt(context, true, gattCallback)
            }

            // connected: discover services
            11 -> {
                val gatt1 = message.obj as BluetoothGatt
                // High priority shortens the connection interval; it is requested before discovery
                // starts.
                gatt1.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                gatt1.discoverServices()
            }

            // disconnected
            12 -> {
                val gatt2 = message.obj as BluetoothGatt
                // Closing releases this GATT client; gatt, device and state are not reset here.
                gatt2.close()
            }

            // services discovered
            13 -> {
                val gatt3 = message.obj as BluetoothGatt
                checkPermission()
                if (services != null && services!!.size > 0) {
                    services!!.clear()
                }
                services = gatt3.services
                for (s in services!!) {
                    checkPermission()
                    if (s != null) {
                        // workState becomes CHARACTERISTICS_READ as soon as any service is seen.
                        workState = DeviceState.CHARACTERISTICS_READ
                        for (c in s.characteristics) {
                            if (c.uuid == CharacteristicUuids.WRITE) {
                                writeCharacteristic = c
                            }
                            // Every characteristic but the notify one is read, the write
                            // characteristic included; the 100 ms sleep blocks BleThread between
                            // reads, since BluetoothGatt accepts one outstanding operation at a
                            // time.
                            if (c.uuid != CharacteristicUuids.NOTIFY) {
                                gatt?.readCharacteristic(c)
                                Thread.sleep(100)
                            } else {
                                notifyCharacteristic = c
                                if (adapter != null && gatt != null) {
                                    // Messages 16 and 17 queue behind this one on the same thread,
                                    // so notifications are enabled only after every read in this
                                    // loop has been issued.
                                    handler?.obtainMessage(16, c)?.sendToTarget()
                                    val d = c.getDescriptor(DescriptorUuids.CLIENT_CONFIG)
                                    if (d != null) {
                                        d.value =
                                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        handler?.obtainMessage(17, d)
                                            ?.sendToTarget()
                                    }
                                }
                            }
                        }
                    }
                    s.uuid == ServiceUuids.MAIN
                }
                // state INITIALIZING lets processQueue keep its queue, and the temp_int read
                // becomes the first command; processQueue later promotes state to READY once the
                // queue drains with workState READY.
                state = ConnectionState.INITIALIZING
                workState = DeviceState.READ_TEST
                queueRead("temp_int")
                val wrapped: TaggedWrapper? = callback
                if (wrapped != null) {
                    val dev: BluetoothDevice? = device
                    // Tag 8 means the callback wraps a MainActivity; any other tag ends handling
                    // here.
                    when (wrapped.tag) {
                        8 -> {
                            val activity: MainActivity = wrapped.value as MainActivity
                            if (dev != null) {
                                getBleWrapper().checkPermission()
                                // Only the device whose address equals the dialog title is
                                // registered, and only if the repository holds no device under the
                                // padded version string.
                                if (dev.address == activity.fenreroDialog.title) {
                                    val versionStr =
                                        MainActivity.padVersionString(activity, dev.name)
                                    val deviceRepo = WebastoApplication.instance.deviceRepository
                                    if (!deviceRepo.hasDevice(versionStr)) {
                                        var deviceName = getBleWrapper().deviceName
                                        if (deviceName == "") {
                                            deviceName = dev.name
                                        }
                                        // The new record gets the repository's next id,
                                        // localStatus new and deviceType fenrero; it is saved by a
                                        // DeviceWriteTask run on the repository's first executor.
                                        val deviceId = deviceRepo.nextId()
                                        val device = Device()
                                        device.id = deviceId
                                        device.deviceId = versionStr
                                        device.bluetoothAddress = dev.address.toString()
                                        device.name = deviceName
                                        device.localStatus = "new"
                                        device.deviceType = "fenrero"
                                        getBleWrapper().deviceName =
                                            ""
                                        (deviceRepo.executors.first as ExecutorService)
                                            .execute(DeviceWriteTask(deviceRepo, device, 1))
                                        // Once the device is registered the dialog is updated and
                                        // scanning stops.
                                        activity.fenreroDialog.updateState(false, false)
                                        activity.mBleWrapper.stopScan()
                                    }
                                }
                            }
                        }

                        else -> return true
                    }
                }
                return true
            }

            // read a characteristic
            14 -> {
                gatt!!.readCharacteristic(message.obj as BluetoothGattCharacteristic)
            }

            // write a chunk
            15 -> {
                val data = message.obj as ByteArray
                // A plain write of one chunk; after message 20 begins a reliable write, later
                // chunks also come here and join that transaction.
                writeCharacteristic!!.value = data
                gatt!!.writeCharacteristic(writeCharacteristic)
            }

            // enable notifications
            16 -> {
                val c = message.obj as BluetoothGattCharacteristic
                // Enables notifications only on the Android side; the device side needs the
                // descriptor write of message 17.
                gatt!!.setCharacteristicNotification(c, true)
            }

            // write a descriptor
            17 -> {
                val d = message.obj as BluetoothGattDescriptor
                gatt!!.writeDescriptor(d)
            }

            18 -> processQueue()
            19 -> disconnect()

            // first chunk of a reliable write
            20 -> {
                val data = message.obj as ByteArray
                // Begins a reliable write so the device holds the chunks until message 21 executes
                // them or 22 aborts them.
                gatt!!.beginReliableWrite()
                writeCharacteristic!!.value = data
                gatt!!.writeCharacteristic(writeCharacteristic)
            }

            // execute the reliable write
            21 -> {
                val gatt4 = message.obj as BluetoothGatt
                gatt4.executeReliableWrite()
            }

            // abort the reliable write
            22 -> {
                val gatt5 = message.obj as BluetoothGatt
                // Aborting drops the command entirely: pending is cleared without re-queueing and
                // the next queued command is started.
                gatt5.abortReliableWrite()
                pending = null
                processQueue()
            }

            else -> return true
        }
        return true
    }

    /**
     * Queues an 8-byte read request with frame type 85, info length 1 and the key id; an unknown
     * name does nothing. A key already waiting in requestQueue is not queued twice, though one
     * currently pending can be. BleThread runs processQueue only when nothing is pending.
     */
    fun queueRead(readKey: String?) {
        val key = idByKey[readKey]
        if (key != null) {
            val synchronizedList = synchronizedList<PendingCommand>(requestQueue)
            synchronized(synchronizedList) {
                val it: Iterator<PendingCommand> = synchronizedList.iterator()
                while (it.hasNext()) {
                    if ((it.next().opcode == key)) return
                }
            }
            val payload = byteArrayOf(
                0.toByte(),
                0.toByte(),
                0.toByte(),
                0.toByte(),
                85.toByte(),
                0.toByte(),
                1.toByte(),
                key
            )
            requestQueue.add(PendingCommand(key, payload))
            if (pending == null) {
                handler?.sendEmptyMessage(18)
            }
        }
    }

    /**
     * Queues reads of 20 keys once setup has reached workState READY, then runs processQueue on
     * the caller's thread; queueRead skips keys already queued.
     */
    fun readAllValues() {
        if (workState != DeviceState.READY) {
            return
        }
        queueRead("air_state")
        queueRead("air_state_real")
        queueRead("air_duration")
        queueRead("air_max_duration")
        queueRead("air_nonstop")
        queueRead("air_level")
        queueRead("air_setpoint")
        queueRead("air_setpoint_eco")
        queueRead("air_setpoint_boost")
        queueRead("air_mode")

        queueRead("water_state")
        queueRead("water_state_real")
        queueRead("water_duration")
        queueRead("water_max_duration")
        queueRead("water_nonstop")
        queueRead("water_mode")

        queueRead("temp_int")
        queueRead("voltage")

        queueRead("air_pressure")
        queueRead("activated_timers")
        processQueue()
    }

    /**
     * Must run before connect or any queue call: it stores context and callback, starts the
     * BleThread looper and builds handler on it with this as callback. Until then every handler?.
     * post is skipped.
     */
    fun initialize(context: Context?, callback: TaggedWrapper) {
        this.context = context
        this.callback = callback
        val handlerThread = HandlerThread("BleThread")
        handlerThread.start()
        handler = Handler(handlerThread.looper, this)
        initAdapter()
    }

    /**
     * Starts an unfiltered low-latency scan after dropping any link; results go to one
     * DeviceScanCallback reused across scans, and report delay 0 delivers each result at once.
     * adapter must be set and Bluetooth on, since getBluetoothLeScanner returns null otherwise and
     * the !! throws.
     */
    fun startScan() {
        checkPermission()
        disconnect()

        if (scanCallback == null) {
            checkPermission()
            scanCallback = DeviceScanCallback(this)
        }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0).build()

        adapter!!.bluetoothLeScanner!!.startScan(null, settings, scanCallback)
    }

    fun stopScan() {
        checkPermission()
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    /**
     * Records payload in pendingValues and splits it into frames: a type 80 frame with key id,
     * total length and up to 6 data bytes, then type 81 frames of up to 7 bytes each, joined into
     * one queued request. Every frame but the last is exactly 15 bytes, so sendNextChunk's 15-byte
     * slices fall on frame boundaries. Example: 10 bytes give a 15-byte first frame with byte 6 =
     * 8 and a 12-byte second frame with byte 6 = 5, 27 bytes in all. An unknown key throws through
     * !!.
     */
    fun queueWrite(writeKey: String, payload: ByteArray) {
        pendingValues[writeKey] = payload
        val key = idByKey[writeKey]!!
        val totalLen = payload.size
        var chunkLen = if (totalLen < 6) totalLen else 6
        var request = byteArrayOf(
            0.toByte(),
            0.toByte(),
            0.toByte(),
            0.toByte(),
            80.toByte(),
            0.toByte(),
            (chunkLen + 2).toByte(),
            key,
            totalLen.toByte()
        )
        request = concat(request, payload.copyOfRange(0, chunkLen))
        // remaining counts payload bytes not yet framed; each slice starts at totalLen -
        // remaining.
        var remaining = totalLen - chunkLen
        while (remaining > 0) {
            chunkLen = if (remaining < 7) remaining else 7
            request = concat(
                request,
                concat(
                    byteArrayOf(
                        0.toByte(),
                        0.toByte(),
                        0.toByte(),
                        0.toByte(),
                        81.toByte(),
                        0.toByte(),
                        (chunkLen + 1).toByte(),
                        key
                    ),
                    payload.copyOfRange(totalLen - remaining, chunkLen + totalLen - remaining)
                )
            )
            remaining -= chunkLen
        }
        request.contentToString()
        val pending = PendingCommand(key, request)
        requestQueue.add(pending)
        // As in queueRead, BleThread runs processQueue only when no command is pending.
        if (this.pending == null) {
            handler?.sendEmptyMessage(18)
        }
    }

    /**
     * Sends the next slice of pending, at most 15 bytes from attempts, and moves attempts to its
     * end before sending. The first slice of a request longer than 15 bytes opens a reliable write
     * through message 20, and every other slice is a plain write through message 15. For a 27-byte
     * request the first call sends bytes 0 to 15 and the second bytes 15 to 27. Needs pending set;
     * if any of adapter, gatt or the two characteristics is missing, nothing is sent and attempts
     * is unchanged.
     */
    fun sendNextChunk() {
        if (adapter != null && gatt != null && writeCharacteristic != null && notifyCharacteristic != null) {
            var sendAt = pending!!.attempts
            val reliable = pending!!.attempts == 0 && pending!!.payload.size > 15
            var sendTo = pending!!.attempts + 15
            if (sendTo > pending!!.payload.size) {
                sendTo = pending!!.payload.size
            }
            val value: ByteArray = pending!!.payload.copyOfRange(sendAt, sendTo)

            pending!!.attempts = sendTo

            var debugPayload = ""
            for (b in value) {
                debugPayload += String.format("%02x ", b)
            }

            if (reliable) {
                val message =
                    handler?.obtainMessage(20, value)
                if (message != null) {
                    message.sendToTarget()
                    return
                }
                return
            }

            val keys: MutableMap<String?, Byte?> = LinkedHashMap()
            for (p in idByKey.entries) {
                val value = p.value
                if (value != null) {
                    if (value == pending!!.opcode) {
                        keys[p.key] = p.value
                    }
                }
            }

            val firstKey = keys.keys.firstOrNull()

            handler?.obtainMessage(15, value)?.sendToTarget()
        }
    }

    /**
     * Writes a one-byte setting only if the key has already been read; intValue keeps only its low
     * 8 bits, so 300 goes out as 44. Without a device address the write stays queued and listeners
     * are not told.
     */
    fun setIntSetting(setpointKey: String, intValue: Int) {
        if (values[setpointKey] != null) {
            val value = byteArrayOf(intValue.toByte())
            queueWrite(setpointKey, value)
            if (device?.address == null) {
                return
            } else {
                value.contentToString()
                if (callback != null) {
                    callback!!.onScanResult(device)
                }
                processQueue()
            }
        }
    }

    /**
     * Sets hour and minute of one timer slot in the stored array and queues the whole array;
     * subkey n uses bytes 2n and 2n+1, so subkey 1 writes indexes 2 and 3. The array in values is
     * edited in place, so it shows the change before the device confirms. Returns if timerKey is
     * unread; h1_available and timer_assignment must have been read, as !! throws otherwise.
     */
    fun setTimer(timerKey: String, subkey: Int, hour: Int, minute: Int) {
        val value = values[timerKey] ?: return
        val h1Available = values["h1_available"]!![0]
        val h2Available = values["timer_assignment"]!![0]
        // Accepted pairs are h1_available 2 with timer_assignment 1, and 1 with 0; any other mix
        // first queues a timer_assignment write matching h1_available, so it is sent before the
        // timer write.
        if (!((h1Available == 2.toByte() && h2Available == 1.toByte()) || (h1Available == 1.toByte() && h2Available == 0.toByte()))) {
            if (values["h1_available"]!![0] == 2.toByte()) {
                queueWrite("timer_assignment", byteArrayOf(1.toByte()))
            }
            if (values["h1_available"]!![0] == 1.toByte()) {
                queueWrite("timer_assignment", byteArrayOf(0.toByte()))
            }
        }
        value[subkey * 2] = hour.toByte()
        value[subkey * 2 + 1] = minute.toByte()
        value.contentToString()
        queueWrite(timerKey, value)
        if (callback != null) {
            callback!!.onScanResult(device)
        }
        processQueue()
    }

    /**
     * Sets one entry of activated_timers at index 3 * (timer - 1) + day, so timer 2 with day 1 is
     * index 4, and queues the whole array. BLOCKING_WRITE makes processQueue return without
     * sending, and DeviceTask with argument 0 runs on the main thread after 1600 ms. Nothing
     * happens if activated_timers is unread.
     */
    fun setActivatedTimer(timer: Int, day: Int, active: Int) {
        val value = values["activated_timers"]
        if (value != null) {
            value[3 * (timer - 1) + day] = active.toByte()
            if (callback != null) {
                callback!!.onScanResult(device)
            }
            queueWrite("activated_timers", value)
            workState = DeviceState.BLOCKING_WRITE
            Handler(Looper.getMainLooper()).postDelayed(
                DeviceTask(this, 0), 1600
            )
            values["activated_timers"] = value
            if (callback != null) {
                callback!!.onScanResult(device)
            }
        }
    }

    /**
     * idByKey gives the one-byte id each key name carries in frames; handleNotification and
     * sendNextChunk map ids back through it, storing under every name whose id matches.
     */
    companion object {
        // protocol id of each value key
        @JvmField
        val idByKey = ByteConfigMap().apply {
            put("h1_available", 17)
            put("h2_available", 52)
            put("water_state", 25)
            put("water_interlock", 39)
            put("water_mode", 16)
            put("air_state", 26)
            put("air_interlock", 40)
            put("air_mode", 48)
            put("temp_int", 32)
            put("voltage", 24)
            put("timer_available", 73)
            put("timer_disposable_day", 74)
            put("timer_assignment", 71)
            put("activated_timers", 72)
            put("timer_mo", 75)
            put("timer_tu", 76)
            put("timer_we", 77)
            put("timer_th", 78)
            put("timer_fr", 79)
            put("timer_sa", 80)
            put("timer_su", 81)
            put("water_state_real", 37)
            put("water_duration", 18)
            put("water_nonstop", 20)
            put("water_max_duration", 22)
            put("air_state_real", 36)
            put("air_duration", 53)
            put("air_level", 49)
            put("air_setpoint", 50)
            put("air_nonstop", 19)
            put("air_max_duration", 21)
            put("air_setpoint_boost", 27)
            put("air_setpoint_eco", 28)
            put("air_pressure", 23)
            put("temp_ext", 33)
            put("temp_coolant", 34)
            put("button_assign", 15)
            put("water_aux_allowed", 51)
            put("water_aux_available", 54)
            put("ble_available_time", 96)
            put("time", 97)
        }
        /**
         * The shared instance is built on the first getBleWrapper call, on that call's thread,
         * which also fixes the looper of delayHandler.
         */
        val dispatcher = lazy { BleWrapper() }

        @JvmStatic
        fun getBleWrapper(): BleWrapper = dispatcher.value

        // Observable.setChanged is protected: this lets Java mark a change before notifyObservers
        @JvmStatic
        fun notifyChanged(wrapper: BleWrapper) {
            wrapper.setChanged()
        }

        /**
         * Returns a new array with first's bytes followed by second's; neither input is changed.
         */
        fun concat(first: ByteArray, second: ByteArray): ByteArray {
            val result = ByteArray(first.size + second.size)
            arraycopy(first, 0, result, 0, first.size)
            arraycopy(second, 0, result, first.size, second.size)
            return result
        }
    }
}
