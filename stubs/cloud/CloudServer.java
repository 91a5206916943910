package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the heaters' cloud service (a server that commands other machines, so a plain
 * stand-in): an HTTP server on this machine that answers the paths the app's RemoteClient builds,
 * from what it keeps in memory. It registers clients, keeps the heaters and who is associated with
 * them, applies the app's commands, timers, modes and approvals to the heaters' state, keeps
 * messages and login codes, and answers the full fetch from that state. The heaters that exist in
 * the cloud are added with {@link #addHeater}; BLE heaters' subscriptions answer unpaid (an
 * expiration already past) unless {@link #expirations} names a date.
 */
public final class CloudServer {
    /** A heater known to the cloud: its check id, its state (the device JSON) and its phones. */
    public static final class Heater {
        public final String id;
        public final String checkId;
        public final JSONObject state;
        /** client id to association status: "ok" (master or allowed) or "pending". */
        public final Map<String, String> clients = new LinkedHashMap<>();
        /** client id to the message sent with a pending association request. */
        public final Map<String, String> requestMessages = new LinkedHashMap<>();
        /** clients that were associated and removed the heater: they may still withdraw approvals. */
        public final Set<String> formerClients = new LinkedHashSet<>();

        Heater(String id, String checkId, JSONObject state) {
            this.id = id;
            this.checkId = checkId;
            this.state = state;
        }
    }

    /** A registered phone. */
    public static final class Client {
        public String secret = "";
        public String token = "";
        public String info = "";
        public String lang = "";
        public final List<String> approvedTerms = new ArrayList<>();
        public final Map<String, String> locationServices = new LinkedHashMap<>();
        public final JSONArray messages = new JSONArray();
        public String loginCode = "";
        /** How long, in seconds, a web login code given to this phone stays valid. */
        public int loginCodeLifetime = 300;
    }

    public final Map<String, Client> clients = new LinkedHashMap<>();
    public final Map<String, Heater> heaters = new LinkedHashMap<>();
    /** BLE heater id to subscription end (yyyy-MM-dd); an id not listed has expired yesterday. */
    public final Map<String, String> expirations = new LinkedHashMap<>();
    /** BLE heater id to its term approvals, as the fenrero-info answer lists them. */
    public final Map<String, JSONArray> fenreroTerms = new LinkedHashMap<>();
    /** Every request as "METHOD path body", oldest first. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public String androidVersionAvailable = "";
    private final Random random = new Random();
    private final HttpServer server;
    private int nextMessageId = 1;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, String.valueOf(e));
            }
        });
    }

    /** Starts the server on the port of the app's server setting (R.string.server). */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer(port);
        cloud.server.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Heater addHeater(String id, String checkId, JSONObject state) {
        Heater heater = new Heater(id, checkId, state);
        heaters.put(id, heater);
        return heater;
    }

    /** Leaves a message for every phone associated with the heater. */
    public synchronized void postMessage(String deviceId, String text) throws JSONException {
        for (Map.Entry<String, String> entry : heaters.get(deviceId).clients.entrySet()) {
            if (!entry.getValue().equals("ok")) continue;
            JSONObject message = new JSONObject();
            message.put("id", String.valueOf(nextMessageId++));
            message.put("added", 0);
            message.put("message", text);
            message.put("deviceid", deviceId);
            message.put("message_id", 0);
            message.put("type", "info");
            clients.get(entry.getKey()).messages.put(message);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log.add(method + " " + path + " " + body);
        String[] parts = path.substring(1).split("/");
        // mobile/client_id, mobile/client/<cid>/<call>, remote/client/<cid>/<call>,
        // remote/client/<cid>/device/<dev>/<call>
        if (parts.length == 2 && parts[1].equals("client_id")) {
            String clientId = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
            clients.put(clientId, new Client());
            answer(exchange, 200, clientId);
            return;
        }
        if (parts.length < 4 || !parts[1].equals("client")) {
            answer(exchange, 404, "Not found");
            return;
        }
        Client client = clients.get(parts[2]);
        if (client == null) {
            answer(exchange, 404, "Unknown client");
            return;
        }
        String call = parts[3];
        if (call.equals("register")) {
            client.secret = new JSONObject(body).getString("secret");
            answer(exchange, 200, "ok");
            return;
        }
        if (client.secret.isEmpty() || !client.secret.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "Unauthorized");
            return;
        }
        if (call.equals("device") && parts.length == 6) {
            Heater heater = heaters.get(parts[4]);
            if (heater == null) {
                answer(exchange, 404, "Not found");
                return;
            }
            deviceCall(exchange, parts[2], heater, parts[5], body);
            return;
        }
        clientCall(exchange, parts[2], client, call, body);
    }

    private void clientCall(HttpExchange exchange, String clientId, Client client, String call, String body) throws IOException, JSONException {
        switch (call) {
            case "info":
                client.info = body;
                break;
            case "updatelang":
                client.lang = body;
                break;
            case "setandroiduri":
                client.token = body;
                break;
            case "approveterms":
                client.approvedTerms.add(body);
                break;
            case "all":
                answer(exchange, 200, all(clientId, client).toString());
                return;
            case "delete-message": {
                String id = new JSONObject(body).getString("message_dbid");
                for (int i = 0; i < client.messages.length(); i++) {
                    if (client.messages.getJSONObject(i).getString("id").equals(id)) {
                        client.messages.remove(i);
                        break;
                    }
                }
                break;
            }
            case "location-services": {
                JSONObject request = new JSONObject(body);
                client.locationServices.put(request.getString("dev_id"), request.getString("state"));
                break;
            }
            case "heatermode": {
                JSONObject request = new JSONObject(body);
                JSONObject heater = associated(clientId, request.getString("dev_id"));
                if (heater == null) {
                    answer(exchange, 404, "Not found");
                    return;
                }
                heater.put("heater_mode", request.getInt("mode"));
                break;
            }
            case "journal": {
                JSONObject request = new JSONObject(body);
                JSONObject heater = associated(clientId, request.getString("dev_id"));
                if (heater == null) {
                    answer(exchange, 404, "Not found");
                    return;
                }
                JSONObject journal = heater.optJSONObject("journal");
                if (journal == null) heater.put("journal", journal = new JSONObject());
                journal.put("state", request.getString("cmd"));
                break;
            }
            case "term-approval": {
                JSONObject request = new JSONObject(body);
                JSONArray terms = request.getJSONArray("terms");
                JSONObject heater = associated(clientId, request.getString("device-id"));
                Heater known = heaters.get(request.getString("device-id"));
                // The app removes a heater (7) before it withdraws that phone's approvals (38, version 0).
                boolean withdrawal = known != null && known.formerClients.contains(clientId);
                for (int i = 0; i < terms.length(); i++) {
                    withdrawal &= terms.getJSONObject(i).optInt("version") == 0;
                }
                if (heater == null && withdrawal) heater = known.state;
                if (heater == null) {
                    answer(exchange, 404, "Not found");
                    return;
                }
                approve(heater.optJSONArray("term-approvals"), terms);
                break;
            }
            case "term-approval-fenrero": {
                JSONObject request = new JSONObject(body);
                JSONArray terms = fenreroTerms.get(request.getString("fenrero-id"));
                if (terms == null) fenreroTerms.put(request.getString("fenrero-id"), terms = new JSONArray());
                approve(terms, request.getJSONArray("terms"));
                break;
            }
            case "fenrero-info": {
                JSONArray answer = new JSONArray();
                JSONArray request = new JSONArray(body);
                for (int i = 0; i < request.length(); i++) {
                    String id = request.getJSONObject(i).getString("fenrero_id");
                    JSONObject info = new JSONObject();
                    info.put("fenrero_id", id);
                    info.put("expiration", expirations.containsKey(id) ? expirations.get(id) : day(-1));
                    info.put("term-approvals", fenreroTerms.containsKey(id) ? fenreroTerms.get(id) : new JSONArray());
                    answer.put(info);
                }
                answer(exchange, 200, answer.toString());
                return;
            }
            default:
                answer(exchange, 404, "Not found");
                return;
        }
        answer(exchange, 200, "ok");
    }

    private void deviceCall(HttpExchange exchange, String clientId, Heater heater, String call, String body) throws IOException, JSONException {
        String status = heater.clients.get(clientId);
        switch (call) {
            case "assoc3": {
                JSONObject request = new JSONObject(body);
                if (!heater.checkId.equals(request.optString("checkId"))) {
                    answer(exchange, 404, "Not found");
                    return;
                }
                String message = request.optString("msg");
                if ("ok".equals(status)) {
                    answer(exchange, 409, "Already associated");
                    return;
                }
                if (!heater.clients.containsValue("ok")) {
                    heater.clients.put(clientId, "ok");
                    answer(exchange, 200, "ok");
                } else if (message.isEmpty()) {
                    answer(exchange, 200, "body required");
                } else {
                    heater.clients.put(clientId, "pending");
                    heater.requestMessages.put(clientId, message);
                    answer(exchange, 200, "pending");
                }
                return;
            }
            case "setassoc": {
                // "<client id> master" allows that phone, "<client id> none" removes it; a phone
                // may remove itself, the others only the heater's own phones may change.
                String[] words = body.trim().split(" ");
                if (!"ok".equals(status) && !words[0].equals(clientId)) {
                    answer(exchange, 401, "Unauthorized");
                    return;
                }
                if (words[1].equals("master")) {
                    heater.clients.put(words[0], "ok");
                } else if ("ok".equals(heater.clients.remove(words[0]))) {
                    heater.formerClients.add(words[0]);
                }
                heater.requestMessages.remove(words[0]);
                break;
            }
            default:
                if (!"ok".equals(status)) {
                    answer(exchange, 401, "Unauthorized");
                    return;
                }
                if (call.equals("webclientlogincode")) {
                    Client client = clients.get(clientId);
                    client.loginCode = String.format(Locale.ROOT, "%08d", random.nextInt(100000000));
                    JSONObject code = new JSONObject();
                    code.put("code", client.loginCode);
                    code.put("expiration", client.loginCodeLifetime);
                    answer(exchange, 200, code.toString());
                    return;
                }
                if (call.equals("cmd")) {
                    command(heater.state, body.trim().split(" "));
                } else if (call.equals("timers2")) {
                    JSONObject request = new JSONObject(body);
                    // the device JSON names every timer's minutes "start" (a smart timer's departure too)
                    JSONArray timers = request.getJSONArray("timers");
                    for (int i = 0; i < timers.length(); i++) {
                        JSONObject timer = timers.getJSONObject(i);
                        if (timer.has("departure")) timer.put("start", timer.get("departure"));
                    }
                    output(heater.state, "OUT" + request.getString("output")).put("timers", timers);
                } else {
                    answer(exchange, 404, "Not found");
                    return;
                }
        }
        answer(exchange, 200, "ok");
    }

    /** Applies a heater command ("OUT H ON 1800", "OUT A OFF", "TEMP H 22", "WB LEVEL H 3", "WB MODE H ECO", "ACK 1"). */
    private static void command(JSONObject state, String[] words) throws JSONException {
        if (words[0].equals("OUT") && words[1].equals("A")) {
            // "OUT A ON|OFF" arms or disarms the alarms
            state.put("alarms", words[2]);
        } else if (words[0].equals("OUT")) {
            JSONObject output = output(state, "OUT" + words[1]);
            output.put("state", words[2]);
            // "ontime" is the run's end in Unix seconds (the device page counts down to it); 0 = no end
            long seconds = words[2].equals("ON") && words.length > 3 ? Long.parseLong(words[3]) : 0;
            output.put("ontime", seconds > 0 ? System.currentTimeMillis() / 1000 + seconds : 0);
        } else if (words[0].equals("TEMP")) {
            output(state, "OUT" + words[1]).put("airtemp", Integer.parseInt(words[2]));
        } else if (words[0].equals("WB") && words[1].equals("LEVEL")) {
            output(state, "OUT" + words[2]).put("airlevel", Integer.parseInt(words[3]));
        } else if (words[0].equals("WB") && words[1].equals("MODE")) {
            // airmode: 1 = eco, 2 = normal, 3 = boost
            output(state, "OUT" + words[2]).put("airmode", words[3].equals("ECO") ? 1 : words[3].equals("BOOST") ? 3 : 2);
        } else if (words[0].equals("ACK")) {
            JSONArray inputs = state.optJSONArray("inputs");
            for (int i = 0; inputs != null && i < inputs.length(); i++) {
                JSONObject input = inputs.getJSONObject(i);
                if (input.optString("line").equals("IN" + words[1])) {
                    input.put("state", input.optInt("activestate") == 1 ? "LOW" : "HIGH");
                }
            }
            if (state.optString("alarms").equals("ALARM")) state.put("alarms", "ON");
        } else {
            throw new JSONException("unknown command " + String.join(" ", words));
        }
    }

    private static JSONObject output(JSONObject state, String line) throws JSONException {
        JSONArray outputs = state.getJSONArray("outputs");
        for (int i = 0; i < outputs.length(); i++) {
            if (outputs.getJSONObject(i).optString("line").equals(line)) return outputs.getJSONObject(i);
        }
        throw new JSONException("no output " + line);
    }

    private JSONObject associated(String clientId, String deviceId) {
        Heater heater = heaters.get(deviceId);
        return heater != null && "ok".equals(heater.clients.get(clientId)) ? heater.state : null;
    }

    /** Records each listed term's approved version: "approved" is true while it is the current one (0 withdraws). */
    private static void approve(JSONArray approvals, JSONArray terms) throws JSONException {
        for (int i = 0; i < terms.length(); i++) {
            JSONObject term = terms.getJSONObject(i);
            JSONObject approval = null;
            for (int j = 0; approvals != null && j < approvals.length(); j++) {
                if (approvals.getJSONObject(j).optString("id").equals(term.optString("term-id"))) approval = approvals.getJSONObject(j);
            }
            if (approval == null && approvals != null) {
                approval = new JSONObject().put("id", term.optString("term-id")).put("current", term.optInt("version"));
                approvals.put(approval);
            }
            if (approval != null) approval.put("approved", term.optInt("version") == approval.optInt("current"));
        }
    }

    /** The full fetch: the phone's heaters with their state, its messages and the newest app version. */
    private JSONObject all(String clientId, Client client) throws JSONException {
        JSONArray devices = new JSONArray();
        for (Heater heater : heaters.values()) {
            String status = heater.clients.get(clientId);
            if (status == null) continue;
            JSONObject device = new JSONObject(heater.state.toString());
            device.put("id", heater.id);
            device.put("check_id", heater.checkId);
            device.put("assocStatus", status);
            String location = client.locationServices.get(heater.id);
            if (location != null) device.put("location_services", location);
            JSONArray requests = new JSONArray();
            if (status.equals("ok")) {
                for (Map.Entry<String, String> entry : heater.requestMessages.entrySet()) {
                    requests.put(new JSONObject().put("clientid", entry.getKey()).put("message", entry.getValue()));
                }
            }
            device.put("assocreqs", requests);
            devices.put(device);
        }
        JSONObject all = new JSONObject();
        all.put("devices", devices);
        all.put("messages", client.messages);
        all.put("android_version_available", androidVersionAvailable);
        return all;
    }

    private static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
