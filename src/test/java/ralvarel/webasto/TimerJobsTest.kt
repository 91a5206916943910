/*
 * Drives the timer list and the timer config screens under Robolectric against the in-memory cloud
 * server, and checks both what each screen action uploads as a timers2 request and what the list
 * shows afterwards. Each test stores a heater in the cloud and on the phone, then opens the list
 * activity. The finish helper runs the TimerConfig screen that the list started and hands its
 * result back to the list. lastUpload reads the newest timers2 body from the cloud's request log,
 * and timers reads what the cloud stored for OUTH. Tests whose result depends on the zone or
 * locale set it first, since the JSON holds days and minutes in UTC.
 */
package ralvarel.webasto

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.background.AdvancedDeviceFragment
import app.background.TimerViewHolder
import app.device.Device
import app.dialog.SeekBarDialog
import app.dialog.TimePickerDialog
import app.dialog.WeekdayDialogFragment
import app.heater.util.formatWeekdays
import app.timer.ui.Parameter
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ralvarel.webasto.activities.TimerConfig

/** J11: the cloud timers of a heater output, listed from the device JSON and uploaded with request 9. */
class TimerJobsTest : CloudAppTest() {
    /** A spinner reports its selection on layout, as on a phone, not inside setSelection (Robolectric's default). */
    @Before
    fun realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    /**
     * Clears the property again, so later tests get Robolectric's default spinner behaviour.
     */
    @After
    fun shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * Runs the whole path from the main page through the list and the config screen to the cloud,
     * the refetch and the list again, then the removal, with one timers2 upload per change.
     */
    @Test
    fun aTimerAddedThenRemovedOnTheScreensReachesTheHeaterAndTheList() {
        val main = launchWithStoredHeater()
        val page = main.advancedViewFragment!!.currentFragment as AdvancedDeviceFragment
        page.requireView().findViewById<View>(R.id.bottomLeft).performClick()
        // The bottom-left button starts the timer list for a result; its intent is reused below to
        // open the list a second time.
        val listIntent = shadowOf(main).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(TimerListFragment::class.java, listIntent).setup().get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.emptyView).visibility)

        // add: a new timer with the config screen's defaults (30 min, location of the heater)
        list.findViewById<View>(R.id.addTimerButton).performClick()
        // finish returns the ControlTimer that the config screen handed back; its time is used to
        // check the uploaded start.
        val added = finish(list) { config ->
            layout(config.recyclerView)
            val location = (0 until config.recyclerView.childCount).map { config.recyclerView.getChildAt(it) }.first { texts(it).contains("Location") }
            assertEquals(listOf("Location", "52.520000000, 13.400000000"), texts(location))
            assertTrue(location.findViewById<Switch>(R.id.configSwitch).isChecked)
            config.findViewById<View>(R.id.saveButton).performClick()
        }
        settle { timers().length() == 1 }
        val timer = timers().getJSONObject(0)
        assertEquals("simple", timer.getString("type"))
        assertEquals(1800, timer.getInt("duration"))
        assertEquals(52.52, timer.getJSONObject("location").getDouble("lat"), 1e-9)
        assertTrue(timer.getBoolean("enabled"))
        // time is in epoch milliseconds, so /60000 gives minutes since the epoch and %1440 the
        // minute of the UTC day: 1234567890123 gives 20576131 minutes, which is minute 1411,
        // 23:31.
        assertEquals(added.time / 60000 % 1440, timer.getLong("start"))

        // the refetch stores it, and the list opened again shows it
        settle { (repo.findDevice(HEATER)?.parsedJson?.getJSONArray("outputs")?.getJSONObject(0)?.getJSONArray("timers")?.length() ?: 0) == 1 }
        // The reopened list must read the timer from the stored device JSON, which the settle
        // above waits for.
        val again = Robolectric.buildActivity(TimerListFragment::class.java, listIntent).setup().get()
        layout(again.timerRecycler)
        assertEquals(1, again.timerRecycler.adapter!!.itemCount)
        assertEquals(View.GONE, again.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(texts(again.timerRecycler).contains("(30min)"))

        // remove: open the row, Remove, confirm
        again.timerRecycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Remove asks for a confirmation, which the positive button of the latest alert dialog
        // gives; finish then checks that the config screen finished.
        finish(again) {
            it.findViewById<View>(R.id.removeButton).performClick()
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle { timers().length() == 0 }
        // The list drops the timer from its own state as well as from the cloud.
        assertEquals(0, again.timers.size)
        // The log holds each request as method, path and body, so this counts two uploads: the add
        // and the remove.
        assertEquals(2, cloud.log.count { it.contains("/device/$HEATER/timers2") })
    }

    @Test
    fun timerJsonKeepsItsFieldsAndItsUtcWeekdaysThroughTheListInZonesAheadOfAndBehindUtc() {
        // Monday = bit 0 in the JSON, Sunday = bit 0 in ControlTimer; 23:00 UTC is the next day in
        // Tokyo, 02:00 UTC the day before in New York, 12:00 UTC the same day in both
        for ((zone, start, localDays) in listOf(Triple("Asia/Tokyo", 1380, 4), Triple("America/New_York", 120, 1))) {
            // The upload of this object is compared as a string, so each of its fields must come
            // back unchanged, including the location and enabled false.
            val simple = JSONObject("""{"repeat":1,"type":"simple","start":$start,"duration":5400,"location":{"lat":48.1,"lon":11.5},"enabled":false}""")
            val smart = JSONObject("""{"repeat":65,"type":"smart","start":720,"maxDuration":3600,"comfortLevel":7,"enabled":true}""")
            val list = inZone(zone) { openList(JSONArray().put(simple).put(smart)) }
            // In Tokyo, 1380 min (23:00 UTC) on Monday (JSON bit 0) is 08:00 on Tuesday,
            // ControlTimer bit 2, so 4; in New York, 02:00 UTC on Monday is Sunday evening, bit 0,
            // so 1.
            assertEquals(localDays, list.timers.single { it.title == "OUTH" && it.type == 0 }.repeat.toInt())
            // 65 sets JSON bits 0 and 6, Monday and Sunday; at 12:00 UTC the days stay the same,
            // which gives ControlTimer bits 1 and 0, so 3 in both zones.
            assertEquals(3, list.timers.single { it.type == 1 }.repeat.toInt())

            // Sending runs in the same zone, so the conversion back to UTC uses the zone the list
            // read the timers in.
            inZone(zone) { list.sendTimers("OUTH") }
            val body = lastUpload()
            // The output travels as the letter after OUT; the cloud puts OUT in front again to
            // find the output line.
            assertEquals("H", body.getString("output"))
            // Sorting by type puts simple before smart, whatever order the list uploads them in.
            val sent = (0 until 2).map { body.getJSONArray("timers").getJSONObject(it) }.sortedBy { it.getString("type") }
            assertEquals(simple.toString(), sent[0].toString())
            // A smart timer is uploaded with its minutes under departure instead of start; remove
            // returns the value, so the expected object is reshaped in place.
            smart.put("departure", smart.remove("start"))
            // sorted compares key=value lists, so key order does not count for the smart timer.
            assertEquals(sorted(smart), sorted(sent[1]))
            // the refetch that follows the upload lands before the next zone's heater is stored
            settle { repo.findDevice(HEATER)!!.jsonString.contains("departure") }
            // Clearing the log keeps the next zone's lastUpload from finding this zone's upload.
            cloud.log.clear()
        }
    }

    @Test
    fun theConfigDialogsSetDaysTimeDurationModeAndComfortOfAnEditedTimer() = inZone("UTC") {
        // One Monday timer at 10:00 UTC for 30 min, which in UTC shows as the row 10:00 Heater.
        val list = openList(JSONArray().put(JSONObject("""{"repeat":1,"type":"simple","start":600,"duration":1800,"enabled":true}""")))
        click(list.timerRecycler, "10:00 Heater")
        finish(list) { config ->
            // the weekday dialog shows the timer's Monday and adds Friday
            click(config.recyclerView, "Repeat")
            // The weekday dialog is looked up by the tag TIME_START, which the start time dialog
            // below also uses.
            val days = dialog<WeekdayDialogFragment>(config, "TIME_START")
            // The checkboxes are listed Sunday first; only Monday is set, from JSON repeat 1.
            assertEquals(listOf(false, true, false, false, false, false, false), days.run { listOf(sunCheckBox, monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox) }.map { it.isChecked })
            days.friCheckBox.isChecked = true
            save(days)
            click(config.recyclerView, "Start time")
            val start = dialog<TimePickerDialog>(config, "TIME_START")
            start.timePicker.hour = 7
            start.timePicker.minute = 15
            save(start)
            // a heater output runs at most 2 h: 3 h picked becomes 2 h
            click(config.recyclerView, "Duration")
            val duration = dialog<TimePickerDialog>(config, "TIME_DURATION")
            duration.timePicker.hour = 3
            save(duration)
            assertEquals(listOf("Mon, Fri", "2h 0min"), listOf(value(config, "Repeat"), value(config, "Duration")))
            // departure mode: comfort level and maximum duration instead of the duration
            config.findViewById<View>(R.id.departureTimeRadioButton).performClick()
            click(config.recyclerView, "Comfort level")
            val comfort = dialog<SeekBarDialog>(config, "COMFORT_LEVEL")
            comfort.seekBar.progress = 8
            save(comfort)
            click(config.recyclerView, "Maximum duration")
            val max = dialog<TimePickerDialog>(config, "MAX_HEAT_DURATION")
            max.timePicker.hour = 1
            max.timePicker.minute = 30
            save(max)
            config.findViewById<View>(R.id.saveButton).performClick()
        }
        // Monday bit 0 plus Friday bit 4 gives repeat 17, 07:15 gives departure 435 (7*60+15), and
        // 1 h 30 gives maxDuration 5400 s; in departure mode the type is smart and there is no
        // duration.
        assertEquals("""{"repeat":17,"type":"smart","departure":435,"maxDuration":5400,"comfortLevel":8,"enabled":true}""",
            lastUpload().getJSONArray("timers").getJSONObject(0).toString())
    }

    /** A time dialog open while the screen turns comes back with its range and sets its value. */
    @Test
    fun aTimeDialogIsKeptWhenTheScreenTurns() = inZone("UTC") {
        val list = openList(JSONArray().put(JSONObject("""{"repeat":1,"type":"simple","start":600,"duration":1800,"enabled":true}""")))
        click(list.timerRecycler, "10:00 Heater")
        // The config screen is built through its controller so that recreate can rebuild it as a
        // screen rotation does.
        val controller = Robolectric.buildActivity(TimerConfig::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup()
        click(controller.get().recyclerView, "Duration")
        // This first lookup runs the pending transaction, so the dialog is attached before the
        // activity is recreated.
        dialog<TimePickerDialog>(controller.get(), "TIME_DURATION")
        controller.recreate()
        // After recreate the dialog is found again under the same tag; the 3 h set on it still
        // comes out as 2 h, so its range came back too.
        val duration = dialog<TimePickerDialog>(controller.get(), "TIME_DURATION")
        duration.timePicker.hour = 3
        save(duration)
        assertEquals("2h 0min", value(controller.get(), "Duration"))
    }

    @Test
    fun rowsShowTheirTimerAndTheSwitchAndASwipeUploadTheRowsOutput() = inZone("UTC") {
        // OUTH gets a one-off 10:00 timer of 90 min and a departure at 11:40 from Monday to
        // Friday; openList adds the daily 05:00 OUTV timer, so the list has three rows.
        val list = openList(JSONArray()
            .put(JSONObject("""{"repeat":0,"type":"simple","start":600,"duration":5400,"enabled":true,"location":{"lat":48.1}}"""))
            .put(JSONObject("""{"repeat":31,"type":"smart","start":700,"maxDuration":3600,"comfortLevel":5,"enabled":true}""")))
        layout(list.timerRecycler)
        // Each row's texts in layout order: time and output, duration or mode, days.
        val rows = (0 until 3).map { texts((list.timerRecycler.findViewHolderForAdapterPosition(it) as TimerViewHolder).rowLayout) }
        // OUTV: start 300 = 05:00, 600 s = 10min, repeat 127 = all seven days; row 1: 600 = 10:00,
        // 5400 s = 1h 30min, repeat 0 = Only once; row 2: 700 = 11:40, the mode in place of a
        // duration, and 31 = JSON bits 0 to 4.
        assertEquals(listOf("05:00 Ventilation", "(10min)", "Mon, Tue, Wed, Thu, Fri, Sat, Sun"), rows[0])
        assertEquals(listOf("10:00 Heater", "(1h 30min)", "Only once"), rows[1])
        assertEquals(listOf("11:40 Heater", "(Departure time)", "Mon, Tue, Wed, Thu, Fri"), rows[2])

        (list.timerRecycler.findViewHolderForAdapterPosition(1) as TimerViewHolder).switchControl.isChecked = false
        // Turning off row 1's switch uploads the whole OUTH list at once: the 10:00 timer now
        // disabled and the departure timer still on.
        assertEquals(listOf(false, true), lastUpload().getJSONArray("timers").let { t -> (0 until t.length()).map { t.getJSONObject(it).getBoolean("enabled") } })

        cloud.log.clear()
        // Swiping row 0 deletes the only OUTV timer, so OUTV is uploaded with an empty list and
        // only the two OUTH timers stay.
        list.swipeHelper.onSwiped(list.timerRecycler.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        assertEquals("""{"output":"V","timers":[]}""", lastUpload().toString())
        assertEquals(listOf("OUTH", "OUTH"), list.timers.map { it.title })
        // a swipe that ends after the list changed names no row
        layout(list.timerRecycler)
        val row = list.timerRecycler.findViewHolderForAdapterPosition(0)!!
        // After notifyDataSetChanged the held row has no adapter position until the next layout,
        // so the swipe below must change nothing.
        list.timerRecycler.adapter!!.notifyDataSetChanged()
        list.swipeHelper.onSwiped(row, ItemTouchHelper.LEFT)
        assertEquals(listOf("OUTH", "OUTH"), list.timers.map { it.title })
    }

    @Test
    fun aControlTimerReadsBackFromAParcelInTheOrderItIsWritten() {
        // Every field differs from its default and 0x55 sets alternate bits, so a field read back
        // in the wrong order shows up.
        val timer = ControlTimer(3, "OUTH", "Heater").apply {
            type = 1; time = 1234567890123L; duration = 5400; repeat = 0x55; maxDuration = 3600; comfortLevel = 7
            latitude = 48.1; longitude = 11.5; description = "Main St"; enabled = false
        }
        val parcel = Parcel.obtain()
        timer.writeToParcel(parcel, 0)
        // The parcel is rewound, or createFromParcel would start reading after the written data.
        parcel.setDataPosition(0)
        val read = ControlTimer.CREATOR.createFromParcel(parcel)
        val fields = { t: ControlTimer -> listOf(t.timerId, t.title, t.subtitle, t.type, t.time, t.duration, t.repeat, t.maxDuration, t.comfortLevel, t.latitude, t.longitude, t.description, t.enabled) }
        assertEquals(fields(timer), fields(read))
    }

    @Test
    fun weekdaysFollowTheLocalesWeek() {
        val before = Locale.getDefault()
        try {
            // Sunday = bit 0, Saturday = bit 6
            Locale.setDefault(Locale.US)
            // 65 sets bits 0 and 6; a US week starts on Sunday, so Sun comes first, and a UK week
            // starts on Monday, so Sat comes before Sun.
            assertEquals("Sun, Sat", formatWeekdays(65))
            Locale.setDefault(Locale.UK)
            assertEquals("Sat, Sun", formatWeekdays(65))
            // 10 sets bits 1 and 3: Monday and Wednesday.
            assertEquals("Mon, Wed", formatWeekdays(10))
            // No day set means a one-off timer.
            assertEquals(app.getString(R.string.addTimerPage_OnlyOnce), formatWeekdays(0))
        } finally {
            // Restores the default locale, so other tests keep theirs.
            Locale.setDefault(before)
        }
    }

    /**
     * Measures the list at a fixed 1000 by 3000 px and lays it out, so its rows exist as child
     * views; without a layout childCount is 0 and findViewHolderForAdapterPosition finds nothing.
     */
    fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 3000)
    }

    /** Clicks the row that shows [title]. */
    fun click(rv: RecyclerView, title: String) {
        // Rows exist only after a layout; first throws if no row shows the title.
        layout(rv)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(title) }.performClick()
    }

    /**
     * Reads the shown value of the config parameter named [title] from the screen's list model;
     * the first match wins.
     */
    fun value(config: TimerConfig, title: String) = config.listModel.let { m -> (m.value as List<*>).map { it as Parameter }.first { it.name == title }.value }

    /**
     * Runs pending fragment transactions first, since a dialog shown by a click is only added to
     * the fragment manager then; the cast throws if the tag is missing or names another type.
     */
    inline fun <reified T : DialogFragment> dialog(config: TimerConfig, tag: String): T {
        config.supportFragmentManager.executePendingTransactions()
        return config.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Clicks the dialog's positive button, then settles briefly so the config screen takes the new
     * value.
     */
    fun save(dialog: DialogFragment) {
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(50)
    }

    /**
     * Lists an object as key=value strings sorted by key, so two objects with the same fields
     * compare equal whatever their key order.
     */
    fun sorted(o: JSONObject) = o.keys().asSequence().sorted().map { it + "=" + o.get(it) }.toList()

    /**
     * Waits for a timers2 request and parses the body of the newest one; a log line is method,
     * path and body, so the space after timers2 marks where the body starts.
     */
    fun lastUpload(): JSONObject {
        settle { cloud.log.any { it.contains("/device/$HEATER/timers2 ") } }
        return JSONObject(cloud.log.last { it.contains("/device/$HEATER/timers2 ") }.substringAfter("timers2 "))
    }

    /** The timer list of a stored heater whose OUTH output holds [timers] (OUTV holds one more). */
    fun openList(timers: JSONArray): TimerListFragment {
        val state = heaterState()
        state.getJSONArray("outputs").getJSONObject(0).put("timers", timers)
        state.getJSONArray("outputs").put(JSONObject("""{"line":"OUTV","name":"","type":"ventilation","state":"OFF",
            "timers":[{"repeat":127,"type":"simple","start":300,"duration":600,"enabled":true}]}"""))
        registeredClient()
        // Marks the client as ok for the heater, as the cloud refuses timers2 and the other device
        // calls for any other status.
        cloud.addHeater(HEATER, "0815", state).clients[clientId] = "ok"
        repo.updateDevice(Device().apply { id = 0; deviceId = HEATER; name = "Van"; checkId = "0815"; localStatus = "ok"; jsonString = state.toString() })
        // Waits until the stored device holds exactly this state before the list reads it.
        settle { repo.findDevice(HEATER)?.jsonString == state.toString() }
        return Robolectric.buildActivity(TimerListFragment::class.java, Intent().putExtra("deviceId", HEATER)).setup().get()
    }

    /**
     * The cloud's timers for the first output, OUTH, as the last upload left them.
     */
    fun timers(): JSONArray = cloud.heaters[HEATER]!!.state.getJSONArray("outputs").getJSONObject(0).getJSONArray("timers")

    /** Runs the TimerConfig that [list] started, lets [act] close it and hands its result back to the list. */
    fun finish(list: TimerListFragment, act: (TimerConfig) -> Unit): ControlTimer {
        // Takes the request the list made when it started the config screen.
        val request = shadowOf(list).nextStartedActivityForResult
        val config = Robolectric.buildActivity(TimerConfig::class.java, request.intent).setup().get()
        act(config)
        settle(200)
        // act must have made the screen finish, or there would be no result to hand on.
        assertTrue(config.isFinishing)
        val result: Intent = shadowOf(config).resultIntent
        // Delivers the result code and intent to the list, as the system does when the started
        // screen returns.
        shadowOf(list).receiveResult(request.intent, shadowOf(config).resultCode, result)
        // The result carries the saved ControlTimer under the key timer.
        return result.getParcelableExtra("timer")!!
    }

    /** A heater associated to a registered client, stored as the add page stores it; the app's full fetch makes it "ok". */
    fun launchWithStoredHeater(): MainActivity {
        pastFirstRun()
        registeredClient()
        cloud.addHeater(HEATER, "0815", heaterState()).clients[clientId] = "ok"
        // Stored with the status new; the app's full fetch changes it to ok, and the settle below
        // waits for that and for the page's view.
        storedDevice(HEATER, "new", checkId = "0815")
        val main = launch().get()
        settle { repo.findDevice(HEATER)?.localStatus == "ok" && main.advancedViewFragment?.currentFragment?.view != null }
        return main
    }

    companion object {
        const val HEATER = "4711"
    }
}
