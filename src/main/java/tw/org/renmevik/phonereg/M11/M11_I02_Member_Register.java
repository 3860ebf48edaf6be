/*
 * Runs a two-step sign-up on one screen. onCreate reads the hospital extras and builds the form.
 * goRegister checks every field and calls WSH10 on a worker thread, and its Handler decides on the
 * main thread whether to show the verification panel. goVerify then sends the number, with the
 * mobile and e-mail, through WSH11 in the same way. The field myMember carries the step-1 answer
 * from the worker thread to the handler. The form stays editable and the panel hidden until that
 * answer reports an account that does not exist yet.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Locale;

import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH10_MemberReg;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH11_Verification;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;

/**
 * Member sign-up, opened from the personal-data notice. Step 1 sends the form through WSH10N; when
 * the account does not exist yet, step 2 asks for the verification number and sends it through
 * WSH11. After verification the member logs in with the e-mail account and password on
 * M11_I01_Logon.
 */
public class M11_I02_Member_Register extends CBaseActivity {
    private EditText edMail;
    private EditText edPassword;
    private Spinner spIdKind;
    private EditText edIdNumber;
    private EditText edName;
    private Spinner spSex;
    private Button btnBirthday;
    private EditText edMobile;
    private Button btnRegister;
    private LinearLayout layVerify;
    private EditText edVerifyNumber;
    private Button btnVerify;
    /**
     * Kept as a field so every tap on the birthday button reopens this same dialog instance
     * instead of building a new one.
     */
    public DatePickerDialog datePicker;
    /**
     * Empty until a date is picked, and goRegister treats empty as missing. The picker sets it to
     * yyyyMMdd, so day 7 of March in year Y becomes Y + "0307".
     */
    private String strBirthday = "";
    /**
     * Written by the WSH10 worker thread and read by its Handler after the message arrives. A null
     * value there is reported as Err01.
     */
    private CMemberRegister myMember;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.m11_i02_member_register);

        // The extras are read before initUI, so hospitalID and hospitalName, inherited from
        // CBaseActivity, are already set by the time super.initUI runs.
        getBundleData();
        initUI();
    }

    @Override
    protected void getBundleData() {
        Bundle mBundle = this.getIntent().getExtras();
        // A launch without extras leaves both hospital fields as they were.
        if (mBundle != null) {
            hospitalID = mBundle.getString("hospitalID");
            hospitalName = mBundle.getString("hospitalName");
        }
    }

    @Override
    protected void initUI() {
        super.initUI();

        edMail = findViewById(R.id.edt_m11i02_mail);
        edPassword = findViewById(R.id.edt_m11i02_password);
        edIdNumber = findViewById(R.id.edt_m11i02_idnumber);
        edName = findViewById(R.id.edt_m11i02_name);
        edMobile = findViewById(R.id.edt_m11i02_mobile);
        edVerifyNumber = findViewById(R.id.edt_m11i02_verify);
        layVerify = findViewById(R.id.lay_m11i02_verify);

        spIdKind = findViewById(R.id.sp_m11i02_idkind);
        // The spinner shows labels from m11i02_id_kinds, but goRegister sends the code at the same
        // position in m11i02_id_kind_codes. The two arrays must keep the same order and length.
        ArrayAdapter<String> idAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.m11i02_id_kinds));
        idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIdKind.setAdapter(idAdapter);

        spSex = findViewById(R.id.sp_m11i02_sex);
        // Labels come from Genders, but the value sent is taken by position from m11i02_sex_codes,
        // so both arrays must line up.
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.Genders));
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSex.setAdapter(sexAdapter);

        // The picker starts on 15 July forty years ago until a date is chosen.
        btnBirthday = findViewById(R.id.btn_m11i02_birthday);
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based; BrnDat is yyyyMMdd.
                strBirthday = String.format(Locale.US, "%04d%02d%02d", year, month + 1, dayOfMonth);
                // The slashed form is only for display; strBirthday is what gets sent.
                btnBirthday.setText(String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth));
            }
        }, Calendar.getInstance().get(Calendar.YEAR) - 40, 6, 15);
        datePicker.setTitle(getString(R.string.HelperPleaseSelectBirthday));
        btnBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        btnRegister = findViewById(R.id.btn_m11i02_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegister();
            }
        });

        btnVerify = findViewById(R.id.btn_m11i02_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVerify();
            }
        });

        // The verification panel stays hidden until WSH10 reports an account that does not exist
        // yet.
        layVerify.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order: empty fields, then e-mail format, then connectivity. Each
     * failure shows one dialog and returns before any request starts or the loading dialog opens.
     */
    private void goRegister() {
        String strErrorMsg = "";

        // Every empty field is listed, one per line, with the hint to complete the form last.
        if (edMail.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.HelperAccount) + "\n";
        }
        if (edPassword.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.HelperPassword) + "\n";
        }
        if (edIdNumber.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.m11i02_input_idnumber) + "\n";
        }
        if (edName.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.m11i02_input_name) + "\n";
        }
        if (strBirthday.equals("")) {
            strErrorMsg += getString(R.string.HelperPleaseSelectBirthday) + "\n";
        }
        if (edMobile.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.m11i02_input_mobile) + "\n";
        }

        if (!strErrorMsg.equals("")) {
            strErrorMsg += getString(R.string.m11i02_input_complete);
            CCommonAPI.showMessageDlg(this, "", strErrorMsg);
            return;
        }

        // The account is the e-mail address, checked as on the login screen.
        if (!edMail.getText().toString().trim().matches("^[A-Za-z0-9+_.-]+@(.+)$")) {
            CCommonAPI.showMessageDlg(this, getString(R.string.error), getString(R.string.m11i02_mail_invalid));
            return;
        }

        // Without a connection Err02 is shown with no message, and nothing is sent.
        if (!CCommon.haveInternet(this)) {
            CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
            return;
        }

        // Copied into final locals so the anonymous Thread can capture them. The ID number is also
        // upper-cased, so a lower-case first letter is sent as a capital.
        final String strMail = edMail.getText().toString().trim();
        final String strPassword = edPassword.getText().toString().trim();
        final String strIdNumber = edIdNumber.getText().toString().trim().toUpperCase();
        final String strName = edName.getText().toString().trim();
        final String strMobile = edMobile.getText().toString().trim();
        final String strIdKd = getResources().getStringArray(R.array.m11i02_id_kind_codes)[spIdKind.getSelectedItemPosition()];
        final String strSex = getResources().getStringArray(R.array.m11i02_sex_codes)[spSex.getSelectedItemPosition()];

        // WebService
        final CWSH10_MemberReg myWebServices = new CWSH10_MemberReg();

        // loadingDialog is inherited. Each handler dismisses it and sets it to null once the
        // answer arrives.
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        // A Handler built without a looper binds to the creating thread, here the main thread, so
        // handleMessage may change the views.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // A service error ID wins first. Next, a missing member is shown as Err01, and
                // only then is ISEXIT looked at.
                if (!myWebServices.strErrorID.equals("")) {
                    CCommon.showErrorMessage(M11_I02_Member_Register.this,
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg,
                            new AlertDialog.Builder(M11_I02_Member_Register.this));
                    return;
                }
                if (myMember == null) {
                    CCommon.showErrorMessage(M11_I02_Member_Register.this, "Err01", "",
                            new AlertDialog.Builder(M11_I02_Member_Register.this));
                    return;
                }
                // ISEXIT "Y": this person is already a member, so there is nothing to verify.
                if ("Y".equals(myMember.ISEXIT)) {
                    CCommonAPI.showMessageDlg(M11_I02_Member_Register.this, "", getString(R.string.m11i02_member_exist));
                    return;
                }

                // The form is locked and the verification step is shown.
                setFormEnabled(false);
                layVerify.setVisibility(View.VISIBLE);
                // Focus moves to the verification number so it can be typed straight away.
                edVerifyNumber.requestFocus();
                CCommonAPI.showMessageDlg(M11_I02_Member_Register.this, "", getString(R.string.m11i02_verify_sent));
            }
        };

        // The network call runs off the main thread. Message 0 carries nothing and only wakes the
        // handler, which reads the answer from myMember.
        new Thread() {
            @Override
            public void run() {
                // "PHR" and "zh-TW" are fixed. strMail fills two argument positions, and
                // strBirthday is the yyyyMMdd value from the picker.
                myMember = myWebServices.WSH10("PHR", "zh-TW", strMail, strPassword, strMail, strIdNumber,
                        strMobile, strIdKd, strBirthday, strName, strSex);
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * The mobile and e-mail are read from the form, which is disabled after step 1. They therefore
     * still equal what WSH10 received.
     */
    private void goVerify() {
        if (edVerifyNumber.getText().toString().trim().length() == 0) {
            CCommonAPI.showMessageDlg(this, "", getString(R.string.m11i02_input_verify));
            return;
        }

        final String strVerify = edVerifyNumber.getText().toString().trim();
        final String strMobile = edMobile.getText().toString().trim();
        final String strMail = edMail.getText().toString().trim();
        // A one-element array lets the worker thread hand back its answer, since the captured
        // local itself must stay final. Only "Y" counts as verified.
        final String[] isVerify = new String[]{"N"};

        // WebService
        final CWSH11_Verification myWebServices = new CWSH11_Verification();

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // Any other answer shows the service's error ID and message. The panel and its
                // button stay active, so another number can be tried.
                if (!isVerify[0].equals("Y")) {
                    CCommon.showErrorMessage(M11_I02_Member_Register.this,
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg,
                            new AlertDialog.Builder(M11_I02_Member_Register.this));
                    return;
                }

                // Registration is complete; OK closes this screen.
                showMessageandBack("", getString(R.string.m11i02_register_ok));
            }
        };

        new Thread() {
            @Override
            public void run() {
                isVerify[0] = myWebServices.WSH11("PHR", "zh-TW", strVerify, strMobile, strMail);
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Covers every step-1 input and the register button but not the verification panel. It is
     * called here only with false, so step 1 cannot be sent again once the panel appears.
     */
    private void setFormEnabled(boolean enabled) {
        edMail.setEnabled(enabled);
        edPassword.setEnabled(enabled);
        spIdKind.setEnabled(enabled);
        edIdNumber.setEnabled(enabled);
        edName.setEnabled(enabled);
        spSex.setEnabled(enabled);
        btnBirthday.setEnabled(enabled);
        edMobile.setEnabled(enabled);
        btnRegister.setEnabled(enabled);
    }
}
