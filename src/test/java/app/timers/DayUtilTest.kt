package app.timers

import org.junit.Assert.assertEquals
import org.junit.Test
import ralvarel.webasto.activities.FenreroTimers
import java.util.Calendar

/** The BLE day keys: Monday-first indices and Calendar weekdays, Sunday's wrap included (J12 runs Monday/Tuesday). */
class DayUtilTest {
    @Test
    fun dayKeysRunMondayToSundayAndMeetCalendarWeekdays() {
        val keys = listOf("timer_mo", "timer_tu", "timer_we", "timer_th", "timer_fr", "timer_sa", "timer_su")
        assertEquals((1..7).toList(), keys.map { DayUtil.dayIndex(it) })
        assertEquals(keys, (1..7).map { DayUtil.dayName(it) })
        assertEquals(listOf(Calendar.MONDAY, Calendar.SUNDAY), listOf(DayUtil.indexOf("timer_mo"), DayUtil.indexOf("timer_su")))
        assertEquals(listOf(0, -1), listOf(DayUtil.dayIndex("air_state"), DayUtil.indexOf("air_state")))
        // and back: a Calendar's Sunday is day 7, its Monday day 1
        val sunday = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) }
        val monday = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        assertEquals(listOf(7, 1), listOf(FenreroTimers.toIsoWeekday(sunday), FenreroTimers.toIsoWeekday(monday)))
    }
}
