package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the state that androidx.savedstate's SavedStateRegistry keeps private: its owner,
 * the providers by key, the restored bundle and whether saving is allowed (true between the
 * owner's ON_START and ON_STOP once attached).
 */
public final class StateRegistryCore {
    public final LifecycleOwner owner;
    public final Object lock = new Object();
    public final Map providers = new LinkedHashMap();
    public boolean attached;
    public boolean restored;
    public Bundle restoredState;
    public boolean savingAllowed = true;

    public StateRegistryCore(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void attach() {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                savingAllowed = true;
            } else if (event == Lifecycle.Event.ON_STOP) {
                savingAllowed = false;
            }
        });
        attached = true;
    }
}
