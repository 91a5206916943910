/*
 * Checks app.heater.util's top-level helpers on JSON built in place. They cover the alarm level
 * codes, when an input counts as active under the heater's alarms state, and whether IN1 or IN2
 * holds an alarm input. They also cover the lookup of an input by line, the seconds-to-text
 * formatter and the network check without a Context.
 */
package app.heater.util

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The input and alarm rules the device page's buttons and labels rest on, and the run-time text. */
class HeaterUtilsTest {
    /**
     * Builds one input entry with the four keys the helpers read.
     */
    fun input(line: String, state: String, activeState: Int, level: Int): JSONObject =
        JSONObject().put("line", line).put("state", state).put("activestate", activeState).put("alarmlevel", level)

    @Test
    fun inputsAreActiveAtTheirActiveLevelAndAlarmInputsNotWhileArmed() {
        // alarm level codes: 16 alarm, 32 24h, anything else an indicator
        assertTrue(matchesLevelType("alarm", 16))
        assertTrue(matchesLevelType("24h", 32))
        assertTrue(matchesLevelType("indicator", 0))
        assertFalse(matchesLevelType("indicator", 16))
        assertFalse(matchesLevelType("alarm", 32))

        // An input is active when its state matches its activestate: HIGH with 1, LOW with 0.
        assertTrue(isInputActive(input("IN1", "HIGH", 1, 0), "OFF"))
        assertTrue(isInputActive(input("IN1", "LOW", 0, 0), "OFF"))
        assertFalse(isInputActive(input("IN1", "LOW", 1, 0), "OFF"))
        // An entry without a line is not active, even though its state matches.
        assertFalse(isInputActive(JSONObject().put("state", "HIGH").put("alarmlevel", 0), "OFF"))
        assertTrue(isInputActive(input("IN1", "HIGH", 1, 16), "ALARM"))
        // Under ON an alarm-level input is not active, though it is under ALARM. A level-0 input
        // stays active under ON.
        assertFalse(isInputActive(input("IN1", "HIGH", 1, 16), "ON"))
        assertTrue(isInputActive(input("IN1", "HIGH", 1, 0), "ON"))

        // an alarm input (level 16) on IN1 or IN2 only
        assertTrue(hasActiveAlarm(JSONArray().put(input("IN1", "LOW", 1, 0)).put(input("IN2", "LOW", 1, 16))))
        // Level 32 on IN1 and level 16 on IN3 both fall outside the rule. The true case before
        // shows that a level-16 input on IN2 counts even when LOW against activestate 1.
        assertFalse(hasActiveAlarm(JSONArray().put(input("IN1", "HIGH", 1, 32)).put(input("IN3", "HIGH", 1, 16))))
        // A line that isn't found gives an empty object, not null.
        assertEquals(JSONObject().toString(), findInput(JSONArray().put(input("IN1", "LOW", 1, 0)), "IN2").toString())
    }

    @Test
    fun durationsAreShownInHoursAndMinutes() {
        // The input is seconds in a string: 5430 s is 90 min, shown as 1h 30min.
        assertEquals("1h 30min", formatDuration("5430"))
        assertEquals("2h 0min", formatDuration("7200"))
        assertEquals("5min", formatDuration("300"))
        // Leftover seconds are dropped and a zero hour part is left out, so 59 gives 0min.
        assertEquals("0min", formatDuration("59"))
        assertEquals("", formatDuration(""))
    }

    @Test
    fun withoutAContextThereIsNoNetwork() {
        // A null Context gives false.
        assertFalse(isNetworkConnected(null))
    }
}
