/*
 * Reports a scroll as handled only when it moves more vertically than horizontally. For example,
 * distances of 3 across and 10 down return true, and equal distances return false.
 */
package app.background;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {
    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}
