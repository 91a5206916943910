package app.devices;

import androidx.datastore.core.DataStore;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Stands in for datastore-core's internal SingleProcessDataStore: the store that reads and writes
 * the file, the paths open in this process (guarded by LOCK) and the last state, which errors holds.
 */
public class LocalFile {
    public static final Object LOCK = new Object();
    public static final Set<String> openFiles = new LinkedHashSet<>();
    public final MutableStateFlow errors = StateFlowKt.MutableStateFlow(null);
    private final File file;
    private final DataStore store;

    public LocalFile(File file, DataStore store) {
        this.file = file;
        this.store = store;
    }

    public File getFile() {
        return file;
    }

    // The store's current data, read through its data flow.
    public Object read(Continuation continuation) {
        return FlowKt.first(store.getData(), continuation);
    }

    // Applies the transform update to the store's data.
    public static Object write(LocalFile owner, Object update, Continuation continuation) {
        return owner.store.updateData((Function2) update, continuation);
    }
}
