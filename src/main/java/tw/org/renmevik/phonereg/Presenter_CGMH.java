/*
 * Prepares the app's two encrypted SQLite databases on a background thread and tells the view when
 * that is done. When Hospital.db or Hospital_User.db is missing from CgmhActivity.DB_PATH, the
 * task copies it from the APK assets and encrypts it with the key from MyKey. It then opens both
 * through MyDB and runs a fixed series of schema statements against them. Each statement has its
 * own try/catch, so one that fails, such as adding a column that already exists, does not stop the
 * rest. After the work finishes, onPostExecute calls the view's APP_Init_OnPostExecute, and
 * clearTask can cancel a task that is still running.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M16.UploadDBHelper;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.CAllergy;
import tw.org.renmevik.phonereg.dataclass.EncryptDB;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;

public class Presenter_CGMH implements Contract_CGMH.IAction {
    /**
     * Holds the task most recently started by init; clearTask acts only on this one.
     */
    APP_Init_Task app_init_task;

    @Override
    public void init(Activity activity, int status, String hospitalID, Contract_CGMH.IView iView) {
        app_init_task = new APP_Init_Task(activity, status, hospitalID, iView);
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so other
        // AsyncTasks do not queue behind this work.
        app_init_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void clearTask() {
        if (app_init_task != null){
            if (app_init_task.getStatus() == AsyncTask.Status.RUNNING){
                // A cancelled AsyncTask never calls onPostExecute, so the view is not notified in
                // that case; doInBackground checks isCancelled only at its start, so work already
                // past that check keeps going.
                app_init_task.cancel(true);
            }
        }
    }

    /**
     * Static nested class, so it keeps no implicit reference to the presenter; it does keep the
     * Activity passed in as its context until it ends.
     */
    static class APP_Init_Task extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private int status;
        private String hospitalID;
        private Contract_CGMH.IView iView;

        public APP_Init_Task(Activity context, int status, String hospitalID, Contract_CGMH.IView iView) {
            this.context = context;
            this.status = status;
            this.hospitalID = hospitalID;
            this.iView = iView;
        }

        /**
         * Handle to the user database from MyDB, used by every schema statement that targets the
         * user tables.
         */
        private SQLiteDatabase db;

        /** Copies an asset database to a ".part" file first; only a complete copy takes the final name. */
        private void copyAsset(String name, File target) throws IOException {
            File part = new File(target.getPath() + ".part");
            try (InputStream fis = context.getAssets().open(name);
                 OutputStream tis = new FileOutputStream(part)) {
                byte[] buffer = new byte[1024];
                int n;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written with its actual length n.
                while ((n = fis.read(buffer)) > 0) {
                    tis.write(buffer, 0, n);
                }
            }
            part.renameTo(target);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            // mkdir creates only the last directory level, so the parent of DB_PATH must already
            // exist.
            File file = new File(CgmhActivity.DB_PATH);
            if (!file.exists()) {
                file.mkdir();
            }

            // 將程式中的DB複製到 /data/data/app....../databases的資料夾中
            CCommonAPI.DLog("APP", "Copy Main DB");
            try {
                List<String> list = Arrays.asList(context.getResources()
                        .getAssets().list(""));

                // A missing asset is only logged; the copy below is still attempted, and its
                // failure lands in the outer catch.
                if (!list.contains("Hospital.db")) {
                    CCommonAPI.DLog("Assets", "Not Exist");
                }

                File target= new File(CgmhActivity.DB_PATH + "Hospital.db");
                // Copy and encryption happen only when the file is absent, so an existing database
                // and its data are never overwritten on later launches.
                if (!target.exists()) {
                    CCommonAPI.DLog("FileOutputStream", CgmhActivity.DB_PATH + "Hospital.db");
                    copyAsset("Hospital.db", target);

                    boolean ex= target.exists();
                    if(!ex){
                        CCommonAPI.DLog("MainDB", "DB Main Not Exist");
                    }

                    try {
                        // If encryption fails, the error is only printed and the copied file stays
                        // in place, so the next launch sees it as present and skips this block.
                        EncryptDB.encrypt(context, MyKey.getInstance(context).key, "Hospital.db");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                CCommonAPI.ELog("MainDB", e.getLocalizedMessage());
                e.printStackTrace();
            }

            //複製一份到資料庫內
            File fileDB = new File(CgmhActivity.DB_PATH + "Hospital_User.db");

            // The user database follows the same copy-then-encrypt path as the hospital database,
            // but a failure is handled differently below.
            if (!fileDB.exists()) {
                File file2 = new File(CgmhActivity.DB_PATH);
                if (!file2.exists()) {
                    file2.mkdir();
                }

                CCommonAPI.DLog("APP", "Copy User DB");

                fileDB = new File(CgmhActivity.DB_PATH + "Hospital_User.db");

                if (!fileDB.exists()) {
                    try {
                        copyAsset("Hospital_User.db", fileDB);

                    } catch (Exception e) {
                        CCommonAPI.ELog("UserDB", e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    if (fileDB.exists()) {
                        try {
                            CCommonAPI.DLog("UserDB", "EncryptDB User");
                            EncryptDB.encrypt(context, MyKey.getInstance(context).key, "Hospital_User.db");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            CCommonAPI.ELog("UserDB", e.getLocalizedMessage());
                            // On encryption failure the user database is deleted, so the next
                            // launch copies and encrypts it again from the asset.
                            fileDB.delete();
                        }
                    }
                }
            }
            db = null;

            // Both handles come from the MyDB singleton opened with the same key that encrypted
            // the files, so the schema steps below run against the decrypted databases.
            MyDB myDB = MyDB.getInstance(MyKey.getInstance(context).key, context);
            db = myDB.userDB;
            SQLiteDatabase hos_db = myDB.hospitalDB;

            // SQLite rejects ADD COLUMN for a column that already exists; the swallowed exception
            // makes each of these steps repeatable on every launch.
            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN USERNAME VARCHAR(20) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE Notification ADD COLUMN NOTI_TYPE VARCHAR(20) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN PATNUMBER VARCHAR(20) ");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN ISFIRST VARCHAR(1) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN REC_DATETIME VARCHAR(14) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN REC_DATETIME VARCHAR(14) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No IF NOT EXISTS here, so on every launch after the first this throws and is only
            // logged.
            try {
                hos_db.execSQL("CREATE TABLE SHF (HOSPITAL VARCHAR(10), SHF VARCHAR(20), SHF_DESC VARCHAR(50), SUBPKGNO VARCHAR(20), ABBRNM VARCHAR(50), MINAGE VARCHAR(5), MAXAGE VARCHAR(5)) ");
            } catch (Exception e) {
                e.printStackTrace();
                CCommonAPI.DLog("DB Error", "TEST");
            }

            try {
                hos_db.execSQL("CREATE TABLE DEPT_FOR_OPD (HOSPITAL VARCHAR (10), CODE VARCHAR (3), NAME VARCHAR (40), NAME2 VARCHAR (10), GROUPNAME VARCHAR (10), ENAME VARCHAR (40), ENAME2 VARCHAR (10), EGROUP VARCHAR (40), GROUPCODE INT, SN INT, PRIMARY KEY (HOSPITAL, CODE));");
            } catch (Exception e) {
                e.printStackTrace();
                CCommonAPI.DLog("DB Error", "TEST");
            }

            try {
                hos_db.execSQL("CREATE TABLE ExamDat (EXMDAT VARCHAR(8), WEEKDAY VARCHAR(1)) ");
            } catch (Exception e) {
                e.printStackTrace();
                CCommonAPI.DLog("DB Error", "TEST");
            }


            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN EHIS VARCHAR(20) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE REG_RECORD ADD COLUMN SHIS VARCHAR(20) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A newly created Family table already includes the PUSH column, defaulting to 'N'.
            String family = "CREATE  TABLE  IF NOT EXISTS Family (" +
                    FamilyTableColumn.ROW_ID.getName() + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
                    FamilyTableColumn.NAME.getName() + " VARCHAR NOT NULL ," +
                    FamilyTableColumn.BIRTHDAY.getName() + " VARCHAR NOT NULL ," +
                    FamilyTableColumn.ID.getName() + " VARCHAR ," +
                    FamilyTableColumn.ACCOUNT.getName() + " VARCHAR ," +
                    FamilyTableColumn.BANK_NAME.getName() + " VARCHAR ," +
                    FamilyTableColumn.IDTYPE.getName() + " VARCHAR NOT NULL ," +
                    FamilyTableColumn.PUSH.getName() + " VARCHAR DEFAULT 'N' ," +
                    FamilyTableColumn.PATIENT_NUMBER.getName() + " VARCHAR)";

            try {
                db.execSQL(family);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE Notification ADD COLUMN pointID VARCHAR(20)");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE Notification ADD COLUMN spointID VARCHAR(20) ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Runs on every launch and sets the menu label regardless of its current value.
                db.execSQL("UPDATE MENU SET MENUNAME='健康檢查' WHERE MENUID='hexam' ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            CCommonAPI.DLog("[DB]", "Before alter family");

            // Adds PUSH to Family tables created without it; on tables built by the statement
            // above it fails and is logged as "DB Fail".
            String push = "ALTER TABLE Family ADD COLUMN " + FamilyTableColumn.PUSH.getName() + " VARCHAR DEFAULT 'N' ";
            try {
                CCommonAPI.DLog("DB", "Table : Family Add Column " + FamilyTableColumn.PUSH.getName());
                db.execSQL(push);
            } catch (Exception e) {
                e.printStackTrace();
                CCommonAPI.DLog("DB Fail", "Table : Family Add Column " + FamilyTableColumn.PUSH.getName());
            }

            // These helper calls run outside any try/catch, after all the statements above.
            CAllergy.createSQLiteTable(db);

            PhyMeasureDBHelper.createSQLiteTable(db);
            PhyMeasureDBHelper.createTempSQLiteTable(db);
            PhyMeasureDBHelper.addTable(db);
            UploadDBHelper.createSQLiteTable(db);

            // The result is always true and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread once doInBackground returns without cancellation.
            iView.APP_Init_OnPostExecute();
        }


    }
}
