package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

/**
 * Access to the user database, which holds the Family table of saved family members.
 */
public class DataBaseHelper {

    private static final String SQL_FAMILY_ALL = "SELECT * FROM Family";

    /**
     * The user database, opened once with the key from MyKey and shared through MyDB.
     */
    public static SQLiteDatabase getUser(Context context) {
        return MyDB.getInstance(MyKey.getInstance(context).key, context).userDB;
    }

    /**
     * Every row of the Family table; the caller closes the cursor.
     */
    public static Cursor getMyFamilyAllData(Context context) {
        return getUser(context).rawQuery(SQL_FAMILY_ALL, null);
    }
}
