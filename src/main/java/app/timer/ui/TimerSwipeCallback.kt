/*
 * Handles swiping a timer row left or right to delete it. The timer is removed from the shown
 * TimerAdapter's list and from its schedule, and the day is dropped from configStore once it has
 * no timers left. The heater is then told through BleWrapper to clear and deactivate that slot for
 * the weekday. While a row is swiped, only its container moves, raised above its siblings; the old
 * elevation is kept in a view tag that clearView reads back and clears.
 */
package app.timer.ui

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.background.TimerAdapter as TimerDayAdapter
import app.heater.BleWrapper
import app.timers.DayUtil
import ralvarel.webasto.R
import java.util.Calendar
import java.util.TimeZone

class TimerSwipeCallback(
    private val recyclerView: RecyclerView, private val idProvider: TimerViewHolder,
    private val configStore: TimerDayAdapter, private val alarmStore: TimerDayAdapter
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) { // swipe left or right

    // rimuove il timer dalla lista e lo disattiva sul dispositivo
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Stays -1 unless the holder is bound, the list has an adapter, the holder has a position,
        // and the holder's binding adapter is the very adapter the list shows.
        var effectivePos =
        if (viewHolder.bindingAdapter != null) {
            val recycler =  recyclerView
            if (recycler != null) {
                val shownAdapter = recycler.adapter
                if (shownAdapter != null) {
                    val position = viewHolder.absoluteAdapterPosition  // equivalente a getBindingAdapterPosition()
                    if (position != -1 && viewHolder.bindingAdapter == shownAdapter) {
                        position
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
        // An unbound or stale row names no timer, so nothing is removed.
        if (recyclerView.getAdapter() == null || effectivePos == -1) {
            return
        }

        // The holder argument is unused: the adapter is always the one the list shows, cast to
        // TimerAdapter, which throws for any other type.
        var holderAdapter = getAdapter(viewHolder)
        // Read before removal so its index and timestamp remain usable below.
        val timerEntry = holderAdapter.timers.get(effectivePos)
        val timerIndex = timerEntry.index
        holderAdapter.timers.removeAt(effectivePos)
        // timers is a sorted copy; the day's own list drops the entry too, so a rebind does not bring it back
        holderAdapter.schedule.entries.remove(timerEntry)
        // This is idProvider's position in its own list, not the swiped timer's, and it is -1 when
        // that holder is unbound.
        val listPos = idProvider.absoluteAdapterPosition
        // When a day's last timer is removed, its row at listPos is also removed from configStore
        // and reported to alarmStore, unless the day row is no longer bound (-1).
        if (holderAdapter.timers.size == 0 && listPos != -1) {
            configStore.itemsList!!.removeAt(listPos)
            alarmStore.notifyItemRemoved(listPos)
        }
        val cal = Calendar.getInstance(TimeZone.getDefault())
        cal.setTime(java.util.Date(timerEntry.timestamp))
        // Switching the zone to UTC after setting the time makes DAY_OF_WEEK the UTC weekday:
        // 01:00 Monday in a UTC+2 zone is 23:00 Sunday UTC.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"))
        val weekday = cal.get(Calendar.DAY_OF_WEEK)
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2) gives 1, Saturday
        // (7) gives 6, Sunday (1) gives 7.
        val dayOfWeek = if (weekday == Calendar.SUNDAY) Calendar.SATURDAY else weekday - 1
        // The slot is zeroed for that day first, then marked inactive, both by the timer's stored
        // index rather than its list position.
        BleWrapper.getBleWrapper().setTimer(DayUtil.dayName(dayOfWeek), timerIndex, 0, 0)
        BleWrapper.getBleWrapper().setActivatedTimer(dayOfWeek, timerIndex, 0)
        holderAdapter.notifyItemRemoved(effectivePos)
    }

    private fun getAdapter(viewHolder: RecyclerView.ViewHolder): TimerAdapter {
        var adapter: TimerAdapter = recyclerView.getAdapter() as TimerAdapter
        return adapter
    }

    /**
     * Ten times the default velocity is needed before a fling alone counts as a swipe.
     */
    override fun getSwipeEscapeVelocity(value: Float): Float {
        return value * 10
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {}

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val foregroundView = (viewHolder as TimerItemViewHolder).container
        if (isCurrentlyActive) {
            // Saving only while the tag is empty records the original elevation on the first
            // active frame, so later frames do not overwrite it with the raised value.
            if (foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                val originalElevation = ViewCompat.getElevation(foregroundView)
                var maxElevation = 0f
                val childCount: Int = recyclerView.childCount
                for (i in 0 until childCount) {
                    val child: View = recyclerView.getChildAt(i)
                    if (child === foregroundView) {
                        continue
                    }
                    val elevation = ViewCompat.getElevation(child)
                    if (elevation > maxElevation) {
                        maxElevation = elevation
                    }
                }
                // One above the highest sibling: siblings at 2 and 4 give 5.
                ViewCompat.setElevation(foregroundView, maxElevation + 1f)
                foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
            }
        }
        foregroundView.setTranslationX(dX)
        foregroundView.setTranslationY(dY)
    }

    override fun onChildDrawOver(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder?,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {

        val binding_position = viewHolder as TimerItemViewHolder
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // No move is ever accepted, and the drag directions given to the superclass are 0 as well.
        return false
    }


    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val foregroundView: View = (viewHolder as TimerItemViewHolder).container
        val tag: Any? = foregroundView.getTag(R.id.item_touch_helper_previous_elevation)
        // Elevation is restored only when a Float was saved. The tag is cleared either way, so the
        // next swipe saves afresh.
        if (tag != null && tag is Float) {
            val prevElevation = tag
            ViewCompat.setElevation(foregroundView, prevElevation)
        }
        foregroundView.setTag(R.id.item_touch_helper_previous_elevation, null)
        foregroundView.translationX = 0.0f
        foregroundView.translationY = 0.0f
    }
}
