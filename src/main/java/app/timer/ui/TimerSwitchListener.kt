/*
 * Toggles one timer's activation on the heater through the BleWrapper singleton when the row's
 * switch changes. The change is refused and the switch set back in three cases: while the wrapper
 * is in BLOCKING_WRITE, when enabling would reach the available timer count, or for a timer
 * already past on today's weekday. Otherwise the weekday and slot index are sent with 1 or 0, and
 * all values are read again. The position is fixed when the listener is created.
 */
package app.timer.ui

import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import app.heater.BleWrapper
import app.heater.DeviceState
import app.heater.StatusReport
import app.timer.TimerEntry
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import com.google.android.material.snackbar.Snackbar

/*
Un OnCheckedChangeListener viene aggiunto allo Switch di ogni timer della RecyclerView.
*/
class TimerSwitchListener(
    private val adapter: TimerAdapter,
    private val holder: TimerItemViewHolder,
    private val position: Int
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {
        val timers: List<TimerEntry?> = adapter.timers
        val itemView: View = holder.itemView
        if (BleWrapper.getBleWrapper().workState == DeviceState.BLOCKING_WRITE) {
            itemView.findViewById<Switch>(R.id.switch1).setChecked(!isChecked)
            return
        }
        // The limit is checked only when enabling, and only when the first pendingList value is
        // above 1.
        if (isChecked && BleWrapper.getBleWrapper().pendingList.get(0).toInt() > 1) {
            val active =
                StatusReport.buildStatusJson(BleWrapper.getBleWrapper().values)
            // optInt yields 0 for a missing key, so a report lacking both keys compares 0 >= 0 and
            // refuses.
            if (active.optInt("timer-count") >= active.optInt("timer_available")) {
                itemView.findViewById<Switch>(R.id.switch1).setChecked(false)
                val myDialog: Snackbar = Snackbar.make(
                    itemView,
                    WebastoApplication.instance.getString(R.string.bt_max_amount_enabled),
                    Snackbar.LENGTH_LONG
                )
                val view: View = myDialog.view
                view.setLayoutParams(
                    (view.getLayoutParams() as FrameLayout.LayoutParams).apply {
                        this.setMargins(10, 10, 10, 150)
                    })
                view.setBackgroundColor(itemView.context.resources.getColor(R.color.dark_blue))
                val backUpMessage = view.findViewById<TextView>(R.id.snackbar_text)
                backUpMessage.setTextColor(Color.WHITE)
                myDialog.show()
                return
            }
        }
        // Date.day is the day of the week (0 to 6), so this refuses a timer earlier than now on
        // the same weekday, not the same date, and only when the first pendingList value is below
        // 2.
        if (BleWrapper.getBleWrapper().pendingList.get(0).toInt() < 2 && Date(timers.get(position)!!.timestamp).compareTo(
                java.util.Date()
            ) < 0 && Date(timers.get(position)!!.timestamp).day == java.util.Date().day
        ) {
            itemView.findViewById<Switch>(R.id.switch1).setChecked(!isChecked)
            return
        }
        val cal =
            Calendar.getInstance(TimeZone.getDefault())
        cal.setTime(Date(timers.get(position)!!.timestamp))
        cal.setTimeZone(TimeZone.getTimeZone("UTC"))
        val weekday = cal.get(Calendar.DAY_OF_WEEK)
        // Same mapping as in the swipe callback: Sunday becomes 7, Monday 1.
        val weekdayUtc = if (weekday == Calendar.SUNDAY) Calendar.SATURDAY else weekday - 1
        BleWrapper.getBleWrapper()
            .setActivatedTimer(
                weekdayUtc,
                timers.get(position)!!.index,
                if (isChecked) 1 else 0
            )
        BleWrapper.getBleWrapper().readAllValues()
    }

}
