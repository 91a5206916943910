package ralvarel.webasto

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TimePicker
import android.widget.TextView
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.device.Device
import app.device.DeviceWriteTask
import app.fenrero.FenreroFragment
import app.fenrero.NewDeviceFragment
import app.heater.BleWrapper
import app.heater.ConnectionState
import app.timer.model.DayTimers
import app.timer.ui.TimerSwipeCallback
import app.timer.ui.TimerViewHolder
import ble.HeaterStandIn
import cloud.CloudServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ralvarel.webasto.activities.FenreroTimers
import ralvarel.webasto.activities.TimerConfigFenrero
import viewmodel.DeviceViewModel
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ExecutorService

/** J9, J10, J12: the BLE heater found, paired and connected; its page; its weekday timers. */
class BleJobsTest : AppTest() {
    /**
     * The pairing code the scanner reads, 123456, is the digit part of this name, and the stored
     * device is found by it.
     */
    private val heater = HeaterStandIn("FENRERO 123456", "AA:BB:CC:DD:EE:01")
    /**
     * This is a getter, so each use reads the adapter of the current test's application.
     */
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    /**
     * Camera permission is granted too, since the add page's barcode scanner needs it.
     */
    private fun bluetoothOn() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @Test
    fun scanListsOnlyHeatersAndTheChosenOneIsPairedConnectedAndStored() {
        pastFirstRun()
        bluetoothOn()
        heater.switchOn(adapter)
        HeaterStandIn("SPEAKER 77", "AA:BB:CC:DD:EE:02").switchOn(adapter)
        val activity = launch().get()
        // the add page's scanner reads the heater's 6-character code: the BLE way
        val page = activity.supportFragmentManager.findFragmentByTag("new_device_fragment") as NewDeviceFragment
        page.deviceName.setText("Boat")
        // BarcodeView's callback is private. It is read by reflection so that a scan result can be
        // delivered as if the camera had read it.
        val scanner = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        (scanner.get(page.barcodeView.barcodeView) as BarcodeCallback).barcodeResult(
            BarcodeResult(Result("123456", null, null, BarcodeFormat.QR_CODE), null))
        // Bluetooth and location permissions asked for and allowed
        val asked = shadowOf(activity).lastRequestedPermission
        // The grant results are all 0, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission counts as allowed.
        assertEquals(1, asked.requestCode)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // both advertise at the same moments: once the heater is listed, the speaker was seen too
        settle { activity.fenreroDialog.deviceList?.adapter?.itemCount ?: 0 > 0 }
        val list = activity.fenreroDialog.deviceList
        // Robolectric lays nothing out by itself, and without measure and layout the RecyclerView
        // would have no child rows to read or click.
        list.measure(500, 1000)
        list.layout(0, 0, 500, 1000)
        assertEquals(listOf("FENRERO 123456"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.itemTitle).text.toString() })
        // Clicking the heater's row starts the connection, and the waits below allow up to 8 s for
        // it to reach READY and for the stored JSON to gain an h1 section.
        list.getChildAt(0).performClick()
        val repo = WebastoApplication.instance.deviceRepository
        settle(8000) { BleWrapper.getBleWrapper().state == ConnectionState.READY && repo.findDevice("123456")?.parsedJson?.has("h1") == true }

        assertEquals(ConnectionState.READY, BleWrapper.getBleWrapper().state)
        val stored: Device = repo.findDevice("123456")!!
        assertEquals(listOf("fenrero", "Boat", "AA:BB:CC:DD:EE:01"), listOf(stored.deviceType, stored.name, stored.bluetoothAddress))
        assertEquals(21, stored.parsedJson!!.getJSONObject("h1").getInt("temperature"))
        assertEquals("[\"2\",\"1\",\"0\"]", stored.parsedJson!!.getJSONArray("version").toString())
        assertFalse(activity.fenreroDialog.isAdded)
        // The scan has stopped once a heater is chosen.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())
        // the heater's clock was set to the phone's UTC date
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The last three bytes of entry 97 hold day, month and two-digit year. The month gets + 1
        // because Calendar.MONTH counts from 0.
        assertEquals(listOf(utc[Calendar.DAY_OF_MONTH], utc[Calendar.MONTH] + 1, utc[Calendar.YEAR] % 100),
            heater.table[97]!!.drop(3).map { it.toInt() })
    }

    @Test
    fun thePageShowsTheHeaterAndTheSubscriptionBlockerWhileUnpaid() {
        // heaterPage has already waited for 21 °C, so the temperature check below is sure to pass.
        val page = heaterPage()
        val root = page.getRootView()
        assertEquals("21 °C", root.findViewById<TextView>(R.id.temp_text).text.toString())
        assertEquals(app.getString(R.string.heating), root.findViewById<TextView>(R.id.state_text_single).text.toString())
        assertEquals("20 °C", root.findViewById<TextView>(R.id.state_text_single_2).text.toString())
        // the cloud answers the subscription unpaid (ended yesterday): the messages icon calls for
        // attention and the page stays blocked
        val messages = root.findViewById<ImageView>(R.id.messages_img)
        assertTrue(settle { shadowOf(messages.drawable).createdFromResId == R.drawable.mobileapp2_btn_messages_2 })
        // Strings in yyyy-MM-dd order the same way as the dates they hold, so a plain string
        // compare is enough.
        assertTrue(prefs.getString("fenreroExpiration123456", "")!! < java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()))
        // started and resumed, the page observes its device once
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        assertEquals(1, (observers.get(ViewModelProvider(page).get(DeviceViewModel::class.java).deviceLiveData) as SafeIterableMap<*, *>).size())
    }

    @Test
    fun aPaidHeaterIsSwitchedOnAndOffAndItsSetpointWritten() {
        // An expiration far ahead makes the subscription paid, and the blocker is expected to go
        // away within 12 s.
        cloud.expirations["123456"] = "2099-12-31"
        val page = heaterPage()
        val root = page.getRootView()
        assertTrue(settle(12000) { root.findViewById<View>(R.id.subscription_blocker).visibility == View.GONE })

        // A single tap switches the output on. Entry 26 turns 1, and entry 36 is written 1 with
        // it.
        tap(page)
        settle { heater.table[26]!![0] == 1.toByte() }
        assertEquals(1, heater.table[36]!![0].toInt())
        val stateIcon = root.findViewById<ImageView>(R.id.state_icon_single)
        // The state icon changes only once the page has read the new state back, hence the long
        // wait.
        settle(12000) { shadowOf(stateIcon.drawable).createdFromResId == R.drawable.state_heat_on }
        assertEquals(R.drawable.state_heat_on, shadowOf(stateIcon.drawable).createdFromResId)
        // A second tap switches the output off again.
        tap(page)
        assertTrue(settle { heater.table[26]!![0] == 0.toByte() })
        // the controls: one degree more, saved to the heater (raw value = °C + 50)
        root.findViewById<View>(R.id.topRight).performClick()
        root.findViewById<View>(R.id.bottomRight).performClick()
        root.findViewById<View>(R.id.saveButton).performClick()
        // The setpoint starts at 20 °C, and 21 + 50 = 71 in the raw form.
        settle { heater.table[50]!![0] == 71.toByte() }
        assertEquals(71, heater.table[50]!![0].toInt())
    }

    @Test
    fun aWaterHeaterIsSwitchedWithItsOwnControlAndInterlock() {
        cloud.expirations["123456"] = "2099-12-31"
        // With entry 17 set to 1, the same tap writes entry 25 instead, and entry 26 stays 0.
        heater.put(17, 1)
        val page = heaterPage()
        settle(12000) { page.getRootView().findViewById<View>(R.id.subscription_blocker).visibility == View.GONE }
        tap(page)
        assertTrue(settle { heater.table[25]!![0] == 1.toByte() })
        assertEquals(0, heater.table[26]!![0].toInt())
    }

    /**
     * Runs in UTC, so the local weekdays in the list match the heater's days.
     */
    @Test
    fun weekdayTimersAreCreatedEditedAndRemovedAndAFullDayBlocksSave() = inZone("UTC") {
        cloud.expirations["123456"] = "2099-12-31"
        // Entry 75 gets three set slots at 06:00, 07:00 and 08:00. This fills Monday, the only day
        // listed.
        heater.put(75, 6, 0, 7, 0, 8, 0)
        val timers = timerList()
        assertEquals(listOf("timer_mo"), timers.timers.map { (it as DayTimers).day })

        // a new timer: Monday is full, so Save stays off until Tuesday is chosen
        timers.findViewById<View>(R.id.addTimerButton).performClick()
        var config = timerConfig(timers)
        val save = config.findViewById<View>(R.id.saveButton)
        // Spinner position 0 is Monday and 1 is Tuesday. Save is disabled while the chosen day has
        // no free slot.
        config.findViewById<Spinner>(R.id.line_selection).setSelection(0)
        assertTrue(settle { !save.isEnabled })
        config.findViewById<Spinner>(R.id.line_selection).setSelection(1)
        assertTrue(settle { save.isEnabled })
        config.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 15 }
        save(timers, config, R.id.saveButton)
        settle { heater.table[76]!![0] == 7.toByte() }
        // The new Tuesday timer takes slot 0 of entry 76 as hour 7, minute 15, and the other two
        // slots stay empty.
        assertEquals(listOf(7, 15, 0, 0, 0, 0), heater.table[76]!!.map { it.toInt() })
        assertEquals(listOf("timer_mo", "timer_tu"), timers.timers.map { (it as DayTimers).day })
        // another new timer at that time: Tuesday has a free slot, but the time is taken
        timers.findViewById<View>(R.id.addTimerButton).performClick()
        config = timerConfig(timers)
        config.findViewById<Spinner>(R.id.line_selection).setSelection(0)
        config.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 15 }
        config.findViewById<Spinner>(R.id.line_selection).setSelection(1)
        settle(300)
        // A second timer at 07:15 on Tuesday keeps Save disabled, although Tuesday still has two
        // free slots.
        assertFalse(config.findViewById<View>(R.id.saveButton).isEnabled)
        // This editor was never saved, so its start is taken off the queue here. Otherwise the
        // next timerConfig would peek at this stale editor.
        shadowOf(timers).nextStartedActivityForResult

        // the Tuesday timer edited to 07:45, then removed
        config = openTimer(timers, 1)
        config.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 45 }
        save(timers, config, R.id.saveButton)
        // Byte 1 of entry 76 is slot 0's minute, now 45.
        assertTrue(settle { heater.table[76]!![1] == 45.toByte() })
        // a swipe that ends after the day's list changed names no timer
        val rows = dayRows(timers)
        val dayRow = rows.getChildViewHolder(rows.getChildAt(1)) as TimerViewHolder
        val dayList = rows.getChildAt(1).findViewById<RecyclerView>(R.id.fenrero_day_timer_recycler)
        val row = dayList.getChildViewHolder(dayList.getChildAt(0))
        // After notifyDataSetChanged the holder has no adapter position until the next layout, so
        // the swipe cannot tell which timer it was on.
        dayList.adapter!!.notifyDataSetChanged()
        TimerSwipeCallback(dayList, dayRow, timers.timerAdapter!!, timers.timerAdapter!!).onSwiped(row, ItemTouchHelper.LEFT)
        // Both days are still listed, so no timer was removed.
        assertEquals(listOf("timer_mo", "timer_tu"), timers.timers.map { (it as DayTimers).day })
        config = openTimer(timers, 1)
        save(timers, config, R.id.removeButton)
        settle { heater.table[76]!![0] == 0.toByte() }
        // Removing clears the whole of entry 76, and Tuesday's row then drops from the list.
        assertEquals(listOf(0, 0, 0, 0, 0, 0), heater.table[76]!!.map { it.toInt() })
        assertEquals(listOf("timer_mo"), timers.timers.map { (it as DayTimers).day })
    }

    /** Under UTC+2 a Monday 23:30 UTC timer is listed on Tuesday; moved to 03:00 there, its Monday slot is cleared. */
    @Test
    fun aTimerListedUnderItsLocalDayIsMovedOffItsUtcDay() = inZone("GMT+02:00") {
        cloud.expirations["123456"] = "2099-12-31"
        // Monday 23:30 UTC is Tuesday 01:30 at UTC+2, so the list shows it under Tuesday.
        heater.put(75, 23, 30, 0, 0, 0, 0)
        val timers = timerList()
        assertEquals(listOf("timer_tu"), timers.timers.map { (it as DayTimers).day })
        val config = openTimer(timers, 0)
        config.findViewById<TimePicker>(R.id.timePicker).apply { hour = 3; minute = 0 }
        save(timers, config, R.id.saveButton)
        // 03:00 local on Tuesday is 01:00 UTC the same day, so Tuesday's entry 76 gets hour 1.
        assertTrue(settle { heater.table[76]?.get(0) == 1.toByte() })
        // Monday's first slot in entry 75 is cleared to 0, 0.
        assertEquals(listOf(0, 0), heater.table[75]!!.take(2).map { it.toInt() })
    }

    /** The timer list of the paired heater, opened from its page. */
    private fun timerList(): FenreroTimers {
        // bottomLeft on the heater page starts the timer list for a result, and that intent is
        // then built into a real activity.
        val page = heaterPage()
        page.getRootView().findViewById<View>(R.id.bottomLeft).performClick()
        return Robolectric.buildActivity(FenreroTimers::class.java,
            shadowOf(page.requireActivity()).nextStartedActivityForResult.intent).setup().get()
    }

    private fun timerConfig(timers: FenreroTimers): TimerConfigFenrero {
        // This only peeks, so the start stays queued until save, or an explicit pop, consumes it.
        val started = shadowOf(timers).peekNextStartedActivityForResult()
        return Robolectric.buildActivity(TimerConfigFenrero::class.java, started.intent).setup().get()
    }

    /** Taps the editor's button and hands its result back to the timer list. */
    private fun save(timers: FenreroTimers, config: TimerConfigFenrero, button: Int) {
        // The click makes the editor set its result and finish. Popping the list's start and
        // calling receiveResult then delivers that result to the list's onActivityResult.
        config.findViewById<View>(button).performClick()
        val started = shadowOf(timers).nextStartedActivityForResult
        shadowOf(timers).receiveResult(started.intent, shadowOf(config).resultCode, shadowOf(config).resultIntent)
    }

    /** Taps the first timer of the day row at [position] of the timer list. */
    private fun openTimer(timers: FenreroTimers, position: Int): TimerConfigFenrero {
        val day = dayRows(timers).getChildAt(position).findViewById<RecyclerView>(R.id.fenrero_day_timer_recycler)
        day.getChildAt(0).performClick()
        return timerConfig(timers)
    }

    /** The timer list's day rows, laid out. */
    private fun dayRows(timers: FenreroTimers): RecyclerView {
        // The exact 500 by 3000 specs make room for every day row, so getChildAt finds each
        // position.
        val list = timers.findViewById<RecyclerView>(R.id.timerRecycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 500, 3000)
        return list
    }

    /** A short tap near the top of the page's on/off circle. */
    private fun tap(page: FenreroFragment) {
        val control = page.getRootView().findViewById<View>(R.id.control_button_single)
        // The touch lands at the horizontal centre, 5% of the width below the top, which is the
        // on/off circle's upper edge.
        val x = control.width / 2f
        val y = control.width * 0.05f
        // DOWN at 0 ms and UP at 10 ms make a short tap rather than a long press.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        control.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A paired heater (stored as the pairing stores it) switched on, its page shown and connected. */
    private fun heaterPage(): FenreroFragment {
        val clientId = "a1b2c3d4e5f60718"
        cloud.clients[clientId] = CloudServer.Client().apply { secret = "0123456789abcdef0123456789abcdef" }
        prefs.edit().putString("clientId", clientId).putString("clientSecret", "0123456789abcdef0123456789abcdef").commit()
        pastFirstRun()
        bluetoothOn()
        heater.switchOn(adapter)
        val repo = WebastoApplication.instance.deviceRepository
        (repo.executors.first as ExecutorService).execute(DeviceWriteTask(repo, Device().apply {
            id = 0; deviceId = "123456"; name = "Van"; localStatus = "new"; deviceType = "fenrero"; bluetoothAddress = heater.address
        }, 1))
        settle { repo.devices.value?.size == 1 }
        val page = launch().get().advancedViewFragment!!.currentFragment as FenreroFragment
        settle(15000) { page.getRootView().findViewById<TextView>(R.id.temp_text).text.toString() == "21 °C" }
        return page
    }
}
