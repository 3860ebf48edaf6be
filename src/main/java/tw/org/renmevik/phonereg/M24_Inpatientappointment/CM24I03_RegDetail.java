/*
 * Shows a patient's inpatient registration details, lets them rank up to four bed classes, and
 * collects phone, doctor and option choices before opening the confirmation screen. onCreate reads
 * the intent extras, builds the UI from them, then fetches the bed-class list on a background
 * thread. When the fetch ends, a handler on the UI thread fills all four spinners from that one
 * shared list and, for type "E", preselects them from the stored preference string. On OK,
 * btnOKClicked checks the spinner picks and doctor fields, packs everything into a CPatRegData and
 * starts CM24I04_RegConfirm.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatBedInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CPatRegData;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CWS35_3157E61_BedInfo;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24I03_RegDetail extends CM24Base {
    /**
     * theType "E" makes initUI and initBedData prefill the screen from the stored record; theNext
     * is only read from the extras and passed on unchanged to the next screen.
     */
    private String theType, theNext = "";

    /**
     * Bed-class list returned by the web service and shared by all four spinners, so a spinner
     * position is also an index into this list. Position 0 counts as "no choice", because
     * btnOKClicked only accepts positions above 0.
     */
    private ArrayList<CInPatBedInfo> alBedInfo1;
    private Spinner spBedInfo1, spBedInfo2, spBedInfo3, spBedInfo4;
    private CInPatInfo myInPatRegInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i03_activity_detail);


        // getBundlgData must run before initUI, because initUI reads theType and myInPatRegInfo.
        // The spinners must be found before the fetch's handler sets their adapters.
        getBundlgData();
        initUI();
        // Until this fetch completes, the spinners have no adapter and show nothing.
        getWS35_3157E61_BedInfo();
    }

    @Override
    protected void initUI() {
        setTitleBack();


        ((TextView) (findViewById(R.id.txt_m24i03_locnm))).setText(myInPatRegInfo.LOCNM);
        ((TextView) (findViewById(R.id.txt_m24i03_dprnm))).setText(myInPatRegInfo.DPTNM);
        ((TextView) (findViewById(R.id.txt_m24i03_insunm))).setText(myInPatRegInfo.INSUNM);
        ((TextView) (findViewById(R.id.txt_m24i03_name))).setText(myInPatRegInfo.NAME);
        ((EditText) findViewById(R.id.edt_m24i03_tel)).setText(myInPatRegInfo.TEL);


        spBedInfo1 = findViewById(R.id.sp_m24i01_bed_1);
        spBedInfo2 = findViewById(R.id.sp_m24i01_bed_2);
        spBedInfo3 = findViewById(R.id.sp_m24i01_bed_3);
        spBedInfo4 = findViewById(R.id.sp_m24i01_bed_4);
        ((Button) findViewById(R.id.btn_m24i03_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOKClicked();
            }
        });
        ((Button) findViewById(R.id.btn_m24i03_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (theType.equals("E")) {
            ((EditText) findViewById(R.id.edt_m24i03_ltdpt)).setText(myInPatRegInfo.LTDPT);
            ((EditText) findViewById(R.id.edt_m24i03_ltdrid)).setText(myInPatRegInfo.LTDRID);

            // The need-doctor radio is switched to No only when both the stored department and
            // doctor are empty; otherwise the layout's default choice stays.
            if (myInPatRegInfo.LTDPT.equals("") && "".equals(myInPatRegInfo.LTDRID)) {
                ((RadioButton) findViewById(R.id.rb_m24i03_need_dr_n)).setChecked(true);
            }

            if (myInPatRegInfo.DTKSECMK.equals("Y")) {
                ((RadioButton) findViewById(R.id.rb_m24i03_show_bed_y)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.rb_m24i03_show_bed_n)).setChecked(true);
            }

            if (myInPatRegInfo.UNSEX.equals("Y")) {
                ((RadioButton) findViewById(R.id.rb_m24i03_non_sex_y)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.rb_m24i03_non_sex_n)).setChecked(true);
            }

            if (myInPatRegInfo.EXTINS.equals("Y")) {
                ((RadioButton) findViewById(R.id.rb_m24i03_insun_y)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.rb_m24i03_insun_n)).setChecked(true);
            }
        }


        // The listener is attached after the prefill above, so the setChecked calls there do not
        // fire it. The doctor-input block keeps its layout visibility until the user changes the
        // choice.
        RadioGroup rgNeedDr = findViewById(R.id.rg_m24i03_needdr);
        rgNeedDr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LinearLayout llDrInput = findViewById(R.id.ll_m24i03_dr_input);
                if (rgNeedDr.getCheckedRadioButtonId() == R.id.rb_m24i03_need_dr_y) {
                    llDrInput.setVisibility(View.VISIBLE);
                } else {
                    llDrInput.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps each character of BEDNOCLSSEQ to a spinner position by matching it against the IDs in
     * alBedInfo1. For example, "31" with ID "3" at position 2 and ID "1" at position 1 selects 2
     * in the first spinner and 1 in the second. Characters after the fourth are ignored, and an
     * unmatched ID leaves that spinner where it was.
     */
    private void initBedData() {
        if (theType.equals("E")) {
            // Each character of BEDNOCLSSEQ is a bed class ID, in order of preference
            String strBeds = myInPatRegInfo.BEDNOCLSSEQ;
            for (int i = 0; i < strBeds.length(); i++) {
                String strBed = strBeds.substring(i, i + 1);
                CCommonAPI.DLog("strBed", strBed);

                for (int j = 0; j < alBedInfo1.size(); j++) {
                    if (strBed.equals(alBedInfo1.get(j).ID)) {
                        if (i == 0) {
                            spBedInfo1.setSelection(j);
                        } else if (i == 1) {
                            spBedInfo2.setSelection(j);
                        } else if (i == 2) {
                            spBedInfo3.setSelection(j);
                        } else if (i == 3) {
                            spBedInfo4.setSelection(j);
                        }
                    }
                }
            }
        }
    }

    private void btnOKClicked() {
        CPatRegData theRegData = new CPatRegData();
        theRegData.theInPatInfo = myInPatRegInfo;

        boolean blBedError = false;
        boolean blSelectBed = false;

        ArrayList<CInPatBedInfo> InPatBedInfo = new ArrayList<>();
        // Picks are appended in spinner order, so the list is in preference order with gaps
        // skipped. For example, spinners at 2, 0 and 5 give [item 2, item 5].
        if (spBedInfo1.getSelectedItemPosition() > 0) {
            InPatBedInfo.add(alBedInfo1.get(spBedInfo1.getSelectedItemPosition()));
            blSelectBed = true;
        }
        if (spBedInfo2.getSelectedItemPosition() > 0) {
            InPatBedInfo.add(alBedInfo1.get(spBedInfo2.getSelectedItemPosition()));
            // Each spinner is compared only with the spinners before it. Since the current
            // position is already above 0, it cannot match a spinner left at 0, so only two real
            // picks of the same class set the error.
            if (spBedInfo2.getSelectedItemPosition() == spBedInfo1.getSelectedItemPosition()) {
                blBedError = true;
            }
            blSelectBed = true;
        }
        if (spBedInfo3.getSelectedItemPosition() > 0) {
            InPatBedInfo.add(alBedInfo1.get(spBedInfo3.getSelectedItemPosition()));
            if (spBedInfo3.getSelectedItemPosition() == spBedInfo1.getSelectedItemPosition() || spBedInfo3.getSelectedItemPosition() == spBedInfo2.getSelectedItemPosition()) {
                blBedError = true;
            }
            blSelectBed = true;
        }
        if (spBedInfo4.getSelectedItemPosition() > 0) {
            InPatBedInfo.add(alBedInfo1.get(spBedInfo4.getSelectedItemPosition()));
            if (spBedInfo4.getSelectedItemPosition() == spBedInfo1.getSelectedItemPosition() || spBedInfo4.getSelectedItemPosition() == spBedInfo2.getSelectedItemPosition() || spBedInfo4.getSelectedItemPosition() == spBedInfo3.getSelectedItemPosition()) {
                blBedError = true;
            }
            blSelectBed = true;
        }

        // The empty check comes before the duplicate check; either one returns before any data is
        // sent on.
        if (!blSelectBed) {
            CCommonAPI.showMessageDlg(this, "錯誤", "請選擇至少一種床等");
            return;
        }

        if (blBedError) {
            CCommonAPI.showMessageDlg(this, "錯誤", "床等不得重複");
            return;
        }


        RadioButton rbNeedDrY = findViewById(R.id.rb_m24i03_need_dr_y);
        EditText edtLtdpt = findViewById(R.id.edt_m24i03_ltdpt);
        EditText edtLtdrid = findViewById(R.id.edt_m24i03_ltdrid);
        // With doctor needed set to Yes, both the department and the doctor name must be non-blank
        // after trimming. Each missing field adds one line to the error message.
        if (rbNeedDrY.isChecked()) {
            String strErrorMessage = "";
            if (edtLtdpt.getText().toString().trim().equals("")) {
                strErrorMessage += "--- 科別 ---";
            }
            if (edtLtdrid.getText().toString().trim().equals("")) {
                if (!strErrorMessage.equals("")) {
                    strErrorMessage += "\n";
                }
                strErrorMessage += "--- 醫師姓名 ---\"";
            }
            if (!strErrorMessage.equals("")) {
                CCommonAPI.showMessageDlg(this, "錯誤", "請輸入以下資料\n" + strErrorMessage);
                return;
            }
        }


        CCommonAPI.DLog("InPatBedInfo", String.valueOf(InPatBedInfo.size()));


        theRegData.InPatBedInfo = InPatBedInfo;
        theRegData.unsex = ((RadioButton) findViewById(R.id.rb_m24i03_non_sex_y)).isChecked() ? "Y" : "N";
        theRegData.dtksecmk = ((RadioButton) findViewById(R.id.rb_m24i03_show_bed_y)).isChecked() ? "Y" : "N";
        theRegData.extins = ((RadioButton) findViewById(R.id.rb_m24i03_insun_y)).isChecked() ? "Y" : "N";
        // With No chosen, both doctor fields are sent as empty strings, even if the text boxes
        // still hold prefilled values.
        if (rbNeedDrY.isChecked()) {
            theRegData.ltdpt = edtLtdpt.getText().toString();
            theRegData.ltdrid = edtLtdrid.getText().toString();
        } else {
            theRegData.ltdpt = "";
            theRegData.ltdrid = "";
        }
        EditText edtTel = findViewById(R.id.edt_m24i03_tel);
        // theInPatInfo is the same object as myInPatRegInfo (assigned above), so the trimmed phone
        // number also changes this screen's record.
        theRegData.theInPatInfo.TEL = edtTel.getText().toString().trim();

        CCommonAPI.DLog("TEL", theRegData.theInPatInfo.TEL);
        CCommonAPI.DLog("extins", theRegData.extins);

        goM24I04RegConfirm(theRegData);
    }

    private void goM24I04RegConfirm(CPatRegData theRegData) {
        // Uses the same keys that CM24I04_RegConfirm.getBundlgData reads.
        Bundle mBundle = new Bundle();
        mBundle.putString("hospitalID", hospitalID);
        mBundle.putString("hospitalName", hospitalName);
        mBundle.putString("theType", theType);
        mBundle.putString("theNext", theNext);
        mBundle.putSerializable("theRegData", theRegData);

        Intent mIntent = new Intent(this, CM24I04_RegConfirm.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    private void getBundlgData() {
        Bundle bundle = this.getIntent().getExtras();
        // Expects the launching intent to carry extras. InPatInfo must be present, because initUI
        // and the fetch read its fields.
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        theNext = bundle.getString("theNext");
        theType = bundle.getString("theType");
        myInPatRegInfo = (CInPatInfo) bundle.getSerializable("InPatInfo");
    }

    private void getWS35_3157E61_BedInfo() {
        // myDialog belongs to CM24Base; a new progress dialog is made only when none has been
        // created yet.
        if (myDialog == null) {
            myDialog = ProgressDialog.show(this, "", "[WS35_3157E21]" + getString(R.string.loading), true);
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // The web-service class reports errors through static fields that are read after
                // the call. On an error, the message is shown through showMessageDlgAndBack and
                // the spinners are never filled.
                if (!CWS35_3157E61_BedInfo.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM24I03_RegDetail.this, "", CWS35_3157E61_BedInfo.strErrMsg);
                    myDialog.dismiss();
                    return;
                }

                ArrayAdapter<CInPatBedInfo> myAdapter;
                // Each spinner gets its own adapter over the same list, which keeps spinner
                // positions equal to alBedInfo1 indices.
                myAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, alBedInfo1);
                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spBedInfo1.setAdapter(myAdapter);

                myAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, alBedInfo1);
                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spBedInfo2.setAdapter(myAdapter);


                myAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, alBedInfo1);
                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spBedInfo3.setAdapter(myAdapter);

                myAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, alBedInfo1);
                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spBedInfo4.setAdapter(myAdapter);


                // Preselection runs only after all four adapters exist, so the positions it sets
                // refer to the loaded list.
                initBedData();
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread. alBedInfo1 is assigned here and read on the UI thread
                // only after the message is handled.
                alBedInfo1 = CWS35_3157E61_BedInfo.getWS35_3157E61_BedInfo(hospitalID, myInPatRegInfo.LOC, myInPatRegInfo.INSUID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}
