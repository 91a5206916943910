/*
 * Handles touch on the air increase button (mode 0) or decrease button (any other mode). A press
 * steps the value once through the fragment, and a release or cancel removes that direction's
 * runnable from the fragment's handler. It shares the fragment's mHandler and its increaseRunnable
 * and decreaseRunnable, whose FragmentRunnable calls the same step methods.
 */
package app.background;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class HoldTouchListener implements View.OnTouchListener {
    public final int mode;
    public final AdvancedDeviceFragment fragment;

    public HoldTouchListener(AdvancedDeviceFragment advancedDeviceFragment, int i) {
        this.mode = i;
        this.fragment = advancedDeviceFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                AdvancedDeviceFragment advancedDeviceFragment = fragment;
                FragmentRunnable fragmentRunnable = advancedDeviceFragment.increaseRunnable;
                Handler handler = advancedDeviceFragment.mHandler;
                int action = motionEvent.getAction();
                boolean z = true;
                // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. DOWN and UP are
                // consumed by returning true. Every other action, cancel included, calls
                // performClick and returns false.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 3) {
                            handler.removeCallbacks(fragmentRunnable);
                        }
                        view.performClick();
                        z = false;
                    } else {
                        handler.removeCallbacks(fragmentRunnable);
                    }
                } else {
                    advancedDeviceFragment.onBtnAirIncrementPressed();
                }
                return z;
            default:
                AdvancedDeviceFragment advancedDeviceFragment2 = fragment;
                FragmentRunnable fragmentRunnable2 = advancedDeviceFragment2.decreaseRunnable;
                Handler handler2 = advancedDeviceFragment2.mHandler;
                int action2 = motionEvent.getAction();
                boolean z2 = true;
                // Same flow as mode 0, but with the decrease runnable and the decrease step.
                if (action2 != 0) {
                    if (action2 != 1) {
                        if (action2 == 3) {
                            handler2.removeCallbacks(fragmentRunnable2);
                        }
                        view.performClick();
                        z2 = false;
                    } else {
                        handler2.removeCallbacks(fragmentRunnable2);
                    }
                } else {
                    advancedDeviceFragment2.onBtnAirDecreasePressed();
                }
                return z2;
        }
    }
}
