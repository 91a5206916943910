/*
 * Holds one timer's settings and carries it between Android components as a Parcelable. Latitude
 * and longitude start at 200, outside any valid range, and their getters report such values as
 * null.
 */
package ralvarel.webasto;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ControlTimerCreator;

public class ControlTimer implements Parcelable
{
    public int timerId;
    public String title;
    public String subtitle;
    public int type = 0;
    public long time = 0;
    public int duration = 0;
    public byte repeat = 0;
    public int maxDuration = 0;
    public int comfortLevel = 0;
    public double latitude = 200;
    public double longitude = 200; // out of bounds, not set initially
    public String description = null;

    public boolean enabled = true;

    public ControlTimer(int timerId, String title, String subtitle)
    {
        this.timerId = timerId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public ControlTimer() {}

    /**
     * Returns null outside -90 to 90, as for the initial 200; otherwise it returns the stored
     * value boxed, so 45.5 stays 45.5.
     */
    public Double getLatitude() {
        if ((latitude < -90) || (latitude > 90))
            return null;

        return latitude;
    }

    public Double getLongitude() {
        if ((longitude < -180) || (longitude > 180))
            return null;

        return longitude;
    }

    /**
     * 0 tells Android the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that CREATOR must read back in the same order; enabled is
     * written as 1 or 0.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(timerId);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeInt(type);
        out.writeLong(time);
        out.writeInt(duration);
        // The byte repeat is written as an int, so the reader has to narrow it back.
        out.writeInt(repeat);
        out.writeInt(maxDuration);
        out.writeInt(comfortLevel);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(description);
        out.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<ControlTimer> CREATOR
            = new ControlTimerCreator(4);
}
