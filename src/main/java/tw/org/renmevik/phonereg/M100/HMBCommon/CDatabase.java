/*
 * Opens the app's SQLCipher database and creates its tables, using a file name and key read from
 * string resources. It works through the shared context in CM100I01_Main.mContext, which must be
 * set before getDB or initDataBase runs. getDB hands out database handles, initDataBase asks each
 * table class to create its table, and setObjectValue fills a field of any object by reflection.
 */
package tw.org.renmevik.phonereg.M100.HMBCommon;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M100.CM100I01_Main;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R04;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R05;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R06;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R07;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R08;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R10;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg.R;

public class CDatabase {

    /**
     * Returns the key getDB uses to open the file; an existing database file can only be opened
     * with the key it was created with.
     */
    public static String getSQLPass(Context ctx){
        return ctx.getResources().getString(R.string.hmb_sqlite_db_pass);
    }

    public static String getSQLName(Context ctx){
        return ctx.getResources().getString(R.string.hmb_sqlite_db_name);
    }

    /**
     * getDB does not use this value; it finds the file through Context.getDatabasePath with the
     * name resource instead.
     */
    public static String getSQLPath(Context ctx){
        return ctx.getResources().getString(R.string.hmb_sqlite_db_path);
    }

    /**
     * Loads the SQLCipher native libraries before opening, then opens the named file in the app's
     * database directory, creating it if it is absent. Each call opens a new handle, and the null
     * cursor factory selects the library default.
     */
    public static SQLiteDatabase getDB() {
        SQLiteDatabase.loadLibs(CM100I01_Main.mContext);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(CM100I01_Main.mContext.getDatabasePath(getSQLName(CM100I01_Main.mContext)), getSQLPass(CM100I01_Main.mContext), null);
        return db;
    }

    public static void initDataBase(){
        // Each anonymous class's getName gives the enclosing class name with a $ suffix, and
        // getEnclosingMethod gives initDataBase, so the start and end log lines name both class
        // and method.
        Log.d("--Start--", new Object() {}.getClass().getName() + "\n" + new Object() {}.getClass().getEnclosingMethod().getName());
        // Tables are created in this fixed order: users first, then each R table followed by its D
        // table where one exists.
        CHMB_Users.create_CHMB_Users_Table();
        CHMB_R01.create_HMB_R01_Table();
        CHMB_R01D.create_HMB_R01D_Table();
        CHMB_R02.create_HMB_R02_Table();
        CHMB_R02D.create_HMB_R02D_Table();
        CHMB_R03.create_HMB_R03_Table();
        CHMB_R03D.create_HMB_R03D_Table();
        CHMB_R04.create_HMB_R04_Table();
        CHMB_R05.create_HMB_R05_Table();
        CHMB_R06.create_HMB_R06_Table();
        CHMB_R07.create_HMB_R07_Table();
        CHMB_R08.create_HMB_R08_Table();
        CHMB_R09.create_HMB_R09_Table();
        CHMB_R09D.create_HMB_R09D_Table();
        CHMB_R10.create_HMB_R10_Table();
        CHMB_R11.create_HMB_R11_Table();
        CHMB_R11D.create_HMB_R11D_Table();

        Log.d("-- End --", new Object() {}.getClass().getName() + "\n" + new Object() {}.getClass().getEnclosingMethod().getName());
    }

    /**
     * Sets every field of _this whose name equals name to value and returns the same object,
     * unchanged if nothing matches. Only fields declared in _this's own class are searched, not
     * inherited ones. The field must accept a String and be accessible from here; otherwise
     * Field.set throws IllegalArgumentException or IllegalAccessException.
     */
    public static Object setObjectValue(Object _this, String name, String value)
            throws IllegalArgumentException, IllegalAccessException {
        Class c = _this.getClass();
        new HashMap();
        Field[] attributes = c.getDeclaredFields();
        Log.d("Field Length", String.valueOf(attributes.length));
        for(int i =0; i < attributes.length; i++) {
            String fieldName = attributes[i].getName();
            if (fieldName.equals(name)) {
                Log.d("set value", fieldName);
                attributes[i].set(_this, value);
            }
        }
        return _this;
    }

}
