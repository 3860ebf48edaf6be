/*
 * Shows the details of one clinic registration and lets the user act on it: set or cancel a
 * reminder alarm, pick the reminder time, cancel the registration, open department navigation,
 * book or start a video consultation, and scan a QR code to check in. onCreate reads everything
 * from the Intent extras first, then fills the views and loads any saved reminder from the
 * encrypted Notification table. Each remote call follows the same pattern: show a ProgressDialog,
 * run the service on a plain Thread that stores its result in a field, then signal a main-thread
 * Handler that dismisses the dialog and updates the UI. Both the Notification table and the
 * scheduled PendingIntent use strAlarmID, so setAlarm and cancelAlarm act on the same alarm.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.CCommon.Scan;
import tw.org.renmevik.phonereg.CCommon.Scan.DoWS;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M15.F_M15;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.dataclass.CCancelReg;
import tw.org.renmevik.phonereg.M04_RegQuery.BaseClass.CRegisterion;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS241;
import tw.org.renmevik.phonereg.dataclass.CWS244;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.GoogleCalendar;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

/**
 * The activity is the click listener for the fixed buttons and the map icon, and onClick
 * dispatches on view id. The video controls, the check-in button and the dialogs use their own
 * anonymous listeners.
 */
public class M04_i25_Reg_Query_Detail extends Activity implements OnClickListener {

    private TextView txtConDate, txtConNoon, txtConDoctor, txtConType, txtseq, txtCurrSeq, txtIdType, txtIDNumber, txtDiv, txtLocation;
    /**
     * These values are filled from the Intent extras in getBoundle. OPDDate is used as eight
     * digits yyyyMMdd and OPDTimeID as a numeric index into the noon arrays. ESTIDATETIME is
     * either four digits HHmm or empty.
     */
    private String hospitalID, regCode, OPDDate, OPDTimeID, doctorCName, OPDSECTION, roomCName, roomID, ESTIDATETIME,
            IDType, IDNumber, Birthday, regNumber, divName, roomLocation;
    private Button btnCancelReg, btnDateTime, btnBack, btnBackHome, btnOK;
    private Context context;

    /**
     * Holds the alarmsn of this registration's Notification row as text, or "0" when there is
     * none. It is also the request code of the alarm PendingIntent, so setAlarm and cancelAlarm
     * must see the same value.
     */
    private String strAlarmID;
    private ToggleButton btnNotify;
    protected AlertDialog dialog_datetime;
    private View view_datetime;
    private LinearLayout tbrNotifyTime;
    /**
     * strNoticesDateTime is always kept as yyyyMMddHHmm, because setAlarm cuts it into fields by
     * fixed substrings. strNoticesDateTimeForDisplay is the formatted copy shown on btnDateTime.
     * strEstiDateTime is the estimated time as shown, for example 09:30.
     */
    private String strNoticesDateTime, strNoticesDateTimeForDisplay, strEstiDateTime;

    private String doctorID, hospitalID_reg, hospitalName_reg, password, UserName, PatNumber;

    /**
     * The encrypted user database. getAlarmID, getNotifyDateTime and the save, delete and cancel
     * paths all read and write it on the main thread.
     */
    private SQLiteDatabase db;
    /**
     * A single progress dialog reference shared by every remote call. Each call replaces it, and
     * its own Handler dismisses it.
     */
    private ProgressDialog myDialog;
    private ImageView mapIcon;
    private CRegisterion regInfo;
    FinishActivity fActivity;
    /**
     * Written by the worker threads and read by the matching Handlers after sendEmptyMessage, so
     * only the handlers may read them.
     */
    private CWS241[] myWS241;
    private CWS244[] myWS244;
    /**
     * strPhone and strAddress are filled by the contact dialog before doWSRegVideoMeeting runs.
     * RGSDPTTC and isPOI hold the results of the two navigation steps, and divCName_qry falls back
     * to divName.
     */
    private String strPhone, strAddress, divCName_qry, RGSDPTTC, isPOI, shis;
    private CCancelReg myCancelReg;
    private boolean isNotify = false;
    private List<CTaiwanCity> myCitys;
    /**
     * Kept so that the check-in callback can fetch the data the scan query loaded.
     */
    private DoWS doWS;

    private static final String Hosp_For_CheckIn = "3";
    private static final String Dept_For_CheckIn = "338";

    private Button btnVedioMeeting;
    private LinearLayout llVedioMeeting;
    private TextView txtVedioMeeting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets context before any dialog or Handler uses it.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.m04_i25_qry_reg_detail);
        // The database must be open before getAlarmID and getNotifyDateTime query it further down.
        db = MyDB.getInstance(MyKey.getInstance(this).key, this).userDB;
        // getBoundle must run before initUI, because initUI reads regInfo.videodpt and
        // regInfo.videouse, which getBoundle sets.
        getBoundle();
        initUI();

        // The views are looked up before initTextView and getNotifyDateTime write to them. Setting
        // text before this point would hit null fields.
        txtConDate = (TextView) findViewById(R.id.txt_m04i25_consult_date);
        txtConNoon = (TextView) findViewById(R.id.txt_m04i25_consult_noon);
        txtConDoctor = (TextView) findViewById(R.id.txt_m04i25_doctor);
        txtConType = (TextView) findViewById(R.id.txt_m04i25_consult_type);
        txtseq = (TextView) findViewById(R.id.txt_m04i25_seq);
        txtCurrSeq = (TextView) findViewById(R.id.txt_m04i25_currentSeq);
        txtIdType = (TextView) findViewById(R.id.txt_m04i25_idtype);
        txtIDNumber = (TextView) findViewById(R.id.txt_m04i25_idnumber);
        txtDiv = (TextView) findViewById(R.id.txt_m04i25_consult_div);
        txtLocation = (TextView) findViewById(R.id.txt_m04i25_consult_location);

        String[] strIDTypes = getResources().getStringArray(R.array.idTypes);
        // IDType is a one-based code into the idTypes array, so "1" shows element 0. A value that
        // isn't a number throws NumberFormatException here.
        txtIdType.setText(strIDTypes[Integer.valueOf(IDType) - 1]);
        txtIDNumber.setText(IDNumber);
        //取消掛號
        btnCancelReg = (Button) findViewById(R.id.btn_m04i2_cancel_register);
        btnCancelReg.setOnClickListener(this);
        //時間選單
        btnDateTime = (Button) findViewById(R.id.btn_m04i25_date);
        btnDateTime.setOnClickListener(this);
        //到時通知
        btnNotify = (ToggleButton) findViewById(R.id.tb_m04i25_notifity);
        btnNotify.setOnClickListener(this);
        //上一頁
        btnBack = (Button) findViewById(R.id.btn_m04i25_back);
        btnBack.setOnClickListener(this);
        //首頁
        btnBackHome = (Button) findViewById(R.id.btn_back_home);
        btnBackHome.setOnClickListener(this);
        //確定
        btnOK = (Button) findViewById(R.id.btn_m04i25_ok);
        btnOK.setOnClickListener(this);
        //地圖ICON
        mapIcon = (ImageView) findViewById(R.id.map_icon);
        mapIcon.setVisibility(ImageView.VISIBLE);
        mapIcon.setOnClickListener(this);
        //取得alarmID
        strAlarmID = getAlarmID(hospitalID_reg, regCode);
        //取消掛號，所有頁面一起跳離結束
        fActivity = new FinishActivity(this, this);
        // Registers for the FINISH_ACTIVITY broadcast that the home button sends. onDestroy
        // unregisters it.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        //改TEXT的內容
        initTextView();

        //選擇鬧鐘時間
        getNotifyDateTime();
        // Runs after initTextView has set the toggle, so the reminder time row starts out shown or
        // hidden to match a saved alarm.
        showNotifyDate();

        // Any failure while setting up check-in is only logged, so the rest of the screen still
        // works.
        try {
            //掃描簽到的按鈕設定。
            final Button btnCheckIn = (Button) findViewById(R.id.btn_check_in);
            btnCheckIn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the QR scanner. The scan result comes back through onActivityResult.
                    Scan.ScanQR(M04_i25_Reg_Query_Detail.this);
                }
            });
            // Passes the clinic date and the check-in button to Scan.setCheckInButton.
            Scan.setCheckInButton(OPDDate, btnCheckIn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the video consultation row. It relies on regInfo, which getBoundle has already set.
     */
    private void initUI() {
        llVedioMeeting = (LinearLayout) findViewById(R.id.ll_m04i25_vedio_meeting);
        txtVedioMeeting = (TextView) findViewById(R.id.txt_m04i25_vedio_meeting);
        txtVedioMeeting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the video clinic instruction document, trying a fixed browser package
                // first. If that package isn't installed, ActivityNotFoundException is caught and
                // the same intent is sent again with no package, so any viewer can handle it.
                Intent openHyperlink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://register1.hospital.example/refs/File/視訊門診操作說明手冊.pdf"));
                openHyperlink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openHyperlink.setPackage("com.android.chrome");
                try {
                    startActivity(openHyperlink);
                } catch (ActivityNotFoundException ex) {
                    openHyperlink.setPackage(null);
                    startActivity(openHyperlink);
                }
            }
        });
        btnVedioMeeting = (Button) findViewById(R.id.btn_m04i25_vedio_meeting);
        btnVedioMeeting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doVedioMeetingClick();

            }
        });
        // Only "Y" shows the video row. Any other value, including an empty string, hides it.
        if (regInfo.videodpt.equals("Y")) {
            llVedioMeeting.setVisibility(View.VISIBLE);
        } else {
            llVedioMeeting.setVisibility(View.GONE);
        }

        // videouse chooses the button's role: "Y" books, "E" starts and "N" disables it. Any other
        // value keeps the layout's label and state, and a click then does nothing because
        // doVedioMeetingClick handles only "Y" and "E".
        if (regInfo.videouse.equals("Y")) {
            btnVedioMeeting.setText("預約視訊門診");
        } else if (regInfo.videouse.equals("E")) {
            btnVedioMeeting.setText("啟動視訊門診");
        } else if (regInfo.videouse.equals("N")) {
            btnVedioMeeting.setText("不可預約");
            btnVedioMeeting.setEnabled(false);
        }
    }

    /**
     * Click Vedio Meeting button.
     */
    private void doVedioMeetingClick() {
        // Uses the same codes as initUI: "Y" goes to the booking confirmation and "E" goes to the
        // start-time check in doStartVedio.
        if (regInfo.videouse.equals("Y")) {
            askRegVedioMeeting();
        } else if (regInfo.videouse.equals("E")) {
            doStartVedio();
        }
    }

    /**
     * Asks for confirmation before booking. Only the positive button moves on, to the contact
     * dialog. The negative button just lets the dialog close.
     */
    private void askRegVedioMeeting() {
        Builder builder = new Builder(this);
        builder.setTitle("預約視訊門診");
        builder.setMessage("請再次確認是否預約視訊門診");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPhoneAddressDialog();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }

    /**
     * Collects the phone number and, if the user chooses, a postal address, then validates them.
     * When the input passes, it fills strPhone and strAddress and calls doWSRegVideoMeeting.
     */
    private void showPhoneAddressDialog() {
        LayoutInflater li = LayoutInflater.from(context);
        View txtView = li.inflate(R.layout.m03i18_dialog_phone_address, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("請輸入聯絡方式");
        builder.setView(txtView);

        EditText edtphone = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__phone);

        final EditText edtAddress1 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_01);
        final EditText edtAddress2 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_02);
        final EditText edtAddress3 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_03);
        final EditText edtAddress4 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_04);
        final EditText edtAddress5 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_05);
        final EditText edtAddress6 = (EditText) txtView.findViewById(R.id.edt_m03i18_pa_dla__address_06);

        final Spinner spCity = (Spinner) txtView.findViewById(R.id.sp_m03i18_pa_dla__city);
        final Spinner spZip = (Spinner) txtView.findViewById(R.id.sp_m03i18_pa_dla__zip);

        final CheckBox chkSendMail = (CheckBox) txtView.findViewById(R.id.chk_m03i18_pa_dla__send_mail);
        final LinearLayout llAddress = (LinearLayout) txtView.findViewById(R.id.ll_m03i18_pa_dla__address);
        // The address block and its image start hidden with the checkbox unchecked. The listener
        // below shows them only while the box is ticked.
        llAddress.setVisibility(View.GONE);
        final ImageView imgLineTel = (ImageView) txtView.findViewById(R.id.img_m03i18_pa_dla__line_tel);
        imgLineTel.setVisibility(View.GONE);
        chkSendMail.setChecked(false);
        chkSendMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkSendMail.isChecked()) {
                    llAddress.setVisibility(View.VISIBLE);
                    imgLineTel.setVisibility(View.VISIBLE);
                } else {
                    llAddress.setVisibility(View.GONE);
                    imgLineTel.setVisibility(View.GONE);
                }
            }
        });

        // Reads the asset taiwan.json and parses it with Gson into a list of CTaiwanCity objects,
        // each holding a city and a list of areas. The city spinner shows each entry through its
        // toString.
        String strTaiwanPostCity = CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
        Log.i("taiwan.json", strTaiwanPostCity);

        myCitys = new Gson().fromJson(strTaiwanPostCity, new TypeToken<List<CTaiwanCity>>() {
        }.getType());
        ArrayAdapter<CTaiwanCity> cityAdapter = new ArrayAdapter<CTaiwanCity>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, myCitys);
        spCity.setAdapter(cityAdapter);

        // Fills the area spinner with the first city's areas before the user makes any choice. An
        // empty city list makes get(0) throw.
        CTaiwanCity city = myCitys.get(0);
        ArrayList areas = new ArrayList<>(city.area);
        ArrayAdapter zipAdapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, areas);
        spZip.setAdapter(zipAdapter);

        // Each city change rebuilds the area adapter. If the "tocc" preferences have SAVE set, it
        // selects the saved YSHIP index, and that same index is applied whatever city is chosen.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CTaiwanCity city = myCitys.get(position);
                ArrayList areas = new ArrayList<>(city.area);
                ArrayAdapter zipAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item, areas);
                spZip.setAdapter(zipAdapter);

                //取出使用者設定的鄉鎮區
                SharedPreferences sp = getSharedPreferences("tocc", MODE_PRIVATE);
                boolean isSave = sp.getBoolean("SAVE", false);
                if (isSave) {
                    int idx = sp.getInt("YSHIP", 0);
                    Log.d("get YSHIP", String.valueOf(sp.getInt("YSHIP", 0)));
                    spZip.setSelection(idx);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setCancelable(false) stops the back key from closing the dialog, so only the two buttons
        // can close it.
        builder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Error messages are collected into one string, with a newline added only
                        // when an earlier message is already there. The result is shown as a
                        // single alert.
                        String strCheckFiled = "";
                        // The phone number is checked after trimming. An empty number gives one
                        // message, and 1 to 7 characters, for example "1234567", gives the "too
                        // short" message instead.
                        if (edtphone.getText().toString().trim().equals("")) {
                            if (!strCheckFiled.equals("")) {
                                strCheckFiled += "\n";
                            }
                            strCheckFiled += "請輸入您的電話";
                        } else if (edtphone.getText().toString().trim().length() < 8) {
                            if (!strCheckFiled.equals("")) {
                                strCheckFiled += "\n";
                            }
                            strCheckFiled += "電話長度太短";
                        }

                        if (chkSendMail.isChecked()) {
                            // Only the first field (road) and the fourth field (number) are
                            // required. The other address parts may be blank.
                            if (edtAddress1.getText().toString().trim().length() == 0 || edtAddress4.getText().toString().trim().length() == 0) {
                                if (!strCheckFiled.equals("")) {
                                    strCheckFiled += "\n";
                                }
                                strCheckFiled += "地址不完整";
                            }
                        }

                        // The positive button has already closed the contact dialog, so after this
                        // error alert the user has to start again from the video button.
                        if (!strCheckFiled.equals("")) {
                            Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                            builder.setTitle(R.string.YouHaveFieleNeed);
                            builder.setMessage(strCheckFiled);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialog2 = builder.create();
                            dialog2.show();
                            return;
                        } else {
                            // The address is built as city, area, then the road, lane, alley,
                            // number, floor and sub-number parts, each with its suffix, skipping
                            // optional blanks. For example, road "中山", number "10" and floor "3"
                            // give "city,area,中山路10號3樓". When mailing is off, the address stays
                            // empty.
                            strAddress = "";
                            if (chkSendMail.isChecked()) {
                                strAddress += myCitys.get(spCity.getSelectedItemPosition()).city + ",";
                                strAddress += myCitys.get(spCity.getSelectedItemPosition()).area.get(spZip.getSelectedItemPosition()).text + ",";
                                strAddress += edtAddress1.getText().toString().trim() + "路";
                                if (!edtAddress2.getText().toString().trim().equals("")) {
                                    strAddress += edtAddress2.getText().toString().trim() + "巷";
                                }
                                if (!edtAddress3.getText().toString().trim().equals("")) {
                                    strAddress += edtAddress3.getText().toString().trim() + "弄";
                                }
                                strAddress += edtAddress4.getText().toString().trim() + "號";
                                if (!edtAddress5.getText().toString().trim().equals("")) {
                                    strAddress += edtAddress5.getText().toString().trim() + "樓";
                                }
                                if (!edtAddress6.getText().toString().trim().equals("")) {
                                    strAddress += "之" + edtAddress6.getText().toString().trim();
                                }
                            }
                            // strPhone and strAddress must be set before doWSRegVideoMeeting,
                            // because its worker thread reads these fields.
                            strPhone = edtphone.getText().toString().trim();
                            Log.d("Address", strAddress);
                            doWSRegVideoMeeting();
                        }
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Fills a city spinner and an area spinner from taiwan.json in the same way as the contact
     * dialog. Saved-area selection is left to getPerferenceZip.
     */
    private void paserTaiwanCitys(final Spinner spCity, final Spinner spZip) {
        String strTaiwanPostCity = CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
        Log.i("taiwan.json", strTaiwanPostCity);

        myCitys = new Gson().fromJson(strTaiwanPostCity, new TypeToken<List<CTaiwanCity>>() {
        }.getType());
        ArrayAdapter<CTaiwanCity> cityAdapter = new ArrayAdapter<CTaiwanCity>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, myCitys);
        spCity.setAdapter(cityAdapter);

        CTaiwanCity city = myCitys.get(0);
        ArrayList areas = new ArrayList<>(city.area);
        ArrayAdapter zipAdapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, areas);
        spZip.setAdapter(zipAdapter);

        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CTaiwanCity city = myCitys.get(position);
                ArrayList areas = new ArrayList<>(city.area);
                ArrayAdapter zipAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item, areas);
                spZip.setAdapter(zipAdapter);

                //取出使用者設定的鄉鎮區
                getPerferenceZip(spZip);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Selects the saved area index only when the SAVE flag is true. A missing YSHIP value selects
     * index 0.
     */
    private void getPerferenceZip(Spinner spZip) {
        SharedPreferences sp = getSharedPreferences("tocc", MODE_PRIVATE);
        boolean isSave = sp.getBoolean("SAVE", false);
        if (isSave) {
            int idx = sp.getInt("YSHIP", 0);
            Log.d("get YSHIP", String.valueOf(sp.getInt("YSHIP", 0)));
            spZip.setSelection(idx);
        }
    }


    /**
     * Books the video consultation through CWS241 on a worker thread. The Handler is created here
     * on the main thread, because the dialog click calls this method, so handleMessage runs on the
     * main looper.
     */
    private void doWSRegVideoMeeting() {
        final CWS241 myWebServices = new CWS241();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A non-empty strErrorID means the call failed. The service error is shown, and
                // myWS241 is not examined.
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
                    return;
                }
                myDialog.dismiss();
                // Only the first result is read. "Y" shows a success dialog whose button finishes
                // this screen. Any other flag shows a fixed busy message. An empty array just
                // dismisses the progress dialog.
                if (myWS241.length > 0) {
                    if (myWS241[0].isSuccess.equals("Y")) {
                        Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                        builder.setTitle("預約完成!");
                        builder.setMessage("請於預定看診時間至範例醫院App-門診-掛號查詢-點選門診並連結啟動視訊。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //返回掛號查詢頁
                                finish();
                            }
                        });
                        AlertDialog dialog2 = builder.create();
                        dialog2.show();
                    } else {
                        Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                        //錯誤訊息ID
                        String errorCode = "ErrUser";
                        //錯誤訊息字串
                        String errorMsg = "預約失敗!\n系統忙線中，請再次預約，謝謝。";
                        CCommon.showErrorMessage(getApplicationContext(), errorCode, errorMsg, builder);
                    }
                }


            }
        };

        Thread checkUpdate = new Thread() {
            public void run() {
                //取得IP
                String strUserID = "";
                String strPassport = "";
                // ID type "1" sends the number as a user ID with an empty passport field. Every
                // other type sends it as the passport with an empty user ID.
                if (IDType.equals("1")) {//身分證
                    strUserID = IDNumber;
                } else {//非身分證
                    strPassport = IDNumber;    //護照
                }
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                String ip = Formatter.formatIpAddress(ipAddress);

                myWS241 = myWebServices.getCWS241(
                        hospitalID,
                        strUserID,
                        strPassport,
                        IDType,
                        regInfo.OPDDate,
                        regInfo.doctorId,
                        regInfo.OPDTimeID,
                        regInfo.OPDSECTION,
                        ip,
                        strPhone,
                        strAddress);
                // The message only signals that the work is done. The handler reads its results
                // from the fields.
                handler.sendEmptyMessage(0);
            }
        };
        checkUpdate.start();
    }

    /**
     * Reports the start of the video session through CWS244, then opens regInfo.videourl. Whatever
     * the service reports, an error toast or a "N" message toast, the handler still goes on to
     * open the link.
     */
    private void doWS244() {
        final CWS244 myWebServices = new CWS244();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    Toast.makeText(M04_i25_Reg_Query_Detail.this, myWebServices.strErrMsg, Toast.LENGTH_LONG).show();
                }
                myDialog.dismiss();
                if (myWS244.length > 0 && myWS244[0].isSuccess.equals("N")) {
                    Toast.makeText(M04_i25_Reg_Query_Detail.this, myWS244[0].message, Toast.LENGTH_LONG).show();
                }

                String theUrl = regInfo.videourl;
                // Opens the video link the same way as the instruction document: first the fixed
                // browser package, then any handler if that package is missing.
                Intent openHyperlink = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
                openHyperlink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openHyperlink.setPackage("com.android.chrome");
                try {
                    context.startActivity(openHyperlink);
                } catch (ActivityNotFoundException ex) {
                    openHyperlink.setPackage(null);
                    context.startActivity(openHyperlink);
                }
            }
        };

        Thread checkUpdate = new Thread() {
            public void run() {
                //取得IP
                String strUserID = "";
                String strPassport = "";
                if (IDType.equals("1")) {//身分證
                    strUserID = IDNumber;
                } else {//非身分證
                    strPassport = IDNumber;    //護照
                }
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                String ip = Formatter.formatIpAddress(ipAddress);

                // Uses the same identity and appointment fields as the booking call, without phone
                // and address.
                myWS244 = myWebServices.getCWS244(
                        hospitalID,
                        strUserID,
                        strPassport,
                        IDType,
                        regInfo.OPDDate,
                        regInfo.doctorId,
                        regInfo.OPDTimeID,
                        regInfo.OPDSECTION,
                        ip);
                handler.sendEmptyMessage(0);
            }
        };
        checkUpdate.start();
    }

    /**
     * Starts the video visit only once the estimated time has come. videoestiTime is read as
     * yyyyMMddHHmmss. If parsing fails, setDate keeps the current time, compareTo is not positive,
     * and the call goes ahead.
     */
    private void doStartVedio() {
        //看診時間是否到了
        String strVedio_Time = regInfo.videoestiTime;
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
        Date setDate = new Date();
        try {
            setDate = simpleDate.parse(strVedio_Time);
        } catch (Exception e) {

        }
        // A parsed time later than now shows the "not yet time" message. A time equal to or
        // earlier than now calls doWS244.
        if (setDate.compareTo(new java.util.Date()) > 0) {
            Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
            CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "尚未到視訊看診時間", builder);
        } else {
            doWS244();
        }
    }

    /**
     * Copies the Intent extras into fields. The password is read under the key "paswsord", the
     * same key goRegister writes. regInfo must be present as a Serializable, because initUI reads
     * it.
     */
    private void getBoundle() {
        Bundle bd = getIntent().getExtras();
        hospitalID = bd.getString("hospitalID");
        hospitalID_reg = bd.getString("hospitalID_reg");
        hospitalName_reg = bd.getString("hospitalName_reg");
        IDType = bd.getString("IDType");
        IDNumber = bd.getString("IDNumber");
        Birthday = bd.getString("Birthday");
        regCode = bd.getString("regCode");
        regNumber = bd.getString("regNumber");
        OPDDate = bd.getString("OPDDate");
        OPDTimeID = bd.getString("OPDTimeID");
        OPDDate = bd.getString("OPDDate");

        doctorCName = bd.getString("doctorCName");
        roomCName = bd.getString("roomCName");
        roomID = bd.getString("roomID");
        OPDSECTION = bd.getString("OPDSECTION");
        ESTIDATETIME = bd.getString("ESTIDATETIME");
        divName = bd.getString("divName");
        roomLocation = bd.getString("roomLocation");

        //補值
        doctorID = bd.getString("doctorID");
        password = bd.getString("paswsord");
        UserName = bd.getString("name");
        PatNumber = bd.getString("PatNumber");

        regInfo = (CRegisterion) bd.getSerializable("regInfo");
        // Logs each non-null field of regInfo by reflection, for inspection only. Fields that
        // can't be read are logged as stack traces and skipped.
        Class cls = regInfo.getClass();
        Field fields[] = cls.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            Object value = null;
            try {
                value = f.get(regInfo);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (value != null) {
                Log.d("refinfo", f.getName() + "=" + value);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registBroad in onCreate, so the receiver doesn't outlive the activity.
        fActivity.unregistBroad();
    }

    /**
     * 用鬧鈴ID去找掛號檔資料
     *
     * @param strAlarmSn
     */
    @SuppressWarnings("resource")
    private void getRecFromPID(String strAlarmSn) {
        // Finds the regCode stored with an alarm number, then finds the REG_RECORD row whose
        // HOSPITAL, DATE, OPDTIMEID and DOCTORID joined together equal it. This is the same
        // joining goRegister uses to build regCode.
        Cursor cursor = db.rawQuery("select regCode from Notification where  alarmsn= ? ", new String[]{String.valueOf(strAlarmSn)});
        if (cursor != null && cursor.moveToFirst()) {
            String regCode = cursor.getString(0);

            cursor = db.rawQuery("select * from REG_RECORD where  HOSPITAL || DATE || OPDTIMEID || DOCTORID = ? ", new String[]{String.valueOf(regCode)});
            if (cursor != null && cursor.moveToFirst()) {
                String hostpitalID = cursor.getString(cursor.getColumnIndex("HOSPITAL"));
                String divCode = cursor.getString(cursor.getColumnIndex("DEPTCODE"));
                String divName = cursor.getString(cursor.getColumnIndex("DEPTNAME"));
                String opdDate = cursor.getString(cursor.getColumnIndex("DATE"));
                String doctorCName = cursor.getString(cursor.getColumnIndex("DOCTOR"));
                String doctorID = cursor.getString(cursor.getColumnIndex("DOCTORID"));
                String IDNumber = cursor.getString(cursor.getColumnIndex("IDNAMBER"));
                String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                // Slashes are removed from the birthday, so a yyyy/MM/dd value becomes yyyyMMdd.
                String BirthDay = cursor.getString(cursor.getColumnIndex("BIRTHDAY")).replace("/", "");
                String noonCode = cursor.getString(cursor.getColumnIndex("OPDTIMEID"));
                String IDType = cursor.getString(cursor.getColumnIndex("IDTYPE"));
                String patNo = cursor.getString(cursor.getColumnIndex("PATNUMBER"));
                String userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
                String DIVGROUP = cursor.getString(cursor.getColumnIndex("DEPTGROUPID"));
                String regType = cursor.getString(cursor.getColumnIndex("ISFIRST"));
                String strTime = cursor.getString(cursor.getColumnIndex("REC_DATETIME"));
                String ESTIDATETIME = cursor.getString(cursor.getColumnIndex("ESTITIME"));
                String pointId = cursor.getString(cursor.getColumnIndex("POINT_ID"));
                String spointId = cursor.getString(cursor.getColumnIndex("SPOINT_ID"));

                // Reopens this screen for the record found. If either query finds nothing, no
                // screen is opened.
                goRegister(
                        hostpitalID,
                        divCode,
                        divName,
                        opdDate,
                        doctorCName,
                        doctorID,
                        IDNumber,
                        password,
                        BirthDay, noonCode, IDType, patNo, userName, pointId, spointId);

            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the extras for a registration taken from the database and restarts this activity
     * with them.
     */
    private void goRegister(String hostpitalID, String dptiddpt, String partName, String OPDDate, String doctorname, String doctorID, String idNumber, String password, String BirthDay, String noonTime, String idType, String patno, String name, String POINT_ID, String SPOINT_ID) {
        Bundle bd = new Bundle();
        String[] strHospitals = getResources().getStringArray(R.array.hospital_name);
        // The hospital ID is parsed as an int, and ID n picks element n+1 of hospital_name, so "0"
        // reads element 1.
        String hop = strHospitals[Integer.valueOf(hostpitalID) + 1];

        bd.putString("hospitalID", hostpitalID);
        bd.putString("hospitalID_reg", hostpitalID);
        bd.putString("hospitalName_reg", hop);
        bd.putString("hospitalName", hop);

        bd.putString("IDType", idType);
        bd.putString("IDNumber", idNumber);
        bd.putString("BIRTHDAY", BirthDay);
        // regCode joins hospital, date, noon code and doctor ID with no separator. For example,
        // "3", an eight-digit date, "1" and "D1" give "3" + date + "1D1".
        bd.putString("regCode", String.format("%s%s%s%s", hostpitalID, OPDDate, noonTime, doctorID));
        bd.putString("OPDDate", OPDDate);
        bd.putString("OPDTimeID", noonTime);
        bd.putString("doctorCName", doctorname);
        bd.putString("OPDSECTION", "");
        bd.putString("divCName", partName);

        bd.putString("doctorID", doctorID);
        bd.putString("paswsord", password);
        bd.putString("name", name);
        bd.putString("PatNumber", patno);

        bd.putString("pointID", POINT_ID);
        bd.putString("spointID", SPOINT_ID);

        bd.putBoolean("isNotify", true);

        Intent intent = new Intent(context, M04_i25_Reg_Query_Detail.class);
        // Without animation, and finishing before starting the new instance, the screen seems to
        // refresh in place, and the old instance doesn't stay on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bd);
        finish();
        startActivity(intent);
    }

    /**
     * 取得目前項目的鬧鈴ID，如無則回傳0
     *
     * @return
     */
    @SuppressWarnings("resource")
    private String getAlarmID(String hospitalID_reg, String regCode) {
        // Returns "0" when no Notification row matches. Otherwise it returns the first matching
        // alarmsn as decimal text.
        String strAlarmID = "0";
        Cursor cursor = db.rawQuery("select alarmsn from Notification where  hospitalID = ?  and  regCode= ? ",
                new String[]{String.valueOf(hospitalID_reg), String.valueOf(regCode)});
        if (cursor != null && cursor.moveToFirst()) {
            strAlarmID = Integer.toString(cursor.getInt(cursor.getColumnIndex("alarmsn")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return strAlarmID;
    }

    /**
     * 找資料庫的鬧鈴時間，沒有的話=此筆掛號開始時間-1小時
     */
    @SuppressWarnings("resource")
    private void getNotifyDateTime() {
        // Uses the saved reminder time if there is one. Otherwise it uses one hour before the
        // session's start time.
        strNoticesDateTime = "";
        Cursor cursor = db.rawQuery("select date_notification from Notification where  hospitalID = ?  and  regCode= ? ",
                new String[]{String.valueOf(hospitalID_reg), String.valueOf(regCode)});
        if (cursor != null && cursor.moveToFirst()) {
            strNoticesDateTime = cursor.getString(cursor.getColumnIndex("date_notification"));
        }

        // A missing row and an empty saved value both lead to the computed default.
        if (strNoticesDateTime.equals("")) {
            String[] strHOSs = getResources().getStringArray(R.array.hospital_id);
            String[] strNoonTimes = new String[0];
            // The position of hospitalID_reg in hospital_id picks the matching noon_time_start
            // array, and only positions 0 to 11 are mapped. With no match, strNoonTimes stays
            // empty and the index lookup below throws.
            for (int i = 0; i < strHOSs.length; i++) {
                if (strHOSs[i].equals(hospitalID_reg)) {
                    switch (i) {
                        case 0:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_0);
                            break;
                        case 1:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_1);
                            break;
                        case 2:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_2);
                            break;
                        case 3:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_3);
                            break;
                        case 4:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_4);
                            break;
                        case 5:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_5);
                            break;
                        case 6:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_6);
                            break;
                        case 7:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_7);
                            break;
                        case 8:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_8);
                            break;
                        case 9:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_9);
                            break;
                        case 10:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_10);
                            break;
                        case 11:
                            strNoonTimes = getResources().getStringArray(R.array.noon_time_start_11);
                            break;
                    }
                }
            }
            // OPDTimeID indexes the hospital's start times, each four digits HHmm, so the result
            // is yyyyMMddHHmm.
            String strStartTime = strNoonTimes[Integer.valueOf(OPDTimeID)];
            strNoticesDateTime = OPDDate + strStartTime;

            // The calendar starts from now, and year, month (zero-based, so minus 1), day, hour
            // and minute are overwritten. The seconds left over are dropped by the formatter.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.valueOf(strNoticesDateTime.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(strNoticesDateTime.substring(4, 6)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(strNoticesDateTime.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strNoticesDateTime.substring(8, 10)));
            calendar.set(Calendar.MINUTE, Integer.valueOf(strNoticesDateTime.substring(10, 12)));

            // Subtracting the hour rolls the date back when needed. A 0830 start gives 07:30 the
            // same day, and a 0030 start gives 23:30 the day before.
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            strNoticesDateTime = formatter.format(calendar.getTime());
        }
        strNoticesDateTimeForDisplay = getDateTimeToShow(strNoticesDateTime);
        // btnDateTime must already be found, which onCreate does before calling this.
        btnDateTime.setText(strNoticesDateTimeForDisplay);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 將strTime轉換為顯示用的日期時間。
     *
     * @param strTime-yyyyMMddHHmm
     * @return
     */
    private String getDateTimeToShow(String strTime) {
        // Splits a yyyyMMddHHmm value. The first eight characters are formatted by
        // CCommon.dateFormat, and the time is shown as HH:mm, so ...0730 ends in " 07:30". Input
        // shorter than twelve characters throws.
        String strDateTime = "";

        String strDate = strTime.substring(0, 8);

        strDate = CCommon.dateFormat(getApplicationContext(), strDate, "yyyy/MM/dd", 5);

        String strHour = strTime.substring(8, 10);
        String strMin = strTime.substring(10, 12);
        strDateTime = strDate + " " + strHour + ":" + strMin;
        return strDateTime;
    }

    /**
     * 初始化所有TEXT VIEW，改變內容。
     */
    private void initTextView() {
        // The date line joins the formatted OPDDate and the noon label that OPDTimeID indexes in
        // noonTypes.
        String[] strNoonTypes = getResources().getStringArray(R.array.noonTypes);
        String strConDate = CCommon.dateFormat(getApplicationContext(), OPDDate, "yyyy/MM/dd", 5) + " " + strNoonTypes[Integer.valueOf(OPDTimeID)];
        txtConDate.setText(strConDate);
        txtConNoon.setText(strNoonTypes[Integer.valueOf(OPDTimeID)]);
        txtConNoon.setText(hospitalName_reg);

        txtConDoctor.setText(doctorCName);
        txtConType.setText(roomCName);
        txtseq.setText(regNumber);
        txtLocation.setText(roomLocation);
        txtDiv.setText(divName);

        //鬧鈴，判斷有無setAlarm
        if (Integer.valueOf(strAlarmID) > 0) {
            btnNotify.setChecked(true);
        } else {
            btnNotify.setChecked(false);
        }

        // A four-digit estimate such as "0930" becomes "09:30", and an empty one becomes a
        // placeholder word. Any other length is shown unchanged.
        strEstiDateTime = ESTIDATETIME;
        if (ESTIDATETIME.length() == 4) {
            strEstiDateTime = ESTIDATETIME.substring(0, 2) + ":" + ESTIDATETIME.substring(2, 4);
        }
        if (ESTIDATETIME.equals("")) {
            strEstiDateTime = "無";
        }

        txtCurrSeq.setText(strEstiDateTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the broadcast that the FinishActivity registered in onCreate listens for, so
            // this screen closes along with any other receiver.
            case R.id.btn_back_home:
                Intent intent = new Intent(FinishActivity.FINISH_ACTIVITY);
                sendBroadcast(intent);
                break;
            // Back and OK do the same thing: they close the screen without saving anything
            // further.
            case R.id.btn_m04i25_back:
                finish();
                break;
            case R.id.btn_m04i25_date:
                doSelectDateTime();
                break;
            case R.id.btn_m04i25_ok:
                finish();
                break;
            case R.id.btn_m04i2_cancel_register:
                doCancelReg();
                break;
            case R.id.map_icon:
                getNaviID();
                break;
            // The toggle has already flipped by the time this listener runs, so nofifyCick reads
            // the new state.
            case R.id.tb_m04i25_notifity:
                nofifyCick();
                break;
            default:

                break;
        }
    }

    /**
     * 取得院區地圖
     */
    private void getNaviID() {

        // The first of two navigation steps: look up the department code, then check whether
        // routing exists for it.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // The service result "init" means the lookup failed. An Err02 message is shown and
                // the second step is skipped.
                if (RGSDPTTC.equals("init")) {
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    CCommon.showErrorMessage(getApplicationContext(), "Err02", "", builder);
                    return;
                }

                doNavCheck();
            }

        };

        Thread checkUpdate = new Thread() {
            public void run() {
                // Uses divName when divCName_qry was never set or is empty.
                if (divCName_qry == null || divCName_qry.equals("")) {
                    divCName_qry = divName;
                }
                RGSDPTTC = CCallWebServices.getRGSDPTTC(hospitalID, divCName_qry);
                handler.sendEmptyMessage(0);
            }

        };
        checkUpdate.start();
    }

    /**
     * 檢查Navi
     */
    private void doNavCheck() {
        //加入是否有路線檢查
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        // Handles the result of CCallWebServices.getPOI for the department code. "Y" opens
        // CImageViewer with a navigation URL built from hospitalID, shis and RGSDPTTC, and "N"
        // says the department doesn't offer it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if (isPOI.equals("N")) {
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "該科別尚未提供此功能", builder);
                } else if (isPOI.equals("Y")) {
                    Intent intent = new Intent(M04_i25_Reg_Query_Detail.this, CImageViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("isURL", "Y");
                    bundle.putString("URL", CImageViewer.getNavigationUrl(hospitalID, shis, RGSDPTTC));
                    bundle.putString("title", context.getString(R.string.navigation));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Any result other than "Y" or "N" is treated as a failure, shown with the
                    // static error text of CCallWebServices.
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrPOI", CCallWebServices.strsErrMsg, builder);
                }

            }
        };

        Thread checkUpdate = new Thread() {
            public void run() {
                isPOI = CCallWebServices.getPOI(hospitalID, RGSDPTTC);
                handler.sendEmptyMessage(0);
            }
        };
        checkUpdate.start();

    }

    /**
     * 改變btnNotify Down or Up，顯示或隱藏時間
     */
    private void nofifyCick() {
        // Shows or hides the time row first, then saves and schedules the alarm, or deletes and
        // cancels it.
        showNotifyDate();
        if (btnNotify.isChecked()) {//被按
            //新增或修改 鬧鈴
            setAlarm();
        } else {
            //取消鬧鈴
            cancelAlarm();
        }
    }

    /**
     * 如果被按下，顯示TABLE，如未按則反之
     */
    private void showNotifyDate() {
        // Looks up the row again each time and makes its visibility follow the toggle.
        if (btnNotify.isChecked()) {
            tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m04i25_alarm_datetime);
            tbrNotifyTime.setVisibility(LinearLayout.VISIBLE);
        } else {
            tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m04i25_alarm_datetime);
            tbrNotifyTime.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * 設定鬧鈴與儲存Notification table。
     */
    @SuppressWarnings("deprecation")
    private void setAlarm() {
        // Builds the reminder text, saves it with the chosen time, and schedules a wake-up alarm
        // at strNoticesDateTime with seconds set to 0.
        String strHosptialName = hospitalName_reg;
        String strUserName = UserName;
        String strMsg = "" + getResources().getString(R.string.hospitalArea) + " : " + strHosptialName + "(" + strUserName + ")\n"
                + getResources().getString(R.string.Date) + " : " + CCommon.dateTaiwanFormat(getApplicationContext(), OPDDate, 0, 4) + "\n"
                + getResources().getString(R.string.doctor) + " : " + doctorCName + "\n"
                + getResources().getString(R.string.division) + " : " + divName + "\n";
        strMsg += getResources().getString(R.string.location2) + " : " + roomLocation + "\n";

        strMsg += getResources().getString(R.string.regNumber) + " : " + regNumber + "\n"
                + getResources().getString(R.string.estiTime) + " : " + strEstiDateTime;

        //save Notification
        String strAlarmID_New = saveAlarmData(hospitalID_reg, regCode, strNoticesDateTime, strMsg);
        // strAlarmID is updated here so that a later cancelAlarm builds the same PendingIntent
        // request code.
        strAlarmID = strAlarmID_New;

        Calendar dateSet = Calendar.getInstance();

        //set hour,minute,second
        dateSet.set(Calendar.YEAR, Integer.valueOf(strNoticesDateTime.substring(0, 4)));
        dateSet.set(Calendar.MONTH, Integer.valueOf(strNoticesDateTime.substring(4, 6)) - 1);
        dateSet.set(Calendar.DAY_OF_MONTH, Integer.valueOf(strNoticesDateTime.substring(6, 8)));
        dateSet.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strNoticesDateTime.substring(8, 10)));
        dateSet.set(Calendar.MINUTE, Integer.valueOf(strNoticesDateTime.substring(10, 12)));
        dateSet.set(Calendar.SECOND, 0);

        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putString("msg", strMsg);
        bd.putString("pid", strAlarmID_New);
        intent.setPackage(getPackageName());
        intent.putExtras(bd);
        intent.setAction(CgmhActivity.BC_ACTION);
        // The request code is the alarm number, so each registration has its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so picking a new time
        // moves the alarm rather than adding another.
        PendingIntent sender = PendingIntent.getBroadcast(this, Integer.valueOf(strAlarmID_New), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            /* set the alarm to the time that you selected */
            am.set(AlarmManager.RTC_WAKEUP, dateSet.getTimeInMillis(), sender);
        }
        return;
    }

    /**
     * 新增或儲存Notification
     *
     * @param hospitalID
     * @param regCode
     * @param strNotiDateTime
     * @param strMsg
     * @return AlarmID
     */
    private String saveAlarmData(String hospitalID, String regCode, String strNotiDateTime, String strMsg) {
        // Updates this registration's Notification row if it exists, otherwise inserts a new one,
        // and returns the alarm number used.
        @SuppressWarnings("resource")
        Cursor cursor = db.rawQuery("select alarmsn from Notification where  hospitalID = ?  and  regCode= ? ",
                new String[]{String.valueOf(hospitalID_reg), String.valueOf(regCode)});
        String strAlarmID_Rtn = "";
        if (cursor != null && cursor.moveToFirst()) {
            strAlarmID_Rtn = Integer.toString(cursor.getInt(cursor.getColumnIndex("alarmsn")));
            //update 
            String sql_update = "update Notification set date_notification=? where alarmsn=? and hospitalid=? ";
            try {
                db.execSQL(sql_update, new Object[]{strNotiDateTime, strAlarmID_Rtn, hospitalID_reg});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            //max
            cursor = db.rawQuery("select max(alarmsn) as alarmsn from Notification", null);

            if (cursor != null && cursor.moveToFirst()) {
                // A new alarm number is one more than the largest in the table. If no row is
                // returned, it falls back to "1".
                strAlarmID_Rtn = Integer.toString(cursor.getInt(cursor.getColumnIndex("alarmsn")) + 1);
            } else {
                strAlarmID_Rtn = "1";
            }

            //save 
            String sql_ins = "insert into Notification(alarmsn,hospitalid,regCode,date_notification,msg)"
                    + " values(?,?,?,?,? )";
            try {
                db.execSQL(sql_ins, new Object[]{strAlarmID_Rtn, hospitalID_reg, regCode, strNotiDateTime, strMsg});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return strAlarmID_Rtn;
    }

    /**
     * 取消notification
     */
    private void cancelAlarm() {
        //先刪除資料庫的資料
        deleteAlarmData(strAlarmID);

        //再取消鬧鈴。
        Intent intent = new Intent(CgmhActivity.BC_ACTION);
        intent.setPackage(getPackageName());

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, Integer.valueOf(strAlarmID), intent, 0);
        if (am != null) {
            am.cancel(sender);
        }

        return;
    }

    /**
     * 刪除Notification
     *
     * @param AlarmID
     */
    private void deleteAlarmData(String AlarmID) {
        //delete 
        String strSql = "delete from Notification where hospitalID=? and alarmsn=? ";
        try {
            db.execSQL(strSql, new Object[]{hospitalID_reg, AlarmID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //掃描簽到
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with data is handled. Any other result is silently ignored.
        if (resultCode == RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (data != null) {
                // handle scan result
                if (scanResult != null) {
                    try {
                        // The hidden code and type are taken from the scanned text. An empty or
                        // null code, or any exception here, shows the scan error.
                        final String hiddenCode = Scan.getHiddenCode(scanResult.getContents());
                        final String type = Scan.getType(scanResult.getContents());
                        if (hiddenCode != null && !hiddenCode.equals("")) {
                            Fragment_Query.QueryCallbackListener queryCallbackListener =
                                    new Fragment_Query.QueryCallbackListener() {

                                        @Override
                                        public void onListener() {
                                            try {
                                                Log.v("tag", "callback");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void goNextListener(Object data) {
                                            // Opens check-in detail only when the callback passes
                                            // a Fragment. It forwards the hidden code, the
                                            // check-in flag and the data that doWS loaded.
                                            if (data != null && data instanceof Fragment) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("hiddenCode", hiddenCode);
                                                bundle.putBoolean(M15_I01_Activity.GoCheckInDetail, true);
                                                CWSIT01 myWSIT01 = null;
                                                if (doWS != null) {
                                                    myWSIT01 = doWS.getMyData();
                                                }
                                                bundle.putParcelable(F_M15.P_Data, myWSIT01);
                                                Intent i = new Intent(context, M15_I01_Activity.class);
                                                i.putExtras(bundle);
                                                context.startActivity(i);
                                            }
                                        }
                                    };
                            // doWS is assigned before go() runs, so the callback above can read
                            // its data.
                            doWS = new DoWS(this);
                            doWS.go(IDNumber, IDType, Birthday, hiddenCode, type, queryCallbackListener);
                        } else {
                            Scan.ShowScanError(this);
                            return;
                        }
                    } catch (Exception e) {
                        Scan.ShowScanError(this);
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * 選擇鬧鈴時間
     */
    private void doSelectDateTime() {
        // Opens the picker at the current reminder time. The picker returns the chosen time as
        // yyyy/MM/dd/HH/mm, which is turned into the display form and into yyyyMMddHHmm.
        CCommon.Picker.dateTimePicker(this, strNoticesDateTime, new OnDialogFragmentListener() {

            @Override
            public void onDialogFragmentClick(int id, int which, String datetime) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (datetime != null && !datetime.equals("")) {
                            strNoticesDateTimeForDisplay = CCommon.myDateFormat(context, datetime, "yyyy/MM/dd/HH/mm", "yyyy/MM/dd", 5) + " " + CCommon.myDateFormat(context, datetime, "yyyy/MM/dd/HH/mm", "HH:mm", 99);
                            strNoticesDateTime = CCommon.myDateFormat(context, datetime, "yyyy/MM/dd/HH/mm", "yyyyMMddHHmm", 99);
                            Log.v("dateTimeDisplay", (strNoticesDateTimeForDisplay != null) ? strNoticesDateTimeForDisplay : "null");
                            Log.v("strNoticesDateTime", (strNoticesDateTime != null) ? strNoticesDateTime : "null");
                            btnDateTime.setText(strNoticesDateTimeForDisplay);
                            // Saves and reschedules at once. Because the request code is the same,
                            // the new alarm replaces the old one.
                            setAlarm();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 取消
     */
    private void doCancelReg() {
        // Asks for confirmation. Only the positive button calls CancelReg.
        Builder builder = new Builder(this);
        builder.setMessage(getResources().getString(R.string.WantCancalRegister));
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                CancelReg();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 取消掛號
     */
    private void CancelReg() {
        // Cancels the registration through the web service on a worker thread. On success it
        // cancels the alarm, removes the calendar event and deletes the local REG_RECORD row, then
        // shows a confirmation that closes the screen.
        final CCallWebServices myWebServices = new CCallWebServices();

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A service-level error shows its message and leaves the alarm, the event and the
                // local row as they are.
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
                    return;
                }

                myDialog.dismiss();
                if (myCancelReg.isSuccess.equals("Y")) {
                    // Runs only after the server confirms, so a failed cancellation keeps the
                    // local reminder and record.
                    cancelAlarm();
                    delEvent();
                    //刪除資料庫的資料
                    String sql_del = "DELETE FROM REG_RECORD WHERE "
                            + "HOSPITAL=?"
                            + " AND DATE=?"
                            + " AND DOCTORID=? ";
                    Object[] delArgs;
                    // An empty patient number means the row is matched by the ID number column.
                    // Otherwise it is matched by the patient number.
                    if (PatNumber.equals("")) {//無病歷號
                        sql_del += "AND IDNAMBER=? ";
                        delArgs = new Object[]{hospitalID_reg, OPDDate, doctorID, IDNumber};
                    } else {//有病歷號
                        sql_del += "AND PATNUMBER=? ";
                        delArgs = new Object[]{hospitalID_reg, OPDDate, doctorID, PatNumber};
                    }
                    try {
                        db.execSQL(sql_del, delArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    builder.setMessage(R.string.CancalRegisterFinished);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog dialog2 = builder.create();
                    dialog2.show();
                } else {
                    Builder builder = new Builder(M04_i25_Reg_Query_Detail.this);
                    // When the server refuses, its errorMessage is shown and the screen stays
                    // open.
                    builder.setMessage(myCancelReg.errorMessage);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog2 = builder.create();
                    dialog2.show();
                }
            }
        };

        Thread checkUpdate = new Thread() {
            public void run() {
                myCancelReg = myWebServices.doCancelReg(hospitalID_reg,//hospitalID
                        regCode,                                    //regCode
                        Birthday,                                //birth
                        IDType,                                     //idType
                        IDNumber,                                   //idNumber
                        OPDDate,                                    //disDate
                        OPDSECTION,                                 //section
                        roomID,                                     //divGroupID, actually this is roomID
                        OPDTimeID,                                  //noonID
                        password,                                   //password
                        doctorID);                                  //doctorID

                handler.sendEmptyMessage(0);
            }

        };
        checkUpdate.start();
    }

    private void delEvent() {
        // Removes the calendar event for this visit, searching a two-hour window that starts at
        // the estimated time. Any failure is only logged, so cancelling the registration still
        // completes.
        try {
            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            String[] strNoonTypes = getResources().getStringArray(R.array.noonTypes);

            // "hh" is the 12-hour field, as where the event is added; the time is read from the
            // "HH:mm" display form. If parsing fails, setDate stays at the current time. The
            // event window is two hours from setDate.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd hh:mm");
            Date setDate = new Date();
            try {
                setDate = simpleDate.parse(OPDDate + " " + strEstiDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            beginTime.setTime(setDate);
            endTime.setTime(setDate);
            endTime.add(Calendar.HOUR, 2);

            GoogleCalendar googleCalendar = GoogleCalendar.getInstance();
            // The title is the hospital name with the clinic suffix. The description uses getHours
            // and getMinutes without zero padding, so 09:05 appears as 9:5.
            googleCalendar.delEvent(this,
                    beginTime,
                    endTime,
                    hospitalName_reg + "(門診)",
                    "預定 " + setDate.getHours() + ":" + setDate.getMinutes() + " " + UserName + " " + hospitalName_reg + "(門診)",
                    hospitalName_reg);
        } catch (Exception ex) {
            Log.d("Exception=", ex.getMessage());
        }
    }

}
