/*
 * Lets the user pick a weekday and time for a heater timer, checks the choice against the timers
 * already stored on the heater, and returns the choice to the calling activity. onCreate reads the
 * launch extras, loads the default duration and the timer list from the status JSON built from
 * BleWrapper values, and fills the weekday spinner. Picking a day (onItemSelected) or a time
 * (onTimeChanged) updates the shared calendar, then enables or greys out Save by free slots and by
 * overlap with stored timers. Save or Remove puts the result on the launching intent and finishes
 * with result code 1.
 */
package ralvarel.webasto.activities

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.dialog.DialogResultListener
import ralvarel.webasto.R
import app.heater.BleWrapper
import app.heater.StatusReport
import java.text.DateFormat
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray
import androidx.core.view.ViewCompat
import app.insets.InsetsListener
import app.timers.DayUtil
import app.wrapper.TaggedWrapper

class TimerConfigFenrero : AppCompatActivity(), TimePicker.OnTimeChangedListener, View.OnClickListener, DialogResultListener, AdapterView.OnItemSelectedListener
{

    // Holds the chosen weekday and time; onClick sends it back on Save, and the overlap check
    // compares stored timers against it.
    lateinit var calendar: Calendar
    lateinit var dateButton: Button
    lateinit var timeButton: Button
    lateinit var timePicker: TimePicker
    // Set in onCreate from the status JSON; onItemSelected and onTimeChanged read it, so neither
    // may run before it is loaded.
    lateinit var fenreroTimers: JSONArray
    var weekday: String = ""
    // Stays -1 when creating a timer; when editing, it is the original timer's day in Calendar
    // DAY_OF_WEEK numbering (Sunday 1, Monday 2), matching the day computed in onItemSelected.
    var weekdayIndex: Int = -1
    var dayIndex: Int = -1
    // Slot limit from the launch extras, passed to DayUtil.hasFreeSlot on every day or time
    // change.
    var available = 3
    // Start of the timer being edited, from the "timer-timestamp" extra; stays -1 when that extra
    // is absent.
    var timestamp: Long = -1
    // Length of a heating run in minutes, turned into milliseconds for the overlap windows in
    // onTimeChanged.
    var defaultDuration = 30
    val secondsInDay = 86400
    val refreshCallback = TaggedWrapper(18, this)

    // Both dialog buttons only dismiss the dialog; onCancel does nothing.
    override fun onNegative(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onCancel(dialog: DialogFragment) {}

    // Every result goes back on the intent that started this activity, so the caller receives its
    // own extras plus the ones added here.
    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.saveButton ->
            {
                intent.putExtra("action", "timer-create")
                intent.putExtra("calendar", calendar)

                // When editing, "action" is overwritten and the original weekday and index go back
                // with the new calendar, so the caller can find the timer being replaced.
                if(intent.extras?.getString("edit-type") == "timer-edit")
                {
                    intent.putExtra("action", "timer-edit")
                    intent.putExtra("timer-weekday", weekday)
                    intent.putExtra("timer-day-index", dayIndex)
                }
                setResult(1, intent)
                finish()
            }
            // Remove returns the original weekday and index only; the calendar is not sent.
            R.id.removeButton ->
            {
                intent.putExtra("action", "timer-remove")
                intent.putExtra("timer-weekday", weekday)
                intent.putExtra("timer-day-index", dayIndex)

                setResult(1, intent)
                finish()
            }
            // The time button shows the picker and the date button hides it; neither changes the
            // chosen values.
            R.id.timeBtn ->
            {
                timePicker.visibility = View.VISIBLE
            }
            R.id.dateBtn ->
            {
                timePicker.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_config_fenrero)

        calendar = Calendar.getInstance(TimeZone.getDefault())
        dateButton = findViewById(R.id.dateBtn)
        timeButton = findViewById(R.id.timeBtn)
        timePicker = findViewById(R.id.timePicker)
        findViewById<Button>(R.id.saveButton).setOnClickListener(this)
        findViewById<Button>(R.id.removeButton).setOnClickListener(this)
        dateButton.setOnClickListener(this)
        timeButton.setOnClickListener(this)

        // Get extras from previous activity
        val extras = intent.extras ?: return

        // With no extras onCreate returns early, so the spinner, timers and Save checks are never
        // set up; a new timer hides Remove because there is nothing to delete.
        if(intent.extras?.getString("edit-type") == "timer-create")
        {
            findViewById<Button>(R.id.removeButton).visibility = View.GONE
        }
        else if(extras["edit-type"] == "timer-edit")
        {
            // The !! throws if an edit is launched without "timer-weekday".
            weekday = extras.getString("timer-weekday")!!
            weekdayIndex = extras.getInt("timer-weekday-index")
            dayIndex = extras.getInt("timer-day-index")
        }
        extras.getInt("timer-disposable-day")
        available = extras.getInt("timer-available")
        // An existing timestamp moves the calendar and picker to that time; otherwise the current
        // time is shown.
        if(extras["timer-timestamp"] != null)
        {
            timestamp = extras.getLong("timer-timestamp")
            calendar.time = Date(timestamp)
            updateDisplayedTime(timestamp)
        }
        else
        {
            updateDisplayedTime(calendar.time.time)
        }
        // The listener is added after the initial time is set, so setting the picker above does
        // not reach onTimeChanged while fenreroTimers is still unset.
        timePicker.setIs24HourView(true)

        timePicker.setOnTimeChangedListener(this)

        val lineSelect = findViewById<Spinner>(R.id.line_selection)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Calendar.MONDAY is 2, so Monday maps to spinner position 0 and Sunday (1) wraps to 6.
        val today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7

        var position = today

        // An edited timer's weekday overrides today; dayIndex is 1-based with Monday first, so
        // Monday 1 gives spinner position 0, the reverse of dayName(position + 1) in
        // onItemSelected.
        if(DayUtil.dayIndex(weekday) > 0)
        {
            position = DayUtil.dayIndex(weekday) - 1
        }

        adapter.add(getString(R.string.chooseRepeatPage_Monday))
        adapter.add(getString(R.string.chooseRepeatPage_Tuesday))
        adapter.add(getString(R.string.chooseRepeatPage_Wednesday))
        adapter.add(getString(R.string.chooseRepeatPage_Thursday))
        adapter.add(getString(R.string.chooseRepeatPage_Friday))
        adapter.add(getString(R.string.chooseRepeatPage_Saturday))
        adapter.add(getString(R.string.chooseRepeatPage_Sunday))

        // The status JSON gives "h1.default_duration" in minutes and a "timers" array of per-day
        // groups, each with a "day-timers" array of objects carrying a "timestamp".
        val wrapper: BleWrapper = BleWrapper.getBleWrapper()
        val heaterData = StatusReport.buildStatusJson(wrapper.values)

        defaultDuration = heaterData.getJSONObject("h1").getInt("default_duration")
        fenreroTimers = heaterData.getJSONArray("timers")

        lineSelect.adapter = adapter
        lineSelect.onItemSelectedListener = this
        // setSelection fires onItemSelected, which reads fenreroTimers, so the timers must be
        // loaded first.
        lineSelect.setSelection(position)
        wrapper.initialize(applicationContext, refreshCallback)

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.appbar),
            InsetsListener(28)
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.constraintLayout8),
            InsetsListener(29)
        )
    }

    // Moves the calendar to the chosen weekday, then greys out Save and shows a snackbar when that
    // day has no free slot, unless an edited timer already sits on that day.
    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long)
    {
        val saveBtn = findViewById<Button>(R.id.saveButton)

        // Only a new timer takes the spinner's day name; an edited timer keeps its original
        // weekday for the result.
        if(weekdayIndex == -1)
        {
            weekday = DayUtil.dayName(position + 1)
        }
        // Spinner position 0 is Monday, so position + 2 is the Calendar constant: Monday 0 gives
        // 2, Saturday 5 gives 7.
        calendar.set(Calendar.DAY_OF_WEEK, position + 2)

        val canCreate = DayUtil.hasFreeSlot(fenreroTimers, DayUtil.dayName(position + 1), available)

        if(!canCreate)
        {
            // Converts the position to DAY_OF_WEEK for comparing with weekdayIndex: Sunday (6)
            // gives 1, Tuesday (1) gives 3.
            val day = if(position == 6)
            {
                1
            }
            else
            {
                position + 2
            }
            // An edit can stay on a full day if it is the timer's own day, as that timer already
            // takes one of the slots.
            val canEdit = weekdayIndex != -1 && weekdayIndex == day

            if(!canEdit)
            {
                saveBtn.isEnabled = false
                saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.grey))
                // The snackbar needs a view to attach to; without one only the button is greyed
                // out.
                if(v?.rootView != null)
                {
                    val snackbar = Snackbar.make(v.rootView, getString(R.string.bt_max_slots_used), Snackbar.LENGTH_LONG)
                    val group = snackbar.view
                    val params = group.layoutParams as FrameLayout.LayoutParams
                    params.setMargins(10, 10, 10, 150)
                    group.layoutParams = params
                    group.setBackgroundColor(resources.getColor(R.color.dark_blue))
                    val snackbarText = group.findViewById<TextView>(R.id.snackbar_text)
                    snackbarText.setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }
            return
        }

        // With a free slot, Save is enabled here, and the time check below may disable it again.
        saveBtn.isEnabled = true
        saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.dark_blue))
        // The chosen time is checked again against the timers of the newly chosen day.
        onTimeChanged(timePicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    // Copies the picker time into the calendar, then disables Save when a new timer has no free
    // slot that day or the chosen start overlaps a stored timer on the same weekday.
    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minuteOfHour: Int) {
        val saveBtn = findViewById<Button>(R.id.saveButton)
        val seconds = hourOfDay * 3600 + minuteOfHour * 60

        if(seconds > secondsInDay) {
            val hour = secondsInDay / 3600
            val minute = secondsInDay / 60 - (hour * 60)
            setPickerTime(hour, minute)
        }

        if(seconds < 0) {
            setPickerTime(0, 0)
        }

        // Hour and minute are read from the picker, not from the arguments, so any correction made
        // just above is what ends up in the calendar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            calendar.set(Calendar.HOUR_OF_DAY, view.hour)
            calendar.set(Calendar.MINUTE, view.minute)
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, view.currentHour)
            calendar.set(Calendar.MINUTE, view.currentMinute)
        }

        // Maps DAY_OF_WEEK to the Monday-first 1..7 numbering used with DayUtil: Monday 2 gives 1,
        // Sunday 1 gives 7.
        var day = (calendar.get(Calendar.DAY_OF_WEEK) - 1)

        if(calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            day = 7
        }
        val canCreate = DayUtil.hasFreeSlot(fenreroTimers, DayUtil.dayName(day), available)

        // Editing skips the slot limit because the timer already holds a slot; creating on a full
        // day stops here with Save disabled.
        if(!canCreate && weekdayIndex == -1) {
            saveBtn.isEnabled = false
            saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.grey))
            return
        } else {
            saveBtn.isEnabled = true
            saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.dark_blue))
        }

        // All stored starts from every day group are gathered into one list and filtered by
        // weekday below.
        val timers = fenreroTimers
        val timersStart = mutableListOf<Long>()

        for(i in 0 until timers.length()) {
            val dayTimers = timers.getJSONObject(i)
            for(j in 0 until dayTimers.getJSONArray("day-timers").length()) {
                timersStart.add(dayTimers.getJSONArray("day-timers").getJSONObject(j).getLong("timestamp"))
            }
        }

        // Each timestamp is read as a UTC instant and then shown in the device zone, so the
        // weekday and hour are local.
        for(timestamp in timersStart) {
            val storedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            storedDate.time = Date(timestamp)
            storedDate.timeZone = TimeZone.getDefault()
            val storedDay = storedDate.get(Calendar.DAY_OF_WEEK)

            if(storedDay == calendar.get(Calendar.DAY_OF_WEEK)) {
                // Copies the chosen day of month into the stored timer so both times sit on the
                // same date and differ only by time of day.
                storedDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                // Each window runs from a start to start plus defaultDuration minutes: with 30
                // minutes a start at 08:00 covers 08:00 to 08:30.
                val range1 = calendar.time.time + (defaultDuration * 60000)
                val range2 = storedDate.time.time + (defaultDuration * 60000)
                // The timer being edited is put on the same date in the same way, so its hour and
                // minute can be matched against each stored timer.
                val checkTimerDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                checkTimerDate.time = Date(this.timestamp)
                checkTimerDate.timeZone = TimeZone.getDefault()
                val checkTimerDay = checkTimerDate.get(Calendar.DAY_OF_WEEK)

                if(checkTimerDay == calendar.get(Calendar.DAY_OF_WEEK)) {
                    checkTimerDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                }

                // A stored timer with the edited timer's hour and minute is that timer itself, so
                // it does not block Save; the loop goes on and a later timer can still disable it.
                if(storedDate.get(Calendar.HOUR_OF_DAY) == checkTimerDate.get(Calendar.HOUR_OF_DAY) && storedDate.get(Calendar.MINUTE) == checkTimerDate.get(Calendar.MINUTE)) {
                    saveBtn.isEnabled = true
                    saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.dark_blue))
                } else if(calendar.time.time in storedDate.time.time..range2 || storedDate.time.time in calendar.time.time..range1) {
                    saveBtn.isEnabled = false
                    saveBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.grey))
                    return
                }
            }
        }
    }

    // Shows the time on both buttons and the picker and moves the calendar to it; the date button
    // shows dd/MM/yyyy and the time button HH:mm.
    fun updateDisplayedTime(timestamp: Long) {
        calendar.time = Date(timestamp)
        val df: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        dateButton.text = df.format(Date(timestamp))
        val tf: Format = SimpleDateFormat("HH:mm", Locale.getDefault())
        timeButton.text = tf.format(timestamp)

        calendar.time = Date(timestamp)
        // The hour and minute properties exist from API 23; older releases use currentHour and
        // currentMinute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = calendar.get(Calendar.HOUR_OF_DAY)
            timePicker.minute = calendar.get(Calendar.MINUTE)
        } else {
            timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            timePicker.currentMinute = calendar.get(Calendar.MINUTE)
        }
    }

    // The lint warning is suppressed because the API 23 setters sit behind the version check
    // below.
    @SuppressLint("NewApi")
    fun setPickerTime(hour: Int, minute: Int) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = hour
            timePicker.minute = minute
        } else {
            timePicker.currentHour = hour
            timePicker.currentMinute = minute
        }
    }

    // Nothing is done when the selection is cleared; the calendar and Save state keep their last
    // values.
    override fun onNothingSelected(parent: AdapterView<*>?)
    {

    }

    companion object
    {
        const val DEFAULT_MODE = 0
    }
}
