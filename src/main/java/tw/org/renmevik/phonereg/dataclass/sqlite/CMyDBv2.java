/*
 * Gives the process one shared handle to an encrypted SQLCipher user database. getInstanceUser
 * uses double-checked locking on the volatile mInstanceUser. The first caller loads the native
 * sqlcipher library, creates the database directory if needed and opens or creates the file with a
 * password from app resources. Later callers get the same instance and use its public dbUser.
 * CgmhActivity.getInstance() must be available, since the password and file name come from its
 * string resources.
 */
package tw.org.renmevik.phonereg.dataclass.sqlite;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;

public class CMyDBv2
{
    /**
     * volatile makes a thread that skips the lock see the fully opened instance once it is
     * published.
     */
    private static volatile CMyDBv2 mInstanceUser = null;
    public SQLiteDatabase dbUser;

    private CMyDBv2()
    {
    }

    public static CMyDBv2 getInstanceUser()
    {
        // Read before the null check, so CgmhActivity must be reachable on every call, not just
        // the first.
        String DB_password_ = CgmhActivity.getInstance().getString(R.string.DB_PASSWORD);

        if (mInstanceUser == null)
        {
            // Locks on MyDB.class rather than this class, so creation contends with any other code
            // synchronizing on MyDB.class.
            synchronized(MyDB.class)
            {
                if(mInstanceUser == null)
                {
                    CCommonAPI.DLog("getInstanceUser","3");
                    String Database_path = "/data/data/tw.org.renmevik.phonereg/database/"
                            + CgmhActivity.getInstance().getString(R.string.DB_FILENAME_USER);
                    CCommonAPI.DLog("getInstanceUser","4");
                    CMyDBv2 instance = new CMyDBv2();
                    // The native library has to be loaded before any SQLCipher database call.
                    System.loadLibrary("sqlcipher");
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook(){
                        public void preKey(SQLiteDatabase database){
                            CCommonAPI.DLog("preKey","preKey");
                        }
                        public void postKey(SQLiteDatabase database){
                            CCommonAPI.DLog("postKey","postKey");
                        }
                    };
                    CCommonAPI.DLog("[v2]db_path_u",""+Database_path);
                    File file = new File(Database_path);
                    // Creates the missing directory chain so openOrCreateDatabase can create the
                    // file inside it.
                    if ( !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    instance.dbUser = SQLiteDatabase.openOrCreateDatabase(Database_path, DB_password_, null, hook);
                    // Published only after opening succeeds; if opening throws, the field stays
                    // null and the next call tries again.
                    mInstanceUser = instance;
                    CCommonAPI.DLog("CMyDBv2","[After]CMyDBv2");
                }
                else
                {
                    System.out.print("2 mInstance is exist");
                }
            }
        }
        else
        {
            System.out.print("mInstance is exist");
        }
        return mInstanceUser;
    }
}
