/*
 * Helpers that read a device's JSON inputs and outputs to decide alarm and output states, and
 * format durations and weekday bitmasks for display. They also keep a per-device location-services
 * flag in preferences and send it through the API client, check connectivity, and render QR
 * bitmaps. Lookups by "line" return an empty JSONObject when nothing matches, so callers read
 * fields with opt defaults. Alarm level codes are interpreted only through matchesLevelType, which
 * hasActiveAlarm and isInputActive share.
 */
package app.heater.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.DisplayMetrics
import app.device.Device
import app.preferences.AppPreferences
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import com.google.zxing.qrcode.QRCodeWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

/**
 * Returns true at the first IN1 or IN2 entry whose alarmlevel is 16; getString and getInt throw
 * JSONException if an entry lacks "line" or "alarmlevel".
 */
fun hasActiveAlarm(inputs: JSONArray): Boolean {
    for (i in 0 until inputs.length()) {
        val input = inputs.getJSONObject(i)
        val inputName = input.getString("line")
        val alarmLevel = input.getInt("alarmlevel")

        if (
            (inputName == "IN1" && matchesLevelType("alarm", alarmLevel)) ||
            (inputName == "IN2" && matchesLevelType("alarm", alarmLevel))
        ) return true
    }
    return false
}

/**
 * Any line not listed, including an unknown one, gets the heater label.
 */
fun outputLabel(outLine: String): String {
	var outName = WebastoApplication.instance.getString(R.string.heater)

	when (outLine) {
		"OUTH",
		"OUT1",
		"OUTI",
		-> outName = WebastoApplication.instance.getString(R.string.heater)
		"OUTV" -> outName = WebastoApplication.instance.getString(R.string.newRemoteListItemPage_DefaultOutNameVent)
		"OUTA" -> outName = WebastoApplication.instance.getString(R.string.geofence)
	}
	return outName
}

fun setLocationServices(deviceId: String, state: Boolean) {

	val lstate = if (state) "ON" else "OFF"

	val prefs = AppPreferences.getInstance()
	// The key "locationServices" + deviceId is shared with isLocationServicesOn and
	// isLocationSupported, which also recognise the value "UNSUPPORTED".
	prefs["locationServices" + deviceId] = lstate
	val requestBody = JSONObject()
	try {
		requestBody.put("dev_id", deviceId)
		requestBody.put("state", lstate)
	} catch (e: JSONException) {
		e.printStackTrace()
	}
	// The preference is already written at this point, whatever becomes of the queued request.
	WebastoApplication.instance.apiClient.enqueue(36, "", requestBody.toString())

}

/**
 * With no stored value this reports on; any stored value other than "ON", including "UNSUPPORTED",
 * reports off.
 */
fun isLocationServicesOn(deviceId: String): Boolean {
	val prefs = AppPreferences.getInstance()
	if (prefs.contains("locationServices" + deviceId)) {
		val state = prefs.getString("locationServices" + deviceId)
		if ("ON" == state) return true
		if ("OFF" == state) return false
		return false
	}
	return true
}

/**
 * Supported only when a value is stored and it is not "UNSUPPORTED", so a device never set reads
 * as unsupported here while isLocationServicesOn reads it as on.
 */
fun isLocationSupported(deviceId: String): Boolean {
	val prefs = AppPreferences.getInstance()
	if (prefs.contains("locationServices" + deviceId)) {
		if ("UNSUPPORTED" == prefs.getString("locationServices" + deviceId)) return false
		return true
	}
	return false
}

val outputLines: Array<String> = arrayOf(
    "OUTH",
    "OUTV",
    "OUT1",
    "OUT2"
)

fun Device.acknowledgeAlarm(inputId: String) {
    val inputs = this.inputs
    val devId: String = this.deviceId

    val input1 = findInput(inputs, "IN$inputId")
    val in1State = input1.optString("state", "")
    val in1ActiveState = input1.optInt("activestate", -1)
    val alarms = this.parsedJson.optString("alarms")
    val input = findInput(inputs, "IN$inputId")

    // Sends "ACK <id>" with request code 5 only for an active input; a missing input yields an
    // empty object with activestate -1, so nothing is sent.
    if (isInputActive(input, alarms)) {
        WebastoApplication.instance.apiClient.enqueue(
            5,
            devId,
            "ACK $inputId"
        )
    }
}

fun findInput(inputs: JSONArray, ipName: String): JSONObject {
    for (i in 0 until inputs.length()) {
        val input = inputs.getJSONObject(i)
        val ipLine = input.getString("line")
        if (ipLine == ipName) return input
    }
    return JSONObject()
}

/**
 * For example, activestate 1 with state "HIGH" is active, but when alarmsActive is "ON" and
 * alarmlevel is 16 the result is false anyway.
 */
fun isInputActive(input: JSONObject, alarmsActive: String): Boolean {
    val activeState = input.optInt("activestate", -1)
    val alarmLevel = input.optInt("alarmlevel", -1)
    val state = input.optString("state", "")

    // the input counts as active when its current level matches its configured active state
    val isActive = activeState == 1 && state == "HIGH"
            || activeState == 0 && state == "LOW"

    if ("ON" == alarmsActive) {
        val isAlarmDisabled = matchesLevelType("alarm", alarmLevel)
        if (isAlarmDisabled) return false
    }

    return isActive
}

/**
 * Returns the first output whose "line" equals outLine, else an empty object.
 */
fun getOutput(array: JSONArray, outLine: String): JSONObject {
    for (i in 0 until array.length()) {
        val output = array.optJSONObject(i)
        val aOutLine = output.optString("line")
        if (aOutLine == outLine) return output
    }
    return JSONObject()
}

/**
 * OUT1 and OUT2 are always available; any other line is available for an "air" heater, or a
 * "water" heater when isHWSupport is true.
 */
fun isOutputAvailable(outLine: String, heaterType: String, isHWSupport: Boolean): Boolean {
    return (outLine == "OUT1" || outLine == "OUT2")
            || ((outLine != "OUTH" || outLine != "OUTV")
            && (heaterType == "air" || heaterType == "water" && isHWSupport))
}

// alarm level codes: 16 = alarm, 32 = 24h, anything else = indicator
fun matchesLevelType(levelType: String, value: Int): Boolean {
    return when (value) {
        16 -> levelType == "alarm"
        32 -> levelType == "24h"
        else -> levelType == "indicator"
    }
}

/**
 * @param secondsToParse duration in seconds
 * @return formatted duration
 */
fun formatDuration(secondsToParse: String): String {
    if (secondsToParse == "") return secondsToParse

    // A non-numeric string throws NumberFormatException, and leftover seconds are dropped, so
    // "3725" gives 1h and (3725-3600)/60 = 2, i.e. "1h 2min", and "59" gives "0min".
    val seconds = secondsToParse.toInt()

    val hours = seconds / 3600
    val minutes = (seconds - hours * 3600) / 60

    return if (hours > 0) hours.toString() + "h " + minutes + "min" else minutes.toString() + "min"
}

/**
 * Bit (DAY_OF_WEEK - 1) marks a day, so bit 0 is Sunday and bit 6 Saturday; days start at the
 * locale's first weekday and roll wraps within the week, so with Monday first, days = 3 gives
 * "Mon, Sun".
 */
fun formatWeekdays(days: Byte): String {
    val cal = Calendar.getInstance()
    val shortWeekDayFormat: DateFormat = SimpleDateFormat("EEE", Locale.getDefault())
    cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek

    /* create formatted string representation of days for ui */
    var list = ""
    for (index in 0..6) {
        val dayMask = 1 shl cal[Calendar.DAY_OF_WEEK] - 1
        if (days.toInt() and dayMask == dayMask) {
            list = "$list${shortWeekDayFormat.format(cal.time)}, "
        }
        cal.roll(Calendar.DAY_OF_WEEK, 1)
    }

    //cut off the , if we have multiple days active
    if (list.length > 3) {
        list = list.substring(0, list.length - 2)
    }

    //if < 2 the list was empty. Display "once"
    if (list.length < 2) {
        list = WebastoApplication.instance.getString(R.string.addTimerPage_OnlyOnce)
    }

    return list
}

/**
 * Returns true at the first network with the INTERNET capability whose NetworkInfo reports
 * connected; a null context or absent service gives false.
 */
fun isNetworkConnected(context: Context?): Boolean {
        val cm =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        for (network in cm.allNetworks) {
            val networkCapabilities = cm.getNetworkCapabilities(network) ?: continue
            if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                continue
            val nwInfo = cm.getNetworkInfo(network)
            if (nwInfo != null && nwInfo.isConnected)
                return true
        }
        return false
}

fun createQrCode(activity: Activity, content: String) : Bitmap? {
    val dm = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(dm)
    val width = dm.widthPixels
    val height = dm.heightPixels
    // The square side is the smaller screen dimension less 70dp in pixels; for example 1080x1920
    // at density 3 gives 1080 - 210 = 870.
    var smallerDimension = if (width < height) width else height
    val padding = (70 * activity.resources.displayMetrics.density + 0.5f).toInt()
    smallerDimension -= padding

    var result: BitMatrix? = null
    try {
        result = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                    smallerDimension, smallerDimension
            )

    } catch (e: WriterException) {
        println(e.message)
    }
    // An encoding failure prints its message and returns null instead of a bitmap.
    if (result == null) return null

    val width3: Int = result.width
    val height3: Int = result.height
    val pixels = IntArray(width3 * height3)
        for (y in 0 until height3) {
                val offset = y * width3
                // Dark modules become opaque black (-0x1000000 is 0xFF000000), and light ones
                // 0xFFFFFF, whose alpha is zero in ARGB_8888.
                for (x in 0 until width3) pixels[offset + x] = if (result[x, y]) -0x1000000 else 0xFFFFFF
    }

    val bitmap: Bitmap? = Bitmap.createBitmap(width3, height3, Bitmap.Config.ARGB_8888)
    bitmap!!.setPixels(pixels, 0, width3, 0, 0, width3, height3)
    return bitmap
}
