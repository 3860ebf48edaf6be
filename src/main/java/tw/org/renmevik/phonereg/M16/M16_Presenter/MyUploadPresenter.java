/*
 * Runs upload bookkeeping for a view. It supplies a one-thread executor for the upload jobs and
 * runs short database and web-service jobs on AsyncTasks. initThreadPool reuses a live pool or
 * builds a new one. That pool has a 300-slot queue, and each finished task is passed back to the
 * view through afterExecute. ProcessDB picks its job from a task flag and a payload object. Only
 * the request-size job sends a value back to the view. afterThreadFinish records an upload
 * outcome: on success it removes the stored row and the file, and on failure it writes a row
 * carrying the message.
 */
package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.UploadDBHelper;
import tw.org.renmevik.phonereg.M16.WebService_M16;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.LogUtils;

public class MyUploadPresenter implements MyUploadContract.IUploadPresenter {

    /**
     * Task flags choose the branch in ProcessDB.newDoInBackground and are copied into
     * MyProcessTaskResult.flag, so onPostExecute can tell which job produced a result.
     */
    public static final int Task_Flag_SetFlag = 4;
    public static final int Task_Flag_GenerateList = 5;
    public static final int Task_Flag_GetRequestDataSize = 6;
    public static final int Task_Flag_UpdateFlag = 7;

    public static final int Flag_Failed = 0;
    public static final int Flag_Success = 1;
    public static final int Flag_Update = 2;
    public static final int Flag_Finished = 3;


    /**
     * Set once by the constructor; receives pool completion callbacks, the request-size value and
     * forwarded broadcasts.
     */
    private MyUploadContract.IView mUploadView;
    private MyReceiver receiver;


    public MyUploadPresenter(MyUploadContract.IView mUploadView) {
        this.mUploadView = mUploadView;
    }


    @Override
    public ThreadPoolExecutor initThreadPool(ThreadPoolExecutor pool, final String filePath) {
        ThreadPoolExecutor fixedThreadPool = null;
        // A pool is reused only while it still accepts work, because a shut-down pool rejects new
        // tasks with RejectedExecutionException under the default abort policy.
        if(pool != null && !pool.isShutdown()) {
            fixedThreadPool = pool;
        } else {
            LogUtils.debug("TAG_Process", "initThreadPool");
            // One core and one maximum thread make uploads run strictly one after another; up to
            // 300 more wait in the deque. The 10 ms keep-alive does not retire the core thread,
            // since core timeout is off by default.
            fixedThreadPool = new ThreadPoolExecutor(
                    1,
                    1,
                    10,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<Runnable>(300),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r);
                            // The name comes from the filePath captured when the pool was built,
                            // not from the task being run; it is empty if that file does not exist
                            // at thread creation.
                            File file = new File(filePath);
                            String name = "";
                            if(file.exists()){
                                name = file.getName();
                            }
                            thread.setName(name);
                            LogUtils.debug("CGMHAPP", "add_a_TASK " + thread.getName());
                            return thread;
                        }
                    }) {
                //執行前的執行緒狀態
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    LogUtils.debug("CGMHAPPbeforeExecute", t.getName());
                }

                @Override
                protected void afterExecute(final Runnable r, final Throwable t) {
                    // afterExecute runs on the worker itself, so the thread renamed here is the
                    // one that ran the task.
                    Thread thisThread = Thread.currentThread();
                    thisThread.setName("");
                    LogUtils.debug("CGMHAPPafterExecute", "" + Thread.currentThread().getName());
                    // This callback reaches the view on the worker thread, not the main thread.
                    mUploadView.afterExecute(r, t);
                }

                @Override
                protected <V> RunnableFuture<V> newTaskFor(Runnable runnable, V value) {

                    // submit() wraps runnables through newTaskFor; delegating toString lets logs
                    // and afterExecute show the original task. Exceptions inside a submitted task
                    // are kept in the future, so afterExecute then gets a null Throwable.
                    return new FutureTask<V>(runnable, value) {
                        @Override
                        public String toString() {
                            return runnable.toString();
                        }

                        @Override
                        protected void done() {
                            super.done();
                            LogUtils.debug("CGMHAPP", "Done");
                        }

                    };
                }

            };
        }
        return fixedThreadPool;
    }



    @Override
    public void setFileFlag(Context context, String filePath, int flag) {
        // The flag is written off the main thread; the row to change is found by the file's name.
        CSetFileFlag obj = new CSetFileFlag();
        obj.path = filePath;
        obj.flag = flag;
        new ProcessDB(context, obj, Task_Flag_SetFlag).execute();
    }



    @Override
    public void afterThreadFinish(Context context, UploadResult result) {
        // A result flag of 1 only logs. Flag 0 is split on isOK. A null result or any other flag
        // does nothing beyond opening the database.
        if(result != null && result.flag == 1) {
            LogUtils.debug("TAG_Process", "Upload Album Without Delete File" + " After Thread Finish");
        } else {
            String fileName = "";
            // The user database is opened with the key held by MyKey for this context.
            SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(context).key, context).userDB;
            if (result != null && result.flag == 0) {
                if (result.isOK) {
                    //刪除檔案
                    try {
                        File file = new File(result.filePath);
                        if(file.exists()){
                            fileName = file.getName();
                        }
                        // A row is deleted only if the file still exists; if it is already gone,
                        // fileName stays empty and no row is removed.
                        if (fileName != null && !fileName.equals("")) {
                            UploadDBHelper.deleteRow(db, fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This call sits outside the try block, so the file is still deleted when the
                    // row deletion throws.
                    CCommon.FileManager.deleteFile(result.filePath);
                } else {
                    //insert
                    ContentValues values = new ContentValues();
                    values.put("account", result.useridno);
                    values.put("hospitalID", result.hospitalID);
                    values.put("patNumber", result.ptchtno);
                    String filePath = result.filePath;
                    values.put("filePath", filePath);
                    File file = new File(result.filePath);
                    fileName = "";
                    if(file.exists()) {
                        fileName = file.getName();
                    }
                    values.put("fileName", fileName);
                    values.put("memo", result.msg);
                    values.put("flag", SharedData.Flag_Thread_Normal);
                    UploadDBHelper.insertUpdate(db, values);
                }
            }
        }
    }

    @Override
    public String getFileName(String filePath) {
        // Returns an empty string for a path that is missing or that names a directory.
        String fileName = "";
        File file = new File(filePath);
        if(file.exists() && !file.isDirectory()){
            fileName = file.getName();
        }
        return fileName;
    }


    @Override
    public void getRequestDataSize(Context context, String hospitalID, String id, String pat, String path, String taskName) {
        // The size is not returned here; it arrives later through mUploadView.setRequestDataSize
        // on the main thread.
        CGetRequestDataSize obj =  new CGetRequestDataSize();
        obj.hospital = hospitalID;
        obj.id = id;
        obj.pat = pat;
        obj.path = path;
        obj.taskName = taskName;
        new ProcessDB(context, obj, Task_Flag_GetRequestDataSize).execute();

    }


    @Override
    public void upDateFlag(Context context, int index) {
        // The index is boxed to Integer here and cast back inside ProcessDB.
        new ProcessDB(context, index, Task_Flag_UpdateFlag).execute();
    }




    @Override
    public void cancelAllTask() {
    }








    /**
     * Base task that returns null if it was cancelled before running or if newDoInBackground
     * throws, so every failure reaches onPostExecute as null.
     */
    abstract class DoSomethingThingTAsk<T> extends AsyncTask<Object, Void, T>{

        @Override
        protected T doInBackground(Object... args) {
            if (isCancelled()) {
                return null;
            }
            try {
                return newDoInBackground(args);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtils.debug("CGMHAPP", "DoSomethingThingTAsk" + " onCancelled");
        }

        @Override
        protected void onPostExecute(T object){
            super.onPostExecute(object);

        }

        protected abstract T newDoInBackground(Object[] args) throws Exception;
    }


    /**
     * Extends the raw base type, so results are typed Object. mObj's type must match mFlag:
     * CSetFileFlag, CGetRequestDataSize or Integer. A mismatch throws ClassCastException, which
     * the base class turns into null.
     */
    class ProcessDB<T> extends DoSomethingThingTAsk {

        private Context mContext;
        private T mObj;
        private int mFlag = 0;

        public ProcessDB(Context context, T obj, int flag){
            mObj = obj;
            mFlag = flag;
            mContext = context;
        }

        @Override
        protected Object newDoInBackground(Object[] args) throws Exception {
            MyProcessTaskResult result = new MyProcessTaskResult();
            // The flag is copied into the result because onPostExecute has no other way to know
            // which job ran.
            result.flag = mFlag;
            SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(mContext).key, mContext).userDB;
            switch (mFlag) {
                case Task_Flag_SetFlag:
                    LogUtils.debug("setFileFlag", String.valueOf(((CSetFileFlag)mObj).flag));
                    ContentValues values = null;
                    String fileName = "";
                    File file = new File(((CSetFileFlag)mObj).path);
                    if(file.exists()){
                        fileName = file.getName();
                    }
                    // If no row matches the name, including the empty name used when the file is
                    // missing, query gives null and nothing is written.
                    values = UploadDBHelper.query(db, fileName);
                    if(values != null) {
                        values.put("flag", ((CSetFileFlag)mObj).flag);
                        UploadDBHelper.insertUpdate(db, values);
                    }
                    break;
                case Task_Flag_GetRequestDataSize:
                    // Nothing is sent for a null or empty path. Otherwise the picture is encoded
                    // by base64Picture with 1024 and false, then sent through setEnvelope under
                    // "WS75".
                    if(((CGetRequestDataSize)mObj).path != null && !((CGetRequestDataSize)mObj).path.equals("")) {
                        try {
                            String base64 = "";
                            base64 = CCommon.base64Picture(((CGetRequestDataSize)mObj).path ,1024,false);
                            result.object = WebService_M16.setEnvelope(mContext, "WS75", ((CGetRequestDataSize)mObj).hospital, ((CGetRequestDataSize)mObj).id, ((CGetRequestDataSize)mObj).pat, base64, ((CGetRequestDataSize)mObj).taskName);
                            // Only this branch returns a result. The other branches, and any
                            // exception thrown here, fall through to null.
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                break;

                case Task_Flag_UpdateFlag:
                    LogUtils.debug("TAG_Process", "UpdateFlag");
                    UploadDBHelper.updateFlag(db, (Integer) mObj);
                    break;
            }
            return null;
        }



        @Override
        protected void onPostExecute(Object object){
            super.onPostExecute(object);
            // Only request-size results reach the view; result.object is cast to Integer, so
            // setEnvelope must have returned one.
            if(object != null && object instanceof MyProcessTaskResult) {
                MyProcessTaskResult result = ((MyProcessTaskResult) object);
                switch (result.flag) {
                    case Task_Flag_GetRequestDataSize:
                        mUploadView.setRequestDataSize((Integer) result.object);
                        break;
                }
            }

        }
    }





    /**
     * Forwards broadcasts to the view and catches its exceptions so a failing handler does not
     * escape onReceive.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mUploadView != null) {
                try {
                    mUploadView.onReceiver(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Payload for Task_Flag_SetFlag: the file path to look up and the flag value to store.
     */
    class CSetFileFlag {
        public int flag;
        public String path;
    }

    /**
     * Payload for Task_Flag_GetRequestDataSize; each field is passed unchanged to setEnvelope.
     */
    class CGetRequestDataSize {
        public String hospital;
        public String id;
        public String pat;
        public String path;
        public String taskName;
    }

    /**
     * Carries the task flag and, for the request-size job, the web-service return value.
     */
    class MyProcessTaskResult {

        int flag;
        Object object;

    }

}
