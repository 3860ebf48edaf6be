/*
 * Lets the user pick a bed class and an optional add-on item, then moves on to the patient logon
 * screen. Pressing send runs getBednoclsSeq, which requires a bed class and saves both choices in
 * public static fields. Only when that succeeds is the logon screen started with function ID
 * "BedUpgrade".
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

public class CM26I05_BedUpgrade extends CM26Base {
    private RadioButton rBed1;
    private RadioButton rBed2;
    private RadioButton rBed3;
    private RadioButton rBed2_1;
    private RadioButton rBed2_2;
    private RadioButton rBed2_3;

    /**
     * Set only after a successful check. If the check fails, any value from an earlier visit is
     * left unchanged.
     */
    public static String bednoclsseq; // 房品等級代號, 值: 1,2,3,
    public static String bednoclsseq2; // 房品附帶的項目代號, 值: 1,2,3 或空字串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i05_bed_upgrade);
        getBundleData();
        initUI();
    }

    /**
     * Does not call the base getBundleData. It reads the hospital fields itself from the
     * "hospitalID" key, with debug log lines at the start and end.
     */
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        CCommonAPI.DLog("hospitalID", ""+hospitalID);
        CCommonAPI.DLog("hospitalName", ""+hospitalName);
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }

    protected void initUI() {
        super.initUI();

        rBed1 = (RadioButton) findViewById(R.id.r_m26i05_room_1);
        rBed2 = (RadioButton) findViewById(R.id.r_m26i05_room_2);
        rBed3 = (RadioButton) findViewById(R.id.r_m26i05_room_3);

        rBed2_1 = (RadioButton) findViewById(R.id.r_m26i05_room_2_1);
        rBed2_2 = (RadioButton) findViewById(R.id.r_m26i05_room_2_2);
        rBed2_3 = (RadioButton) findViewById(R.id.r_m26i05_room_2_3);

        // 送出
        Button btn_send = (Button) findViewById(R.id.btn_m26i05_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM26I02Logon();
            }
        });

        Button btn_cancel = (Button) findViewById(R.id.btn_m26i05_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM26I05_BedUpgrade.this.finish();
            }
        });

        initFunctionTitle();
    }

    // 取得房品等級代號
    private boolean getBednoclsSeq () {
        // Each radio button is checked in turn and the later one wins. If both rBed2 and rBed3
        // report checked, the result is "3".
        String ret="";
        if(rBed1.isChecked()) ret="1";
        if(rBed2.isChecked()) ret="2";
        if(rBed3.isChecked()) ret="3";

        // With no bed class chosen, an error dialog is shown and false returned, so goM26I02Logon
        // stops before opening the logon screen.
        if(ret.equals("")) {
            CCommonAPI.showMessageDlg(this, "錯誤", "請至少選擇一床位等級");
            return false;
        }

        bednoclsseq = ret;
        // The add-on choice is optional. With none checked, bednoclsseq2 becomes the empty string,
        // not null.
        String t="";
        if(rBed2_1.isChecked()) t="1";
        if(rBed2_2.isChecked()) t="2";
        if(rBed2_3.isChecked()) t="3";

        bednoclsseq2 = t;
        return true; // has value
    }

    /**
     * Both static codes must be set before the logon screen starts, so the check comes first.
     */
    private void goM26I02Logon() {
        if(!getBednoclsSeq()) return;

        Bundle data = new Bundle();
        Intent intent = new Intent(this, CCommonPatientLogon.class);
        // Only "hospital" is sent here, not "hospitalID", unlike the logon calls in the
        // intake/output screen.
        data.putString("hospital", hospitalID);
        data.putString("hospitalName", hospitalName);
        data.putString("theFunctionID", "BedUpgrade");
        intent.putExtras(data);
        CM26I05_BedUpgrade.this.startActivity(intent);
    }
}
