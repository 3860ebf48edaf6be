package tw.org.renmevik.phonereg.M16;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CConst;

/**
 * Static helpers for the UploadFile table of the user database: one row per picture waiting to be
 * uploaded, keyed by its file name. flag holds the SharedData.Flag_Thread_* state of the row.
 */
public class UploadDBHelper {

    /**
     * Creates UploadFile if it is absent. Failures are only logged.
     */
    public static void createSQLiteTable(SQLiteDatabase db) {
        try {
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + CConst.table_name_upload + " ( " +
                    "fileName VARCHAR PRIMARY KEY, account VARCHAR, hospitalID VARCHAR, patNumber VARCHAR, " +
                    "filePath VARCHAR, memo VARCHAR, flag INTEGER );";
            db.execSQL(CREATE_TABLE);
            CCommonAPI.DLog("DB", "UploadFile Created Success");
        } catch (Exception e) {
            CCommonAPI.DLog("DB Create Error", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row, or replaces the row with the same fileName.
     */
    public static void insertUpdate(SQLiteDatabase db, ContentValues values) {
        try {
            db.replace(CConst.table_name_upload, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRow(SQLiteDatabase db, String fileName) {
        try {
            db.delete(CConst.table_name_upload, "fileName=?", new String[]{fileName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row of fileName, or null when there is none.
     */
    public static ContentValues query(SQLiteDatabase db, String fileName) {
        ContentValues values = null;
        Cursor cursor = db.query(CConst.table_name_upload, null, "fileName=?", new String[]{fileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
            cursor.close();
        }
        return values;
    }

    /**
     * Sets the flag of every row.
     */
    public static void updateFlag(SQLiteDatabase db, int flag) {
        try {
            ContentValues values = new ContentValues();
            values.put("flag", flag);
            db.update(CConst.table_name_upload, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
