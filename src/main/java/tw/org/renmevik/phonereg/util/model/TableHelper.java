/*
 * Reads a named column's string value from the cursor's current row; the caller positions the
 * cursor.
 */
package tw.org.renmevik.phonereg.util.model;

import android.database.Cursor;

public class TableHelper {

    private Cursor cursor;

    public TableHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getColumnValue(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
