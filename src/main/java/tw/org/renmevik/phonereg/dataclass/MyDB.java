package tw.org.renmevik.phonereg.dataclass;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class MyDB {
    /**
     * Each singleton fills only its own fields: mInstance sets hospitalDB and userDB, mInstanceM22
     * only m22DB, and mInstanceM23 only m23DB, so reading another field of the same object yields
     * null.
     */
    private static volatile MyDB mInstance = null;
    private static volatile MyDB mInstanceM22 = null;
    private static volatile MyDB mInstanceM23 = null;

    public SQLiteDatabase hospitalDB;

    public SQLiteDatabase userDB;

    public SQLiteDatabase m22DB;

    public SQLiteDatabase m23DB;

    private MyDB(){ // 생성자 private 처리

    }

    public static MyDB getInstance(String key, Context context) {
        if (mInstance == null) {
            synchronized (MyDB.class) {
                if (mInstance == null) {
                    // The databases open on a local instance, which is stored only once both have
                    // opened, so if an open throws, later calls try again.
                    MyDB instance = new MyDB();

                    System.loadLibrary("sqlcipher");
                    // The postKey hook runs once the key has been applied, so cipher_migrate can
                    // upgrade a file written in an older SQLCipher format before it is used.
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        public void preKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("preKey", "preKey");
                        }

                        public void postKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("postKey", "postKey");
                            database.rawExecSQL("PRAGMA cipher_migrate;");
                        }
                    };

                    CCommonAPI.DLog("DB", "1");

                    CCommonAPI.DLog("db_path_h", EncryptDB.DB_PATH + EncryptDB.DB_NAME);
                    // The hospital file is created if absent, while the user file is opened
                    // read-write without a create flag, so it must already exist.
                    instance.hospitalDB = SQLiteDatabase.openOrCreateDatabase(EncryptDB.DB_PATH + EncryptDB.DB_NAME, key, null, hook);
                    CCommonAPI.DLog("DB", "2");

                    CCommonAPI.DLog("db_path_u", EncryptDB.DB_PATH + EncryptDB.DB_USER_NAME);
                    instance.userDB = SQLiteDatabase.openDatabase(EncryptDB.DB_PATH + EncryptDB.DB_USER_NAME, key, null, SQLiteDatabase.OPEN_READWRITE, hook);
                    mInstance = instance;
                } else {
                    System.out.print("2 mInstance is exist");
                }
            }
        }else {
            System.out.print("mInstance is exist");
        }

        return mInstance;
    }

    public static MyDB getInstanceM22(String key, Context context) {
        if (mInstanceM22 == null) {
            // This getter shares the MyDB.class lock with the other getters, so a slow first open
            // of one set blocks first-time callers of the others.
            synchronized (MyDB.class) {
                if (mInstanceM22 == null) {
                    MyDB instance = new MyDB();

                    System.loadLibrary("sqlcipher");
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        public void preKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("preKey", "preKey");
                        }

                        public void postKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("postKey", "postKey");
                            database.rawExecSQL("PRAGMA cipher_migrate;");
                        }
                    };

                    CCommonAPI.DLog("DB", "1");

                    CCommonAPI.DLog("db_path_m22", EncryptDB.DB_PATH + EncryptDB.DB_M22);

                    instance.m22DB = SQLiteDatabase.openOrCreateDatabase(EncryptDB.DB_PATH + EncryptDB.DB_M22, key, null, hook);
                    // Opening the single m22 connection is the only work, so publishing right
                    // after it never exposes a half-built instance.
                    mInstanceM22 = instance;
                    CCommonAPI.DLog("DB", "2");
                } else {
                    System.out.print("2 mInstance is exist");
                }
            }
        }else {
            System.out.print("mInstance is exist");
        }

        return mInstanceM22;
    }

    public static MyDB getInstanceM23(String key, Context context) {
        if (mInstanceM23 == null) {
            synchronized (MyDB.class) {
                if (mInstanceM23 == null) {
                    MyDB instance = new MyDB();

                    System.loadLibrary("sqlcipher");
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        public void preKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("preKey", "preKey");
                        }

                        public void postKey(SQLiteDatabase database) {
                            CCommonAPI.DLog("postKey", "postKey");
                            database.rawExecSQL("PRAGMA cipher_migrate;");
                        }
                    };

                    CCommonAPI.DLog("DB", "1");

                    CCommonAPI.DLog("db_path_m23", EncryptDB.DB_PATH + EncryptDB.DB_M23);

                    instance.m23DB = SQLiteDatabase.openOrCreateDatabase(EncryptDB.DB_PATH + EncryptDB.DB_M23, key, null, hook);
                    mInstanceM23 = instance;

                } else {
                    System.out.print("2 mInstance is exist");
                }
            }
        }else {
            System.out.print("mInstance is exist");
        }

        return mInstanceM23;
    }

    /**
     * Closes both connections and clears the reference so the next getInstance reopens them with
     * whatever key it is given; the M22 and M23 instances stay open.
     */
    public static void closeDB(){
        if(mInstance != null){
            mInstance.hospitalDB.close();
            mInstance.userDB.close();
            mInstance = null;
        }
    }

}
