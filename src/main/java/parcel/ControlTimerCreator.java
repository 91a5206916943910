/*
 * Rebuilds a ControlTimer from a Parcel. The first int and two strings go to the constructor, then
 * each remaining field is read in a fixed sequence. That sequence must match the writer's order
 * exactly, or every later field is read from the wrong bytes.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ralvarel.webasto.ControlTimer;

/**
 * Reads a ControlTimer back in the order ControlTimer.writeToParcel writes it.
 */
public final class ControlTimerCreator implements Parcelable.Creator<ControlTimer> {
    public final int kind;

    public ControlTimerCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ControlTimer createFromParcel(Parcel in) {
        ControlTimer timer = new ControlTimer(in.readInt(), in.readString(), in.readString());
        timer.type = in.readInt();
        timer.time = in.readLong();
        timer.duration = in.readInt();
        // repeat travels as an int, and the cast keeps only its low eight bits. enabled is true
        // only for exactly 1.
        timer.repeat = (byte) in.readInt();
        timer.maxDuration = in.readInt();
        timer.comfortLevel = in.readInt();
        timer.latitude = in.readDouble();
        timer.longitude = in.readDouble();
        timer.description = in.readString();
        timer.enabled = in.readInt() == 1;
        return timer;
    }

    @Override
    public ControlTimer[] newArray(int size) {
        return new ControlTimer[size];
    }
}
