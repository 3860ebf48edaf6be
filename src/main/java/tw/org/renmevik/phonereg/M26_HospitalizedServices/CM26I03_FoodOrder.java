/*
 * Activity where the patient ticks dietary options, sixteen check boxes set out as A/B pairs for
 * eight kinds, and sends them on to patient logon. initUI binds the boxes and the send and cancel
 * buttons. Send calls goCommonPatientLogon, which turns the boxes into a JSON object string with
 * genJson and stores it in the static inputList. Only when at least one box is ticked does it
 * start CCommonPatientLogon with the hospital and the function id "FoodOrder". The selection
 * itself travels through inputList, not through the intent extras.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

public class CM26I03_FoodOrder extends CM26Base{
    /**
     * These are bound in initUI, and genJson reads every one of them, so genJson may only run
     * after initUI.
     */
    private CheckBox chknorestrict_A, chknorestrict_B, chkamvege_A, chkamvege_B, chkalldyvege_A, chkalldyvege_B,chknonbeef_A,
            chknonbeef_B, chknonpork_A, chknonpork_B, chknonseaf_A, chknonseaf_B, chknonmilk_A, chknonmilk_B, chkpregnant_A, chkpregnant_B;

    /**
     * This field is static, so the JSON stays readable after this activity starts the next screen.
     * It is overwritten on each send, with "" when nothing is ticked.
     */
    public static  String inputList;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView( R.layout.m26i03_activity_foodorder );
        // getBundleData is inherited and runs before initUI, so the hospital fields are set before
        // any button can forward them.
        this.getBundleData();
        this.initUI();
    }

    protected  void initUI(){
        super.initUI();
        chknorestrict_A = (CheckBox)this.findViewById(R.id.chk_m26i03_norestrict_a);
        chknorestrict_B = (CheckBox)this.findViewById(R.id.chk_m26i03_norestrict_b);
        chkamvege_A = (CheckBox)this.findViewById(R.id.chk_m26i03_amvege_a);
        chkamvege_B = (CheckBox)this.findViewById(R.id.chk_m26i03_amvege_b);
        chkalldyvege_A = (CheckBox)this.findViewById(R.id.chk_m26i03_alldyvege_a);
        chkalldyvege_B = (CheckBox)this.findViewById(R.id.chk_m26i03_alldyvege_b);
        chknonbeef_A = (CheckBox)this.findViewById(R.id.chk_m26i03_nonbeef_a);
        chknonbeef_B = (CheckBox)this.findViewById(R.id.chk_m26i03_nonbeef_b);
        chknonpork_A = (CheckBox)this.findViewById(R.id.chk_m26i03_nonpork_a);
        chknonpork_B = (CheckBox)this.findViewById(R.id.chk_m26i03_nonpork_b);
        chknonseaf_A = (CheckBox)this.findViewById(R.id.chk_m26i03_nonseaf_a);
        chknonseaf_B = (CheckBox)this.findViewById(R.id.chk_m26i03_nonseaf_b);
        chknonmilk_A = (CheckBox)this.findViewById(R.id.chk_m26i03_nonmilk_a);
        chknonmilk_B = (CheckBox)this.findViewById(R.id.chk_m26i03_nonmilk_b);
        chkpregnant_A = (CheckBox)this.findViewById(R.id.chk_m26i03_pregnant_a);
        chkpregnant_B = (CheckBox)this.findViewById(R.id.chk_m26i03_pregnant_b);

        Button btnSend = (Button)this.findViewById(R.id.btn_m26i03_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press rebuilds the JSON from the current box states, so a later press
                // replaces an earlier selection.
                goCommonPatientLogon();

            }
        });

        Button btnCancel = (Button)this.findViewById(R.id.btn_m26i03_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the previous screen without building or storing any
                // selection.
                finish();
            }
        });

        this.initFunctionTitle();
    }

    private void goCommonPatientLogon(){
        inputList = genJson();
        // An empty result means no box was ticked. The user sees an error dialog, stays on this
        // screen, and no logon screen opens.
        if(inputList.equals("")){
            CCommonAPI.showMessageDlg(CM26I03_FoodOrder.this, "錯誤", "請至少選擇一項資訊");
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM26I03_FoodOrder.this, CCommonPatientLogon.class);
        // The hospital id goes under "hospital", not "hospitalID", and the function id is fixed to
        // "FoodOrder" whatever entry opened this screen.
        bundle.putString("hospital", this.hospitalID);
        bundle.putString("hospitalName", this.hospitalName);
        bundle.putString("theFunctionID", "FoodOrder");

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Runs the same empty-selection check as goCommonPatientLogon, but opens CM26I02_Logon and
     * passes the hospital id under "hospitalID".
     */
    private void goM26I02Logon(){
        inputList = genJson();
        if(inputList.equals("")) {
            CCommonAPI.showMessageDlg(CM26I03_FoodOrder.this, "錯誤", "請至少選擇一項資訊");
            return;
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM26I03_FoodOrder.this,  CM26I02_Logon.class);

        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    // Builds the Y/N selection JSON; returns "" when nothing is checked
    private String genJson(){
        String strJson = "";
        // This flag turns true as soon as any box is ticked. Unticked boxes still add an "N"
        // entry, so all sixteen keys always appear.
        boolean hasAny = false;
        if(chknorestrict_A.isChecked()){
            // The first pair has no leading comma and every later pair begins with one, so the
            // pairs form a valid member list once the braces are added.
            strJson = "\"norestrict_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson = "\"norestrict_A\":\"N\"";
        }
        if(chknorestrict_B.isChecked()){
            strJson += ",\"norestrict_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"norestrict_B\":\"N\"";
        }

        if(chkamvege_A.isChecked()) {
            strJson += ",\"amvege_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"amvege_A\":\"N\"";
        }
        if(chkamvege_B.isChecked()) {
            strJson += ",\"amvege_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"amvege_B\":\"N\"";
        }

        if(chkalldyvege_A.isChecked()) {
            strJson += ",\"alldyvege_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"alldyvege_A\":\"N\"";
        }
        if(chkalldyvege_B.isChecked()) {
            strJson += ",\"alldyvege_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"alldyvege_B\":\"N\"";
        }

        if(chknonbeef_A.isChecked()) {
            strJson += ",\"nonbeef_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonbeef_A\":\"N\"";
        }
        if(chknonbeef_B.isChecked()) {
            strJson += ",\"nonbeef_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonbeef_B\":\"N\"";
        }

        if(chknonpork_A.isChecked()) {
            strJson += ",\"nonpork_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonpork_A\":\"N\"";
        }
        if(chknonpork_B.isChecked()) {
            strJson += ",\"nonpork_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonpork_B\":\"N\"";
        }

        if(chknonseaf_A.isChecked()) {
            strJson += ",\"nonseaf_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonseaf_A\":\"N\"";
        }
        if(chknonseaf_B.isChecked()) {
            strJson += ",\"nonseaf_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonseaf_B\":\"N\"";
        }

        if(chknonmilk_A.isChecked()) {
            strJson += ",\"nonmilk_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonmilk_A\":\"N\"";
        }
        if(chknonmilk_B.isChecked()) {
            strJson += ",\"nonmilk_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"nonmilk_B\":\"N\"";
        }

        if(chkpregnant_A.isChecked()) {
            strJson += ",\"pregnant_A\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"pregnant_A\":\"N\"";
        }
        if(chkpregnant_B.isChecked()) {
            strJson += ",\"pregnant_B\":\"Y\"";
            hasAny = true;
        }else {
            strJson += ",\"pregnant_B\":\"N\"";
        }

        // Example: with only chkamvege_B ticked, the result is
        // {"norestrict_A":"N","norestrict_B":"N","amvege_A":"N","amvege_B":"Y",…,"pregnant_B":"N"},
        // holding sixteen keys in the order appended above.
        strJson = "{"+strJson+"}";
        CCommonAPI.DLog("strJson", strJson);
        // The full object is logged before this check, so a run with nothing ticked still logs the
        // all-"N" object even though the caller receives "".
        if(!hasAny)
            strJson = "";



        return strJson;
    }
}
