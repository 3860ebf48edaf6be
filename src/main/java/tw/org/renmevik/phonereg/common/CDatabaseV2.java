/*
 * Moves legacy user data into the v2 user database and creates the v2 user tables. cloneUserData
 * reads the SQLCipher version through the old connection. Unless that version compares above 4.4,
 * it copies every row of each listed table from MyDB's userDB into CMyDBv2's dbUser, but only into
 * tables that are still empty there. The copy assumes the target tables already exist: a missing
 * table makes its query throw, and that table is logged and skipped. createV2UserDBTables issues
 * CREATE TABLE IF NOT EXISTS statements, some defined here and some in other helpers, and logs the
 * table list before and after.
 */
package tw.org.renmevik.phonereg.common;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M16.UploadDBHelper;
import tw.org.renmevik.phonereg.M22.baseclass.CVaccine;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.CAllergy;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.dataclass.sqlite.CMyDBv2;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;

public class CDatabaseV2 {
    //V1且將搬過去的user 資料
    public static final String[] userTable_old={
            "REG_RECORD","Notification","Family","MENU","MedAllergy","PhyMeasure","TempPhyMeasure","UploadFile"
    };

    public static void cloneUserData(Context context){
        MyKey key = MyKey.getInstance(context);
        MyDB db = MyDB.getInstance(key.key, context);
        CMyDBv2 db2= CMyDBv2.getInstanceUser();

        SQLiteDatabase  oldDB = db.userDB;
        SQLiteDatabase  newDB = db2.dbUser;
        // 檢查舊資料庫是否目前版本v2
        Cursor cVersionCursor = oldDB.rawQuery("PRAGMA cipher_version;",null);
        String sVersion="0";
        if (cVersionCursor.moveToFirst()){
            sVersion = cVersionCursor.getString(0);
            CCommonAPI.DLog("SQLCipherVersion","SQLCipher version: "+sVersion);
        }else{
            CCommonAPI.ELog("SQLCipherVersion","Failed to retrieve SQLCipher version.");
        }
        cVersionCursor.close();

        int comparisonResult = CCommonAPI.compareVersionStrings(sVersion, "4.4");
        CCommonAPI.DLog("comparisonResult",String.valueOf(comparisonResult));
        // Only a positive result skips the whole copy; equality with 4.4 or any lower result
        // continues into the per-table loop.
        if (comparisonResult > 0) {
            //已經是新版了，不用同步
            System.out.println("New Version , Clone no need.");
            return;
        }

        for (int i=0;i<userTable_old.length;i++) {
            String strTableName=userTable_old[i];
            CCommonAPI.DLog("strTableName",strTableName);
            try {
                String strSQL="SELECT * FROM "+userTable_old[i];
                Cursor cNew = newDB.rawQuery(strSQL, null);
                CCommonAPI.DLog("Count New:","["+strTableName+"]"+ String.valueOf(cNew.getCount()));
                //如果是資料同步前的新版，則進行資料同步
                if (cNew.getCount()==0){
                    //若舊或有資料
                    Cursor cOld = oldDB.rawQuery(strSQL, null);
                    CCommonAPI.DLog("Count Old:","["+strTableName+"]"+ String.valueOf(cOld.getCount()));
                    if (cOld.getCount()>0){
                        //取得所有欄位，準備進行新舊資料庫同步
                        String[] columnNames=cOld.getColumnNames();
                        String strFields="";
                        String strValues="";
                        for (int j = 0; j < cOld.getColumnCount(); j++) {
                            if (!strFields.equals("")){
                                strFields+=",";
                            }
                            strFields+=columnNames[j];

                            if (!strValues.equals("")){
                                strValues+=",";
                            }
                            strValues+="?";
                        }
                        String strSQLInsert="INSERT INTO "+strTableName+" ( "+strFields+" ) "+
                                "VALUES ("+strValues+") ";
                        CCommonAPI.DLog("strSQLInsert",strSQLInsert);


                        cOld.moveToFirst();//將指標移到第一筆
                        // One array is reused for all rows; every slot is overwritten before each
                        // insert, and each value is bound as the text getString returns.
                        String[]strB = new String[cOld.getColumnCount()];
                        for (int iR=0;iR<cOld.getCount();iR++) {
                            //組字串參數
                            for (int j = 0; j < cOld.getColumnCount(); j++) {
                                strB[j] = cOld.getString(cOld.getColumnIndexOrThrow(columnNames[j]));
                            }
                            try{
                                // A failing row is logged and skipped; the loop still advances, so
                                // later rows are tried.
                                newDB.execSQL(strSQLInsert,strB);
                            }catch (Exception ex){
                                CCommonAPI.ELog("Error",ex.toString());
                                CCommonAPI.DLog("[strSQL]",strSQL);
                            }
                            cOld.moveToNext();//移到下一筆資料
                        }
                    }
                    cOld.close();
                    cNew.close();
                    // The earlier cursor was closed, so the table is queried again only to log the
                    // row count after the copy; the close below releases this second cursor.
                    cNew = newDB.rawQuery(strSQL, null);
                    CCommonAPI.DLog("Count New:","[After]["+strTableName+"]"+ String.valueOf(cNew.getCount()));
                }
                cNew.close();
            }catch (Exception ex){
                CCommonAPI.DLog("Error",ex.toString());
            }
        }

    }

    //建立並更新資料庫
    public static boolean createV2UserDBTables(Context context) {

        CMyDBv2 dbhelper = CMyDBv2.getInstanceUser();
        SQLiteDatabase db = dbhelper.dbUser; // 取得 User DB

        CCommonAPI.DLog("createV2UserDBTables", "[Start]Query Table");
        // This first pass only logs the tables present before creation, for comparison with the
        // list printed at the end.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        CCommonAPI.DLog("createV2UserDBTables", "[Start]End Table :"+String.valueOf(c.getCount()));
        c.moveToFirst();
        for (int i=0;i<c.getCount();i++) {
            CCommonAPI.DLog("table", c.getString(0));
            c.moveToNext();
        }
        c.close();


        // Each of the following five steps has its own try, so one failing statement does not stop
        // the rest; the helper calls after them have none, so an exception from one of those
        // leaves the method without returning.
        try {
            createTable_REG_RECORD(dbhelper.dbUser);
            CCommonAPI.DLog("createV2UserDBTables", "createTable_REG_RECORD OK");
        }catch (SQLException ex){
            CCommonAPI.DLog("createV2UserDBTables", "createTable_REG_RECORD Error\n"+ex.toString());
        }

        try {
            createTable_NOTIFICATION(db);
            CCommonAPI.DLog("createV2UserDBTables", "createTable_NOTIFICATION OK");
        }catch (SQLException ex){
            CCommonAPI.DLog("createV2UserDBTables", "createTable_NOTIFICATION Error\n"+ex.toString());
        }

        try {
            createTable_FAMILY(db);
            CCommonAPI.DLog("createV2UserDBTables", "createTable_FAMILY OK");
        }catch (SQLException ex){
            CCommonAPI.DLog("createV2UserDBTables", "createTable_FAMILY Error\n"+ex.toString());
        }

        try {
            createTable_MENU(db);
            CCommonAPI.DLog("createV2UserDBTables", "createTable_MENU OK");
        }catch (SQLException ex){
            CCommonAPI.DLog("createV2UserDBTables", "createTable_MENU Error\n"+ex.toString());
        }
        //病歷過敏資料庫
        try  {
            CAllergy.createSQLiteTable(db);
            CCommonAPI.DLog("createV2UserDBTables", "CAllergy.createSQLiteTable OK");
        } catch (SQLException ex) {
            CCommonAPI.DLog("createV2UserDBTables", "CAllergy.createSQLiteTable Error\n" + ex.toString());
        }

        /* 生理量測 */
        PhyMeasureDBHelper.createSQLiteTable(db);

        /* 生理量測 - 待測量資料暫存 */
        PhyMeasureDBHelper.createTempSQLiteTable(db);

        /* upload file db*/
        UploadDBHelper.createSQLiteTable(db);

        /*疫苗資料匯入*/
        CVaccine.create_Vaccine_Table(db);

        /*藥物提醒*/
        //藥物提醒病人設定表
        CPatSetting.create_DRUGALERT_PAT_SETTING_Table(db);
        //藥物提醒藥物資訊表
        CM23Drugs.create_DRUGALERT_DRUGS_Table(db);
        //藥物提醒藥物通知表
        CM23DrugAlert.create_DRUGALERT_NOTIFICATIONS_Table(db);

        // Resolves to the SQLiteDatabase overload at the end of this class and logs the table
        // names after creation.
        getAllTables(db);
        // A step that failed inside the try blocks above was only logged, so true is returned
        // anyway.
        return true;
    }
    // 檢查table是否存在
    private static boolean isTableExists(Cursor c, String tableName) {
        c.moveToFirst();
        while (c.moveToNext()) {
            if (c.getString(0).equalsIgnoreCase(tableName)) {
                CCommonAPI.DLog("isTableExists",tableName);
                return true;
            }
        }
        return false;
    }

    /**
     * IF NOT EXISTS keeps an existing table exactly as it is, so a changed column list here never
     * reaches a database that already has the table. MenuID has no declared type, which SQLite
     * accepts, and it then gets no type affinity.
     */
    private static void createTable_MENU(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS Menu (" +
                "MenuID ," +
                "seq INT, " +
                "PRIMARY KEY (MenuID) )");
    }

    /**
     * _id is declared INTEGER and is the only primary-key column, so SQLite makes it an alias of
     * the rowid and assigns a value when an insert leaves it out; Push becomes 'N' when not given.
     */
    private static void createTable_FAMILY(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS Family (" +
                "_id INTEGER NOT NULL ," +
                "Name VARCHAR NOT NULL ," +
                "Birthday VARCHAR NOT NULL ," +
                "Id VARCHAR," +
                "Account VARCHAR," +
                "BankName VARCHAR," +
                "IdType VARCHAR NOT NULL ," +
                "Push VARCHAR DEFAULT 'N' ," +
                "Patnumber VARCHAR," +
                " PRIMARY KEY (_id) )");
    }

    /**
     * alarmsn is declared INT, not INTEGER, so unlike Family._id it is not a rowid alias and is
     * not filled in automatically.
     */
    private static void createTable_NOTIFICATION(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS Notification (" +
                "alarmsn INT," +
                "hospitalID VARCHAR (10)," +
                "regCode VARCHAR (100)," +
                "date_notification VARCHAR (14) ," +
                "msg VARCHAR (256)," +
                "NOTI_TYPE VARCHAR(20)," +
                "pointID VARCHAR(20)," +
                "spointID VARCHAR(20) , " +
                "PRIMARY KEY (alarmsn) )");
    }

    /**
     * The key spans five columns, so a second insert with the same HOSPITAL, DEPTCODE, DATE,
     * DOCTORID and IDNAMBER fails; SQLite does not enforce the VARCHAR lengths.
     */
    private static void createTable_REG_RECORD(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS REG_RECORD (" +
                "HOSPITAL VARCHAR (10)," +
                "DEPTCODE VARCHAR (10)," +
                "DEPTNAME VARCHAR (50)," +
                "DATE VARCHAR (8)," +
                "DOCTOR VARCHAR (10)," +
                "DOCTORID VARCHAR (10)," +
                "IDNAMBER VARCHAR (20)," +
                "PASSWORD VARCHAR (20)," +
                "BIRTHDAY VARCHAR (8)," +
                "OPDTIMEID VARCHAR (1)," +
                "USERNAME VARCHAR (20)," +
                "IDTYPE VARCHAR (1)," +
                "DEPTCODE_QRY VARCHAR (100)," +
                "PATNUMBER VARCHAR(20)," +
                "ISFIRST VARCHAR(1)," +
                "REC_DATETIME VARCHAR(14)," +
                "EHIS VARCHAR(20)," +
                "SHIS VARCHAR(20), " +
                "PRIMARY KEY (HOSPITAL,DEPTCODE,DATE,DOCTORID,IDNAMBER) )");
    }
    /**
     * Unlike CDatabase.getAllTables, nothing is filtered, so internal tables such as
     * sqlite_sequence appear in the log too when present.
     */
    public static void getAllTables(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while(c.moveToNext()){
            String tableName=c.getString(0);
            CCommonAPI.DLog("[v2][User]Table Name", tableName);
        }
        c.close();
    }
}
