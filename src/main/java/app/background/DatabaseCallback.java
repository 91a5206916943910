/*
 * A Provider whose two untyped slots, first and second, are filled differently by each
 * constructor, with kind recording which one was used. The saved-state methods read first as a
 * StateRegistryCore. performRestore must run before the owner reaches STARTED and before
 * consumeRestoredState, which throws until then; saveState writes leftover restored bundles plus
 * each provider's output under one key. migrate reads first as a Room DatabaseConfiguration: it
 * finds a chain of migrations, applies ALTER TABLE steps chosen by each Slot, checks the device
 * table against a fixed schema and then rewrites the master table. get reads both slots as
 * providers to build a new event store; toString formats only kinds 1 and 2, and
 * deleteDatabaseFile needs no instance at all.
 */
package app.background;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowInsetsAnimation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LegacySavedStateHandleController;
import androidx.lifecycle.LifecycleOwner;
import androidx.core.graphics.Insets;
import androidx.core.os.BundleKt;
import androidx.constraintlayout.core.PriorityGoalRow;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.util.TableInfo;
import androidx.savedstate.SavedStateRegistry;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;

import app.device.Slot;
import app.listener.HostListener;
import app.owner.ListenerHost;
import app.reedsolomon.GaloisField;
import app.reedsolomon.GaloisPoly;
import app.savedstate.RecreatorProvider;
import app.savedstate.StateRegistryCore;
import app.schema.ForeignKeyColumn;
import app.schema.TableSpec;
import app.solver.Variable;

import javax.inject.Provider;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DatabaseCallback implements Provider {
    /**
     * Set once by the constructor. Only toString and the registry constructor branch on it; every
     * other method relies on being called on an instance built with matching slot types.
     */
    public final int kind;
    /**
     * What first holds depends on kind: executors for 0, insets for 1, a registry for 5 and 6, a
     * field for 7, a HashSet for 8. It stays null for kind 2, and it is whatever the caller passes
     * to the generic constructor.
     */
    public Object first;
    public Object second;

    /**
     * Stores the three values as given, with no check that they fit the casts of the methods later
     * called on this instance.
     */
    public DatabaseCallback(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    
    /**
     * Kind 1 stores the lower and upper bounds as compat Insets, which toString prints as a Bounds
     * pair.
     */
    public DatabaseCallback(WindowInsetsAnimation.Bounds bounds) {
        this.kind = 1;
        this.first = Insets.toCompatInsets(bounds.getLowerBound());
        this.second = Insets.toCompatInsets(bounds.getUpperBound());
    }

    /**
     * Kind 8 keeps the attach listener in second and registers a HostListener tagged 0 that holds
     * this. first gets its empty HashSet only after that registration.
     */
    public DatabaseCallback(ListenerHost owner, Object onAttachListener) {
        this.kind = 8;
        this.second = onAttachListener;
        owner.addListener(new HostListener(0, this));
        this.first = new HashSet();
    }

    /**
     * Kind 7 stores the field and starts the polynomial list in second with one entry, the
     * constant built from the single coefficient 1, at index 0.
     */
    public DatabaseCallback(GaloisField galoisField) {
        this.kind = 7;
        this.first = galoisField;
        ArrayList arrayList = new ArrayList();
        this.second = arrayList;
        arrayList.add(new GaloisPoly(galoisField, new int[]{1}));
    }
    
    /**
     * Kind 6 also builds a kind-5 callback over the same registry and stores it in second. Any
     * other kind stores only the registry and leaves second null.
     */
    public DatabaseCallback(StateRegistryCore registry, int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.first = registry;
                this.second = new DatabaseCallback(registry, 5);
                return;
            default:
                this.first = registry;
                return;
        }
    }

    /**
     * The in-memory name, matched in any case, and blank names are skipped because they have no
     * file on disk. For example, "  " trims to length 0 and returns at once.
     */
    public static void deleteDatabaseFile(String fileName) {
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        Log.w("SupportSQLite", "deleting the database file: " + fileName);
        try {
            // Android's deleteDatabase removes the database file together with its journal-related
            // side files.
            SQLiteDatabase.deleteDatabase(new File(fileName));
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers cannot tell whether the file was
            // removed.
            Log.w("SupportSQLite", "delete failed: ", e);
        }
    }
    
    /**
     * Returns the sub-bundle stored under the key and removes that key, so a second call with the
     * same key returns null. Example: with restored {a, b}, consuming "a" returns a's bundle and
     * leaves {b}; consuming "b" then empties the bundle, and restoredState becomes null.
     */
    public Bundle consumeRestoredState(String str) {
        StateRegistryCore registry = (StateRegistryCore) this.first;
        // The restored flag is set only by performRestore, so this call must come after it.
        if (!registry.restored) {
            throw new IllegalStateException("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        }
        Bundle bundle = registry.restoredState;
        if (bundle == null) {
            return null;
        }
        Bundle result = bundle.containsKey(str) ? bundle.getBundle(str) : null;
        bundle.remove(str);
        if (bundle.isEmpty()) {
            // Dropping the empty bundle means saveState has nothing left over to merge.
            registry.restoredState = null;
        }
        return result;
    }
    
    /**
     * CREATE IF NOT EXISTS makes this safe to repeat. INSERT OR REPLACE on the fixed id 42 keeps a
     * single row, whose hash each call overwrites.
     */
    public void createMasterTable(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c80769e361961b2719e9e395699ec447\")");
    }
    
    /**
     * A null configuration, or no chain of migrations between the two versions, falls through to
     * the exception at the end.
     */
    public void migrate(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConfiguration deviceRepository = (DatabaseConfiguration) this.first;

        if (deviceRepository != null) {
            RoomDatabase.MigrationContainer migrationSource = deviceRepository.migrationContainer;
            // Walk the registered migrations from oldVersion towards newVersion; null when no path exists
            List path;
            findPath:
            {
                // Equal versions give an empty path, so no ALTER runs, but the schema check and
                // the master table rewrite still happen.
                if (oldVersion != newVersion) {
                    boolean upgrade = newVersion > oldVersion;
                    ArrayList steps = new ArrayList<>();
                    // Upgrades scan a version's targets from last to first, and downgrades from
                    // first to last. With keys in ascending order, an upgrade therefore takes the
                    // largest jump that does not pass newVersion. Example: going from 27 to 29
                    // with targets {28, 29} at 27, index starts at 1 and picks 29, so the path has
                    // one step.
                    int step = upgrade ? -1 : 1;
                    int current = oldVersion;
                    while (upgrade ? current < newVersion : current > newVersion) {
                        // A version with no registered migrations ends the search with a null
                        // path.
                        Map targets = migrationSource.getMigrations().get(current);
                        if (targets != null) {
                            int index = targets.size();
                            int end;
                            if (upgrade) {
                                index--;
                                end = -1;
                            } else {
                                end = index;
                                index = 0;
                            }
                            boolean found = false;
                            while (index != end) {
                                // The key and value arrays come from the same map, so they share
                                // one iteration order and the same index names a target together
                                // with its migration.
                                int target = (Integer) targets.keySet().toArray()[index];
                                // The target must lie in (current, newVersion] for an upgrade or
                                // [newVersion, current) for a downgrade, so a step never
                                // overshoots the goal or moves backwards.
                                if (upgrade ? target <= newVersion && target > current : target >= newVersion && target < current) {
                                    steps.add(targets.values().toArray()[index]);
                                    current = target;
                                    found = true;
                                    break;
                                }
                                index += step;
                            }
                            if (found) {
                                // After a step is taken, the outer loop resumes from the new
                                // current. If no target fits, control drops to the null path
                                // below.
                                continue;
                            }
                        }
                        path = null;
                        break findPath;
                    }
                    path = steps;
                } else {
                    path = Collections.EMPTY_LIST;
                }
            }
            if (path != null) {
                Iterator it = path.iterator();
                while (it.hasNext()) {
                    // Steps run in path order. Slot kind 0 adds device_type, which is NOT NULL
                    // with a default so existing rows get a value, plus bluetooth_address; any
                    // other kind adds check_id. Adding a column that already exists makes SQLite
                    // throw.
                    switch (((Slot) it.next()).kind) {
                        case 0:
                            db.execSQL("ALTER TABLE device  ADD COLUMN device_type TEXT NOT NULL DEFAULT 'thermoconnect'");
                            db.execSQL("ALTER TABLE device  ADD COLUMN bluetooth_address TEXT");
                            continue;
                        default:
                            db.execSQL("ALTER TABLE device  ADD COLUMN check_id TEXT");
                            continue;
                    }
                }
                // The expected device table has nine columns: id is the only primary key, at
                // position 1, and device_type is the only other NOT NULL column. It also has no
                // foreign keys and no indices.
                HashMap expectedColumns = new HashMap(9);
                expectedColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                expectedColumns.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
                expectedColumns.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0));
                expectedColumns.put("local_status", new TableInfo.Column("local_status", "TEXT", false, 0));
                expectedColumns.put("json_string", new TableInfo.Column("json_string", "TEXT", false, 0));
                expectedColumns.put("last_address", new TableInfo.Column("last_address", "TEXT", false, 0));
                expectedColumns.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0));
                expectedColumns.put("bluetooth_address", new TableInfo.Column("bluetooth_address", "TEXT", false, 0));
                expectedColumns.put("check_id", new TableInfo.Column("check_id", "TEXT", false, 0));
                TableInfo expected = new TableInfo("device", expectedColumns, new HashSet(0), new HashSet(0));
                Cursor tableInfo = db.query(new SimpleSQLiteQuery("PRAGMA table_info(`device`)", null));
                HashMap foundColumns = new HashMap();
                try {
                    if (tableInfo.getColumnCount() > 0) {
                        int columnIndex = tableInfo.getColumnIndex("name");
                        int columnIndex2 = tableInfo.getColumnIndex("type");
                        int columnIndex3 = tableInfo.getColumnIndex("notnull");
                        int columnIndex4 = tableInfo.getColumnIndex("pk");
                        while (tableInfo.moveToNext()) {
                            String string = tableInfo.getString(columnIndex);
                            String type = tableInfo.getString(columnIndex2);
                            boolean notNull = tableInfo.getInt(columnIndex3) != 0;
                            foundColumns.put(string, new TableInfo.Column(string, type, notNull, tableInfo.getInt(columnIndex4)));
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    tableInfo.close();
                }
                HashSet foreignKeys = new HashSet();
                Cursor foreignKeyList = db.query(new SimpleSQLiteQuery("PRAGMA foreign_key_list(`device`)", null));
                try {
                    int columnIndex5 = foreignKeyList.getColumnIndex("id");
                    int columnIndex6 = foreignKeyList.getColumnIndex("seq");
                    int columnIndex7 = foreignKeyList.getColumnIndex("table");
                    int columnIndex8 = foreignKeyList.getColumnIndex("on_delete");
                    int columnIndex9 = foreignKeyList.getColumnIndex("on_update");
                    ArrayList columnRefs = TableSpec.readForeignKeyColumns(foreignKeyList);
                    int count = foreignKeyList.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyList.moveToPosition(position);
                        // A foreign key spanning several columns yields one row per column. Only
                        // the seq 0 row creates the key, collecting every from/to pair with the
                        // same id. Example: id 3 with rows seq 0 and seq 1 becomes one ForeignKey
                        // with two columns.
                        if (foreignKeyList.getInt(columnIndex6) == 0) {
                            int id = foreignKeyList.getInt(columnIndex5);
                            ArrayList fromColumns = new ArrayList();
                            ArrayList toColumns = new ArrayList();
                            Iterator it2 = columnRefs.iterator();
                            while (it2.hasNext()) {
                                ForeignKeyColumn columnRef = (ForeignKeyColumn) it2.next();
                                if (columnRef.id == id) {
                                    fromColumns.add(columnRef.from);
                                    toColumns.add(columnRef.to);
                                }
                            }
                            foreignKeys.add(new TableInfo.ForeignKey(foreignKeyList.getString(columnIndex7), foreignKeyList.getString(columnIndex8), foreignKeyList.getString(columnIndex9), fromColumns, toColumns));
                        }
                    }
                } finally {
                    foreignKeyList.close();
                }
                Cursor indexList = db.query(new SimpleSQLiteQuery("PRAGMA index_list(`device`)", null));
                HashSet indices = null;
                try {
                    int columnIndex10 = indexList.getColumnIndex("name");
                    int columnIndex11 = indexList.getColumnIndex("origin");
                    int columnIndex12 = indexList.getColumnIndex("unique");
                    if (columnIndex10 != -1 && columnIndex11 != -1 && columnIndex12 != -1) {
                        HashSet readIndices = new HashSet();
                        // An index that cannot be read leaves the index set unknown (null)
                        boolean complete = true;
                        while (indexList.moveToNext()) {
                            // Only origin "c" entries, which SQLite uses for indices made by
                            // CREATE INDEX, are compared. Indices that SQLite creates for UNIQUE
                            // or PRIMARY KEY constraints are skipped.
                            if ("c".equals(indexList.getString(columnIndex11))) {
                                TableInfo.Index index = TableSpec.readIndex(db, indexList.getString(columnIndex10), indexList.getInt(columnIndex12) == 1);
                                if (index == null) {
                                    complete = false;
                                    break;
                                }
                                readIndices.add(index);
                            }
                        }
                        if (complete) {
                            indices = readIndices;
                        }
                    }
                } finally {
                    indexList.close();
                }
                TableInfo found = new TableInfo("device", foundColumns, foreignKeys, indices);
                // On a mismatch the exception text carries both table descriptions. The master
                // table is not touched, so the stored hash stays as it was.
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle device(ralvarel.webasto.room.Device).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                // Runs only after the check passes, so the new identity hash is recorded only for
                // a schema that matched.
                createMasterTable(db);
                return;
            }
        }
        // Reached either when the configuration is null or when the path search returned null.
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
    }
    
    /**
     * Kind 0 keeps a single-thread executor in first and a three-thread pool in second.
     */
    public DatabaseCallback() {
        this.kind = 0;
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(3);
        new Handler(Looper.getMainLooper());
        this.first = newSingleThreadExecutor;
        this.second = newFixedThreadPool;
    }
    
    public void performRestore(Bundle bundle) {
        StateRegistryCore registry = (StateRegistryCore) this.first;
        LifecycleOwner owner = registry.owner;
        // The registry is attached the first time restore runs, if that has not already happened.
        if (!registry.attached) {
            registry.attach();
        }
        // Restore is allowed only while the owner is below STARTED, and only once; either breach
        // throws without changing state.
        if (owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + owner.getLifecycle().getCurrentState()).toString());
        } else if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        } else {
            // A null bundle, or one without the registry key, leaves restoredState null but still
            // marks the registry restored. consumeRestoredState then returns null instead of
            // throwing.
            registry.restoredState = (bundle == null || !bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) ? null : bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            registry.restored = true;
        }
    }
    
    public void registerRecreation() {
        // Throws once saving is no longer allowed on the registry.
        if (!((StateRegistryCore) this.first).savingAllowed) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        // second must be null or a RecreatorProvider here. A missing one is created around this
        // and kept for later calls.
        RecreatorProvider recreator = (RecreatorProvider) this.second;
        if (recreator == null) {
            recreator = new RecreatorProvider(this);
        }
        this.second = recreator;
        try {
            // This only checks that OnRecreation has a no-arg constructor. If it has none, the
            // NoSuchMethodException is rethrown as IllegalArgumentException before anything is
            // added.
            LegacySavedStateHandleController.OnRecreation.class.getDeclaredConstructor();
            RecreatorProvider currentRecreator = (RecreatorProvider) this.second;
            if (currentRecreator != null) {
                // The name goes into a LinkedHashSet, so repeated calls record it once, in
                // first-insertion order.
                String name = LegacySavedStateHandleController.OnRecreation.class.getName();
                ((LinkedHashSet) currentRecreator.b).add(name);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + LegacySavedStateHandleController.OnRecreation.class.getSimpleName() + " must have default constructor in order to be automatically recreated", e);
        }
    }

    public void registerSavedStateProvider(String str, SavedStateRegistry.SavedStateProvider provider) {
        // A null provider throws before the lock is taken.
        Intrinsics.checkNotNullParameter(provider, "provider");
        StateRegistryCore registry = (StateRegistryCore) this.first;
        // The check and the put happen under one lock, so two concurrent registrations with the
        // same key cannot both succeed.
        synchronized (registry.lock) {
            if (registry.providers.containsKey(str)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            registry.providers.put(str, provider);
        }
    }
    
    /**
     * Unconsumed restored entries are copied first, so a provider with the same key overwrites
     * them. Example: restored {a} plus provider b gives {a, b}, while restored {a} plus provider a
     * keeps the provider's bundle for a.
     */
    public void saveState(Bundle bundle) {
        StateRegistryCore registry = (StateRegistryCore) this.first;
        Bundle state = BundleKt.bundleOf((Pair[]) Arrays.copyOf(new Pair[0], 0));
        Bundle restored = registry.restoredState;
        if (restored != null) {
            state.putAll(restored);
        }
        synchronized (registry.lock) {
            // Providers are called while the registry lock is held, so a provider must not
            // register another provider on the same registry.
            for (Map.Entry entry : (Set<Map.Entry>) registry.providers.entrySet()) {
                String str = (String) entry.getKey();
                Bundle provided = ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState();
                Intrinsics.checkNotNullParameter(str, "key");
                state.putBundle(str, provided);
            }
        }
        // An empty result adds nothing to the outer bundle, so restoring it later yields a null
        // restoredState.
        if (!state.isEmpty()) {
            bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", state);
        }
    }

    /**
     * first must supply an EventUploader. second is passed on as the provider itself, not its
     * value. Each call builds a new transport with a new wall clock and a new uptime clock.
     */
    @Override
    public Object get() {
        WallTimeClock wallClock = new WallTimeClock();

        UptimeClock uptimeClock = new UptimeClock();

        Object uploader = ((Provider) this.first).get();
        Provider provider = (Provider) this.second;

        // The store config is fetched again on every call, together with the new clocks.
        return SQLiteEventStore_Factory.newInstance(wallClock, uptimeClock, EventStoreModule_StoreConfigFactory.storeConfig(), uploader, provider);
    }

    @Override
    public String toString() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            // Kind 1 prints the lower and upper insets.
            case 1:
                return "Bounds{lower=" + ((Insets) first) + " upper=" + ((Insets) second) + "}";
            // Kind 2 lists the first nine strengths of first, read as a Variable, each followed by
            // a space, and then the Variable itself. When first is null it yields "[ ] null".
            case 2:
                String str = "[ ";
                if (((Variable) first) != null) {
                    for (int i = 0; i < 9; i++) {
                        StringBuilder builder = new StringBuilder(str);
                        builder.append(((Variable) this.first).strengths[i]);
                        builder.append(" ");
                        str = builder.toString();
                    }
                }
                return str + "] " + ((Variable) this.first);
            default:
                return super.toString();
        }
    }
    
    /**
     * Kind 2 stores the goal row in second and leaves first null, while toString's kind-2 branch
     * reads first.
     */
    public DatabaseCallback(PriorityGoalRow goalRow) {
        this.kind = 2;
        this.second = goalRow;
    }
    
}
