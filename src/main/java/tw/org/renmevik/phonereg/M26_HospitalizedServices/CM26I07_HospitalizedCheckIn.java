/*
 * An Android screen that looks up a patient's pending hospital admission and lets the patient
 * check in. In onCreate it reads the hospital and patient identifiers from the launching intent,
 * builds the views with the message and success panels hidden, and then starts the admission query
 * on a worker thread. A Handler receives an empty message when the query ends, then fills the
 * patient panel from the first returned record or shows an error. The check-in button sends fields
 * of that same first record to a second service, also off the UI thread, and switches the screen
 * to a success or error state. Both services report failure through a static strErrMsg, which each
 * handler reads after the worker posts back.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSREturn_WS35_3157E32;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSReturn_WS35_3157E31;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWS35_3157E31_Hospitalized_Qry;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWS35_3157E32_CheckIn;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

/**
 * 住院服務-登記住院
 */
public class CM26I07_HospitalizedCheckIn extends CM26Base {
    private LinearLayout ll_information;
    private LinearLayout ll_patient_info;
    private LinearLayout ll_ok;
    private ImageView imgInfoIcon;
    private TextView txtErrMSg;
    private TextView txtName;
    private TextView txtBIRTHDAY;
    private TextView txtINSUNM;
    private TextView txtLOCNM;
    private TextView txtDPTNM;
    private TextView txtDRCNM;
    private TextView txtPEADDATSEQFST;
    private TextView txtBEDNO;
    private TextView txtBEDFEE;

    private Button btnCheckIn;
    private Button btnCancel;
    private Button btnFinish;

    private String hospitalID = "";
    private String pid = "";
    private String idType = "";
    private String brndat = "";
    /**
     * Records from the admission query. Only index 0 is used, both for the display and as the
     * source of the check-in request.
     */
    private ArrayList<CWSReturn_WS35_3157E31> theCheckInInfoAry;
    /**
     * Holds the check-in service's reply. Success is judged from CWS35_3157E32_CheckIn.strErrMsg,
     * not from this list.
     */
    private ArrayList<CWSREturn_WS35_3157E32> theCheckInInfoResultAry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i07_hospitalized_checkin);
        // Bundle data is read before getCheckInData because the query thread passes hospitalID,
        // pid, idType and brndat. initUI runs first so the handler finds its views already bound.
        getBundleData();
        initUI();
        getCheckInData();
    }

    @Override
    protected void getBundleData() {
        // Logs the entry point with a class and method name. The name comes from an anonymous
        // class, whose getEnclosingMethod resolves to getBundleData.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        // The screen expects to be started with extras. If there are none, getExtras returns null
        // and the next line throws.
        Bundle getData = getIntent().getExtras();
        hospitalID = getData.getString("hospitalID");
        // hospitalName is not declared in this class, so it comes from CM26Base. goMain passes it
        // on again.
        hospitalName = getData.getString("hospitalName");
        pid = getData.getString("pid");
        idType = getData.getString("idType");
        brndat = getData.getString("brndat");
        CCommonAPI.DLog("hospitalID", hospitalID);
        CCommonAPI.DLog("pid", pid);
        CCommonAPI.DLog("idType", idType);
        CCommonAPI.DLog("brndat", brndat);
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    @Override
    protected void initUI() {
        super.initUI();
        initFunctionTitle();

        ll_information = findViewById(R.id.ll_m26i07_information);
        // Both panels start hidden. The query handler shows the message panel only on an error or
        // an empty result, and the success panel is not shown by any code here.
        ll_information.setVisibility(View.GONE);
        ll_ok = findViewById(R.id.ll_m26i07_ok);
        ll_ok.setVisibility(View.GONE);

        txtErrMSg = findViewById(R.id.lbl_m26i07_error_msg);
        txtName = findViewById(R.id.txt_m26i07_name);
        txtBIRTHDAY = findViewById(R.id.txt_m26i07_birthday);
        txtINSUNM = findViewById(R.id.txt_m26i07_patient_type);
        txtLOCNM = findViewById(R.id.txt_m26i07_locnm);
        txtDPTNM = findViewById(R.id.txt_m26i07_dptnm);
        txtDRCNM = findViewById(R.id.txt_m26i07_drcnm);
        txtPEADDATSEQFST = findViewById(R.id.txt_m26i07_peaddatseqfst);
        txtBEDNO = findViewById(R.id.txt_m26i07_bednm);
        txtBEDFEE = findViewById(R.id.txt_m26i07_bedfee);
        ll_patient_info = findViewById(R.id.ll_m26i07_patient_info);

        imgInfoIcon = findViewById(R.id.img_m26i07_icon);

        btnCheckIn = findViewById(R.id.btn_m26i07_checkin);
        // Check-in issues a second service call built from the first query record.
        btnCheckIn.setOnClickListener(v -> {
            doCheckIn();
        });

        btnCancel = findViewById(R.id.btn_m26i07_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes this activity, returning to whatever screen is below it in
                // the back stack.
                finish();
            }
        });

        btnFinish = findViewById(R.id.btn_m26i07_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
    }

    @Override
    protected void initFunctionTitle() {
        final View titleView;
        TextView theTitleTextView;

        titleView = findViewById(R.id.inc_bar_header);
        theTitleTextView = titleView.findViewById(R.id.txt_header_title);
        theTitleTextView.setText(getString(R.string.m26i07_title));
    }

    private void getCheckInData() {
        // A dialog is created only if myDialog, a field from the base class, is still null.
        if (myDialog == null) {
            myDialog = ProgressDialog.show(this, "",  "[1]" + getString(R.string.loading), true);
        }

        // The Handler is built on the UI thread during onCreate, so handleMessage runs there and
        // may update views. The worker thread only sends message 0.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                CCommonAPI.DLog("strErrMsg", CWS35_3157E31_Hospitalized_Qry.strErrMsg);
                // The button is hidden before branching so that it stays hidden on every error
                // path. It reappears only after a record has been shown.
                final Button btnCI = findViewById(R.id.btn_m26i07_checkin);
                btnCI.setVisibility(View.GONE);
                // A non-empty static error text from the query service means the call failed, and
                // that text is shown as is in the message panel.
                if (!CWS35_3157E31_Hospitalized_Qry.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    ll_information.setVisibility(View.VISIBLE);
                    ll_patient_info.setVisibility(View.GONE);
                    imgInfoIcon.setImageDrawable(getDrawable(R.drawable.icon_err));
                    txtErrMSg.setText(CWS35_3157E31_Hospitalized_Qry.strErrMsg);
                } else {
                    myDialog.dismiss();
                    // With no error, the first record fills the patient panel. For example, with
                    // two admissions returned, only the first is displayed and checked in.
                    if (theCheckInInfoAry.size() > 0) {
                        CWSReturn_WS35_3157E31 result = theCheckInInfoAry.get(0);
                        txtName.setText(result.NAME);
                        txtBIRTHDAY.setText(result.BIRTHDAY);
                        txtINSUNM.setText(result.INSUNM);
                        txtLOCNM.setText(result.LOCNM);
                        txtDPTNM.setText(result.DPTNM);
                        txtDRCNM.setText(result.DRCNM);
                        txtPEADDATSEQFST.setText(result.PEADDATSEQFST);
                        txtBEDNO.setText(result.BEDNO);
                        txtBEDFEE.setText(result.BEDFEE);
                        btnCI.setVisibility(View.VISIBLE);
                    } else { // 沒有資料，顯示錯誤訊息到畫面上
                        // An empty result is reported with this fixed code, combined with the
                        // localized no-data text by genWSSysErrMsg.
                        String strErrCode = "WS026031";
                        ll_information.setVisibility(View.VISIBLE);
                        imgInfoIcon.setImageDrawable(getDrawable(R.drawable.icon_err));
                        ll_patient_info.setVisibility(View.GONE);
                        txtErrMSg.setText(CWebServiceBase.genWSSysErrMsg(getString(R.string.common_no_data), strErrCode));
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The network call runs off the main thread. The list is assigned before
                // sendEmptyMessage, so the handler reads the filled list.
                theCheckInInfoAry = CWS35_3157E31_Hospitalized_Qry.doWS34_3157E31(hospitalID, pid, idType, brndat);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void doCheckIn() {
        // Unlike the query, this also shows a dialog when the existing one has already been
        // dismissed. By the time the user taps check-in, the first dialog has usually closed.
        if (myDialog == null || !myDialog.isShowing()) {
            myDialog = ProgressDialog.show(this, "", "[1]" + getString(R.string.loading), true);
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                String strCheckInFinish = getString(R.string.m26i07_checkin_finish);
                CCommonAPI.DLog("strErrMsg", CWS35_3157E32_CheckIn.strErrMsg);
                // Every panel and button is hidden first, and then the outcome decides which
                // single button reappears: Finish after success, Cancel after failure.
                ll_patient_info.setVisibility(View.GONE);
                btnFinish.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnCheckIn.setVisibility(View.GONE);
                ll_information.setVisibility(View.VISIBLE);
                myDialog.dismiss();
                // An empty strErrMsg from the check-in service counts as success and shows the
                // localized completion text.
                if (CWS35_3157E32_CheckIn.strErrMsg.equals("")) {
                    imgInfoIcon.setImageDrawable(getDrawable(R.drawable.icon_ok));
                    txtErrMSg.setText(strCheckInFinish);
                    btnFinish.setVisibility(View.VISIBLE);
                } else {
                    imgInfoIcon.setImageDrawable(getDrawable(R.drawable.icon_err));
                    txtErrMSg.setText(CWS35_3157E32_CheckIn.strErrMsg);
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Uses the same first record that is on screen, passing its LOC, CHTNO, DPT, DRID,
                // PEADDAT and BEDNO fields with the hospital ID.
                CWSReturn_WS35_3157E31 result = theCheckInInfoAry.get(0);
                theCheckInInfoResultAry = CWS35_3157E32_CheckIn.doWS35_3157E32(hospitalID, result.LOC, result.CHTNO, result.DPT, result.DRID, result.PEADDAT, result.BEDNO);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void goMain() {
        // The main menu receives the hospital under the key "hospital", not the "hospitalID" key
        // this screen reads. This activity is not finished here, so it stays in the back stack.
        Bundle moveBundle = new Bundle();
        moveBundle.putString("hospital", hospitalID);
        moveBundle.putString("hospitalName", hospitalName);
        Intent goMain = new Intent(CM26I07_HospitalizedCheckIn.this, CM999I01_MainMenu.class);
        goMain.putExtras(moveBundle);
        startActivity(goMain);
    }
}
