/*
 * Holds one writable handle to remu.db at version 29, opened through DatabaseHelper with the
 * application instance whenever an object is created.
 */
package app.background;

import android.database.sqlite.SQLiteDatabase;

import ralvarel.webasto.WebastoApplication;

import java.util.Observable;

public final class LocalDatabase extends Observable {
    public static LocalDatabase instance;
    public final SQLiteDatabase database = new DatabaseHelper(WebastoApplication.instance, "remu.db", null, 29).getWritableDatabase();
}
