/*
 * Converts an existing unencrypted SQLite file in the app's database folder, in place, into an
 * SQLCipher file keyed with the given password. It also defines the fixed path and file names that
 * MyDB opens.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class EncryptDB
{
    /**
     * Matches the path built in encrypt() only while the package name is tw.org.renmevik.phonereg.
     */
    public static final String DB_PATH = "/data/data/tw.org.renmevik.phonereg/database/";
    public static final String DB_USER_NAME = "Hospital_User.db";
    public static final String DB_NAME = "Hospital.db";
    public static final String DB_M22 = "cgmh_m22.db";
    public static final String DB_M23 = "cgmh_drug_alert.db";

    public static void encrypt(Context mContext, String pw, String db_name)
            throws Exception
    {
        SQLiteDatabase.loadLibs(mContext);

        //Assuming the data will go to the -current- package's database folder
        String dbpath = "/data/data/" + mContext.getPackageName() + "/database/";

        File databaseFile = new File(dbpath, db_name);
        if(databaseFile.exists()){
            CCommonAPI.DLog("db", "exists");

            // The encrypted copy is built in a temp file in the cache dir. ATTACH creates it under
            // the key, sqlcipher_export copies schema and data into it, and the source is closed
            // before it is replaced.
            File newFile = File.createTempFile("sqlcipherutils", "tmp", mContext.getCacheDir());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
            // quotes in the key are doubled so it stays a single SQL literal
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'",
                    newFile.getAbsolutePath(), String.valueOf(pw).replace("'", "''")));
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            db.rawExecSQL("DETACH DATABASE encrypted;");
            db.close();

            // Reopening the copy with pw sets user_version to 1; only then is the original deleted
            // and the temp file renamed to the original's name.
            SQLiteDatabase encrypted = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), pw, null, SQLiteDatabase.OPEN_READWRITE);
            encrypted.setVersion(1);
            encrypted.close();

            databaseFile.delete();
            newFile.renameTo(databaseFile);
        }
        else
        {
            CCommonAPI.DLog("db", "not exists");
        }
    }
}
