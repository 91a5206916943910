package app.device;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The device table's migrations: kind 0 is 27 to 28 (device type and Bluetooth address), any
 * other kind 28 to 29 (check id).
 */
public final class Slot extends Migration {
    public final int kind;

    public Slot(int kind) {
        super(kind == 0 ? 27 : 28, kind == 0 ? 28 : 29);
        this.kind = kind;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        switch (kind) {
            case 0:
                db.execSQL("ALTER TABLE device  ADD COLUMN device_type TEXT NOT NULL DEFAULT 'thermoconnect'");
                db.execSQL("ALTER TABLE device  ADD COLUMN bluetooth_address TEXT");
                break;
            default:
                db.execSQL("ALTER TABLE device  ADD COLUMN check_id TEXT");
                break;
        }
    }
}
