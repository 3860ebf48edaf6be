/*
 * Shows how far a hospital-service request has progressed, using three arrow segments and one
 * arrow head. The status text passed under "Txt" is compared with three string resources. The
 * matching step decides how many body segments are shown and which head ends the arrow. The
 * confirm button goes back to the function list with the same hospital.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I06_Status extends CM26Base {
    /**
     * Replaced by the "Txt" extra in getBundleData, so it is no longer the empty string by the
     * time initUI compares it.
     */
    private String strTxt = ""; // 上一頁傳過來的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i06_activity_status);
        getBundleData();
        initUI();
    }

    /**
     * Reads the hospital fields from "hospitalID" and "hospitalName" and the status text from
     * "Txt", without calling the base version.
     */
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        strTxt = bundle.getString("Txt");
        CCommonAPI.DLog("hospitalID", ""+hospitalID);
        CCommonAPI.DLog("hospitalName", ""+hospitalName);
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }

    protected void initUI() {
        super.initUI();
        initFunctionTitle();

        TextView txtStatus_01 = (TextView) findViewById(R.id.txt_m26i06_status_01);
        TextView txtStatus_02 = (TextView) findViewById(R.id.txt_m26i06_status_02);
        TextView txtStatus_03 = (TextView) findViewById(R.id.txt_m26i06_status_03);

        ImageView imgArrowHead_01 = (ImageView) findViewById(R.id.img_m26i06_arrow_head_01);
        ImageView imgArrowHead_02 = (ImageView) findViewById(R.id.img_m26i06_arrow_head_02);
        ImageView imgArrowHead_03 = (ImageView) findViewById(R.id.img_m26i06_arrow_head_03);

        ImageView imgArrowBody_01 = (ImageView) findViewById(R.id.img_m26i06_arrow_body_01);
        ImageView imgArrowBody_02 = (ImageView) findViewById(R.id.img_m26i06_arrow_body_02);
        ImageView imgArrowBody_03 = (ImageView) findViewById(R.id.img_m26i06_arrow_body_03);

        // Every arrow part is hidden first, so a status text matching none of the three resources
        // shows no arrow at all.
        imgArrowHead_01.setVisibility(View.GONE);
        imgArrowHead_02.setVisibility(View.GONE);
        imgArrowHead_03.setVisibility(View.GONE);

        imgArrowBody_01.setVisibility(View.GONE);
        imgArrowBody_02.setVisibility(View.GONE);
        imgArrowBody_03.setVisibility(View.GONE);

        CCommonAPI.DLog("strTxt", ""+strTxt);

        // Each later step shows all earlier body segments plus its own, and only its own head. For
        // example, status 02 shows bodies 01 and 02 with head 02.
        if(strTxt.equals(this.getString(R.string.m26_status_01))) {
            imgArrowBody_01.setVisibility(View.VISIBLE);
            imgArrowHead_01.setVisibility(View.VISIBLE);
        }
        else if(strTxt.equals(this.getString(R.string.m26_status_02))) {
            imgArrowBody_01.setVisibility(View.VISIBLE);
            imgArrowBody_02.setVisibility(View.VISIBLE);
            imgArrowHead_02.setVisibility(View.VISIBLE);
        }
        else if(strTxt.equals(this.getString(R.string.m26_status_03))) {
            imgArrowBody_01.setVisibility(View.VISIBLE);
            imgArrowBody_02.setVisibility(View.VISIBLE);
            imgArrowBody_03.setVisibility(View.VISIBLE);
            imgArrowHead_03.setVisibility(View.VISIBLE);
        }

        Button btn_send = (Button) findViewById(R.id.btn_m26i06_sure);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM26I01FunctionList();
            }
        });
    }

    /**
     * The hospital ID is sent under "hospital", as when the intake/output screen returns to the
     * function list.
     */
    private void goM26I01FunctionList() {
        Bundle data = new Bundle();
        Intent intent = new Intent(CM26I06_Status.this, CM26I01_FunctionList.class);
        data.putString("hospital", hospitalID);
        data.putString("hospitalName", hospitalName);
        intent.putExtras(data);
        CM26I06_Status.this.startActivity(intent);
    }
}
