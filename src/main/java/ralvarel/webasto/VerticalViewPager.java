/*
 * Makes a ViewPager page vertically by handing its horizontal paging logic touch events with x and
 * y swapped and rescaled. A gesture detector can force interception of a gesture.
 */
package ralvarel.webasto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import pager.TouchCoordinateHelper;

import app.background.VerticalScrollDetector;

public class VerticalViewPager extends ViewPager {

    public final GestureDetector gestureDetector;

    {
        // installs the page transformer and repopulates only if none was set before
        setPageTransformer(true, new TouchCoordinateHelper());
        setOverScrollMode(2);
        gestureDetector = new GestureDetector(getContext(), new VerticalScrollDetector());
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // swaps the x and y axes, each scaled to the size of the other axis
    public final void fixTouchCoordinates(MotionEvent motionEvent) {
        float width = getWidth();
        float height = getHeight();
        // On a 1080 by 1920 view, a touch at (1080, 0) becomes (0, 1920); min clamps values past
        // the far edge.
        motionEvent.setLocation(
                Math.min(motionEvent.getY() / height * width, width),
                Math.min(motionEvent.getX() / width * height, height));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When the detector's listener reports the event handled, the pager sees swapped
        // coordinates and always intercepts. Otherwise the second swap undoes the first for
        // in-bounds points, so children get the event unchanged.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            fixTouchCoordinates(motionEvent);
            super.onInterceptTouchEvent(motionEvent);
            return true;
        } else {
            fixTouchCoordinates(motionEvent);
            boolean intercept = super.onInterceptTouchEvent(motionEvent);
            fixTouchCoordinates(motionEvent);
            return intercept;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        fixTouchCoordinates(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
