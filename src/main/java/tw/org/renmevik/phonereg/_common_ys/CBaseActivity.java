/*
 * Base activity offering shared dialogs and a three-step password flow. checkIfNeedPassword stores
 * the identity fields in the26104Input and runs the check on a background thread; its Handler then
 * either opens the password prompt or calls afterNetPass directly. The prompt's buttons call
 * doNetPassword or doForgotPassword, which reuse the26104Input and the first check's
 * ValidateNumber, so they depend on that check having succeeded. Each call shows loadingDialog,
 * runs the request on a new Thread, and signals a Handler created on the calling thread, so calls
 * must start on the main thread for the UI updates to land there.
 */
package tw.org.renmevik.phonereg._common_ys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_01_NetPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_02_ForgotPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_04APP01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;

public class CBaseActivity extends AppCompatActivity {
    //宣告全域變數
    // 顯示條狀圖(圓圈)
    protected ProgressDialog myDialog;
    /**
     * Non-null only while shown; showProgressDialog reuses it and hideProgressDialog clears it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds the loading dialog of the request in progress; each Handler dismisses it and sets it
     * back to null.
     */
    protected AlertDialog loadingDialog;
    //
    protected String hospitalName;
    /**
     * Default hospital used by the four-argument checkIfNeedPassword, so subclasses set it before
     * calling that overload.
     */
    protected String hospitalID;
    //宣告變數
    private CWS261_01_Result theData261_01;
    /**
     * Each result field is replaced by its background thread before sendEmptyMessage, and the
     * Handler reads it afterwards.
     */
    private CWS261_02_Result theData261_02;
    private CWS261_04APP01_Result theData261_04;
    /**
     * Set by checkIfNeedPassword and read by doNetPassword and doForgotPassword; calling those
     * before any check hits a null field.
     */
    private CWS261_04APP01_Input the26104Input;
    //宣告全域變數
    protected android.app.AlertDialog mAlertDialog;
    //委派方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Requires btn_title_back in the current layout, so setContentView must run first or
     * findViewById returns null and setOnClickListener throws.
     */
    protected void initUI() {
        //宣告變數
        Button btn_title_back = findViewById(R.id.btn_title_back);
        btn_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    protected void setTitleBack() {
        // Unlike initUI, checks for the button first, so layouts without btn_base_title_back are
        // left alone.
        if(findViewById(R.id.btn_base_title_back) != null) {
            CCommonAPI.DLog("BACK", "HASBTN");
            Button btn_base_title_back = findViewById(R.id.btn_base_title_back);
            btn_base_title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CCommonAPI.DLog("BACK", "BACK");
                    finish();
                }
            });
        }
    }
    /**
     * Non-cancelable, so the only way out is OK, which dismisses and then finishes the activity.
     */
    public void showMessageandBack(String title, String message) {
        //宣告變數
        android.app.AlertDialog.Builder c = new android.app.AlertDialog.Builder(this);
        c.setTitle(title);
        c.setMessage(message);
        c.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });

        c.setCancelable(false);

        mAlertDialog = c.create();
        mAlertDialog.show();
    }
    /**
     * Like showMessageandBack, but OK only dismisses; mAlertDialog is overwritten with this
     * dialog.
     */
    public void showMessageDlg(String title, String message) {
        //宣告變數
        android.app.AlertDialog.Builder c = new android.app.AlertDialog.Builder(this);
        c.setTitle(title);
        c.setMessage(message);
        c.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        c.setCancelable(false);

        mAlertDialog = c.create();
        mAlertDialog.show();
    }
    /**
     * Builds and shows the dialog only on the first call; while it stays open, later calls change
     * just the message and ignore title. title must not be null because of trim().
     */
    protected void showProgressDialog(String title, String messageText) {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            //如果title是空字串的話，就不要進到setTitle裡面
            if(title.trim().equals("") == false)
                progressDialog.setTitle(title);
            progressDialog.setMessage(messageText);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        else progressDialog.setMessage(messageText);
    }
    /**
     * Does nothing when no dialog is open; clearing the field lets the next showProgressDialog
     * build a fresh one.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Only logs entry and exit; being protected, it can be overridden.
     */
    protected void getBundleData(){
        // The anonymous class gives the names, for example
        // "tw.org.renmevik.phonereg._common_ys.CBaseActivity$3" and "getBundleData".
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "."
                + new Object(){}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "."
                + new Object(){}.getClass().getEnclosingMethod().getName());
    }
    /**
     * Step two of the flow: sends the stored identity with the prompt's ValidateNumber and
     * password. On state "Y" it continues to afterNetPass with the same identity; otherwise it
     * shows the row's Msg, or the reply's message, as an error tagged WS099011.
     */
    protected void doNetPassword(String ValidateNumber, String passwords) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "."
                + new Object(){}.getClass().getEnclosingMethod().getName());
        //宣告變數
        String loadingMessage = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_01_loading_net_pass_check), "WS099011");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMessage);
        loadingDialog.show();
        // Gives the field a non-null value before the thread replaces it.
        theData261_01 = new CWS261_01_Result();
        CWS261_01_Input theInput = new CWS261_01_Input();
        theInput.hospitalID = the26104Input.hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = ValidateNumber;
        theInput.passwords = passwords;
        // handleMessage runs on the thread that created the Handler. The loading dialog is
        // dismissed before any branch, so it closes on every outcome.
        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                //Update UI
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                // A non-empty static strErrMsg from the service class takes precedence over the
                // reply contents.
                if(!CWS261_01_NetPassword.strErrMsg.equals("")){
                    CCommonAPI.showMessageDlgAndBack(CBaseActivity.this, "", CWS261_01_NetPassword.strErrMsg);
                }else{
                    // Only the first resultList row is consulted; with isSuccess "Y" but an empty
                    // list, get(0) throws.
                    if(theData261_01.isSuccess.equals("Y")){
                        CCommonAPI.DLog("count", String.valueOf(theData261_01.resultList.size()));
                        if(theData261_01.resultList.get(0).state.equals("Y")){
                            //成功不用秀訊息
                            CCommonAPI.DLog("ValidateNumber_01", theData261_01.resultList.get(0).ValidateNumber);
                            afterNetPass(the26104Input.patNumber,
                                    the26104Input.idNumber,
                                    the26104Input.idType,
                                    the26104Input.birthday);
                        }else{
                            //失敗要秀訊息
                            String theErr = CWebServiceBase.genWSErrMsg(theData261_01.resultList.get(0).Msg, "WS099011");
                            showMessageDlg(getString(R.string.error), theErr);
                        }
                    }else{
                        //失敗要秀訊息
                        String theErr = CWebServiceBase.genWSErrMsg(theData261_01.message, "WS099011");
                        showMessageDlg(getString(R.string.error), theErr);
                    }
                }
            }
        };
        // The request runs off the main thread. The empty message carries no data, so the Handler
        // reads theData261_01 instead.
        new Thread(){
            public void run() {
                //Background work
                theData261_01 = CWS261_01_NetPassword.doWS261_01_NetworkPass(theInput);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Same flow as doNetPassword but without a password. On state "Y" it opens the returned URL in
     * Chrome instead of moving on; errors are tagged WS099012.
     */
    protected void doForgotPassword(String ValidateNumber) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "."
                + new Object(){}.getClass().getEnclosingMethod().getName());
        //宣告變數
        String loadingMessage = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_02_loading_forgot_pass_utl), "WS099012");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMessage);
        loadingDialog.show();
        theData261_02 = new CWS261_02_Result();
        CWS261_02_Input theInput = new CWS261_02_Input();
        theInput.hospitalID = the26104Input.hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = ValidateNumber;
        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                //Update UI
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                if(!CWS261_02_ForgotPassword.strErrMsg.equals("")){
                    // A service-level error shows through showMessageDlgAndBack instead of the
                    // plain dialog.
                    CCommonAPI.showMessageDlgAndBack(CBaseActivity.this, "", CWS261_02_ForgotPassword.strErrMsg);
                }else{
                    if(theData261_02.isSuccess.equals("Y")){
                        CCommonAPI.DLog("count", String.valueOf(theData261_02.resultList.size()));
                        if(theData261_02.resultList.get(0).state.equals("Y")){
                            //成功不用秀訊息
                            CCommonAPI.DLog("URL", theData261_02.resultList.get(0).URL);
                            CCommonAPI.openURLinChrome(CBaseActivity.this, theData261_02.resultList.get(0).URL);
                        }else{
                            //失敗要秀訊息
                            String theErr = CWebServiceBase.genWSErrMsg(theData261_02.resultList.get(0).Msg, "WS099012");
                            showMessageDlg(getString(R.string.error), theErr);
                        }
                    }else{
                        //失敗要秀訊息
                        String theErr = CWebServiceBase.genWSErrMsg(theData261_02.message, "WS099012");
                        showMessageDlg(getString(R.string.error), theErr);
                    }
                }
            }
        };
        // Background call; its result reaches the Handler only through the theData261_02 field.
        new Thread(){
            public void run() {
                //Background work
                theData261_02 = CWS261_02_ForgotPassword.doForgetPassword(theInput);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Uses the activity's hospitalID field as the fifth argument.
     */
    protected void checkIfNeedPassword(String patNumber, String idNumber, String idType, String birthday) {
        checkIfNeedPassword(patNumber, idNumber, idType, birthday, hospitalID);
    }
    /**
     * Step one of the flow: asks whether a password is needed for this identity. For example,
     * isSuccess "Y" with first-row state "Y" opens the prompt; isSuccess "Y" with state "N" skips
     * straight to afterNetPass; isSuccess other than "Y" shows message tagged WS099014.
     */
    protected void checkIfNeedPassword(String patNumber, String idNumber, String idType, String birthday, String hospitalID) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "."
                + new Object(){}.getClass().getEnclosingMethod().getName());
        //宣告變數
        String loadingMessage = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need), "WS099014");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMessage);
        loadingDialog.show();
        theData261_04 = new CWS261_04APP01_Result();
        // Replaced on every check, so later password calls use this check's identity fields.
        the26104Input = new CWS261_04APP01_Input();
        the26104Input.hospitalID = hospitalID;
        the26104Input.patNumber = patNumber;
        the26104Input.idNumber = idNumber;
        the26104Input.idType = idType;
        the26104Input.birthday = birthday;
        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                //Update UI
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                if(!CWS261_04APP01.strErrMsg.equals("")){
                    CCommonAPI.showMessageDlgAndBack(CBaseActivity.this, "", CWS261_04APP01.strErrMsg);
                }else{
                    if(theData261_04.isSuccess.equals("Y")){
                        CCommonAPI.DLog("count", String.valueOf(theData261_04.resultList.size()));
                        if(theData261_04.resultList.get(0).state.equals("Y")){
                            //成功不用秀訊息
                            CCommonAPI.DLog("ValidateNumber", theData261_04.resultList.get(0).ValidateNumber);
                            // The first row's ValidateNumber stays in theData261_04, where the
                            // prompt's buttons read it.
                            openPasswordDialog();
                        }else{
                            // Any state other than "Y" needs no password, so the flow continues
                            // with the caller's own arguments.
                            afterNetPass(patNumber, idNumber, idType, birthday);
                        }
                    }else{
                        //失敗要秀訊息
                        String theErr = CWebServiceBase.genWSErrMsg(theData261_04.message, "WS099014");
                        showMessageDlg(getString(R.string.error), theErr);
                    }
                }
            }
        };
        new Thread(){
            public void run() {
                //Background work
                theData261_04 = CWS261_04APP01.doWS261_04APP01(the26104Input);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Shows a non-cancelable prompt built from dialog_common_password with three buttons: sure
     * sends the entered text, cancel closes, and the forgot button requests the reset URL. Both
     * network buttons read theData261_04's first row, so the prompt relies on a successful check.
     */
    protected void openPasswordDialog(){
        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.dialog_common_password, null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.theAppMaterialAlertDialog);
        builder.setView(dialogView);

        EditText userInput = (EditText) dialogView
                .findViewById(R.id.edt_dialog_password);

        builder
                .setCancelable(false)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                String theInput = userInput.getText().toString();
                                // Whitespace-only input counts as empty, and the field's hint is
                                // shown as the error. The button press has already closed the
                                // prompt, so the check must be started again.
                                if(theInput.trim().length() == 0){
                                    showMessageDlg(getString(R.string.error), userInput.getHint().toString());
                                }else{
                                    // The untrimmed text is sent as the password.
                                    doNetPassword(theData261_04.resultList.get(0).ValidateNumber, theInput);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.dialog_password_forgot, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The forgot path passes no password, only the check's ValidateNumber.
                        doForgotPassword(theData261_04.resultList.get(0).ValidateNumber);
                    }
                });
        builder.show();
    }
    /**
     * Reached after the password passes or when none is needed. Being protected, subclasses can
     * override it to continue with the identity fields.
     */
    protected void afterNetPass(String patNumber, String idNumber, String idType, String birthday){
        showMessageDlg("Test", "這段請記得改");
    }
}
