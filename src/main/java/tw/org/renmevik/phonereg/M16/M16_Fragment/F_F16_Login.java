/*
 * Collects an account and password for the hospital given as an argument, and has LoginPresenter
 * validate and submit them. When the result carries a non-empty useridno, the fragment saves it as
 * the upload account and replaces the frame with F_F16_Action_List for that hospital and user. The
 * presenter answers through onPostExecute or showError; an empty or missing result shows an error
 * dialog instead.
 */
package tw.org.renmevik.phonereg.M16.M16_Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tw.org.renmevik.phonereg.M16.M16_Presenter.LoginContract;
import tw.org.renmevik.phonereg.M16.M16_Presenter.LoginPresenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.dataclass.CWSEP01;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class F_F16_Login extends Fragment implements LoginContract.IView {
    /**
     * Argument key; F_F16_Action_List uses the same literal for its hospital ID.
     */
    public static final String HospitalID = "HospitalID";

    private String mHospitalID = "";
    private EditText et_account;
    private TextInputEditText et_pass;
    private Button btnLogin;
    public static F_F16_Login newInstance(String hospitalID) {
        F_F16_Login f_f16_login = new F_F16_Login();
        Bundle bundle = new Bundle();
        bundle.putString(HospitalID, hospitalID);
        f_f16_login.setArguments(bundle);
        return f_f16_login;
    }

    private LoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter(getActivity());
        if (getArguments() != null) {
            mHospitalID = getArguments().getString(HospitalID);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.m16_i01_layout_login, container, false);
        // INVISIBLE hides the activity's header button but keeps its space; F_F16_Action_List
        // shows it again when an upload account exists.
        Button btnHeaderRight = (Button) getActivity().findViewById(R.id.right);
        if (btnHeaderRight != null) {
            btnHeaderRight.setVisibility(View.INVISIBLE);
        }

        et_account = (EditText) v.findViewById(R.id.et_account);
        et_pass = (TextInputEditText) v.findViewById(R.id.et_pass);
        btnLogin = (Button) v.findViewById(R.id.btn_login);
        if (btnLogin != null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLogin();
                }
            });
        }
        return v;
    }

    /**
     * Nothing is sent unless both fields pass verification; the values are trimmed before sending,
     * and this fragment receives the callback.
     */
    private void doLogin() {
        if (fieldsVerification()) {
            presenter.DoLogin(getActivity(), mHospitalID, et_account.getText().toString().trim(), et_pass.getText().toString().trim(), this);
        }
    }

    @Override
    public void onPostExecute(CWSEP01 result) {
        if (result != null && result.useridno != null && !result.useridno.equals("")) {
            presenter.setUploadAccount(result.useridno);
            goNext(result.useridno);
        } else {
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.creat(R.string.Upload_Error_01);
        }
    }

    /**
     * Checks the account field, then the password field, and stops at the first one that fails. An
     * exception from verification is shown as a toast and counts as a failure, because emptyRet
     * stays false.
     */
    private boolean fieldsVerification() {
        Object[] argsValue = new Object[]{et_account, et_pass};
        for (Object obj : argsValue) {
            boolean emptyRet = false;
            try {
                emptyRet = presenter.verification(obj);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
            }
            if (!emptyRet) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the login screen in the same frame and passes the returned user ID as the action
     * list's ID number.
     */
    private void goNext(String userID) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.frame, F_F16_Action_List.newInstance(mHospitalID, userID), "Tag_Fragment_UploadList");
        transaction.commit();
    }

    @Override
    public void showError(String e) {
        Toast.makeText(getActivity(), e, Toast.LENGTH_SHORT).show();
    }
}
