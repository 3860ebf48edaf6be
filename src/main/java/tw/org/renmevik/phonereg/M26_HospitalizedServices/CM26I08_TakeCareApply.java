/*
 * Lets a user request a caregiver for an inpatient and submit that request to the hospital's web
 * services. onCreate reads the intent extras, builds empty option lists and a current-time
 * calendar, and wires the form. It then runs a patient bed check on a worker thread. Only if that
 * check reports no error does it load the sex, shift and language options one after another, take
 * the department list, and rebuild the spinners. Sending either submits directly or first looks up
 * the attendant, and every service result is judged by the static strErrMsg of the matching
 * service class.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CHSFunctions;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA02Return_Data;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA03_Data;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA04_Return;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSNA01_PatBedOK;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSNA02_TakeCareBasic;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSNA03_GetAttendantInfo;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSNA04_TakeCareApply;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * The base class CM26Base supplies the overridden initUI and getBundleData hooks and the
 * showMessageDlg used here.
 */
public class CM26I08_TakeCareApply extends CM26Base {
    /**
     * Filled from intent extras in getBundleData. hospitalID goes to every service call, while
     * patNumber and brndat also feed the bed check.
     */
    private String hospitalID;
    private String hospitalName;
    private String patNumber;
    private String idNumber;
    private String idType;
    private String brndat;
    /**
     * Key passed to CHSFunctions.getSelectedFunction. The function it returns supplies the header
     * title.
     */
    private String theFunctoinID;

    private TextView txtPatNumber;
    private EditText edtAppltDateTime;
    private EditText edtAttNo;
    private EditText edtAttName;
    private EditText edtApplyTel;
    private Spinner spSex;
    private Spinner spSft;
    private Spinner spLng;
    private Spinner spDept;
    private Button btnCancel;
    private Button btnSend;

    /**
     * Set to the current time in initData and changed only by the OK button of the date/time
     * dialog. It is shown as yyyy/MM/dd HH:mm and sent as separate yyyyMMdd and HHmm strings.
     */
    private Calendar theApplyDate;

    /**
     * One shared field for every request. Each request shows a new dialog and stores it here, and
     * its handler dismisses it and sets the field to null. Requests run one after another, so only
     * one dialog is tracked at a time.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;
    private CHSFunctions theFunctionSelected;
    /**
     * These start empty. Worker threads and the final handler replace them with new list objects
     * rather than filling them, so the spinner adapters have to be rebuilt afterwards.
     */
    private ArrayList<CWSNA02Return_Data> alSex;
    private ArrayList<CWSNA02Return_Data> alSft;
    private ArrayList<CWSNA02Return_Data> alLng;
    private ArrayList<CWSNA02Return_Data> alDept;
    private ArrayAdapter adpSpinnSex;
    private ArrayAdapter adpSpinnSft;
    private ArrayAdapter adpSpinnLng;
    private ArrayAdapter adpSpinnDept;
    protected  android.app.AlertDialog dialog_datetime;
    private View view_datetime;
    /**
     * The order matches switch cases 0 to 2 in getWSNA02_getItems, and the array length decides
     * when that chain stops. A type added here without a matching case makes no query, but the
     * chain still moves past it.
     */
    private final String[] theWSNA2Types = {"SEX",
            "SFT",
            "LNG2"};

    /**
     * Written by worker threads and read by the handlers only after the thread has posted its
     * message.
     */
    private CWSNA03_Data theWSNA03Data;
    private CWSNA04_Return theWSNA04Data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData needs theFunctoinID from getBundleData. initUI needs
        // theFunctionSelected, the lists and theApplyDate from initData. checkCanDo comes last
        // because its handlers refresh the spinners that initUI created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i08_activity_takecareapply);

        getBundleData();
        initData();
        initUI();
        checkCanDo();
    }

    @Override
    protected void initUI() {
        View title = findViewById(R.id.inc_bar_header);
        Button btnBack = (Button) title.findViewById(R.id.btn_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView txtTitle = (TextView) title.findViewById(R.id.txt_header_title);
        txtTitle.setText(theFunctionSelected.service_name);

        spSex = (Spinner) findViewById(R.id.sp_m26i08_sex);
        spSft = (Spinner) findViewById(R.id.sp_m26i08_sft);
        spLng = (Spinner) findViewById(R.id.sp_m26i08_lng);
        spDept = (Spinner) findViewById(R.id.sp_m26i08_dept);

        // The lists are still empty here, so the spinners show no items until every option query
        // has finished.
        procSpinnerAdapter();

        edtAttNo = (EditText) findViewById(R.id.edt_m26i08_input_attendant_no);
        edtAttName = (EditText) findViewById(R.id.edt_m26i08_input_attendant_name);
        edtApplyTel = (EditText) findViewById(R.id.edt_m26i08_apply_tel);
        btnCancel = (Button) findViewById(R.id.btn_m26i08_cancel);
        btnSend = (Button) findViewById(R.id.btn_m26i08_send);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSend();
            }
        });

        edtAppltDateTime = (EditText) findViewById(R.id.edt_m26i08_datetime);
        edtAppltDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectDateTime();
            }
        });
        // Shows the current time until the user picks another one.
        setApplyDateText();

        txtPatNumber = (TextView) findViewById(R.id.lbl_m26i08_patnumber);
        txtPatNumber.setText(patNumber);
    }

    /**
     * Formats theApplyDate for the text field; the second log line shows the compact form used
     * when sending. For example, 9:05 in the evening appears as 21:05 after the date.
     */
    private void setApplyDateText() {
        CCommonAPI.DLog("DateTime", theApplyDate.getTime().toString());
        edtAppltDateTime.setText(CCommonAPI.dateFormat(theApplyDate.getTime(),"yyyy/MM/dd HH:mm"));
        CCommonAPI.DLog("setApplyDateText", new SimpleDateFormat("yyyyMMddHHmm").format(theApplyDate.getTime()));
    }

    private void doSelectDateTime() {
        // A fresh view and dialog are built on every tap. view_datetime always points at the
        // latest view, which is the one the OK handler reads from.
        view_datetime = LayoutInflater.from(this).inflate(R.layout.diglog_date_and_time_picker, null);
        dialog_datetime = new android.app.AlertDialog.Builder(this).create();
        dialog_datetime.setView(view_datetime);

        DatePicker dp_date = (DatePicker) view_datetime.findViewById(R.id.dp_date);

        // Presets the pickers from theApplyDate, so reopening the dialog shows the last choice.
        // DatePicker months are zero-based like Calendar.MONTH, so no offset is needed.
        dp_date.updateDate(theApplyDate.get(Calendar.YEAR),
                theApplyDate.get(Calendar.MONTH),
                theApplyDate.get(Calendar.DAY_OF_MONTH));
        TimePicker tp_time = (TimePicker) view_datetime.findViewById(R.id.tp_time);
        tp_time.setHour(theApplyDate.get(Calendar.HOUR_OF_DAY));
        tp_time.setMinute(theApplyDate.get(Calendar.MINUTE));

        Button btn_date_time_ok = (Button) view_datetime.findViewById(R.id.btn_date_time_ok);
        btn_date_time_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker dp_date = (DatePicker) view_datetime.findViewById(R.id.dp_date);
                TimePicker tp_time = (TimePicker) view_datetime.findViewById(R.id.tp_time);
                // Updates theApplyDate in place. Seconds and milliseconds keep the values from
                // creation time, but no format used here shows them.
                theApplyDate.set(Calendar.YEAR, dp_date.getYear());
                theApplyDate.set(Calendar.MONTH, dp_date.getMonth());
                theApplyDate.set(Calendar.DAY_OF_MONTH, dp_date.getDayOfMonth());

                theApplyDate.set(Calendar.MINUTE, tp_time.getMinute());
                theApplyDate.set(Calendar.HOUR_OF_DAY, tp_time.getHour());
                dialog_datetime.dismiss();
                setApplyDateText();
            }
        });

        // Cancel leaves theApplyDate unchanged.
        Button btn_date_time_cancel = (Button) view_datetime.findViewById(R.id.btn_date_time_cancel);
        btn_date_time_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_datetime.dismiss();
            }
        });

        dialog_datetime.show();
    }

    /**
     * Builds new adapters over whatever list objects the fields hold now. It is called once with
     * empty lists from initUI and again after the last query, because the lists were replaced and
     * the old adapters still point at the empty ones. ArrayAdapter shows each item through its
     * toString.
     */
    private void procSpinnerAdapter() {

        adpSpinnSex = new ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                alSex);
        adpSpinnSft = new ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                alSft);
        adpSpinnLng = new ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                alLng);
        adpSpinnDept = new ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                alDept);

        spSex.setAdapter(adpSpinnSex);
        spSft.setAdapter(adpSpinnSft);
        spLng.setAdapter(adpSpinnLng);
        spDept.setAdapter(adpSpinnDept);
    }

    private void initData() {
        theFunctionSelected = CHSFunctions.getSelectedFunction(this, theFunctoinID);

        alSex = new ArrayList<>();
        alSft = new ArrayList<>();
        alLng = new ArrayList<>();
        alDept = new ArrayList<>();

        // Calendar.getInstance gives the current date and time in the default time zone.
        theApplyDate = Calendar.getInstance();
    }

    @Override
    protected void getBundleData() {
        // Logs the class and method name by using anonymous classes and getEnclosingMethod.
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName());
        Bundle mBundle = getIntent().getExtras();
        CCommonAPI.DLog("getBundleData", mBundle.toString());

        hospitalID = mBundle.getString("hospitalID");
        hospitalName = mBundle.getString("hospitalName");
        patNumber = mBundle.getString("patNumber");
        idNumber = mBundle.getString("idNumber");
        idType = mBundle.getString("idType");
        // The extra key is "birthday", and the value is stored as brndat.
        brndat = mBundle.getString("birthday");
        theFunctoinID = mBundle.getString("theFunctoinID");
        CCommonAPI.DLog("Bundle String", mBundle.toString());
        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName());
    }

    /**
     * Loads one option category and then calls itself for the next. iPos 0 fills alSex with SEX, 1
     * fills alSft with SFT, and 2 fills alLng with LNG2. At iPos 2, 2+1 < 3 is false, so the
     * handler ends the chain: it takes the departments, rebuilds the adapters and refreshes them.
     */
    private void getWSNA02_getItems(final int iPos) {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        // Created on the main thread, so handleMessage runs there and can touch views and dialogs.
        // The worker thread only posts a message.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(
                        loadingDialog);
                loadingDialog = null;
                // The first non-empty error stops the chain, and showMessageDlgAndBack then shows
                // the message. Later categories are not queried.
                if (!CWSNA02_TakeCareBasic.strErrMsg.equals("")) {

                    CCommonAPI.showMessageDlgAndBack(
                            CM26I08_TakeCareApply.this,
                            "",
                            CWSNA02_TakeCareBasic.strErrMsg);
                } else {
                    if (iPos + 1 < theWSNA2Types.length) {
                        getWSNA02_getItems(iPos + 1);
                    } else {
                        // The department list comes from CWSNA02Return_Data.getWSNA02Dept on the
                        // main thread, not from a worker query.
                        alDept = CWSNA02Return_Data.getWSNA02Dept();
                        CCommonAPI.DLog("alSex", String.valueOf(alSex.size()));
                        CCommonAPI.DLog("alSft", String.valueOf(alSft.size()));
                        CCommonAPI.DLog("alLng", String.valueOf(alLng.size()));
                        CCommonAPI.DLog("alDept", String.valueOf(alDept.size()));
                        // The adapters must be recreated, not just notified, because the lists are
                        // new objects.
                        procSpinnerAdapter();

                        adpSpinnSex.notifyDataSetChanged();
                        adpSpinnSft.notifyDataSetChanged();
                        adpSpinnLng.notifyDataSetChanged();
                        adpSpinnDept.notifyDataSetChanged();
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                // 依 iPos 取得對應類別的選項
                switch (iPos) {
                    case 0: {
                        alSex = CWSNA02_TakeCareBasic
                                .qryWSNA02_getItems(hospitalID,
                                        theWSNA2Types[iPos]);
                    }
                    break;

                    case 1:
                        alSft = CWSNA02_TakeCareBasic
                                .qryWSNA02_getItems(hospitalID,
                                        theWSNA2Types[iPos]);
                        break;

                    case 2:
                        alLng = CWSNA02_TakeCareBasic
                                .qryWSNA02_getItems(hospitalID,
                                        theWSNA2Types[iPos]);
                        break;
                }

                // Posted whatever the query returned. The handler decides success or failure only
                // from strErrMsg.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Runs the bed check on a worker thread. Its return value is ignored, and an empty
     * CWSNA01_PatBedOK.strErrMsg is the only condition for going on to load the options.
     */
    private void checkCanDo() {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(
                        loadingDialog);
                loadingDialog = null;
                if (!CWSNA01_PatBedOK.strErrMsg.equals("")) {

                    CCommonAPI.showMessageDlgAndBack(
                            CM26I08_TakeCareApply.this,
                            getString(R.string.error),
                            CWSNA01_PatBedOK.strErrMsg);
                } else {

                    // Starts the option chain at the first type, SEX.
                    getWSNA02_getItems(0);
                }
            }
        };

        new Thread() {
            public void run() {
                // 檢查病患床位
                CWSNA01_PatBedOK.qryWSNA01_PatBedOK(hospitalID,
                        patNumber,
                        brndat);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Chooses the path using the untrimmed text. A lone space in the number field is not equal to
     * "", so it triggers a lookup with " " as ShortID. With both fields empty, the request is sent
     * without a lookup.
     */
    private void doSend() {
        String ShortID = edtAttNo.getText().toString();
        String Name = edtAttName.getText().toString();
        if (ShortID.equals("") && Name.equals("")) {
            doWSNA04_TakeCareApply();
        } else {
            doWSNA03_AttendantInfo(ShortID, Name);
        }
    }

    /**
     * Carries only hospitalID and hospitalName to the function list.
     */
    private void back2M26FunctionList() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CM26I01_FunctionList.class);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void doWSNA04_TakeCareApply() {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        // For 9:05 in the evening, Time becomes "2105". Dat is the four-digit year, month and day
        // run together.
        String Dat = CCommonAPI.dateFormat(theApplyDate.getTime(), "yyyyMMdd");
        String Time = CCommonAPI.dateFormat(theApplyDate.getTime(), "HHmm");

        // All four lists must be non-empty. With no items a spinner reports position -1, and
        // get(-1) throws, so nothing is sent in that case.
        if (spSft.getSelectedItemPosition() < 0 || spSex.getSelectedItemPosition() < 0
                || spLng.getSelectedItemPosition() < 0 || spDept.getSelectedItemPosition() < 0) {
            CCommonAPI.dismissLoadingDialog(loadingDialog);
            loadingDialog = null;
            return;
        }
        // Each spinner position indexes the list that its adapter was built from, and the chosen
        // item's Value is what is sent.
        String SFT = alSft.get(spSft.getSelectedItemPosition()).Value;
        String Sex = alSex.get(spSex.getSelectedItemPosition()).Value;
        String LNG = alLng.get(spLng.getSelectedItemPosition()).Value;
        String Dpt = alDept.get(spDept.getSelectedItemPosition()).Value;
        // Trimmed here, unlike in doSend. After a lookup this field holds the ShortID returned by
        // the service.
        String ShortID = edtAttNo.getText().toString().trim();
        String Tel = edtApplyTel.getText().toString().trim();
        // An empty phone number stops the send, and the loading dialog is closed before the prompt
        // appears. This check runs after the spinner check.
        if (Tel.equals("")) {
            CCommonAPI.dismissLoadingDialog(loadingDialog);
            loadingDialog = null;
            showMessageDlg("", "請輸入" + getString(R.string.m26i08_ApplyTel));
            return;
        }
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(
                        loadingDialog);
                loadingDialog = null;
                if (!CWSNA04_TakeCareApply.strErrMsg.equals("")) {

                    CCommonAPI.showMessageDlg(
                            CM26I08_TakeCareApply.this,
                            "",
                            CWSNA04_TakeCareApply.strErrMsg);
                } else {
                    // A one-element array lets the anonymous listener clear the reference while
                    // the variable itself stays final.
                    final AlertDialog[] mAlertDialog = new AlertDialog[1];
                    AlertDialog.Builder builder = new AlertDialog.Builder(CM26I08_TakeCareApply.this);
                    builder.setTitle("完成");
                    builder.setMessage(theWSNA04Data.message);
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            mAlertDialog[0] = null;
                            back2M26FunctionList();
                        }
                    });
                    // The dialog cannot be cancelled, so leaving it means pressing OK, which opens
                    // the function list.
                    builder.setCancelable(false);
                    mAlertDialog[0] = builder.create();
                    mAlertDialog[0].show();

                }
            }
        };

        new Thread() {

            public void run() {

                // The last argument is always an empty string.
                theWSNA04Data = CWSNA04_TakeCareApply
                        .doWSNA04_TakeCareApply(hospitalID,
                                patNumber,
                                Dat,
                                Time,
                                SFT,
                                Sex,
                                LNG,
                                Dpt,
                                ShortID,
                                Tel,
                                "");

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Looks up the attendant by number and name. On success it writes the returned ShortID and
     * Name back into the fields and then submits, so the submission uses the service's ShortID.
     * The next request shows its own loading dialog after this one is dismissed.
     */
    private void doWSNA03_AttendantInfo(final String ShortID, final String Name) {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        // 取得看護資料
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(
                        loadingDialog);
                loadingDialog = null;
                // A lookup error only shows a message and stays on the form, so the user can
                // correct the fields and press send again.
                if (!CWSNA03_GetAttendantInfo.strErrMsg.equals("")) {

                    CCommonAPI.showMessageDlg(
                            CM26I08_TakeCareApply.this,
                            "",
                            CWSNA03_GetAttendantInfo.strErrMsg);
                } else {
                    edtAttNo.setText(theWSNA03Data.ShortID);
                    edtAttName.setText(theWSNA03Data.Name);
                    doWSNA04_TakeCareApply();
                }
            }
        };

        new Thread() {

            public void run() {

                theWSNA03Data = CWSNA03_GetAttendantInfo
                        .qryWSNA03_AttendantInfo(hospitalID,
                                ShortID,
                                Name);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

}
