/*
 * Login screen for the health-management member account: it validates the e-mail and password
 * fields, fetches a token, logs in, records the result in M11_GlobalVar and opens the
 * health-manager list through CStaticData. Each network call runs on a new worker thread that
 * stores its result in a field or static and posts an empty message to a Handler, whose
 * handleMessage on the UI thread dismisses the loading dialog and acts on the result. Login needs
 * the token first, so getToken chains into goLogin only when the token call reports no error.
 * Every onResume clears the inputs and, when a token and account exist, logs out on the server.
 * Registration and password reset are started for a result, and onActivityResult routes their
 * returns by request code.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

import tw.org.renmevik.phonereg.CStaticData;
import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH09_MemberLogin;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH18A_GetToken;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH19A_MemberLogout;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;

public class M11_I01_Logon extends CBaseActivity {
    private Button btnRegister;
    private Button btnResetPassword;
    private Button btnLogon;
    private EditText edMail;
    private EditText edPassword;
    public DatePickerDialog datePicker;
    private Button btnBirthday;
    private String strPassword = "";
    private String strBirthday;
    private String strBirthdayDisplay;
    static int iYear, iMonth, iDay;
    public static String patNumber;
    private CMemberRegister myList;
    private ProgressDialog myDialog;
    private String hospitalID;
    private String hospitalName;
    private String helperIDNumber;
    private String helperPatNumber;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * whether the privacy/registration flow, the health-manager list or the password reset screen
     * returned.
     */
    private static final int AfterRegister = 777;
    private static final int BackLogin = 888;
    private static final int ResetPasswordOK = 999;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.m11_i01_logon);

        getBundleData();
        initUI();

        // 偵測透明螢幕覆蓋攻擊
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setHideOverlayWindows exists only from Android 12 (API 31), hence the version check;
            // it keeps non-system overlay windows hidden while this window is shown.
            getWindow().setHideOverlayWindows(true);    // 隱藏透明螢幕
        }

    }

    // 偵測透明螢幕覆蓋攻擊
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // FLAG_WINDOW_IS_OBSCURED is set when another visible window covered this one at the
        // moment of the touch; returning true consumes the event so no view receives it, and only
        // the toast appears.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            //MotionEvent.FLAG_WINDOW_IS_OBSCURED：被其他可視元件擋住
            CCommonAPI.DLog("Event","hidden event");
            Toast.makeText(this,"偵測到覆蓋攻擊!", Toast.LENGTH_LONG).show();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inputs are wiped on every return to this screen, including coming back from the manager
        // list, so a previous password never stays filled in.
        edMail.setText("");
        edMail.requestFocus();
        edPassword.setText("");

        // Returning here ends any server session left from the last login; doLogout returns at
        // once when there is no token or no account.
        doLogout();
    }

    @Override
    protected void getBundleData() {
        Bundle mBundle = this.getIntent().getExtras();
        // The starting Intent must carry extras, since getExtras gives null without them and this
        // line would throw; the two values are only passed on to later screens.
        hospitalID = mBundle.getString("hospitalID");
        hospitalName = mBundle.getString("hospitalName");
    }

    @Override
    protected void initUI() {
        btnLogon = (Button) findViewById(R.id.btn_m11i01_logon);
        btnLogon
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Runs field validation and, only if it passes, the token-then-login
                        // chain.
                        goMgrList();
                    }
                });

        btnRegister = (Button) findViewById(R.id.btn_m11i01_reg);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goRegister();
            }
        });

        btnResetPassword = (Button)findViewById(R.id.btnResetPassword);
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goResetPassword();
            }
        });

        // 返回鍵
        Button btnBack = findViewById(R.id.btn_activity_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_m11i01_hmb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHMB();
            }
        });


        edMail = (EditText)findViewById(R.id.edt_m11i01_mail);
        edPassword = (EditText)findViewById(R.id.edt_m11i01_password);

    }

    /**
     * Opens datePicker preset to strBirthday, read as yyyyMMdd, or to July 15 forty years before
     * the current year when strBirthday is empty; datePicker and strBirthday must both be set
     * before this is called.
     */
    private void setBirthday() {
        datePicker.setTitle(getString(R.string.HelperPleaseSelectBirthday));
        int initYear = Calendar.getInstance().get(Calendar.YEAR) - 40;
        Integer initMonth = 7;
        Integer initDay = 15;
        if (!strBirthday.equals("")) {
            initYear = Integer.valueOf(strBirthday.substring(0, 4));
            initMonth = Integer.valueOf(strBirthday.substring(4, 6));
            initDay = Integer.valueOf(strBirthday.substring(6, 8));
        }
        // DatePicker months are zero-based, so 1 is subtracted: "19800315" gives updateDate(1980,
        // 2, 15), and the default July gives month 6.
        datePicker.updateDate(initYear, initMonth - 1, initDay);
        datePicker.show();
    }

    private void goMgrList() {
        String strErrorMsg = "";

        if (edMail.getText().toString().trim().length() == 0) {
            strErrorMsg += getString(R.string.HelperAccount);
        }
        if (edPassword.getText().toString().trim().length() == 0) {
            if (!strErrorMsg.equals("")) {
                strErrorMsg += "\n";
            }
            strErrorMsg += getString(R.string.HelperPassword);
        }

        // With both fields blank the message reads account label, newline, password label,
        // newline, HelperError2; with one blank only that label precedes HelperError2.
        if (strErrorMsg != "") {
            strErrorMsg += "\n";
            strErrorMsg += getString(R.string.HelperError2);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(strErrorMsg);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 按下確認按鈕
                }
            });

            alertDialog.create();
            alertDialog.show();
            return;
        }

        // 檢查帳號是否合乎 email 格式
        String emailPath = edMail.getText().toString().trim();
        // Requires one or more letters, digits or +_.- before the first @ and at least one
        // character of any kind after it: "a.b@x" passes, "@x" and "ab" fail.
        if (!emailPath.matches("^[A-Za-z0-9+_.-]+@(.+)$")) {
            CCommonAPI.showMessageDlg(M11_I01_Logon.this, "錯誤", "帳號不是合法的 email");
            return;
        }

        // 登入前先取 TOKEN
        getToken();
    }

    /**
     * Registration starts at the privacy notice, for result AfterRegister; with no connection an
     * Err02 dialog is shown and nothing is started.
     */
    private void goRegister() {
        if(!CCommon.haveInternet(this)){
            CCommon.showErrorMessage(this,"Err02","",new AlertDialog.Builder(this));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent;
        intent = new Intent(this,
                CM11I12_Privacy.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, AfterRegister);
    }

    private void getToken() {
        // The dialog is kept in the inherited loadingDialog field so the handler can dismiss it
        // and set it back to null.
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        // A no-argument Handler binds to the looper of the thread creating it, here the UI thread,
        // so handleMessage may touch dialogs and views.
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // The token call reports failure through the static CWSH18A_GetToken.strErrMsg,
                // not its return value; a non-empty message stops the chain before goLogin.
                if (!CWSH18A_GetToken.strErrMsg.equals("")) {
                    CCommonAPI.showWSErrorMessage(M11_I01_Logon.this, "", CWSH18A_GetToken.strErrMsg);
                    return;
                }

                CCommonAPI.DLog("TOKEN", "token received");

                goLogin();
            }
        };

        // 連線去抓資料庫
        Thread mythready = new Thread() {
            @Override
            public void run() {
                // WebService
                CM999I01_MainMenu.theHealthMgrToken = CWSH18A_GetToken.doWSH18A_GetToken("PHR", edMail.getText().toString().trim());

                // Sent only after the token is stored, so the handler sees the new value.
                myHandler.sendEmptyMessage(0);
            }
        };
        mythready.start();
    }

    // 登出
    private void doLogout() {
        // An empty token means there is no session to end; this check and the account check must
        // both pass before any dialog or thread starts.
        if (CM999I01_MainMenu.theHealthMgrToken.equals("")) {
            return;
        }

        // The account is copied into a local so the anonymous thread below can capture it.
        String loginAccount = "" + M11_GlobalVar.getInstance().loginAccount;
        if (loginAccount.equals("")) {
            return;
        }

        // A one-element array lets the anonymous thread store the logout result, since captured
        // locals cannot be reassigned.
        boolean logoutok[] = new  boolean[] {false};

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // The token is cleared whatever the server answered, so the next onResume skips
                // logout and the next login must fetch a fresh token.
                CM999I01_MainMenu.theHealthMgrToken = "";
            }
        };

        // 連線去抓資料庫
        Thread mythready = new Thread() {
            @Override
            public void run() {
                // WebService
                logoutok[0] = CWSH19A_MemberLogout.doWSH19A_Logout("PHR", loginAccount, CM999I01_MainMenu.theHealthMgrToken);

                myHandler.sendEmptyMessage(0);
            }
        };
        mythready.start();
    }

    private void goLogin() {
        // WebService
        final CWSH09_MemberLogin myWebServices = new CWSH09_MemberLogin();

        // Unlike getToken this uses a modal ProgressDialog held in myDialog, dismissed first thing
        // in the handler.
        myDialog = ProgressDialog.show(M11_I01_Logon.this, "", getString(R.string.loading), true);
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // An error code from the login call takes priority; a null myList without an error
                // code is shown as Err01.
                if(!myWebServices.strErrorID.equals("")) {   // err-code processing
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(M11_I01_Logon.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                                             myWebServices.strErrorID,
                                             myWebServices.strErrMsg,
                                             alertDialog);
                    return;
                }
                if(myList == null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(M11_I01_Logon.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                                        "Err01",
                                            "",
                                            alertDialog);
                    return;
                }

                // Global state is written before goHealthHousekeeper so the next screen finds the
                // member record, account and login flag already set.
                M11_GlobalVar.getInstance().isHealthLogin = true;
                M11_GlobalVar.getInstance().memberInfo = myList;
                M11_GlobalVar.getInstance().loginAccount = edMail.getText().toString().trim();
                goHealthHousekeeper();

                // 寫入發票演示用的假資料
                SharedPreferences prefs = getSharedPreferences("InvoiceIdNo", MODE_PRIVATE);
                prefs.edit().putString("idNo", "假的....").apply();
                prefs.edit().putString("name", "假的....").apply();
                CCommonAPI.DLog("demoIdNo", prefs.getString("idNo", ""));
                CCommonAPI.DLog("demoName", prefs.getString("name", ""));
            }
        };

        Thread mythready = new Thread() {
            @Override
            public void run() {
                // WebService
                myList = myWebServices.WSH09("PHR", "zh-TW", edMail.getText().toString().trim(),
                        edPassword.getText().toString().trim(), CM999I01_MainMenu.theHealthMgrToken);
                myHandler.sendEmptyMessage(0);
            }
        };
        mythready.start();
    }

    // 登入後取得健管列表
    private void goHealthHousekeeper() {
        // Builds the extras CStaticData reads: hospital data, fixed helper ID and patient number,
        // type healthmgr_list, level 1, the right-button flag and the title; it is started
        // plainly, unlike the AfterRegister path.
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        helperIDNumber = "T00000028A";
        bundle.putString("helperIDNumber", helperIDNumber);
        helperPatNumber = "123";
        bundle.putString("helperPatNumber", helperPatNumber);

        String theLink = "healthmgr_list";

        bundle.putString("type", theLink);
        bundle.putInt("iLevel", 1);
        bundle.putBoolean("showRightBtn", true);
        bundle.putString("title", getString(R.string.nine_menu_housekeeper));
        Intent intent = new Intent(this, CStaticData.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goResetPassword(){
        Intent it = new Intent(this, M11_I11_Reset_Password_01.class);
        // Started for ResetPasswordOK so the message returned on success can be shown here.
        startActivityForResult(it,ResetPasswordOK);
    }

    // 預留 MMS 連結
    private void goHMB() {
        // Only logs; the button has no other effect.
        CCommonAPI.ELog("M11I01", "待處理 goHMB");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK returns are handled; their extras supply errMsg and goMain, the latter
        // defaulting to false.
        if(resultCode != RESULT_OK) return;

        Bundle bundle = data.getExtras();
        String strErrMsg = bundle.getString("errMsg");
        boolean goMain = bundle.getBoolean("goMain",false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        switch (requestCode){
            case ResetPasswordOK:
                // A successful reset is also reported through showErrorMessage, with code ErrUser
                // and the returned message text.
                CCommon.showErrorMessage(getApplicationContext(),
                        "ErrUser",
                        strErrMsg,
                        alertDialog);
                break;
            case AfterRegister:
                // After registration the same list screen is opened as after login, but for result
                // BackLogin and without hospitalName in the extras.
                Bundle bundle2 = new Bundle();
                bundle2.putString("hospitalID", hospitalID);
                helperIDNumber = "T00000028A";
                bundle2.putString("helperIDNumber", helperIDNumber);
                helperPatNumber = "123";
                bundle2.putString("helperPatNumber", helperPatNumber);

                String theLink = "healthmgr_list";

                bundle2.putString("type", theLink);
                bundle2.putInt("iLevel", 1);
                bundle2.putBoolean("showRightBtn", true);
                bundle2.putString("title", getString(R.string.nine_menu_housekeeper));
                Intent intent2 = new Intent(this, CStaticData.class);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2,BackLogin);
                break;
            case BackLogin:
                // The list screen can close this login screen too by returning RESULT_OK with
                // goMain set to true.
                if(goMain)
                    finish();
                break;
        }
    }

}
