package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import tw.org.renmevik.phonereg.M100.CM100I01_Main;

/**
 * A person whose health-bank data was downloaded to this device (item b1.1 of the data, the ID
 * number), stored in table HMB_USERS; every record is kept under this ID.
 */
public class CHMB_Users implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_USERS";

    public String HBUR_USER_ID = "";

    public static void create_CHMB_Users_Table() {
        CM100I01_Main.mSQLite.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (HBUR_USER_ID text PRIMARY KEY)");
    }

    /** Adds the user unless already there (a later download of the same person keeps one row). */
    public static void new_CHMB_Users(String b11Id) {
        CM100I01_Main.mSQLite.execSQL("INSERT OR IGNORE INTO " + TABLE + " (HBUR_USER_ID) VALUES (?)", new Object[]{b11Id});
    }

    /** Every user, in the order first downloaded. */
    public static CHMB_Users[] get_CHMB_Users() {
        return CHMBRecords.read(CHMB_Users.class, TABLE, "1 = 1");
    }
}
