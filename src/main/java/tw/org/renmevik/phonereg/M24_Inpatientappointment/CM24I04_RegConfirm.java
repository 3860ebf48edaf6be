/*
 * Shows a summary of the CPatRegData built by the previous screen and submits it as an inpatient
 * registration. onCreate reads the extras, then fills the labels, including a numbered list of the
 * chosen bed classes. OK runs doReg, which calls the registration web service on a background
 * thread. On success it shows a completion dialog that cannot be cancelled, and its button opens
 * CM24I05_ContractInfo with the same data.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatBedInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CPatRegData;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CWS35_3157E23_InPatReg;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24I04_RegConfirm extends CM24Base {
    private String theType;
    private CPatRegData theRegData = new CPatRegData();
    private String theNext = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i04_activity_reg_confirm);

        getBundlgData();
        initUI();
    }

    @Override
    protected void initUI() {
        setTitleBack();

        ((TextView) findViewById(R.id.txt_m24i04_name)).setText(theRegData.theInPatInfo.NAME);
        ((TextView) findViewById(R.id.txt_m24i04_locnm)).setText(theRegData.theInPatInfo.LOCNM);
        ((TextView) findViewById(R.id.txt_m24i04_dptnm)).setText(theRegData.theInPatInfo.DPTNM);
        ((TextView) findViewById(R.id.txt_m24i04_drcnm)).setText(theRegData.theInPatInfo.DRCNM);
        ((TextView) findViewById(R.id.txt_m24i04_peaddatseqfst)).setText(theRegData.theInPatInfo.PEADDATSEQFST);
        ((TextView) findViewById(R.id.txt_m24i04_tel)).setText(theRegData.theInPatInfo.TEL);


        // Numbers the bed classes in preference order, one per line. For example, DESC values A
        // and B give "1、A\n2、B"; an empty list gives an empty label.
        String strBedName = "";
        for (int i = 0; i < theRegData.InPatBedInfo.size(); i++) {
            CInPatBedInfo theInPatBedInfo = theRegData.InPatBedInfo.get(i);
            if (!strBedName.equals("")) {
                strBedName += "\n";
            }
            strBedName += (i + 1) + "、" + theInPatBedInfo.DESC;
        }
        ((TextView) findViewById(R.id.txt_m24i04_bednoclsseq_name)).setText(strBedName);


        ((Button) findViewById(R.id.btn_m24i04_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReg();
            }
        });
        ((Button) findViewById(R.id.btn_m24i04_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doReg() {
        // A new progress dialog is created unless one is already showing.
        if (myDialog == null || !myDialog.isShowing()) {
            myDialog = ProgressDialog.show(this, "", "[WS35_3157E23]" + getString(R.string.loading), true);
        }

        final Handler mHandlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // Errors come back through static fields on the web-service class. On failure, the
                // message is shown and the user stays on this screen to retry.
                if (!CWS35_3157E23_InPatReg.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM24I04_RegConfirm.this, "", CWS35_3157E23_InPatReg.strErrMsg);
                    myDialog.dismiss();
                    return;
                }


                goM24I05Contract();
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Joins the bed IDs in preference order, for example "3" then "1" gives "31". This
                // is the per-character sequence that CM24I03_RegDetail reads back from
                // BEDNOCLSSEQ.
                String strBedSeq = "";
                for (int i = 0; i < theRegData.InPatBedInfo.size(); i++) {
                    strBedSeq += theRegData.InPatBedInfo.get(i).ID;
                }
                CCommonAPI.DLog("strBedSeq", strBedSeq);
                CWS35_3157E23_InPatReg.doWS35_3157E23_InPatReg(hospitalID, theRegData.theInPatInfo.LOC, theRegData.theInPatInfo.CHTNO, theRegData.theInPatInfo.DPT, theRegData.theInPatInfo.DRID, theRegData.theInPatInfo.PEADDATSEQFST, theRegData.theInPatInfo.TEL, strBedSeq, theRegData.dtksecmk, theRegData.unsex, theRegData.ltdpt, theRegData.ltdrid, theRegData.extins);
                mHandlder.sendEmptyMessage(0);
            }
        }.start();
    }

    private void goM24I05Contract() {
        // A one-element array lets the anonymous listener clear the dialog reference, because a
        // captured local must be effectively final.
        final AlertDialog[] mAlertDialog = new AlertDialog[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("完成");
        builder.setMessage("住院預約登記完成");
        builder.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog[0] = null;

                dogoM24I05Contract();
            }
        });
        // With cancelling turned off, the button is the only way to close the dialog, so the user
        // always goes on to the contract screen.
        builder.setCancelable(false);
        mAlertDialog[0] = builder.create();
        mAlertDialog[0].show();
    }

    private void dogoM24I05Contract() {
        Bundle mBundle = new Bundle();
        mBundle.putString("hospitalID", hospitalID);
        mBundle.putString("hospitalName", hospitalName);
        mBundle.putString("theType", theType);
        mBundle.putString("theNext", theNext);
        mBundle.putSerializable("theRegData", theRegData);

        Intent mIntent = new Intent(this, CM24I05_ContractInfo.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    private void getBundlgData() {
        // Reads the keys that CM24I03_RegDetail puts in its intent; theRegData must be present,
        // because initUI reads it straight away.
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        theNext = bundle.getString("theNext");
        theType = bundle.getString("theType");
        theRegData = (CPatRegData) bundle.getSerializable("theRegData");
    }
}
