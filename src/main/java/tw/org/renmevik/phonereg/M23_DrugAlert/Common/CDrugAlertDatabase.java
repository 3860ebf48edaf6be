/*
 * Holds the fixed name, password and folder of the SQLCipher drug-alert database and gives the
 * module its entry points to it. getDB fetches the database handle through MyDB, using the
 * password and the context that CM23I01_Main keeps in static fields. initDataBase creates the
 * module's three tables on CM23I01_Main.mSQLite. Both methods read those CM23I01_Main statics, so
 * that class must have set them before either is called.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.Common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I01_Main;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;

public class CDrugAlertDatabase
{
    static final public String strSQLName = "cgmh_drug_alert.db";
    static final public String strSQLPass = "<SQL_PASSWORD>";
    static final public String strDBPath = "/data/data/tw.org.renmevik.phonereg/database/";
    /**
     * The context argument is ignored by all three getters; each one just returns its matching
     * constant.
     */
    static public String getSQLPass(Context context)
    {
        return strSQLPass;
    }

    static public String getSQLName(Context context)
    {
        return strSQLName;
    }

    static public String getSQLPath(Context context)
    {
        return strDBPath;
    }

    public static SQLiteDatabase getDB()
    {
        return MyDB.getInstanceM23(getSQLPass(CM23I01_Main.mContext), CM23I01_Main.mContext).m23DB;
    }

    public static void initDataBase(){
        // The two anonymous Object subclasses exist only so the log line can read the enclosing
        // class and method names.
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "\n" + new Object() {}.getClass().getEnclosingMethod().getName());
        // Tables are created in this order: patient settings, then drugs, then notifications.
        CPatSetting.create_DRUGALERT_PAT_SETTING_Table(CM23I01_Main.mSQLite);
        CM23Drugs.create_DRUGALERT_DRUGS_Table(CM23I01_Main.mSQLite);
        CM23DrugAlert.create_DRUGALERT_NOTIFICATIONS_Table(CM23I01_Main.mSQLite);
        CCommonAPI.DLog("-- End --", new Object() {}.getClass().getName() + "\n" + new Object() {}.getClass().getEnclosingMethod().getName());

    }
}
