// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. The cursor type SQLiteDatabase returns: an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
