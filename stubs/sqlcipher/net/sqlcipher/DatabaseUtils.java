// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. Hands on to android.database.DatabaseUtils.
package net.sqlcipher;

import android.content.ContentValues;

public class DatabaseUtils {
    private DatabaseUtils() {
    }

    /** Copies the current row of the cursor into values, one entry per column. */
    @SuppressWarnings("deprecation")
    public static void cursorRowToContentValues(android.database.Cursor cursor, ContentValues values) {
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
    }
}
