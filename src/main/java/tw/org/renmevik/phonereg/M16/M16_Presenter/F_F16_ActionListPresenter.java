package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.MyUpload;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.LogUtils;

/**
 * The upload tool's action list: finds photos left over from earlier uploads, steers the upload service, opens the
 * album and hands the chosen photos to the service.
 */
public class F_F16_ActionListPresenter {
    /** The album's request code (the fragment's onActivityResult reads 999 as the album). */
    public static final int Request_Album = 999;

    private final Activity activity;
    private final F_F16_ActionListContract.IView view;
    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    public F_F16_ActionListPresenter(Activity activity, F_F16_ActionListContract.IView view) {
        this.activity = activity;
        this.view = view;
    }

    public void cancelAllTask() {
        for (AsyncTask<?, ?, ?> t : tasks) t.cancel(true);
        tasks.clear();
    }

    /**
     * Looks in the background for photos taken earlier that still wait (UploadFile rows not queued, their file still
     * there) and hands them to the view's checkFileTaskPostExecute. onlyMine: only the signed-in account's.
     */
    public void checkFile(final Activity context, final boolean onlyMine) {
        final String account = tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper
                .getInstance(context, "SP_UploadAccount").getUploadAccount();
        AsyncTask<Void, Void, List<UploadResult>> task = new AsyncTask<Void, Void, List<UploadResult>>() {
            @Override
            protected List<UploadResult> doInBackground(Void... voids) {
                List<UploadResult> out = new ArrayList<>();
                SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(context).key, context).userDB;
                String sql = "SELECT account, hospitalID, patNumber, filePath, memo FROM " + CConst.table_name_upload
                        + " WHERE flag=?" + (onlyMine ? " AND account=?" : "");
                String[] args = onlyMine ? new String[] {String.valueOf(SharedData.Flag_Thread_Normal), account}
                        : new String[] {String.valueOf(SharedData.Flag_Thread_Normal)};
                Cursor c = db.rawQuery(sql, args);
                try {
                    while (c.moveToNext()) {
                        UploadResult r = new UploadResult();
                        r.useridno = c.getString(0);
                        r.hospitalID = c.getString(1);
                        r.ptchtno = c.getString(2);
                        r.filePath = c.getString(3);
                        r.msg = c.getString(4);
                        r.flag = 0;
                        if (r.filePath != null && new File(r.filePath).isFile()) out.add(r);
                    }
                } finally {
                    c.close();
                }
                return out;
            }

            @Override
            protected void onPostExecute(List<UploadResult> results) {
                tasks.remove(this);
                if (!context.isFinishing()) view.checkFileTaskPostExecute(context, results);
            }
        };
        tasks.add(task);
        task.execute();
    }

    /** Sends the upload service an action ("Pre.File.Upload.Again" holds new uploads, "Ready.File.Upload.Again" lets them go). */
    public void sendAction(Activity context, String action) {
        try {
            Intent intent = new Intent(context, MyUpload.class);
            intent.putExtra(SharedData.MyAction, action);
            context.startService(intent);
        } catch (RuntimeException e) {
            LogUtils.debug("TAG_Process", "sendAction " + action + " " + e);
        }
    }

    /** Opens the album to choose one or more photos; the answer comes to the action list with request code 999. */
    public void getAlbums() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (view instanceof Fragment) {
            ((Fragment) view).startActivityForResult(intent, Request_Album);
        } else {
            activity.startActivityForResult(intent, Request_Album);
        }
    }

    /** Whether the shared storage the album's photos are on is there. */
    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file of a photo the album answered with: a file: address as it is, a content: address by the media
     * store's file path when it can be read, else a copy of its content in the app's cache.
     */
    public String getPath(Activity context, Uri uri) {
        if (uri == null) return "";
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException e) {
            LogUtils.debug("TAG_Process", "getPath " + e);
        } finally {
            if (c != null) c.close();
        }
        File dir = new File(context.getCacheDir(), SharedData.UploadFiles);
        if (!dir.exists()) dir.mkdirs();
        File copy = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return "";
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.debug("TAG_Process", "getPath copy " + e);
            return "";
        }
    }

    /** Hands each chosen photo to the upload service (UploadFlag 1: an album photo is kept), then tells the view. */
    public void uploadAlbum(Activity context, List<String> paths, String hospitalID, String idNumber, String patNumber) {
        for (String path : paths) {
            if (path == null || path.equals("")) continue;
            Intent intent = new Intent(context, MyUpload.class);
            intent.putExtra(SharedData.FilePath, path);
            intent.putExtra("HospitalID", hospitalID);
            intent.putExtra("IDNumber", idNumber);
            intent.putExtra("PatNumber", patNumber);
            intent.putExtra("UploadFlag", 1);
            context.startService(intent);
        }
        view.onUploadPublicAlbumFinish();
    }
}
