package app.background;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Treats a scroll as handled only when it moves more vertically than horizontally. Equal distances
 * return false.
 */
public final class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {
    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f3) {
        return Math.abs(f3) > Math.abs(f);
    }
}
