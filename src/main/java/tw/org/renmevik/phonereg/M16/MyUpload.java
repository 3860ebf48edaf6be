/*
 * A started service that queues file uploads on a thread pool built by the presenter and reports
 * their progress in a single notification with id 0. Each start command either carries an action
 * that gates uploads through a CountDownLatch, or a file path, which prepares the notification,
 * the pool and the request size before submitting a MyCallable that runs the web-service upload.
 * Progress, failures and completion all arrive through setRemoteViews, which updates counters
 * shared across tasks. When the waiting queue empties, afterExecute marks completion and clears
 * the pool but keeps the notification. Dismissing the notification broadcasts a cancel action that
 * clears everything and stops the service.
 */
package tw.org.renmevik.phonereg.M16;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadStatus;
import tw.org.renmevik.phonereg.M16.M16_Presenter.IProgressListener;
import tw.org.renmevik.phonereg.M16.M16_Presenter.MyUploadContract;
import tw.org.renmevik.phonereg.M16.M16_Presenter.MyUploadPresenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.LogUtils;

public class MyUpload extends Service implements MyUploadContract.IView {

    /**
     * Created together by showRemoteView and reset together by allClear unless the notification is
     * kept; a null builder tells onStartCommand to rebuild the notification.
     */
    NotificationManager manager = null;
    NotificationCompat.Builder builder = null;
    Notification notification = null;

    private String filePath = "";
    private String mHospital;
    private String mID;
    private String mPat;
    private int uploadFlag = 1;

    /**
     * Pool task count at submission, used to name the next task "TASK_n"; keeps its last value
     * when the pool is absent or shut down.
     */
    private long task = 0;
    private String mTaskName;

    /**
     * Shared by all tasks in a batch: summed request size from the presenter, summed progress from
     * status updates, and the number of failed statuses. All three reset when a new pool is needed
     * and in allClear.
     */
    private int totalRequestSize = 0;
    private int mAccumulationSize = 0;
    private int uploadFailed = 0;

    private WebService_M16 webService_m16;
    /**
     * onStartCommand drops a new file request once more than 300 tasks are waiting in the pool's
     * queue.
     */
    public static final int Max_Deque = 300;

    private ThreadPoolExecutor threadPoolExecutor;
    private MyUploadContract.IUploadPresenter presenter;
    private MyBroadcastReceiver myBroadcastReceiver;
    private Future<Boolean> future;

    /**
     * Keep_Notification (1) preserves the receiver and notification so the finished state stays
     * visible; any other value tears them down.
     */
    int Flag_AllClear_Keep_Notification = 1;
    int Flag_AllClear_Default = 0;

    /**
     * Set by the "Pre" action; tasks starting while its count is above zero block until the
     * "Ready" action counts it down.
     */
    private CountDownLatch countDownLatch = null;

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new MyUploadPresenter(this);
        initThreadPool();

        LogUtils.debug("TAG_Process", "Service onCreate");
    }


    /**
     * Counters reset only when no live pool exists, so requests joining a running pool add to the
     * same totals. The presenter is called only with a non-empty filePath; in onCreate filePath is
     * still empty, so no pool exists until the first file request.
     */
    private void initThreadPool() {
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            totalRequestSize = 0;
            mAccumulationSize = 0;
            uploadFailed = 0;
        }
        if (filePath != null && !filePath.equals("")) {
            threadPoolExecutor = presenter.initThreadPool(threadPoolExecutor, filePath);
        }
        LogUtils.debug("TAG_Process", "Service initThreadPool");
    }


    /**
     * Full clear with the default flag, which also unregisters the receiver and cancels all
     * notifications.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        allClear(Flag_AllClear_Default);
    }

    /**
     * The future is cancelled with interrupt and queued tasks are discarded before shutdown, so
     * only work already running can finish; the field is nulled so later checks treat the pool as
     * absent.
     */
    private void allClear(int flag) {
        if (future != null) future.cancel(true);
        if (threadPoolExecutor != null) {
            threadPoolExecutor.getQueue().clear();
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
        if (presenter != null) {
            presenter.upDateFlag(this, SharedData.Flag_Thread_Normal);
            presenter.cancelAllTask();
        }

        // Unregistered only when the notification is discarded; with Keep_Notification the
        // receiver stays registered so dismissing the finished notification still stops the
        // service.
        if (flag != Flag_AllClear_Keep_Notification) if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        if (future != null) {
            future.cancel(true);
        }
        totalRequestSize = 0;
        mAccumulationSize = 0;
        uploadFailed = 0;

        if (flag != Flag_AllClear_Keep_Notification) {
            if (manager != null) manager.cancelAll();
            manager = null;
            builder = null;
            notification = null;
        }
        LogUtils.debug("TAG_Process", "allClear");
    }


    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getStringExtra(SharedData.MyAction);
        // An intent with a non-empty action only adjusts the latch and queues no upload.
        if (action != null && !action.equals("")) {
            action(action);
            LogUtils.debug("TAG_Process", "Service onStartCommand only action " + action);
            return START_REDELIVER_INTENT;
        } else {
            filePath = intent.getStringExtra(SharedData.FilePath);

            // With 301 tasks waiting the request is logged and dropped; with 300 it is still
            // accepted.
            if (getQueueSize() <= Max_Deque) {
                // A null builder means no notification exists yet (first request or after a full
                // clear), so the notification and its receiver are created before the first task.
                if (builder == null) showRemoteView();

                mHospital = intent.getStringExtra("HospitalID");
                mID = intent.getStringExtra("IDNumber");
                mPat = intent.getStringExtra("PatNumber");
                uploadFlag = intent.getIntExtra("UploadFlag", 1);

                // Must precede callWebAPI, which submits to the pool without checking it for null.
                initThreadPool();

                if (filePath != null && !filePath.equals("")) callWebAPI();

            } else {
                LogUtils.debug("TAG_Process", getString(R.string.Upload_Error_03));
            }
        }
        LogUtils.debug("TAG_Process", "Service onStartCommand");
        return START_REDELIVER_INTENT;
    }


    private void callWebAPI() {
        // The name comes from the count before submission: a pool that has seen 2 tasks names the
        // new one "TASK_2".
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown())
            task = threadPoolExecutor.getTaskCount();
        mTaskName = "TASK_" + String.valueOf(task);

        // Requested before submission so totalRequestSize includes this file; the presenter
        // reports back through setRequestDataSize.
        getRequestDataSize();

        String fileName = presenter.getFileName(filePath);
        // Nothing is submitted when the presenter yields an empty file name.
        if (fileName.equals("")) return;


        // Marks the file as waiting in the pool; MyCallable switches it to Flag_Thread_Active once
        // it starts running.
        presenter.setFileFlag(this, filePath, SharedData.Flag_Thread_Pool);


        MyCallable myCallable = new MyCallable(this, mHospital, mID, mPat, filePath, fileName, uploadFlag, mTaskName);
        // Only the latest future is kept; earlier tasks still waiting are removed by the queue
        // clear in allClear.
        future = threadPoolExecutor.submit(myCallable);

        LogUtils.debug("TAG_Process", "Service callWebAPI");
    }


    /**
     * Counts only tasks waiting in the queue, not running ones; 0 when the pool is absent or shut
     * down.
     */
    public int getQueueSize() {
        int size = 0;
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            LogUtils.debug("TAG_Process", "getQueue Size " + String.valueOf(threadPoolExecutor.getQueue().size()));
            return threadPoolExecutor.getQueue().size();
        }
        return size;
    }


    private void getRequestDataSize() {
        LogUtils.debug("TAG_Process", "getRequestDataSize Start " + mTaskName);
        presenter.getRequestDataSize(this, mHospital, mID, mPat, filePath, mTaskName);
    }

    @Override
    public void setRequestDataSize(int size) {
        // Added rather than assigned, so totals from several files in one batch accumulate.
        totalRequestSize += size;
        LogUtils.debug("TAG_Process", "totalRequestSize End " + String.valueOf(totalRequestSize));
    }

    @Override
    public void show(UploadStatus status) {
        // A null status builds a fresh notification; any other status updates the existing one.
        if (status == null) showRemoteView();
        else setRemoteViews(status);
    }

    /**
     * Status flags as handled here: 0 counts a failure, 2 is a progress update, 3 marks the batch
     * finished. Every call adds its accumulationSize to the running total.
     */
    @Override
    public void setRemoteViews(UploadStatus status) {
        if (status != null && status.flag == 0) uploadFailed += 1;
        mAccumulationSize += status.accumulationSize;

        LogUtils.debug("CGMHAPPtotalRequestSize", String.valueOf(totalRequestSize));
        LogUtils.debug("CGMHAPPprogress ",
                String.valueOf(mAccumulationSize) + "\n" +
                        String.valueOf(totalRequestSize) + "\n"
        );

        StringBuilder stringBuilder = new StringBuilder();
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            String finish = "";
            // On flag 3 the finished count is the total task count and the pool is shut down, so
            // later calls skip the count line. With 5 tasks, 3 completed and 1 failure, the title
            // reads 3 of 5 followed by the failed label and 1 in parentheses.
            if (status != null && status.flag == 3) {
                finish = String.valueOf(threadPoolExecutor.getTaskCount());
                threadPoolExecutor.getQueue().size();
                threadPoolExecutor.shutdown();
                LogUtils.debug("TAG_Process", "shutdown");
            } else finish = String.valueOf(threadPoolExecutor.getCompletedTaskCount());

            stringBuilder.append(finish)
                    .append(" of ")
                    .append(String.valueOf(threadPoolExecutor.getTaskCount()))
                    .append("(")
                    .append(getString(R.string.Upload_Failed))
                    .append(String.valueOf(uploadFailed))
                    .append(")")
                    .append("\t\t");
        }
        String bottomText = (status != null && status.flag == 3) ? getString(R.string.Upload_Status_03) : getString(R.string.Upload_Status_02);
        // Finishing makes the notification dismissible, and dismissing it fires the delete intent
        // that stops the service.
        if (status != null && status.flag == 3 && builder != null) builder.setOngoing(false);

        if (builder != null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(stringBuilder.toString());
            inboxStyle.setSummaryText(bottomText);
            // Indeterminate bar while uploads run; on finish it is replaced by a full determinate
            // bar.
            builder.setProgress(100, 100, true);
            if (status != null && status.flag == 3) builder.setProgress(100, 100, false);
            builder.setContentTitle(stringBuilder.toString());
            builder.setContentText(bottomText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) builder.setPriority(Notification.PRIORITY_DEFAULT);

            // Always id 0, so each update replaces the single notification.
            manager.notify(0, builder.build());
        }
    }


    @Override
    public void showRemoteView() {
        LogUtils.debug("CGMHAPP", "showRemoteView");

        myBroadcastReceiver = new MyBroadcastReceiver();
        // Registered at runtime and not exported; it waits for the cancel action fired when the
        // notification is dismissed.
        registerReceiver(myBroadcastReceiver, new IntentFilter("Notification.Canceled.La"), Context.RECEIVER_NOT_EXPORTED);

        Intent cancelIntent = new Intent(this, MyBroadcastReceiver.class);
        cancelIntent.setAction("Notification.Canceled.La");
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent cancelIntent2 = PendingIntent.getActivity(this, 0, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        String bottomText = getString(R.string.Upload_Status_01);

        StringBuilder stringBuilder = new StringBuilder();
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            stringBuilder.append(String.valueOf(threadPoolExecutor.getCompletedTaskCount()))
                    .append(" of ")
                    .append(String.valueOf(threadPoolExecutor.getTaskCount()))
                    .append("\t");
        }
        String id = getPackageName();

        builder = new NotificationCompat.Builder(this, id);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(cancelIntent2);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(stringBuilder.toString());
        inboxStyle.setSummaryText(bottomText);
        // Starts as an empty determinate bar; the first setRemoteViews call switches it to
        // indeterminate.
        builder.setProgress(100, 0, false);
        builder.setContentTitle(stringBuilder.toString());
        builder.setContentText(bottomText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) builder.setPriority(Notification.PRIORITY_DEFAULT);
        // Dismissing the notification broadcasts the cancel action, which stops the service
        Intent local = new Intent();
        local.setAction("Notification.Canceled.La");
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, local, PendingIntent.FLAG_IMMUTABLE);

        builder.setDeleteIntent(pIntent);

        // On Android O and later a low-importance channel is created whose id is the package name,
        // the same id the builder was given.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, getString(R.string.NOTIFICATION_CHANNEL_UPLOAD), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onPostExecute(UploadStatus status) {
        LogUtils.debug("TAG_Process", "onPostExecute ");

        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            if (status != null) {
                LogUtils.debug("CGMHAPPaccumulationSize", String.valueOf(status.accumulationSize));
                LogUtils.debug("CGMHAPPflag", String.valueOf(status.flag));
            }
            LogUtils.debug("CGMHAPPActiveCount", String.valueOf(threadPoolExecutor.getActiveCount()));
            LogUtils.debug("CGMHAPPTaskCount ", String.valueOf(threadPoolExecutor.getTaskCount()));
            LogUtils.debug("CGMHAPPCompletedCount ", String.valueOf(threadPoolExecutor.getCompletedTaskCount()));

            setRemoteViews(status);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * A non-static inner class, so it acts on this service instance; exceptions from stopping are
     * printed rather than rethrown.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("TAG_Process", "BroadcastReceiver onReceive");
            if (intent == null || context == null) return;
            if (intent.getAction().equals("Notification.Canceled.La")) {
                //取消通知要做的事
                try {
                    tryStopService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onReceiver(Context context, Intent intent) {
        LogUtils.debug("TAG_Process", "onReceiver ");
    }


    /**
     * A "Pre" action installs a fresh latch with count 1 unless one is still pending; "Ready" without an earlier "Pre" is
     * ignored.
     */
    private void action(String action) {
        if (action == null || action.equals("")) return;
        if (action.equals("Pre.File.Upload.Again")) {
            LogUtils.debug("TAG_Process", "PRE_RE_UPLOAD_ACTION");
            // A latch whose count is still 1 is reused, so several Pre actions need only one
            // Ready.
            if (countDownLatch == null || countDownLatch.getCount() == 0) countDownLatch = new CountDownLatch(1);
        } else if (action.equals("Ready.File.Upload.Again")) {
            LogUtils.debug("TAG_Process", "READY_RE_UPLOAD_ACTION");
            // Dropping the count to 0 releases every task blocked in call; tasks starting later
            // see 0 and proceed.
            if (countDownLatch != null) countDownLatch.countDown();
        }
    }

    @Override
    public void onThreadFinish(UploadResult result) {
        presenter.afterThreadFinish(this, result);
    }


    /**
     * Copies the request values at submission, because the service fields are overwritten by the
     * next start command; call runs on a pool thread.
     */
    private class MyCallable implements Callable {
        private String myHospital;
        private String myID;
        private String myPat;
        private String myFilePath;
        private String myFileName;
        private String myTaskName;
        private int mUploadFlag;
        private Context mContext;


        public MyCallable(Context context, String hospital, String id, String pat, String filePath, String fileName, int uploadFlag, String taskName) {
            mContext = context;
            myHospital = hospital;
            myID = id;
            myPat = pat;
            myFilePath = filePath;
            myTaskName = taskName;
            myFileName = fileName;
            mUploadFlag = uploadFlag;
        }

        @Override
        public Boolean call() throws Exception {
            // Blocks this pool thread while a re-upload gate is pending.
            if (countDownLatch != null && countDownLatch.getCount() > 0) {
                LogUtils.debug("TAG_Process", "countDownLatch wait");
                countDownLatch.await();
            }
            LogUtils.debug("TAG_Process", "MyCallable start");

            // A new instance per task, stored in a shared field that each starting task
            // overwrites.
            webService_m16 = new WebService_M16(MyUpload.this);

            // Maps web-service callbacks to statuses: progress becomes flag 2, and onFailed or a
            // non-OK result becomes flag 0 with size 0, so failures are counted without adding
            // progress. onComplete passes the result to the presenter first.
            IProgressListener listener = new IProgressListener() {
                @Override
                public void onUpdate(int update) {
                    UploadStatus status = new UploadStatus();
                    status.accumulationSize = update;
                    status.flag = 2;

                    setRemoteViews(status);
                    LogUtils.debug("CGMHAPPpublishProgress", String.valueOf(update));
                }

                @Override
                public void onComplete(UploadResult result) {
                    onThreadFinish(result);

                    if (result != null && !result.isOK) {
                        UploadStatus status = new UploadStatus();
                        status.accumulationSize = 0;
                        status.flag = 0;
                        setRemoteViews(status);
                    }
                }


                @Override
                public void onFailed(String result) {
                    UploadStatus status = new UploadStatus();
                    status.accumulationSize = 0;
                    status.flag = 0;
                    setRemoteViews(status);
                }


            };
            // Posts the notification as built so far before the upload begins.
            if (manager != null && builder != null) {
                manager.notify(0, builder.build());
            }

            presenter.setFileFlag(mContext, myFilePath, SharedData.Flag_Thread_Active);


            // The Boolean returned by WS75 becomes the Future's value.
            Boolean aBoolean = webService_m16.WS75(myHospital, myID, myPat, myFilePath, mUploadFlag, myTaskName, listener);


            LogUtils.debug("TAG_Process", "Service MyCallable Call " +
                    myHospital + "\n" +
                    myID + "\n" +
                    myPat + "\n" +
                    myFilePath + "\n" +
                    String.valueOf(mUploadFlag) + "\n" +
                    myTaskName + "\n"
            );

            return aBoolean;
        }

    }


    @Override
    public synchronized void afterExecute(Runnable r, Throwable t) {
        LogUtils.debug("TAG_Process", "afterExecute ");
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            LogUtils.debug("CGMHAPPPoolExecutor ", "isShutdown");
            return;
        }

        LogUtils.debug("CGMHAPPActiveCount", String.valueOf(threadPoolExecutor.getActiveCount()));
        LogUtils.debug("CGMHAPPTaskCount ", String.valueOf(threadPoolExecutor.getTaskCount()));
        LogUtils.debug("CGMHAPPCompletedCount ", String.valueOf(threadPoolExecutor.getCompletedTaskCount()));
        LogUtils.debug("CGMHAPPgetQueue ", String.valueOf(threadPoolExecutor.getQueue().size()));

        if (threadPoolExecutor.getQueue().size() == 0) {
            UploadStatus status = new UploadStatus();
            status.accumulationSize = 0;
            status.flag = 3;
            setRemoteViews(status);

            allClear(Flag_AllClear_Keep_Notification);
        }


    }

    /**
     * Full clear, then stopSelf; onDestroy then runs allClear again and finds the pool, receiver
     * and notification already null.
     */
    private void tryStopService() throws Exception {
        LogUtils.debug("TAG_Process", "tryStopService");
        allClear(Flag_AllClear_Default);
        stopSelf();
    }


}
