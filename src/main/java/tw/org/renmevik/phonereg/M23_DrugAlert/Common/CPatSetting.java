/*
 * Holds one patient's drug-alert settings and the static SQL helpers for their table in an
 * SQLCipher database. The create method makes the table and the insert adds a row that takes the
 * column defaults. The two update methods change the licence time or the four reminder times of an
 * existing row, and getPtSetting reads a row back into an instance. getPtSetting and
 * updateDT_VIEWLINCENCE use the static CM23I01_Main.mSQLite, while the others take the database as
 * an argument.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I01_Main;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * One row of DRUGALERT_PAT_SETTING: a patient's drug-alert settings, keyed by ID number. The four
 * daily times are "HHmm" strings; DT_VIEWLINCENCE stays null until the licence is accepted.
 */
public class CPatSetting {
    public String IDNUMBER = "";
    public String DT_VIEWLINCENCE = null;
    public String TIME_BREAKFASE = "";
    public String TIME_LUNCH = "";
    public String TIME_DINNER = "";
    public String TIME_SLEEP = "";

    /**
     * 建立 DRUGALERT_PAT_SETTING 資料表
     */
    public static void create_DRUGALERT_PAT_SETTING_Table(SQLiteDatabase mSQLite) {
        // The names of a throwaway anonymous class and of its enclosing method label the log line.
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        // IF NOT EXISTS lets this run on every start. The primary key allows one row per patient,
        // and each time column defaults to an HHmm value such as '0730'.
        mSQLite.execSQL("CREATE TABLE IF NOT EXISTS DRUGALERT_PAT_SETTING(" +
                "IDNUMBER text NOT NULL, " +
                "DT_VIEWLINCENCE text, " +
                "TIME_BREAKFASE text NOT NULL DEFAULT '0730', " +
                "TIME_LUNCH text NOT NULL DEFAULT '1200', " +
                "TIME_DINNER text NOT NULL DEFAULT '1800', " +
                "TIME_SLEEP text NOT NULL DEFAULT '2200', " +
                "PRIMARY KEY (IDNUMBER) ) ");
        CCommonAPI.DLog("[ End ]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }

    /**
     * Adds the patient's row with the default times; an existing row is kept as it is.
     */
    public static void insertDRUGALERT_PAT_SETTINGData(String idNumber, SQLiteDatabase mSQLite) {
        // Only IDNUMBER is given, so the four times take their defaults and DT_VIEWLINCENCE is
        // null; OR IGNORE skips the insert when the key exists.
        String strSQL = "INSERT OR IGNORE INTO DRUGALERT_PAT_SETTING(IDNUMBER) VALUES (?) ";
        try {
            // Any failure is logged together with the SQL and not rethrown.
            mSQLite.execSQL(strSQL, new String[]{idNumber});
        } catch (Exception e) {
            CCommonAPI.ELog("Error", e.toString());
            CCommonAPI.DLog("[strSQL]", strSQL);
        }
    }

    /**
     * The patient's settings from CM23I01_Main.mSQLite, or null when the patient has no row.
     */
    public static CPatSetting getPtSetting(String idNumber) {
        CPatSetting setting = null;
        // The primary key means at most one row matches, so moveToFirst alone decides found or not
        // found.
        Cursor mCursor = CM23I01_Main.mSQLite.rawQuery("SELECT * FROM DRUGALERT_PAT_SETTING WHERE IDNUMBER = ? ", new String[]{idNumber});
        if ((mCursor != null) && (mCursor.moveToFirst())) {
            setting = new CPatSetting();
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            setting.IDNUMBER = mCursor.getString(mCursor.getColumnIndexOrThrow("IDNUMBER"));
            setting.DT_VIEWLINCENCE = mCursor.getString(mCursor.getColumnIndexOrThrow("DT_VIEWLINCENCE"));
            setting.TIME_BREAKFASE = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME_BREAKFASE"));
            setting.TIME_LUNCH = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME_LUNCH"));
            setting.TIME_DINNER = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME_DINNER"));
            setting.TIME_SLEEP = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME_SLEEP"));
        }
        // The cursor is closed on both the found and the not-found paths.
        if (mCursor != null) {
            mCursor.close();
        }
        return setting;
    }

    /**
     * Records now (yyyyMMddHHmmss) as the time the patient accepted the licence.
     */
    public static void updateDT_VIEWLINCENCE(String idNumber) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // With no row for idNumber this UPDATE changes nothing and raises no error.
        CM23I01_Main.mSQLite.execSQL("UPDATE DRUGALERT_PAT_SETTING SET DT_VIEWLINCENCE = ? WHERE IDNUMBER = ? ",
                new String[]{now, idNumber});
    }

    public static void update_DBDRUGALERT_PAT_SETTING(String idNumber, String breakfast, String lunch, String dinner,
                                                      String sleep, SQLiteDatabase mSQLite) {
        // The four times are bound in order, then the ID for the WHERE clause; the values are
        // stored as given, with no check of the HHmm form.
        mSQLite.execSQL("UPDATE DRUGALERT_PAT_SETTING SET TIME_BREAKFASE = ?, TIME_LUNCH = ?, TIME_DINNER = ?, TIME_SLEEP = ? " +
                "WHERE IDNUMBER = ? ", new String[]{breakfast, lunch, dinner, sleep, idNumber});
    }
}
