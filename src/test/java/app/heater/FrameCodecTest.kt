/*
 * Tests how BleWrapper queues request frames, assembles answers from notification frames, applies
 * write statuses and resends unanswered requests. linked() gives a wrapper with a shadow GATT
 * whose write callback records each written payload as hex in writes, plus write and notify
 * characteristics under the main service. receive wraps the given bytes in a notify characteristic
 * and passes it to handleNotification.
 */
package app.heater

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothGatt
import java.time.Duration

/** The BLE frame protocol as BleWrapper builds requests and reads answers (notes part5 §6). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FrameCodecTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val writes = mutableListOf<String>()

    /** A wrapper linked to a heater that takes every write and never answers. */
    private fun linked(): BleWrapper = BleWrapper().apply {
        context = app
        adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The shadow GATT does not answer by itself, so only frames given to receive reach the
        // wrapper.
        gatt = ShadowBluetoothGatt.newInstance(adapter!!.getRemoteDevice("AA:BB:CC:DD:EE:01"))
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                writes.add(hex(c.value))
            }
        })
        val service = BluetoothGattService(ServiceUuids.MAIN, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        writeCharacteristic = BluetoothGattCharacteristic(CharacteristicUuids.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        notifyCharacteristic = BluetoothGattCharacteristic(CharacteristicUuids.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        service.addCharacteristic(writeCharacteristic)
        service.addCharacteristic(notifyCharacteristic)
    }

    /**
     * Each Int is narrowed to a byte, keeping its low eight bits.
     */
    private fun BleWrapper.receive(vararg frame: Int) =
        handleNotification(BluetoothGattCharacteristic(CharacteristicUuids.NOTIFY, 0, 0).apply { value = ByteArray(frame.size) { frame[it].toByte() } })

    private fun hex(bytes: ByteArray) = bytes.joinToString(" ") { String.format("%02x", it) }

    @Test
    fun requestsAreOneReadFrameOrAFirstWriteFrameWithContinuations() {
        val w = BleWrapper()
        w.queueRead("temp_int")
        // a second read of a key whose id is already queued is not queued again
        w.queueRead("temp_int")
        w.queueWrite("air_setpoint", byteArrayOf(71))
        w.queueWrite("activated_timers", ByteArray(21) { it.toByte() })
        // The one-byte write fits a single frame. The 21 values 00 to 14 of activated_timers are
        // spread 6, 7, 7 and 1 over a first frame and three continuations.
        assertEquals(listOf(
            "00 00 00 00 55 00 01 20",
            "00 00 00 00 50 00 03 32 01 47",
            "00 00 00 00 50 00 08 48 15 00 01 02 03 04 05 " +
                "00 00 00 00 51 00 08 48 06 07 08 09 0a 0b 0c " +
                "00 00 00 00 51 00 08 48 0d 0e 0f 10 11 12 13 " +
                "00 00 00 00 51 00 02 48 14"),
            w.requestQueue.map { hex(it.payload) })
        // The written value waits in pendingValues until the heater confirms it.
        assertEquals(byteArrayOf(71).toList(), w.pendingValues["air_setpoint"]!!.toList())
    }

    @Test
    fun aReadAnswerIsAssembledFromItsFirstAndContinuationFramesAndBadFramesAreIgnored() {
        val w = linked()
        // 21 bytes: 5 in the first frame (status 0, length 21), then 7, 7 and 2
        w.receive(0, 0, 0, 0, 0x56, 0, 8, 72, 0, 21, 1, 2, 3, 4, 5)
        // After the first frame, three continuation frames are expected, carrying 7, 7 and 2 more
        // values.
        assertEquals(3, w.consecutiveFrames)
        w.receive(0, 0, 0, 0, 0x57, 0, 8, 72, 6, 7, 8, 9, 10, 11, 12)
        w.receive(0, 0, 0, 0, 0x57, 0, 8, 72, 13, 14, 15, 16, 17, 18, 19)
        w.receive(0, 0, 0, 0, 0x57, 0, 3, 72, 20, 21)
        assertEquals((1..21).map { it.toByte() }, w.values["activated_timers"]!!.toList())
        // a short value in one first frame
        w.receive(0, 0, 0, 0, 0x56, 0, 4, 32, 0, 1, 71)
        assertEquals(listOf<Byte>(71), w.values["temp_int"]!!.toList())
        // an answer with an error status, a continuation without a first frame, a frame too short
        w.receive(0, 0, 0, 0, 0x56, 0, 4, 24, 1, 1, 9)
        w.receive(0, 0, 0, 0, 0x57, 0, 2, 32, 99)
        w.receive(0, 0, 0, 0, 0x56, 0)
        assertNull(w.values["voltage"])
        assertEquals(listOf<Byte>(71), w.values["temp_int"]!!.toList())
    }

    @Test
    fun aWriteStatusOkStoresTheWrittenValueAndNokLeavesItAndBothEndTheCommand() {
        val w = linked()
        w.values["air_setpoint"] = byteArrayOf(70)
        w.queueWrite("air_setpoint", byteArrayOf(71))
        // The command is taken off the queue by hand and made pending, as if already sent, so the
        // next frame is read as its answer.
        w.pending = w.requestQueue.removeAt(0).apply { attempts = payload.size }
        // A status of 1 keeps the stored 70 and clears pending.
        w.receive(0, 0, 0, 0, 0x52, 0, 2, 50, 1)
        assertEquals(listOf<Byte>(70), w.values["air_setpoint"]!!.toList())
        assertNull(w.pending)
        w.pending = PendingCommand(50, byteArrayOf()).apply { attempts = payload.size }
        // A status of 0 stores 71 even though this command's payload is empty, so the stored value
        // comes from pendingValues for key 50.
        w.receive(0, 0, 0, 0, 0x52, 0, 2, 50, 0)
        assertEquals(listOf<Byte>(71), w.values["air_setpoint"]!!.toList())
        assertNull(w.pending)
    }

    @Test
    fun anUnansweredRequestIsSentAgainEvery500msThreeTimesThenDroppedAndTheLinkReset() {
        val w = linked()
        val gatt = w.gatt!!
        // The wrapper is its own Handler.Callback on the main looper. Idling that looper under
        // Robolectric's paused clock drives both sends and timeouts.
        w.handler = Handler(Looper.getMainLooper(), w)
        w.state = ConnectionState.READY
        w.workState = DeviceState.READY
        w.queueRead("temp_int")
        // idle runs only tasks already due, so the first send happens at once, and at 499 ms no
        // resend has come yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, writes.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertEquals(1, writes.size)
        // Each further 500 ms sends the same read frame again, four writes in all. The next 500 ms
        // writes nothing more, drops the request, empties the queue, marks the link disconnected,
        // closes the GATT and clears gatt.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        assertEquals(List(4) { "00 00 00 00 55 00 01 20" }, writes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(4, writes.size)
        assertNull(w.pending)
        assertTrue(w.requestQueue.isEmpty())
        assertEquals(ConnectionState.DISCONNECTED, w.state)
        assertTrue(shadowOf(gatt).isClosed)
        assertNull(w.gatt)
    }
}
