package app.timer.ui

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.m1_2
import androidx.recyclerview.widget.v_2
import app.AppServices
import app.background.TimerDayAdapter
import app.timer.TimerEntry
import app.util.DayUtil
import ralvarel.webasto.R
import java.util.Calendar
import java.util.TimeZone
import t0.f0_2

/**
 * On swipe, removes a timer from its day list and clears and deactivates it on the device.
 */
class TimerSwipeCallback(
    private val recyclerView: RecyclerView, private val idProvider: TimerViewHolder,
    private val configStore: TimerDayAdapter, private val alarmStore: TimerDayAdapter
) : v_2() {

    // rimuove il timer dalla lista e lo disattiva sul dispositivo
    override fun j(viewHolder: m1_2) {
        // Holds the binding position only while the holder is still bound to the adapter the
        // recycler shows, otherwise -1.
        var effectivePos =
        if (viewHolder.s != null) {
            val holderAdapter =  viewHolder.r
            if (holderAdapter != null) {
                val holderAdapter2 = holderAdapter.adapter
                if (holderAdapter2 != null) {
                    val binding_position = viewHolder.r.J(viewHolder)  // equivalente a getBindingAdapterPosition()
                    if (binding_position != -1 && viewHolder.s == holderAdapter2) {
                        binding_position
                    } else {
                        -1
                    }
                } else {
                    -1
                }
            } else {
                -1
            }
        } else {
            -1
        }
        if (recyclerView.getAdapter() == null) {
            return
        }

        // The adapter comes from the recycler, not from viewHolder, and must be a TimerAdapter.
        var holderAdapter = getAdapter(viewHolder)
        val timerEntry = holderAdapter.timers.get(effectivePos) as TimerEntry
        val timer = timerEntry!!.a //get timer ID
        holderAdapter.timers.removeAt(effectivePos)
        val listPos = idProvider.b()
        // When a day's last timer is removed, its row at listPos is also removed from configStore
        // and reported to alarmStore.
        if (holderAdapter.timers.size == 0) {
            configStore.items.removeAt(listPos)
            alarmStore.n.c(listPos)
        }
        val cal = Calendar.getInstance(TimeZone.getDefault())
        cal.setTime(java.util.Date(timerEntry.c))
        cal.setTimeZone(TimeZone.getTimeZone("UTC"))
        val weekday = cal.get(Calendar.DAY_OF_WEEK)
        // Uses the same UTC weekday mapping as TimerSwitchListener: Monday is 1 and Sunday is 7.
        val dayOfWeek = if (weekday == Calendar.SUNDAY) Calendar.SATURDAY else weekday - 1
        // The slot is zeroed first and then deactivated. The list removal is reported only after
        // both calls.
        AppServices.bleWrapper().setTimer(DayUtil.fromIndex(dayOfWeek), timer, 0, 0)
        AppServices.bleWrapper().setActivatedTimer(dayOfWeek, timer, 0)
        holderAdapter.n.c(effectivePos)
    }

    private fun getAdapter(viewHolder: m1_2): TimerAdapter {
        var adapter: TimerAdapter = recyclerView.getAdapter() as TimerAdapter
        return adapter
    }

    override fun d(value: Float): Float {
        // Scales the value tenfold, e.g. 0.5 becomes 5.0.
        return value * 10
    }

    override fun i(viewHolder: m1_2) {}

    override fun f(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: m1_2,
        dX: Float,
        dY: Float,
        isCurrentlyActive: Boolean
    ) {
        val foregroundView = (viewHolder as TimerItemViewHolder).container
        if (isCurrentlyActive) {
            // The original elevation is saved only on the first active frame, so later frames do
            // not overwrite it with the raised value.
            if (foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                val originalElevation = f0_2.e(foregroundView)
                var maxElevation = 0f
                val childCount: Int = recyclerView.childCount
                for (i in 0 until childCount) {
                    val child: View = recyclerView.getChildAt(i)
                    if (child === foregroundView) {
                        continue
                    }
                    val elevation = f0_2.e(child)
                    if (elevation > maxElevation) {
                        maxElevation = elevation
                    }
                }
                // Lifts the item one above the highest sibling, e.g. siblings at 2 and 4 give 5.
                f0_2.m(foregroundView, maxElevation + 1f)
                foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
            }
        }
        foregroundView.setTranslationX(dX)
        foregroundView.setTranslationY(dY)
    }

    override fun g(
        canvas: Canvas,
        recyclerView: RecyclerView?,
        viewHolder: m1_2
    ) {

        val binding_position = viewHolder as TimerItemViewHolder
    }

    override fun h(
        recyclerView: RecyclerView,
        viewHolder: m1_2,
        target: m1_2
    ) {
    }


    override fun a(recyclerView: RecyclerView, viewHolder: m1_2) {
        val foregroundView: View = (viewHolder as TimerItemViewHolder).container
        val tag: Any? = foregroundView.getTag(R.id.item_touch_helper_previous_elevation)
        // Restores the saved elevation and clears the tag and translation, so a reused view starts
        // flat and in place.
        if (tag != null && tag is Float) {
            val prevElevation = tag
            f0_2.m(foregroundView, prevElevation)
        }
        foregroundView.setTag(R.id.item_touch_helper_previous_elevation, null)
        foregroundView.translationX = 0.0f
        foregroundView.translationY = 0.0f
    }
}
