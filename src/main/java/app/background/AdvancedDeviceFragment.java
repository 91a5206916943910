/*
 * Shows one device on a paged screen and turns the user's taps into control commands. The device
 * comes from a DeviceViewModel loaded with the section_number argument. refreshView reads its
 * LiveData value, parses the device JSON and draws heater state, temperature, voltage, address,
 * next timer event, inputs, and the subscription and terms blockers. The click, touch and switch
 * handlers read the same value, build text or JSON commands and queue them on the application's
 * API client. The selected heater is an index among outputs whose line is in OUTPUT_LINES, stored
 * per device in AppPreferences under curHeater plus the device id, and shared by the scroll
 * buttons, selectCurrentHeater and getHeaterState; the edit panel keeps its working copy in
 * mSettings, which setEditMode fills, the mode and plus/minus handlers change, and saveSettings
 * sends or drops.
 */
package app.background;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;
import app.device.Device;
import app.dialog.ApproveDialogFragment;
import app.heater.util.HeaterUtilsKt;
import app.preferences.AppPreferences;
import viewmodel.DeviceViewModel;
import app.wrapper.TaggedWrapper;

import ralvarel.webasto.AdvancedViewFragment;
import ralvarel.webasto.MessagesView;
import ralvarel.webasto.TimerListFragment;
import ralvarel.webasto.WebastoApplication;
import ralvarel.webasto.WebclientLogin;
import ralvarel.webasto.activities.Settings;
import ralvarel.webasto.fragment.AssocRequestFragment;
import ralvarel.webasto.util.ConnectionTracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This instance is itself the click, touch, checked-change and address listener. onCreateView and
 * refreshView pass it to the views and to GeocodeTask, and onClick tells the click sources apart
 * by view id, so a new clickable view needs both a registration and a case there.
 */
public class AdvancedDeviceFragment extends Fragment implements Observer, View.OnClickListener,View.OnTouchListener, AddressListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Output lines that count as selectable heaters. countHeaters and selectCurrentHeater both
     * filter the outputs array by membership in this list, so the stored heater index counts only
     * these entries, in array order.
     */
    public static final String[] OUTPUT_LINES = {"OUTH", "OUTV", "OUT1", "OUT2"};
    /**
     * Stays -1 until onStart or onResume reads section_number, and refreshView draws nothing while
     * it is -1. Arguments without that key give 0, while no arguments at all keep the previous
     * value. The same number is passed to DeviceViewModel.load to choose the device.
     */
    public int mSectionNumber = -1;
    /**
     * Layout inflated in onCreateView. The terms block of refreshView and onCheckedChanged use
     * this field directly, while the other methods call getView() and return early when it is
     * null.
     */
    public View rootView;
    /**
     * Last reverse-geocode task started by refreshView, with this fragment as its listener. A new
     * task starts only when this is null or the previous one is no longer RUNNING, so this
     * fragment runs at most one lookup at a time.
     */
    public GeocodeTask geocodeTask;
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN on the control button. onTouch subtracts it
     * on ACTION_UP, and a difference under 200 ms counts as a tap.
     */
    public long touchStartTime = -1;
    /**
     * Created once, by whichever of onStart and onResume runs first. Handlers and refresh code
     * dereference it without a null check, so none of them may run before that.
     */
    public DeviceViewModel mViewModel;
    /**
     * Child fragment looked up in onCreateView. refreshView hands it the device and switches its
     * panel by the device's localStatus, and skips that part when the lookup found nothing.
     */
    public AssocRequestFragment mAssocFragment;
    public TimePicker mTimePicker = null;
    /**
     * Working copy of the edit panel. setEditMode(VISIBLE) fills both init_* and current values
     * from the selected heater, the mode and plus/minus handlers change only the current values,
     * and saveSettings sends one command per value that differs from its init_* copy. Null means
     * no edit is in progress.
     */
    public JSONObject mSettings = null;
    /**
     * Posted by onTouch 500 ms after a press that lands inside the circle. It is removed on
     * ACTION_UP, on ACTION_CANCEL or on a press outside, so it only runs once the finger has
     * stayed down for half a second.
     */
    public final FragmentRunnable longPressRunnable = new FragmentRunnable(this, 2);
    /**
     * Posted 200 ms after each successful step of onBtnAirIncrementPressed; a step at the upper
     * limit returns before posting it again.
     */
    public final FragmentRunnable increaseRunnable = new FragmentRunnable(this, 0);
    /**
     * Posted 200 ms after each successful step of onBtnAirDecreasePressed; a step at the lower
     * limit returns before posting it again.
     */
    public final FragmentRunnable decreaseRunnable = new FragmentRunnable(this, 1);
    /**
     * Location consent dialog opened by refreshView on first use. refreshView only builds and
     * shows a new one while this is null, so repeated redraws do not stack dialogs.
     */
    public ApproveDialogFragment locationDialog = null;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It runs the
     * long-press and repeat runnables, and onTouch cancels them through it by reference.
     */
    public final Handler mHandler = new Handler();

    /**
     * Hit test for the round control button. The radius is half the view's width, and the height
     * is not used. Width 200 gives radius 100. A touch offset of (60, 80) from the centre gives
     * 3600 + 6400 = 10000, equal to 100², and the boundary counts as inside. The event's
     * coordinates are local to the view, so the centre is taken in the view's own coordinates.
     */
    public static boolean isInsideCircle(View view, MotionEvent me) {
        double rb = (double) view.getWidth() / 2;
        double r = view.getWidth() / 2.0;
        double xc = rb;
        double yc = rb;
        double x = me.getX() - xc;
        double y = me.getY() - yc;

        return x * x + y * y <= r * r;
    }

    /**
     * Builds the plan and journal warning text: plan message first, then the journal message,
     * separated by a blank line. Returns null for a missing device, missing or unparsable device
     * data, type "fenrero", or when neither status is "expired" or "expiring". refreshView switches
     * the messages icon whenever this is non-null.
     */
    public static String checkSubscriptions(Context context, Device entry) {
        if (entry == null || entry.jsonString == null)
            return null;
        JSONObject deviceDataJsonObject;
        try {
            deviceDataJsonObject = new JSONObject(entry.jsonString);
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
        if (entry.deviceType != null && entry.deviceType.equals("fenrero")) {
            return null;
        }
        // The device data is expected to carry both a subscription and a journal object. optString
        // then gives "" for an absent status, which matches none of the branches below, so that
        // part adds no message.
        JSONObject subscription = deviceDataJsonObject.optJSONObject("subscription");
        String ps_subsc = subscription.optString("status");
        JSONObject journal = deviceDataJsonObject.optJSONObject("journal");
        String journ_subsc = journal.optString("subscription");
        List<String> messages = new ArrayList<>();

        Resources res = context.getResources();
        String url = res.getString(ralvarel.webasto.R.string.myThermoConnectUrlVisible);

        // The expiration arrives in Unix seconds and is multiplied by 1000, so 1,700,000,000
        // becomes 1,700,000,000,000 ms. The UTC calendar only carries that instant; the date text
        // comes from the locale's default medium date format in the default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long unixSeconds;
        Calendar now = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();

        // Each message's %web_app_url placeholder becomes the URL from resources; the expiring
        // variants also fill %expiration with the formatted date.
        if (ps_subsc.equals("expired")) {
            String message = res.getString(ralvarel.webasto.R.string.subscription_expired);
            message = message.replace("%web_app_url",url);

            messages.add(message);
        } else if (ps_subsc.equals("expiring")) {
            // The same cal and now objects are reused for the journal date; each branch sets the
            // instant again before formatting.
            unixSeconds = deviceDataJsonObject.optJSONObject("subscription").optLong("expiration");
            cal.setTimeInMillis(unixSeconds * 1000L);
            now.setTime(cal.getTime());

            String message = res.getString(ralvarel.webasto.R.string.subscription_expiring);
            message = message.replace("%web_app_url",url);
            message = message.replace("%expiration",df.format(now.getTime()));

            messages.add(message);
        }

        if (journ_subsc.equals("expired")) {
            String message = res.getString(ralvarel.webasto.R.string.journal_expired);
            message = message.replace("%web_app_url",url);

            messages.add(message);
        } else if (journ_subsc.equals("expiring")) {
            unixSeconds = deviceDataJsonObject.optJSONObject("journal").optLong("expiration");
            cal.setTimeInMillis(unixSeconds * 1000L);
            now.setTime(cal.getTime());

            String message = res.getString(ralvarel.webasto.R.string.journal_expiring);
            message = message.replace("%web_app_url",url);
            message = message.replace("%expiration",df.format(now.getTime()));

            messages.add(message);
        }

        // Example: plan "expired" and journal "expiring" give the plan message, a blank line, then
        // the journal message with its date filled in. Two statuses that match no branch leave the
        // list empty and give null.
        if (messages.size() > 0) {
            return TextUtils.join("\n\n", messages);
        } else {
            return null;
        }
    }

    /**
     * Reads the section number and builds the model the same way as onStart, then redraws. Because
     * of the null check, whichever of the two lifecycle calls comes first does the one-time setup.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // getInt gives 0 when the arguments exist without section_number. Without arguments the
        // previous value, initially -1, is kept.
        if (getArguments() != null)
            mSectionNumber = getArguments().getInt("section_number");

        // Only the first call builds the model, loads the device and registers the observer; the
        // null check keeps a second observer from being attached on later calls.
        if (mViewModel == null) {
            mViewModel = (DeviceViewModel) new ViewModelProvider(this).get(DeviceViewModel.class);
            mViewModel.load(mSectionNumber);

            // The fragment is the lifecycle owner, so LiveData only delivers while it is at least
            // started, and it drops the observer when the fragment is destroyed.
            mViewModel.deviceLiveData.observe(this, new LiveDataObserver(0, this));
        }

        // Redraws from the current LiveData value on every resume, which also re-evaluates the
        // loading overlay against lastFetchAll and the stored heater index.
        refreshView();
    }

    /**
     * Same argument read and one-time setup as onResume, so the model is ready whichever lifecycle
     * call comes first. onStart itself does not redraw.
     */
    @Override
    public final void onStart() {
        super.onStart();

        if (getArguments() != null)
            mSectionNumber = getArguments().getInt("section_number");

        if (mViewModel == null) {
            mViewModel = (DeviceViewModel) new ViewModelProvider(this).get(DeviceViewModel.class);
            mViewModel.load(mSectionNumber);

            mViewModel.deviceLiveData.observe(this, new LiveDataObserver(0, this));
        }
    }

    /**
     * java.util.Observer callback with an empty body, so notifications from any Observable this
     * fragment is registered with change nothing.
     */
    @Override
    public final void update(Observable handler, Object obj) {

    }

    /**
     * Asks before a control command, and only for states where a command makes sense. The state
     * comes from the journal (getOutputState(7)) for drive_journal, from the alarms field
     * (getOutputState(3)) for topLeft, and from getHeaterState for state_icon_single; other ids
     * keep state 0. State 0, and state 4 (a pending ON_WAIT or OFF_WAIT), show no dialog.
     */
    public final void showConfirmDialog(final int btnId) {
        boolean isFullId = btnId == ralvarel.webasto.R.id.topLeft;
        boolean workLog = btnId == ralvarel.webasto.R.id.drive_journal;
        int state = 0;
        int resId;

        if (btnId == ralvarel.webasto.R.id.drive_journal) {
            state = getOutputState(7);
        } else if (btnId == ralvarel.webasto.R.id.topLeft) {
            state = getOutputState(3);
        } else if (btnId == ralvarel.webasto.R.id.state_icon_single) {
            state = getHeaterState();
        }

        if (state != 4 && state != 0) {
            // State 3 (OFF) selects the first message of each pair, and any other state (1, 2 or
            // 5) the second. For example, a journal in state 1 (ON) gives the work_log_off
            // confirmation, and alarms in state 3 give switch_alarms_off.
            if (state == 3) {
                if (isFullId) {
                    resId = ralvarel.webasto.R.string.switch_alarms_off;
                } else if (workLog) {
                    resId = ralvarel.webasto.R.string.mobile_client_confirmation_work_log_on;
                } else {
                    resId = ralvarel.webasto.R.string.mobile_client_confirmation_output_on;
                }
            } else {
                if (isFullId) {
                    resId = ralvarel.webasto.R.string.switch_alarms_on;
                } else if (workLog) {
                    resId = ralvarel.webasto.R.string.mobile_client_confirmation_work_log_off;
                } else {
                    resId = ralvarel.webasto.R.string.mobile_client_confirmation_output_off;
                }
            }

            final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

            dialog.setTitle(ralvarel.webasto.R.string.mobile_client_confirmation_title);
            dialog.setMessage(resId);
            // Only Yes acts. DialogChoiceListener gets the two flags, which are both false only
            // when the heater control was confirmed. No listener is set on No, so it just closes
            // the dialog.
            dialog.setPositiveButton(ralvarel.webasto.R.string.yes, new DialogChoiceListener(this, isFullId, workLog));

            dialog.setNegativeButton(ralvarel.webasto.R.string.no, null);
            dialog.create().show();
        }
    }

    /**
     * Toggles the drive journal from its current state: 1 (ON) sends OFF, 3 (OFF) sends ON, and 0,
     * 4 and 5 return before anything changes. The command goes out as JSON with dev_id and cmd,
     * and a toast names the new state.
     */
    public final void sendDriveJournalCommand() {
        View rootView = getView();
        Context context = getContext();

        if (rootView == null || context == null) return;

        String command = "";

        Drawable drawables[] = new Drawable[2];

        drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.mobileapp2_icon_drivers_log);
        drawables[1] = context.getDrawable(ralvarel.webasto.R.drawable.mobileapp2_icon_drivers_log_pending);

        // getOutputState only returns 0, 1, 3, 4 or 5, so the switch below either returns or sets
        // both command and stateId.
        int stateId = -1;
        int state = getOutputState(7);

        switch (state) {
            case 0: {
                return;
            }
            case 1: {
                command = "OFF";
                stateId = ralvarel.webasto.R.string.work_off;
                break;
            }
            case 4:
            case 5:
                return;
            case 3: {
                command = "ON";
                stateId = ralvarel.webasto.R.string.work_on;
                break;
            }
            default:
                break;
        }

        // A 500 ms cross-fade from the normal icon to the pending icon gives feedback before the
        // device reports back. The next refreshView sets the icon from the journal state again.
        TransitionDrawable transition = new TransitionDrawable(drawables);
        ImageView heatImage = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.drive_journal_img);

        heatImage.setImageDrawable(transition);
        transition.startTransition(500);

        JSONObject journalData = new JSONObject();
        String deviceId;

        // The device is read after the animation starts, so a device that is gone leaves the icon
        // in its pending look and nothing is sent.
        Device entry = mViewModel.deviceLiveData.getValue();

        if (entry != null) {
            deviceId = entry.deviceId;
        } else {
            return;
        }

        try {
            journalData.put("dev_id", deviceId);
            journalData.put("cmd", command);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // The JSON payload goes in the third argument with an empty device id argument. The text
        // commands elsewhere pass the device id as the second argument instead.
        WebastoApplication.instance.getApiClient().enqueue(33, "", journalData.toString());

        // stateId was set together with command, so the toast matches the command just queued:
        // work_off after sending OFF, work_on after sending ON.
        TaggedWrapper.getInstance().showToast(getResources().getString(stateId));
    }

    /**
     * Toggles the alarms output, whose state getOutputState(3) reads from the top-level alarms
     * field; the notification with id 3 is cancelled first. State 0 shows the geofence_disabled
     * snackbar and returns, and state 4 just returns. State 1 sends OUT A OFF, while states 3 and
     * 5 send OUT A ON and start the transition from the active background.
     */
    public final void handleTopLeftClick() {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        View rootView = getView();

        if (activity == null || context == null || rootView == null) return;

        String command = "";
        Drawable drawables[] = new Drawable[2];
        boolean acknowledgeFirstInput = false;
        boolean acknowledgeSecondInput = false;

        drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.top_left_btn);
        drawables[1] = context.getDrawable(ralvarel.webasto.R.drawable.top_left_btn_pending);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(3);
        }

        int state = getOutputState(3);

        if (state == 0) {
            Snackbar bar = Snackbar.make(rootView, rootView.getResources().getText(ralvarel.webasto.R.string.geofence_disabled), Snackbar.LENGTH_LONG);
            View barView = bar.getView();
            // Dark blue bar with white text: -1 as an ARGB colour is 0xFFFFFFFF, opaque white.
            barView.setBackgroundColor(getResources().getColor(ralvarel.webasto.R.color.dark_blue));
            ((TextView) barView.findViewById(ralvarel.webasto.R.id.snackbar_text)).setTextColor(-1);
            bar.show();
            return;
        }

        switch (state) {
            case 1: {
                command = "OUT A OFF";
                break;
            }
            case 3:
            case 5: {
                drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.top_left_btn_active);

                Device device = mViewModel.deviceLiveData.getValue();

                if (device == null) {
                    return;
                }

                // alarms defaults to CONF when absent, so the calls to acknowledgeAlarm below only
                // happen when the field is exactly OFF.
                String alarms = device.parsedJson.optString("alarms", "CONF");

                // Both flags come from the same test: alarms OFF, and at least one input with line
                // IN1 or IN2. In that case acknowledgeAlarm runs for inputs 1 and 2 right after
                // the ON command is queued.
                acknowledgeFirstInput = hasInputLine(device) && alarms.equals("OFF");
                acknowledgeSecondInput = hasInputLine(device) && alarms.equals("OFF");

                command = "OUT A ON";
                break;
            }
            case 4: {
                return;
            }
        }

        // The transition runs over 500 ms from drawables[0] to the pending background.
        // drawables[0] is the active background for states 3 and 5 and the plain one for state 1.
        TransitionDrawable transition = new TransitionDrawable(drawables);
        View topLeft = rootView.findViewById(ralvarel.webasto.R.id.topLeft);

        topLeft.setBackground(transition);
        transition.startTransition(500);

        String deviceId;
        Device device = mViewModel.deviceLiveData.getValue();

        if (device != null) {
            deviceId = device.deviceId;
        } else {
            return;
        }

        // Sent as a text command with the device id; acknowledgeAlarm only runs after this is
        // queued.
        WebastoApplication.instance.getApiClient().enqueue(5, deviceId, command);

        if (acknowledgeFirstInput) {
            HeaterUtilsKt.acknowledgeAlarm(device, "1");
        }

        if (acknowledgeSecondInput) {
            HeaterUtilsKt.acknowledgeAlarm(device, "2");
        }
    }

    /**
     * Counts outputs whose line is in OUTPUT_LINES, parsing jsonString afresh on each call;
     * outputs with lines OUTH, IN1 and OUT2 give 2. No device, no data, unparsable data or no
     * outputs array all give 0, which hides the scroll buttons in refreshView.
     */
    public final int countHeaters() {
        Device entry = mViewModel.deviceLiveData.getValue();
        int counter = 0;

        if (entry == null) return 0;
        if (entry.jsonString == null) return 0;

        JSONObject deviceDataJsonObject;

        try {
            deviceDataJsonObject = new JSONObject(entry.jsonString);
        } catch (JSONException je) {
            return 0;
        }

        JSONArray outputs = deviceDataJsonObject.optJSONArray("outputs");

        if (outputs != null) {
            for (int i = 0; i < outputs.length(); i++) {
                JSONObject jOutput = outputs.optJSONObject(i);
                if (Arrays.asList(OUTPUT_LINES).contains(jOutput.optString("line")))
                    counter++;
            }
        }

        return counter;
    }

    public final int getOutputState(int line) {
        Device entry = mViewModel.deviceLiveData.getValue();

        if (entry == null) return 0;
        if (entry.jsonString == null) return 0;

        JSONObject deviceDataJsonObject;
        try {
            deviceDataJsonObject = new JSONObject(entry.jsonString);
        } catch (JSONException je) {
            return 0;
        }

        String state = "DENIED";

        if (line == 7) {
            state = deviceDataJsonObject.optJSONObject("journal").optString("state", "DENIED");
        } else if (line == 3) {
            state = deviceDataJsonObject.optString("alarms", "CONF");
        }

        switch (state) {
            case "ON": {
                return 1;
            }
            case "OFF": {
                return 3;
            }
            case "ALARM": {
                return 5;
            }
            case "ON_WAIT":
            case "OFF_WAIT": {
                return 4;
            }
            default:
                return 0;
        }
    }

    /**
     * Parses jsonString on every call, so the caller gets a new array separate from
     * device.parsedJson. It returns null for no device, no data or unparsable data, and
     * optJSONArray gives null when outputs is absent.
     */
    public final JSONArray getOutputsArray() {
        Device entry = mViewModel.deviceLiveData.getValue();

        if (entry == null) return null;
        if (entry.jsonString == null) return null;

        JSONObject deviceDataJsonObject;

        try {
            deviceDataJsonObject = new JSONObject(entry.jsonString);
        } catch (JSONException je) {
            return null;
        }

        return deviceDataJsonObject.optJSONArray("outputs");
    }

    /**
     * Picks the heater at the stored index, counting only outputs whose line is in OUTPUT_LINES:
     * outputs OUTH, IN1, OUTV with index 1 skip IN1 and return OUTV. An index past the end, say 5
     * with three heaters, leaves j at 3 and heater at the last one, so the index is stored as 2
     * and the last heater returned. A negative index, or no heaters at all, gives null.
     */
    public final JSONObject selectCurrentHeater(JSONArray outputs) {
        if (outputs == null) return null;
        Device device = mViewModel.deviceLiveData.getValue();

        if (device == null) return null;

        int heaterRange = AppPreferences.getInstance().getInt("curHeater" + device.deviceId);
        JSONObject heater = null;
        int j = 0;

        for (int i = 0; i < outputs.length(); i++) {
            JSONObject jOutput = outputs.optJSONObject(i);
            if (Arrays.asList(OUTPUT_LINES).contains(jOutput.optString("line"))) {
                heater = jOutput;
                if (heaterRange == j) return heater;
                j++;
            }
        }

        if (j > heaterRange || heater == null) {
            return null;
        }

        // stored index is past the end, fall back to the last heater
        AppPreferences.putInt("curHeater" + device.deviceId, j - 1);

        return heater;
    }

    /**
     * Derives the selected heater's state code: ON_WAIT and OFF_WAIT give 4, ON gives 1 (or 2 when
     * the line is OUTV), OFF gives 3, ALARM 5, anything else 0. No device, no data, unparsable
     * data or no selected heater gives 0.
     */
    public final int getHeaterState() {
        Device entry = mViewModel.deviceLiveData.getValue();
        int state = 0;

        if (entry == null) return state;
        if (entry.jsonString == null) return state;

        JSONObject deviceDataJsonObject;

        try {
            deviceDataJsonObject = new JSONObject(entry.jsonString);
        } catch (JSONException je) {
            return state;
        }

        JSONObject heater = selectCurrentHeater(deviceDataJsonObject.optJSONArray("outputs"));

        if (heater != null) {
            String tempState = heater.optString("state");
            boolean vent = heater.optString("line").equals("OUTV");

            switch (tempState) {
                case "ON_WAIT":
                case "OFF_WAIT": {
                    state = 4;
                    break;
                }
                case "ON": {
                    state = (vent ? 2 : 1);
                    break;
                }
                case "OFF": {
                    state = 3;
                    break;
                }
                case "ALARM": {
                    state = 5;
                    break;
                }
                default:
                    break;
            }

            JSONObject externalControl = heater.optJSONObject("external_control");

            if (externalControl != null) {
                if (externalControl.optString("line", "").equals("OUTH")) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        return state;
    }

    /**
     * Stores a geocoded address only while the device's stored location still has the latLon that
     * was looked up, so a result for an older position is dropped. The text is added to that
     * location object, written back to lastAddress and saved through the device repository. A
     * device with no lastAddress stores nothing.
     */
    @Override
    public final void onAddressFound(final int tag, final String latLon, final String addr) {
        Device entry = mViewModel.deviceLiveData.getValue();
        if (entry == null) return;

        JSONObject location;

        try {
            if (entry.lastAddress != null) {
                location = entry.getLocation();
                if (latLon.equals(location.optString("latLon"))) {
                    location.put("text", addr);
                    entry.lastAddress = location.toString();
                    WebastoApplication.instance.getDeviceRepository().updateDevice(entry);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Dispatches every click registered in onCreateView and refreshView by view id, and returns at
     * once without a device. The confirmControlClicks preference for the device decides whether
     * topLeft, drive_journal and ip1Button ask before acting. Ids without a case, such as
     * loadingShadow, controlButtonAir and ip2Button, do nothing.
     */
    @Override
    public final void onClick(View v) {
        Device entry = mViewModel.deviceLiveData.getValue();
        if (entry == null) return;

        String deviceId = entry.deviceId;
        AppPreferences prefs = AppPreferences.getInstance();

        boolean confClicks = prefs.getBoolean("confirmControlClicks" + deviceId);

        switch (v.getId()) {
            // Opens WebclientLogin for this device. CLEAR_TOP with SINGLE_TOP reuses an instance
            // already in the task, closing activities above it, instead of stacking a second copy.
            case ralvarel.webasto.R.id.web_service: {
                Device device = mViewModel.deviceLiveData.getValue();

                if (device == null) return;

                String deviceId2 = device.deviceId;
                Intent intent = new Intent(getActivity(), WebclientLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceId", deviceId2);
                startActivityForResult(intent, 0);

                return;
            }
            case ralvarel.webasto.R.id.topLeft: {
                // With location support, location services off and no active input alarm, the tap
                // opens the location consent dialog instead of toggling; the dialog's note carries
                // the device id. An active alarm skips the dialog and goes on to the toggle.
                if (HeaterUtilsKt.isLocationSupported(deviceId) &&
                        !HeaterUtilsKt.isLocationServicesOn(deviceId) &&
                        getFragmentManager() != null &&
                        !HeaterUtilsKt.hasActiveAlarm(entry.getInputs())) {
                    String privacyPolicyLink = getResources()
                            .getString(ralvarel.webasto.R.string.privacy_link_common);
                    String htmlMessage = getString(ralvarel.webasto.R.string.location_services_enable_info)
                            .replace("%privacy_policy_link",
                                    "<a href=\"" + privacyPolicyLink + "\">" +
                                            getResources().getString(ralvarel.webasto.R.string.pp_link_translated) + "</a>"
                            );
                    ApproveDialogFragment dl = new ApproveDialogFragment(getString(ralvarel.webasto.R.string.location_services_enable),
                            htmlMessage,
                            getResources().getText(ralvarel.webasto.R.string.pp_approval) + "");
                    dl.note = deviceId;
                    dl.show(getFragmentManager(), "ALLOW_LOCATION_USAGE");

                    return;
                }

                // A confirmation only appears for a known state. State 0 falls through to
                // handleTopLeftClick, which then shows the geofence_disabled snackbar instead of
                // sending a command.
                if (confClicks) {
                    if (getOutputState(3) != 0) {
                        showConfirmDialog(ralvarel.webasto.R.id.topLeft);
                        return;
                    }
                }

                handleTopLeftClick();
                return;
            }
            case ralvarel.webasto.R.id.heater_scroll_up: {
                // Moves to the previous heater with wrap-around, so index 0 with three heaters
                // becomes 2. The new index is stored, and refreshView picks it up through
                // selectCurrentHeater.
                int pos = AppPreferences.getInt("curHeater" + entry.deviceId);
                pos--;

                if (pos < 0) {
                    pos = countHeaters() - 1;
                }

                AppPreferences.putInt("curHeater" + entry.deviceId, pos);

                refreshView();
                break;
            }
            case ralvarel.webasto.R.id.heater_scroll_down: {
                // Moves to the next heater with wrap-around, so index 2 with three heaters becomes
                // 0. With no heaters countHeaters() - 1 is -1, so any index resets to 0.
                int pos = AppPreferences.getInstance().getInt("curHeater" + entry.deviceId);
                pos++;

                if (pos > countHeaters() - 1) {
                    pos = 0;
                }

                AppPreferences.putInt("curHeater" + entry.deviceId, pos);

                refreshView();
                break;
            }
            case ralvarel.webasto.R.id.conn_icon: {
                // Tapping the connection icon only shows the no_connection toast.
                TaggedWrapper.getInstance().showToast(getResources().getString(ralvarel.webasto.R.string.no_connection));
                break;
            }
            case ralvarel.webasto.R.id.temp_icon:
                // refreshView sets this listener only while the temperature reading is invalid, so
                // this toast only appears for an unavailable reading.
                TaggedWrapper.getInstance().showToast(getResources().getString(ralvarel.webasto.R.string.temperature_btn_fail));
                break;
            case ralvarel.webasto.R.id.subsc_icon:
                // Shows the subscription warning from checkSubscriptions as a toast; when there is
                // nothing to warn about, the text is null.
                Device entry1 = mViewModel.deviceLiveData.getValue();
                if (entry1 == null) return;
                String text = checkSubscriptions(getContext(), entry1);
                TaggedWrapper.getInstance().showToast(text);
                break;
            case ralvarel.webasto.R.id.messages: {
                // Opens MessagesView for this device. It is started without a result, unlike the
                // login, settings and timer screens.
                Device device = mViewModel.deviceLiveData.getValue();

                if (device == null) return;

                String deviceId2 = device.deviceId;
                Intent intent = new Intent(getActivity(), MessagesView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceId", deviceId2);

                startActivity(intent);
                break;
            }
            case ralvarel.webasto.R.id.drive_journal: {
                // Same location consent gate as topLeft, but without the active-alarm exception.
                if (HeaterUtilsKt.isLocationSupported(deviceId)) {
                    if (!HeaterUtilsKt.isLocationServicesOn(deviceId)) {
                        if (getFragmentManager() != null) {
                            String privacyPolicyLink = getResources()
                                    .getString(ralvarel.webasto.R.string.privacy_link_common);
                            String htmlMessage = getString(ralvarel.webasto.R.string.location_services_enable_info)
                                    .replace("%privacy_policy_link",
                                            "<a href=\""+ privacyPolicyLink + "\">" +
                                                    getResources().getString(ralvarel.webasto.R.string.pp_link_translated) + "</a>"
                                    );
                            ApproveDialogFragment dl = new ApproveDialogFragment(getString(ralvarel.webasto.R.string.location_services_enable),
                                    htmlMessage,
                                    getResources().getText(ralvarel.webasto.R.string.pp_approval) + "");
                            dl.note = deviceId;
                            dl.show(getFragmentManager(), "ALLOW_LOCATION_USAGE");
                            return;
                        }

                    }
                }

                // An expired plan subscription makes the tap do nothing, and updateAddressRow
                // greys the journal icon in that case. The subscription object must be present in
                // parsedJson.
                String text2 = entry.parsedJson.optJSONObject("subscription")
                        .optString("status");

                if (text2.matches("expired")) {
                    break;
                } else {
                    // With confirmations on, a journal in state 0 goes straight to
                    // sendDriveJournalCommand, which returns without sending for that state. Other
                    // states ask first.
                    if (confClicks) {
                        if (getOutputState(7) != 0) {
                            showConfirmDialog(ralvarel.webasto.R.id.drive_journal);
                            return;
                        } else {
                            sendDriveJournalCommand();
                        }
                    } else {
                        sendDriveJournalCommand();
                    }
                }
                break;
            }
            case ralvarel.webasto.R.id.accept_tos_btn_tc: {
                // The device list only acts as a gate: until it is loaded, nothing is sent.
                ArrayList<Device> devices = (ArrayList<Device>) WebastoApplication.instance.getDeviceRepository().devices.getValue();

                if (devices == null) return;

                String deviceId1 = entry.deviceId;

                JSONObject message;
                JSONArray array = new JSONArray();

                JSONArray approvals = entry.parsedJson
                        .optJSONArray("term-approvals");

                // Adds one approval per entry of term-approvals, carrying the term id and its
                // current version number. An entry without id or current is logged and still
                // added, holding only the keys set before the failure. The term-approvals array
                // must be present.
                for (int i = 0; i < approvals.length(); i++) {
                    JSONObject approval = new JSONObject();
                    try {
                        approval.putOpt("device-id", deviceId1);
                        approval.putOpt("term-id", approvals.getJSONObject(i).getString("id"));
                        approval.putOpt("version", approvals.getJSONObject(i).getInt("current"));
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }

                    array.put(approval);
                }

                message = new JSONObject();
                try {
                    message.put("device-id", deviceId1);
                    message.put("terms", array);
                    String strJson = array.toString(4);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }


                // Sent as JSON {device-id, terms} with an empty device id argument. termBlocker
                // stays up until the device data shows every term approved.
                WebastoApplication.instance.getApiClient().enqueue(38, "", message.toString());

                break;
            }
            case ralvarel.webasto.R.id.settings: {
                // Opens Settings for this device for a result; coming back resumes this fragment,
                // and onResume redraws.
                Intent intent = new Intent(getActivity(), Settings.class);
                intent.putExtra("deviceId", entry.deviceId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 0);

                return;
            }
            case ralvarel.webasto.R.id.ip1Button: {
                // Calls acknowledgeAlarm for IN1 only while isInputActive reports the input active
                // under the current alarms mode; with confirmations on, the ClickHandler behind
                // Yes is given the device. The button's background is set to the inactive colour
                // in every case, and the next refreshView draws the input again.
                Device device = mViewModel.deviceLiveData.getValue();

                if (device != null) {
                    String alarms = device.parsedJson.optString("alarms", "CONF");
                    JSONObject input1 = HeaterUtilsKt.findInput(device.getInputs(), "IN1");

                    boolean inputActive = HeaterUtilsKt.isInputActive(input1, alarms);

                    if (inputActive) {
                        if (confClicks) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(getContext());

                            builder.setTitle(ralvarel.webasto.R.string.mobile_client_confirmation_title);
                            builder.setMessage(ralvarel.webasto.R.string.mobile_client_confirmation_alert_ack);

                            builder.setPositiveButton(ralvarel.webasto.R.string.yes,
                                    new ClickHandler(0, device));
                            builder.setNegativeButton(ralvarel.webasto.R.string.no, null);
                            builder.create().show();
                        } else {
                            HeaterUtilsKt.acknowledgeAlarm(device, "1");
                        }
                    }
                }

                v.setBackgroundColor(getResources().getColor(ralvarel.webasto.R.color.conversion));
                break;
            }
            case ralvarel.webasto.R.id.bottomLeft: {
                // Opens the timer list for this device for a result.
                Device device = mViewModel.deviceLiveData.getValue();
                if (device == null) return;

                Intent intent = new Intent(getActivity(), TimerListFragment.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceId", device.deviceId);

                startActivityForResult(intent, 0);

                break;
            }
            case ralvarel.webasto.R.id.bottomRight: {
                // Same location consent gate as drive_journal; after it, the device position is
                // opened in a map app.
                if (HeaterUtilsKt.isLocationSupported(deviceId)) {
                    if(!HeaterUtilsKt.isLocationServicesOn(deviceId)) {
                        if (getFragmentManager() != null) {
                            String privacyPolicyLink = getResources()
                                    .getString(ralvarel.webasto.R.string.privacy_link_common);
                            String htmlMessage = getString(ralvarel.webasto.R.string.location_services_enable_info)
                                    .replace("%privacy_policy_link",
                                            "<a href=\"" + privacyPolicyLink + "\">" +
                                                    getResources().getString(ralvarel.webasto.R.string.pp_link_translated) + "</a>"
                                    );

                            ApproveDialogFragment dl = new ApproveDialogFragment(getString(ralvarel.webasto.R.string.location_services_enable),
                                    htmlMessage,
                                    getResources().getText(ralvarel.webasto.R.string.pp_approval) + "");
                            dl.note = deviceId;
                            dl.show(getFragmentManager(), "ALLOW_LOCATION_USAGE");
                            return;
                        }
                    }
                }

                View fragmentView = getView();

                if (fragmentView == null) return;

                Device device = mViewModel.deviceLiveData.getValue();
                if (device == null) return;
                String deviceData = device.jsonString;

                if (deviceData == null) return;

                JSONObject deviceDataJsonObject;

                try {
                    deviceDataJsonObject = new JSONObject(deviceData);
                } catch (JSONException je) {
                    TaggedWrapper.getInstance().showToast(getResources().getString(ralvarel.webasto.R.string.location_missing));
                    return;
                }

                // A location with an empty lat shows location_missing. Otherwise lat and lon must
                // hold numbers for Double.parseDouble. The location object must be present.
                JSONObject location = deviceDataJsonObject.optJSONObject("location");

                if (location.optString("lat").isEmpty()) {
                    TaggedWrapper.getInstance().showToast(getResources().getString(ralvarel.webasto.R.string.location_missing));
                    return;
                }

                double lat = Double.parseDouble(location.optString("lat"));
                double lon =  Double.parseDouble(location.optString("lon"));
                String deviceName = device.deviceId;

                if (device.name != null) {
                    deviceName = device.name;
                }

                try {
                    // Builds a geo URI that asks a map app for a pin at the coordinates, labelled
                    // with the device name or, when unnamed, the device id. Locale.ENGLISH keeps a
                    // dot as decimal separator and %f prints six decimals, so 52.5 and 13.4 with
                    // name Car give geo:0,0?q=52.500000,13.400000(Car).
                    String geoParameter = String.format(Locale.ENGLISH,
                            "geo:0,0?q=%f,%f(%s)",
                            lat,
                            lon,
                            deviceName
                    );
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(geoParameter));

                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // When no app handles the geo intent, a dark blue snackbar with white text
                    // shows maps_not_found.
                    Snackbar bar = Snackbar.make(fragmentView, getString(ralvarel.webasto.R.string.maps_not_found), Snackbar.LENGTH_LONG);
                    View barView = bar.getView();
                    barView.setBackgroundColor(getResources().getColor(ralvarel.webasto.R.color.dark_blue));
                    ((TextView) barView.findViewById(ralvarel.webasto.R.id.snackbar_text)).setTextColor(-1);
                    bar.show();
                }

                break;
            }
            case ralvarel.webasto.R.id.ventilationMode: {
                // Only moves from heating to ventilation; tapping it in ventilation mode leaves
                // mSettings as it is. The choice only reaches the device when saveButton calls
                // saveSettings.
                if (mSettings == null) return;

                if (mSettings.optString("mode").equals("heating")) {
                    try {
                        mSettings.putOpt("mode", "ventilation");
                    } catch (JSONException pe) {
                        pe.printStackTrace();
                    }

                    refreshSettingsView();
                }

                break;
            }
            case ralvarel.webasto.R.id.heatingMode: {
                // In ventilation mode a tap switches to heating. In heating mode on an air heater
                // it cycles airHeatingMode through the available modes: with eco and boost 1, 2,
                // 3, 1; with boost only 2, 3, 2; with eco only 1, 2, 1. With neither, or on a
                // non-air heater, nothing changes.
                if (mSettings == null) return;

                if (mSettings.optString("mode").equals("heating")) {
                    if (mSettings == null || !mSettings.optString("type").equals("air"))
                        break;
                    int mode = mSettings.optInt("airHeatingMode");

                    boolean hasBoost = mSettings.optBoolean("boost_mode_available");
                    boolean hasEco = mSettings.optBoolean("eco_mode_available");

                    if (hasEco || hasBoost) {
                        mode++;

                        int max = hasBoost ? 3 : 2;
                        int min = hasEco ? 1 : 2;

                        if (mode > max)
                            mode = min;

                        try {
                            mSettings.putOpt("airHeatingMode", mode);
                        } catch (JSONException pe) {
                            // ignore
                        }

                        refreshSettingsView();
                    }

                } else {
                    try {
                        mSettings.putOpt("mode", "heating");
                    } catch (JSONException pe) {
                        pe.printStackTrace();
                    }

                    refreshSettingsView();
                }

                break;
            }
            // Paging is turned off while the settings panel is open, and saveButton turns it back
            // on. Edit mode is not entered, and paging stays on, while the heater state is 4.
            case ralvarel.webasto.R.id.topRight: {
                // State 4 means the selected heater is in ON_WAIT or OFF_WAIT. The parent fragment
                // must be an AdvancedViewFragment, since getParentFragment's result is cast to it.
                int state = getHeaterState();
                AdvancedViewFragment fragment = (AdvancedViewFragment) getParentFragment();

                if (fragment != null && state != 4)
                    fragment.setPagingEnabled(false);

                if (state != 4)
                    setEditMode(View.VISIBLE);
                break;
            }
            case ralvarel.webasto.R.id.saveButton: {
                // Sends whatever differs from the init values and hides the panel, then turns
                // paging back on even when nothing was sent.
                saveSettings(true);

                AdvancedViewFragment fragment = (AdvancedViewFragment) getParentFragment();

                if (fragment != null)
                    fragment.setPagingEnabled(true);

                break;
            }
        }
    }

    /**
     * Returning true on ACTION_DOWN inside the circle arms the long press and keeps the rest of
     * the gesture coming here; a press outside disarms it. ACTION_UP disarms it and, for a press
     * under 200 ms inside the circle, either asks first or toggles with no time (-1). Every other
     * path calls performClick and returns false.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent me) {
        int action = me.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = Calendar.getInstance().getTimeInMillis();
                if (isInsideCircle(v, me)) {
                    mHandler.postDelayed(longPressRunnable, 500);
                    return true;
                } else
                    mHandler.removeCallbacks(longPressRunnable);

                break;

            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(longPressRunnable);
                long duration = Calendar.getInstance().getTimeInMillis() - touchStartTime;
                // Example: down at 10,000 ms and up at 10,150 ms is 150 ms, a tap. Up at 10,300 ms
                // is 300 ms, too long for a tap and too short for the long press, so it only
                // reaches performClick.
                if (duration < 200) {
                    AppPreferences preferences = AppPreferences.getInstance();
                    Device entry = mViewModel.deviceLiveData.getValue();
                    // Without a device the tap is consumed and no command is sent.
                    if (entry == null) return true;
                    String deviceId = entry.deviceId;
                    boolean confClicks = preferences.getBoolean("confirmControlClicks" + deviceId);

                    // The lift point must also be inside the circle, so a tap that slides out
                    // before release sends nothing.
                    if (isInsideCircle(v, me)) {
                        if (confClicks) {
                            showConfirmDialog(ralvarel.webasto.R.id.state_icon_single);
                            return true;
                        }

                        sendStateCommand(-1);
                        return true;
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(longPressRunnable);
                break;
        }

        v.performClick();
        return false;
    }

    /**
     * Raises the value being edited by one: temp in heating mode up to 35, level otherwise up to
     * 4. Until the first change the init value is used, so init_temp 21 gives 22. A call at the
     * limit returns before redrawing or posting increaseRunnable again.
     */
    public final void onBtnAirIncrementPressed() {
        JSONException pe;
        if (mSettings != null) {
            if (mSettings.optString("mode").equals("heating")) {
                int temp = mSettings.optInt("temp", mSettings.optInt("init_temp"));

                if (temp >= 35) {
                    return;
                }

                try {
                    mSettings.putOpt("temp", temp + 1);
                } catch (JSONException pe2) {
                    pe = pe2;
                }
            } else {
                int level = mSettings.optInt("level", mSettings.optInt("init_level"));
                if (level >= 4) {
                    return;
                }
                try {
                    mSettings.putOpt("level", level + 1);
                } catch (JSONException pe3) {
                    pe = pe3;
                }
            }
            refreshSettingsView();
            this.mHandler.postDelayed(this.increaseRunnable, 200);
        }
    }

    /**
     * Lowers the value being edited by one: temp in heating mode down to 5, level otherwise down
     * to 1. Level 2 becomes 1, and the next call returns before redrawing or posting
     * decreaseRunnable again.
     */
    public final void onBtnAirDecreasePressed() {
        JSONException pe;
        if (mSettings != null) {
            if (mSettings.optString("mode").equals("heating")) {
                int temp = mSettings.optInt("temp", mSettings.optInt("init_temp"));

                if (temp <= 5) {
                    return;
                }

                try {
                    mSettings.putOpt("temp", temp - 1);
                } catch (JSONException pe2) {
                    pe = pe2;
                }
            } else {
                int level = mSettings.optInt("level", mSettings.optInt("init_level"));
                if (level <= 1) {
                    return;
                }
                try {
                    mSettings.putOpt("level", level - 1);
                } catch (JSONException pe3) {
                    pe = pe3;
                }
            }
            refreshSettingsView();
            this.mHandler.postDelayed(this.decreaseRunnable, 200);
        }
    }

    /**
     * save false discards the edits and redraws. save true sends one command per changed field. If
     * anything was sent, lastFetchAll is reset to 0, so refreshView shows the loading overlay.
     */
    public final void saveSettings(boolean save) {
        // The panel hides first in both cases, and its fade-out listener then sets the seven panel
        // views to GONE.
        setEditMode(View.GONE);

        if (!save) {
            mSettings = null;
            refreshView();
            return;
        }

        // Saving with no edit in progress only hides the panel.
        if (mSettings == null) {
            return;
        }

        Device entry = mViewModel.deviceLiveData.getValue();

        if (entry == null) {
            return;
        }

        String deviceId = entry.deviceId;
        RemoteClient client = WebastoApplication.instance.getApiClient();
        // The line letter is the fourth character of the line name: OUTH gives H, so a temperature
        // changed to 22 sends TEMP H 22.
        String line = mSettings.optString("line").substring(3, 4);
        String mode = mSettings.optString("mode");
        int temp = mSettings.optInt("temp");
        int level = mSettings.optInt("level");
        int airModeMode = mSettings.optInt("airHeatingMode");
        boolean dataChanged = false;

        // The mode goes as a JSON command, with 0 for heating and 1 for anything else. The other
        // settings go as text commands, one per changed value, queued in the order below.
        if (!mode.equals(mSettings.optString("init_mode"))) {
            JSONObject data = new JSONObject();
            try {
                data.putOpt("dev_id", deviceId);
                data.putOpt("mode", !mode.equals("heating") ? 1 : 0);
                dataChanged = true;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                return;
            }

            client.enqueue(34, deviceId, data.toString());
        }

        // Each value is compared with its init_* copy taken when the panel opened, so changing a
        // value and then setting it back sends nothing.
        if (temp != mSettings.optInt("init_temp")) {
            client.enqueue(5, deviceId, "TEMP " + line + " " + temp);
            dataChanged = true;
        }

        if (level != mSettings.optInt("init_level")) {
            client.enqueue(5, deviceId, "WB LEVEL " + line + " " + level);
            dataChanged = true;
        }

        if (airModeMode != mSettings.optInt("init_airHeatingMode")) {
            // 1 is sent as ECO, 3 as BOOST and anything else as NORMAL, so a change from 2 to 3 on
            // line H sends WB MODE H BOOST.
            String modeStr = (airModeMode == 1) ? "ECO" :
                    ((airModeMode == 3) ? "BOOST" : "NORMAL");

            client.enqueue(5, deviceId, "WB MODE " + line + " " + modeStr);
            dataChanged = true;
        }

        // commit writes synchronously, so the refreshView below already reads lastFetchAll as 0.
        if (dataChanged) {
            AppPreferences.getInstance();
            SharedPreferences.Editor editor = AppPreferences.sharedPreferences.edit();
            editor.putLong("lastFetchAll", 0L);
            editor.commit();
            refreshView();
        }
    }

    /**
     * VISIBLE opens the panel: it loads mSettings from the selected heater and fades the panel
     * views in over 200 ms. Any other value restores the bottom buttons, fades the panel views
     * out, and sets them to that value when the fade ends. The panel does not open without a
     * device, without a selected heater, or for OUT1 and OUT2 lines; these cases return before any
     * view changes.
     */
    public final void setEditMode(final int x) {
        View rootView = getView();
        if (rootView == null) return;

        final View airButton = rootView.findViewById(ralvarel.webasto.R.id.controlButtonAir);
        final View btnAirPlus = rootView.findViewById(ralvarel.webasto.R.id.airPlus);
        final View btnAirMinus = rootView.findViewById(ralvarel.webasto.R.id.airMinus);
        final View airTempText = rootView.findViewById(ralvarel.webasto.R.id.airValueText);
        final View bottomLeft = rootView.findViewById(ralvarel.webasto.R.id.bottomLeft);
        final View bottomRight = rootView.findViewById(ralvarel.webasto.R.id.bottomRight);
        final View btnSave = rootView.findViewById(ralvarel.webasto.R.id.saveButton);
        final View ventilationModeBtn = rootView.findViewById(ralvarel.webasto.R.id.ventilationMode);
        final View heatingModeBtn = rootView.findViewById(ralvarel.webasto.R.id.heatingMode);
        float alpha;

        if (x == View.VISIBLE) {
            // An existing mSettings is reused, but every key below is written again from the
            // heater, so unsaved edits from before are replaced.
            if (mSettings == null) {
                mSettings = new JSONObject();
            }

            Device entry = mViewModel.deviceLiveData.getValue();
            if (entry == null) return;

            JSONObject deviceData = entry.parsedJson;
            if (deviceData == null) return;

            JSONObject heater = selectCurrentHeater(deviceData.optJSONArray("outputs"));

            if (heater == null) return;
            if (heater.optString("line").matches("OUT1|OUT2")) return;

            // OUTH and OUTI start in heating mode; any other line, such as OUTV, starts in
            // ventilation mode.
            boolean heatingMode = heater.optString("line").matches("OUTH|OUTI");

            try {
                mSettings.putOpt("line", heater.optString("line"));
                mSettings.putOpt("type", heater.optString("type"));
                mSettings.putOpt("output_off", heater.optString("state").equals("OFF"));
                String mode = heatingMode ? "heating" : "ventilation";
                mSettings.putOpt("init_mode", mode);
                mSettings.putOpt("mode", mode);
                // Absent values fall back to 21 °C, level 2 and air mode 2, which saveSettings
                // sends as NORMAL. The init and current copies start equal, so saving without
                // edits sends nothing.
                int temp = heater.optInt("airtemp", 21);
                mSettings.putOpt("init_temp", temp);
                mSettings.putOpt("temp", temp);
                int level = heater.optInt("airlevel", 2);
                mSettings.putOpt("init_level", level);
                mSettings.putOpt("level", level);
                int airMode = heater.optInt("airmode", 2);
                mSettings.putOpt("init_airHeatingMode", airMode);
                mSettings.putOpt("airHeatingMode", airMode);
                boolean ecoModeAvailable = heater.optBoolean("eco_mode_available");
                mSettings.putOpt("eco_mode_available", ecoModeAvailable);
                boolean ventilationModeAvailable = heater.optBoolean("ventilation_mode_available");
                mSettings.putOpt("ventilation_mode_available", ventilationModeAvailable);
                boolean boostModeAvailable = heater.optBoolean("boost_mode_available");
                mSettings.putOpt("boost_mode_available", boostModeAvailable);
                boolean parkingHeatingModeAvailable = heater.optBoolean("parking_heating_mode_available");
                mSettings.putOpt("parking_heating_mode_available", parkingHeatingModeAvailable);

                // The panel's contents are drawn before it is made visible, so it fades in already
                // showing the heater's values.
                refreshSettingsView();
            } catch (JSONException ignored) {
                return;
            }

            airButton.setVisibility(x);
            airTempText.setVisibility(x);
            btnSave.setVisibility(x);
            ventilationModeBtn.setVisibility(x);
            heatingModeBtn.setVisibility(x);

            // Air heaters get the plus and minus buttons; other heaters hide the two bottom
            // buttons instead.
            if (heater.optString("type").equals("air")) {
                btnAirPlus.setVisibility(x);
                btnAirMinus.setVisibility(x);
            } else {
                bottomLeft.setVisibility(View.GONE);
                bottomRight.setVisibility(View.GONE);
            }

            alpha = 1.0f;
        } else {
            bottomLeft.setVisibility(View.VISIBLE);
            bottomRight.setVisibility(View.VISIBLE);

            alpha = 0.0f;
        }

        // Each view starts from the opposite alpha and animates to alpha: 0 to 1 when showing, 1
        // to 0 when hiding.
        airButton.setAlpha(1.0f - alpha);
        btnAirPlus.setAlpha(1.0f - alpha);
        btnAirMinus.setAlpha(1.0f - alpha);
        airTempText.setAlpha(1.0f - alpha);
        btnSave.setAlpha(1.0f - alpha);
        ventilationModeBtn.setAlpha(1.0f - alpha);
        heatingModeBtn.setAlpha(1.0f - alpha);

        airButton.animate().alpha(alpha).setDuration(200);
        btnAirPlus.animate().alpha(alpha).setDuration(200);
        btnAirMinus.animate().alpha(alpha).setDuration(200);
        btnSave.animate().alpha(alpha).setDuration(200);
        ventilationModeBtn.animate().alpha(alpha).setDuration(200);
        heatingModeBtn.animate().alpha(alpha).setDuration(200);

        // Only the airTempText animation carries the listener. When hiding, it sets all seven
        // views to x after the fade, so they do not vanish mid-fade; when showing, it does
        // nothing, since the views were made visible above.
        airTempText.animate().alpha(alpha).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (x == View.VISIBLE) {
                    return;
                }
                View[] arr = new View[7];
                arr[0] = airButton;
                arr[1] = btnAirPlus;
                arr[2] = btnAirMinus;
                arr[3] = airTempText;
                arr[4] = btnSave;
                arr[5] = ventilationModeBtn;
                arr[6] = heatingModeBtn;
                for (View view : arr) {
                    view.setVisibility(x);
                }
            }
        });
    }

    /**
     * Draws the IN1 or IN2 button from its input object. An empty object, or one without
     * activestate or alarmlevel, returns without showing anything, and an object whose line is
     * neither IN1 nor IN2 changes nothing. Indicator inputs get a solid colour, secondary when
     * active and conversion otherwise; other inputs go through setAlarmIndicator.
     */
    public final void updateInputButton(JSONObject inputObject, View rootView, int hwVersion, String alarms) {
        if (inputObject.length() == 0)
            return;

        String label = "";
        String inputId = inputObject.optString("line", null);
        String state = inputObject.optString("state", "");
        int activestate = inputObject.optInt("activestate", -1);
        int alarmLevel = inputObject.optInt("alarmlevel", -1);

        if (state == null || activestate == -1 || alarmLevel == -1)
            return;

        boolean inputActive = HeaterUtilsKt.isInputActive(inputObject, alarms);
        boolean alarmLevelType = HeaterUtilsKt.matchesLevelType("alarm", alarmLevel);

        // With the alarms mode ON, an alarm-level input is drawn as inactive whatever
        // isInputActive said.
        if (alarms.equals("ON") && alarmLevelType)
            inputActive = false;

        View inputButton = null;
        TextView inputLabel = null;

        if (inputId.equals("IN1")) {
            inputButton = rootView.findViewById(ralvarel.webasto.R.id.ip1Button);
            inputLabel = rootView.findViewById(ralvarel.webasto.R.id.ip1Label);

            if (HeaterUtilsKt.matchesLevelType("indicator", alarmLevel)) {
                label = getString(ralvarel.webasto.R.string.input);
                if (inputButton != null) {
                    int color1 = getResources().getColor(ralvarel.webasto.R.color.secondary);
                    int color2 = getResources().getColor(ralvarel.webasto.R.color.conversion);

                    if (inputActive)
                        inputButton.setBackgroundColor(color1);
                    else
                        inputButton.setBackgroundColor(color2);
                }
            } else {
                label = getString(ralvarel.webasto.R.string.alarm);
                setAlarmIndicator(inputButton, inputActive);
            }
            // Below hw_version 29 the first input's label gets " 1" appended; the second input's
            // label always ends in " 2".
            if (hwVersion < 29)
                label += " 1";
        } else if (inputId.equals("IN2")) {
            inputButton = rootView.findViewById(ralvarel.webasto.R.id.ip2Button);
            inputLabel = rootView.findViewById(ralvarel.webasto.R.id.ip2Label);

            if (HeaterUtilsKt.matchesLevelType("indicator", alarmLevel)) {
                label = getString(ralvarel.webasto.R.string.input) + " 2";
                if (inputButton != null) {
                    int color1 = getResources().getColor(ralvarel.webasto.R.color.secondary);
                    int color2 = getResources().getColor(ralvarel.webasto.R.color.conversion);

                    if (inputActive)
                        inputButton.setBackgroundColor(color1);
                    else
                        inputButton.setBackgroundColor(color2);
                }
            } else {
                label = getString(ralvarel.webasto.R.string.alarm) + " 2";
                setAlarmIndicator(inputButton, inputActive);
            }
        }
        // The button is only shown here. refreshView hides both beforehand, so an input absent
        // from the data stays hidden.
        if (inputButton != null)
            inputButton.setVisibility(View.VISIBLE);
        if (inputLabel != null)
            inputLabel.setText(label);
    }

    /**
     * Draws the address row and colours the location-dependent buttons. With location off, the
     * address reads gps_disabled and the map and journal buttons are tinted grey, as is topLeft
     * unless an input alarm is active. With location on, the address text is set and topLeft takes
     * its background from the alarms state.
     */
    public final void updateAddressRow(View rootView, boolean isLocationEnabled, String location) {
        Device entry = mViewModel.deviceLiveData.getValue();

        if (entry == null) return;

        Resources res = getResources();

        if (!isLocationEnabled) {
            TextView txt = rootView.findViewById(ralvarel.webasto.R.id.address_text);
            txt.setText(ralvarel.webasto.R.string.gps_disabled);

            View topLeft = rootView.findViewById(ralvarel.webasto.R.id.topLeft);
            View bottomRight = rootView.findViewById(ralvarel.webasto.R.id.bottomRight);
            ImageView bottomRightIcon = rootView.findViewById(ralvarel.webasto.R.id.bottomRightIcon);
            ImageView topLeftIcon = rootView.findViewById(ralvarel.webasto.R.id.topLeftIcon);
            ImageView heatImage = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.drive_journal_img);
            TextView bottomRightText = rootView.findViewById(ralvarel.webasto.R.id.bottomRightText);
            TextView topLeftText = rootView.findViewById(ralvarel.webasto.R.id.topLeftText);
            TextView journalText = rootView.findViewById(ralvarel.webasto.R.id.drive_journal_text);

            if (HeaterUtilsKt.hasActiveAlarm(entry.getInputs())) {
                topLeft.setBackgroundTintList(null);
                topLeftIcon.setImageTintList(null);

                topLeftText.setTextColor(res.getColor(ralvarel.webasto.R.color.dark_blue));
            } else {
                ColorStateList grey = res.getColorStateList(ralvarel.webasto.R.color.disabled_grey);

                topLeft.setBackgroundTintList(grey);

                ColorStateList grey2 = res.getColorStateList(ralvarel.webasto.R.color.grey);
                topLeftIcon.setImageTintList(grey2);

                topLeftText.setTextColor(res.getColor(ralvarel.webasto.R.color.grey_light));
            }

            bottomRight.setBackgroundTintList(res.getColorStateList(ralvarel.webasto.R.color.disabled_grey));
            bottomRightIcon.setImageTintList(res.getColorStateList(ralvarel.webasto.R.color.grey));
            heatImage.setImageTintList(res.getColorStateList(ralvarel.webasto.R.color.grey_light));
            bottomRightText.setTextColor(res.getColor(ralvarel.webasto.R.color.grey_light));
            journalText.setTextColor(res.getColor(ralvarel.webasto.R.color.grey_light));
        } else {
            TextView txt = rootView.findViewById(ralvarel.webasto.R.id.address_text);

            // The text is only set when it differs, so an unchanged address does not reset the
            // TextView on every redraw.
            if (!txt.getText().equals(location)) {
                txt.setText(location);
            }

            View topLeft = rootView.findViewById(ralvarel.webasto.R.id.topLeft);
            ImageView topLeftIcon = rootView.findViewById(ralvarel.webasto.R.id.topLeftIcon);
            int state = getOutputState(3);
            int[] btnBg;

            // Alarms state 0 or 1 gives the plain background, 3 and 5 the active one, and 4 the
            // pending one. For state 5 the animated alarm background below then replaces it.
            switch (state) {
                case 0:
                case 1: {
                    btnBg = new int[]{ralvarel.webasto.R.drawable.top_left_btn};
                    break;
                }
                case 3: {
                    btnBg = new int[]{ralvarel.webasto.R.drawable.top_left_btn_active};
                    break;
                }
                case 5: {
                    btnBg = new int[]{ralvarel.webasto.R.drawable.top_left_btn_active};
                    break;
                }
                case 4: {
                    btnBg = new int[]{ralvarel.webasto.R.drawable.top_left_btn_pending};
                    break;
                }
                default: {
                    btnBg = new int[]{ralvarel.webasto.R.drawable.top_left_btn};
                }
            }

            topLeft.setBackgroundResource(btnBg[0]);
            topLeft.setBackgroundTintList(null);
            topLeftIcon.setImageTintList(null);
            ImageView topLeftIcon2 = rootView.findViewById(ralvarel.webasto.R.id.topLeftIcon);

            // The lock icon marks states 3 and 5; states 0, 1 and 4 get the plain alert icon.
            if (state == 5 || state == 3) {
                topLeftIcon2.setImageResource(ralvarel.webasto.R.drawable.mobileapp2_icon_alert_lock);
            } else {
                topLeftIcon2.setImageResource(ralvarel.webasto.R.drawable.mobileapp2_icon_alert);
            }

            if (state == 5) {
                topLeft.setBackgroundResource(ralvarel.webasto.R.drawable.top_left_btn_alarm);
                // The alarm background is an AnimationDrawable, and it only plays once it is
                // started.
                AnimationDrawable frameAnimation = (AnimationDrawable) topLeft.getBackground();
                frameAnimation.start();
            }

            View bottomRight = rootView.findViewById(ralvarel.webasto.R.id.bottomRight);
            ImageView bottomRightIcon = rootView.findViewById(ralvarel.webasto.R.id.bottomRightIcon);
            ImageView heatImage = rootView.findViewById(ralvarel.webasto.R.id.drive_journal_img);
            TextView bottomRightText = rootView.findViewById(ralvarel.webasto.R.id.bottomRightText);
            TextView topLeftText = rootView.findViewById(ralvarel.webasto.R.id.topLeftText);
            TextView journalText = rootView.findViewById(ralvarel.webasto.R.id.drive_journal_text);

            bottomRight.setBackgroundTintList(res.getColorStateList(ralvarel.webasto.R.color.conversion));
            bottomRightIcon.setImageTintList(null);
            heatImage.setImageTintList(null);

            heatImage.setImageTintList(null);
            topLeftText.setTextColor(res.getColor(ralvarel.webasto.R.color.dark_blue));
            bottomRightText.setTextColor(res.getColor(ralvarel.webasto.R.color.dark_blue));
            journalText.setTextColor(res.getColor(ralvarel.webasto.R.color.dark_blue));

            // The plan subscription must be present. An expired plan greys the journal icon and
            // text, while the other buttons keep their normal colours.
            JSONObject subscription = entry.parsedJson.optJSONObject("subscription");
            String subsState = subscription.optString("status");

            if (subsState.matches("expired")) {
                heatImage.setImageTintList(res.getColorStateList(ralvarel.webasto.R.color.grey_light));
                journalText.setTextColor(res.getColor(ralvarel.webasto.R.color.grey_light));
            }
        }
    }

    /**
     * Toggles the selected heater. State 3 (OFF) sends OUT <letter> ON and states 1 or 2 send OUT
     * <letter> OFF, where the letter is the line's fourth character; other states send nothing and
     * leave the button alone. A timeDelta of 0 or more is appended as given, and -1 on an ON
     * command appends a stored default time.
     */
    public final void sendStateCommand(int timeDelta) {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        View rootView = getView();

        if (activity == null || context == null || rootView == null) return;

        ImageView mState = rootView.findViewById(ralvarel.webasto.R.id.state_icon_single);

        if (mState == null) return;

        Drawable[] drawables = new Drawable[2];
        String command = null;

        int state = getHeaterState();

        // The transition starts from the icon for the current state: state_off, unless the heater
        // is on (1) or ventilating (2). It then fades to the pending icon.
        drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.state_off);

        switch (state) {
            case 1: {
                drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.state_heat_on);
                break;
            }
            case 2: {
                drawables[0] = context.getDrawable(ralvarel.webasto.R.drawable.state_vent_on);
                break;
            }
        }

        drawables[1] = context.getDrawable(ralvarel.webasto.R.drawable.state_heat_pending);

        JSONArray outputsArray = getOutputsArray();
        String tempState = null;
        JSONObject heater = selectCurrentHeater(outputsArray);

        if (heater != null) {
            tempState = heater.optString("line");
            int strState = getHeaterState();
            // Only lines starting with OUT give a command, and the state is read again here
            // through getHeaterState.
            if (tempState.startsWith("OUT")) {
                if (strState == 3) {
                    command = "OUT " + tempState.substring(3, 4) + " ON";
                } else if (strState == 1 || strState == 2) {
                    command = "OUT " + tempState.substring(3, 4) + " OFF";
                }
            }
        }

        // The label reads waiting and the icon fades before the device is checked, so without a
        // device the button stays in this look and nothing is sent.
        if (command != null) {
            ((TextView) rootView.findViewById(ralvarel.webasto.R.id.state_value))
                    .setText(ralvarel.webasto.R.string.waiting);
            TransitionDrawable transition = new TransitionDrawable(drawables);

            mState.setImageDrawable(transition);
            transition.startTransition(500);

            RemoteClient client = WebastoApplication.instance.getApiClient();
            Device entry = mViewModel.deviceLiveData.getValue();

            if (entry == null) return;

            String deviceId = entry.deviceId;

            heater = selectCurrentHeater(getOutputsArray());

            // The default time key is default_time_<device id>_<line>, and an empty setting gives
            // 1800. Line OUTH with no setting sends OUT H ON 1800, and timeDelta 600 sends OUT H
            // ON 600. With timeDelta -1 an OFF command gets no time suffix.
            if (timeDelta > -1) {
                command += " " + timeDelta;
            } else if (heater != null && command.contains(" ON")) {
                String line = heater.optString("line");
                String key = "default_time_" + entry.deviceId + "_" + line;

                String setting = AppPreferences.getInstance().getString(key);
                String defaultTime = setting.isEmpty() ? "1800" : setting;

                command += " " + (heater.optJSONObject("external_control") != null ? line + " OFF" : defaultTime);
            }
            client.enqueue(5, deviceId, command);
        }

    }

    /**
     * Redraws the edit panel from mSettings, which must be set; nothing is drawn while the view or
     * context is gone. Non-air heaters show the mode label with no value icon or description. Air
     * heaters show the temperature in heating mode and the level in ventilation mode, and the
     * button of the current mode gets the blueSelection tint.
     */
    public final void refreshSettingsView() {
        View rootView = getView();
        Context context = getContext();
        if (rootView != null && context != null) {
            TextView airValueDesc = (TextView) rootView.findViewById(ralvarel.webasto.R.id.airValueDesc);
            ImageView airValueIcon = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.airTempValueIcon);
            TextView airTempText = (TextView) rootView.findViewById(ralvarel.webasto.R.id.airValueText);
            View ventilationModeBtn = rootView.findViewById(ralvarel.webasto.R.id.ventilationMode);
            View ventilationModeBtnContent = rootView.findViewById(ralvarel.webasto.R.id.ventilationModeContent);
            View heatingModeBtn = rootView.findViewById(ralvarel.webasto.R.id.heatingMode);
            View heatingModeBtnText = rootView.findViewById(ralvarel.webasto.R.id.heatingModeText);
            View heatingModeBtnIcon = rootView.findViewById(ralvarel.webasto.R.id.heatingModeIcon);
            TextView heatingModeEco = (TextView) rootView.findViewById(ralvarel.webasto.R.id.heatingModeEco);
            TextView heatingModeNormal = (TextView) rootView.findViewById(ralvarel.webasto.R.id.heatingModeNormal);
            TextView heatingModeBoost = (TextView) rootView.findViewById(ralvarel.webasto.R.id.heatingModeBoost);
            boolean heaterAir = mSettings.optString("type").equals("air");
            boolean modeHeating = mSettings.optString("mode").equals("heating");
            int airMode = mSettings.optInt("airHeatingMode");
            heatingModeEco.setVisibility(View.GONE);
            heatingModeNormal.setVisibility(View.GONE);
            heatingModeBoost.setVisibility(View.GONE);

            if (!heaterAir) {
                airValueDesc.setVisibility(View.GONE);
                airValueIcon.setVisibility(View.GONE);
                airTempText.setText(ralvarel.webasto.R.string.mode);
            } else {
                if (modeHeating) {
                    airValueDesc.setVisibility(View.GONE);
                    airValueIcon.setVisibility(View.VISIBLE);
                    airTempText.setText(mSettings.optInt("temp") + " °C");
                    heatingModeEco.setTextColor(ContextCompat.getColor(context, ralvarel.webasto.R.color.dark_blue));
                    heatingModeNormal.setTextColor(ContextCompat.getColor(context, ralvarel.webasto.R.color.dark_blue));
                    heatingModeBoost.setTextColor(ContextCompat.getColor(context, ralvarel.webasto.R.color.dark_blue));

                    // airHeatingMode 1, 2 and 3 highlight eco, normal and boost. All three were
                    // set to dark blue just before, so at most one is highlighted.
                    switch (airMode) {
                        case 1: {
                            heatingModeEco.setTextColor(ContextCompat.getColor(context,ralvarel.webasto.R.color.secondary));
                            break;
                        }
                        case 2: {
                            heatingModeNormal.setTextColor(ContextCompat.getColor(context,ralvarel.webasto.R.color.secondary));
                            break;
                        }
                        case 3: {
                            heatingModeBoost.setTextColor(ContextCompat.getColor(context,ralvarel.webasto.R.color.secondary));
                            break;
                        }
                    }

                    boolean hasBoost = mSettings.optBoolean("boost_mode_available");
                    boolean hasEco = mSettings.optBoolean("eco_mode_available");
                    // Normal appears only alongside eco or boost, so a heater with neither shows
                    // no mode choices.
                    boolean normalAvailable = hasEco || hasBoost;

                    if (hasEco) heatingModeEco.setVisibility(View.VISIBLE);
                    if (normalAvailable) heatingModeNormal.setVisibility(View.VISIBLE);
                    if (hasBoost) heatingModeBoost.setVisibility(View.VISIBLE);
                    ventilationModeBtnContent.setVisibility(mSettings.optBoolean("ventilation_mode_available") ? View.VISIBLE : View.GONE);
                } else {
                    airValueDesc.setVisibility(View.VISIBLE);
                    airValueIcon.setVisibility(View.GONE);
                    airTempText.setText(mSettings.optInt("level") + "");
                }
            }

            ColorStateList selectionBg = ColorStateList.valueOf(ContextCompat.getColor(context, ralvarel.webasto.R.color.blueSelection));
            heatingModeBtn.setBackgroundTintList(modeHeating ? selectionBg : null);
            ventilationModeBtn.setBackgroundTintList(modeHeating ? null : selectionBg);
            ventilationModeBtnContent.setAlpha(1.0f);
            heatingModeEco.setAlpha(1.0f);
            heatingModeNormal.setAlpha(1.0f);
            heatingModeBoost.setAlpha(1.0f);
            heatingModeBtnText.setAlpha(1.0f);
            heatingModeBtnIcon.setAlpha(1.0f);

            // While the output is not off, the mode controls are dimmed to 0.6, except those of
            // the current mode, which stay at 1.
            if (!mSettings.optBoolean("output_off")) {
                ventilationModeBtnContent.setAlpha(0.6f);
                heatingModeEco.setAlpha(0.6f);
                heatingModeNormal.setAlpha(0.6f);
                heatingModeBoost.setAlpha(0.6f);
                heatingModeBtnText.setAlpha(0.6f);
                heatingModeBtnIcon.setAlpha(0.6f);

                if (modeHeating) {
                    heatingModeBtnText.setAlpha(1.0f);
                    heatingModeBtnIcon.setAlpha(1.0f);
                } else {
                    ventilationModeBtnContent.setAlpha(1.0f);
                }
            }

            // Without parking heating, the heating button's text and icon are hidden.
            boolean hasParking = mSettings.optBoolean("parking_heating_mode_available");

            heatingModeBtnText.setVisibility(hasParking ? View.VISIBLE : View.GONE);
            heatingModeBtnIcon.setVisibility(hasParking ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An active input gets the animated alarm background, which has to be started to play; an
     * inactive one gets the plain conversion colour. A null button changes nothing.
     */
    public final void setAlarmIndicator(View inputButton, boolean inputActive) {
        if (inputButton == null)
            return;

        int inactiveColor = getResources().getColor(ralvarel.webasto.R.color.conversion);

        if (inputActive) {
            inputButton.setBackgroundResource(ralvarel.webasto.R.drawable.alarm_circle_anim);
            AnimationDrawable frameAnimation = (AnimationDrawable) inputButton.getBackground();
            frameAnimation.start();
        } else
            inputButton.setBackgroundColor(inactiveColor);
    }

    /**
     * Redraws the whole page from the current device. It does nothing until section_number is
     * known and the view and context exist. The device section only runs with a device and
     * parseable data.
     */
    public final void refreshView() {
        View rootView = getView();
        Context context = this.getActivity();
        Context context2 = this.getContext();
        if (mSectionNumber != -1 && rootView != null && context != null && context2 != null) {
            AppPreferences prefs = AppPreferences.getInstance();
            long unixSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
            // The overlay shows when the last full fetch is over 300 seconds old: lastFetchAll
            // 1,000 with now 1,400 gives 400, so it shows. saveSettings sets lastFetchAll to 0,
            // which also shows it.
            boolean showLoading = unixSeconds - AppPreferences.sharedPreferences.getLong("lastFetchAll", 0L) > 300L;
            View loadingShadow = rootView.findViewById(ralvarel.webasto.R.id.loadingShadow);
            loadingShadow.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            // The listener makes the overlay clickable, so taps stop there instead of reaching the
            // controls under it; onClick has no case for its id.
            loadingShadow.setOnClickListener(this);

            Device device = mViewModel.deviceLiveData.getValue();

            if (device != null) {
                AssocRequestFragment assocFragment = mAssocFragment;
                if (assocFragment != null) {
                    // The assoc panel follows localStatus. failed shows the panel and the failure
                    // dialog; pending and deleted show a text with the remove button; new,
                    // not_verified and waiting show the progress bar; msg_required asks for a
                    // message and shows send; ok hides the panel and clears the message input. Any
                    // other status leaves the panel unchanged.
                    assocFragment.assocEntry = device;
                    String status = device.localStatus;

                    if (status != null) {
                        switch (status) {
                            case "failed": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    // Intrinsics throws when one of the assoc fragment's view
                                    // fields is unset, so that fragment's view must be created
                                    // before a device with a status arrives.
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.VISIBLE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.GONE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.GONE);

                                assocFragment.setInfoText("");
                                assocFragment.setSendVisible(false);

                                Dialog dialog = assocFragment.dialog;
                                if (dialog == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("pairingFailedDialog");
                                    throw null;
                                }

                                // The failure dialog is only shown when it is not already showing,
                                // since each redraw passes through here again.
                                if (!dialog.isShowing()) {
                                    Dialog dialog2 = assocFragment.dialog;
                                    if (dialog2 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("pairingFailedDialog");
                                        throw null;
                                    }
                                    dialog2.show();
                                }
                                break;
                            }
                            case "pending": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.VISIBLE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.GONE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.VISIBLE);

                                String str = assocFragment.getString(ralvarel.webasto.R.string.waiting_permission_tc);
                                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                                assocFragment.setInfoText(str);
                                assocFragment.setSendVisible(false);
                                break;
                            }
                            case "ok": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.GONE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.GONE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.VISIBLE);

                                EditText messageInput = assocFragment.messageInput;
                                if (messageInput == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("messageInput");
                                    throw null;
                                }
                                messageInput.getText().clear();
                                break;
                            }
                            case "new":
                            case "not_verified":
                            case "waiting": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.VISIBLE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.VISIBLE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.GONE);

                                assocFragment.setInfoText("");
                                assocFragment.setSendVisible(false);
                                break;
                            }
                            case "deleted": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.VISIBLE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.GONE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.VISIBLE);

                                String str = assocFragment.getString(ralvarel.webasto.R.string.master_denied_permission);
                                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                                assocFragment.setInfoText(str);
                                assocFragment.setSendVisible(false);
                                break;
                            }
                            case "msg_required": {
                                View view = assocFragment.rootView;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootView");
                                    throw null;
                                }
                                view.setVisibility(View.VISIBLE);

                                View progressBar = assocFragment.progressBar;
                                if (progressBar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("loadingProgress");
                                    throw null;
                                }
                                progressBar.setVisibility(View.GONE);

                                View removeButton = assocFragment.removeBtn;
                                if (removeButton == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("removeBtn");
                                    throw null;
                                }
                                removeButton.setVisibility(View.VISIBLE);

                                String str2 = assocFragment.getString(ralvarel.webasto.R.string.assoc_identify_message_tc);
                                Intrinsics.checkNotNullExpressionValue(str2, "getString(...)");
                                assocFragment.setInfoText(str2);

                                String str3 = assocFragment.getString(ralvarel.webasto.R.string.assoc_identify_message_tc);
                                Intrinsics.checkNotNullExpressionValue(str3, "getString(...)");
                                assocFragment.setInfoText(str3);

                                assocFragment.setSendVisible(true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

                TextView deviceNameView = rootView.findViewById(ralvarel.webasto.R.id.device_name);
                // Both name views are only written when the text differs. A device without a name
                // clears them.
                if (!deviceNameView.getText().equals(device.name)) {
                    deviceNameView.setText(device.name);
                }

                TextView deviceNameView2 = rootView.findViewById(ralvarel.webasto.R.id.device_name_tos);
                if (!deviceNameView2.getText().equals(device.name)) {
                    deviceNameView2.setText(device.name);
                }

                if (device.jsonString != null) {
                    JSONObject deviceDataJsonObject;
                    try {
                        deviceDataJsonObject = new JSONObject(device.jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Device termsDevice = mViewModel.deviceLiveData.getValue();

                    if (termsDevice != null) {
                        // termBlocker is hidden first and shown again only when a term is not
                        // approved. A deleted device, or absent term-approvals, leaves it hidden.
                        this.rootView.findViewById(ralvarel.webasto.R.id.termBlocker).setVisibility(View.GONE);
                        if (!"deleted".equals(termsDevice.localStatus)) {
                            try {
                                JSONArray terms = termsDevice.parsedJson.getJSONArray("term-approvals");

                                SwitchCompat tosSwitch = (SwitchCompat) this.rootView.findViewById(ralvarel.webasto.R.id.tosSwitch);
                                SwitchCompat ppSwitch = (SwitchCompat) this.rootView.findViewById(ralvarel.webasto.R.id.ppSwitch);
                                SwitchCompat carSaleSwitch = (SwitchCompat) this.rootView.findViewById(ralvarel.webasto.R.id.car_sale_switch);

                                boolean termsApproved = true;
                                JSONObject term;

                                for (int i = 0; i < terms.length(); i++) {
                                    term = terms.getJSONObject(i);

                                    if (!term.getBoolean("approved")) {
                                        termsApproved = false;
                                        break;
                                    }
                                }

                                if (!termsApproved) {
                                    // Unchecking the three switches fires onCheckedChanged for
                                    // those that were on, so the accept button is disabled again
                                    // along with the blocker.
                                    tosSwitch.setChecked(false);
                                    ppSwitch.setChecked(false);
                                    carSaleSwitch.setChecked(false);

                                    this.rootView.findViewById(ralvarel.webasto.R.id.termBlocker).setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }

                    // The timers button gets its background and click listener again on every
                    // redraw with data.
                    int layer = ralvarel.webasto.R.drawable.bottom_left_btn;

                    View btnBottomLeft = rootView.findViewById(ralvarel.webasto.R.id.bottomLeft);

                    btnBottomLeft.setBackgroundResource(layer);
                    btnBottomLeft.setOnClickListener(this);

                    JSONObject subscription = deviceDataJsonObject.optJSONObject("subscription");
                    JSONObject journal = deviceDataJsonObject.optJSONObject("journal");
                    String subsState = subscription.optString("status", "");
                    String subsState2 = journal.optString("subscription");
                    boolean expired = subsState.matches("expired");

                    if (expired) {
                        // An expired plan subscription covers the page with subscription_blocker.
                        rootView.findViewById(ralvarel.webasto.R.id.subscription_blocker).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(ralvarel.webasto.R.id.subscription_blocker).setVisibility(View.GONE);
                    }

                    // connection_lost from the device data shows the centre and top blocks.
                    // Separately, when the phone has no network, the loading overlay is shown with
                    // the tc_needs_internet_connection text and its progress bar hidden.
                    boolean connectionLost = deviceDataJsonObject.optBoolean("connection_lost");
                    int mLastConnected = ConnectionTracker.lastConnected;
                    boolean noConnection = !HeaterUtilsKt.isNetworkConnected(requireContext());

                    if (noConnection) {
                        rootView.findViewById(ralvarel.webasto.R.id.loadingShadow).setVisibility(View.VISIBLE);
                        rootView.findViewById(ralvarel.webasto.R.id.progressBar).setVisibility(View.GONE);

                        TextView textView = rootView.findViewById(ralvarel.webasto.R.id.loadingShadowTextview);
                        textView.setText(ralvarel.webasto.R.string.tc_needs_internet_connection);
                    }

                    rootView.findViewById(ralvarel.webasto.R.id.centerBlock).setVisibility(connectionLost ? View.VISIBLE : View.GONE);
                    rootView.findViewById(ralvarel.webasto.R.id.topBlock).setVisibility(connectionLost ? View.VISIBLE : View.GONE);

                    String temp = deviceDataJsonObject.optString("temperature");
                    boolean invalidTemp = false;
                    TextView tempText = rootView.findViewById(ralvarel.webasto.R.id.temp_text);

                    // A two-character reading starting with a minus sign counts as invalid. Valid
                    // readings get a space and a unit sign, so 21C becomes 21 °C.
                    if (temp.length() == 2 && temp.startsWith("-")) {
                        invalidTemp = true;
                    }

                    if (connectionLost || invalidTemp) {
                        tempText.setVisibility(View.GONE);
                        ((ImageView) rootView.findViewById(ralvarel.webasto.R.id.temp_icon)).setImageResource(ralvarel.webasto.R.drawable.icon_temp_na);
                    } else {
                        tempText.setVisibility(View.VISIBLE);
                        ((ImageView) rootView.findViewById(ralvarel.webasto.R.id.temp_icon)).setImageResource(ralvarel.webasto.R.drawable.mobileapp2_icon_temp);
                        String newText = temp.replace("C", " °C").replace("F", " °F");

                        if (!tempText.getText().equals(newText))
                            tempText.setText(newText);
                    }

                    // The temperature icon is only clickable while the reading is invalid, and a
                    // tap then shows the temperature_btn_fail toast.
                    rootView.findViewById(ralvarel.webasto.R.id.temp_icon).setOnClickListener(invalidTemp ? this : null);

                    // Voltage shows only when the per-device showVoltage preference is on. vwarn
                    // turns the text to the secondary colour, and a lost connection swaps in the
                    // voltage_na icon.
                    boolean voltage = AppPreferences.getBoolean("showVoltage" + device.deviceId);
                    TextView voltText = (TextView) rootView.findViewById(ralvarel.webasto.R.id.volt_text);
                    ImageView voltageIcon = rootView.findViewById(ralvarel.webasto.R.id.volt_icon);

                    if (voltage) {
                        if (connectionLost) {
                            voltText.setVisibility(View.GONE);
                            voltageIcon.setImageResource(ralvarel.webasto.R.drawable.voltage_na);
                        } else {
                            voltText.setVisibility(View.VISIBLE);
                            voltageIcon.setImageResource(ralvarel.webasto.R.drawable.voltage);
                        }

                        voltText.setText(deviceDataJsonObject.optString("voltage"));

                        if (deviceDataJsonObject.optBoolean("vwarn")) {
                            voltText.setTextColor(ContextCompat.getColor(context2, ralvarel.webasto.R.color.secondary));
                        } else {
                            voltText.setTextColor(ContextCompat.getColor(context2, ralvarel.webasto.R.color.dark_blue));
                        }

                        rootView.findViewById(ralvarel.webasto.R.id.volt_icon).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(ralvarel.webasto.R.id.volt_icon).setVisibility(View.GONE);
                        voltText.setVisibility(View.GONE);
                    }

                    JSONObject location = deviceDataJsonObject.optJSONObject("location");
                    String state = location.optString("state");
                    String address;

                    // For state ON the address is "lat, lon", such as "52.5, 13.4", unless the
                    // stored location already has geocoded text for exactly that string. Otherwise
                    // lastAddress is replaced by the bare latLon and a geocode task starts, and
                    // onAddressFound adds the text if the coordinates still match. DISABLED and
                    // any other state show fixed messages.
                    if (state.equals("ON")) {
                        address = location.optString("lat") + ", " + location.optString("lon");
                        Device entry = mViewModel.deviceLiveData.getValue();

                        if (entry != null) {
                            if (entry.getLocation() != null && entry.getLocation().optString("latLon").equals(address) && entry.getLocation().optString("text").length() > 0) {
                                address = entry.getLocation().optString("text");
                            } else {
                                JSONObject location2 = new JSONObject();
                                try {
                                    location2.put("latLon", address);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }

                                entry.lastAddress = location2.toString();

                                if (geocodeTask == null || geocodeTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    geocodeTask = new GeocodeTask(getActivity(), this);
                                    geocodeTask.execute(location.optString("lat"), location.optString("lon"));
                                }
                            }
                        }
                    } else if (state.equals("DISABLED")) {
                        address = getResources().getString(ralvarel.webasto.R.string.gps_disabled);
                    } else {
                        address = getResources().getString(ralvarel.webasto.R.string.location_missing);
                    }

                    TextView addrText = (TextView) rootView.findViewById(ralvarel.webasto.R.id.address_text);

                    if (!addrText.getText().equals(address)) {
                        addrText.setText(address);
                    }

                    JSONObject upcomingEvent = deviceDataJsonObject.optJSONObject("nextEvent");

                    String eventTextValue = null;

                    Resources res = getResources();

                    // An event without a line shows no_upcoming_event. An event with a line but
                    // unreadable device data leaves the text null, which shows as empty.
                    if (upcomingEvent != null && upcomingEvent.has("line")) {
                        Device upcomingDevice = mViewModel.deviceLiveData.getValue();

                        if (upcomingDevice != null && upcomingDevice.jsonString != null) {
                            JSONObject deviceDataObject;

                            try {
                                deviceDataObject = new JSONObject(upcomingDevice.jsonString);
                            } catch (JSONException je) {
                                deviceDataObject = null;
                            }

                            if (deviceDataObject != null) {
                                JSONArray outputs = deviceDataObject.optJSONArray("outputs");
                                String outputName;
                                String outputLine;
                                JSONObject out1;

                                // The output is looked up first among outputs, then among
                                // disabled_outputs. When neither gives a name, outputLabel builds
                                // one from the line.
                                out1 = HeaterUtilsKt.getOutput(outputs, upcomingEvent.optString("line"));
                                outputLine = out1.optString("line");

                                if (out1.length() > 0) {
                                    outputName = out1.optString("name");
                                } else {
                                    JSONArray disabledOutputs = deviceDataObject.optJSONArray("disabled_outputs");
                                    JSONObject out2 = HeaterUtilsKt.getOutput(disabledOutputs, upcomingEvent.optString("line"));
                                    outputName = out2.optString("name");
                                    outputLine = out2.optString("line");
                                }

                                if (outputName.length() == 0) {
                                    outputName = HeaterUtilsKt.outputLabel(outputLine);
                                }

                                String deviceText = res.getString(ralvarel.webasto.R.string.start_time);

                                if (upcomingEvent.optString("type").equals("smart")) {
                                    deviceText = res.getString(ralvarel.webasto.R.string.departure_time);
                                }

                                // the day is a bit mask, bit 0 being Monday
                                int startOffset = upcomingEvent.optInt("day");
                                // Example: day 4 has its lowest set bit at position 2, which gives
                                // 4, Calendar.WEDNESDAY. Day 64 gives 8, which wraps to
                                // Calendar.SUNDAY (1). Only the lowest set day is used.
                                startOffset = Integer.numberOfTrailingZeros(startOffset);
                                startOffset += 2;
                                if (startOffset == 8) {
                                    startOffset = 1;
                                }

                                // time counts minutes since midnight, so 450 gives 7 hours and 30
                                // minutes.
                                int startMinutes = upcomingEvent.optInt("time");

                                int startHours = startMinutes / 60;
                                startMinutes = startMinutes % 60;

                                // Hour and minute are set on a UTC calendar and formatted in the
                                // default zone, so 07:30 UTC shows as 09:30 in a zone two hours
                                // ahead, with the weekday name from EEEE.
                                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                cal.set(Calendar.HOUR_OF_DAY, startHours);
                                cal.set(Calendar.MINUTE, startMinutes);
                                cal.set(Calendar.DAY_OF_WEEK, startOffset);

                                Calendar now = Calendar.getInstance();
                                now.setTime(cal.getTime());

                                SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());

                                eventTextValue = outputName + ": " + deviceText + " " + sdf.format(now.getTime());
                            }
                        }
                    } else {
                        eventTextValue = res.getString(ralvarel.webasto.R.string.no_upcoming_event);
                    }

                    TextView eventText = rootView.findViewById(ralvarel.webasto.R.id.upcoming_event_text);
                    eventText.setText(eventTextValue);

                    Resources res1 = getResources();
                    String pkgName = context.getPackageName();
                    JSONArray heaters = deviceDataJsonObject.optJSONArray("outputs");

                    // The heater block only runs when the selected heater has a known state. State
                    // 0 leaves the previous icons and texts in place.
                    int mode = getHeaterState();

                    if (mode != 0) {
                        JSONObject heater = selectCurrentHeater(heaters);
                        String heaterName;
                        String onTimeText;

                        if (heater != null) {
                            Resources res2 = getResources();
                            // An absent name gives the heater label. An empty name gives the
                            // heater label too, or the ventilation label for OUTV and OUTW lines.
                            String custom = heater.optString("name", res2.getString(ralvarel.webasto.R.string.heater));
                            if (custom.length() == 0) {
                                custom = res2.getString(ralvarel.webasto.R.string.heater);

                                if (heater.optString("line").matches("OUTV|OUTW")) {
                                    custom = res2.getString(ralvarel.webasto.R.string.newRemoteListItemPage_DefaultOutNameVent);
                                }
                            }

                            heaterName = "" + custom;

                            try {
                                String heaterStatus = heater.getString("state");
                                long onTime = heater.optLong("ontime");
                                // The state key must be present. formatOnTime uses the ontime
                                // countdown when it is positive, and the state text otherwise.
                                onTimeText = formatOnTime(heaterStatus, onTime);
                            } catch (JSONException je) {
                                je.printStackTrace();
                                onTimeText = "";
                            }
                        } else {
                            onTimeText = "";
                            heaterName = null;
                        }

                        int id;
                        int iconId;

                        // State 1 shows the heating icons, 2 the ventilation icons, 4 the pending
                        // icons, and 3 or 5 the off icons.
                        switch (mode) {
                            case 1: {
                                id = ralvarel.webasto.R.drawable.state_heat_on;
                                iconId = ralvarel.webasto.R.drawable.state_on_upper;
                                break;
                            }
                            case 2: {
                                id = ralvarel.webasto.R.drawable.state_vent_on;
                                iconId = ralvarel.webasto.R.drawable.state_vent_on_upper;
                                break;
                            }
                            case 4: {
                                id = ralvarel.webasto.R.drawable.state_heat_pending;
                                iconId = ralvarel.webasto.R.drawable.state_pending_upper;
                                break;
                            }
                            default: {
                                id = ralvarel.webasto.R.drawable.state_off;
                                iconId = ralvarel.webasto.R.drawable.state_off_upper;
                                break;
                            }
                        }

                        ImageView targetIcon2 = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_icon_single);

                        targetIcon2.setImageResource(id);

                        TextView pollutersControl = (TextView) rootView.findViewById(ralvarel.webasto.R.id.state_text_single);
                        TextView mWorkTime = (TextView) rootView.findViewById(ralvarel.webasto.R.id.state_value);

                        pollutersControl.setText(heaterName);
                        mWorkTime.setText(onTimeText);
                        pollutersControl.setSelected(true);

                        ImageView targetIcon3 = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_icon_upper);
                        targetIcon3.setImageResource(iconId);
                        ((TextView) rootView.findViewById(ralvarel.webasto.R.id.state_text_upper)).setText(heaterName);
                        // The heater's icon field names a drawable resource. An unknown name makes
                        // getIdentifier return 0, which falls back to car_heat.
                        int idx = res1.getIdentifier(heater.optString("icon", "car_heat"), "drawable", pkgName);

                        if (idx == 0) {
                            idx = ralvarel.webasto.R.drawable.car_heat;
                        }

                        ((ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_type_icon_single)).setImageResource(idx);
                        ((ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_type_icon_upper)).setImageResource(idx);

                        boolean hasParking = heater.optBoolean("parking_heating_mode_available");
                        boolean hasVent = heater.optBoolean("ventilation_mode_available");
                        String outputLine = heater.optString("line");
                        // The settings button (topRight) is offered for lines other than OUT1 and
                        // OUT2. A water heater also needs both parking heating and ventilation
                        // available.
                        boolean patch = !outputLine.matches("OUT1|OUT2");
                        boolean isWater = heater.optString("type").equals("water");

                        if ((isWater && !hasParking) || (isWater && !hasVent)) {
                            patch = false;
                        }

                        boolean modeHeating = outputLine.matches("OUTH|OUTI");
                        TextView modeText = (TextView) rootView.findViewById(ralvarel.webasto.R.id.state_text_single_2);
                        ImageView modeIcon = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_setpoint_icon);

                        // Each mode button reacts only when the heater offers that mode and its
                        // state is 3 (off); otherwise its listener is removed for this redraw.
                        rootView.findViewById(ralvarel.webasto.R.id.topRight).setOnClickListener(this);
                        rootView.findViewById(ralvarel.webasto.R.id.topRightContent).setAlpha(1.0f);

                        View ventilationMode = rootView.findViewById(ralvarel.webasto.R.id.ventilationMode);
                        View heatingMode = rootView.findViewById(ralvarel.webasto.R.id.heatingMode);
                        ventilationMode.setOnClickListener(this);
                        heatingMode.setOnClickListener(this);

                        boolean availableVentilationMode = heater.optBoolean("ventilation_mode_available");

                        if (!availableVentilationMode) {
                            ventilationMode.setOnClickListener(null);
                        }

                        boolean availableHeatingMode = heater.optBoolean("parking_heating_mode_available");

                        if (!availableHeatingMode) {
                            heatingMode.setOnClickListener(null);
                        }

                        if (mode != 3) {
                            ventilationMode.setOnClickListener(null);
                            heatingMode.setOnClickListener(null);
                        }

                        String tempValue = "";

                        modeIcon.setVisibility(View.GONE);

                        // Air heaters show their setpoint. In heating mode this is the
                        // temperature, plus eco or boost for air modes 1 and 3; in ventilation
                        // mode it is the level. Non-air heaters that are not off get a dimmed,
                        // unclickable topRight.
                        if (heater.optString("type").equals("air")) {
                            if (modeHeating) {
                                // airmode: 1 = eco, 2 = normal, 3 = boost
                                int airMode = heater.optInt("airmode");
                                tempValue += heater.optInt("airtemp") + " °C";
                                if (airMode == 1) {
                                    tempValue += ", " + getString(ralvarel.webasto.R.string.eco);
                                } else if (airMode == 3) {
                                    tempValue += ", " + getString(ralvarel.webasto.R.string.boost);
                                }

                                modeIcon.setVisibility(View.VISIBLE);
                            } else {
                                int airLevel = heater.optInt("airlevel");
                                tempValue = getString(ralvarel.webasto.R.string.ventilation_level) + ": " + airLevel;
                            }
                        } else if (mode != 3) {
                            rootView.findViewById(ralvarel.webasto.R.id.topRight).setOnClickListener(null);
                            rootView.findViewById(ralvarel.webasto.R.id.topRightContent).setAlpha(0.6f);
                        }

                        modeText.setText(tempValue);

                        View externalControlsLayout = rootView.findViewById(ralvarel.webasto.R.id.externalControls);
                        View stateSingle2 = rootView.findViewById(ralvarel.webasto.R.id.state_2);
                        ImageView stateTypeIconSingle = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.state_type_icon_single);
                        ImageView stateTypeIconSingleExternalControl = (ImageView) rootView.findViewById(ralvarel.webasto.R.id.externalHeatingIcon);
                        TextView externalHeatingLabel = rootView.findViewById(ralvarel.webasto.R.id.externalLabel);
                        JSONObject externalControl = heater.optJSONObject("external_control");

                        // External control dims and disables topRight and shows the external
                        // block. OUTH, OUT1 and OUTI are labelled heating, OUTV ventilation, and
                        // other lines keep the heating label; only OUTH gets the heating icon.
                        if (externalControl != null) {
                            rootView.findViewById(ralvarel.webasto.R.id.topRight).setOnClickListener(null);
                            rootView.findViewById(ralvarel.webasto.R.id.topRightContent).setAlpha(0.6f);

                            String modeStr = externalControl.optString("line", "");
                            String outputLineStr = externalControl.optString("line", "");

                            Intrinsics.checkNotNullParameter(outputLineStr, "outLine");

                            Context appContext = WebastoApplication.instance;

                            String string5 = appContext.getString(ralvarel.webasto.R.string.heating);
                            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");

                            switch (outputLineStr) {
                                case "OUTH":
                                case "OUT1":
                                case "OUTI": {
                                    string5 = appContext.getString(ralvarel.webasto.R.string.heating);
                                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                                    break;
                                }
                                case "OUTV": {
                                    string5 = appContext.getString(ralvarel.webasto.R.string.newRemoteListItemPage_DefaultOutNameVent);
                                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                                    break;
                                }
                            }

                            if (modeStr.equals("OUTH")) {
                                stateTypeIconSingleExternalControl.setImageResource(ralvarel.webasto.R.drawable.ext_heating_icon);
                                externalHeatingLabel.setText(string5);
                            } else {
                                stateTypeIconSingleExternalControl.setImageResource(ralvarel.webasto.R.drawable.icon_ventilation);
                                externalHeatingLabel.setText(string5);
                            }

                            externalControlsLayout.setVisibility(View.VISIBLE);
                            stateTypeIconSingleExternalControl.setVisibility(View.VISIBLE);

                            stateTypeIconSingle.setVisibility(View.GONE);
                            pollutersControl.setVisibility(View.GONE);
                        } else {
                            externalControlsLayout.setVisibility(View.GONE);
                            stateTypeIconSingle.setVisibility(View.VISIBLE);
                            pollutersControl.setVisibility(View.VISIBLE);
                            stateSingle2.setVisibility(View.VISIBLE);
                        }

                        // When patch is false, topRight's content is hidden and the button made
                        // unclickable, whatever listener was set above.
                        int visibility2 = patch ? View.VISIBLE : View.GONE;

                        rootView.findViewById(ralvarel.webasto.R.id.topRightContent).setVisibility(visibility2);
                        rootView.findViewById(ralvarel.webasto.R.id.topRight).setClickable(patch);
                    }

                    // The scroll arrows show only for more than one heater. INVISIBLE keeps their
                    // space, so the layout does not shift.
                    boolean pollutersControl = countHeaters() > 1;

                    View btnHeaterScrollUp = rootView.findViewById(ralvarel.webasto.R.id.heater_scroll_up);
                    btnHeaterScrollUp.setVisibility(pollutersControl ? View.VISIBLE : View.INVISIBLE);

                    View btnHeaterScrollDown = rootView.findViewById(ralvarel.webasto.R.id.heater_scroll_down);
                    btnHeaterScrollDown.setVisibility(pollutersControl ? View.VISIBLE : View.INVISIBLE);

                    int journalState = getOutputState(7);

                    // Journal state 0 hides the button. State 4 shows the pending icon, 1 the on
                    // icon, and 3 or 5 the plain icon.
                    if (journalState == 0) {
                        rootView.findViewById(ralvarel.webasto.R.id.drive_journal).setVisibility(View.GONE);
                    } else {
                        int workLogId;

                        if (journalState == 4) {
                            workLogId = ralvarel.webasto.R.drawable.mobileapp2_icon_drivers_log_pending;
                        } else if (journalState == 1) {
                            workLogId = ralvarel.webasto.R.drawable.mobileapp2_icon_drivers_log_on;
                        } else {
                            workLogId = ralvarel.webasto.R.drawable.mobileapp2_icon_drivers_log;
                        }

                        ImageView mWorkLog = rootView.findViewById(ralvarel.webasto.R.id.drive_journal_img);
                        mWorkLog.setImageResource(workLogId);
                        rootView.findViewById(ralvarel.webasto.R.id.drive_journal).setVisibility(View.VISIBLE);
                    }

                    View btnInput1 = rootView.findViewById(ralvarel.webasto.R.id.ip1Button);
                    View btnInput2 = rootView.findViewById(ralvarel.webasto.R.id.ip2Button);
                    boolean geoFence = deviceDataJsonObject.optBoolean("geofence_enabled", false);
                    boolean alarms = HeaterUtilsKt.hasActiveAlarm(device.getInputs());
                    TextView topLeftText = ((TextView) rootView.findViewById(ralvarel.webasto.R.id.topLeftText));

                    // The topLeft caption names alarms and geofence together, alarms alone or
                    // geofence alone, depending on an active input alarm and geofence_enabled.
                    if (alarms && geoFence) {
                        topLeftText.setText(ralvarel.webasto.R.string.geofence_and_alarms);
                    } else if (alarms) {
                        topLeftText.setText(ralvarel.webasto.R.string.alarms);
                    } else {
                        topLeftText.setText(ralvarel.webasto.R.string.geofence);
                    }

                    int hwVersion = deviceDataJsonObject.optInt("hw_version", 0);
                    String alarmsMode;
                    JSONObject inputConf;

                    // Both input buttons are reset to the inactive colour and hidden, then
                    // updateInputButton shows those of IN1 and IN2 that exist. When parsedJson is
                    // set, it must hold an inputs array.
                    if (device.parsedJson == null || device.parsedJson.optJSONArray("inputs").length() <= 0) {
                        btnInput1.setVisibility(View.GONE);
                        btnInput2.setVisibility(View.GONE);
                    } else {
                        JSONArray inputsConf = device.getInputs();
                        int colorId = ralvarel.webasto.R.color.conversion;

                        btnInput1.setBackgroundColor(getResources().getColor(colorId));
                        btnInput2.setBackgroundColor(getResources().getColor(colorId));
                        btnInput1.setVisibility(View.GONE);
                        btnInput2.setVisibility(View.GONE);
                        alarmsMode = deviceDataJsonObject.optString("alarms", "CONF");

                        inputConf = HeaterUtilsKt.findInput(inputsConf, "IN1");
                        updateInputButton(inputConf, rootView, hwVersion, alarmsMode);

                        inputConf = HeaterUtilsKt.findInput(inputsConf, "IN2");
                        updateInputButton(inputConf, rootView, hwVersion, alarmsMode);
                    }

                    Device messageDevice = mViewModel.deviceLiveData.getValue();
                    int messagesIcon = ralvarel.webasto.R.drawable.mobileapp2_btn_messages;

                    if (messageDevice != null) {
                        String messageCount = messageDevice.deviceId;
                        // Stored messages are a JSON array in the messages preference, and
                        // unparsable data counts as no message. A subscription warning from
                        // checkSubscriptions also switches to the marked icon.
                        String stored = AppPreferences.getInstance().getString("messages");

                        boolean hasMessageForDevice = false;

                        try {
                            JSONArray messages = new JSONArray(stored);
                            JSONObject message;

                            for (int i = 0; i < messages.length(); i++) {
                                message = messages.optJSONObject(i);

                                // messages without a device id count for every device
                                if (!message.has("deviceid") || message.optString("deviceid").equals(messageCount)) {
                                    hasMessageForDevice = true;
                                    break;
                                }
                            }
                        } catch (JSONException je) {
                            // silently ignore
                        }

                        if (hasMessageForDevice || checkSubscriptions(getContext(), messageDevice) != null)
                            messagesIcon = ralvarel.webasto.R.drawable.mobileapp2_btn_messages_2;
                    }

                    ImageView mMessages = rootView.findViewById(ralvarel.webasto.R.id.messages_img);
                    mMessages.setImageResource(messagesIcon);

                    int timerIcon = ralvarel.webasto.R.drawable.mobileapp2_icon_timers_2;

                    JSONObject deviceDataObj = device.parsedJson;
                    // The filled timer icon needs one enabled timer on any output, and both loops
                    // stop at the first one found. Each output must carry a timers array.
                    boolean noTimers = true;

                    if (deviceDataObj != null) {
                        JSONArray outputs = deviceDataObj.optJSONArray("outputs");

                        for (int j = 0; j < outputs.length() && noTimers; j++) {
                            JSONArray schedule = outputs.optJSONObject(j).optJSONArray("timers");

                            for (int k = 0; k < schedule.length(); k++) {
                                JSONObject timer = schedule.optJSONObject(k);

                                boolean enabled = timer.optBoolean("enabled");

                                if (enabled) {
                                    noTimers = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (noTimers) {
                        timerIcon = ralvarel.webasto.R.drawable.mobileapp2_icon_timers;
                    }

                    ImageView btnBottomRightIcon = rootView.findViewById(ralvarel.webasto.R.id.bottomLeftIcon);
                    btnBottomRightIcon.setImageResource(timerIcon);

                    if (HeaterUtilsKt.isLocationSupported(device.deviceId)) {
                        String deviceId2 = device.deviceId;
                        Intrinsics.checkNotNullParameter(deviceId2, "deviceId");

                        AppPreferences pref = AppPreferences.getInstance();
                        String key = "locationServices".concat(deviceId2);

                        // A location-capable device whose locationServices preference is exactly
                        // UNSET gets the consent dialog while none exists yet. The dialog is not
                        // cancelable, so the user has to answer it. Otherwise the address row is
                        // drawn from isLocationServicesOn, and devices without location support
                        // are drawn as enabled.
                        if (AppPreferences.sharedPreferences.contains(key)
                                && Intrinsics.areEqual(AppPreferences.getString("locationServices".concat(deviceId2)), "UNSET")
                                && locationDialog == null) {
                            FragmentManager fm = getFragmentManager();
                            if (fm != null) {
                                String string2 = getResources().getString(ralvarel.webasto.R.string.privacy_link_common);
                                String string3 = getResources().getString(ralvarel.webasto.R.string.pp_link_translated);

                                String letsGo = "<a href=\"" + string2 + "\">" + string3 + "</a>";
                                String infoText = getString(ralvarel.webasto.R.string.location_services_enable_info).replace("%privacy_policy_link", letsGo);

                                locationDialog = new ApproveDialogFragment(
                                        getString(ralvarel.webasto.R.string.location_services_enable),
                                        infoText,
                                        getResources().getText(ralvarel.webasto.R.string.pp_approval) + ""
                                );

                                ApproveDialogFragment dialog = locationDialog;
                                String noteId = device.deviceId;
                                Intrinsics.checkNotNullParameter(noteId, "<set-?>");

                                dialog.note = noteId;
                                DialogFragment dialogFragment = locationDialog;
                                dialogFragment.setCancelable(false);
                                // getDialog is null until the fragment creates its dialog, so the
                                // fragment's setCancelable call is what takes effect.
                                Dialog dialog2 = dialogFragment.getDialog();
                                if (dialog2 != null) {
                                    dialog2.setCancelable(false);
                                }

                                locationDialog.show(fm, "ALLOW_LOCATION_USAGE_INIT");
                            }
                        } else {
                            updateAddressRow(rootView, HeaterUtilsKt.isLocationServicesOn(device.deviceId), address);
                        }
                    } else {
                        updateAddressRow(rootView, true, address);
                    }
                }
            }
        }
    }

    /**
     * Mirrors each switch into its flag; accept_tos_btn_tc is enabled only while all three are on.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ralvarel.webasto.R.id.tosSwitch) {
            tosChecked = isChecked;
        } else if (buttonView.getId() == ralvarel.webasto.R.id.ppSwitch) {
            ppChecked = isChecked;
        } else if (buttonView.getId() == ralvarel.webasto.R.id.car_sale_switch) {
            carSaleChecked = isChecked;
        }

        rootView.findViewById(ralvarel.webasto.R.id.accept_tos_btn_tc).setEnabled(tosChecked && ppChecked && carSaleChecked);
    }

    /**
     * Turns a heater's remaining time into text. A positive onTimer is a Unix time in seconds, and
     * the rounded minutes from now until it pick the format: 60 or more uses onTimeHours with
     * H:MM, 2 to 59 onTimeMins, 0 or 1 onTimeUnderMin, and a negative result gives an empty
     * string. Without a positive onTimer, the state's text is used.
     */
    public final String formatOnTime(String state, long onTimer) {
        Resources res = getResources();
        String prefix = "";
        String timer = "";

        if (onTimer > 0L) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long unixSeconds;
            unixSeconds = cal.getTimeInMillis();
            // Example: 7,500 seconds ahead is 125 minutes, giving 2:05 in place of %time. 90
            // seconds ahead is 1.5 minutes, which rounds to 2 and uses onTimeMins with 2.
            long tempVal = Math.round(((onTimer * 1000L) - unixSeconds) / 1000L / 60.0);
            if (tempVal >= 60) {
                prefix = prefix + res.getString(ralvarel.webasto.R.string.onTimeHours);
                int total = (int) tempVal;
                int hours = total / 60;
                timer = hours + ":";
                int right = total - hours * 60;
                if (right < 10) {
                    timer = timer + "0";
                }

                timer = timer + right;
            } else if (tempVal > 1) {
                prefix = prefix + res.getString(ralvarel.webasto.R.string.onTimeMins);
                timer = "" + tempVal;
            } else if (tempVal >= 0) {
                prefix = prefix + res.getString(ralvarel.webasto.R.string.onTimeUnderMin);
            }
            prefix = prefix.replace("%time", timer);
            return prefix;
        }

        switch (state) {
            case "OFF":
                return res.getString(ralvarel.webasto.R.string.timerPage_Off);
            case "ON":
                return res.getString(ralvarel.webasto.R.string.timerPage_On);
            case "ON_WAIT":
            case "OFF_WAIT":
                return res.getString(ralvarel.webasto.R.string.waiting);
        }

        // Any other state without a positive onTimer gives the empty string.
        return timer;
    }
    
    /**
     * True when any input entry has line IN1 or IN2. Entries without a line are logged and
     * skipped, and an empty inputs array gives false.
     */
    public static boolean hasInputLine(Device device) {
        JSONArray array = device.getInputs();
        JSONObject input;
        String line;

        for (int i = 0; i < array.length(); i++) {
            try {
                input = array.getJSONObject(i);
                line = input.getString("line");

                if (line.equals("IN1") || line.equals("IN2")) {
                    return true;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inflates the page and registers this fragment as listener for every control; refreshView
     * later removes or restores some of those listeners by state. The plus and minus buttons get
     * HoldTouchListener instances, and the terms texts get HTML links that respond to taps.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layout = ralvarel.webasto.R.layout.fragment_advanced_device;

        rootView = inflater.inflate(layout, container, false);
        rootView.findViewById(ralvarel.webasto.R.id.control_button_single).setOnTouchListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.heater_scroll_up).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.heater_scroll_down).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.topLeft).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.ventilationMode).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.topRight).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.heatingMode).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.bottomRight).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.controlButtonAir).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.airPlus).setOnTouchListener(new HoldTouchListener(this, 0));
        rootView.findViewById(ralvarel.webasto.R.id.airMinus).setOnTouchListener(new HoldTouchListener(this, 1));
        rootView.findViewById(ralvarel.webasto.R.id.saveButton).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.web_service).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.messages).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.drive_journal).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.settings).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.subsc_icon).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.conn_icon).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.ip2Button).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.ip1Button).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.ip1Button).setOnClickListener(this);
        rootView.findViewById(ralvarel.webasto.R.id.accept_tos_btn_tc).setOnClickListener(this);

        CompoundButton tosSwitch = rootView.findViewById(ralvarel.webasto.R.id.tosSwitch);
        CompoundButton ppSwitch = rootView.findViewById(ralvarel.webasto.R.id.ppSwitch);
        CompoundButton carSaleSwitch = rootView.findViewById(ralvarel.webasto.R.id.car_sale_switch);

        tosSwitch.setOnCheckedChangeListener(this);
        ppSwitch.setOnCheckedChangeListener(this);
        carSaleSwitch.setOnCheckedChangeListener(this);

        // The assoc panel is a child fragment looked up by id; refreshView skips its part when
        // this is null.
        mAssocFragment = (AssocRequestFragment) getChildFragmentManager().findFragmentById(ralvarel.webasto.R.id.assocFragment);

        String email = getString(ralvarel.webasto.R.string.tos_email_address);
        // The terms description gets a mailto link in place of %email_addr. LinkMovementMethod
        // below makes these links respond to taps.
        String link = "<a href=\"mailto:" + email+ "\">" + email + "</a>";

        String emailText = getString(ralvarel.webasto.R.string.tos_and_pp_desc).replace("%email_addr", link);

        TextView descText = rootView.findViewById(ralvarel.webasto.R.id.tos_and_pp_desc);
        descText.setText(HtmlCompat.fromHtml(emailText, HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView ppText = rootView.findViewById(ralvarel.webasto.R.id.pp_link);
        TextView tosText = rootView.findViewById(ralvarel.webasto.R.id.tos_link);

        ppText.setText(HtmlCompat.fromHtml(
                "<a href=\"" + getString(ralvarel.webasto.R.string.pp_link_tc) + "\">" +
                getString(ralvarel.webasto.R.string.privacy_policy) + "</a> ", HtmlCompat.FROM_HTML_MODE_LEGACY)
        );

        tosText.setText(HtmlCompat.fromHtml(
                "<a href=\"" + getString(ralvarel.webasto.R.string.tos_link_tc) + "\">" +
                getString(ralvarel.webasto.R.string.terms_of_use) + "</a> ", HtmlCompat.FROM_HTML_MODE_LEGACY)
        );

        descText.setMovementMethod(LinkMovementMethod.getInstance());
        ppText.setMovementMethod(LinkMovementMethod.getInstance());
        tosText.setMovementMethod(LinkMovementMethod.getInstance());

        tosSwitch.setOnCheckedChangeListener(this);
        ppSwitch.setOnCheckedChangeListener(this);

        return rootView;
    }

    /**
     * Set by onCheckedChanged. They start false, so the accept button only enables after each
     * switch has been turned on while this fragment listens.
     */
    public boolean tosChecked = false;
    public boolean ppChecked = false;
    public boolean carSaleChecked = false;
}
