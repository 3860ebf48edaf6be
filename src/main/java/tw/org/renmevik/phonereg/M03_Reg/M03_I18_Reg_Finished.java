/*
 * Shows the confirmation screen after an outpatient booking. onCreate copies the booking details
 * from the launching Intent's extras into fields and fills the views, optionally adds a calendar
 * event and a REG_RECORD row, and, for non-video bookings, runs two background web calls in
 * sequence (getWS142 then getWS242); the second can reveal a button that leads through a contact
 * dialog to a video-appointment call. OK optionally schedules an AlarmManager broadcast whose text
 * and serial are kept in the Notification table, offers to add the patient to the Family table,
 * and then broadcasts FINISH_ACTIVITY, the action this screen registers for through
 * FinishActivity. Each worker thread writes a result-array field and then posts to a Handler on
 * the UI thread, which reads that field.
 */
package tw.org.renmevik.phonereg.M03_Reg;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.CgmhActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CFirstRegister;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS142;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS241;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS242_old_no_use;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.GoogleCalendar;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * Every clickable view wired with setOnClickListener(this) is routed through the single onClick
 * switch on view id; only the video button has its own listener.
 */
@SuppressLint("NewApi")
public class M03_I18_Reg_Finished extends Activity implements View.OnClickListener {
	// 取得程式進來帶的參數值
	private Context context;
	/**
	 * String copies of the Intent extras. OPDDate is read as an 8-digit yyyyMMdd string by
	 * substring offsets, and OPDTimeID is parsed as an index into the noonTypes and
	 * noon_time_start arrays, so both must keep those shapes.
	 */
	private String hospitalID, hospitalName, divID, divCName, doctorID,doctorCName, OPDDate,ESTIDATETIME, OPDROOMPLACE;
	/**
	 * IDNO is stored upper-cased. isFirst equal to "Y" triggers the first-visit path, and an empty
	 * patNumber makes saveRegRecord use IDType as the record type.
	 */
	private String roomCName, regCode, regNumber, memo, subDoctorID, IDNO,Password, UserName, Birthday, Notices, IDType,divID_qry, patNumber,isFirst,shis;

    private String subDoctorCName;
    private String OPDTimeID;
	private TextView txtConDate, txtConNoon, txtConDoctor, txtConType,txtseq, txtdiv, txtroomlocation;

	/**
	 * strNoticesDateTime always holds the alarm time as a 12-character yyyyMMddHHmm string. It is
	 * set by initNotiftDate, the picker or onActivityResult, and setAlarm slices it at fixed
	 * offsets. strEstiDateTime is the display form of the estimated time, reused in the alarm
	 * text.
	 */
	private String strNoticesDateTime, strNoticesDateTimeForDisplay, strEstiDateTime;
    /**
     * Read from the "USERDATA" preferences and compared only against "Y".
     */
    private String sAutoSave,sAutoNotify;
	private TextView txttime;
	private ImageView imgAlarmDivider;
	private TextView txtroomname;
    private TextView txtsubDoctor;
    private ImageView mapIcon;


    protected AlertDialog dialog_datetime;
	// DB object
    private SQLiteDatabase db;

    private LinearLayout tbrNotifyTime;
    private Button btnDateTime, btnOK, btnPayment;
    private ToggleButton btnNotify;
    /**
     * Registered in onCreate and unregistered in onDestroy; it listens for the FINISH_ACTIVITY
     * broadcast.
     */
    FinishActivity fActivity;

    /**
     * Deserialized from the extras; its patNumber and deptID fields are passed to the video web
     * calls.
     */
    private CFirstRegister regInfo;

    /**
     * Created in OKClick only when the patient is not yet in Family; the yes listener reuses it to
     * show the success message.
     */
    private DialogHelper mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m03_i18_reg_finished);


    	// 取得上一個畫面傳進來的參數值
		Bundle bundle = this.getIntent().getExtras();
		// Kept so the inner listeners and the Handler can build dialogs and toasts against this
		// Activity.
		context = this;
        MyKey myKey = MyKey.getInstance(this);
        // The encrypted database opened with MyKey's key serves REG_RECORD, Family and
        // Notification for this screen.
        MyDB myDB = MyDB.getInstance(myKey.key, this);
        db = myDB.userDB;
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
		divID = bundle.getString("divID");
		divCName = bundle.getString("divCName");
		
		doctorID = bundle.getString("doctorID");
		doctorCName = bundle.getString("doctorCName");
		OPDDate = bundle.getString("OPDDate");
		OPDTimeID = bundle.getString("OPDTimeID");
		roomCName  = bundle.getString("roomCName");
		regCode = bundle.getString("regCode");
		regNumber = bundle.getString("regNumber");
		ESTIDATETIME = bundle.getString("ESTIDATETIME");
		OPDROOMPLACE = bundle.getString("OPDROOMPLACE");
		memo = bundle.getString("memo");
        subDoctorID = bundle.getString("subDoctorID");
		// Upper-casing here means the REG_RECORD delete key and the Family lookup both use the
		// upper-case form.
		IDNO = bundle.getString("IDNO").toUpperCase();
		Birthday = bundle.getString("Birthday");
		Password = bundle.getString("password");
		UserName = bundle.getString("Name");
		Notices = bundle.getString("notices");
        // isVideo must be read before the branch below. Only video bookings supply address and
        // phone extras; otherwise strAddress and strPhone keep their "" initializers until the
        // contact dialog fills them.
        isVideo = bundle.getString("isVideo");

        Log.d("Fin.isVideo", isVideo);

        if (isVideo.equals("Y")) {
            strAddress = bundle.getString("address");
            strPhone = bundle.getString("phone");
        }

        subDoctorCName = bundle.getString("subDoctorCName");
		IDType = bundle.getString("IDType");
		divID_qry = bundle.getString("divID_qry");
		patNumber = bundle.getString("patNumber");
		isFirst = bundle.getString("isFirst");

        shis = bundle.getString("shis");



        regInfo = (CFirstRegister) bundle.getSerializable("regInfo");

        // Reflection walks every declared field of regInfo, including private ones via
        // setAccessible, and logs the non-null ones under "refinfo". It changes no state, and an
        // access failure only prints a stack trace.
        Class cls = regInfo.getClass();
        Field[] fields = cls.getDeclaredFields();
        for(Field field : fields) {
            field.setAccessible(true); // 抑制 Java 語言檢查，所以可以存取私有成員
            Object value = null;
            try {
                //取得成員值
                value = field.get(regInfo);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if(value != null) {
                Log.d("refinfo", field.getName() + "=" + value);
            }
        }




		((TextView) findViewById(R.id.txt_m03i18_notices)).setText(Notices);
		
		txtConDate = (TextView)findViewById(R.id.txt_m03i18_consult_date);
		txtConNoon = (TextView) findViewById(R.id.txt_m03i18_consult_noon);
		txtConDoctor = (TextView) findViewById(R.id.txt_m03i18_doctor);
		txtConType = (TextView) findViewById(R.id.txt_m03i18_consult_type);
		txtseq = (TextView) findViewById(R.id.txt_m03i18_seq);
		txtdiv = (TextView) findViewById(R.id.txt_m03i18_consult_div);
		txtroomlocation = (TextView) findViewById(R.id.txt_m03i18_consult_room_location);
		txttime = (TextView) findViewById(R.id.txt_m03i18_consult_time);
		imgAlarmDivider = (ImageView) findViewById(R.id.img_m03i18_alarm_divider);
		
		txtroomname = (TextView) findViewById(R.id.txt_m03i18_room);

        txtsubDoctor = (TextView) findViewById(R.id.txt_m03i18_subdoctor);

        mapIcon = (ImageView) findViewById(R.id.map_icon);
        // Only hospital id "3" shows the map icon; tapping it opens a navigation URL in
        // CImageViewer (see onClick).
        if ("3".equals(hospitalID)) {
            mapIcon.setVisibility(View.VISIBLE);
            mapIcon.setOnClickListener(this);
        }

        TextView txtName = (TextView) findViewById(R.id.txt_m03i18_Name);
		// Concatenating with "" avoids calling equals on a null reference; only an empty name
		// falls back to the ID number in the heading.
		if ((UserName + "").equals(""))
			txtName.setText(IDNO + " " + getResources().getString(R.string.YourRegInfo));
		else  
			txtName.setText(UserName + " " + getResources().getString(R.string.YourRegInfo));
		
		btnOK = (Button) findViewById(R.id.btn_m03i18_ok);
        btnOK.setOnClickListener(this);

        btnPayment = (Button) findViewById(R.id.goPayment);
        btnPayment.setOnClickListener(this);

        btnDateTime = (Button) findViewById(R.id.btn_m03i18_date);
        btnDateTime.setOnClickListener(this);
		
		btnNotify = (ToggleButton) findViewById(R.id.tb_m03i18_notifity);
        btnNotify.setOnClickListener(this);

        // savedInstanceState is non-null when the Activity is recreated, so the calendar event is
        // added only on first creation. This call must precede initData because addToEvent
        // rewrites ESTIDATETIME in place.
        addToEvent(savedInstanceState == null);
		
		// 取得 SharePreference，檢查使用者是否曾設定【成功掛號後自動儲存】及【自動通知】選項
		SharedPreferences settings = getSharedPreferences("USERDATA", 0);

        // Auto-save defaults to off and auto-notify to on. Both must be read before initData
        // (sAutoNotify) and saveRegRecord (sAutoSave) run below.
        sAutoSave = settings.getString("regAutoSave", "N");

        sAutoNotify = settings.getString("AutoNotify", "Y");

        //註冊結束activity的廣播
        fActivity = new FinishActivity(this, this);
        // FINISH_ACTIVITY is sent by finishRegister and by the back key; the registration is
        // undone in onDestroy.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);


        initData();
        //儲存紀錄
        saveRegRecord();


        //初診掛號登入第一次used
        if(isFirst.equals("Y"))
        {
            // For first-visit bookings an external browser page is opened with the prefixed ID
            // number, hospital id and birthday as query parameters, and a reminder dialog is shown
            // over this screen.
            String url = "https://register.example/refs/PatientHistory3.aspx?Id=x"+IDNO+"&Loc="+hospitalID+"&Bir="+Birthday;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

            CCommonAPI.showMessageDlg(this, "提示訊息", "提醒您：請提前30分鐘並攜帶身分證件或戶口名簿至掛號櫃檯辦理初診手續");
        }




        //---視訊鈕---
        btnVideoReg = (Button) findViewById(R.id.btn_m03i18_vedio_meeting);

        // Starts hidden; only getWS242's handler makes it visible, and a successful video booking
        // hides it again.
        btnVideoReg.setVisibility(View.GONE);

        btnVideoReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click chain: askRegVedioMeeting confirms, showPhoneAddressDialog collects
                // contact data, and doWSRegVideoMeeting makes the call.
                askRegVedioMeeting();

            }
        });


        // Video bookings skip both web calls, so the video button stays hidden for them.
        if (!isVideo.equals("Y")) {
            getWS142();
        }

	}

	private Button btnVideoReg;



    /**
     * A yes/no confirmation. Only the positive button continues to the contact dialog; the
     * negative listener does nothing beyond the default dismissal.
     */
    private void askRegVedioMeeting() {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("預約視訊門診");
        b.setMessage("請再次確認是否預約視訊門診");
        b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //導到視訊界面

                showPhoneAddressDialog();

            }
        });

        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog mDialog = b.create();
        mDialog.show();

    }

    /**
     * Sent to the CWS241 call; filled from the extras for video bookings or from the contact
     * dialog.
     */
    private String strAddress = "";
    private String strPhone = "";

    /**
     * Parsed from assets/taiwan.json. Its indices line up with spCity positions, and each
     * element's area list feeds spZip, so the selected positions index straight back into it.
     */
    private List<CTaiwanCity> myCitys;
    /**
     * Inflates a custom contact dialog with a phone field, a city/area spinner pair and six
     * address fields. The address part stays hidden unless the mail checkbox is ticked. On a valid
     * OK it fills strPhone and strAddress and starts the video call.
     */
    private void showPhoneAddressDialog() {
        // 取得對話框介面
        LayoutInflater factory =
                LayoutInflater.from(context);
        final View EntryView =
                factory.inflate(R.layout.m03i18_dialog_phone_address, null);

        // 使用內含自訂對話框介面的對話框

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("請輸入聯絡方式");
        adb.setView(EntryView);


        final EditText edtphone = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__phone);
        final EditText edtAddress1 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_01);
        final EditText edtAddress2 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_02);
        final EditText edtAddress3 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_03);
        final EditText edtAddress4 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_04);
        final EditText edtAddress5 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_05);
        final EditText edtAddress6 = (EditText) EntryView.findViewById(R.id.edt_m03i18_pa_dla__address_06);
        final Spinner spCity = (Spinner) EntryView.findViewById(R.id.sp_m03i18_pa_dla__city);
        final Spinner spZip = (Spinner) EntryView.findViewById(R.id.sp_m03i18_pa_dla__zip);
        final CheckBox chkSendMail = (CheckBox) EntryView.findViewById(R.id.chk_m03i18_pa_dla__send_mail);
        final LinearLayout llAddress = (LinearLayout) EntryView.findViewById(R.id.ll_m03i18_pa_dla__address);
        // The address block and its separator image start hidden with the checkbox cleared, and
        // the checkbox listener shows or hides both together.
        llAddress.setVisibility(View.GONE);
        final ImageView imgLineTel = (ImageView) EntryView.findViewById(R.id.img_m03i18_pa_dla__line_tel);
        imgLineTel.setVisibility(View.GONE);
        chkSendMail.setChecked(false);

        chkSendMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(chkSendMail.isChecked()) {
                    llAddress.setVisibility(View.VISIBLE);
                    imgLineTel.setVisibility(View.VISIBLE);
                } else {
                    llAddress.setVisibility(View.GONE);
                    imgLineTel.setVisibility(View.GONE);
                }

            }
        });

        String jsonString = CCommon.getJsonFromAssets(this.getApplicationContext(), "taiwan.json");

        Log.i("taiwan.json", jsonString);

        Gson gson = new Gson();
        // The TypeToken subclass captures List<CTaiwanCity> so Gson builds typed CTaiwanCity
        // elements rather than generic maps.
        Type listType = new TypeToken<List<CTaiwanCity>>(){}.getType();
        myCitys = gson.fromJson (jsonString, listType);

        ArrayAdapter adapter = new ArrayAdapter(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, myCitys);

        spCity.setAdapter(adapter);



        // Seeds the area spinner from the first city so it has items before any selection event;
        // this requires the JSON to hold at least one city.
        CTaiwanCity city = myCitys.get(0);
        List areaStringList = new ArrayList<>(city.area);

        ArrayAdapter adapter2 = new ArrayAdapter(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, areaStringList);
        spZip.setAdapter(adapter2);


        // On each city change the area adapter is rebuilt from that city's list. If the "tocc"
        // preferences have SAVE set, the stored YSHIP index is then selected in the new list.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CTaiwanCity city = myCitys.get(i);

                final List areaStringList = new ArrayList<>(city.area);

                final ArrayAdapter adapter2 = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, areaStringList);
                spZip.setAdapter(adapter2);

                SharedPreferences sp = getSharedPreferences("tocc", Context.MODE_PRIVATE);
                if(sp.getBoolean("SAVE",false) == true)
                {
                    Log.d("get YSHIP",String.valueOf(sp.getInt("YSHIP",0)));
                    spZip.setSelection(sp.getInt("YSHIP",0));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        // 按下【確定】事件
        adb.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    // Validation gathers every problem into one newline-joined message. The
                    // trimmed phone must be non-empty and at least 8 characters long, and with the
                    // mail box ticked the first and fourth address fields are required. Example: a
                    // 7-digit phone plus a ticked box with an empty first field gives two lines.
                    // setCancelable(false) above means the dialog closes only through its buttons.
                    public void onClick(DialogInterface dialog, int which) {


                        String strMsg = "";

                        if (edtphone.getText().toString()
                                .trim().equals("")) {
                            if (!strMsg.equals(""))
                                strMsg += "\n";

                            strMsg += "請輸入您的電話";
                        }
                        else if (edtphone.getText().toString().trim().length() < 8) {
                            if (!strMsg.equals(""))
                                strMsg += "\n";

                            strMsg += "電話長度太短";
                        }

                        if (chkSendMail.isChecked() && ((edtAddress1.getText().toString()
                                .trim().length() == 0 || edtAddress4.getText().toString()
                                .trim().length() == 0))) {
                            if (!strMsg.equals(""))
                                strMsg += "\n";

                            strMsg += "地址不完整";
                        }

                        // Any message shows the error dialog and returns without calling the web
                        // service.
                        if (!strMsg.equals("")) {
                            AlertDialog.Builder bld = new AlertDialog.Builder(M03_I18_Reg_Finished.this);

                            bld.setTitle(R.string.YouHaveFieleNeed);
                            bld.setMessage(strMsg);
                            bld.setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // 關閉對話框
                                        }
                                    });

                            AlertDialog myAlert = bld.create();
                            myAlert.show();

                            return;
                        } else {

                            // strAddress is reset first, so an unticked box sends an empty
                            // address. Otherwise it is built as city, area, then the road field
                            // with its suffix, the optional lane and alley fields, the number
                            // field, an optional floor, and an optional sub-number prefix.
                            // Example: city A, area B, road X, number 5 and nothing else gives
                            // "A,B,X路5號".
                            strAddress = "";
                            if(chkSendMail.isChecked()) {
                                String strTmp = myCitys.get(spCity.getSelectedItemPosition()).city + ",";

                                strTmp = strTmp + myCitys.get(spCity.getSelectedItemPosition()).area.get(spZip.getSelectedItemPosition()).text + ",";

                                strAddress = strTmp + edtAddress1.getText().toString().trim() + "路";

                                if (!edtAddress2.getText().toString().trim().equals(""))
                                    strAddress += edtAddress2.getText().toString().trim() + "巷";

                                if (!edtAddress3.getText().toString().trim().equals(""))
                                    strAddress += edtAddress3.getText().toString().trim() + "弄";

                                strAddress += edtAddress4.getText().toString().trim() + "號";

                                if (!edtAddress5.getText().toString().trim().equals(""))
                                    strAddress += edtAddress5.getText().toString().trim() + "樓";

                                if (!edtAddress6.getText().toString().trim().equals(""))
                                    strAddress += "之" + edtAddress6.getText().toString().trim();
                            }

                            // 不須紀錄填寫資料，只要將畫面上填寫好的資料，拋出後做網路傳送即可
                            strPhone = edtphone.getText().toString().trim();
                            Log.d("Address", strAddress);

                            doWSRegVideoMeeting();

                        }
                    }
                });

        // 按下【取消】事件
        adb.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog mUpdateDialog = adb.create();
        mUpdateDialog.show();


    }




    /**
     * Written by the worker thread before it posts the message, and read only inside the Handler
     * afterwards.
     */
    private CWS241[] myWS241;
    private ProgressDialog myDialog;
    /**
     * Shows an indeterminate progress dialog, then on a worker thread reads the Wi-Fi IP and calls
     * getCWS241 with hospital, patient number, an empty value, "1", date, doctor, time slot,
     * department, IP, phone and address. It then posts an empty message to the Handler.
     */
    private void doWSRegVideoMeeting() {

        final CWS241 myWebServices = new CWS241();
        myDialog = ProgressDialog.show(M03_I18_Reg_Finished.this, "",
                getString(R.string.loading), true);

        // The Handler is created here on the UI thread and binds to that thread's Looper, so
        // handleMessage can safely dismiss and show dialogs.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A non-empty strErrorID from the service object means the call failed, and its
                // error text is shown instead. Otherwise only the first result's isSuccess is
                // checked, and an empty array just dismisses the progress dialog.
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I18_Reg_Finished.this);
                    CCommon.showErrorMessage(getApplicationContext(),	myWebServices.strErrorID, myWebServices.strErrMsg,builder);

                } else {
                    myDialog.dismiss();
                    // 判斷 myWS241
                    if (myWS241.length > 0) {
                        // On success, the dialog's OK hides the video button so the same booking
                        // cannot be sent again from this screen.
                        if (myWS241[0].isSuccess.equals("Y")) {
                            // 預約成功

                            AlertDialog.Builder bld = new AlertDialog.Builder(M03_I18_Reg_Finished.this);

                            bld.setTitle("預約完成!");
                            bld.setMessage("請於預定看診時間至健康e點通-門診-掛號查詢-點選門診並連結啟動視訊。");
                            bld.setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // 關閉對話框

                                            btnVideoReg.setVisibility(View.GONE);
                                        }
                                    });

                            AlertDialog myAlert = bld.create();
                            myAlert.show();

                        } else {

                            // 預約失敗
                            AlertDialog.Builder b = new AlertDialog.Builder(M03_I18_Reg_Finished.this);

                            CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "預約失敗!\n系統忙線中，請再次預約，謝謝。",b);

                        }
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                String myIP = Formatter.formatIpAddress(wInfo.getIpAddress());

                myWS241 = myWebServices.getCWS241(hospitalID, regInfo.patNumber, "", "1", OPDDate,doctorID, OPDTimeID, regInfo.deptID, myIP, strPhone, strAddress);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private CWS142[] myWS142;
    private CWS242_old_no_use[] myWS242;
    /**
     * Runs getWS141 with hospital, division and doctor on a worker thread, then on the UI thread
     * shows any returned text. It chains into getWS242 on both the error and the success path, so
     * a failure here does not stop the video-clinic check.
     */
    private void getWS142() {
        final CWS142 myWebServices = new CWS142();
        myDialog = ProgressDialog.show(M03_I18_Reg_Finished.this, "",
                getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I18_Reg_Finished.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                                             myWebServices.strErrorID, myWebServices.strErrMsg,
                                             builder);

                    if (!isVideo.equals("Y")) {
                        getWS242();
                    }

                } else {
                    myDialog.dismiss();
                    // 判斷 myWS142
                    if (myWS142.length > 0) {
                        String strTemp = "";
                        for (int i = 0; i < myWS142.length; i++) {
                            if (!myWS142[i].NM.equals("")) {
                                if (!strTemp.equals(""))
                                    strTemp += "\n";

                                strTemp += myWS142[i].NM;
                            }
                        }

                        TextView txtMessages = (TextView) findViewById(R.id.txt_m03i18_messages);
                        // The messages view is hidden first and shown again only when some text
                        // was collected.
                        txtMessages.setVisibility(View.GONE);
                        if (!strTemp.equals("")){
                            Log.d("OK",strTemp);
                            txtMessages.setVisibility(View.VISIBLE);
                            txtMessages.setText(strTemp);
                            Log.d("OK","OK");

                        }
                    }

                    if (!isVideo.equals("Y")) {
                        getWS242();
                    }
                }
            }
        };


        new Thread() {
            @Override
            public void run() {
                myWS142 = myWebServices.getWS141(hospitalID, divID, doctorID);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Same worker/Handler pattern as getWS142, calling getCWS242 with hospital, date, department,
     * time slot and doctor. Only the first result's isvideodpt decides whether the video button
     * appears; errors leave it hidden.
     */
    private void getWS242() {
        final CWS242_old_no_use myWebServices = new CWS242_old_no_use();
        myDialog = ProgressDialog.show(M03_I18_Reg_Finished.this, "",
                getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I18_Reg_Finished.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                                             myWebServices.strErrorID, myWebServices.strErrMsg,
                                             builder);

                } else {
                    myDialog.dismiss();
                    // 判斷 myWS242
                    if (myWS242.length > 0) {
                        // 取得視訊門診資訊
                        if (myWS242[0].isvideodpt.equals("Y")) {
                            // isvideodpt 為 "Y" 時顯示視訊門診鈕
                            btnVideoReg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };


        new Thread() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                String myIP = Formatter.formatIpAddress(wInfo.getIpAddress());


                myWS242 = myWebServices.getCWS242(hospitalID, OPDDate, regInfo.deptID, OPDTimeID, doctorID);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Set from the extras in onCreate and compared only with "Y" throughout.
     */
    private String isVideo;



	/**
	 * Builds a two-hour calendar event starting at the estimated consult time. ESTIDATETIME is
	 * normalised in place, so for example "09時30分" becomes "09:30", and initData later sees that
	 * cleaned value. It is parsed together with OPDDate as "yyyyMMdd hh:mm". If parsing fails,
	 * result_date keeps the current time and the event starts now.
	 */
	private void addToEvent(boolean addEvent) {

		try {

			Calendar beginTime = Calendar.getInstance();


			String[] noon_types;
			Calendar endTime = Calendar.getInstance();
			noon_types = getResources().getStringArray(R.array.noonTypes);
						
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd hh:mm");
			Date result_date = new Date();
			
			ESTIDATETIME = ESTIDATETIME.replace("時", ":");
			ESTIDATETIME = ESTIDATETIME.replace("分", "");
			ESTIDATETIME = ESTIDATETIME.replace(" ", "");
			try {
				result_date = formatter.parse(OPDDate + " " + ESTIDATETIME);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			beginTime.setTime(result_date);
			endTime.setTime(result_date);
			// The end time is the start plus exactly two hours.
			endTime.add(Calendar.HOUR, 2);


			// The description uses getHours and getMinutes without padding, so 09:05 reads "9:5".
			if (addEvent) GoogleCalendar.getInstance().addEvent(
					this,
					beginTime, endTime,
					hospitalName + "(" + "門診" +")", "預定 " + result_date.getHours() + ":" + result_date.getMinutes() + " " + UserName + " " + hospitalName + "(" + "門診" + ")", hospitalName);
		} catch (Exception e) {
			// Any exception is caught and logged, so a calendar failure never aborts onCreate.
			Log.d("Exception=", e.getMessage());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate.
        fActivity.unregistBroad();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent evt) {
		// The event goes to super first, and true is returned for every key. A back key
		// additionally broadcasts FINISH_ACTIVITY.
		super.dispatchKeyEvent(evt);

		//按到返回鍵
		if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		// Dispatch by view id for the date button, OK, payment, the notify toggle and the map
		// icon.
		switch (view.getId()) {
		//按下日期時間框
		case R.id.btn_m03i18_date:
			doSelectDateTime();
			break;
		//按下OK
		case R.id.btn_m03i18_ok:
			OKClick();
			break;
        //go to payment
        case R.id.goPayment:
            // The payment app's package name comes from resources and is launched directly when
            // installed. Otherwise a dialog offers the store page; if no store app can open it, a
            // web URL for the same package is tried, and when nothing resolves that either, the
            // exception message is toasted.
            final String detect_app = getString(R.string.detect_app_EHealthpay);
            if (CCommon.detectAppInstalled(this, detect_app)) {
                Intent intent = this.getPackageManager().getLaunchIntentForPackage(detect_app);
                this.startActivity(intent);
            } else {//未安裝手機一站支付app跳到手機一站支付支付商店頁
                AlertDialog.Builder bld = new AlertDialog.Builder(M03_I18_Reg_Finished.this);
                bld.setMessage(getResources().getString(R.string.payment_disable_msg));
                bld.setPositiveButton( getResources().getString(R.string.payment_disable_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + detect_app)));

                        } catch (Exception e) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URI_URL) + detect_app));

                            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);

                            if (activities != null && activities.size() > 0) {
                                startActivity(intent);

                            } else {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                bld.setNegativeButton(R.string.payment_disable_cancel, null);
                AlertDialog myAlert = bld.create();
                myAlert.show();
            }

            break;
			//按下時鐘
		case R.id.tb_m03i18_notifity:
			showNotifyDate();
			break;
        case R.id.map_icon:
            // CImageViewer receives isURL "Y", a navigation URL built from hospital, shis and
            // division, and a title.
            Intent intent = new Intent(this, CImageViewer.class);
            Bundle b = new Bundle();
            b.putString("isURL", "Y");
            b.putString("URL", CImageViewer.getNavigationUrl(hospitalID, shis, divID));
            b.putString("title", context.getString(R.string.navigation));
            intent.putExtras(b);
            this.startActivity(intent);
           break;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result must carry "DATE" as yyyyMMddHHmm, which is split into a formatted date plus
		// HH:mm. The date button is re-enabled whatever the result code.
		if (resultCode == RESULT_OK) {
			strNoticesDateTime = data.getExtras().getString("DATE");
			btnDateTime.setText(CCommon.dateFormat(this.getApplicationContext(), strNoticesDateTime.substring(0,8), "yyyy/MM/dd", 5) + " " + strNoticesDateTime.substring(8, 10) + ":" + strNoticesDateTime.substring(10, 12));

		}
        btnDateTime.setEnabled(true);

	}

	private void showNotifyDate() {
		if (btnNotify.isChecked()) {
			// Both branches look the row up again rather than relying on tbrNotifyTime having been
			// set before.
			tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m03i18_alarm_datetime);
			tbrNotifyTime.setVisibility(View.VISIBLE);
			imgAlarmDivider.setVisibility(View.VISIBLE);
		} else {			
			tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m03i18_alarm_datetime);
			tbrNotifyTime.setVisibility(View.GONE);
			imgAlarmDivider.setVisibility(View.GONE);
		}

	}
	
	private void saveRegRecord() {
        // The record type defaults to "0"; first visits and bookings without a patient number
        // store IDType instead.
        String type = "0";

        //初診並且唯X不可登入saverecord
        if (isFirst!=null && isFirst.equals("Y")){
            type = IDType;
        }
        else if(patNumber.equals("")){
            type = IDType;
        }


        // Only with auto-save on: the row matching hospital, department, date, doctor and ID is
        // deleted first, so this path keeps at most one row per booking key. String.valueOf turns
        // null fields into the text "null".
        if (sAutoSave.equals("Y")) {
            // 新增至資料庫
            String sql = "";
            sql = "DELETE FROM REG_RECORD WHERE ";
            sql += "HOSPITAL=? AND ";
            sql += "DEPTCODE=? AND ";
            sql += "DATE=? AND ";
            sql += "DOCTORID=? AND ";
            sql += "IDNAMBER=? ";
            db.execSQL(sql, new Object[]{String.valueOf(hospitalID), String.valueOf(divID),
                    String.valueOf(OPDDate), String.valueOf(doctorID), IDNO});
            // 紀錄時間
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            java.util.Date curDate = new java.util.Date();

            sql = "";
            sql = "INSERT INTO REG_RECORD (HOSPITAL,DEPTCODE,DEPTNAME,DATE,DOCTOR,DOCTORID,IDNAMBER,BIRTHDAY,PASSWORD,OPDTIMEID,USERNAME,IDTYPE ,DEPTCODE_QRY ,PATNUMBER ,ISFIRST ,REC_DATETIME ,SHIS ,EHIS ) VALUES (";
            sql += "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ";
            sql += ") ";
            db.execSQL(sql, new Object[]{
                    String.valueOf(hospitalID),
                    String.valueOf(divID),
                    String.valueOf(divCName),
                    String.valueOf(OPDDate),
                    String.valueOf(doctorCName),
                    String.valueOf(doctorID),
                    IDNO.toUpperCase(),
                    String.valueOf(Birthday),
                    String.valueOf(Password),
                    String.valueOf(OPDTimeID),
                    String.valueOf(UserName),
                    String.valueOf(type),//門急傳2：初診
                    String.valueOf(divID_qry),
                    String.valueOf(patNumber),
                    String.valueOf(isFirst),
                    sdf.format(curDate),
                    String.valueOf(shis),
                    String.valueOf(divID)});
        }
    }
	
	/**
	 * When the toggle is on, the alarm is scheduled before anything else. If no Family row has
	 * this ID and birthday, the user is asked whether to add one; either answer ends in
	 * finishRegister. An existing match finishes at once.
	 */
	private void OKClick() {
        if (btnNotify.isChecked()) {
            setAlarm(); // 設定推撥
        }


        if(checkNoSameDataInMyFamily()){
            mDialog = new DialogHelper(context);
            mDialog.creat(R.string.ask_add_family,yes,no);
        }else {
            finishRegister();
        }
    }

    private boolean checkNoSameDataInMyFamily(){
        String sql = "SELECT "+ FamilyTableColumn.ID.getName() +" FROM Family WHERE "
                + FamilyTableColumn.ID.getName() +"=? AND "
                + FamilyTableColumn.BIRTHDAY.getName() + "=?";
        // Matches on ID and birthday together; true means zero matching rows.
        Cursor c = db.rawQuery(sql, new String[]{IDNO, String.valueOf(Birthday)});
        return c.getCount() == 0;
    }

    private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Inserts the Family row, then reuses the same helper for a success notice whose
            // confirm button finishes.
            addFamily();
            mDialog.creat(R.string.add_family_success,confirm);
        }
    };

    private DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishRegister();
        }
    };

    private DialogInterface.OnClickListener no = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining still finishes the registration, only without a Family row.
            finishRegister();
        }
    };

    private void addFamily(){
        ContentValues values = new ContentValues();
        values.put(FamilyTableColumn.NAME.getName(),UserName);
        values.put(FamilyTableColumn.BIRTHDAY.getName(),Birthday);
        // IDTYPE is stored one less than the incoming value, so IDType "1" becomes 0; a
        // non-numeric IDType throws NumberFormatException here.
        values.put(FamilyTableColumn.IDTYPE.getName(), Integer.valueOf(IDType)-1);
        values.put(FamilyTableColumn.ID.getName(),IDNO);
        db.insert("Family",null,values);
    }

    private void finishRegister(){
        // The receiver registered in onCreate listens for this action.
        sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));

    }

    /**
     * Fills the summary views. The date is shown through CCommon.dateFormat with "yyyy/MM/dd" and
     * mode 5 plus the noon label at index OPDTimeID. A substitute doctor is appended in red via
     * Html.fromHtml. It ends by computing the default alarm time.
     */
    private void initData(){
        String[] noon_types = getResources().getStringArray(R.array.noonTypes);
        txtConDate.setText(CCommon.dateFormat(this.getApplicationContext(), OPDDate, "yyyy/MM/dd", 5)+ " " + noon_types[Integer.valueOf(OPDTimeID)]);
        txtConNoon.setText(hospitalName);

        String consultDoctor = doctorCName;
        if (!subDoctorID.equals(""))
            consultDoctor = consultDoctor
                    + "<font color='red'>" + subDoctorCName + "代診"
                    + "</font>";
        txtConDoctor.setText(Html.fromHtml(consultDoctor));

        txtConType.setText(memo);
        txtseq.setText(regNumber);
        txtdiv.setText(divCName);
        txtroomlocation.setText(OPDROOMPLACE);

        strEstiDateTime = ESTIDATETIME;
        // A bare 4-character time is split, so "0930" becomes "09:30". An empty value shows the
        // no-time text, and any other form is shown as is.
        if (ESTIDATETIME.length() == 4)
            strEstiDateTime = ESTIDATETIME.substring(0, 2) + ":"
                    + ESTIDATETIME.substring(2, 4);

        if (ESTIDATETIME.equals("")) {
            strEstiDateTime = "無";
        }
        txttime.setText(strEstiDateTime);

        // With auto-notify on, the toggle starts checked and the alarm row is already visible.
        if (sAutoNotify.equals("Y")) {
            btnNotify.setChecked(true);
            tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m03i18_alarm_datetime);
            tbrNotifyTime.setVisibility(View.VISIBLE);
            imgAlarmDivider.setVisibility(View.VISIBLE);
        }
        txtroomname.setText(roomCName);

        if (!subDoctorID.equals(""))
            txtsubDoctor.setText(subDoctorCName
                    + getResources().getString(R.string.strReplace));
        else
            txtsubDoctor.setText("");

        //取得推播日期時間
        initNotiftDate();
    }

    /**
     * Finds hospitalID's position in the hospital_id array and takes the slot start times from the
     * matching noon_time_start_N array; hospitalID must be among the first ten entries. The chosen
     * slot's HHmm start is joined to OPDDate, moved one hour earlier, and stored as
     * strNoticesDateTime.
     */
    private void initNotiftDate(){
        String[] hospitalID_ = getResources().getStringArray(R.array.hospital_id);
        String[] a_time_start  = new String[0];
        for (int i = 0; i < hospitalID_.length; i++) {
            if (hospitalID_[i].equals(hospitalID)) {
                switch (i) {
                    case 0:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_0);
                        break;
                    case 1:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_1);
                        break;
                    case 2:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_2);
                        break;
                    case 3:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_3);
                        break;
                    case 4:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_4);
                        break;
                    case 5:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_5);
                        break;
                    case 6:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_6);
                        break;
                    case 7:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_7);
                        break;
                    case 8:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_8);
                        break;
                    case 9:
                        a_time_start = getResources().getStringArray(R.array.noon_time_start_9);
                        break;
                }
            }
        }

        String connextTime_start = "";

        // strTime must come out as 12 characters (8 for the date and 4 for HHmm) for the substring
        // offsets below.
        connextTime_start = a_time_start[Integer.valueOf(OPDTimeID)];
        String strTime = OPDDate + connextTime_start;

        Calendar calendar_System = Calendar.getInstance();

        calendar_System.set(Calendar.YEAR, Integer.valueOf(strTime.substring(0, 4)));
        calendar_System.set(Calendar.MONTH, Integer.valueOf(strTime.substring(4, 6)) - 1);
        calendar_System.set(Calendar.DAY_OF_MONTH, Integer.valueOf(strTime.substring(6, 8)));
        calendar_System.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strTime.substring(8, 10)));
        calendar_System.set(Calendar.MINUTE, Integer.valueOf(strTime.substring(10, 12)));

        // 取一小時前
        calendar_System.add(Calendar.HOUR_OF_DAY, -1);

        // HH is the 24-hour field, matching the substring(8,10) reads in setAlarm and
        // getDateTimeToShow.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        strNoticesDateTime = formatter.format(calendar_System.getTime());

        strNoticesDateTimeForDisplay = getDateTimeToShow(strNoticesDateTime);

        btnDateTime.setText(strNoticesDateTimeForDisplay);
    }

    /**
     * Expects the 12-character yyyyMMddHHmm form and returns the formatted date plus "HH:mm".
     */
    private String getDateTimeToShow(String date){
        String tempString = date.substring(0, 8);
        return CCommon.dateFormat(this.getApplicationContext(), tempString, "yyyy/MM/dd", 5) + " " + date.substring(8, 10) + ":" + date.substring(10, 12);
    }


	private void doSelectDateTime() {

        // The picker opens at the current alarm time and returns "yyyy/MM/dd/HH/mm". Only a
        // positive click with a non-empty value rewrites both the display string and the
        // 12-character stored form; other buttons are ignored.
        CCommon.Picker.dateTimePicker(this, strNoticesDateTime, new OnDialogFragmentListener(){

            @Override
            public void onDialogFragmentClick(int dialogID, int which, String dateTime) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if(dateTime!=null && !dateTime.equals("")){
                            strNoticesDateTimeForDisplay = CCommon.myDateFormat(context,dateTime,"yyyy/MM/dd/HH/mm", "yyyy/MM/dd", 5) + " "
                                    + CCommon.myDateFormat(context,dateTime,"yyyy/MM/dd/HH/mm", "HH:mm", 99);

                            strNoticesDateTime = CCommon.myDateFormat(context,dateTime,"yyyy/MM/dd/HH/mm", "yyyyMMddHHmm", 99);

                            Log.v("dateTimeDisplay",strNoticesDateTimeForDisplay !=null ? strNoticesDateTimeForDisplay : "null" );
                            Log.v("strNoticesDateTime",strNoticesDateTime !=null ? strNoticesDateTime : "null" );

                            btnDateTime.setText(strNoticesDateTimeForDisplay);
                        }
                        break;
                }
            }
        });
	}

	// 設定推撥通知
	private void setAlarm() {
		// 1. 設定alarm內容
		// 2. 儲存資料
		// 3. 設定時間
		

		// 設定alarm內容
		String doctor = UserName;

		// setAlarm builds a multi-line message from the booking fields, stores it through
		// saveAlarmData to get a serial number, and schedules a broadcast at strNoticesDateTime.
		// The heading puts UserName in parentheses after the hospital name.
		String strAlarm = getResources().getString(R.string.hospitalArea) + " : " + hospitalName + "(" + doctor + ")" + "\n";
		strAlarm += getResources().getString(R.string.Date) + " : " + CCommon.dateTaiwanFormat(this.getApplicationContext(), OPDDate, 0, 4) + "\n";
		strAlarm += getResources().getString(R.string.doctor) + " : "	+ doctorCName + "\n";
		strAlarm += getResources().getString(R.string.division) + " : " + divCName + "\n";
		strAlarm += getResources().getString(R.string.location2) + " : " + OPDROOMPLACE + "\n";
		strAlarm += getResources().getString(R.string.regNumber) + " : " + regNumber + "\n";
		strAlarm += getResources().getString(R.string.estiTime) + " : " + strEstiDateTime;
		
		// Every occurrence of the text "null" is removed, so missing fields appear blank.
		strAlarm = strAlarm.replace("null", "");

		// 儲存資料
		
		String alarmSn = saveAlarmData(hospitalID, regCode, strNoticesDateTime, strAlarm);
		
		// Calendar months are zero-based, hence the minus one.
		int noticesMonth = Integer.valueOf(strNoticesDateTime.substring(4, 6)) - 1;
		// 設定時間
		Calendar calendar_System = Calendar.getInstance();
		calendar_System.set(Calendar.YEAR,
				Integer.valueOf(strNoticesDateTime.substring(0, 4)).intValue());
		calendar_System
				.set(Calendar.MONTH, Integer.valueOf(noticesMonth).intValue());
		calendar_System.set(Calendar.DAY_OF_MONTH,
				Integer.valueOf(strNoticesDateTime.substring(6, 8)).intValue());
		calendar_System.set(Calendar.HOUR_OF_DAY, Integer.valueOf(
				strNoticesDateTime.substring(8, 10)).intValue());
		calendar_System.set(Calendar.MINUTE, Integer.valueOf(
				strNoticesDateTime.substring(10, 12)).intValue());
		// Seconds are zeroed; milliseconds keep the current value.
		calendar_System.set(Calendar.SECOND, 0);
		
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("msg", strAlarm);
		b.putString("pid", alarmSn);
		intent.putExtras(b);
		intent.setAction(CgmhActivity.BC_ACTION);


		// The serial number doubles as the request code. With FLAG_UPDATE_CURRENT, rescheduling
		// the same booking updates the existing PendingIntent's extras, and AlarmManager.set with
		// an equal PendingIntent replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, Integer.valueOf(alarmSn), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		// A null service means no alarm is set, although the Notification row was already written.
		if (alarm != null) {
			alarm.set(AlarmManager.RTC_WAKEUP,
					calendar_System.getTimeInMillis(), sender);
		}
	}

	// 將資料儲存，回傳alarmSn
	private String saveAlarmData(String hospitalID, String regCode,	String date, String message) {
		// Returns the serial of the booking's Notification row, creating the row if needed. An
		// existing row with the same hospital and registration code keeps its serial and gets only
		// a new date; otherwise a new serial of max(alarmsn) + 1 is inserted.
		String alarmSn = "";
		String strSQL;

		Cursor cursor = db.rawQuery(
				"select alarmsn from Notification where  hospitalID = ?  and  regCode= ? ",
				new String[]{String.valueOf(hospitalID), String.valueOf(regCode)});

		if (cursor != null && cursor.moveToFirst()) {
			// 找到現有的一筆資料
			alarmSn = Integer.toString(cursor.getInt(cursor
					.getColumnIndex("alarmsn")));

			// Only date_notification changes, so the stored msg stays as written by the first
			// insert.
			strSQL = "update Notification set date_notification=? where alarmsn=? and hospitalid=? ";

			try {
				db.execSQL(strSQL, new Object[]{String.valueOf(date), alarmSn, String.valueOf(hospitalID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		} else {
			// 沒有現有資料，新增一筆
			Cursor newCursor = db.rawQuery(
					"select max(alarmsn) as alarmsn from Notification", null);
			// "1" is used only when the max query yields no row.
			if (newCursor != null && newCursor.moveToFirst()) {
				alarmSn = Integer.toString(newCursor.getInt(newCursor
						.getColumnIndex("alarmsn")) + 1);
			} else {
				alarmSn = "1";
			}

			// shis and divID are stored as pointID and spointID alongside the message.
			strSQL = "insert into Notification(alarmsn, hospitalid, regCode, date_notification, msg, pointID, spointID)"
					+ " values(?,?,?,?,?,?,?)";

			try {
				db.execSQL(strSQL, new Object[]{alarmSn, String.valueOf(hospitalID), String.valueOf(regCode),
						String.valueOf(date), String.valueOf(message), String.valueOf(shis), String.valueOf(divID)});

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (newCursor != null)
				newCursor.close();
		}

		// setAlarm parses this string with Integer.valueOf for the PendingIntent request code.
		return alarmSn;
	}


}
