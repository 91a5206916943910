/*
 * Routes a tap on a view to one of three actions picked by mode. Mode 0 opens the TimerConfig
 * screen for a timer of a TimerListFragment, mode 1 connects to a device chosen in a
 * DeviceListDialog, and mode 2 opens the editor dialog for one setting of the timer being
 * configured. The four-argument constructor takes mode from the caller, while the
 * TimerConfigAdapter constructor fixes mode 2. data must be of the type its mode casts it to, and
 * index selects the timer, list item or setting row.
 */
package app.background

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import app.dialog.DeviceListDialog
import app.dialog.SeekBarDialog
import app.dialog.TimePickerDialog
import app.dialog.WeekdayDialogFragment
import app.timer.ui.Parameter
import app.timer.ui.SettingAdapter
import app.timer.ui.SettingItem
import app.timer.ui.TimerConfigAdapter
import com.google.android.material.snackbar.Snackbar
import ralvarel.webasto.ControlTimer
import ralvarel.webasto.R
import ralvarel.webasto.TimerListFragment
import ralvarel.webasto.activities.TimerConfig
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class TimerClickListener : View.OnClickListener {
    val mode: Int
    val data: Any
    val index: Int

    /**
     * Mode 0 expects a TimerListFragment as data, and mode 1 expects a DeviceListDialog.
     */
    constructor(data: Any, context: Any, index: Int, mode: Int) {
        this.mode = mode
        this.data = data
        this.index = index
    }

    constructor(data: TimerConfigAdapter, index: Int) {
        this.mode = 2
        this.data = data
        this.index = index
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val fragment = data as TimerListFragment
                // The guards run in order: negative index, missing device JSON, unparsable JSON,
                // no timers. Each one ends the tap silently; a parse error is only logged.
                if (index < 0) {
                    return
                }

                val deviceJsonObject: JSONObject
                val deviceString = fragment.device.jsonString
                if (deviceString == null) return
                try {
                    deviceJsonObject = JSONObject(deviceString)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }

                if (fragment.timers.size == 0
                        || index > fragment.timers.size) return
                val location = deviceJsonObject.optJSONObject("location")
                // A missing temperature falls back to "-C", and a missing location object leaves
                // the intent without a location extra.
                val temperature = deviceJsonObject.optString("temperature", "-C")

                // If TimerConfig is already in the task, the activities above it are closed and
                // that instance receives the intent instead of a new one being created.
                val ctIntent = Intent(fragment, TimerConfig::class.java)
                ctIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                ctIntent.putStringArrayListExtra("control_lines", fragment.lineIds)
                ctIntent.putStringArrayListExtra("control_names", fragment.lineNames)
                ctIntent.putExtra("temperature", temperature)
                if (location != null)
                    ctIntent.putExtra("location", location.toString())
                ctIntent.putExtra("timer", fragment.timers[index] as Parcelable)
                // Request code 300 identifies this launch when the result comes back to the
                // fragment.
                fragment.startActivityForResult(ctIntent, 300)
            }
            1 -> {
                val deviceDialog = data as DeviceListDialog

                val bleWrapper = deviceDialog.dismissListener
                // fails if the listener was never set
                deviceDialog.activityCallback!!
                // The progress indicator is looked up inside the tapped view and is shown only if
                // that view contains one.
                val settingProgress = v.findViewById<View>(R.id.settingProgress)
                if (settingProgress != null)
                    settingProgress.visibility = View.VISIBLE
                val recyclerView = deviceDialog.deviceList
                // The item is read from the dialog list's SettingAdapter at the tapped index; its
                // summary holds the address used to connect.
                val item = (recyclerView.adapter as SettingAdapter).items[index] as SettingItem?
                val address: String
                if (item != null) {
                    address = item.summary
                    // Scanning stops before connect is called. Meanwhile the dialog title changes
                    // to the address, and the wrapper takes the dialog's subtitle as the device
                    // name.
                    bleWrapper.stopScan()

                    deviceDialog.title = address
                    bleWrapper.deviceName = deviceDialog.subtitle
                    bleWrapper.connect(address)
                }
            }
            else -> {
                val adapter = data as TimerConfigAdapter
                val activity = adapter.timerConfig
                val timer = adapter.timers[index] as Parameter
                var selectedTimer: ControlTimer
                val calendar = activity.calendar
                // Parameter.index chooses the setting to edit; any value outside 0 to 5 does
                // nothing.
                when (timer.index) {
                    0 -> {
                        selectedTimer = activity.selectedTimer
                        val migrationTime = selectedTimer.time
                        // activity.calendar belongs to the activity and is overwritten here with
                        // the timer's start time, so the time can be split into hour and minute.
                        calendar.time = Date(migrationTime)
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val minute = calendar.get(Calendar.MINUTE)
                        val dialog = TimePickerDialog(hour, minute,
                                activity.getString(R.string.start_time))
                        // savedHour is set to 0, 2 and 4 for settings 0, 2 and 4, always the same
                        // number as the Parameter index.
                        dialog.savedHour = 0
                        dialog.show(activity.supportFragmentManager, "TIME_START")
                    }
                    1 -> {
                        selectedTimer = activity.selectedTimer
                        val freq = selectedTimer.time
                        calendar.time = Date(freq)
                        val message = activity.getString(R.string.repeat_noun)
                        selectedTimer = activity.selectedTimer
                        val repeats = selectedTimer.repeat
                        val weekdayDialogFragment = WeekdayDialogFragment()

                        weekdayDialogFragment.title = message
                        // The repeat mask is read from the timer's repeat field.
                        weekdayDialogFragment.daysMask = repeats
                        // The weekday dialog is shown under the tag "TIME_START", the same tag as
                        // the start-time picker.
                        weekdayDialogFragment.show(activity.supportFragmentManager, "TIME_START")
                    }
                    2 -> {
                        selectedTimer = activity.selectedTimer
                        val seconds = selectedTimer.duration
                        // Seconds are split into whole hours and remaining minutes, and leftover
                        // seconds are dropped; for example, 5430 gives 1 h and 30 min.
                        val hr = seconds / 3600
                        val mins = (seconds - hr * 3600) / 60
                        val title = activity.getString(R.string.duration)
                        val timePickerDialog = TimePickerDialog(hr, mins, title)
                        selectedTimer = activity.selectedTimer
                        val type = selectedTimer.title

                        // Timers titled OUTH or OUTV are limited to between 5 minutes and 2 hours
                        // (300 to 7200 seconds); all other timers are limited to between 1 minute
                        // and 24 hours (60 to 86400 seconds).
                        timePickerDialog.maxSeconds = if (type == "OUTH" || type == "OUTV") 2 * 3600 else 86400
                        selectedTimer = activity.selectedTimer
                        val type2 = selectedTimer.title
                        timePickerDialog.minSeconds = if (type2 == "OUTH" || type2 == "OUTV") 5 * 60 else 60
                        timePickerDialog.savedHour = 2
                        timePickerDialog.show(activity.supportFragmentManager, "TIME_DURATION")
                    }
                    3 -> {
                        val location = activity.location
                        // The map opens only when the activity's location has both coordinates;
                        // otherwise the tap does nothing.
                        if (location.hasLatitude && location.hasLongitude) {
                            // A geo URI with a q query marks the point with the encoded label.
                            // Locale.ENGLISH keeps '.' as the decimal separator, and %f writes six
                            // decimals, giving for example q=48.137154,11.576124(label).
                            val uri = Uri.parse(String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", location.latitude, activity.location.longitude, Uri.encode(activity.resources.getString(R.string.location_condition))))
                            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                            mapIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            try {
                                activity.startActivity(mapIntent)
                            } catch (e: ActivityNotFoundException) {
                                // When no app can handle the geo URI, a long snackbar with a dark
                                // blue background and white text shows the maps_not_found message
                                // instead.
                                val snackbar = Snackbar.make(activity.window.decorView.rootView,
                                        activity.resources.getText(R.string.maps_not_found), Snackbar.LENGTH_LONG)
                                val snackbarLayout = snackbar.view
                                snackbarLayout.setBackgroundColor(activity.resources.getColor(R.color.dark_blue))
                                val textView = snackbarLayout.findViewById<View>(R.id.snackbar_text) as TextView
                                textView.setTextColor(Color.WHITE)
                                snackbar.show()
                            }

                        }
                    }
                    4 -> {
                        selectedTimer = activity.selectedTimer
                        val seconds = selectedTimer.maxDuration
                        // This uses the same split as the duration setting, so a maxDuration of
                        // 7200 gives 2 h 0 min; unlike the duration picker, no minimum or maximum
                        // bound is set here.
                        val h = seconds / 3600
                        val m = (seconds - h * 3600) / 60
                        val timePickerDialog1 = TimePickerDialog(h, m,
                                activity.getString(R.string.duration))
                        timePickerDialog1.savedHour = 4
                        timePickerDialog1.show(activity.supportFragmentManager, "MAX_HEAT_DURATION")
                    }
                    5 -> {
                        val comfortLevelTitle = activity.getString(R.string.comfort_level)
                        val comfortLevelMessage = activity.getString(R.string.comfort_level_help)
                        selectedTimer = activity.selectedTimer
                        val comfortLevel = selectedTimer.comfortLevel
                        val seekBarDialog = SeekBarDialog()

                        seekBarDialog.title = comfortLevelTitle
                        seekBarDialog.message = comfortLevelMessage
                        // Comfort level is edited on a 1 to 10 scale, starting from the timer's
                        // comfortLevel field.
                        seekBarDialog.min = 1
                        seekBarDialog.max = 10
                        seekBarDialog.progress = comfortLevel
                        seekBarDialog.show(activity.supportFragmentManager, "COMFORT_LEVEL")
                    }
                }
            }
        }
    }
}
