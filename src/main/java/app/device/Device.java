package app.device;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A heater the app knows: a cloud device or a BLE ("fenrero") one. jsonString holds the device's
 * last known state; parsedJson is the same, parsed.
 */
@Entity(tableName = "device")
public class Device {
    @PrimaryKey
    public int id;
    @ColumnInfo(name = "device_id")
    public String deviceId;
    @ColumnInfo(name = "device_name")
    public String name;
    @ColumnInfo(name = "local_status")
    public String localStatus;
    @ColumnInfo(name = "json_string")
    public String jsonString;
    @ColumnInfo(name = "last_address")
    public String lastAddress;
    @NonNull
    @ColumnInfo(name = "device_type")
    public String deviceType = "thermoconnect";
    @ColumnInfo(name = "bluetooth_address")
    public String bluetoothAddress;
    @ColumnInfo(name = "check_id")
    public String checkId;
    @Ignore
    public JSONObject parsedJson;

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
        try {
            parsedJson = jsonString == null ? null : new JSONObject(jsonString);
        } catch (JSONException e) {
            parsedJson = null;
        }
    }

    /** lastAddress as JSON ({"latLon", "text"}), or null when absent or unparsable. */
    public JSONObject getLocation() {
        try {
            return lastAddress == null ? null : new JSONObject(lastAddress);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getInputs() {
        JSONArray inputs = parsedJson == null ? null : parsedJson.optJSONArray("inputs");
        return inputs == null ? new JSONArray() : inputs;
    }
}
