/*
 * Runs the two-step password reset as two click handlers wired in initUI, each of which checks its
 * fields, shows the inherited loading dialog, calls its web service on a new thread and finishes
 * on the UI thread through a Handler. The worker passes its boolean result to the handler in a
 * one-element array. Step 2 reads the identity fields again, which step 1's success has disabled,
 * so both requests carry the same ID and e-mail. Android can only reach step 2 through the button
 * inside layVerify.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import tw.org.renmevik.phonereg.M11.dataclass.CWH12_MemberChangePassword;

import tw.org.renmevik.phonereg.M11.dataclass.CWSH14_ResetPassword;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;

/**
 * Forgotten password, started for a result by M11_I01_Logon (ResetPasswordOK). Step 1 sends the
 * identity number and account e-mail to WSH14, which mails a verification number; step 2 sends
 * that number with the new password to WSH12. When WSH12 succeeds the screen closes with RESULT_OK
 * and the extra "errMsg" (WSH12's message), which the login screen shows; a failure is shown here
 * and the screen stays open.
 */
public class M11_I11_Reset_Password_01 extends CBaseActivity {
    private EditText edIdNumber;
    private EditText edMail;
    private Button btnSend;
    /**
     * Holds the verification number, the new password and the change button; goResetPassword makes
     * it visible only after WSH14 succeeds.
     */
    private LinearLayout layVerify;
    private EditText edVerify;
    private EditText edNewPassword;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.m11_i11_reset_password_01);

        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();

        edIdNumber = findViewById(R.id.edt_m11i11_idnumber);
        edMail = findViewById(R.id.edt_m11i11_mail);

        btnSend = findViewById(R.id.btn_m11i11_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goResetPassword();
            }
        });

        layVerify = findViewById(R.id.lay_m11i11_verify);
        edVerify = findViewById(R.id.edt_m11i11_verify);
        edNewPassword = findViewById(R.id.edt_m11i11_new_password);
        findViewById(R.id.btn_m11i11_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goChangePassword();
            }
        });
    }

    private void goResetPassword() {
        // Messages for the empty fields are joined into one string, so a single dialog reports all
        // of them.
        String strErrorMsg = "";

        // Every empty field is listed, one per line.
        if (edIdNumber.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.m11i02_input_idnumber);
        }
        if (edMail.getText().toString().trim().length() == 0) {
            // A newline is added only if a message is already there; with both fields empty the
            // text is the ID prompt, a line break, then the account prompt.
            if (!strErrorMsg.equals("")) {
                strErrorMsg += "\n";
            }
            strErrorMsg += getString(R.string.HelperAccount);
        }
        if (!strErrorMsg.equals("")) {
            CCommonAPI.showMessageDlg(this, "", strErrorMsg);
            return;
        }

        // The connection is checked before the loading dialog or the thread is created, so no
        // request is started without a network.
        if (!CCommon.haveInternet(this)) {
            CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
            return;
        }

        // The ID is upper-cased here and again in goChangePassword, so both services get the same
        // form of it.
        final String strIdNumber = edIdNumber.getText().toString().trim().toUpperCase();
        final String strMail = edMail.getText().toString().trim();
        // An anonymous thread can only capture final locals, so the result goes through an array
        // slot that the thread fills and the handler reads.
        final boolean[] resetOK = new boolean[]{false};

        // WebService
        final CWSH14_ResetPassword myWebServices = new CWSH14_ResetPassword();

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        // A Handler built with no looper argument binds to the creating thread, the UI thread
        // here, so handleMessage may touch the views.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The dialog is closed first on both paths, so a failure never leaves it showing.
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // On failure nothing is disabled, so the user can edit the fields and press send
                // again.
                if (!resetOK[0]) {
                    CCommon.showErrorMessage(M11_I11_Reset_Password_01.this,
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg,
                            new AlertDialog.Builder(M11_I11_Reset_Password_01.this));
                    return;
                }

                // The notice is on its way: the identity fields are locked and step 2 is shown.
                edIdNumber.setEnabled(false);
                edMail.setEnabled(false);
                // Disabling send stops a second WSH14 request while the user works through step 2.
                btnSend.setEnabled(false);
                layVerify.setVisibility(View.VISIBLE);
                edVerify.requestFocus();
                CCommonAPI.showMessageDlg(M11_I11_Reset_Password_01.this, "", getString(R.string.m11i11_reset_sent));
            }
        };

        // The web service call runs off the UI thread; only the handler updates the screen
        // afterwards.
        new Thread() {
            @Override
            public void run() {
                resetOK[0] = myWebServices.WSH14("PHR", "zh-TW", strIdNumber, strMail);
                // The message carries nothing; the handler gets the outcome from resetOK.
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void goChangePassword() {
        String strErrorMsg = "";
        // Same rule as step 1: every empty field is listed and nothing is sent until both are
        // filled.
        if (edVerify.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.m11i11_input_verify);
        }
        if (edNewPassword.getText().toString().trim().length() == 0) {
            if (!strErrorMsg.equals("")) {
                strErrorMsg += "\n";
            }
            strErrorMsg += getString(R.string.m11i11_input_new_password);
        }
        if (!strErrorMsg.equals("")) {
            CCommonAPI.showMessageDlg(this, "", strErrorMsg);
            return;
        }

        final String strVerify = edVerify.getText().toString().trim();
        final String strPassword = edNewPassword.getText().toString().trim();
        // These fields are disabled after step 1, so they still hold what WSH14 accepted.
        final String strIdNumber = edIdNumber.getText().toString().trim().toUpperCase();
        final String strMail = edMail.getText().toString().trim();
        final boolean[] changeOK = new boolean[]{false};

        // WebService
        final CWH12_MemberChangePassword myWebServices = new CWH12_MemberChangePassword();

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // A failed change leaves the screen open with its entries, so the user can correct
                // the verification number and try again.
                if (!changeOK[0]) {
                    CCommon.showErrorMessage(M11_I11_Reset_Password_01.this,
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg,
                            new AlertDialog.Builder(M11_I11_Reset_Password_01.this));
                    return;
                }

                // The login screen shows errMsg under ResetPasswordOK.
                Bundle bundle = new Bundle();
                bundle.putString("errMsg", myWebServices.strErrMsg);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result must be set before finish(), or the login screen would not get
                // RESULT_OK or errMsg.
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        new Thread() {
            @Override
            public void run() {
                changeOK[0] = myWebServices.WSH12("PHR", "zh-TW", strVerify, strIdNumber, strPassword, strMail, "", "");
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }
}
