/*
 * Keeps an in-memory list of day groups, each holding timer entries with a timestamp, slot index
 * and enabled flag. The list is shown in a RecyclerView through TimerAdapter, and changes are
 * mirrored to the heater through the BleWrapper singleton. onCreate builds the list from the
 * stored device JSON, while onActivityResult rebuilds it from the live status values. Groups are
 * keyed by local weekday, but each device write names the UTC weekday, hour and minute of the
 * timer's instant. The list is re-sorted Monday first after structural changes.
 */
package ralvarel.webasto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Collections;
import java.util.Comparator;


import app.background.TimerAdapter;
import app.device.Device;
import app.heater.BleWrapper;
import app.heater.StatusReport;
import app.timer.ui.TimerListener;
import app.wrapper.TaggedWrapper;



import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.WeakHashMap;

import app.insets.InsetsListener;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;

import app.timers.DayUtil;

import app.timer.model.DayTimers;
import app.timer.TimerEntry;

/**
 * Screen listing heater timers grouped by weekday. Each result from the timer config screen
 * rebuilds the list from the heater's current values and then applies the returned action.
 */
public final class FenreroTimers extends AppCompatActivity implements View.OnClickListener, RecyclerView.OnItemTouchListener, TimerListener {

    /**
     * Handed to bleWrapper.initialize at the end of onCreate.
     */
    public final TaggedWrapper timerUpdateAction = new TaggedWrapper(16, this);
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public String deviceId;
    public Device device;
    public TimerAdapter timerAdapter;
    /**
     * Holds DayTimers groups, at most one per weekday name, because addOrUpdateTimer only creates
     * a group when no listed group matches the weekday.
     */
    public final ArrayList timers = new ArrayList<>();
    /**
     * New groups take this as their maxTimers, and addOrUpdateTimer writes nothing once the first
     * free UTC slot reaches it. onCreate may replace the default of 3.
     */
    public int availableTimers = 3;
    /**
     * Only forwarded to the config screen. onCreate reads it from timer_disposable_day in the
     * device JSON, defaulting to 7.
     */
    public int disposableDay = 7;
    // day groups in week order, Monday first
    static final Comparator<Object> BY_DAY = (first, second) -> DayUtil.dayIndex(((DayTimers) first).day) - DayUtil.dayIndex(((DayTimers) second).day);

    public static int toIsoWeekday(Calendar calendar) {
        // Convert Calendar.DAY_OF_WEEK (Sunday=1..Saturday=7)
        // to ISO weekday (Monday=1..Sunday=7)
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Example: Sunday (1) gives 7, Monday (2) gives 1 and Saturday (7) gives 6.
        return (day == Calendar.SUNDAY) ? 7 : day - 1;
    }

    // the ISO weekday of an instant in UTC, the day under which the device keeps a timer's slot
    public static int utcWeekday(long millis) {
        // A separate UTC calendar keeps the phone's zone from shifting the day. For example, local
        // Monday 00:30 at UTC+2 is Sunday 22:30 UTC, which gives 7.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(millis);
        return toIsoWeekday(utc);
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // During a drag the parent is told not to intercept, so it cannot
        // take the gesture from the list; returning false leaves the event to the list.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            RecyclerView recyclerView2 = this.recyclerView;
            // recyclerView is only assigned in onResume, so a touch before that reports it as
            // uninitialized.
            if (recyclerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
            recyclerView2.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Reloads the device; the list is rebuilt from the heater's current values on every
            // result (the stored JSON is refreshed only while the main screen holds the link).
            this.device = WebastoApplication.instance.getDeviceRepository().findDevice(deviceId);

            JSONArray timerDays = null;
            if (this.device != null) {
                // The stored device is checked only for presence. The timers come from
                // BleWrapper's current values, not from device.parsedJson.
                JSONObject deviceJson = StatusReport.buildStatusJson(BleWrapper.getBleWrapper().values);
                if(deviceJson!=null) {
                    timerDays = deviceJson.getJSONArray("timers");
                }
            }

            // With no device or a null status JSON, timerDays stays null and this check throws
            // before the list is touched.
            Intrinsics.checkNotNull(timerDays);
            // Clearing first matters because addOrUpdateTimer merges into any group already listed
            // for that weekday.
            timers.clear();
            loadTimers(timerDays);
            if (timers.size() > 1) {
                Collections.sort(timers, BY_DAY);
            }
            TimerAdapter timerAdapter = this.timerAdapter;
            if (timerAdapter != null) {
                timerAdapter.notifyDataSetChanged();
            }
            // A result without extras only refreshes the list; the action handling and the
            // empty-view update below are skipped.
            if((data != null ? data.getExtras() : null) == null){
                return;
            }

            Object calendar = data.getExtras() != null ? data.getExtras().get("calendar") : null;
            String action = data.getExtras() != null ? data.getExtras().getString("action") : null;
            if (action != null) {
                String weekday;
                switch (action) {
                    case "timer-edit":
                        if (!(calendar instanceof Calendar)) {
                            return;
                        }
                        if(data.getExtras()==null) {
                            return;
                        }
                        // timer-weekday names the local group the edited timer sat in, and
                        // timer-day-index is its slot index.
                        weekday = data.getExtras().getString("timer-weekday");
                        if(weekday==null) {
                            return;
                        }
                        if(data.getExtras()==null) {
                            return;
                        }
                        int timerIndex = data.getExtras().getInt("timer-day-index");

                        Calendar calendar2 = (Calendar) calendar;
                        // The zone switch re-reads the same instant as UTC fields. The next lines
                        // turn DAY_OF_WEEK into an ISO weekday, so Sunday (1) becomes 7 and Monday
                        // (2) becomes 1.
                        calendar2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        int newWeekday = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
                        if (calendar2.get(Calendar.DAY_OF_WEEK) == 1) {
                            newWeekday = 7;
                        }
                        String newDay = DayUtil.dayName(newWeekday);
                        // The hour and minute, here in UTC.
                        int hour = calendar2.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar2.get(Calendar.MINUTE);
                        // weekday is the local group; the device keeps the old slot under the timer's
                        // UTC weekday, so that is the day the new one is compared with.
                        String oldDay = weekday;
                        // The last match wins, though at most one group carries a given day name.
                        for (Object obj : timers) {
                            DayTimers day = (DayTimers) obj;
                            if (day.day.equals(weekday) && day.getTimer(timerIndex) != null) {
                                oldDay = DayUtil.dayName(utcWeekday(day.getTimer(timerIndex).timestamp));
                            }
                        }
                        // A different UTC day means a different device slot. The old slot is
                        // cleared and a new one is allocated through createTimer, so the entry may
                        // get a new index. For example, moving a Monday 23:30 UTC timer to 00:30
                        // turns it into Tuesday.
                        if (!newDay.equals(oldDay)) {
                            removeTimer(weekday, timerIndex);
                            createTimer(calendar2);
                            if (timers.size() > 1) {
                                Collections.sort(timers, BY_DAY);
                            }
                        } else {
                            // A missing timer on the matching day leaves the list unsorted
                            boolean timerMissing = false;
                            for (Object obj : timers) {
                                DayTimers day = (DayTimers) obj;
                                if (!day.day.equals(weekday)) {
                                    continue;
                                }
                                TimerEntry timer = day.getTimer(timerIndex);
                                if(timer==null) {
                                    timerMissing = true;
                                    break;
                                }
                                // On the same UTC day, the entry keeps its index and only its
                                // timestamp and the device's hour and minute change. The enabled
                                // flag is not sent here.
                                timer.timestamp = calendar2.getTimeInMillis();
                                BleWrapper.getBleWrapper().setTimer(newDay, timerIndex, hour, minute);
                                break;
                            }
                            if (!timerMissing && timers.size() > 1) {
                                Collections.sort(timers, BY_DAY);
                            }
                        }


                        break;
                    case "timer-remove":
                        if(data.getExtras()==null) {
                            return;
                        }
                        weekday = data.getExtras().getString("timer-weekday");
                        if(weekday==null) {
                            return;
                        }
                        if(data.getExtras()==null) {
                            return;
                        }

                        // getInt gives 0 when timer-day-index is absent, so a missing index
                        // targets slot 0.
                        this.removeTimer(weekday, data.getExtras().getInt("timer-day-index"));
                        break;
                    case "timer-create":
                        if (!(calendar instanceof Calendar)) {
                            return;
                        }
                        // createTimer switches this calendar to UTC before allocating a slot.
                        this.createTimer((Calendar) calendar);
                        break;
                }
            }
            if(timers.size()>0) {
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // JSON errors leave the callback as an unchecked throw instead of being caught.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Request code 301 is not checked in onActivityResult, which acts on any result by its
        // action extra.
        if (view.getId() == R.id.addTimerButton) {
            Intent intent = new Intent(this, TimerConfigFenrero.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("edit-type", "timer-create");
            intent.putExtra("timer-available", this.availableTimers);
            intent.putExtra("timer-disposable-day", this.disposableDay);
            startActivityForResult(intent, 301);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_timer_list);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.deviceId = extras.getString("deviceId");
            }
            View paddedView = findViewById(R.id.fragment_timer_list);
            InsetsListener listener = new InsetsListener(22);
            ViewCompat.setOnApplyWindowInsetsListener(paddedView, listener);
            this.device = WebastoApplication.instance.getDeviceRepository().findDevice(this.deviceId);

            // Without a deviceId the method stops here, so timerAdapter stays null, the add button
            // gets no listener and BleWrapper is not initialized.
            if (this.deviceId == null) {
                return;
            }

            timerAdapter = new TimerAdapter(this, timers);
            JSONArray timerDays = null;
            Device device2 = this.device;
            if (device2 != null) {
                // The first load reads the stored parsedJson, unlike onActivityResult, which reads
                // live values.
                JSONObject deviceJson = device2.parsedJson;
                if(deviceJson!=null) {
                    timerDays = deviceJson.getJSONArray("timers");
                }
            }

            // Throws when the device or its stored JSON is missing.
            Intrinsics.checkNotNull(timerDays);
            loadTimers(timerDays);

            JSONObject deviceJson = null;
            Device device3 = this.device;
            if (device3 != null) {
                deviceJson = device3.parsedJson;
            }
            if(deviceJson == null) {
                return;
            }

            // The first pending entry is parsed as an integer. At 1 or less, timer_available from
            // the device JSON applies (default 3); above 1 the limit is fixed at 3.
            int num_timer = Integer.parseInt((String) BleWrapper.getBleWrapper().pendingList.get(0));
            if (num_timer <= 1) {
                availableTimers = deviceJson.optInt("timer_available", 3);
            } else {
                availableTimers = 3;
            }
            disposableDay = deviceJson.optInt("timer_disposable_day", 7);

            View addTimer = findViewById(R.id.addTimerButton);
            addTimer.setOnClickListener(this);

            // Sorting timers for this specific device
            if (timers.size() > 1) {
                Collections.sort(timers, BY_DAY);
            }

            BleWrapper bleWrapper = BleWrapper.getBleWrapper();
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // Initialization runs only after the list is loaded and sorted.
            bleWrapper.initialize(applicationContext, timerUpdateAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The view, layout manager and adapter are re-applied on each resume. The adapter is the
        // one built in onCreate and shares the timers list.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        View findViewById = findViewById(R.id.timerRecycler);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        RecyclerView recyclerView2 = (RecyclerView) findViewById;
        this.recyclerView = recyclerView2;
        recyclerView2.setLayoutManager(layoutManager);

        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        recyclerView3.setAdapter(timerAdapter);

        RecyclerView recyclerView22 = this.recyclerView;
        if (recyclerView22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // The same recycler view is found on every resume, so the listener is added only once.
        recyclerView22.removeOnItemTouchListener(this);
        recyclerView22.addOnItemTouchListener(this);

        // The empty view shows only with no timers.
        int emptyVisibility = View.GONE;
        if (timers.size() == 0) {
            emptyVisibility = View.VISIBLE;
        }

        findViewById(R.id.emptyView).setVisibility(emptyVisibility);
    }

    /**
     * Puts a timer instant into the group for its local weekday. An index of -1 together with
     * updateDevice asks for the first free slot on the instant's UTC weekday. With updateDevice,
     * the slot is written to the device using the UTC weekday, hour and minute.
     */
    public final void addOrUpdateTimer(Calendar calendar, int timerIndex, boolean updateDevice, boolean enabled) {
        // Copying leaves the caller's calendar untouched. loadTimers relies on this because it
        // reuses one calendar for every entry.
        Calendar dayTimerCalendar = Calendar.getInstance();
        dayTimerCalendar.setTime(calendar.getTime());
        dayTimerCalendar.setTimeZone(TimeZone.getDefault());
        if (timerIndex == -1 && updateDevice) {
            // The slot is written under the UTC weekday, so it must be free there, not only in
            // the local group; with none free nothing is written.
            timerIndex = freeUtcSlot(calendar.getTimeInMillis());
            // With availableTimers at 3 and slots 0, 1 and 2 already used on that UTC day,
            // freeUtcSlot returns 3 and nothing is added.
            if (timerIndex >= availableTimers) {
                return;
            }
        }
        for (Object obj : timers) {
            DayTimers day = (DayTimers) obj;
            int weekday = toIsoWeekday(dayTimerCalendar);
            if (DayUtil.dayIndex(day.day) == weekday) {
                TimerEntry timer = day.addTimer(timerIndex, dayTimerCalendar.getTime().getTime());
                // A null result from addTimer ends the method with nothing sent to the device.
                if (timer == null) {
                    return;
                }
                timer.enabled = enabled;
                if (updateDevice) {
                    // Switching the zone after grouping lets the same instant give its UTC fields.
                    // For example, local Tuesday 01:15 at UTC+2 is written as Monday 23:15.
                    dayTimerCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    int utcWeekday = toIsoWeekday(dayTimerCalendar);
                    BleWrapper.getBleWrapper().setTimer(DayUtil.dayName(utcWeekday), timer.index, dayTimerCalendar.get(Calendar.HOUR_OF_DAY), dayTimerCalendar.get(Calendar.MINUTE));
                    TimerAdapter timerAdapter = this.timerAdapter;
                    Intrinsics.checkNotNull(timerAdapter);
                    timerAdapter.notifyDataSetChanged();
                    return;
                }
                // On the load path nothing is sent, and the callers refresh the adapter
                // themselves.
                return;
            }
        }

        // This point is reached only when no listed group matched the local weekday.
        int weekday = toIsoWeekday(dayTimerCalendar);
        String dayName = DayUtil.dayName(weekday);

        // No timers for this weekday yet: create the day entry
        DayTimers dayTimers = new DayTimers();
        dayTimers.day = dayName;
        dayTimers.maxTimers = 3;
        dayTimers.entries = new ArrayList<>();

        dayTimers.maxTimers = availableTimers;

        timers.add(dayTimers);

        TimerEntry timer = dayTimers.addTimer(timerIndex, dayTimerCalendar.getTime().getTime());
        if (timer != null) {
            timer.enabled = enabled;
        } else {
            return;
        }

        // Unlike the existing-group path, the adapter is not notified here.
        if (updateDevice) {
            dayTimerCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            int utcWeekday = toIsoWeekday(dayTimerCalendar);
            BleWrapper.getBleWrapper().setTimer(DayUtil.dayName(utcWeekday), timer.index, dayTimerCalendar.get(Calendar.HOUR_OF_DAY), dayTimerCalendar.get(Calendar.MINUTE));
        }
        if (timers.size() > 1) {
            Collections.sort(timers, BY_DAY);
        }
    }

    // the first slot that no listed timer on the same UTC weekday uses
    public final int freeUtcSlot(long millis) {
        // Every group is scanned because one local group can hold timers from two UTC days.
        int weekday = utcWeekday(millis);
        ArrayList<Integer> used = new ArrayList<>();
        for (Object obj : timers) {
            for (TimerEntry entry : ((DayTimers) obj).entries) {
                if (utcWeekday(entry.timestamp) == weekday) {
                    used.add(entry.index);
                }
            }
        }
        // For example, used indexes {0, 2} give slot 1, while {0, 1, 2} give 3, which the caller
        // compares with availableTimers.
        int slot = 0;
        while (used.contains(slot)) {
            slot++;
        }
        return slot;
    }

    public final void createTimer(Calendar calendar) {
        // The zone change alters the caller's calendar. Index -1 with updateDevice requests a free
        // slot and a device write, and new timers start disabled.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        addOrUpdateTimer(calendar, -1, true, false);
        if (timers.size() > 1) {
            Collections.sort(timers, BY_DAY);
        }
    }

    /**
     * Each element needs has-timers and, when that is true, a day name plus a day-timers array
     * whose objects carry hour, minute, timer-index and enabled (1 means on). A missing key throws
     * JSONException.
     */
    public final void loadTimers(JSONArray allDaysArr) throws JSONException {
        Calendar calendar;
        for(int i=0; i<allDaysArr.length(); ++i) {
            JSONObject day = allDaysArr.getJSONObject(i);
            if(day.getBoolean("has-timers")) {

                // Convert day name to dayIndex
                String dayName = day.getString("day");
                Intrinsics.checkNotNull(dayName);
                int dayIndex = DayUtil.dayIndex(dayName);

                // The calendar starts at the current instant, so only weekday, hour and minute are
                // replaced. The current week, seconds and milliseconds are kept.
                calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Sunday is special-cased because Calendar numbers it 1. For other days, dayIndex
                // + 1 maps ISO Monday 1 to Calendar.MONDAY 2.
                if (dayName.equals("timer_su")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                } else {
                    calendar.set(Calendar.DAY_OF_WEEK, dayIndex + 1);
                }

                JSONArray timerArray = day.getJSONArray("day-timers");

                for(int j=0; j<timerArray.length(); ++j) {
                    JSONObject timer = timerArray.getJSONObject(j);

                    calendar.set(Calendar.HOUR_OF_DAY, timer.getInt("hour"));
                    calendar.set(Calendar.MINUTE, timer.getInt("minute"));
                    // Loaded timers are not written back to the device.
                    addOrUpdateTimer(calendar, timer.getInt("timer-index"), false, timer.getInt("enabled")==1);
                }

            }
        }
    }

    /**
     * Finds the local group by name and clears the slot on the device under the entry's UTC
     * weekday. It does this by writing 00:00 and deactivating the slot, then drops the entry, and
     * drops the group once it is empty. Nothing happens when the group or index is absent.
     */
    public final void removeTimer(String dayName, int timerIndex) {
        DayTimers day = null;
        for (Object obj : timers) {
            DayTimers day2 = (DayTimers) obj;
            if (day2.day.equals(dayName)) {
                day = day2;
                break;
            }
        }
        if (day != null) {
            ArrayList list = day.entries;
            if (day.getTimer(timerIndex) != null) {
                // dayName is the local group; the device keeps the slot under the timer's UTC weekday
                int weekday = utcWeekday(day.getTimer(timerIndex).timestamp);
                BleWrapper.getBleWrapper().setTimer(DayUtil.dayName(weekday), timerIndex, 0, 0);
                BleWrapper bleWrapper = BleWrapper.getBleWrapper();
                bleWrapper.setActivatedTimer(weekday, timerIndex, 0);
                for (Object obj2 : list) {
                    TimerEntry selectedTimer = (TimerEntry) obj2;
                    if (selectedTimer.index == timerIndex) {
                        // The break right after the removal keeps the for-each from advancing over
                        // the changed list.
                        list.remove(selectedTimer);
                        break;
                    }
                }
                if (list.size() == 0) {
                    timers.remove(day);
                }
                if (timers.size() > 1) {
                    Collections.sort(timers, BY_DAY);
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the exception is rethrown unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
