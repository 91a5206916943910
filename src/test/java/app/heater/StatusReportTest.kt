/*
 * Feeds StatusReport.buildStatusJson maps of raw BLE values keyed by name and checks the JSON it
 * returns: the h1 heater section, the top-level temperature and the per-day timer list. The values
 * helper turns each list of ints into a ByteArray, so each case states its bytes as small numbers.
 * The tests share no state.
 */
package app.heater

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

/** The device JSON that StatusReport builds from the heater's raw BLE values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatusReportTest {
    /**
     * Each Int is narrowed with toByte. As with associate, a key given twice keeps its last pair.
     */
    private fun values(vararg pairs: Pair<String, List<Int>>): Map<String, ByteArray> =
        pairs.associate { (key, bytes) -> key to ByteArray(bytes.size) { bytes[it].toByte() } }

    @Test
    fun theHeaterSectionFollowsTypeModeAndOffsets() {
        // h1_available 2 makes an air heater and air_mode 2 boost, so the setpoint comes from
        // air_setpoint_boost: 80 - 50 = 30. temp_int 71 gives 71 - 50 = 21 °C.
        val air = StatusReport.buildStatusJson(values(
            "h1_available" to listOf(2), "air_mode" to listOf(2), "air_setpoint" to listOf(70), "air_setpoint_boost" to listOf(80),
            "temp_int" to listOf(71), "voltage" to listOf(0x31, 0x38), "air_state" to listOf(1), "air_state_real" to listOf(1),
            "air_level" to listOf(3), "air_duration" to listOf(30), "air_max_duration" to listOf(120), "air_interlock" to listOf(1)))
        val h1 = air.getJSONObject("h1")
        assertEquals(listOf("air", "boost", 30, 21, 1, 1, 3, 30, 120, 1),
            listOf(h1["type"], h1["mode"], h1["setpoint"], h1["temperature"], h1["state"], h1["state_real"], h1["level"],
                h1["default_duration"], h1["max_duration"], h1["interlock"]))
        // The expectation is built with String.format in the default locale rather than written as
        // a literal, so it carries whatever decimal separator that locale uses.
        assertEquals(String.format("%.1f", 12.6), h1["voltage"])
        // a water heater reads the water keys; eco takes the eco setpoint
        val water = StatusReport.buildStatusJson(values("h1_available" to listOf(1), "water_mode" to listOf(3),
            "air_setpoint_eco" to listOf(65), "water_state" to listOf(1), "air_state" to listOf(0), "water_interlock" to listOf(0)))
        // water_mode 3 reads as eco, so the setpoint is air_setpoint_eco 65 - 50 = 15. State 1
        // comes from water_state, although air_state is 0, and interlock 0 comes from
        // water_interlock.
        assertEquals(listOf("water", "eco", 15, 1, 0), water.getJSONObject("h1").let {
            listOf(it["type"], it["mode"], it["setpoint"], it["state"], it["interlock"]) })
        // no heater: no section; an absent reading is -1 (temperature -51)
        val none = StatusReport.buildStatusJson(values("h1_available" to listOf(0)))
        assertFalse(none.has("h1"))
        // With temp_int missing, the raw reading counts as -1, and -1 - 50 = -51.
        assertEquals(-51, none.getInt("temperature"))
    }

    @Test
    fun timersListTheSetSlotsOfEachDayWithTheirFlags() {
        // There are 21 flags, three per day from Monday: slot s of day d sits at (d - 1) * 3 + s.
        // So indices 0 and 2 are Monday's slots 0 and 2, and index 7 is Wednesday's slot 1.
        val flags = MutableList(21) { 0 }.apply { this[0] = 1; this[2] = 1; this[7] = 2 }
        // Each day key holds three hour/minute pairs, and a 0, 0 pair is an empty slot. So Tuesday
        // is left out of the list, and Monday lists only 06:30 and 22:05.
        val json = StatusReport.buildStatusJson(values("timer_mo" to listOf(6, 30, 0, 0, 22, 5),
            "timer_tu" to listOf(0, 0, 0, 0, 0, 0), "timer_we" to listOf(0, 0, 0, 1, 0, 0), "activated_timers" to flags))
        val days = json.getJSONArray("timers")
        assertEquals(listOf("timer_mo", "timer_we"), (0 until days.length()).map { days.getJSONObject(it).getString("day") })
        val monday = days.getJSONObject(0)
        assertEquals(1, monday.getInt("day-index"))
        val slots = monday.getJSONArray("day-timers")
        assertEquals(listOf(listOf(0, 6, 30, 1), listOf(2, 22, 5, 1)), (0 until slots.length()).map { slots.getJSONObject(it) }
            .map { listOf(it["timer-index"], it["hour"], it["minute"], it["enabled"]) })
        // Read in UTC, the slot's timestamp falls on a Monday at the slot's own hour and minute.
        val start = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = slots.getJSONObject(0).getLong("timestamp") }
        assertEquals(listOf(Calendar.MONDAY, 6, 30), listOf(start[Calendar.DAY_OF_WEEK], start[Calendar.HOUR_OF_DAY], start[Calendar.MINUTE]))
        // Wednesday's 00:01 in slot 1 carries the flag of its own slot (2 is not "enabled" for the count)
        assertEquals(2, days.getJSONObject(1).getJSONArray("day-timers").getJSONObject(0).getInt("enabled"))
        // The count takes only flags equal to 1, which are Monday's two; Wednesday's 2 is not
        // counted.
        assertEquals(2, json.getInt("timer-count"))
    }
}
