package app.owner;

import app.listener.HostListener;

/** Stands in for an obfuscated library registry of unknown origin (registry.Registry): listeners are added to it. */
public interface ListenerHost {
    void addListener(HostListener listener);
}
