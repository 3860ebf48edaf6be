package tw.org.renmevik.phonereg.m20;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CWS92;
import tw.org.renmevik.phonereg.util.MySoapObject;

/**
 * Asks WS92 how a department must be entered (straight on, message first, web page, or message
 * only) and hands the first row to the view as a CWS92.
 */
public class M20Presenter {
    private WeakReference<Context> mContext;
    private M20Contract.IView iView;

    public M20Presenter(WeakReference<Context> context, M20Contract.IView iView) {
        this.mContext = context;
        this.iView = iView;
    }

    /**
     * The result is delivered only while the screen that asked is still there.
     */
    public void ws20(String hospitalID, String deptID) {
        new WS92Task(this, hospitalID, deptID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class WS92Task extends AsyncTask<Void, Void, Object> {
        private M20Presenter presenter;
        private String hospitalID, deptID;

        WS92Task(M20Presenter presenter, String hospitalID, String deptID) {
            this.presenter = presenter;
            this.hospitalID = hospitalID;
            this.deptID = deptID;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            WS92 ws = new WS92();
            CWS92 result = ws.getWS92(hospitalID, deptID);
            if (result != null) {
                return result;
            }
            return ws.strErrMsg_NS == null ? "" : ws.strErrMsg_NS;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (presenter.mContext.get() != null) {
                presenter.iView.taskOnPostExecute(result);
            }
        }
    }

    private static class WS92 extends CWebServiceBase {
        /**
         * Returns the first row, or null when the call failed or the row could not be read.
         */
        CWS92 getWS92(String hospitalID, String deptID) {
            MySoapObject soapObject = new MySoapObject("http://tempuri.org/", CConst.WS92);
            soapObject.addProperty("hospitalID", hospitalID);
            soapObject.addProperty("deptID", deptID);
            soapObject.addProperty("language", CConst.mLanguage);
            soapObject.addProperty("authKey", CMD5.getAuthKey());

            JSONArray aryResult = getResult(CConst.WS92, soapObject, "http://tempuri.org/", getWebServicesURL(""));
            if (aryResult == null) {
                return null;
            }
            try {
                JSONObject jObject = aryResult.getJSONObject(0);
                return new CWS92(jObject);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
