/*
 * Activity screen that edits one heater timer passed in through the launching intent and hands it
 * back as the result. onCreate reads the extras, fills defaults for a new timer (timerId -1) or
 * locks the line choice for an existing one, then builds a list of Parameter rows keyed by index
 * that TimerConfigAdapter shows. The weekday, seek bar and time picker dialogs report back through
 * applyFragment, while the radio group and line spinner report through their listeners. Each of
 * these paths writes into selectedTimer and then calls updateList, which reshapes the rows for the
 * timer type and redraws them. Save puts selectedTimer in the result intent with code 1; remove
 * first asks for confirmation.
 */
package ralvarel.webasto.activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SeekBarDialog
import app.dialog.SeekBarDialogListener
import app.dialog.TimePickerDialog
import app.dialog.TimePickerDialogListener
import app.dialog.WeekdayDialogFragment
import app.dialog.WeekdayDialogListener
import app.timer.ui.Parameter
import app.timer.ui.TimerConfigAdapter
import app.insets.InsetsListener
import ralvarel.webasto.ControlTimer
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import java.util.Calendar
import org.json.JSONException
import androidx.core.view.ViewCompat

class TimerConfig : androidx.appcompat.app.AppCompatActivity(), android.widget.AdapterView.OnItemSelectedListener, android.widget.RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener,
    SeekBarDialogListener, TimePickerDialogListener, WeekdayDialogListener {
    companion object {
        /**
         * Spinner position onCreate starts from, and the one kept when no line name matches an
         * existing timer's subtitle.
         */
        const val DEFAULT_INDEX = 0
    }

    lateinit var lineSpinner: android.widget.Spinner
    lateinit var radioGroup: android.widget.RadioGroup
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: TimerConfigAdapter
    /**
     * availableLines holds line codes and availableNames display names at the same positions;
     * onItemSelected indexes both with one spinner position, so the two lists must be equally long
     * and aligned.
     */
    lateinit var availableLines: java.util.ArrayList<String>
    lateinit var availableNames: java.util.ArrayList<String>
    lateinit var location: app.heater.util.LocationState
    lateinit var temperature: String
    lateinit var selectedTimer: ControlTimer
    /**
     * Ordered rows shown by the list; each Parameter is found by its index (0 start or departure
     * time, 1 repeat, 2 duration, 3 location, 4 max duration, 5 comfort level), not by its
     * position.
     */
    @JvmField val listModel = app.wrapper.TaggedWrapper(17, false).apply {
        value = java.util.ArrayList<Parameter>()
    }
    val timeFormat = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
    /**
     * Shared calendar: onCreate rounds it for new timers and applyFragment sets only hour and
     * minute on it, so the date and seconds it already holds carry into selectedTimer.time.
     */
    val calendar: Calendar = Calendar.getInstance()



 /**
  * Callback from the three dialogs; it tells them apart by type, stores the chosen value in
  * selectedTimer and rebuilds the rows, while any other fragment type is ignored.
  */
 override fun applyFragment(fragment: androidx.fragment.app.DialogFragment) {
     if(fragment is WeekdayDialogFragment) {
         // Weekday bit mask, Sunday is bit 0
         var newMode = 0

         if (fragment.sunCheckBox.isChecked)
             newMode = newMode or 1
         if (fragment.monCheckBox.isChecked)
             newMode = newMode or 2
         if (fragment.tueCheckBox.isChecked)
             newMode = newMode or 4
         if (fragment.wedCheckBox.isChecked)
             newMode = newMode or 8
         if (fragment.thuCheckBox.isChecked)
             newMode = newMode or 16
         if (fragment.friCheckBox.isChecked)
             newMode = newMode or 32
         if (fragment.satCheckBox.isChecked)
             newMode = newMode or 64

         // Example: Monday and Friday checked gives 2 or 32 = 34; all seven days fit in the low 7
         // bits, at most 127, so the byte holds them.
         selectedTimer.repeat = newMode.toByte()
         updateList()
         return
     }
     if(fragment is SeekBarDialog) {
         // The seek bar value is stored in comfortLevel and shown as the comfort level row (index 5).
         selectedTimer.comfortLevel = fragment.progress
         updateList()
         return
     }
     if(fragment is TimePickerDialog) {
         // 0: start time, 2: duration, 4: max duration
         when (fragment.savedHour) {
             // A null hour or minute keeps the calendar's current value for that field, and the
             // date part is never touched here.
             0 -> {
                 val hour = fragment.hour
                 val minute = fragment.minute
                 if(hour != null)
                     calendar[Calendar.HOUR_OF_DAY] = hour
                 if(minute != null)
                     calendar[Calendar.MINUTE] = minute
                 selectedTimer.time = calendar.time.time
                 updateList()
                 return
             }
             2 -> {
                 // Example: 1 h 30 min gives 3600 + 1800 = 5400 seconds; a null hour or minute
                 // counts as zero.
                 var duration = 0
                 val hour = fragment.hour
                 val minute = fragment.minute
                 if(hour != null)
                     duration += hour * 3600
                 if(minute != null)
                     duration += minute * 60
                 // The run duration in seconds is kept in duration, and updateList formats it for
                 // row 2.
                 selectedTimer.duration = duration
                 updateList()
                 return
             }
             4 -> {
                 // Same hours-and-minutes to seconds sum as the duration branch.
                 var duration = 0
                 val hour = fragment.hour
                 val minute = fragment.minute
                 if(hour != null)
                     duration += hour * 3600
                 if(minute != null)
                     duration += minute * 60
                 // The maximum duration in seconds is kept in maxDuration, and updateList formats it for
                 // row 4.
                 selectedTimer.maxDuration = duration
                 updateList()
                 return
             }
         }
     }
 }

    override fun onCheckedChanged(group: android.widget.RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.startTimeRadioButton -> {
                // Type 0 means the timer sets the start time and type 1 the departure time;
                // updateList picks the rows for each type.
                selectedTimer.type = 0
            }
            R.id.departureTimeRadioButton -> {
                selectedTimer.type = 1
            }
        }
        // updateList runs even when neither known button matches, so the rows always follow the
        // current type.
        updateList()
    }

    override fun onClick(view: android.view.View?) {
        if (view?.id == R.id.saveButton) {
            // Coordinates are copied only when location use is on and a fix is ready; otherwise
            // the timer keeps whatever latitude and longitude it arrived with.
            if(location.useLocation && location.locationReady) {
                selectedTimer.latitude = (location.latitude)
                selectedTimer.longitude = (location.longitude)
            }
            intent = Intent()
            intent.putExtra("timer", selectedTimer)
            // Result code 1 with the edited timer under the "timer" extra.
            setResult(1, intent)
            finish()
        } else if(view?.id == R.id.removeButton) {
            val builder = android.app.AlertDialog.Builder(this)
            builder.setMessage(String.format("%s?", resources.getString(R.string.remove_timer)))
            // Removal happens only from the positive button, through ClickHandler with this
            // activity; cancel just closes the dialog.
            builder.setPositiveButton(R.string.remove, app.background.ClickHandler(3, this))
            builder.setNegativeButton(android.R.string.cancel, null)
            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_config)

        // The extras must carry both lists, the timer and a location JSON string; only
        // JSONException from parsing the location is caught here.
        try {
            availableLines = intent.extras?.getStringArrayList("control_lines")!!
            availableNames = intent.extras?.getStringArrayList("control_names")!!
            selectedTimer = intent.extras?.getParcelable<ControlTimer>("timer")!!
            val locationData = org.json.JSONObject(intent.extras?.getString("location"))
            location = app.heater.util.LocationState(this, locationData)
            temperature = intent.extras?.getString("temperature", "")!!

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        lineSpinner = findViewById(R.id.line_selection2)
        radioGroup = findViewById(R.id.radioGroup)
        radioGroup.setOnCheckedChangeListener(this)
        findViewById<Button>(R.id.removeButton).setOnClickListener(this)
        findViewById<Button>(R.id.saveButton).setOnClickListener(this)

        // Hidden by default and shown again below only for an existing timer.
        findViewById<Button>(R.id.removeButton).visibility = android.view.View.GONE

        val spinnerArrayAdapter = android.widget.ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        availableNames.indices.forEach { spinnerArrayAdapter.add(availableNames[it]) }

        lineSpinner.setSelection(DEFAULT_INDEX)
        lineSpinner.adapter = spinnerArrayAdapter
        lineSpinner.onItemSelectedListener = this

        adapter = TimerConfigAdapter()
        // The adapter shows listModel's rows and gets a reference to this activity.
        adapter.timers = listModel.value!! as java.util.ArrayList<Parameter>
        adapter.timerConfig = this
        recyclerView = findViewById(R.id.timerSettings)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)

        var selectedIndex = DEFAULT_INDEX
        // A timerId other than -1 marks an existing timer: the spinner moves to the line whose
        // name equals its subtitle, then is locked with its listener removed so the line cannot
        // change, and the remove button appears.
        if (selectedTimer.timerId != -1) {
            for (i in availableNames.indices) {
                if (availableNames[i] == selectedTimer.subtitle) {
                    lineSpinner.setSelection(i)
                    selectedIndex = i
                    break
                }
            }
            lineSpinner.isEnabled = false
            lineSpinner.isClickable = false
            lineSpinner.onItemSelectedListener = null
            findViewById<Button>(R.id.removeButton).visibility = android.view.View.VISIBLE
        } else {
            // Round down to the quarter hour, then move 30 minutes ahead
            calendar.add(Calendar.MINUTE, 30 - (calendar[Calendar.MINUTE] % 15))
            // Example: at 10:07, 7 % 15 = 7, so 23 minutes are added, giving 10:30; at 10:15 it
            // gives 10:45. Seconds and milliseconds are kept.
            selectedTimer.time = (calendar.time.time)
            // New timers default to 1800 s (30 min) for run and max duration, comfort level 5 and
            // the start-time type.
            selectedTimer.duration = 1800
            selectedTimer.maxDuration = 1800
            selectedTimer.comfortLevel = 5
            selectedTimer.type = 0
            location.refresh()
        }

        val repeatString = app.heater.util.formatWeekdays(selectedTimer.repeat)

        // Rows are added in the order 0, 1, 2, 5, 4, 3; row 0 first holds raw milliseconds and row
        // 5 an empty value until updateList formats them and drops the rows the type does not use.
        listModel.addEntry(Parameter(0, getString(R.string.start_time), "" + selectedTimer.time))
        listModel.addEntry(Parameter(1, getString(R.string.repeat_noun), repeatString))
        listModel.addEntry(Parameter(2, getString(R.string.duration), app.heater.util.formatDuration("" + selectedTimer.duration)))
        listModel.addEntry(Parameter(5, getString(R.string.comfort_level), ""))
        listModel.addEntry(Parameter(4, getString(R.string.max_duration), app.heater.util.formatDuration("" + selectedTimer.maxDuration)))
        listModel.addEntry(Parameter(3, getString(R.string.location_condition), location.locationText))

        // A new timer turns location use on and enables the location row; the check further down
        // can disable it again when no location is ready.
        if (selectedTimer.timerId == -1) {
            location.useLocation = true
            for (item in (listModel.value as java.util.ArrayList<Parameter>)) {
                if (item.index == 3) {
                    item.enabled = true
                    break
                }
            }
        } else {
            val latitude = selectedTimer.getLatitude()
            val longitude = selectedTimer.getLongitude()
            // A saved position restores location use and refreshes it; with no position the row
            // reads as disabled and location is marked not ready.
            if (latitude != null && longitude != null) {
                location.latitude = latitude.toDouble()
                location.longitude = longitude.toDouble()
                location.useLocation = true
                selectedTimer.description = null
                location.refresh()
            } else {
                location.locationText = WebastoApplication.instance.getString(R.string.disabled)
                location.locationReady = false
                listModel.updateEntry(3, getString(R.string.location_condition), location.locationText)
            }
        }

        // Line OUTA has no departure mode: the type choice is hidden and the type forced to 0.
        if(selectedTimer.title == "OUTA") {
            findViewById<android.view.View>(R.id.timerTypeHolder).visibility = android.view.View.GONE
            selectedTimer.type = 0
        } else {
            findViewById<android.view.View>(R.id.timerTypeHolder).visibility = android.view.View.VISIBLE
        }

        // Runs after both branches above, so any path that leaves location not ready ends with the
        // location row disabled.
        if (!location.locationReady) {
            for (item in (listModel.value as java.util.ArrayList<Parameter>)) {
                if (item.index == 3) {
                    item.enabled = false
                    break
                }
            }
        }

        // If an existing timer's subtitle matched no name, selectedIndex stays 0 and the subtitle
        // becomes the first name.
        selectedTimer.subtitle = availableNames[selectedIndex]
        updateList()
        // check fires onCheckedChanged when the checked button changes, which sets the type again
        // and calls updateList.
        if (selectedTimer.type == 0) {
            radioGroup.check(R.id.startTimeRadioButton)
        } else {
            radioGroup.check(R.id.departureTimeRadioButton)
        }

        // INVISIBLE rather than GONE hides the departure option but keeps its space in the layout.
        if(temperature == "-C") {
            findViewById<RadioButton>(R.id.departureTimeRadioButton).visibility = View.INVISIBLE
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.appbar),
                InsetsListener(26))
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.constraintLayout8),
                InsetsListener(27))
    }

    /**
     * Reacts only to the line spinner; the selected position picks both the line code and its
     * display name.
     */
    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: android.view.View?, position: Int, id: Long) {
        if (parent.id == R.id.line_selection2) {
            // indexOf returns -1 when OUTA is not among the lines, so then no position matches.
            val isOuta = position == availableLines.indexOf("OUTA")
            if(isOuta) {
                findViewById<android.view.View>(R.id.timerTypeHolder).visibility = android.view.View.GONE
                selectedTimer.type = 0
            } else {
                findViewById<android.view.View>(R.id.timerTypeHolder).visibility = android.view.View.VISIBLE
            }
            selectedTimer.title = (availableLines[position])
            selectedTimer.subtitle = (availableNames[position])
            updateList()
        }
    }

    override fun onNothingSelected(parent: android.widget.AdapterView<*>) { }

    /**
     * Rebuilds the rows from selectedTimer: row 1 is always refreshed, row 0's label follows the
     * type, and only the rows for the current type stay before the adapter redraws.
     */
    fun updateList() {
        val startTime = timeFormat.format(java.util.Date(selectedTimer.time))
        val repeatString = app.heater.util.formatWeekdays(selectedTimer.repeat)

        listModel.updateEntry(1, getString(R.string.repeat_noun), repeatString)

        // A type other than 0 or 1 changes only row 1 before the redraw.
        when(selectedTimer.type) {
            0 -> {
                // Start-time type keeps duration and drops comfort level and max duration; row 2
                // is inserted at size - 1, ahead of the last row, and then its value is refreshed.
                listModel.removeEntry(5)
                listModel.removeEntry(4)

                listModel.updateEntry(0, getString(R.string.start_time), startTime)
                listModel.insertEntry(Parameter(2, getString(R.string.duration), app.heater.util.formatDuration("" + selectedTimer.duration)), (listModel.value as java.util.ArrayList<Parameter>).size - 1)
                listModel.updateEntry(2, getString(R.string.duration), app.heater.util.formatDuration("" + selectedTimer.duration))
            }
            1 -> {
                // Departure type drops duration and inserts comfort level, then max duration, each
                // at size - 1 ahead of the last row, then refreshes both values.
                listModel.removeEntry(2)

                listModel.updateEntry(0, getString(R.string.departure_time), startTime)
                listModel.insertEntry(Parameter(5, getString(R.string.comfort_level), "" + selectedTimer.comfortLevel), (listModel.value as java.util.ArrayList<Parameter>).size - 1)
                listModel.insertEntry(Parameter(4, getString(R.string.max_duration), app.heater.util.formatDuration("" + selectedTimer.maxDuration)), (listModel.value as java.util.ArrayList<Parameter>).size - 1);
                listModel.updateEntry(5, getString(R.string.comfort_level), "" +selectedTimer.comfortLevel)
                listModel.updateEntry(4, getString(R.string.max_duration), app.heater.util.formatDuration("" + selectedTimer.maxDuration))
            }
        }

        adapter.notifyDataSetChanged()
    }
}
