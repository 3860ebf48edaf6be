// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. Opens (creating if needed) context.getDatabasePath(name) through the
// stand-in SQLiteDatabase, password ignored, and runs onCreate / onUpgrade in a transaction when
// the stored user_version differs from the one given. A null name means an in-memory database.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpenInternal()) {
            return database;
        }
        String path = name == null ? ":memory:" : context.getDatabasePath(name).getPath();
        SQLiteDatabase db = SQLiteDatabase.open(path, SQLiteDatabase.OPEN_READWRITE
                | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, null);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    /** The same handle as getWritableDatabase: the stand-in never opens read-only. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }
}
