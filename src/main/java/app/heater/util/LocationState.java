package app.heater.util;

import java.util.Locale;

import org.json.JSONObject;

import app.background.AddressListener;
import app.background.GeocodeTask;
import ralvarel.webasto.R;
import ralvarel.webasto.activities.TimerConfig;

/**
 * The location condition of the timer edited in TimerConfig: the device position from its JSON
 * ("lat", "lon"), whether the condition is used, and the address shown in row 3.
 */
public final class LocationState implements AddressListener {
    public final TimerConfig activity;
    public boolean useLocation;
    public boolean locationReady;
    public boolean hasLatitude;
    public boolean hasLongitude;
    // out of bounds while unknown, as in ControlTimer
    public double latitude = 200;
    public double longitude = 200;
    public String locationText;

    public LocationState(TimerConfig activity, JSONObject location) {
        this.activity = activity;
        latitude = location.optDouble("lat", 200);
        longitude = location.optDouble("lon", 200);
        hasLatitude = latitude >= -90 && latitude <= 90;
        hasLongitude = longitude >= -180 && longitude <= 180;
        locationReady = hasLatitude && hasLongitude;
        locationText = activity.getString(R.string.disabled);
    }

    /**
     * Shows the coordinates at once, then looks up their address in the background.
     */
    public void refresh() {
        hasLatitude = latitude >= -90 && latitude <= 90;
        hasLongitude = longitude >= -180 && longitude <= 180;
        if (!hasLatitude || !hasLongitude) {
            return;
        }
        String lat = String.format(Locale.US, "%.9f", latitude);
        String lon = String.format(Locale.US, "%.9f", longitude);
        showAddress(lat + ", " + lon);
        new GeocodeTask(activity, this).execute(lat, lon);
    }

    @Override
    public void onAddressFound(int id, String latLon, String address) {
        // a lookup that returns after the condition was switched off changes nothing
        if (!useLocation) {
            return;
        }
        showAddress(address);
        activity.updateList();
    }

    void showAddress(String text) {
        locationText = text;
        activity.selectedTimer.description = text;
        activity.listModel.updateEntry(3, activity.getString(R.string.location_condition), text);
    }
}
