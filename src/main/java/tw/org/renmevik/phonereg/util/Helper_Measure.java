package tw.org.renmevik.phonereg.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M11.dataclass.CWS51N_AddPhyMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * Helpers for the personal measurements (PhyMeasure table): connection check, messages, and the
 * upload of measurements kept on the phone.
 */
public class Helper_Measure {

    /**
     * True when there is a connection. Otherwise shows the no-connection message, whose button
     * runs offlineContinue (go on without network), and returns false.
     */
    public static boolean checkInternet(Context context, DialogInterface.OnClickListener offlineContinue) {
        if (CCommon.haveInternet(context)) {
            return true;
        }
        new DialogHelper(context).creat(CCommon.showErrorMessage2(context, "Err02", ""), offlineContinue);
        return false;
    }

    public static void errorMsg(Activity activity, int msgRes) {
        new DialogHelper(activity).creat(msgRes);
    }

    /**
     * Asks whether the measurements kept on the phone should be uploaded now.
     */
    public static void dataUploadConfirm(Context context, DialogInterface.OnClickListener yes,
                                         DialogInterface.OnClickListener no) {
        new DialogHelper(context).creat(R.string.Phy_MsgTitle_DataUpload, yes, no);
    }

    /**
     * Turns PhyMeasure rows into measurements. Only rows whose date (Dat, yyyyMMdd) lies between
     * startDate and endDate are kept; an empty bound leaves that side open.
     */
    public static ArrayList<CPhyMeasure> generateData(ArrayList<ContentValues> rows, String startDate, String endDate) {
        ArrayList<CPhyMeasure> list = new ArrayList<>();
        for (ContentValues row : rows) {
            String dat = row.getAsString("Dat");
            if (startDate != null && !startDate.equals("") && (dat == null || dat.compareTo(startDate) < 0)) {
                continue;
            }
            if (endDate != null && !endDate.equals("") && (dat == null || dat.compareTo(endDate) > 0)) {
                continue;
            }
            CPhyMeasure item = new CPhyMeasure();
            item.patNumber = row.getAsString("PatNumber");
            item.dat = dat;
            item.tm = row.getAsString("Tm");
            item.NBPd = row.getAsString("NBPd");
            item.NBPs = row.getAsString("NBPs");
            item.Pulse = row.getAsString("Pulse");
            item.Weight = row.getAsString("Weight");
            item.BT = row.getAsString("BT");
            item.Sugar = row.getAsString("Sugar");
            item.SpO2 = row.getAsString("SpO2");
            item.BH = row.getAsString("BH");
            item.BMI = row.getAsString("BMI");
            item.DtSourLoc = row.getAsString("DtSourLoc");
            item.Waist = row.getAsString("Waist");
            item.OUri = row.getAsString("OUri");
            item.IWtr = row.getAsString("IWtr");
            list.add(item);
        }
        return list;
    }

    /**
     * Checks in the background whether the PhyMeasure table holds rows, and reports it to the
     * response on the UI thread.
     */
    public static class measureDataCheck extends AsyncTask<Void, Void, Boolean> {

        public interface AsyncResponse {
            void processFinish(Boolean hasRows);
        }

        private SQLiteDatabase db;
        private AsyncResponse delegate;

        public measureDataCheck(SQLiteDatabase db, AsyncResponse delegate) {
            this.db = db;
            this.delegate = delegate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                return PhyMeasureDBHelper.testTableExist(db, PhyMeasureDBHelper.table_name_PhyMeasure)
                        && PhyMeasureDBHelper.checkDataIsExist(db, PhyMeasureDBHelper.table_name_PhyMeasure);
            } catch (Exception e) {
                CCommonAPI.DLog("measureDataCheck", e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasRows) {
            if (delegate != null) {
                delegate.processFinish(hasRows);
            }
        }

        /**
         * Stops the check; the response is not called any more.
         */
        public void cancelTask() {
            delegate = null;
            cancel(true);
        }
    }

    /**
     * Uploads measurements with WS51N. When the upload succeeds the PhyMeasure rows on the phone
     * are cleared; when it fails the error is shown and the rows stay. The listener, if any, is
     * told the outcome.
     */
    public static class WebServices {

        private Context context;
        private SQLiteDatabase db;
        private CConst.WS51N_Action action;
        private ShareListener listener;

        public WebServices(Context context, SQLiteDatabase db, CConst.WS51N_Action action, ShareListener listener) {
            this.context = context;
            this.db = db;
            this.action = action;
            this.listener = listener;
        }

        public void doUploadData(final ArrayList<CPhyMeasure> data) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread() {
                @Override
                public void run() {
                    final CWS51N_AddPhyMeasure ws = new CWS51N_AddPhyMeasure();
                    final boolean success = ws.doNewWS51N(data, action);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                PhyMeasureDBHelper.deleteData(db, PhyMeasureDBHelper.table_name_PhyMeasure, listener);
                            } else {
                                new DialogHelper(context).creat(CCommon.showErrorMessage2(context, ws.strErrorID, ws.strErrMsg));
                                if (listener != null) {
                                    listener.onFinished(false);
                                }
                            }
                        }
                    });
                }
            }.start();
        }
    }
}
