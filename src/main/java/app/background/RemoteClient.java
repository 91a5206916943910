/*
 * Queues numbered requests to a remote server and turns the answers into stored settings, device
 * states, notifications and error codes. A caller passes enqueue a request id, an optional device
 * id and a message. enqueue checks the network and looks for duplicates, has performRequest build
 * the call for that id, and then starts a ReadResponseTask on the shared executor. onResponse
 * takes the status and body of an answer, retries empty answers, dispatches on the id and status,
 * and may enqueue follow-up requests, so one answer can start a chain such as client id, secret
 * registration, push token and build report. Both sides share the pending list, and observers get
 * 1 when work starts on an empty queue, 0 when the queue empties after an answer, and -1 when
 * there is no network or a final failure.
 */
package app.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;
import ralvarel.webasto.WebclientLogin;

import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.Device;
import app.device.DeviceRepository;
import http.HttpResponse;
import http.RequestBody;
import http.RequestUrl;
import json.JsonBodyBuilder;
import net.CookieStore;
import app.preferences.AppPreferences;
import app.wrapper.TaggedWrapper;

/**
 * Extends Observable so listeners can follow the queue; each notify passes an Integer whose
 * meaning is given at the notify calls below.
 */
public final class RemoteClient extends Observable {
    public static RemoteClient instance;
    /**
     * Holds requests that were built and handed to a background task but are not finished yet.
     * enqueue adds to it and onResponse removes from it, and the size moving away from or back to
     * zero drives the observer signals. The entries are PendingRequest objects in a raw list.
     */
    public final ArrayList pending = new ArrayList();
    /**
     * A single wrapper serves every call built by performRequest; the constructor creates it with
     * a new CookieStore.
     */
    public final TaggedWrapper httpClient;
    /**
     * Gets a Message whose obj is the finished request, so it can read the errorCode and message
     * set in onResponse; while it is null, nobody is told.
     */
    public WebclientLogin loginHandler = null;
    /**
     * Every path is appended directly to this base, so paths such as "remote/client/..." need the
     * resource value to end in a slash to form a valid address.
     */
    public String serverUrl = "";
    public String mobileApiPath = "";
    /**
     * enqueue reads this to refuse requests when no network is connected.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Every ReadResponseTask runs on this, both those started by enqueue and the retries started
     * by onResponse.
     */
    public static ExecutorService executor;

    /**
     * Needs the application instance to exist, because the connectivity service and both URL
     * resources come from it; performRequest then uses the two URL parts as they are.
     */
    public RemoteClient() {
        httpClient = new TaggedWrapper(new CookieStore());
        connectivityManager = (ConnectivityManager) WebastoApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        serverUrl = WebastoApplication.instance.getResources().getString(R.string.server);
        mobileApiPath = WebastoApplication.instance.getResources().getString(R.string.server_mobile_api);
    }

    /**
     * Shows the generic connection-error toast; onResponse uses it for failed answers that have no
     * more specific handling.
     */
    public static void showConnectionError() {
        String connectionError = WebastoApplication.instance.getResources().getString(R.string.connection_error);
        TaggedWrapper.getInstance().showToast(connectionError);
    }

    /**
     * Starts one request, unless no network is connected or an equal request is still pending.
     * With no network, observers get -1 and nothing is queued. For example, enqueue(5, "abc", m)
     * returns at once while a request with id 5, url "abc" and message m is pending. A null device
     * or msg acts as a wildcard in that check, so a null device matches a pending request of the
     * same id for any device.
     */
    public final void enqueue(int id, String device, String msg) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
            setChanged();
            notifyObservers(-1);
            return;
        }

        // Only requests in pending count here, so a request whose build failed was never added and
        // does not block a new try.
        for (int i = 0; i < pending.size(); i++) {
            PendingRequest pendingRequest = (PendingRequest) pending.get(i);
            if (id == pendingRequest.id && (device == null || device.equals(pendingRequest.url)) && (msg == null || msg.equals(pendingRequest.message))) {
                return;
            }
        }

        // The device argument becomes the request's url, which performRequest and onResponse read
        // back as the device id.
        PendingRequest request = new PendingRequest(device, id);
        request.message = msg;
        // we try to perform the request NOW ...
        if (performRequest(request)) {
            // If performRequest returned false, the request is dropped with no observer signal and
            // no retry. Observers hear 1 only when this request is the first in an empty queue, so
            // a burst of requests gives a single start signal.
            if (pending.size() == 0) {
                setChanged();
                notifyObservers(1);
            }
            // The request is added before its task starts, so onResponse can find and remove it.
            pending.add(request);

            // ..., waiting for the response and potential retries is handled by a background task
            ReadResponseTask readResponseTask = new ReadResponseTask(this, request);
            readResponseTask.executeOnExecutor(executor);
        }
    }

    /**
     * Builds the HTTP request for the given pending request. Returns false if no request could be built.
     */
    public final boolean performRequest(PendingRequest request) {
        // Credentials are read fresh on each call. Ids 0 and 1 use the mobile API path without
        // checking stored credentials. Ids under "remote/client/" need a non-empty clientId, and
        // the device-scoped ids also need a non-null device. Any missing part returns false before
        // a call is built.
        AppPreferences prefs = AppPreferences.getInstance();
        String clientId = prefs.getString("clientId");
        String clientSecret = prefs.getString("clientSecret");

        String device = request.getUrl();
        int id = request.id;

        // Only id 17 uses this; it sends the current language rather than the request's message.
        String deviceLang = Locale.getDefault().getLanguage();

        // Switch for each request type
        HttpResponse response = null;
        try {
            // Any id without a case falls to the default and leaves response null, so the method
            // returns false.
            switch (id) {
                case 0: // fetch a new client id
                    response = httpClient.get2(new RequestUrl(serverUrl + mobileApiPath + "/client_id"));
                    break;

                case 1: // register the client secret
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/register"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 6:
                    if(clientId.length()==0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + "remote/client/" + clientId + "/setandroiduri"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 2:
                    if(clientId.length()==0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + "remote/client/" + clientId + "/info"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 17:
                    if(clientId.length()==0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + "remote/client/" + clientId + "/updatelang"), JsonBodyBuilder.build(deviceLang));
                    break;

                case 13:
                    if(clientId.length()==0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + "remote/client/" + clientId + "/confirmmsg"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 15:
                    if(clientId.length()==0) return false;
                    response = httpClient.get2(new RequestUrl(serverUrl + "remote/client/" + clientId + "/assocreqs"));
                    break;

                case 31:
                    if(clientId.length()==0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + "remote/client/" + clientId + "/approveterms"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 7:
                    // Device-scoped ids build the path
                    // ".../client/<clientId>/device/<device>/<action>" from the device id kept in
                    // the request's url.
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/setassoc"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 32: // API Version 8
                    // skip the fetch if we have obviously no clientId/clientSecret
                    if (clientId.length() == 0 || clientSecret.length() == 0) return false;

                    response = httpClient.get2(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/all?api_v=8"));
                    break;

                case 8:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/assocstatus2"));
                    break;

                case 4:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/assoc2"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 40:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/assoc3"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 5:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/cmd"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 9:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/timers2"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 10:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/timers2"));
                    break;

                // Ids 3 and 11 read the same status path; onResponse tells them apart, and for id
                // 11 it stores the body with errorCode 7.
                case 3:
                case 11:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/status"));
                    break;

                case 14:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/location2"));
                    break;

                case 16:
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/ack"), JsonBodyBuilder.build(request.getMessage()));
                    break;

                case 19: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/fleetpage"));
                }
                break;

                case 18: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/seen"));
                }
                break;

                case 20: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/startevent"), JsonBodyBuilder.build(request.getMessage()));
                }
                break;

                case 21: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/stopevent"), JsonBodyBuilder.build(request.getMessage()));
                }
                break;

                case 22: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/updateevent"), JsonBodyBuilder.build(request.getMessage()));
                }
                break;

                case 23: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/pinpointevent"), JsonBodyBuilder.build(request.getMessage()));
                }
                break;

                case 25: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/radminpermission"));
                }
                break;

                case 26: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.post(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/changeradminpermission"), JsonBodyBuilder.build(request.getMessage()));
                }
                break;

                case 30: {
                    if (clientId.length() == 0 || device == null) return false;
                    response = httpClient.get2(new RequestUrl(getServerUrl() + "remote/client/" + clientId + "/device/" + device + "/webclientlogincode"));
                }
                break;

                // Ids 33 to 39 post to the mobile API path and check only the clientId; unlike id
                // 32, they do not need a stored secret.
                case 35: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/delete-message"), JsonBodyBuilder.build(request.getMessage()));
                }break;

                case 34: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/heatermode"), JsonBodyBuilder.build(request.getMessage()));
                } break;

                case 33: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/journal"), JsonBodyBuilder.build(request.getMessage()));
                } break;

                case 36: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/location-services"), JsonBodyBuilder.build(request.getMessage()));
                } break;

                case 37: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/fenrero-info"), JsonBodyBuilder.build(request.getMessage()));
                } break;

                case 38: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/term-approval"), JsonBodyBuilder.build(request.getMessage()));
                } break;
                case 39: {
                    if (clientId.length() == 0) return false;
                    response = httpClient.post(new RequestUrl(serverUrl + mobileApiPath + "/client/" + clientId + "/term-approval-fenrero"), JsonBodyBuilder.build(request.getMessage()));
                } break;

                default:
                    break;
            }
        } catch (IOException e) {
            // An IOException while building the call counts as no request, so enqueue neither
            // queues it nor reports it.
            e.printStackTrace();
            return false;
        }

        if (response != null) {
            // Ids 0 and 1 run before a secret is registered, so only the other ids carry
            // clientSecret as the authorization on the body.
            if (id != 0 && id != 1) {
                // attach the client secret
                RequestBody content = response.getBody();
                content.setAuthorization(clientSecret);
                response.setBody(content);
            }

            // The built object is stored as the request's session, and returning true tells
            // enqueue to queue the request.
            request.setSession(response);
            return true;
        }
        return false;
    }

    /**
     * Asks for the full client state (id 32) only when both credential keys exist. This checks
     * that the keys are present, while performRequest checks their length, so stored empty values
     * pass here but still build no request. A pending id 32 blocks a second one through the
     * duplicate check in enqueue.
     */
    public final void fetchAll() {
        AppPreferences appPrefs = AppPreferences.getInstance();
        boolean enqueueNewRequest = appPrefs.sharedPreferences.contains("clientId") && appPrefs.sharedPreferences.contains("clientSecret");
        if (enqueueNewRequest) {
            this.enqueue(32, null, "");
        }
    }

    /**
     * Starts the client's set-up with the server: a new client id when none is stored (its answer
     * registers a secret, id 1), a new registration when the secret was dropped, else the build
     * and language report.
     */
    public final void loadSettings() {
        AppPreferences prefs = AppPreferences.getInstance();
        // The id is checked first, so a missing id wins even when a secret is stored; the id 0
        // answer then removes that secret.
        if (prefs.getString("clientId").length() == 0) {
            this.enqueue(0, null, "");
        } else if (prefs.getString("clientSecret").length() == 0) {
            this.registerClient();
        } else {
            this.syncBuildAndLanguage();
        }
    }

    /**
     * Returns the same value as serverUrl; the device-scoped paths in performRequest use it.
     */
    public final String getServerUrl() {
        return serverUrl;
    }

    /**
     * Handles one answer for a request in pending. A null body means there was no answer: the
     * request is retried while maxRetries is above zero, and each retry lowers it by one, so
     * maxRetries 2 gives two more tries before the request is dropped. A non-null body is trimmed
     * and handled by status, and then the request leaves pending.
     */
    public final void onResponse(PendingRequest request, int statusCode, String response) {

        setChanged();
        if (response == null) {
            // A retry starts a new task for the same request object, which stays in pending the
            // whole time.
            if (request.maxRetries > 0) {
                request.maxRetries = request.maxRetries - 1;
                // perform retry
                ReadResponseTask task = new ReadResponseTask(this, request);
                task.executeOnExecutor(executor);
            }
            // No response and no retries left: the request is dropped without running a response handler
            else {
                // The failure is reported as -1 only when no other request is pending; otherwise
                // the remaining requests decide the next signal.
                pending.remove(request);
                // report that a request has failed
                if (pending.size() == 0) {
                    setChanged();
                    notifyObservers(-1);
                }
            }
        } else {
            response = response.trim(); // remove whitespaces
            // Status 200 updates local state; other statuses set the request's error code below.
            if (statusCode == 200) {
                Context context = WebastoApplication.instance;

                // The message carries the request itself, so the login handler reads the errorCode
                // and message that the switch below sets.
                Message msg = new Message();
                msg.obj = request;
                // set when the login handler must not receive this response
                boolean skipLoginHandler = false;

                AppPreferences prefs = AppPreferences.getInstance();
                switch (request.id) {
                    case 0: { // after the first start, when no client id exists
                        // Answers of 10 characters or fewer are ignored and leave no client id.
                        // For example, a 32-character answer is stored as the id, any older secret
                        // is removed, and registerClient sends a new one.
                        if (response.length() > 10) {
                            prefs.putString("clientId", response);
                            // The old secret was registered for the previous id. It is removed
                            // with commit, which writes synchronously, before registerClient
                            // stores the new one.
                            SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                            editor.remove("clientSecret");
                            editor.commit();
                            this.registerClient();
                        }
                    }
                    break;

                    case 1: {
                        // Success means the server accepted the secret that registerClient stored
                        // earlier. The follow-ups send the push token (id 6), the build and
                        // language report, and the privacy approval (id 31).
                        request.errorCode = 0;
                        String fcmToken = prefs.getString("fcmToken");
                        // An empty stored token sends nothing, so no id 6 request is made before a
                        // token exists.
                        if (fcmToken.length()>0) {
                            this.enqueue(6, null, fcmToken);
                        }
                        this.syncBuildAndLanguage();
                        // send the privacy policy approval if it was already given
                        if (prefs.getBoolean("termsApproved")) {
                            this.enqueue(31, null, "PRIVACY_POLICY");
                        }
                    }
                    break;

                    case 2: {
                        Resources res = WebastoApplication.instance.getResources();
                        String lastInstalledBuild = prefs.getString("builddate");
                        String currentBuild = res.getString(R.string.build_date);
                        // Storing the current build here stops syncBuildAndLanguage from sending
                        // id 2 again. For example, a stored "" or an older build string is
                        // replaced by the build_date resource.
                        if ( lastInstalledBuild.length() == 0 || lastInstalledBuild.compareTo(currentBuild)!=0 ) {
                            prefs.putString("builddate", currentBuild);
                        }
                    }
                    break;

                    case 17: {
                        // The language is read again when the answer arrives; syncBuildAndLanguage
                        // compares against this stored value to decide whether to skip id 17.
                        String deviceLang = Locale.getDefault().getLanguage();
                        prefs.putString("lang", deviceLang);
                    }
                    break;

                    case 4:
                    case 8:
                    case 40:
                        // request.url holds the device id given to enqueue; for an unknown device
                        // nothing changes and no fetch is started.
                        Device device = WebastoApplication.instance.getDeviceRepository().findDevice(request.url);
                        if (device == null) break;

                        {
                            // Any answer not listed below, an empty body included, sets the device
                            // to "waiting".
                            switch (response) {
                                case "sim_activation_needed":
                                case "sim_activation_ongoing":
                                case "sim_activated":
                                case "pending":
                                    // the sim activation states count as pending
                                    device.localStatus = "pending";
                                    break;
                                case "none":
                                    device.localStatus = "deleted";
                                    break;
                                case "body required":
                                    device.localStatus = "msg_required";
                                    break;
                                default:
                                    device.localStatus = "waiting";
                                    break;
                            }

                            WebastoApplication.instance.getDeviceRepository().updateDevice(device);

                            // let's automatically fetch all
                            this.fetchAll();
                        }
                        break;

                    case 9:
                        // The answer becomes the request's message for the login handler, and id 9
                        // also refreshes the whole state afterwards.
                        request.message = response;
                        this.fetchAll();
                        break;

                    case 10:
                        request.message = response;
                        break;

                    case 11:
                        request.message = response;
                        request.errorCode = 7;
                        break;

                    case 15:
                    case 28: {
                        // Each line has the form "<clientId> <deviceId>", split on a single space.
                        // A line counts only when it names another client and a device known
                        // locally.
                        if (response.length() == 0) break;

                        boolean hasNewRequests = false;

                        String[] requests = response.split("\n");
                        for (String entry : requests) {
                            String clientId = entry.split(" ")[0];
                            String deviceId = entry.split(" ")[1];

                            // skip requests triggered by this client
                            if (clientId.equals(prefs.getString("clientId")))
                                continue;

                            if (!WebastoApplication.instance.getDeviceRepository().hasDevice(deviceId))
                                continue;

                            hasNewRequests = true;
                        }

                        if (hasNewRequests) {

                            // The id 32 handling also uses notification id 1 for association
                            // requests, so a newer one replaces the older. Both are posted on the
                            // "alarms" channel.
                            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "alarms");
                            b.setSmallIcon(R.drawable.notification_icon);
                            b.setContentTitle("ThermoConnect");
                            b.setContentText(context.getResources().getString(R.string.association_request));

                            b.setAutoCancel(true);
                            b.setPriority(Notification.PRIORITY_HIGH);
                            b.setDefaults(NotificationCompat.DEFAULT_ALL);

                            Intent notificationIntent = new Intent(context, MainActivity.class);

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            stackBuilder.addNextIntentWithParentStack(notificationIntent);

                            // API level 31 and later require an explicit mutability flag on a
                            // PendingIntent. FLAG_UPDATE_CURRENT updates an existing intent that
                            // has request code 0.
                            b.setContentIntent(stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

                            NotificationManager notificationManager = (NotificationManager) WebastoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

                            // This is the only branch that checks the notification service for
                            // null.
                            if (notificationManager != null) {
                                notificationManager.notify(1, b.build());
                            }
                        }
                    }
                    break;

                    case 16:
                        // This class never reads these codes again; they reach the login handler
                        // with the request, and some cases also pass the body as the message.
                        request.errorCode = 11;
                        break;

                    case 20:
                        request.errorCode = 14;
                        request.message = response;
                        break;

                    case 21:
                        request.errorCode = 16;
                        request.message = response;
                        break;

                    case 22:
                        request.errorCode = 17;
                        request.message = response;
                        break;

                    case 23:
                        request.errorCode = 18;
                        request.message = response;
                        break;

                    case 25:
                        request.errorCode = 20;
                        request.message = response;
                        break;

                    case 26:
                        request.errorCode = 21;
                        break;

                    case 27:
                        request.errorCode = 23;
                        request.message = response;
                        break;

                    case 30:
                        request.message = response;
                        break;

                    case 31:
                        request.errorCode = 26;
                        request.message = response;
                        break;

                    case 32: { // API Version 8

                        {
                            // The fetch time is stored in whole seconds before parsing, so it is
                            // updated even when the body is not valid JSON; for example, 5,250 ms
                            // becomes 5.
                            Calendar calendar = Calendar.getInstance();
                            long time = calendar.getTimeInMillis();
                            SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                            editor.putLong("lastFetchAll", time / 1000L);
                            editor.commit();
                        }

                        request.errorCode = 25;
                        request.message = response;

                        ArrayList<String> validIds = new ArrayList<>();
                        ArrayList<String> pendingIds = new ArrayList<>();
                        ArrayList<String> devices = new ArrayList<>();
                        JSONArray fleet;
                        JSONObject responseJSON = null;
                        // A body that is not a JSON object ends this case after the time, code and
                        // message are set; the login handler is still called.
                        try {
                            responseJSON = new JSONObject(response);
                            responseJSON.toString(2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }

                        DeviceRepository repository = WebastoApplication.instance.getDeviceRepository();

                        boolean notifyAlarm = false;
                        boolean notifyNewAssociation = false;
                        // extract the list of devices
                        fleet = responseJSON.optJSONArray("devices");
                        for (int i = 0; i < fleet.length(); i++) {
                            JSONObject el = fleet.optJSONObject(i);
                            if (el.optString("assocStatus").equals("ok")) {
                                String id = el.optString("id");
                                validIds.add(id);
                                devices.add(el.toString());

                                // remember the location service support of each device
                                String locnServices = el.optString("location_services", "UNSUPPORTED");               // indicate the availability of location services for this device
                                // Stored for each device under "locationServices" plus its id,
                                // with "UNSUPPORTED" when the field is absent.
                                String locationServicesIdentifier = "locationServices" + id;
                                prefs.putString(locationServicesIdentifier, locnServices);

                            }
                            else if (el.optString("assocStatus").equals("pending")) {
                                pendingIds.add(el.optString("id"));
                            }

                            // in case any of the devices is in alarm ...
                            if (el.optString("alarms").equals("ALARM")) {
                                notifyAlarm = true;
                            }

                            // notify about open association requests of any device
                            if (el.optJSONArray("assocreqs") != null && el.optJSONArray("assocreqs").length() > 0) {
                                notifyNewAssociation = true;
                            }
                        }
                        Context appContext = WebastoApplication.instance;
                        if (notifyAlarm) {
                            // display notification
                            NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, "alarms");
                            b.setSmallIcon(R.drawable.notification_icon);
                            b.setContentTitle("ThermoConnect");
                            b.setContentText(appContext.getString(R.string.alarm_triggered));

                            b.setAutoCancel(true);
                            b.setPriority(Notification.PRIORITY_HIGH);
                            b.setDefaults(NotificationCompat.DEFAULT_ALL);
                            b.setOnlyAlertOnce(true);

                            Intent notificationIntent = new Intent(appContext, MainActivity.class);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
                            stackBuilder.addNextIntentWithParentStack(notificationIntent);

                            b.setContentIntent(stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

                            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(3, b.build());
                        }

                        if (notifyNewAssociation) {
                            // display notification

                            NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, "alarms");
                            b.setSmallIcon(R.drawable.notification_icon);
                            b.setContentTitle("ThermoConnect");
                            b.setContentText(appContext.getString(R.string.association_request));

                            b.setAutoCancel(true);
                            b.setPriority(Notification.PRIORITY_HIGH);
                            b.setDefaults(NotificationCompat.DEFAULT_ALL);
                            b.setOnlyAlertOnce(true);

                            Intent notificationIntent = new Intent(appContext, MainActivity.class);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
                            stackBuilder.addNextIntentWithParentStack(notificationIntent);

                            b.setContentIntent(stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

                            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(1, b.build());
                        }

                        // cleanup local devices
                        List<Device> localDevices = repository.devices.getValue();
                        // When there is no local list yet, the case stops here, so the messages
                        // and the available version are not stored on this pass.
                        if (localDevices == null) {
                            break;
                        }

                        for (int i = 0; i < localDevices.size(); i++) {
                            Device localDevice = localDevices.get(i);

                            String deviceId = localDevice.deviceId;

                            String status = localDevice.localStatus;
                            // search if local device is existing also on server
                            int valid = validIds.indexOf(deviceId);
                            // A device that the server lists with assocStatus "ok" becomes "ok"
                            // whatever its local status was. Otherwise, new or not_verified
                            // devices are re-submitted with their checkId (id 40), and devices
                            // that were "ok" are marked deleted. Pending devices are deleted only
                            // when the server no longer lists them as pending, and any other
                            // status, null included, is left as it is.
                            if (validIds.contains(deviceId)) {
                                localDevice.localStatus = "ok"; // set online state
                                localDevice.setJsonString(devices.get(valid));
                            } else if (status != null && status.matches("new|not_verified")) {
                                // The re-submission body carries the device's checkId and an empty
                                // msg; enqueue skips it while the same request is still pending.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("checkId", localDevice.checkId);
                                    json.put("msg", "");

                                } catch (JSONException jex) {
                                    throw new RuntimeException(jex);
                                }

                                this.enqueue(40, localDevice.deviceId, json.toString());
                            } else if ("ok".equals(status)) {
                                localDevice.localStatus = "deleted";
                            } else if ("pending".equals(status)) {
                                if (!pendingIds.contains(localDevice.deviceId)) {
                                    localDevice.localStatus = "deleted";
                                }
                            }

                            // Every local device is written back, whether or not its status
                            // changed.
                            WebastoApplication.instance.getDeviceRepository().updateDevice(localDevice);

                            // cleanup the used values from the server list
                            if (valid > -1) {
                                devices.remove(valid);
                            }
                            validIds.remove(deviceId);
                        }

                        // The messages array is stored as JSON text; optString stores "" for
                        // android_version_available when it is absent.
                        prefs.putString("messages", responseJSON.optJSONArray("messages").toString());

                        prefs.putString("android_version_available",responseJSON.optString("android_version_available"));

                    }
                    break;

                    case 33:
                    case 34:
                    case 38:
                    case 39:
                        // The full fetch is enqueued first and the fenrero info request after it;
                        // each runs in its own task, so their answers can arrive in either order.
                        this.fetchAll();
                        // request the info of all fenrero devices
                        List<Device> localDevices = (List<Device>) WebastoApplication.instance.getDeviceRepository().devices.getValue();
                        if (localDevices == null) {
                            // With no local list, the fenrero request is not sent and the login
                            // handler is skipped for this answer.
                            skipLoginHandler = true;
                            break;
                        }
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < localDevices.size(); i++) {
                            // Objects.equals allows a null deviceType, which simply does not
                            // match.
                            if (Objects.equals(localDevices.get(i).deviceType, "fenrero")) {
                                String clientId = localDevices.get(i).deviceId;
                                // Each entry has the form {"fenrero_id": <device id>, "type":
                                // "RSB"}.
                                JSONObject id = new JSONObject();
                                try {
                                    // putOpt leaves out a null value, so a device without an id
                                    // gives an entry that has only its type.
                                    id.putOpt("fenrero_id", clientId);
                                    id.putOpt("type", "RSB");
                                } catch (JSONException jex) {
                                    jex.printStackTrace();
                                    continue;
                                }
                                ids.put(id);
                            }
                        }

                        // The device is "" rather than null, so duplicate checks compare it
                        // exactly. This is sent even when no fenrero device exists, with "[]" as
                        // the body.
                        this.enqueue(37, "", ids.toString());
                        break;

                    case 37:
                        try {
                            // Each entry needs fenrero_id, expiration and term-approvals.
                            // getString throws on a missing key, which ends the loop, while
                            // entries stored before it are kept.
                            JSONArray data = new JSONArray(response);
                            for (int i = 0; i < data.length(); i++) {
                                String fenreroId = data.getJSONObject(i).getString("fenrero_id");
                                String expiration = data.getJSONObject(i).getString("expiration");
                                String approvals = data.getJSONObject(i).getString("term-approvals");
                                prefs.putString("fenreroExpiration" + fenreroId, expiration);
                                prefs.putString("fenreroTermApprovals" + fenreroId, approvals);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

                // skipLoginHandler is set only in the 33/34/38/39 branch, when no local device
                // list exists.
                if (this.loginHandler != null && !skipLoginHandler) {
                    this.loginHandler.handleMessage(msg);
                }

            } else {
                // This is where you check the status code for detailed error state
                response = response.trim(); // remove whitespaces

                Message msg = new Message();
                msg.obj = request;

                Resources res = WebastoApplication.instance.getResources();

                // alarmType holds the request's url, which is the device id given to enqueue, and
                // is null for requests enqueued without one.
                String alarmType = request.url;
                // Such an answer reaches no handler, but the request is still removed from pending
                // below.
                if (statusCode == 404 && alarmType != null && alarmType.startsWith("ffff")) {
                    // a 404 for devices whose id starts with "ffff" is ignored
                } else {
                    // Error codes set in this branch reach the login handler with the request.
                    switch (request.id) {
                        // Dropping the secret makes the next loadSettings call registerClient
                        // again with a new one.
                        case 1:
                            // drop the client secret
                            SharedPreferences.Editor editor = AppPreferences.getInstance().sharedPreferences.edit();
                            editor.remove("clientSecret");
                            editor.commit();

                            String error = res.getString(R.string.connection_error);
                            TaggedWrapper.getInstance().showToast(error);
                            break;

                        // For these ids a 401 sets only errorCode 6 and shows no toast; any other
                        // status shows the connection error.
                        case 3:
                        case 8:
                        case 13:
                        case 14:
                        case 24:
                        case 35:
                            if (statusCode == 401) {
                                // "invalid token" error code
                                request.errorCode = 6;
                            } else {
                                showConnectionError();
                            }

                            break;

                        case 5:
                            if (statusCode == 401) {
                                request.errorCode = 6;
                                break;
                            }

                            // A body containing "sim_card_expired" gets its own toast; for
                            // example, a 403 with that text shows the SIM message instead of the
                            // connection error.
                            if (response.contains("sim_card_expired")) {
                                String msgSimExpired = res.getString(R.string.simExpiredControlNotPossible);
                                TaggedWrapper.getInstance().showToast(msgSimExpired);
                            } else {
                                showConnectionError();
                            }
                            break;

                        case 4:
                        case 40:
                            // The "Already associated" text is checked before the status, so it
                            // gives code 3 even on a 404. Any other 404 gives code 5 and marks the
                            // local device "failed".
                            if (response.equals("Already associated")) {
                                request.errorCode = 3;
                            } else if (statusCode == 404) {
                                request.errorCode = 5;
                                Device device = WebastoApplication.instance.getDeviceRepository().findDevice(alarmType);
                                if (device != null) {
                                    device.localStatus = "failed";
                                    WebastoApplication.instance.getDeviceRepository().updateDevice(device);
                                }
                            } else {
                                request.errorCode = 4;
                            }
                            break;

                        case 10:
                            showConnectionError();
                            request.errorCode = 10;
                            break;

                        case 11:
                            showConnectionError();
                            break;

                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            showConnectionError();
                            request.errorCode = 15;
                            break;

                        case 26:
                            request.errorCode = 22;
                            break;

                        case 30:
                            request.errorCode = 24;
                            break;

                        default:
                            break;
                    }
                    if (this.loginHandler != null) {
                        this.loginHandler.handleMessage(msg);
                    }
                }
            }
            // Every non-null answer reaches this point, whether success, failure or the ignored
            // 404; observers get 0 only when this was the last pending request.
            pending.remove(request);

            if (pending.size() == 0) {
                setChanged();
                notifyObservers(0);
            }
        }
    }

    /**
     * Registers a locally generated client secret
     */
    public final void registerClient() {
        // A UUID string is 36 characters including four hyphens, so the stored secret is 32 hex
        // characters.
        String deviceSecret = UUID.randomUUID().toString(); // random id
        deviceSecret = deviceSecret.replaceAll("-", "");

        Locale deviceLocale = Locale.getDefault();
        String deviceLang = deviceLocale.getLanguage();

        JSONObject json = new JSONObject();
        try {
            json.put("secret", deviceSecret);
            // The request is enqueued before the secret is stored, but id 1 does not attach the
            // stored secret, so the order does not change the call. The secret is stored even when
            // enqueue sends nothing, for example with no network.
            this.enqueue(1, null, json.toString());
        } catch (JSONException jex) {
            // should never happen;
        }

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("clientSecret", deviceSecret);
    }

    /**
     * Sends the build report (id 2) when the stored build date differs from this build, and the
     * language update (id 17) when the stored language differs from the device's. Each answer
     * handler stores its value, so later calls skip the request until something changes again.
     */
    public final void syncBuildAndLanguage(){
        AppPreferences prefs = AppPreferences.getInstance();
        Resources res = WebastoApplication.instance.getResources();

        String lastInstalledBuild = prefs.getString("builddate");
        String currentBuild = res.getString(R.string.build_date);
        if (lastInstalledBuild.length() == 0 || lastInstalledBuild.compareTo(currentBuild) != 0) {
            // sync new build info

            String gitDescr = res.getString(R.string.git_desc);
            gitDescr = "Android " + gitDescr + " " + res.getString(R.string.build_date);
             this.enqueue(2, null, gitDescr);

        }

        // language
        String lang = prefs.getString("lang");
        String deviceLang = Locale.getDefault().getLanguage();
        if (lang.length() == 0 || (lang.compareTo(deviceLang) != 0)) {
            // The message is empty because performRequest sends the current language for id 17 by
            // itself.
            this.enqueue(17, null, "");
        }
    }
}
