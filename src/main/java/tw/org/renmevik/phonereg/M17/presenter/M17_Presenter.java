/*
 * Runs the doctor-info web-service calls for a screen. Each public Test_ method starts a Task with
 * the SOAP method name and its parameters as alternating name and value strings. The Task shows a
 * progress dialog and, on a background thread, builds and sends the request through Client. It
 * then turns the answer's JSON rows into model objects, choosing the kind by method name. Back on
 * the main thread, it passes a non-null result to the view or shows the recorded error.
 */
package tw.org.renmevik.phonereg.M17.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CCertification;
import tw.org.renmevik.phonereg.M17.model.CEducation;
import tw.org.renmevik.phonereg.M17.model.CExperience;
import tw.org.renmevik.phonereg.M17.model.CJobTitle;
import tw.org.renmevik.phonereg.M17.model.CResearch;
import tw.org.renmevik.phonereg.M17.model.CWS48;
import tw.org.renmevik.phonereg.M17.model.CWSG01;
import tw.org.renmevik.phonereg.M17.model.CWSG02;
import tw.org.renmevik.phonereg.M17.model.CWSG03;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * Doctor info's server calls: WSG01 the departments of a hospital, WSG02 the doctors of a department, WS48_2 the
 * doctors of a hospital, WSG03 a doctor's profile. Each runs in the background behind a progress dialog; an answer
 * with data goes to the view's Task_onPostExecute, anything else is shown in a dialog (with a retry button when the
 * caller gives one).
 */
public class M17_Presenter {
    /**
     * Owner of every dialog. Each Task checks that it is not finishing before showing anything on
     * it.
     */
    private final Activity activity;
    private final M17_Contract.IView view;

    public M17_Presenter(Activity activity, M17_Contract.IView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * No retry listener is given, so a failure here shows a plain error dialog with no retry
     * button.
     */
    public void Test_WSG01(String hospitalID) {
        new Task(CConst.WSG01, null).execute("hospitalID", hospitalID);
    }

    public void Test_WSG02(String deptId) {
        new Task(CConst.WSG02, null).execute("deptId", deptId);
    }

    /** drName: part of a doctor's name to look for ("" = every doctor). */
    public void Test_WS48(String hospitalID, String drName, DialogInterface.OnClickListener retry) {
        // The only call with a retry. An error dialog then offers a retry button that runs the
        // given listener, next to cancel.
        new Task(CConst.WS48, retry).execute("hospitalID", hospitalID, "drName", drName);
    }

    public void Test_WSG03(String drno) {
        new Task(CConst.WSG03, null).execute("drno", drno);
    }

    /** One call: its parameters as name, value pairs. */
    private class Task extends AsyncTask<String, Void, Object> {
        /**
         * The SOAP method name. It also picks how doInBackground parses the rows. Any name other
         * than WSG01, WSG02 or WS48 falls to the profile branch.
         */
        private final String method;
        private final DialogInterface.OnClickListener retry;
        private ProgressDialog progress;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        private String errorID = "", errorMsg = "";

        Task(String method, DialogInterface.OnClickListener retry) {
            this.method = method;
            this.retry = retry;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog, dismissed in onPostExecute whatever the outcome.
            progress = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true);
        }

        @Override
        protected Object doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", method);
            // Pairs are added in order: ("hospitalID", "H1", "drName", "") adds two properties. An
            // odd trailing string has no partner, and the i + 1 bound skips it.
            for (int i = 0; i + 1 < params.length; i += 2) request.addProperty(params[i], params[i + 1]);
            // Every call also carries the app language and an auth key, after the caller's own
            // parameters.
            request.addProperty("language", CConst.mLanguage);
            request.addProperty("authKey", CMD5.getAuthKey());
            Client client = new Client();
            JSONArray rows = client.call(method, request);
            // Copied at once from CWebServiceBase's static fields, which hold the last call's
            // error. Null becomes "" so onPostExecute can compare it with equals.
            errorID = CWebServiceBase.strErrorID == null ? "" : CWebServiceBase.strErrorID;
            errorMsg = CWebServiceBase.strErrMsg == null ? "" : CWebServiceBase.strErrMsg;
            // A null result means the call itself failed. onPostExecute then shows errorID, or
            // Err01 if that is empty.
            if (rows == null) return null;
            try {
                if (method.equals(CConst.WSG01)) {
                    List<CWSG01> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject o = rows.getJSONObject(i);
                        CWSG01 d = new CWSG01();
                        d.deptId = str(o, "deptId");
                        d.deptName = str(o, "deptName");
                        d.groupId = str(o, "groupId");
                        d.groupName = str(o, "groupName");
                        list.add(d);
                    }
                    return list;
                } else if (method.equals(CConst.WSG02)) {
                    ArrayList<CWSG02> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject o = rows.getJSONObject(i);
                        CWSG02 d = new CWSG02();
                        d.doctorId = str(o, "doctorId");
                        d.doctorName = str(o, "doctorName");
                        d.deptId = str(o, "deptId");
                        d.deptName = str(o, "deptName");
                        d.specialty = str(o, "specialty");
                        list.add(d);
                    }
                    return list;
                } else if (method.equals(CConst.WS48)) {
                    List<CWS48> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject o = rows.getJSONObject(i);
                        CWS48 d = new CWS48();
                        d.DRNO = str(o, "DRNO");
                        d.DRNM = str(o, "DRNM");
                        d.DPTNO = str(o, "DPTNO");
                        d.DPTNM = str(o, "DPTNM");
                        d.SPECIALTY = str(o, "SPECIALTY");
                        list.add(d);
                    }
                    return list;
                } else {
                    // A profile answer uses only its first row. An empty array throws here and
                    // ends in the catch as Err01.
                    JSONObject o = rows.getJSONObject(0);
                    List<CJobTitle> jobs = new ArrayList<>();
                    // A sub-list key may be absent or hold a non-array. array() then gives null,
                    // and the loop condition leaves that list empty.
                    JSONArray a = array(o, "JobTitle");
                    for (int i = 0; a != null && i < a.length(); i++) jobs.add(new CJobTitle(str(a.getJSONObject(i), "JobTitle")));
                    List<CEducation> education = new ArrayList<>();
                    a = array(o, "Education");
                    for (int i = 0; a != null && i < a.length(); i++) education.add(new CEducation(str(a.getJSONObject(i), "Education")));
                    List<CExperience> experience = new ArrayList<>();
                    a = array(o, "Experience");
                    for (int i = 0; a != null && i < a.length(); i++) experience.add(new CExperience(str(a.getJSONObject(i), "Experience")));
                    List<CCertification> certification = new ArrayList<>();
                    a = array(o, "Certification");
                    for (int i = 0; a != null && i < a.length(); i++) certification.add(new CCertification(str(a.getJSONObject(i), "Certification")));
                    List<CResearch> research = new ArrayList<>();
                    a = array(o, "Research");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        JSONObject r = a.getJSONObject(i);
                        research.add(new CResearch(str(r, "Research"), str(r, "Comefrom"), str(r, "Author")));
                    }
                    // Missing scalar values arrive as "" through str(), so the profile never holds
                    // null strings from this branch.
                    return new CWSG03(str(o, "DoctorId"), str(o, "DoctorName"), jobs, str(o, "TechingTitle"),
                            str(o, "Specialty"), str(o, "Language"), education, experience, certification, research,
                            str(o, "photoUrl"));
                }
            } catch (Exception e) {
                // Any parse failure replaces the server's error with Err01 and the exception text.
                // It returns null so the error dialog is shown.
                errorID = "Err01";
                errorMsg = "System Error 2\n" + e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed first so the dialog never outlives the task, even when the activity is
            // closing.
            if (progress != null && progress.isShowing()) progress.dismiss();
            // Once the screen is finishing, neither the view nor a dialog is touched.
            if (activity.isFinishing()) return;
            if (result != null) {
                view.Task_onPostExecute(result);
                return;
            }
            // An empty errorID (no rows and no error reported) is shown as Err01. The text
            // CCommon.showErrorMessage2 returns becomes the dialog message.
            String msg = CCommon.showErrorMessage2(activity, errorID.equals("") ? "Err01" : errorID, errorMsg);
            DialogHelper dialogHelper = new DialogHelper(activity);
            if (retry != null) {
                dialogHelper.createDialog(0, msg, R.string.m17_retry, retry, R.string.Dialog_Cancel, null);
            } else {
                dialogHelper.creat(msg);
            }
        }
    }

    /** A value of an answer's row; the rows' keys come upper-cased, so the name is matched ignoring case. */
    private static String str(JSONObject row, String name) {
        // Absent values become "" rather than null, so the parsing code needs no null checks.
        Object v = CWebServiceBase.getObjectFromJson(row, name);
        return v == null ? "" : v.toString();
    }

    private static JSONArray array(JSONObject row, String name) {
        Object v = CWebServiceBase.getObjectFromJson(row, name);
        // Only a JSON array counts. Any other value, or none, gives null.
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    /** The SOAP client of these calls (the standard JSON envelope on Main.asmx). */
    private static class Client extends CWebServiceBase {
        JSONArray call(String method, SoapObject request) {
            // Posts to the address from getWebServicesURL(""). doInBackground treats a null return
            // as a failed call.
            return getResult(method, request, "http://tempuri.org/", getWebServicesURL(""));
        }
    }
}
