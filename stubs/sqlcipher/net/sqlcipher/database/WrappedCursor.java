// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. Package-private: an android cursor seen as a net.sqlcipher.Cursor.
package net.sqlcipher.database;

import android.database.CursorWrapper;

final class WrappedCursor extends CursorWrapper implements net.sqlcipher.Cursor {
    WrappedCursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
