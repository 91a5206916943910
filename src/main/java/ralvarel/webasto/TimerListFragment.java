/*
 * Shows the timers stored for one heater device in a list, and lets the user add, edit and delete
 * them. onCreate reads the device's JSON and turns each output's timers into ControlTimer objects
 * with local times and local day masks. It hands that list to a TimerAdapter, and onResume builds
 * the views around it. The add button opens TimerConfig with the output ids and names.
 * onActivityResult merges the returned timer into the list by index and calls sendTimers, which
 * converts that output's timers back to UTC minutes and the device's mask layout and queues them
 * on the API client. timers, lineIds, lineNames and adapter are filled in onCreate and read by
 * every later callback.
 */
package ralvarel.webasto;

import app.heater.util.HeaterUtilsKt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.insets.InsetsListener;

import ralvarel.webasto.activities.TimerConfig;


import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.background.TimerAdapter;
import app.background.TimerSwipeCallback;

import androidx.core.view.ViewCompat;

import app.device.Device;

/**
 * Acts as its own click listener for the add button and as the item touch listener of its
 * recycler.
 */
public class TimerListFragment extends Activity implements View.OnClickListener, RecyclerView.OnItemTouchListener {

    /**
     * Read from the launching intent's deviceId extra, used to look up the device and as the
     * target of uploaded timers.
     */
    public String deviceId;
    public Device device;
    public RecyclerView timerRecycler;
    public TimerAdapter adapter;
    /**
     * The same list object is handed to the adapter, and onActivityResult uses each timer's
     * timerId as an index into it.
     */
    public ArrayList<ControlTimer> timers;
    public LinearLayoutManager layoutManager;
    public TimerSwipeCallback swipeHelper;
    /**
     * Filled in step with lineNames, one entry per output in the device JSON, so index i of both
     * describes the same output; both are created only when the JSON parses.
     */
    public ArrayList<String> lineIds;
    public ArrayList<String> lineNames;

    // rotates the 7 low bits left by count positions; a negative count rotates right
    public static int rotateRepeatBits(int bits, int count) {
        // Maps a negative count onto the equal left rotation: count -1 gives -1 + (0 + 1) * 7 = 6,
        // and six left steps equal one right step; count -7 gives 7 % 7 = 0 steps.
        int steps = (count < 0 ? count + (-count / 7 + 1) * 7 : count) % 7;
        for (int i = 0; i < steps; i++) {
            bits <<= 1;
            // A bit shifted out of bit 6 lands in bit 7, where it is cleared and moved to bit 0,
            // so 0x40 becomes 0x80 and then 0x01.
            if ((bits & 0x80) == 0x80) {
                bits = bits & 0x7f | 1;
            }
        }
        return bits;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The content view is rebuilt on each resume, so the layout manager, adapter, touch
        // listener and swipe helper are attached again to the new recycler.
        setContentView(R.layout.fragment_timer_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        timerRecycler = findViewById(R.id.timerRecycler);
        timerRecycler.setLayoutManager(layoutManager);
        timerRecycler.setAdapter(adapter);
        timerRecycler.addOnItemTouchListener(this);
        new ItemTouchHelper(swipeHelper).attachToRecyclerView(timerRecycler);
        // The empty placeholder shows only when the list holds no timers at resume time.
        findViewById(R.id.emptyView).setVisibility(timers.size() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.addTimerButton).setOnClickListener(this);
        View appbar = findViewById(R.id.appbar);
        InsetsListener insetsListener = new InsetsListener();

        ViewCompat.setOnApplyWindowInsetsListener(appbar, insetsListener);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fragment_timer_list), new InsetsListener(12));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // deviceId stays null when the intent carries no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceId = extras.getString("deviceId");
        }

        device = WebastoApplication.instance.getDeviceRepository().findDevice(deviceId);
        // Without a deviceId, the method returns before timers, lineIds, adapter and swipeHelper
        // are assigned.
        if (deviceId == null) {
            return;
        }

        ArrayList tmpTimers = new ArrayList();
        // A labelled block lets a JSON parse failure leave with break and still reach the adapter
        // setup below with an empty list.
        parse:
        if (device != null && device.jsonString != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(device.jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                break parse;
            }

            lineIds = new ArrayList<>();
            lineNames = new ArrayList<>();

            JSONArray outputs = obj.optJSONArray("outputs");
            if (outputs != null) {
                for (int i = 0; i < outputs.length(); i++) {
                    JSONObject output = outputs.optJSONObject(i);
                    String line = output.optString("line");
                    String name = output.optString("name");
                    lineIds.add(line);

                    // Output OUTA is always shown under the geofence label; any other output uses
                    // its own name, or the outputLabel text when the name is empty.
                    if (line.equals("OUTA")) {
                        name = getString(R.string.geofence);
                    } else if (name.length() == 0) {
                        name = HeaterUtilsKt.outputLabel(line);
                    }
                    lineNames.add(name);

                    JSONArray timers = output.optJSONArray("timers");
                    if (timers != null) {
                        for (int j = 0; j < timers.length(); j++) {
                            JSONObject jsonObject = timers.optJSONObject(j);
                            if (jsonObject != null) {
                                // timerId is the timer's position in the flat list across all
                                // outputs, counted before sorting.
                                ControlTimer timer = new ControlTimer(tmpTimers.size(), line, name);
                                String type = jsonObject.optString("type");
                                int start = jsonObject.optInt("start");

                                // calendar2 is today's UTC date, with the hour and minute taken
                                // from start, minutes past UTC midnight (start 90 gives 01:30
                                // UTC); calendar holds the same instant in the default zone.
                                Calendar calendar = Calendar.getInstance();
                                Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                calendar2.set(Calendar.HOUR_OF_DAY, start / 60);
                                calendar2.set(Calendar.MINUTE, start % 60);
                                calendar.setTime(calendar2.getTime());

                                int repeat = jsonObject.optInt("repeat");
                                // Rotates the 7-bit mask left by one, with bit 6 passing through
                                // bit 7 into bit 0, so 0x40 becomes 0x01 and 0x01 becomes 0x02.
                                repeat <<= 1;
                                if ((repeat & 0x80) == 0x80) {
                                    repeat |= 1;
                                } else {
                                    repeat &= ~1;
                                }
                                repeat &= ~0x80; // reset bit 7

                                // Encodes a date as year * 1000 + day of year so dates compare as
                                // plain ints; day of year never exceeds 366, so years cannot
                                // overlap.
                                int dayOfYear = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                                int dayOfYear2 = calendar2.get(Calendar.YEAR) * 1000 + calendar2.get(Calendar.DAY_OF_YEAR);
                                // When the local time falls on the day before the UTC day, the
                                // mask rotates right by one day, and it rotates left for the day
                                // after. For example, start 30 (00:30 UTC) seen from UTC-5 is
                                // 19:30 on the previous local day, so the mask rotates right.
                                if (dayOfYear < dayOfYear2) {
                                    repeat = rotateRepeatBits(repeat, -1);
                                } else if (dayOfYear > dayOfYear2) {
                                    repeat = rotateRepeatBits(repeat, 1);
                                }

                                timer.repeat = (byte) repeat; // repeat bits, rotated if calendar days don't match

                                // Epoch milliseconds of today's occurrence; sendTimers recovers
                                // the UTC minutes from this value.
                                timer.time = calendar.getTime().getTime(); // Time
                                // Simple timers keep "duration"; smart timers keep maxDuration and
                                // comfortLevel. sendTimers reads the fields back the same way.
                                if (type.equals("simple")) {
                                    timer.type = 0; //Simple or Smart
                                    timer.duration = jsonObject.optInt("duration");
                                } else {
                                    timer.type = 1; //Simple or Smart
                                    timer.maxDuration = jsonObject.optInt("maxDuration");
                                    timer.comfortLevel = jsonObject.optInt("comfortLevel"); //comfort
                                }

                                JSONObject location = jsonObject.optJSONObject("location");
                                if (location != null) {
                                    // A missing coordinate keeps the out-of-bounds 200, not NaN,
                                    // which sendTimers could not put back into JSON.
                                    double lat = location.optDouble("lat", 200);
                                    double lon = location.optDouble("lon", 200);
                                    timer.latitude = lat;
                                    timer.longitude = lon;
                                }

                                timer.enabled = jsonObject.optBoolean("enabled");

                                tmpTimers.add(timer);
                            }
                        }
                    }
                }
            }
        }
        // One list object becomes both timers and the adapter's data.
        timers = tmpTimers;
        adapter = new TimerAdapter(this, tmpTimers, this);
        adapter.sortByTime();
        device = WebastoApplication.instance.getDeviceRepository().findDevice(deviceId);

        swipeHelper = new TimerSwipeCallback(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without sending anything when the result carries no intent, no extras or no
        // timer parcel.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

        ControlTimer item = bundle.getParcelable("timer");
        if (item == null) {
            return;
        }

        int timerId = item.timerId;
        // A negative timerId, as onClick gives new timers, appends the item and makes its index
        // its id; any other id replaces the entry at that index.
        if (resultCode == 1) { // changed
            if (timerId < 0) {
                item.timerId = timers.size();
                timers.add(item);
            } else {
                timers.set(timerId, item);
            }
        } else if (resultCode == 2) { // deleted
            // A deletion removes the entry at the item's id only when that id is below the list
            // size.
            if (timerId < timers.size()) {
                timers.remove(item.timerId);
            }
        }

        // The list is resorted and redrawn before sending, and only timers whose title matches the
        // edited item are uploaded.
        adapter.sortByTime();
        adapter.notifyDataSetChanged();
        sendTimers(item.title);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addTimerButton) {
            // A parse failure returns without opening the editor; temperature defaults to -C when
            // the key is absent.
            JSONObject location = null;
            String temperature;
            try {
                JSONObject obj = new JSONObject(device.jsonString);
                location = obj.optJSONObject("location");
                temperature = obj.optString("temperature", "-C");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(this, TimerConfig.class);
            intent.setFlags(603979776);
            intent.putStringArrayListExtra("control_lines", lineIds);
            intent.putStringArrayListExtra("control_names", lineNames);
            if (location != null) {
                intent.putExtra("location", location.toString());
            }
            intent.putExtra("new", true);
            // A new timer gets id -1 and the first output's id and name, so lineIds needs at least
            // one entry here.
            intent.putExtra("timer", new ControlTimer(-1, lineIds.get(0), lineNames.get(0)));
            intent.putExtra("temperature", temperature);
            // onActivityResult does not check request code 300; it handles any result that carries
            // a timer.
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Builds one payload for the output named by the last character of ident, listing every timer
     * whose title equals ident in the device's UTC form. For example, an ident ending in B sends
     * output B.
     */
    public final void sendTimers(String ident) {
        JSONObject obj = new JSONObject();
        JSONArray outputs2 = new JSONArray();
        Calendar calendar = Calendar.getInstance();
        try {
            obj.put("output", ident.substring(ident.length() - 1));
            obj.put("timers", outputs2);
            for (int i = 0; i < timers.size(); i++) {
                ControlTimer timer = timers.get(i);

                if (timer.title.equals(ident)) {
                    JSONObject json = new JSONObject();
                    // calendar is the timer's instant in the default zone and tz is the same
                    // instant in UTC, so start counts minutes past UTC midnight; 01:30 UTC gives
                    // 90.
                    Calendar tz = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    calendar.setTime(new Date(timer.time));
                    tz.setTime(calendar.getTime());

                    int start = tz.get(Calendar.HOUR_OF_DAY) * 60 + tz.get(Calendar.MINUTE);


                    int repeat2;
                    // Undoes the left rotation made in onCreate: bit 0 is copied to bit 7 before
                    // the right shift, so 0x01 becomes 0x81 and then 0x40.
                    boolean set0 = (timer.repeat & 1) == 1;
                    if (set0) {
                        repeat2 = timer.repeat | 0x80;
                    } else {
                        repeat2 = timer.repeat & ~0x80;
                    }
                    repeat2 >>= 1; // bit 0 wraps around to bit 6

                    int dayOfYear = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    int dayOfYear2 = tz.get(Calendar.YEAR) * 1000 + tz.get(Calendar.DAY_OF_YEAR);
                    // Reverses the day shift from onCreate, rotating left when the local day is
                    // before the UTC day and right when it is after, so a timer read and sent
                    // unchanged gets its original bits back.
                    if (dayOfYear < dayOfYear2) {
                        repeat2 <<= 1; // rotate bits
                        if ((repeat2 & 0x80) == 0x80) {
                            repeat2 = (repeat2 | 1) & ~0x80;
                        }
                    } else if (dayOfYear > dayOfYear2) {
                        if ((repeat2 & 1) == 1) {
                            repeat2 |= 0x80;
                        }
                        repeat2 >>= 1;
                    }

                    json.put("repeat", repeat2);
                    // Smart timers send the UTC minutes under departure rather than start.
                    if (timer.type == 0) {
                        json.put("type", "simple");
                        json.put("start", start);
                        json.put("duration", timer.duration);
                    } else {
                        json.put("type", "smart");
                        json.put("departure", start);
                        json.put("maxDuration", timer.maxDuration);
                        json.put("comfortLevel", timer.comfortLevel);
                    }
                    // The location object is added only when both getters return non-null.
                    if (timer.getLatitude() != null && timer.getLongitude() != null) {
                        JSONObject locationJson = new JSONObject();
                        locationJson.put("lat", timer.getLatitude());
                        locationJson.put("lon", timer.getLongitude());
                        json.put("location", locationJson);
                    }
                    json.put("enabled", timer.enabled);
                    outputs2.put(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The enqueue runs even after a JSONException, with whatever had been put into obj by
        // then.
        WebastoApplication.instance.getApiClient().enqueue(9, deviceId, obj.toString());
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // During a drag the parent is asked not to intercept, so the moving finger stays with the
        // recycler and its swipe helper; returning false lets the recycler handle the event
        // itself.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            timerRecycler.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return false;
    }

    /**
     * RecyclerView does not call this, because onInterceptTouchEvent always returns false.
     */
    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }
}
