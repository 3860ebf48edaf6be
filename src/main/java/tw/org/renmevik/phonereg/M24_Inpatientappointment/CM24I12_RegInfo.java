/*
 * Shows one inpatient registration record passed in the extras, and offers an edit button only
 * when its STS is "Y". A worker thread fetches bed class descriptions for the record's LOC and
 * INSUID into alBedInfo1. On success, the main-thread handler calls initBedData, which turns each
 * character of BEDNOCLSSEQ into a numbered line naming that bed class.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatBedInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CWS35_3157E61_BedInfo;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24I12_RegInfo extends CM24Base {
    // Intent data
    private String theNext = "";
    /**
     * The single record chosen on the list screen; it supplies every displayed field and the bed
     * preference string.
     */
    private CInPatInfo myInPatCanReg;

    // ws bed data
    private ArrayList<CInPatBedInfo> alBedInfo1;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the m24i04 confirmation layout; initUI hides its edit section and sets a query
        // title.
        setContentView(R.layout.m24i04_activity_reg_confirm);

        getBundlgData();
        initUI();
        // get 3157E61 BedInfo
        getWS35_3157E61_BedInfo();
    }

    /**
     * get bundle data
     */
    private void getBundlgData() {
        // get bundle data
        final Bundle bundle =  getIntent().getExtras();
        this.hospitalID =  bundle.getString("hospitalID");
        this.hospitalName =  bundle.getString("hospitalName");
        this.theNext =  bundle.getString("theNext");
        this.myInPatCanReg = (CInPatInfo) bundle.getSerializable("InPatInfo");
    }

    @Override
    protected void initUI() {
        setTitleBack();
        // 初始化資料
        ((TextView)findViewById(R.id.txt_m24i04_name)).setText(myInPatCanReg.NAME);
        ((TextView)findViewById(R.id.txt_m24i04_locnm)).setText(myInPatCanReg.LOCNM);
        ((TextView)findViewById(R.id.txt_m24i04_dptnm)).setText(myInPatCanReg.DPTNM);
        ((TextView)findViewById(R.id.txt_m24i04_drcnm)).setText(myInPatCanReg.DRCNM);
        ((TextView)findViewById(R.id.txt_m24i04_peaddatseqfst)).setText(myInPatCanReg.PEADDATSEQFST);
        ((TextView)findViewById(R.id.txt_m24i04_tel)).setText(myInPatCanReg.TEL);
        // 編輯
        final LinearLayout ll = findViewById(R.id.ll_m24i04_edit);
        // The edit section of the shared layout is hidden on this screen.
        ll.setVisibility(View.GONE);
        // 可編輯
        final Button btn_m24i12_edit = findViewById(R.id.btn_m24i12_edit);
        // The edit button is shown and wired only when STS equals "Y"; otherwise it keeps the
        // visibility set in the layout.
        if (myInPatCanReg.STS.equals("Y")) {
            btn_m24i12_edit.setVisibility(View.VISIBLE);
            btn_m24i12_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goM24I03Detail();
                }
            });
        }
        // title
        ((TextView)findViewById(R.id.txt_m24i04_title)).setText("住院登記查詢");
    }

    /**
     * 前往編輯
     */
    private void goM24I03Detail() {
        // go next activity
        final Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);          // 醫院 id
        bundle.putString("hospitalName", hospitalName);      // 醫院 name
        bundle.putString("theType", "E");        // 是否可編輯
        bundle.putString("theNext", theNext);      // 下一個動作
        // Hands the same record on to CM24I03_RegDetail along with the type flag and theNext.
        bundle.putSerializable("InPatInfo", myInPatCanReg);
        // 更新電話
        final Intent intent = new Intent(this, CM24I03_RegDetail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * init bed data
     */
    private void initBedData() {
        // 病床資料初始化
        final String bedData = myInPatCanReg.BEDNOCLSSEQ;
        // Each character of BEDNOCLSSEQ is looked up as a bed ID in alBedInfo1.
        String strDesc = "";
        // Numbering uses the character's position in the string, not a count of matches. For
        // example, "3x1", where only IDs 3 and 1 exist, gives "1、<desc of 3>" and "3、<desc of 1>",
        // so an unmatched character leaves a gap.
        for (int i=0; i<bedData.length(); i++) {
            final String bed = bedData.substring(i, i+1);
            CCommonAPI.DLog("strBed", bed);
            // The inner loop does not break, so duplicate IDs in alBedInfo1 would add one line
            // each.
            for (int j=0; j<alBedInfo1.size(); j++) {
                final CInPatBedInfo theBed = alBedInfo1.get(j);
                if (bed.equals(theBed.ID)) {
                    if (!strDesc.equals(""))
                        strDesc += "\n";
                    strDesc += String.valueOf(i+1) + "、" + theBed.DESC;
                }
            }
        }
        ((TextView)findViewById(R.id.txt_m24i04_bednoclsseq_name)).setText(strDesc);
    }

    /**
     * Get -WS_3157E61
     */
    private void getWS35_3157E61_BedInfo() {
        if (myDialog == null) {
            myDialog = ProgressDialog.show(this, "", "[WS35_3157E21]" + getString(R.string.loading), true);
        }
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 處理訊息
                // dismiss
                myDialog.dismiss();

                // initBedData runs only when the static error ID is empty; on error the bed
                // description is left blank.
                if (!CWS35_3157E61_BedInfo.strErrorID.equals("")) { // 回傳錯誤
                    CCommonAPI.showMessageDlg(CM24I12_RegInfo.this, "", CWS35_3157E61_BedInfo.strErrMsg);
                    myDialog.dismiss();
                } else {    // success
                    // init bed data
                    initBedData();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The worker assigns alBedInfo1 before posting, and initBedData reads it only
                // after the message, on the main thread.
                alBedInfo1 = CWS35_3157E61_BedInfo.getWS35_3157E61_BedInfo(hospitalID, myInPatCanReg.LOC, myInPatCanReg.INSUID);
                handler.sendEmptyMessage(0); // 執行耗時的方法之後发消息
            }
        }.start();
    }
}
