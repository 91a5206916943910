/*
 * Binds a RecyclerView list in one of two layouts chosen when the adapter is built: ControlTimer
 * rows showing start time, run length, repeat days and a place, or DayTimers rows that each host
 * their own nested list of TimerEntry items. A ControlTimer row whose timer has coordinates but no
 * description starts a GeocodeTask. Its answer comes back through onAddressFound, which stores it
 * as the description and redraws, so the next bind shows the text instead of starting another
 * lookup. itemsList, activity and context are shared by all rows and must hold the types the
 * chosen layout casts them to.
 */
package app.background

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.timer.TimerEntry
import app.timer.model.DayTimers
import app.timer.ui.TimerViewHolder as DayTimerViewHolder
import app.timer.ui.TimerSwipeCallback
import ralvarel.webasto.ControlTimer
import ralvarel.webasto.R
import ralvarel.webasto.TimerListFragment
import ralvarel.webasto.WebastoApplication
import ralvarel.webasto.activities.FenreroTimers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The layout is fixed by the constructor. viewType 0 shows ControlTimer rows for
 * TimerListFragment, and 1 shows DayTimers rows for FenreroTimers, each holding a nested timer
 * list.
 */
class TimerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, AddressListener {
    /**
     * For the ControlTimer layout, context and activity both hold the TimerListFragment; for the
     * DayTimers layout, both hold the FenreroTimers activity. Binding casts them back to these
     * types.
     */
    var context: Any? = null
    var activity: Any? = null
    var itemsList: ArrayList<Any>? = null
    lateinit var rootView: FrameLayout
    /**
     * A single 24-hour formatter is shared for every ControlTimer start time; Locale.US keeps the
     * digits Latin whatever the device locale.
     */
    val timerPickerFormat: SimpleDateFormat? = SimpleDateFormat("HH:mm", Locale.US)
    val viewType: Int

    constructor(activity: TimerListFragment, data: ArrayList<Any>, context: TimerListFragment) {
        this.viewType = 0
        this.activity = activity
        this.itemsList = data
        this.context = context
    }

    constructor(activity: FenreroTimers, myDataset: ArrayList<Any>) {
        this.viewType = 1
        this.activity = activity
        this.itemsList = myDataset
        this.context = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The layout comes from the field set by the constructor rather than from the viewType
        // parameter, so every row of one adapter uses the same layout.
        when (this.viewType) {
            0 -> {
                val frameView = (LayoutInflater.from(parent.context)
                        .inflate(R.layout.timer_item_row, parent, false) as FrameLayout)
                val timerHolder = TimerViewHolder(frameView)
                timerHolder.frameLayout = frameView
                timerHolder.titleText = frameView.findViewById(R.id.timer_item_time) as TextView
                timerHolder.switchControl = frameView.findViewById(R.id.timer_item_enabled) as Switch
                timerHolder.subtitleText = frameView.findViewById(R.id.timer_item_duration) as TextView
                timerHolder.timeText = frameView.findViewById(R.id.timer_item_repeat) as TextView
                timerHolder.statusText = frameView.findViewById(R.id.timer_item_location) as TextView
                timerHolder.rowLayout = frameView.findViewById(R.id.linearLayout) as ConstraintLayout
                frameView.findViewById(R.id.background) as ConstraintLayout
                holder = timerHolder
            }
            else ->        //Inflate Timer Row
            {
                val timerItem = LayoutInflater.from(parent.context).inflate(R.layout.fenrero_timer_row, parent, false)
                // rootView is reassigned on each inflation, so it only refers to the most recently
                // created DayTimers row; binding reaches a row's views through its holder's
                // container instead.
                rootView = timerItem as FrameLayout
                val dayHolder = DayTimerViewHolder(rootView)
                dayHolder.container = rootView
                //Initialise Timer Holder
                dayHolder.titleText = rootView.findViewById(R.id.timer_item_time) as TextView
                dayHolder.subtitleText = rootView.findViewById(R.id.timer_date) as TextView
                dayHolder.rowLayout = rootView.findViewById(R.id.dayTimerHolder) as ViewGroup
                holder = dayHolder
            }
        }

        return holder
    }

    /**
     * Orders ControlTimer items by ascending start time, then sets each timerId to its new index;
     * for example, items [9:00, 7:00] become [7:00, 9:00], with timerId 0 and 1. Every item must
     * be a ControlTimer, and no notify method is called here.
     */
    fun sortByTime() {
        itemsList!!.sortWith(compareBy { (it as ControlTimer).time })
        for (position in itemsList!!.indices) {
            val timer = itemsList!![position] as ControlTimer
            timer.timerId = position
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val timerActivity = activity as TimerListFragment?
                val timerHolder = holder as TimerViewHolder
                val timer = itemsList!![position] as ControlTimer
                // The TimerListFragment is passed as the listener's data together with this row's
                // position, so a tap in mode 0 opens TimerConfig for the fragment's timers at that
                // position.
                timerHolder.frameLayout!!.setOnClickListener(TimerClickListener(context!!, timer, position, 0))
                val timerList = (context as TimerListFragment?)!!
                timerHolder.switchControl!!.setOnCheckedChangeListener(TimerCheckListener(timerList, timer, position))
                val curTimer = itemsList!![position] as ControlTimer
                val time = Date(curTimer.time)
                val strStartTime = "${timerPickerFormat?.format(time)} ${curTimer.subtitle}"
                timerHolder.titleText!!.text = strStartTime
                val duration = Calendar.getInstance()
                // With type 0 the run length in duration (seconds) is shown, e.g. 5400 gives
                // "(1h 30min)" and 1800 gives "(30min)". Otherwise a departure-time label is
                // shown.
                if (curTimer.type == 0) {
                    val hours = curTimer.duration / 3600
                    // With at least one hour, the minutes are the remainder after whole hours;
                    // otherwise they are the whole duration in minutes. Leftover seconds are
                    // dropped, so 3661 gives 1h 1min and 59 gives 0min.
                    val minutes = if (hours > 0) curTimer.duration % 3600 / 60 else curTimer.duration / 60
                    duration.set(0, 0, 0, hours, minutes, 0)
                    timerHolder.subtitleText!!.text = "${if (duration.get(Calendar.HOUR_OF_DAY) > 0) "(${duration.get(Calendar.HOUR_OF_DAY)}h " else "("}${duration.get(Calendar.MINUTE)}min)"
                } else {
                    val text = "(${timerActivity?.resources?.getString(R.string.departure_time)})"
                    timerHolder.subtitleText!!.text = text
                }
                val weekdays = curTimer.repeat
                // The same Calendar is reused to walk the week: it starts on Monday and rolls one
                // day per pass, wrapping from Saturday to Sunday, so seven passes list Monday
                // through Sunday.
                duration.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                val dateFormat = SimpleDateFormat("EEE", Locale.getDefault())
                var strWeekday = ""
                for (i in 0..6) {
                    // Calendar numbers the days from Sunday = 1 to Saturday = 7, so repeat bit 0
                    // is Sunday, bit 1 is Monday and bit 6 is Saturday. For example, repeat 62
                    // (bits 1 to 5) yields the Monday to Friday abbreviations.
                    if (weekdays.toInt() shr duration.get(Calendar.DAY_OF_WEEK) - 1 and 1 == 1)
                        strWeekday = "${strWeekday}${dateFormat.format(duration.time)}, "
                    duration.roll(Calendar.DAY_OF_WEEK, 1)
                }
                // Removes the trailing ", " left by the loop; a mask of 0 leaves the string empty,
                // and the next line replaces it with the once-only label.
                if (strWeekday.length > 3) strWeekday = strWeekday.substring(0, strWeekday.length - 2)
                strWeekday = if (weekdays.toInt() == 0) timerActivity?.resources!!.getString(R.string.addTimerPage_OnlyOnce) else strWeekday
                timerHolder.timeText!!.text = strWeekday
                // A place is shown only when both coordinates are present, and a stored
                // description takes precedence over the raw coordinates.
                if (curTimer.getLatitude() != null && curTimer.getLongitude() != null) {
                    val latitude = curTimer.getLatitude()
                    val longitude = curTimer.getLongitude()
                    // This shown text uses the default number formatting, while the lookup gets
                    // the nine-decimal form from coordinates(), so the two strings can differ in
                    // their digits.
                    val location = "$latitude, $longitude"
                    if (curTimer.description != null)
                        timerHolder.statusText!!.text = curTimer.description
                    else {
                        timerHolder.statusText!!.text = location
                        // US locale with nine decimals keeps '.' separators, so splitting on ", "
                        // yields exactly latitude and longitude.
                        val locate = coordinates(curTimer).split(", ")
                        val lat = locate[0]
                        val lon = locate[1]
                        val geo = GeocodeTask(activity as Activity, this)
                        // The row position travels with the request so that onAddressFound can
                        // find the timer again.
                        geo.execute(lat, lon, position)
                    }
                }
                timerHolder.switchControl!!.isChecked = curTimer.enabled
            }
            else -> {
                val dayHolder = holder as DayTimerViewHolder
                // Grab Unique views and set child views
                var value = ""
                // Any day key other than the seven listed leaves the title empty.
                when ((itemsList!![position] as DayTimers).day) {
                    "timer_mo" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Monday)
                    "timer_tu" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Tuesday)
                    "timer_we" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Wednesday)
                    "timer_th" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Thursday)
                    "timer_fr" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Friday)
                    "timer_sa" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Saturday)
                    "timer_su" ->
                        value = WebastoApplication.instance.getString(R.string.chooseRepeatPage_Sunday)
                }
                dayHolder.titleText!!.text = value
                val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                // The date uses a fixed day/month/year pattern in the device's default locale.
                dayHolder.subtitleText!!.text = dateFormat.format((itemsList!![position] as DayTimers).getDate().time)
                // Work with Data
                dayHolder.rowLayout!!.removeAllViews()
                // Views left in rowLayout by an earlier bind of this recycled holder are removed
                // first. Entries are then sorted by timestamp into a new list and copied into an
                // ArrayList for the nested adapter, so the DayTimers entries keep their own order.
                val dayTimer = (itemsList!![position] as DayTimers).entries.sortedWith(compareBy { it.timestamp })
                val data = ArrayList<TimerEntry>()
                dayTimer.toCollection(data)

                //Initialise Recycler View
                val recycler = dayHolder.container!!.findViewById<RecyclerView>(R.id.fenrero_day_timer_recycler)

                // Each bind creates a fresh nested adapter and layout manager for this day, with
                // FenreroTimers as their context.
                val cAdapter = app.timer.ui.TimerAdapter((itemsList!![position] as DayTimers), data, context as FenreroTimers)
                recycler.adapter = cAdapter
                recycler.layoutManager = LinearLayoutManager(recycler.context)

                // Swipes in the nested list go to TimerSwipeCallback, which is given the nested
                // RecyclerView, this row's holder and this adapter.
                val swipeHandler = TimerSwipeCallback(recycler, dayHolder, this, this)
                val itemTouchHelper = ItemTouchHelper(swipeHandler)
                itemTouchHelper.attachToRecyclerView(recycler)

                val day = itemsList!![position] as DayTimers
                dayHolder.container!!.setOnClickListener(app.timer.ui.NoOpClickListener())
            }
        }
    }

    /**
     * Both layouts report one row per itemsList element; itemsList must be non-null, as both
     * constructors ensure.
     */
    override fun getItemCount(): Int = when (this.viewType) {
        0 -> itemsList!!.size
        else -> itemsList!!.size
    }

    // "lat, lon" with nine decimals, as the lookup gets them and hands them back with its answer
    private fun coordinates(timer: ControlTimer) =
        "${String.format(Locale.US, "%.9f", timer.getLatitude())}, ${String.format(Locale.US, "%.9f", timer.getLongitude())}"

    override fun onAddressFound(listPosition: Int, address: String, location: String) {
        // Drops -1 and any position beyond the current list, for example when rows were removed
        // while the lookup was running.
        if (listPosition == -1 || listPosition >= itemsList!!.size) return
        val timer = itemsList!![listPosition] as ControlTimer
        // A row moved by a sort or delete since the lookup started no longer holds these
        // coordinates; it is looked up again when next bound.
        if (address != coordinates(timer)) return
        // Setting description makes the next bind show it and skip a new lookup;
        // notifyDataSetChanged redraws every row, not just this one.
        timer.description = location
        notifyDataSetChanged()
    }
}
