/*
 * Declares the Room database of devices and hands out one shared instance. It is built from the
 * application context, runs queries on the executor found in the callback's second field, and
 * registers the two Slot objects as migrations.
 */
package ralvarel.webasto.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.Executor;

import app.background.DatabaseCallback;
import app.device.Device;
import app.device.Slot;

@Database(entities = {Device.class}, version = 29, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract DeviceDao deviceDao();

    /**
     * Opens the database once; its queries run on the executors' pool.
     */
    public static synchronized AppDatabase getInstance(Context context, DatabaseCallback executors) {
        // The method is synchronized, so concurrent first calls build one database. Later calls
        // ignore their arguments.
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "devices.db")
                    .setQueryExecutor((Executor) executors.second)
                    .addMigrations(new Slot(0), new Slot(1))
                    .build();
        }
        return instance;
    }
}
