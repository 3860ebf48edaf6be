// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. SQLiteDatabase calls preKey right after opening the file and postKey
// after the (ignored) key step.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
