package app.owner;

import app.listener.HostListener;

/** Something that listeners are added to. */
public interface ListenerHost {
    void addListener(HostListener listener);
}
