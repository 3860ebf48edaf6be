// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. SQLCipher's native library cannot load on the JVM, so this hands
// every call on to android.database.sqlite.SQLiteDatabase on a plain, unencrypted file:
// passwords and KEY clauses are ignored, the SQLCipher PRAGMAs (key, rekey, cipher_*) are
// no-ops, and "SELECT sqlcipher_export('<schema>')" copies the main database into the attached
// schema. SQL errors are thrown as net.sqlcipher.SQLException.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    /** Callers only ever pass null; kept as a type for their signatures. */
    public interface CursorFactory {
    }

    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'((?:[^']|'')*)'\\s*\\)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CIPHER_PRAGMA = Pattern.compile(
            "^\\s*PRAGMA\\s+(?:\\w+\\s*\\.\\s*)?(?:key|rekey|cipher_\\w*|kdf_iter)\\b.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern QUERY = Pattern.compile(
            "^\\s*(?:SELECT|PRAGMA|WITH|VALUES)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CREATE_HEAD = Pattern.compile(
            "^\\s*CREATE\\s+(?:TEMP\\s+|TEMPORARY\\s+)?(?:UNIQUE\\s+)?(?:VIRTUAL\\s+)?"
                    + "(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?",
            Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    // ---- opening -------------------------------------------------------------------------

    /** Nothing to load: the stand-in uses the platform's SQLite. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return open(file.getPath(), OPEN_READWRITE | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        return open(path, OPEN_READWRITE | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, hook);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return open(path, flags, null);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        return open(path, flags, hook);
    }

    /** Opens path with the android flags; runs hook.preKey then hook.postKey on the new handle. */
    static SQLiteDatabase open(String path, int flags, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = call(() ->
                new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags)));
        if (hook != null) {
            // In SQLCipher a key is applied between preKey and postKey; here nothing is keyed, so
            // the two hooks run back to back on the same open handle.
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    boolean isOpenInternal() {
        return db.isOpen();
    }

    // ---- statements ----------------------------------------------------------------------

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            sqlcipherExport(export.group(1).replace("''", "'"));
            android.database.MatrixCursor result = new android.database.MatrixCursor(new String[]{"sqlcipher_export"});
            result.addRow(new Object[]{null});
            return new WrappedCursor(result);
        }
        return call(() -> new WrappedCursor(db.rawQuery(sql, selectionArgs)));
    }

    public void execSQL(String sql) {
        if (special(sql)) {
            return;
        }
        call(() -> {
            db.execSQL(sql);
            return null;
        });
    }

    public void execSQL(String sql, Object[] bindArgs) {
        call(() -> {
            db.execSQL(sql, bindArgs);
            return null;
        });
    }

    /** Runs any one statement, SELECT and PRAGMA included (stepped through, rows dropped). */
    public void rawExecSQL(String sql) {
        if (special(sql)) {
            return;
        }
        call(() -> {
            runAny(sql);
            return null;
        });
    }

    /** Handles sqlcipher_export and the SQLCipher PRAGMAs; true when sql was one of them. */
    private boolean special(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            sqlcipherExport(export.group(1).replace("''", "'"));
            return true;
        }
        if (CIPHER_PRAGMA.matcher(sql).matches()) {
            try {
                runAny(sql);
            } catch (RuntimeException ignored) {
                // key/rekey/cipher_* mean nothing to plain SQLite.
            }
            return true;
        }
        return false;
    }

    private void runAny(String sql) {
        if (QUERY.matcher(sql).matches()) {
            try (android.database.Cursor c = db.rawQuery(sql, null)) {
                c.getCount();
            }
        } else {
            db.execSQL(sql);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
        return call(() -> db.insertOrThrow(table, nullColumnHack, values));
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> db.delete(table, whereClause, whereArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return call(() -> new WrappedCursor(
                db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    // ---- transactions, version, closing --------------------------------------------------

    public void beginTransaction() {
        call(() -> {
            db.beginTransaction();
            return null;
        });
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        call(() -> {
            db.endTransaction();
            return null;
        });
    }

    public int getVersion() {
        return call(db::getVersion);
    }

    public void setVersion(int version) {
        call(() -> {
            db.setVersion(version);
            return null;
        });
    }

    public void close() {
        db.close();
    }

    // ---- sqlcipher_export ----------------------------------------------------------------

    /**
     * Copies main into the attached schema target: the tables (CREATE TABLE re-run there, then
     * INSERT ... SELECT *), sqlite_sequence, then indexes, views and triggers, and user_version.
     * Runs in one transaction, so the ATTACH must have been done before and outside it.
     */
    private void sqlcipherExport(String target) {
        String to = quote(target) + ".";
        List<String[]> objects = new ArrayList<>();
        call(() -> {
            try (android.database.Cursor c = db.rawQuery(
                    "SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL"
                            + " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1"
                            + " WHEN 'view' THEN 2 ELSE 3 END, rowid", null)) {
                while (c.moveToNext()) {
                    objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
                }
            }
            int version = db.getVersion();
            db.beginTransaction();
            try {
                boolean hasSequence = false;
                for (String[] o : objects) {
                    if (!o[0].equals("table")) {
                        continue;
                    }
                    if (o[1].toLowerCase(Locale.ROOT).startsWith("sqlite_")) {
                        hasSequence |= o[1].equalsIgnoreCase("sqlite_sequence");
                        continue;
                    }
                    db.execSQL(inSchema(o[2], to));
                    db.execSQL("INSERT INTO " + to + quote(o[1]) + " SELECT * FROM main." + quote(o[1]));
                }
                if (hasSequence) {
                    db.execSQL("DELETE FROM " + to + "sqlite_sequence");
                    db.execSQL("INSERT INTO " + to + "sqlite_sequence SELECT * FROM main.sqlite_sequence");
                }
                for (String[] o : objects) {
                    if (!o[0].equals("table") && !o[1].toLowerCase(Locale.ROOT).startsWith("sqlite_")) {
                        db.execSQL(inSchema(o[2], to));
                    }
                }
                db.execSQL("PRAGMA " + to + "user_version = " + version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        });
    }

    /** "CREATE TABLE t (...)" from sqlite_master becomes "CREATE TABLE <schema>.t (...)". */
    private static String inSchema(String createSql, String schemaDot) {
        Matcher m = CREATE_HEAD.matcher(createSql);
        if (!m.find()) {
            throw new SQLException("sqlcipher_export: cannot copy " + createSql);
        }
        return createSql.substring(0, m.end()) + schemaDot + createSql.substring(m.end());
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** Runs body; an android SQL error comes out as net.sqlcipher.SQLException. */
    private static <T> T call(Supplier<T> body) {
        try {
            return body.get();
        } catch (SQLException e) {
            throw e;
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
