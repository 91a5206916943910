/*
 * Handles a switch toggle in one of two places, fixed by the constructor used. Mode 0 enables or
 * disables a timer in a TimerListFragment and then sends the timer list. Mode 1 turns the location
 * condition on or off for the TimerConfig behind a TimerConfigAdapter. position indexes the timers
 * list of the fragment or the adapter.
 */
package app.background;

import android.widget.CompoundButton;

import app.heater.util.LocationState;
import app.timer.ui.Parameter;
import app.timer.ui.TimerConfigAdapter;
import app.wrapper.TaggedWrapper;

import kotlin.jvm.internal.Intrinsics;

import ralvarel.webasto.ControlTimer;
import ralvarel.webasto.R;
import ralvarel.webasto.TimerListFragment;
import ralvarel.webasto.activities.TimerConfig;

public final class TimerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;
    public final int position;

    public TimerCheckListener(TimerListFragment timerListFragment, ControlTimer controlTimer, int i) {
        this.mode = 0;
        this.target = timerListFragment;
        this.position = i;
    }

    public TimerCheckListener(TimerConfigAdapter timerConfigAdapter, int i) {
        this.mode = 1;
        this.target = timerConfigAdapter;
        this.position = i;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0:
                TimerListFragment timerListFragment = (TimerListFragment) target;
                int i = position;
                // A negative position names no timer, so the toggle is ignored.
                if (i < 0) {
                    timerListFragment.getClass();
                    return;
                }
                ControlTimer controlTimer = (ControlTimer) timerListFragment.timers.get(i);
                // Only a real change is sent, so setting the same state again sends nothing.
                if (controlTimer.enabled != z) {
                    controlTimer.enabled = z;
                    // The timer is written back at the index given by its timerId, not at
                    // position.
                    timerListFragment.timers.set(controlTimer.timerId, controlTimer);
                    timerListFragment.sendTimers(controlTimer.title);
                    return;
                }
                return;
            default:
                TimerConfigAdapter timerConfigAdapter = (TimerConfigAdapter) target;
                ((Parameter) timerConfigAdapter.timers.get(position)).getClass();
                TimerConfig timerConfig = timerConfigAdapter.timerConfig;
                Object obj = timerConfigAdapter.timers.get(position);
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                Parameter parameter = (Parameter) obj;
                TaggedWrapper taggedWrapper = timerConfig.listModel;
                LocationState locationState = timerConfig.location;
                if (locationState == null) {
                    // The lateinit location must be set before this switch is used; otherwise this
                    // throws.
                    Intrinsics.throwUninitializedPropertyAccessException("location");
                    throw null;
                }
                boolean z4 = false;
                // The condition turns on only when the switch is on and the location is ready. If
                // either is false, the location text becomes the disabled string and useLocation
                // ends up false.
                if (!z || !locationState.locationReady) {
                    String string = timerConfig.getString(R.string.disabled);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    locationState.locationText = string;
                    String string2 = timerConfig.getString(R.string.location_condition);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    LocationState locationState2 = timerConfig.location;
                    if (locationState2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("location");
                        throw null;
                    }
                    // Entry 3 of the list model is updated as the location condition row.
                    taggedWrapper.updateEntry(3, string2, locationState2.locationText);
                } else {
                    String string3 = timerConfig.getString(R.string.location_condition);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    ControlTimer controlTimer2 = timerConfig.selectedTimer;
                    if (controlTimer2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("selectedTimer");
                        throw null;
                    }
                    String str = controlTimer2.description;
                    Intrinsics.checkNotNullExpressionValue(str, "getAddress(...)");
                    // With the condition on, the row shows the selected timer's description as its
                    // address.
                    taggedWrapper.updateEntry(3, string3, str);
                    LocationState locationState3 = timerConfig.location;
                    if (locationState3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("location");
                        throw null;
                    }
                    // The location is refreshed only when the condition turns on.
                    locationState3.refresh();
                    z4 = true;
                }
                locationState.useLocation = z4;
                // The list is redrawn in both branches, after useLocation has been set.
                timerConfig.updateList();
                return;
        }
    }
}
