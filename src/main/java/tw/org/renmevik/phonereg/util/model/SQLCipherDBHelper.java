/*
 * An SQLCipher open helper that only opens the database: its create hook builds no tables and its
 * upgrade hook just logs when the version rises, so no schema is made or migrated here.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class SQLCipherDBHelper extends SQLiteOpenHelper {

    public static  final  String CREATE_TABLE="create table test(name text, pages integer)";
    private static int VERSION=1;


    public SQLCipherDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // 必須通過super調用父類的構造函數
        super(context, name, factory, version);

    }

    /**
     * Creates nothing, so a new database opened through this helper starts with no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion>oldVersion){
            CCommonAPI.DLog("version","is new");
        }
    }
}
