package tw.org.renmevik.phonereg.common;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.dataclass.sqlite.CMyDBv2;

public class CDatabase {
    // 取得 硬編碼 DB pass
    public static String getSQLPass(Context mContext) {
        String pass = mContext.getResources().getString(R.string.hmb_sqlite_db_pass);
        return pass;
    }

    // 資料庫名稱
    public static String getSQLName(Context mContext) {
        return mContext.getResources().getString(R.string.hmb_sqlite_db_name);
    }

    // 取得 Database path.
    public static String getSQLPath(Context mContext) {
        return mContext.getResources().getString(R.string.hmb_sqlite_db_path);
    }

    // Get the database
    public static SQLiteDatabase getDB() {
        // loadLibs must run before any SQLCipher database call so the native library is present;
        // the file location comes from getDatabasePath and the name resource, not from getSQLPath.
        SQLiteDatabase.loadLibs(CgmhActivity.getContext());
        File databaseFile = CgmhActivity.getContext().getDatabasePath(getSQLName(CgmhActivity.getContext()));
        // Each call opens a new connection whose closing is left to the caller; a password that
        // does not match an existing file makes the open fail.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, getSQLPass(CgmhActivity.getContext()), null);
        return database;
    }
    public static Object setObjectValue( Object objTemp , String strKey ,  String strValue  ) throws IllegalArgumentException, IllegalAccessException {
        Class fineClass = objTemp.getClass();
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // getDeclaredFields returns only fields declared on the object's own class, not inherited
        // ones; a matching field must be accessible and able to hold a String, or set throws
        // IllegalAccessException or IllegalArgumentException. With no match the object comes back
        // unchanged.
        Field[] properties = fineClass.getDeclaredFields();
        CCommonAPI.DLog("Field Length",String.valueOf(properties.length));
        for (int j = 0; j < properties.length; j++) {
            String strFieldName = properties[j].getName();
            if (strFieldName.equals(strKey)){
                CCommonAPI.DLog("set value",strFieldName);
                //設定指定的Class 屬性值
                properties[j].set(objTemp, strValue);
            }
        }
        return objTemp;
    }

    public static void getAllTables(Context mContext) {
        CCommonAPI.DLog("getAllTables","Start");
        MyKey key = MyKey.getInstance(mContext);

        MyDB db = MyDB.getInstanceM22(key.key,mContext);
        CMyDBv2 db2= CMyDBv2.getInstanceUser();

        // DBConfig is used here only to log its schema version.
        SQLiteDatabase  DBConfig = db.hospitalDB;
        SQLiteDatabase  DBM22 = db.m22DB;
        SQLiteDatabase  DBUser = db2.dbUser;

        CCommonAPI.DLog("DBVersion",String.valueOf(DBConfig.getVersion()));
        CCommonAPI.DLog("dbUser DBVersion",String.valueOf(DBUser.getVersion()));
        //-----------------------------------------------------
        Cursor c = DBM22.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while(c.moveToNext()){
            String tableName=c.getString(0);
            // android_metadata and sqlite_sequence are internal tables created by Android and
            // SQLite themselves, so they are not recreated in the user database.
            if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                //取得  資料庫資訊
                CCommonAPI.DLog("Table", tableName);
                Cursor c_info = DBM22.rawQuery("PRAGMA table_info(" + tableName + ")", null);
                try {
                    //要變成 CREATE 語法 要用到的欄位名稱
                    int indexName = c_info.getColumnIndexOrThrow("name");
                    int indexType = c_info.getColumnIndexOrThrow("type");
                    int indexNotNull = c_info.getColumnIndexOrThrow("notnull");
                    int indexDefaultValue = c_info.getColumnIndexOrThrow("dflt_value");
                    int indexPrimaryKey = c_info.getColumnIndexOrThrow("pk");
                    //建立SQL
                    List<String> PkColumns = new ArrayList<String>();
                    String strFields = "";
                    String strPKFields = "";
                    while (c_info.moveToNext()) {
                        String f_name = c_info.getString(indexName);
                        String f_Type = c_info.getString(indexType);
                        String f_Notnull = c_info.getString(indexNotNull);
                        // Prefixing with "" turns a null default into the text "null", which is
                        // why the default check below tests for that string as well as the empty
                        // one.
                        String f_Default_Value=""+c_info.getString(indexDefaultValue);
                        String f_Primary_Key=""+c_info.getString(indexPrimaryKey);

                        //建立欄位
                        if (!strFields.equals("")) {
                            strFields += ",";
                        }
                        strFields += f_name + " " + f_Type;
                        if (f_Notnull.equals("1")){
                            strFields+= " NOT NULL ";
                        }
                        if (!f_Default_Value.equals("null") && !f_Default_Value.equals("")){
                            strFields+= " DEFAULT "+f_Default_Value+" ";
                        }
                        // Key columns are joined in column order, not by their pk position.
                        // Example: column A INT NOT NULL with pk=1 and column B TEXT with default
                        // 'x' give CREATE TABLE T (A INT NOT NULL ,B TEXT DEFAULT 'x' , PRIMARY
                        // KEY (A) ).
                        if (!f_Primary_Key.equals("0")){
                            if (!strPKFields.equals("")){
                                strPKFields+=",";
                            }
                            strPKFields+=f_name;
                        }
                    }
                    Cursor c_data = DBM22.rawQuery("SELECT * FROM " + tableName + " ", null);
                    CCommonAPI.DLog("TableCount", tableName+":"+ String.valueOf(c_data.getCount()));

                    while (c_data.moveToNext()) {
                        //搜尋欄位
                        c_info.moveToPosition(-1);
                        while (c_info.moveToNext()) {
                            String column_name = c_info.getString(c_info.getColumnIndexOrThrow("name"));
                            CCommonAPI.DLog("DB", column_name + "=" + c_data.getString(c_data.getColumnIndexOrThrow(column_name)));
                        }
                    }
                    c_data.close();
                    String strSQL = "CREATE TABLE " + tableName + " (" + strFields;
                    if (!strPKFields.equals("")){
                        strSQL+=", PRIMARY KEY ("+strPKFields+") ";
                    }
                    strSQL+=")";
                    CCommonAPI.DLog("Create SQL",strSQL);
                    try {
                        // Plain CREATE TABLE without IF NOT EXISTS: if the table is already in the
                        // user database the statement fails, the error is logged and the existing
                        // table stays as it is.
                        DBUser.execSQL(strSQL);
                        CCommonAPI.DLog("CreateOK","OK");
                    }catch (SQLException ex){
                        CCommonAPI.DLog("CreateError",ex.getMessage());
                    }
                } finally {
                    c_info.close();
                }
            }
        }
        c.close();
    }
}
