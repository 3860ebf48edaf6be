/*
 * Stores physical measurements in a PhyMeasure table of an SQLCipher database, each row identified
 * by a unique Key column. Rows arrive either as JSON from a server reply through upDateDBByJson,
 * or as CPhyMeasure objects through upDateDB. Both write inside one transaction using replace, so
 * a row whose Key already exists is overwritten instead of duplicated. testTableExist checks for
 * the table, createSQLiteTable builds it, deleteDB empties it and printData logs a table's
 * contents.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CPhyMeasure implements Serializable {

    //------------------------ 類別變數 ------------------------------//
    private static final long serialVersionUID = -2043665904589813426L;
    public String patNumber;
    public String dat;
    public String tm;
    public String NBPd;
    public String NBPs;
    public String Pulse;
    public String Weight;
    public String BT;
    public String Sugar;
    public String IWtr;
    public String OUri;
    public String SpO2;
    public String BH;
    public String BMI;
    public String DtSourLoc;
    public String SugarAC;
    public String SugarPC;
    public String Waist;


    public static void createSQLiteTable(SQLiteDatabase db) {
        try {
            // Without IF NOT EXISTS, a second call fails and the error is only logged, so
            // testTableExist can decide whether to call this. Key is UNIQUE, which is what makes
            // replace overwrite matching rows.
            String sql = "CREATE TABLE PhyMeasure ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Key VARCHAR UNIQUE, PatNumber VARCHAR, Dat VARCHAR, Tm VARCHAR, NBPd VARCHAR, NBPs VARCHAR, Pulse VARCHAR, Weight VARCHAR, BT VARCHAR, Sugar VARCHAR, SpO2 VARCHAR, BH VARCHAR, BMI VARCHAR, DtSourLoc VARCHAR, Waist VARCHAR, OUri VARCHAR, IWtr VARCHAR, SugarAC VARCHAR, SugarPC VARCHAR );";
            db.execSQL(sql);

            CCommonAPI.DLog("DB","PhyMeasure Created Success");
        }
        catch (Exception e) {
            CCommonAPI.DLog("DB Create Error", e.toString() );
            e.printStackTrace();
        }
    }

    /**
     * Expects obj to hold a resultList string containing a JSON array of row objects, and returns
     * false when parsing or writing fails. A missing resultList is only logged, which leaves
     * jsonStr null, so the array parse below fails and the method returns false.
     */
    public static boolean upDateDBByJson(SQLiteDatabase db, JSONObject obj) {

        String jsonStr = null;

        try {
            jsonStr = obj.getString("resultList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            JSONArray jArr =  new JSONArray(jsonStr);

            db.beginTransaction();
            try {
            for (int i = 0; i < jArr.length(); i++) {

                // Copies the element by parsing its text again; the copy's keys are then read one
                // by one.
                JSONObject j = new JSONObject(jArr.getJSONObject(i).toString());

                Iterator<String> it =  j.keys();

                ContentValues cv = new ContentValues();

                while(it.hasNext())
                {
                    String key = it.next();
                    // getString returns the text null for a JSON null, so such fields are skipped
                    // and the column is left unset in the new row.
                    if(!j.getString(key).equals("null")){
                        // JSON keys become column names unchanged, so they have to match
                        // PhyMeasure's columns.
                        cv.put(key, j.getString(key));
                    }
                }

                // replace removes any row with the same Key before inserting, so the incoming copy
                // replaces the stored one.
                db.replace("PhyMeasure", null, cv);
            }

            // Reached only when every element was written; an exception skips it, and
            // endTransaction then rolls back all rows of this call.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    public static boolean upDateDB(SQLiteDatabase db, CPhyMeasure[] d) {

        try {
            try {
                db.beginTransaction(); //寫入資料庫啟用異動
                for (int i = 0; i < d.length; i++) {
                    // Key is dat followed directly by tm: dat "A1" and tm "B2" give "A1B2".
                    // Records with equal dat and tm therefore replace one another.
                    String key = d[i].dat + d[i].tm;

                    ContentValues cv = new ContentValues();
                    cv.put("Key", key);
                    cv.put("PatNumber", d[i].patNumber);
                    cv.put("Dat", d[i].dat);
                    cv.put("Tm", d[i].tm);
                    cv.put("NBPd", d[i].NBPd);
                    cv.put("NBPs", d[i].NBPs);
                    cv.put("Pulse", d[i].Pulse);
                    cv.put("Weight", d[i].Weight);
                    cv.put("BT", d[i].BT);
                    cv.put("Sugar", d[i].Sugar);
                    cv.put("SpO2", d[i].SpO2);
                    cv.put("BH", d[i].BH);
                    cv.put("BMI", d[i].BMI);
                    cv.put("DtSourLoc", d[i].DtSourLoc);
                    cv.put("Waist", d[i].Waist);
                    cv.put("OUri", d[i].OUri);
                    cv.put("IWtr", d[i].IWtr);
                    cv.put("SugarAC", d[i].SugarAC);
                    cv.put("SugarPC", d[i].SugarPC);

                    db.replace("PhyMeasure", null, cv);
                }
                db.setTransactionSuccessful(); //設定異動成功
                CCommonAPI.DLog("Update DB Success", " Update DB Success");
            } catch (Exception e) {
                CCommonAPI.DLog("Update DB Error", e.toString());
                return false;
            }
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public static boolean deleteDB(SQLiteDatabase db) {
        try {
        	// Removes every row but keeps the table.
        	String sSQL = "delete from PhyMeasure";

            db.execSQL(sSQL);
            return true;
        }
        catch (Exception e) {
            CCommonAPI.DLog("ConstraintException", e.toString());
            return false;
        }
    }

    public static boolean testTableExist(SQLiteDatabase db, String tableName) {
        // sqlite_master lists the database's tables, so any matching row means the table exists.
        // The cursor is closed on both paths.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(tableName) });
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public static void printData(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT * FROM '" + table + "'", null);
        String tableString = String.format("Table %s:\n", table);

        // Each row adds one "name: value" line per column followed by a blank line. The text is
        // logged once, so an empty table logs only the header line.
        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    String[] columnNames = c.getColumnNames();
                    for (String name: columnNames) {
                        tableString += String.format("%s: %s\n", name, c.getString(c.getColumnIndex(name)));
                    }
                    tableString += "\n";
                } while (c.moveToNext());
            }
            CCommonAPI.DLog("getData ", tableString);
            c.close();
        }
    }
}
