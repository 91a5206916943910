/*
 * Room access to the device table. loadAll is a LiveData list ordered by id that re-emits after
 * changes, insert replaces a row with the same key, and delete removes by key.
 */
package ralvarel.webasto.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.device.Device;

@Dao
public interface DeviceDao {
    @Query("SELECT * FROM device ORDER BY id")
    LiveData<List<Device>> loadAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Device device);

    @Delete
    void delete(Device device);
}
