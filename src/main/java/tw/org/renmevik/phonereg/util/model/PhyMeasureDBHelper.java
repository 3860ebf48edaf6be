/*
 * Static helpers that create, fill, read and dump two SQLCipher tables, PhyMeasure and
 * TempPhyMeasure, which share one column layout with a UNIQUE Key text column. Every write goes
 * through replace, so a row whose Key already exists is deleted and inserted again rather than
 * duplicated. Each write method runs in one transaction, so a failure partway through rolls back
 * every row. JSON results go to PhyMeasure via upDateDBByJson, single CPhyMeasure edits via
 * upDateDB, and CPhyMeasure arrays go to the temp table via insertTempData. The create methods
 * must run before any write, and addTable adds the Waist, OUri and IWtr columns to tables that
 * lack them.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.util.ShareListener;

public class PhyMeasureDBHelper {

    /**
     * Used by addTable, getData and insertTempData, while createSQLiteTable, upDateDB and
     * upDateDBByJson spell the table name out literally, so changing it here alone would split the
     * writes across two tables.
     */
    public static String table_name_PhyMeasure = "PhyMeasure";
    public static String temp_table_name_PhyMeasure = "TempPhyMeasure";
    private static String Err_DB_Null="DB is Null";

    /**
     * Creates PhyMeasure only if it is absent, so repeat calls do nothing; any SQL error is only
     * logged, and the caller gets no sign of failure.
     */
    public static void createSQLiteTable(SQLiteDatabase db) {
        String CREATE_TABLE = "";
        try {
            //creating table
            CREATE_TABLE = "CREATE TABLE IF NOT EXISTS PhyMeasure ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Key VARCHAR UNIQUE, " +
                    "PatNumber VARCHAR NOT NULL, Dat VARCHAR NOT NULL, Tm VARCHAR NOT NULL, NBPd VARCHAR, NBPs VARCHAR, " +
                    "Pulse VARCHAR, Weight VARCHAR, BT VARCHAR, Sugar VARCHAR, SpO2 VARCHAR, BH VARCHAR, BMI VARCHAR, DtSourLoc VARCHAR, " +
                    "Action VARCHAR, Waist VARCHAR, OUri VARCHAR, IWtr VARCHAR " +
                    ");";
            db.execSQL(CREATE_TABLE);
            CCommonAPI.DLog("DB", "PhyMeasure Created Success");
        } catch (Exception e) {
            CCommonAPI.DLog("DB Create Error", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The column layout must stay identical to PhyMeasure's, because insertTempData fills the same
     * columns the main-table writers use; errors are likewise only logged.
     */
    public static void createTempSQLiteTable(SQLiteDatabase db) {
        String CREATE_TABLE = "";
        try {
            //creating temp table
            CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TempPhyMeasure ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Key VARCHAR UNIQUE, " +
                    "PatNumber VARCHAR NOT NULL, Dat VARCHAR NOT NULL, Tm VARCHAR NOT NULL, NBPd VARCHAR, NBPs VARCHAR, " +
                    "Pulse VARCHAR, Weight VARCHAR, BT VARCHAR, Sugar VARCHAR, SpO2 VARCHAR, BH VARCHAR, BMI VARCHAR, DtSourLoc VARCHAR, " +
                    "Action VARCHAR, Waist VARCHAR, OUri VARCHAR, IWtr VARCHAR " +
                    ");";
            db.execSQL(CREATE_TABLE);
            CCommonAPI.DLog("DB", "PhyMeasure Created Success");
        } catch (Exception e) {
            CCommonAPI.DLog("DB Create Error", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Each ALTER has its own try, so a failure is printed and the loop goes on. One such failure
     * is the duplicate-column error raised when a table already has that column, as tables built
     * by the create methods above do. The method returns true in every case.
     */
    public static boolean addTable(SQLiteDatabase db){
        String[] colName = {"Waist","OUri","IWtr"};
        for (String col : colName){
            String ALTER_TABLE = "ALTER TABLE " + table_name_PhyMeasure + " ADD COLUMN " + col + " VARCHAR ";
            try {
                db.execSQL(ALTER_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ALTER_TABLE = "ALTER TABLE " + temp_table_name_PhyMeasure + " ADD COLUMN " + col + " VARCHAR ";
            try {
                db.execSQL(ALTER_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }




    /**
     * Reads the "resultList" array from obj and writes each element into PhyMeasure, using every
     * JSON key as a column name.
     */
    public static boolean upDateDBByJson(SQLiteDatabase db, JSONObject obj) {

        String jsonValue = null;
        // began records whether beginTransaction ran, so the finally block only ends a transaction
        // that was opened; a parse failure happens before it.
        boolean began = false;
        try {
            // If "resultList" is missing, the error is only printed and jsonValue stays null; the
            // parse below then throws and the method returns false.
            jsonValue = obj.getString("resultList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonValue);
            db.beginTransaction();
            began = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject getjson = jsonArray.getJSONObject(i);
                //轉成JSONObject
                JSONObject json = new JSONObject(getjson.toString());

                Iterator<String> iterator = json.keys();

                //利用ContentValues存放要更新的資料
                ContentValues update_Values = new ContentValues();

                while (iterator.hasNext()) {
                    String string = iterator.next();
                    // Values spelled "null" are left out of the row. Because replace deletes the
                    // old row and inserts a new one, such a column loses its earlier value, e.g.
                    // {"Key":"K1","BT":"null"} leaves BT unset even if the stored K1 row had one.
                    if(!json.getString(string).equals("null"))
                        update_Values.put(string, json.getString(string));
                }
                // A clash on the UNIQUE Key replaces the existing row; all elements share one
                // transaction that is committed only after the whole loop finishes.
                db.replace("PhyMeasure", null, update_Values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (began)
                db.endTransaction();
        }
    }


    /**
     * Writes each CPhyMeasure into TempPhyMeasure under the given patNumber in one transaction.
     * Any exception returns false and rolls back every row, and a null db or item array returns
     * false without touching the database. An empty array commits nothing and returns true.
     */
    public static boolean insertTempData(Context context, SQLiteDatabase db, CPhyMeasure[] mItems ,String patNumber) {
        if (db != null && mItems !=null) {
            try {
                db.beginTransaction();
                for (int i = 0; i < mItems.length; i++) {
                    //key
                    String Key = patNumber + mItems[i].dat + mItems[i].tm;

                    //利用ContentValues進行資料更新
                    ContentValues values = new ContentValues();
                    values.put("Key", Key);
                    values.put("PatNumber", patNumber);
                    values.put("Dat", mItems[i].dat);
                    values.put("Tm", mItems[i].tm);
                    values.put("NBPd", mItems[i].NBPd);
                    values.put("NBPs", mItems[i].NBPs);
                    values.put("Pulse", mItems[i].Pulse);
                    values.put("Weight", mItems[i].Weight);
                    values.put("BT", mItems[i].BT);
                    values.put("Sugar", mItems[i].Sugar);
                    values.put("SpO2", mItems[i].SpO2);
                    values.put("BH", mItems[i].BH);
                    values.put("BMI", mItems[i].BMI);
                    values.put("Waist", mItems[i].Waist);
                    values.put("OUri", mItems[i].OUri);
                    values.put("IWtr", mItems[i].IWtr);
                    values.put("DtSourLoc", mItems[i].DtSourLoc);
                    // Temp rows always get Action "1", while upDateDB takes the value from its
                    // caller.
                    values.put("Action", "1");
                    db.replace(PhyMeasureDBHelper.temp_table_name_PhyMeasure, null, values);

                }
                db.setTransactionSuccessful();
                CCommonAPI.DLog("insert temp DB Success", " Success");
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                db.endTransaction();
            }
        }else
            return false;
    }

    /**
     * Writes one CPhyMeasure into PhyMeasure with the caller's action, taking patNumber from the
     * item itself. The Key is built the same way as in insertTempData, so the same patNumber, dat
     * and tm map to one row in each table. A null db or item, or any exception, returns false.
     */
    public static boolean upDateDB(Context context, SQLiteDatabase db, CPhyMeasure mItem ,String action) {
        if(db!=null && mItem !=null) {
            try {
                db.beginTransaction();
                //key
                String Key = mItem.patNumber + mItem.dat + mItem.tm;

                //利用ContentValues進行資料更新
                ContentValues values = new ContentValues();
                values.put("Key",Key);
                values.put("PatNumber", mItem.patNumber);
                values.put("Dat", mItem.dat);
                values.put("Tm", mItem.tm);
                values.put("NBPd", mItem.NBPd);
                values.put("NBPs", mItem.NBPs);
                values.put("Pulse", mItem.Pulse);
                values.put("Weight", mItem.Weight);
                values.put("BT",  mItem.BT);
                values.put("Sugar",mItem.Sugar);
                values.put("SpO2", mItem.SpO2);
                values.put("BH",  mItem.BH);
                values.put("BMI", mItem.BMI);
                values.put("DtSourLoc",mItem.DtSourLoc);
                values.put("Waist",mItem.Waist);
                values.put("OUri",mItem.OUri);
                values.put("IWtr",mItem.IWtr);
                values.put("Action",action);
                db.replace("PhyMeasure", null, values);

                db.setTransactionSuccessful();
                CCommonAPI.DLog("Update DB Success", " Update DB Success");
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                db.endTransaction();
            }
        }else
            return false;
    }

    /**
     * Returns every PhyMeasure row as ContentValues in cursor order; an empty table or a null
     * cursor gives an empty list, never null.
     */
    public static ArrayList<ContentValues> getData(SQLiteDatabase db) {
        Cursor cursor = db.query(table_name_PhyMeasure, null ,"" , null,  null, null, null);
        ArrayList<ContentValues> arrayList=new ArrayList<>();
        if (cursor != null ) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues contentValues=new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor,contentValues);
                    arrayList.add(contentValues);
                } while (cursor.moveToNext()); //資料指標 next
            }
            cursor.close();
        }
        return  arrayList;
    }

    /**
     * Works like getData but on any table and only for rows whose Key equals key; since Key is
     * UNIQUE in both tables, this yields zero or one row for them.
     */
    public static ArrayList<ContentValues> getDataByKey(SQLiteDatabase db,String table_name,String key) {

        Cursor cursor = db.query(table_name, null ,"Key = ?  " , new String[]{key},  null, null, null);
        ArrayList<ContentValues> arrayList=new ArrayList<>();
        if (cursor != null ) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues contentValues=new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor,contentValues);
                    arrayList.add(contentValues);
                } while (cursor.moveToNext()); //資料指標 next
            }
            cursor.close();
        }
        return  arrayList;
    }


    /**
     * Deletes all rows of tableName but keeps the table. The listener is called from finally, so
     * it gets false after a logged SQL error and true otherwise; a null listener is skipped.
     */
    public static void deleteData(SQLiteDatabase db, String tableName,ShareListener shareListener) {
        String sql = "delete from " + tableName;
        boolean success = false;
        try {
            db.execSQL(sql);
            success = true;
        } catch (Exception e) {
            CCommonAPI.DLog("ConstraintException", e.toString());
        }finally {
            if(shareListener!=null){
                shareListener.onFinished(success);
            }
        }
    }


    //檢查資料表內有資料存在
    public static boolean checkDataIsExist(SQLiteDatabase db  ,String table_name){

        // The name is wrapped in single quotes with any inner quote doubled, so a'b becomes 'a''b'
        // and stays one token.
        String sql = "select _id from '"+ table_name.replace("'", "''")+"'";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null ) {
            // The row count of the full _id list decides the result: true for one or more rows,
            // false for none or for a null cursor.
            if (cursor.getCount()>0) {
                cursor.close();
                return  true;
            }else{
                cursor.close();
            }
        }
        return false;
    }



    //檢測table是否存在
    public static boolean testTableExist(SQLiteDatabase db  ,String testtable){
        // Passes the name as a bound parameter and returns true when sqlite_master holds any entry
        // whose tbl_name equals testtable exactly.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{testtable});

        if (cursor != null ) {
            if (cursor.getCount()>0) {
                cursor.close();
                return  true;
            }else{
                cursor.close();
                return  false;
            }
        }
        return false;
    }


    /**
     * Prints the table to a string.
     * @return print the table
     */
    public static String getTableAsString(SQLiteDatabase db  ,String tableName) {
        // Builds a dump with one "column: value" line per column and a blank line after each row,
        // then logs and returns it; an empty table yields only the header line.
        String tableString = String.format("Table %s:\n", tableName);
        Cursor allRows  = db.rawQuery("SELECT * FROM " + tableName, null);
        if (allRows != null) {
            boolean hasData = allRows.moveToFirst();
            if (hasData) {
                String[] columnNames = allRows.getColumnNames();
                do {
                    for (String name: columnNames) {
                        tableString += String.format("%s: %s\n", name,
                                allRows.getString(allRows.getColumnIndexOrThrow(name)));
                    }
                    tableString += "\n";
                } while (allRows.moveToNext());
            }
            allRows.close();
        }
        CCommonAPI.DLog("tableName has",tableString);
        return tableString;
    }


    /**
     * Builds the same dump as getTableAsString, but with the quoted table name, and only logs it.
     */
    public static void printData(SQLiteDatabase db  ,String tableName) {


        String sql = "SELECT * FROM '"+ tableName.replace("'", "''")+"'";
        String tableString = String.format("Table %s:\n", tableName);
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            boolean hasData = cursor.moveToFirst();
            if (hasData) {
                String[] columnNames = cursor.getColumnNames();
                do {
                    for (String name: columnNames) {
                        tableString += String.format("%s: %s\n", name,
                                cursor.getString(cursor.getColumnIndexOrThrow(name)));
                    }
                    tableString += "\n";
                } while (cursor.moveToNext());
            }
            CCommonAPI.DLog("getData ",tableString);
            cursor.close();
        }
    }

}
