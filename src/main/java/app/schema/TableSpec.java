package app.schema;

import android.database.Cursor;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The two schema readers that Room's TableInfo keeps private: the column pairs of a foreign-key
 * list and one index's columns.
 */
public final class TableSpec {
    private TableSpec() {
    }

    public static ArrayList<ForeignKeyColumn> readForeignKeyColumns(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int seqIndex = cursor.getColumnIndex("seq");
        int fromIndex = cursor.getColumnIndex("from");
        int toIndex = cursor.getColumnIndex("to");
        int count = cursor.getCount();
        ArrayList<ForeignKeyColumn> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Positions are visited by index, so the cursor's starting position does not matter.
            cursor.moveToPosition(i);
            result.add(new ForeignKeyColumn(cursor.getInt(idIndex), cursor.getInt(seqIndex), cursor.getString(fromIndex), cursor.getString(toIndex)));
        }
        Collections.sort(result);
        return result;
    }

    // null when the index's columns cannot be read
    public static TableInfo.Index readIndex(SupportSQLiteDatabase db, String name, boolean unique) {
        Cursor cursor = db.query("SELECT * FROM pragma_index_xinfo(?)", new Object[]{name});
        try {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            int descIndex = cursor.getColumnIndex("desc");
            if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                return null;
            }
            // TreeMaps keyed by seqno give names and orders in index order, whatever order the
            // rows arrive in, and both lists stay aligned because they share keys.
            TreeMap<Integer, String> columns = new TreeMap<>();
            TreeMap<Integer, String> orders = new TreeMap<>();
            while (cursor.moveToNext()) {
                // A negative cid marks an entry that is not a table column, such as the rowid the
                // index carries, so only real columns are kept.
                if (cursor.getInt(cidIndex) < 0) {
                    continue;
                }
                int seqno = cursor.getInt(seqnoIndex);
                columns.put(seqno, cursor.getString(nameIndex));
                // A desc value above zero marks a descending key column.
                orders.put(seqno, cursor.getInt(descIndex) > 0 ? "DESC" : "ASC");
            }
            List<String> columnList = new ArrayList<>(columns.values());
            List<String> orderList = new ArrayList<>(orders.values());
            return new TableInfo.Index(name, unique, columnList, orderList);
        } finally {
            cursor.close();
        }
    }
}
