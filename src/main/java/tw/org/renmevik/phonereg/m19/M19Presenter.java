package tw.org.renmevik.phonereg.m19;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import tw.org.renmevik.phonereg.CCallWebServicesKt;
import tw.org.renmevik.phonereg.dataclass.CWS81;

/**
 * Runs the WS81 lab-result query off the main thread and hands the rows to the view.
 */
public class M19Presenter {
    private WeakReference<Context> mContext;
    private M19Contract.IView iView;

    /**
     * hospitalID is the screen's hospital; each request names its own hospital in ws81.
     */
    public M19Presenter(WeakReference<Context> context, M19Contract.IView iView, String hospitalID) {
        this.mContext = context;
        this.iView = iView;
    }

    /**
     * The result is delivered only while the screen that asked is still there.
     */
    public void ws81(String hospitalID, String idNumber, String labID, String labit) {
        new WS81Task(this, hospitalID, idNumber, labID, labit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class WS81Task extends AsyncTask<Void, Void, List<CWS81>> {
        private M19Presenter presenter;
        private String hospitalID, idNumber, labID, labit;

        WS81Task(M19Presenter presenter, String hospitalID, String idNumber, String labID, String labit) {
            this.presenter = presenter;
            this.hospitalID = hospitalID;
            this.idNumber = idNumber;
            this.labID = labID;
            this.labit = labit;
        }

        @Override
        protected List<CWS81> doInBackground(Void... voids) {
            return new CCallWebServicesKt().ws81(hospitalID, idNumber, labID, labit);
        }

        @Override
        protected void onPostExecute(List<CWS81> result) {
            if (presenter.mContext.get() != null) {
                presenter.iView.taskOnPostExecute(result);
            }
        }
    }
}
