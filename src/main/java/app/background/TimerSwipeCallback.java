/*
 * Lets the user swipe a timer row left or right to delete it, with dragging turned off. While
 * swiped, a row is lifted above its siblings, and its old elevation is parked in a view tag that
 * clearView restores. When a swipe completes, the timer is removed from the fragment's adapter,
 * the rest are re-sorted by time, the empty view is updated and the timers are sent.
 */
package app.background;

import android.graphics.Canvas;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import ralvarel.webasto.ControlTimer;
import ralvarel.webasto.R;
import ralvarel.webasto.TimerListFragment;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public final class TimerSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final TimerListFragment fragment;

    public TimerSwipeCallback(TimerListFragment timerListFragment) {
        // the swipe directions: left or right
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.fragment = timerListFragment;
    }

    @Override 
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = ((TimerViewHolder) viewHolder).rowLayout;
        // Restores the elevation saved by onChildDraw, then clears the tag so the next swipe saves
        // a fresh value.
        Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) {
            float floatValue = ((Float) tag).floatValue();
            ViewCompat.setElevation(view, floatValue);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        // Resets the translation so a reused row is not left offset.
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
    }

    @Override 
    public final float getSwipeEscapeVelocity(float f) {
        // Ten times the given threshold, so a fling must be ten times faster to dismiss a row.
        return f * 10.0F;
    }

    @Override 
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View view = ((TimerViewHolder) viewHolder).rowLayout;
        // The elevation is raised only once while the tag is empty. The tag holds the original
        // value for clearView() to restore.
        if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            Float e = ViewCompat.getElevation(view);
            int childCount = recyclerView.getChildCount();
            float f4 = 0.0f;
            // Finds the highest elevation among the other children; for example, siblings at 2 and
            // 4 give this row 5.
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != view) {
                    float e2 = ViewCompat.getElevation(childAt);
                    if (e2 > f4) {
                        f4 = e2;
                    }
                }
            }
            ViewCompat.setElevation(view, 1.0f + f4);
            view.setTag(R.id.item_touch_helper_previous_elevation, e);
        }
        // The translation follows dX and dY on every frame, whether the row is active or settling.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    @Override 
    public final void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ConstraintLayout constraintLayout = ((TimerViewHolder) viewHolder).rowLayout;
    }

    @Override 
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        // Drag flags are 0, so moves never happen and nothing is reordered.
        return false;
    }

    @Override 
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            TimerViewHolder timerViewHolder = (TimerViewHolder) viewHolder;
        }
    }

    @Override 
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int i;
        RecyclerView recyclerView;
        RecyclerView.Adapter adapter;
        RecyclerView.Adapter boundAdapter = viewHolder.getBindingAdapter();
        // The position becomes -1 in any of these cases: the holder is unbound, the recycler or
        // its adapter is missing, the position is stale, or the holder belongs to another adapter.
        if (boundAdapter == null || (recyclerView = fragment.timerRecycler) == null || (adapter = recyclerView.getAdapter()) == null) {
            i = -1;
        } else {
            int position = viewHolder.getAbsoluteAdapterPosition();
            i = (position == -1 || boundAdapter != adapter) ? -1 : position;
        }
        // An unbound or stale row names no timer; the pending relayout clears the swiped view.
        if (i == -1) {
            return;
        }
        TimerListFragment timerListFragment = this.fragment;
        // The title is read before removal so it can still be sent afterwards.
        String str = ((ControlTimer) timerListFragment.timers.get(i)).title;
        TimerAdapter timerAdapter = timerListFragment.adapter;
        if (timerAdapter != null) {
            timerAdapter.getItemsList().remove(i);
            timerAdapter.notifyDataSetChanged();
            timerListFragment.adapter.sortByTime();
            timerListFragment.adapter.notifyDataSetChanged();
            // The empty view shows only when no timers remain.
            timerListFragment.findViewById(R.id.emptyView).setVisibility(timerListFragment.timers.size() == 0 ? View.VISIBLE : View.GONE);
        }
        // The list is sent even when the adapter was null and nothing was removed locally.
        timerListFragment.sendTimers(str);
    }
}
