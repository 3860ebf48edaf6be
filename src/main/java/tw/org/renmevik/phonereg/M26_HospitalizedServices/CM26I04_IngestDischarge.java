/*
 * Shows a form for one intake-and-output record of a hospitalized patient and sends it in either
 * add or modify mode. getBundleData picks the mode: if the extras hold a record under
 * "theInsDis4Modify", initUI fills the fields from it and sending goes through a confirmation
 * dialog and a background web-service call. Otherwise sending stamps the current date and time and
 * opens the patient logon screen. goM26I02Logon copies the non-blank fields into the static
 * theIngestDischarge, and doModifyData reads that object to build the confirmation text. A query
 * button opens the same logon screen with a different function ID for past records.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CIngestDischarge;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CM26Common;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSCNSIOREC;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

public class CM26I04_IngestDischarge extends CM26Base {
    private EditText edt_in_milk;
    private EditText edt_in_food;
    private EditText edt_in_water;
    private EditText edt_out_urine;
    private EditText edt_out_stool;
    private EditText edt_out_uristool;
    private EditText edt_out_vomit;
    private EditText edt_out_other;
    private EditText edt_in_drugwater;
    private EditText edt_out_urineLoss;
    private EditText edt_out_stoolLoss;

    /**
     * Rebuilt from the fields on every send press. It is public static, so it lives on after this
     * screen; in add mode it is still set when the logon screen starts.
     */
    public static CIngestDischarge theIngestDischarge; // 欲異動/新增, 所抓取的資料
    /**
     * Stays null in add mode. initUI, goM26I02Logon and the date/time choice all use this null
     * check to decide the mode.
     */
    private CIngestDischarge theIngestDischarge4modify = null; // 這次欲異動的資料

    /**
     * Filled from the extras only in modify mode, and passed to the web-service call. In add mode
     * they keep these empty-string values.
     */
    private String patNumber = "";
    private String idNumber = "";
    private String idType = "";
    private String brndat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i04_activity_ingest_discharge);
        getBundleData();
        initUI();
    }

    /**
     * Calls the base version first, so the base class can read its own extras before the modify
     * record is looked up.
     */
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = this.getIntent().getExtras();
        // All four patient strings are read only inside this branch, together with the record.
        if(bundle.containsKey("theInsDis4Modify")) {
            theIngestDischarge4modify = (CIngestDischarge) bundle.getSerializable("theInsDis4Modify");
            patNumber = bundle.getString("patNumber");
            idNumber = bundle.getString("idNumber");
            idType = bundle.getString("idType");
            brndat = bundle.getString("brndat");
        }
    }

    protected void initUI() {
        super.initUI();

        Button btn_send = (Button) findViewById(R.id.btn_m26i04_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM26I02Logon();
            }
        });

        Button btn_cancel = (Button) findViewById(R.id.btn_m26i04_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM26I04_IngestDischarge.this.finish();
            }
        });

        edt_in_milk = (EditText)findViewById(R.id.edt_m26i04_in_milk );
        edt_in_food = (EditText)findViewById(R.id.edt_m26i04_in_food );
        edt_in_water = (EditText)findViewById(R.id.edt_m26i04_in_water );
        edt_out_urine = (EditText)findViewById(R.id.edt_m26i04_out_urine );
        edt_out_stool = (EditText)findViewById(R.id.edt_m26i04_out_stool );
        edt_out_uristool = (EditText)findViewById(R.id.edt_m26i04_out_uristool );
        edt_out_vomit = (EditText)findViewById(R.id.edt_m26i04_out_vomit );
        edt_out_other = (EditText)findViewById(R.id.edt_m26i04_out_other );
        edt_in_drugwater = (EditText)findViewById(R.id.edt_m26i04_in_drugwater );
        edt_out_urineLoss = (EditText)findViewById(R.id.edt_m26i04_out_urineloss );
        edt_out_stoolLoss = (EditText)findViewById(R.id.edt_m26i04_out_stoolloss );

        // The "new record" description, the record date/time panel and the query button are
        // switched to opposite visibility in the two modes.
        TextView t = (TextView) findViewById(R.id.txt_m26i04_desc_4_new);
        LinearLayout layoutRecordInfo = (LinearLayout) findViewById(R.id.ll_m26i04_record_info);
        Button btnQuery = (Button) findViewById(R.id.btn_m26i04_query);

//      欲異動
        if(theIngestDischarge4modify != null) {
            edt_in_milk.setText(theIngestDischarge4modify.in_milk);
            edt_in_food.setText(theIngestDischarge4modify.in_food);
            edt_in_water.setText(theIngestDischarge4modify.in_water);
            edt_out_urine.setText(theIngestDischarge4modify.out_urine);
            edt_out_stool.setText(theIngestDischarge4modify.out_stool);
            edt_out_uristool.setText(theIngestDischarge4modify.out_uristool);
            edt_out_vomit.setText(theIngestDischarge4modify.out_vomit);
            edt_out_other.setText(theIngestDischarge4modify.out_other);
            edt_in_drugwater.setText(theIngestDischarge4modify.in_drugwater);
            edt_out_urineLoss.setText(theIngestDischarge4modify.out_urineLoss);
            edt_out_stoolLoss.setText(theIngestDischarge4modify.out_stoolLoss);

            t.setVisibility(View.GONE);
            layoutRecordInfo.setVisibility(View.VISIBLE);
            btnQuery.setVisibility(View.GONE); // 此頁不提供查詢過去的紀錄

            TextView recordDt = (TextView) findViewById(R.id.txt_m26i04_record_dt);
            // The stored date and time are reformatted for display, e.g. a tm of "0930" with
            // pattern "HHmm" is shown as "09:30".
            String showDt = CCommonAPI.strDateFormat(this, theIngestDischarge4modify.dat,"yyyyMMdd", "yyyy/MM/dd");
            String showTm = CCommonAPI.strDateFormat(this, theIngestDischarge4modify.tm,"HHmm", "HH:mm");
            recordDt.setText(showDt + " " + showTm);
            // In modify mode the send button is relabelled as a save. It still runs goM26I02Logon,
            // which then takes the modify branch.
            btn_send.setText(getString(R.string.m26i04_Modify_save));
        }
//        新增, 可以看歷史紀錄
        else {
            t.setVisibility(View.VISIBLE);
            layoutRecordInfo.setVisibility(View.GONE);
            btnQuery.setVisibility(View.VISIBLE);
        }
        // 查詢過去紀錄
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM26I02LogonQry();
            }
        });


        // Runs after the mode-specific setup.
        initFunctionTitle();
    }

    /**
     * Shown only in modify mode, after goM26I02Logon has filled theIngestDischarge with the edited
     * values. The HTML summary is built from that static object, so it must be set before this
     * runs.
     */
    private void doModifyData() {
        String strShow = CM26Common.buildIngestDischargeMessage(this, theIngestDischarge);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog title comes from the service picked on the function list screen, which is
        // held in a static field there.
        alertDialog.setTitle(CM26I01_FunctionList.theFunctionSelected.service_name);
        alertDialog.setMessage(Html.fromHtml(strShow, Html.FROM_HTML_MODE_LEGACY));
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doWSCNSIOREC_Real();
            }
        });

        // Cancel only closes the dialog. The user stays on the form with the edits kept and can
        // press send again.
        alertDialog.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * Runs the network call off the UI thread and shows the result back on the UI thread.
     */
    private void doWSCNSIOREC_Real(){
        // A one-element array is used because the anonymous thread and handler can only capture
        // effectively final locals. The array lets the worker write the result and the handler
        // read it.
        final boolean[] bWSOK = new boolean[1];

        // The progress dialog is kept in the base-class field myDialog so the handler can dismiss
        // it on both the failure path and the success path.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        // Created here on the UI thread, so handleMessage also runs on the UI thread, where the
        // dialogs can safely be shown.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On failure, the error text is read from the static strErrMsg left by the
                // web-service call, and the user stays on this form.
                if (!bWSOK[0]) {
                    CCommonAPI.showMessageDlg( CM26I04_IngestDischarge.this, "", CWSCNSIOREC.strErrMsg);
                    myDialog.dismiss();
                    return;
                }
                myDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CM26I04_IngestDischarge.this);
                alertDialog.setMessage("送出成功");
                alertDialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success, OK starts the function list with the same hospital, under
                        // the "hospital" and "hospitalName" keys.
                        Bundle data = new Bundle();
                        Intent intent = new Intent(CM26I04_IngestDischarge.this, CM26I01_FunctionList.class);
                        data.putString("hospital", hospitalID);
                        data.putString("hospitalName", hospitalName);
                        intent.putExtras(data);
                        CM26I04_IngestDischarge.this.startActivity(intent);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.create().show();
            }
        };

        // The result is written into bWSOK before sendEmptyMessage. This order means the handler
        // always sees the outcome of this call.
        new Thread() {
            public void run() {
                // 呼叫WService送出資料
                bWSOK[0] = CWSCNSIOREC.doWSCNSIOREC(hospitalID,
                                                    patNumber,
                                                    idNumber,
                                                    idType,
                                                    brndat);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    // 查詢過去紀錄
    private void goM26I02LogonQry() {
        Bundle data = new Bundle();
        Intent intent = new Intent(this, CCommonPatientLogon.class);
        data.putString("hospital", hospitalID);
        data.putString("hospitalID", hospitalID);
        data.putString("hospitalName", hospitalName);
        data.putString("theFunctionID", "IngestDischargeQry");
        intent.putExtras(data);
        CM26I04_IngestDischarge.this.startActivity(intent);
    }

    /**
     * A field counts only if its trimmed text is non-empty. Blank fields leave the matching member
     * of the new record unset. If all eleven fields are blank, nothing is sent and an error dialog
     * is shown.
     */
    private void goM26I02Logon() {

        boolean hasAtLeastOneCol = false;

        // A new object on each press, so values from an earlier attempt cannot carry over.
        theIngestDischarge = new CIngestDischarge();
        if(edt_in_milk.getText().toString().trim().length() > 0) {
            theIngestDischarge.in_milk = edt_in_milk.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_in_food.getText().toString().trim().length() > 0) {
            theIngestDischarge.in_food = edt_in_food.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_in_water.getText().toString().trim().length() > 0) {
            theIngestDischarge.in_water = edt_in_water.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_urine.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_urine = edt_out_urine.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_stool.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_stool = edt_out_stool.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_uristool.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_uristool = edt_out_uristool.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_vomit.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_vomit = edt_out_vomit.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_other.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_other = edt_out_other.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_in_drugwater.getText().toString().trim().length() > 0) {
            theIngestDischarge.in_drugwater = edt_in_drugwater.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_urineLoss.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_urineLoss = edt_out_urineLoss.getText().toString().trim();
            hasAtLeastOneCol = true;
        }
        if(edt_out_stoolLoss.getText().toString().trim().length() > 0) {
            theIngestDischarge.out_stoolLoss = edt_out_stoolLoss.getText().toString().trim();
            hasAtLeastOneCol = true;
        }

        // Stops here before any date is set or any screen is opened.
        if(!hasAtLeastOneCol) {
            CCommonAPI.showMessageDlg(this, "錯誤", "請輸入至少一欄位儲存");
            return;
        }


        // A modified record keeps its original date and time, so the change applies to the same
        // entry instead of creating a new one.
        if(theIngestDischarge4modify != null) { // 異動, 沿用原紀錄的日期時間
            theIngestDischarge.dat = this.theIngestDischarge4modify.dat;
            theIngestDischarge.tm = this.theIngestDischarge4modify.tm;
            doModifyData();
            return;
        }
        else { // 新增
            // A new record gets the device's current date and time as "yyyyMMdd" and "HHmm". The
            // two values come from separate Date objects.
            theIngestDischarge.dat = CCommonAPI.dateFormat(new Date(), "yyyyMMdd");
            theIngestDischarge.tm = CCommonAPI.dateFormat(new Date(), "HHmm");

            Bundle data = new Bundle();
            Intent intent = new Intent(this, CCommonPatientLogon.class);
            // The JSON form is only written to the debug log. The record itself is not put into
            // the intent extras.
            String sRoomInfosJSON = new Gson().toJson(theIngestDischarge);

            CCommonAPI.DLog("JSON",sRoomInfosJSON);

            // The hospital ID is put under both "hospital" and "hospitalID".
            data.putString("hospital", hospitalID);
            data.putString("hospitalID", hospitalID);
            data.putString("hospitalName", hospitalName);
            // The function ID tells the logon screen that an intake/output record is waiting to be
            // sent.
            data.putString("theFunctionID", "IngestDischarge");
            intent.putExtras(data);
            CM26I04_IngestDischarge.this.startActivity(intent);
        }
    }
}
