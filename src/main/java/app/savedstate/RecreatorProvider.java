package app.savedstate;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Saves the names of the classes to recreate on the next start (the recreator's provider of
 * androidx.savedstate, whose constructor wants the library's own registry).
 */
public final class RecreatorProvider implements SavedStateRegistry.SavedStateProvider {
    public final LinkedHashSet<String> b = new LinkedHashSet<>();

    public RecreatorProvider(app.background.DatabaseCallback registry) {
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("classes_to_restore", new ArrayList<>(b));
        return bundle;
    }
}
