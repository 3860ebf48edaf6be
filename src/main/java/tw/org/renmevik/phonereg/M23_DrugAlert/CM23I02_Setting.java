/*
 * Edits the patient's four daily routine times (breakfast, lunch, dinner and sleep), which are
 * stored as four-character HHmm strings in CPatSetting. Each time field opens a 24-hour
 * TimePickerDialog seeded from the stored value, and a picked time updates only the in-memory
 * setting and the field's text. Update first runs doCheck on the minimum gaps between consecutive
 * times, then asks for confirmation. On confirmation it writes the field texts, with colons
 * removed, through CM23I01_Main.mSQLite, reloads the setting, and has CM23DrugAlert process
 * notifications for the patient before closing. getUserDrugs sorts the patient's drugs into lists
 * keyed by routine time and PEMLAFMLID.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23Base;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM23I02_Setting extends CM23Base {
    private EditText edtBreakfast;
    private EditText edtLunch;
    private EditText edtDinner;
    private EditText edtSleep;
    private CPatSetting myPatSetting;
    /**
     * Evaluated when the activity object is constructed, so member info must already be set at
     * that point. It is upper-cased to match the key used by CM23I01_Main.
     */
    private String idNumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();

    /**
     * Every drug row for the patient, as loaded by getUserDrugs.
     */
    private ArrayList<CM23Drugs> myDrugsSource;
    /**
     * Each list suffix pairs a TIME letter (B, L or D) with a PEMLAFMLID of P or A. For example,
     * _DP holds drugs whose TIME contains D and whose PEMLAFMLID is "P".
     */
    private ArrayList<CM23Drugs> myDrugs_DP;
    private ArrayList<CM23Drugs> myDrugs_DA;
    private ArrayList<CM23Drugs> myDrugs_BP;
    private ArrayList<CM23Drugs> myDrugs_BA;
    private ArrayList<CM23Drugs> myDrugs_LP;
    private ArrayList<CM23Drugs> myDrugs_LA;
    /**
     * Holds every drug whose TIME contains S, whatever its PEMLAFMLID.
     */
    private ArrayList<CM23Drugs> myDrugs_S;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m23i02_activity_drug_alert_setting);
        // Loaded before initUI because initUI reads all four times from it.
        myPatSetting=CPatSetting.getPtSetting(idNumber);

        initUI();
    }

    private void initUI(){
        edtBreakfast=findViewById(R.id.edt_m23i01_breakfast);
        // Stored as HHmm and formatted for display by displayTime.
        edtBreakfast.setText(CCommonAPI.displayTime(myPatSetting.TIME_BREAKFASE));

        edtLunch=findViewById(R.id.edt_m23i01_lunch);
        edtLunch.setText(CCommonAPI.displayTime(myPatSetting.TIME_LUNCH));

        edtDinner=findViewById(R.id.edt_m23i01_dinner);
        edtDinner.setText(CCommonAPI.displayTime(myPatSetting.TIME_DINNER));

        edtSleep=findViewById(R.id.edt_m23i01_sleep);
        edtSleep.setText(CCommonAPI.displayTime(myPatSetting.TIME_SLEEP));

        TimePickerDialog.OnTimeSetListener timeBreakFast=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // Changes only the in-memory setting and the field text. Nothing is written to the
                // database until the update is confirmed.
                myPatSetting.TIME_BREAKFASE=CCommonAPI.timeString(i,i1);
                edtBreakfast.setText(CCommonAPI.displayTime(myPatSetting.TIME_BREAKFASE));
            }
        };
        edtBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses hour and minute out of the stored HHmm string. For example, "0730" gives
                // substring(0,2) "07", which is 7, and substring(2,4) "30", which is 30. This
                // requires at least four digit characters.
                int hh_fast=Integer.valueOf(myPatSetting.TIME_BREAKFASE.substring(0,2));
                int mm_fast=Integer.valueOf(myPatSetting.TIME_BREAKFASE.substring(2,4));

                // The final true argument selects 24-hour mode, which matches HHmm storage.
                new TimePickerDialog(CM23I02_Setting.this
                        , AlertDialog.THEME_HOLO_LIGHT
                        ,timeBreakFast
                        ,hh_fast
                        ,mm_fast
                        ,true).show();
            }
        });

        TimePickerDialog.OnTimeSetListener timeLunch=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // Same flow as breakfast, applied to TIME_LUNCH.
                myPatSetting.TIME_LUNCH=CCommonAPI.timeString(i,i1);
                edtLunch.setText(CCommonAPI.displayTime(myPatSetting.TIME_LUNCH));
            }
        };
        edtLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hh_fast=Integer.valueOf(myPatSetting.TIME_LUNCH.substring(0,2));
                int mm_fast=Integer.valueOf(myPatSetting.TIME_LUNCH.substring(2,4));

                new TimePickerDialog(CM23I02_Setting.this
                        , AlertDialog.THEME_HOLO_LIGHT
                        ,timeLunch
                        ,hh_fast
                        ,mm_fast
                        ,true).show();
            }
        });

        TimePickerDialog.OnTimeSetListener timeDinner=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // Same flow, applied to TIME_DINNER.
                myPatSetting.TIME_DINNER=CCommonAPI.timeString(i,i1);
                edtDinner.setText(CCommonAPI.displayTime(myPatSetting.TIME_DINNER));
            }
        };
        edtDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hh_fast=Integer.valueOf(myPatSetting.TIME_DINNER.substring(0,2));
                int mm_fast=Integer.valueOf(myPatSetting.TIME_DINNER.substring(2,4));

                new TimePickerDialog(CM23I02_Setting.this
                        , AlertDialog.THEME_HOLO_LIGHT
                        ,timeDinner
                        ,hh_fast
                        ,mm_fast
                        ,true).show();
            }
        });

        TimePickerDialog.OnTimeSetListener timeSleep=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // Same flow, applied to TIME_SLEEP.
                myPatSetting.TIME_SLEEP=CCommonAPI.timeString(i,i1);
                edtSleep.setText(CCommonAPI.displayTime(myPatSetting.TIME_SLEEP));
            }
        };
        edtSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hh_fast=Integer.valueOf(myPatSetting.TIME_SLEEP.substring(0,2));
                int mm_fast=Integer.valueOf(myPatSetting.TIME_SLEEP.substring(2,4));

                new TimePickerDialog(CM23I02_Setting.this
                        , AlertDialog.THEME_HOLO_LIGHT
                        ,timeSleep
                        ,hh_fast
                        ,mm_fast
                        ,true).show();
            }
        });

        Button btnUpdate=findViewById(R.id.btn_m23i01_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });

        Button btnBack=findViewById(R.id.btn_m23i02_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doUpdate(){
        // doCheck shows its own error dialog, so the method returns here without asking for
        // confirmation.
        if(!doCheck()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Warns the user that every existing drug reminder time will be readjusted to the new
        // routine.
        builder.setMessage("作息調整後，原藥品提醒時間會全部重新依照新作息調整。");

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings are saved before notification processing runs for this patient, and
                // only then does the screen close.
                doDBProcess();
                CM23DrugAlert.doNotificationProc(CM23I02_Setting.this,idNumber);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel saves nothing. The edited times remain on screen and in myPatSetting, so
                // pressing Update again re-checks them.
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getUserDrugs(){
        // Uses the static database handle opened by CM23I01_Main.
        myDrugsSource=CM23Drugs.getDB_UserDrugs(idNumber, CM23I01_Main.mSQLite);
        CCommonAPI.DLog("Drugs#",String.valueOf(myDrugsSource.size()));

        myDrugs_BP=new ArrayList<>();
        myDrugs_BA=new ArrayList<>();

        myDrugs_LP=new ArrayList<>();
        myDrugs_LA=new ArrayList<>();

        myDrugs_DP=new ArrayList<>();
        myDrugs_DA=new ArrayList<>();

        myDrugs_S=new ArrayList<>();

        for(int i=0;i<myDrugsSource.size();i++){
            CM23Drugs drug=myDrugsSource.get(i);
            // TIME can hold several letters, so one drug can land in several lists. For example,
            // "BD" with PEMLAFMLID "P" goes into both _BP and _DP. A PEMLAFMLID other than P or A
            // puts the drug into no meal list.
            if(drug.TIME.indexOf("B")>=0){
                if(drug.PEMLAFMLID.equals("P"))
                    myDrugs_BP.add(drug);
                else if(drug.PEMLAFMLID.equals("A"))
                    myDrugs_BA.add(drug);
            }
            if(drug.TIME.indexOf("L")>=0){
                if(drug.PEMLAFMLID.equals("P"))
                    myDrugs_LP.add(drug);
                else if(drug.PEMLAFMLID.equals("A"))
                    myDrugs_LA.add(drug);
            }
            if(drug.TIME.indexOf("D")>=0){
                if(drug.PEMLAFMLID.equals("P"))
                    myDrugs_DP.add(drug);
                else if(drug.PEMLAFMLID.equals("A"))
                    myDrugs_DA.add(drug);
            }
            if(drug.TIME.indexOf("S")>=0){
                myDrugs_S.add(drug);
            }
        }

        CCommonAPI.DLog("myDrugs_BP",String.valueOf(myDrugs_BP.size()));
        CCommonAPI.DLog("myDrugs_BA",String.valueOf(myDrugs_BA.size()));
        CCommonAPI.DLog("myDrugs_LP",String.valueOf(myDrugs_LP.size()));
        CCommonAPI.DLog("myDrugs_LA",String.valueOf(myDrugs_LA.size()));
        CCommonAPI.DLog("myDrugs_DP",String.valueOf(myDrugs_DP.size()));
        CCommonAPI.DLog("myDrugs_DA",String.valueOf(myDrugs_DA.size()));
        CCommonAPI.DLog("myDrugs_S",String.valueOf(myDrugs_S.size()));
    }

    private void doDBProcess(){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        // Turns the displayed text back into HHmm by stripping colons; for example, "07:30"
        // becomes "0730".
        CPatSetting.update_DBDRUGALERT_PAT_SETTING(idNumber,edtBreakfast.getText().toString().replace(":", "")
                ,edtLunch.getText().toString().replace(":", "")
                ,edtDinner.getText().toString().replace(":", "")
                ,edtSleep.getText().toString().replace(":", "")
                ,CM23I01_Main.mSQLite);
        // Reloads the setting so myPatSetting reflects what was stored.
        myPatSetting=CPatSetting.getPtSetting(idNumber);

        CCommonAPI.DLog("--End--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
    }

    private boolean doCheck(){
        Calendar calendar=Calendar.getInstance();
        // Checks the on-screen values, which were set by the pickers or loaded at start, rather
        // than the stored row.
        Date dFast=CM23DrugAlert.HHmm2Date(edtBreakfast.getText().toString().replace(":", ""));
        Date dLunch=CM23DrugAlert.HHmm2Date(edtLunch.getText().toString().replace(":", ""));
        Date dDinner=CM23DrugAlert.HHmm2Date(edtDinner.getText().toString().replace(":", ""));
        Date dSleep=CM23DrugAlert.HHmm2Date(edtSleep.getText().toString().replace(":", ""));

        // Every violated rule is appended, separated by newlines, so a single dialog lists all the
        // problems.
        String errorMsg="";
        // Fails when breakfast plus 4 hours is later than lunch. With breakfast 0800, a lunch of
        // 1130 fails because 1200 is later, while 1200 passes because compareTo returns 0, so a
        // gap of exactly 4 hours is accepted.
        if(CM23DrugAlert.addHoursToJavaUtilDate(dFast,4).compareTo(dLunch)>0) {
            if(!errorMsg.equals("")){
                errorMsg=errorMsg+"\n";
            }
            errorMsg=errorMsg+"午餐時間與早餐時間需間隔大於4小時";
        }
        // Applies the same 4-hour rule between lunch and dinner.
        if(CM23DrugAlert.addHoursToJavaUtilDate(dLunch,4).compareTo(dDinner)>0){
            if(!errorMsg.equals("")){
                errorMsg=errorMsg+"\n";
            }
            errorMsg=errorMsg+"晚餐時間與午餐時間需間隔大於4小時";
        }
        // Uses a 3-hour minimum between dinner and sleep. With dinner 1800, a sleep time of 2100
        // passes and 2030 fails.
        if(CM23DrugAlert.addHoursToJavaUtilDate(dDinner,3).compareTo(dSleep)>0){
            if(!errorMsg.equals("")){
                errorMsg=errorMsg+"\n";
            }
            errorMsg=errorMsg+"睡覺時間與晚餐時間需間隔大於3小時";
        }

        if(!errorMsg.equals("")){
            // Shows the collected messages and blocks the update.
            CCommonAPI.showMessageDlg(CM23I02_Setting.this,"錯誤",errorMsg);
            return false;
        }

        return true;
    }
}
