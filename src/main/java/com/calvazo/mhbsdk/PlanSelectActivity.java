/*
 * Offers two ways to build a data file: picking data categories, or requesting every category at
 * once. Both buttons first call MHB.checkFile() and, when it returns false, show a one-button
 * dialog with the over-limit message instead of navigating. The pick path opens
 * DataProductionActivity for a result. The all path sends a Gson-serialized DataUploadItem to
 * DataDownloadStatementActivity. onActivityResult tells the two returns apart by request code. A
 * finished all-path flow asks whether to log out or continue. A finished pick-path flow passes
 * RESULT_OK up to this screen's caller and closes.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.domain.DataUploadItem;
import com.calvazo.mhbsdk.utils.CustomLogUtil;
import com.calvazo.mhbsdk.utils.DialogUtil;
import com.calvazo.mhbsdk.utils.IntentUtil;
import com.calvazo.mhbsdk.utils.StringUtil;

/**
 * 挑選資料還是全部資料建立
 */
public class PlanSelectActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell which child screen returned; the two values
     * must stay distinct or both results would take the same branch.
     */
    private static int NEW_OPEN_PICK_ITEM_CODE = 5001;
    private static int NEW_OPEN_ALL_ITEM_CODE = 5002;

    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * qualifying the outer class.
     */
    private Activity activity;
    /**
     * One Gson instance serves both the log line and the bundle payload in the all-items handler.
     */
    private Gson gson;

    private TextView logoutBtn;
    private RelativeLayout pickItemBtn;
    private RelativeLayout allItemBtn;
    private TextView txtContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        gson = new Gson();
        setContentView(R.layout.activity_plan_selection);
        // findView must run before setEvent, because setEvent attaches listeners to the fields
        // that findView assigns; reversing them would throw a NullPointerException.
        findView();
        setEvent();
        // Runs after findView because it needs txtContent to be assigned already.
        StringUtil.setDataNoteClickText(activity, txtContent);
    }

    private void findView() {
        logoutBtn = (TextView) findViewById(R.id.nhisdk_data_logout);
        txtContent = (TextView) findViewById(R.id.nhisdk_plan_selection_txt_content);
        pickItemBtn = (RelativeLayout) findViewById(R.id.nhisdk_plan_pick_item_btn);
        allItemBtn = (RelativeLayout) findViewById(R.id.nhisdk_plan_all_item_btn);
    }

    private void setEvent() {
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout sends the user back to LoginActivity without setting a result.
                IntentUtil.intentBackToLogin(activity, LoginActivity.class);
            }
        });

        pickItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防呆
                //防呆，防止存在多个资料档案，直接显示已经到达档案上限
                if (!MHB.checkFile()) {
                    // The return stops navigation, so the user stays on this screen after closing
                    // the dialog.
                    showDialog(getString(R.string.nhisdk_over_produce_number));
                    return;
                }
                //go to 查詢資料類別
                IntentUtil.intentStartToActivityResult(activity, DataProductionActivity.class, NEW_OPEN_PICK_ITEM_CODE);
            }
        });

        allItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防呆
                if (!MHB.checkFile()) {
                    showDialog(getString(R.string.nhisdk_over_produce_number));
                    return;
                }
                //go to 資料下載聲明
                DataUploadItem dataUploadItem = new DataUploadItem();
                // "Y" marks the request as covering all categories, and sub is null because no
                // individual category was chosen; with Gson's default settings the null field is
                // left out of the JSON.
                dataUploadItem.setsAllCtgy("Y");
                dataUploadItem.setSub(null);
                CustomLogUtil.i("PlanSelectActivity", "DataUploadItem = " + gson.toJson(dataUploadItem));
                Bundle bundle = new Bundle();
                // The payload travels as a JSON string under this bundle key, and the child
                // screen's result later returns under NEW_OPEN_ALL_ITEM_CODE.
                bundle.putString("sdkMedicalToFileProduction", gson.toJson(dataUploadItem));
                IntentUtil.intentBundleStartToActivityResult(activity, DataDownloadStatementActivity.class, bundle, NEW_OPEN_ALL_ITEM_CODE);
            }
        });
    }

    private void showDialog(String msg) {
        // Uses a null title and a single button whose click handler is empty, so pressing it just
        // closes the dialog.
        DialogUtil.dialogBuilder(activity, null, msg, getString(R.string.nhisdk_login_failed_check), new DialogUtil.OnItemClickListener() {
            @Override
            public void onItemClick() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //go to 資料下載聲明
        if (requestCode == NEW_OPEN_ALL_ITEM_CODE) {
            // A successful download statement leads to a choice: listener1 logs out and closes the
            // app, listener2 only dismisses the dialog and keeps the user here.
            if (resultCode == Activity.RESULT_OK) {

                DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomLogUtil.i(DataProductionDetailActivity.class, "按下登出");
                        dialog.dismiss();
                        // Dismisses the dialog before navigating so it is not left attached to an
                        // activity that is being closed.
                        IntentUtil.intentBackToLoginToCloseApp(activity, LoginActivity.class);
                    }
                };

                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomLogUtil.i(DataProductionDetailActivity.class, "按下繼續");
                        dialog.dismiss();
                    }
                };

                DialogUtil.showTwoButtonDialog(activity, null, getString(R.string.nhisdk_data_download_dialog_msg)
                        , getString(R.string.nhisdk_data_download_dialog_logout_app)
                        , getString(R.string.nhisdk_data_download_dialog_continue)
                        , listener1, listener2);

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // Starts empty so that a cancel that returns no extras leaves no message, and the
                // check below then shows no dialog.
                String timeoutRtnMsg = "";
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    timeoutRtnMsg = extras.getString("timeoutRtnMsg");
                }

                DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IntentUtil.intentBackToLogin(activity, LoginActivity.class);
                    }
                };

                // Only a returned timeout message produces a dialog, and its OK button goes back
                // to login; a plain cancel stays on this screen silently.
                if (!StringUtil.isEmpty(timeoutRtnMsg)){
                    DialogUtil.showOneButtonDialog(activity, null, timeoutRtnMsg, getString(R.string.nhisdk_data_production_dialog_ok), listner);
                }
            }

        } else if (requestCode == NEW_OPEN_PICK_ITEM_CODE) {
            //go to 查詢資料類別
            if (resultCode == Activity.RESULT_OK) {
                // Passes the pick flow's success on to whoever started this screen, then closes it
                // so the caller's onActivityResult can run.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
