/*
 * Declares the contract between the upload component and its presenter. The presenter counts
 * pending uploads, builds a thread pool, reads file names and sets file flags, cancels tasks and
 * handles finished threads. The view receives progress as UploadStatus, finished threads as
 * UploadResult, and notification updates through setRemoteViews and showRemoteView.
 */
package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ThreadPoolExecutor;

import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadStatus;

/**
 * <h1>MyUploadContract</h1>
 * MyUploadContract 定義 MyUpload的 IView 、 IUploadPresenter介面。
 *
 * */
public interface MyUploadContract {

    /**
     * <h1>MVP View</h1>
     * <p>IView定義MVP的View行為。</p>
     *
     *
     * */
    interface IView {
        /**
         * <h1>顯示上傳進度</h1>
         * <p>根據上傳流程顯示進度。</p>
         *
         * @param uploadStatus: 上傳狀態。
         */
        void show(UploadStatus uploadStatus);

        void onPostExecute(UploadStatus result);

        /**
         * Has the same parameters as ThreadPoolExecutor.afterExecute, so a pool can forward its
         * hook here.
         */
        void afterExecute(Runnable r, Throwable t);

        void setRequestDataSize(int count);

        void onReceiver(Context context, Intent intent) throws Exception;

        void setRemoteViews(UploadStatus uploadStatus);

        void showRemoteView();

        void onThreadFinish(UploadResult result);
    }

    /**
     * <h1>MVP Presenter</h1>
     * <p>IUploadPresenter定義MVP的Presenter行為。</p>
     *
     *
     * */
    interface IUploadPresenter {
        void upDateFlag(Context context, int flag);

        /**
         * <h1>取得頁數</h1>
         * <p>取得頁數。</p>
         */
        void getRequestDataSize(Context context, String account, String hospitalID, String patNumber, String uploadModule, String selectStartDate);

        /**
         * Takes an executor and a key and returns the pool to use.
         */
        ThreadPoolExecutor initThreadPool(ThreadPoolExecutor threadPoolExecutor, String key);

        String getFileName(String selectedPath);

        void setFileFlag(Context context, String selectedPath, int flag);

        void cancelAllTask();

        void afterThreadFinish(Context context, UploadResult result);
    }
}
