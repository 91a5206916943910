/*
 * Runs one of four dialog button actions, chosen by the kind code given at construction, against
 * the target object supplied with it. Kind 0 acknowledges an alarm on a device, and kind 1 opens
 * the app's Play Store page from the main activity. Kind 2, from the settings screen, queues a
 * device write and withdraws the device's term approvals through the remote client. Any other kind
 * hands the selected timer back from the timer configuration screen. Neither the dialog nor the
 * pressed button is read, so every button wired to one instance runs the same action.
 */
package app.background;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.device.Device;
import app.device.DeviceRepository;
import app.device.DeviceWriteTask;
import app.preferences.AppPreferences;
import app.heater.BleWrapper;
import app.heater.util.HeaterUtilsKt;

import ralvarel.webasto.ControlTimer;
import ralvarel.webasto.MainActivity;
import ralvarel.webasto.WebastoApplication;
import ralvarel.webasto.activities.Settings;
import ralvarel.webasto.activities.TimerConfig;

import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the action in onClick: 0, 1 and 2 have their own cases, and every other value falls
     * to the timer case.
     */
    public final int kind;

    /**
     * onClick casts this to Device, MainActivity, Settings or TimerConfig according to kind, so a
     * mismatched pair throws ClassCastException when the button is pressed, not at construction.
     */
    public final Object target;

    public ClickHandler(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                HeaterUtilsKt.acknowledgeAlarm((Device) this.target, "1");
                return;
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                // A VIEW intent for the store details page of this app's package lets the system
                // choose the app that opens it.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=ralvarel.webasto");
                activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                return;
            }
            case 2: {
                Settings settings = (Settings) this.target;
                // Loop counter shared by the two branches below; only one loop runs per click, so
                // starting at 0 here is enough.
                int index = 0;
                // Version sent for every withdrawn approval.
                Integer version = 0;
                DeviceRepository repository = WebastoApplication.instance.getDeviceRepository();
                ((ExecutorService) repository.executors.first)
                        .execute(new DeviceWriteTask(repository, settings.device, 2));
                String type = settings.device.deviceType;
                // "fenrero" devices keep their term approvals in preferences keyed by device id;
                // other devices take them from the device attributes.
                if (type != null && type.equals("fenrero")) {
                    // The BleWrapper singleton is disconnected first, whether or not the stored
                    // approvals parse.
                    BleWrapper.getBleWrapper().disconnect();
                    JSONArray approvals;
                    try {
                        AppPreferences preferences = AppPreferences.getInstance();
                        String key = "fenreroTermApprovals" + settings.device.deviceId;
                        approvals = new JSONArray(preferences.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        approvals = null;
                    }
                    if (approvals != null) {
                        // Withdraw every stored term approval by sending version 0
                        JSONArray terms = new JSONArray();
                        int length = approvals.length();
                        // Every term is sent with version 0. If an entry lacks "id", getString
                        // throws and the term is still added, holding only "fenrero-id".
                        for (; index < length; index++) {
                            JSONObject term = new JSONObject();
                            try {
                                term.putOpt("fenrero-id", settings.device.deviceId);
                                term.putOpt("term-id", approvals.getJSONObject(index).getString("id"));
                                term.putOpt("version", version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            terms.put(term);
                        }
                        // The request repeats the device id beside the terms array; a put failure
                        // is only logged, and the request is still sent with whatever keys were
                        // set.
                        JSONObject request = new JSONObject();
                        try {
                            request.put("fenrero-id", settings.device.deviceId);
                            request.put("terms", terms);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Request code 39 with an empty id carries the whole JSON body; the
                        // preference entries below are removed right after, without checking any
                        // reply.
                        WebastoApplication.instance.getApiClient().enqueue(39, "", request.toString());
                        AppPreferences.getInstance();
                        String expirationKey = "fenreroExpiration" + settings.device.deviceId;
                        // Each key is removed through its own editor and committed synchronously,
                        // so both the expiration and the approvals entry for this device are gone
                        // before the screen closes.
                        SharedPreferences.Editor editor = AppPreferences.sharedPreferences.edit();
                        editor.remove(expirationKey);
                        editor.commit();
                        AppPreferences.getInstance();
                        String approvalsKey = "fenreroTermApprovals" + settings.device.deviceId;
                        SharedPreferences.Editor approvalsEditor = AppPreferences.sharedPreferences.edit();
                        approvalsEditor.remove(approvalsKey);
                        approvalsEditor.commit();
                        settings.onBackPressed();
                    }
                } else {
                    String localStatus = settings.device.localStatus;
                    // matches() needs the whole status to equal one of the four words, so "new"
                    // matches but "newer" does not; for a matching status nothing is sent and the
                    // screen stays open.
                    Pattern pattern = Pattern.compile("new|deleted|not_verified|failed");
                    if (!pattern.matcher(localStatus).matches()) {
                        RemoteClient client = WebastoApplication.instance.getApiClient();
                        String deviceId = settings.device.deviceId;
                        AppPreferences.getInstance();
                        // Request code 7 for this device carries the stored clientId followed by "
                        // none"; a clientId "abc" gives "abc none".
                        client.enqueue(7, deviceId, AppPreferences.getString("clientId") + " none");
                        // optJSONArray returns null when the key is missing or is not an array;
                        // then no withdrawal is sent, but the screen still closes below.
                        JSONArray approvals = settings.device.parsedJson.optJSONArray("term-approvals");
                        if (approvals != null) {
                            // Withdraw every term approval of the device by sending version 0
                            JSONArray terms = new JSONArray();
                            int length = approvals.length();
                            for (; index < length; index++) {
                                JSONObject term = new JSONObject();
                                try {
                                    term.putOpt("device-id", settings.device.deviceId);
                                    term.putOpt("term-id", approvals.getJSONObject(index).getString("id"));
                                    term.putOpt("version", version);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                terms.put(term);
                            }
                            JSONObject request = new JSONObject();
                            try {
                                request.put("device-id", settings.device.deviceId);
                                request.put("terms", terms);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unlike the stored-approvals branch, each term and the request are
                            // keyed by "device-id" and sent with request code 38.
                            WebastoApplication.instance.getApiClient().enqueue(38, "", request.toString());
                        }
                        // Reached for every status outside the four listed, whether or not the
                        // device had term approvals.
                        settings.onBackPressed();
                    }
                }
                return;
            }
            default: {
                // Any kind other than 0, 1 or 2 lands here, so target must be a TimerConfig.
                TimerConfig config = (TimerConfig) this.target;
                Intent intent = new Intent();
                ControlTimer timer = config.selectedTimer;
                intent.putExtra("timer", timer);
                // Result code 2, with the chosen timer in the "timer" extra, goes to the caller if
                // it started this screen for a result; the screen then closes.
                config.setResult(2, intent);
                config.finish();
                return;
            }
        }
    }
}
