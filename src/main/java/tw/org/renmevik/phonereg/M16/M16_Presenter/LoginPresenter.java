package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.EditText;

import tw.org.renmevik.phonereg.M16.WebService_M16;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CWSEP01;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * The upload tool's sign-in: checks the fields, asks WSEP01 on the auth service and keeps the signed-in account.
 */
public class LoginPresenter {
    private final Activity activity;

    public LoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Signs in in the background behind a progress dialog. The view gets the answer in onPostExecute (null when the
     * sign-in failed); when the server or the connection said why, showError gets that first.
     */
    public void DoLogin(final Activity context, final String hospitalID, final String account, final String password,
                        final LoginContract.IView view) {
        final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
        new AsyncTask<Void, Void, CWSEP01>() {
            private String errorID = "", errorMsg = "";

            @Override
            protected CWSEP01 doInBackground(Void... voids) {
                WebService_M16 ws = new WebService_M16(context);
                CWSEP01 result = ws.WSEP01(hospitalID, account, password);
                errorID = ws.strErrorID == null ? "" : ws.strErrorID;
                errorMsg = ws.strErrMsg == null ? "" : ws.strErrMsg;
                return result;
            }

            @Override
            protected void onPostExecute(CWSEP01 result) {
                if (progress.isShowing()) progress.dismiss();
                if (context.isFinishing()) return;
                if (result == null && !errorID.equals("")) view.showError(CCommon.showErrorMessage2(context, errorID, errorMsg));
                view.onPostExecute(result);
            }
        }.execute();
    }

    /** Keeps the signed-in staff member's id ("" signs out). */
    public void setUploadAccount(String useridno) {
        SharedPreferencesHelper.getInstance(activity, "SP_UploadAccount").setUploadAccount(useridno);
    }

    /**
     * Whether a field (an EditText) is filled in; an empty one shows its hint as the field's error.
     */
    public boolean verification(Object editText) throws Exception {
        EditText field = (EditText) editText;
        if (field.getText().toString().trim().length() == 0) {
            CharSequence hint = field.getHint();
            field.setError(activity.getString(R.string.Upload_Error_02, hint == null ? "" : hint));
            field.requestFocus();
            return false;
        }
        return true;
    }
}
