/*
 * Static helpers for the M22 SQLCipher database. The getters return the fixed name, password and
 * path constants whatever Context is passed. getDB opens the database through MyDB.getInstanceM22,
 * and initDataBase creates the vaccine table on CM22I01_Prenatal_Main.mSQLite. Both depend on
 * static state in CM22I01_Prenatal_Main being set up first. setObjectValue writes a String into a
 * named field of an object by reflection.
 */
package tw.org.renmevik.phonereg.M22.Common;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M22.CM22I01_Prenatal_Main;
import tw.org.renmevik.phonereg.M22.baseclass.CVaccine;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;

public class CDatabase {

    //region Global variable
    public static final String strSQLName = "cgmh_m22.db";
    public static final String strSQLPass = "YOUR_DB_PASSWORD";
    public static final String strDBPath = "/data/data/tw.org.renmevik.phonereg/database/";
    //endregion Global variable

    //region getSQLPass
    public static String getSQLPass(Context context){
        return strSQLPass;
    }
    //endregion getSQLPass

    //region getSQLName
    public static String getSQLName(Context context){
        return strSQLName;
    }
    //endregion getSQLName

    //region getSQLPath
    public static String getSQLPath(Context context){
        return strDBPath;
    }
    //endregion getSQLPath

    //region getDB
    public static SQLiteDatabase getDB(){
        // Uses the static mContext of CM22I01_Prenatal_Main, so that field must be set before any
        // call.
        return MyDB.getInstanceM22(getSQLPass(CM22I01_Prenatal_Main.mContext), CM22I01_Prenatal_Main.mContext).m22DB;
    }
    //endregion getDB

    //region initDataBase
    public static void initDataBase(){
        // The empty anonymous classes exist only to report the enclosing class name, e.g.
        // CDatabase$1, and the method name for the start and end log lines.
        CCommonAPI.DLog("--Start--", new Object()
        {
        }.getClass().getName() + "\n" + new Object()
        {
        }.getClass().getEnclosingMethod().getName());

        // Requires CM22I01_Prenatal_Main.mSQLite to be open already.
        CVaccine.create_Vaccine_Table(CM22I01_Prenatal_Main.mSQLite);

        CCommonAPI.DLog("-- End --", new Object(){}.getClass().getName() + "\n" + new Object(){}.getClass().getEnclosingMethod().getName());
    }
    //endregion initDataBase

    //region setObjectValue
    public static Object setObjectValue(Object objectValue, String fieldName, String value) throws IllegalArgumentException, IllegalAccessException {
        Class clazz = objectValue.getClass();
        @SuppressWarnings("unused")
        Map<String, Object> map = new HashMap<String, Object>();
        // getDeclaredFields lists only fields declared on the object's own class, not inherited
        // ones.
        Field[] fields = clazz.getDeclaredFields();

        CCommonAPI.DLog("Field Length", String.valueOf(fields.length));

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String Name = field.getName();

            if(Name.equals(fieldName)){
                CCommonAPI.DLog("set value", Name);
                // Field.set throws IllegalAccessException for a field this class cannot access,
                // and IllegalArgumentException if the field's type cannot hold a String; if no
                // name matches, nothing changes.
                fields[i].set(objectValue, value);
            }
        }

        return objectValue;
    }
    //endregion setObjectValue
}
