/*
 * Confirms one outpatient session and registers a patient for it, calling hospital web services
 * from worker threads. onCreate copies the session and hospital fields out of the launching intent
 * and then branches. In quick mode it fetches the doctor's bookable sessions and shows the first
 * one; in normal mode it shows the passed session and offers saved family members from the local
 * database. Each network call runs on a new Thread that stores its result in a field and then
 * sends an empty message to a Handler built on the UI thread, which reads that field. Submitting
 * goes through doRegCheck and the patient lookup, then either doReg and the finished screen, or,
 * for a first visit, the consent dialog and the first-registration screen.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;

import tw.org.renmevik.phonereg.M05.M05_I00_RegRec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.dataclass.CFirstRegister;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedule;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS141;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

/**
 * Acts as the click listener for its own buttons. The many String fields hold the current session
 * and patient, and callers of initData, the dialogs and the worker threads all rewrite them.
 */
public class M03_I16_Reg_Register extends Activity implements View.OnClickListener {
    public static final String LIN_KOU_HOSPITAL = "3";
    /**
     * Codes the getQuickDates worker sends as msg.what; the handler's switch has cases for OK and
     * NONE.
     */
    private static final int RESULT_OPDLIST_NONE = -1;
    private static final int RESULT_OPDLIST_ERROR = 0;
    private static final int RESULT_OPDLIST_OK = 1;

    private Button btnBack;
    private Button btnRegFirst;
    private Button btnRegDate;
    private Button btndoReg;
    private Button brncancel;
    private TextView txtConDate;
    private TextView txtConNoon;
    private TextView txtConDoctor;
    private TextView txtConType;
    private TextView txtConDiv;
    private TextView txtRoom;
    private TextView txtsubDoctor;
    private Button btnSelectUser;
    private ToggleButton btnShowfullName;
    private Button btnBirthday;
    private EditText ed_captcha;

    private Context context;
    /**
     * Rebuilt on every reloadCaptcha; doRegCheck compares the trimmed, upper-cased input against
     * its answer.
     */
    private Captcha mCaptcha;
    /**
     * Set by the doReg worker before it signals; the handler reads it only after that message
     * arrives.
     */
    private CFirstRegister myReg;
    private String memo;

    private ProgressDialog myDialog;
    /**
     * Filled by doRegCheck before the patient lookup starts; the lookup, doReg and doRealGoFiest
     * all read it.
     */
    private String InputIDNumber;

    FinishActivity fActivity;
    private ImageView image_captcha;
    private TextView txtBirthday;
    private String InputBirthday;

    /**
     * Read from the extras; a wrong captcha blocks submission only when this is exactly "N".
     */
    private String isQuick;
    private ImageView mapIcon;
    /**
     * Department code fetched by getNaviID; the literal "init" is treated as a failed lookup.
     */
    private String RGSDPTTC;
    /**
     * Reply of getPOI: "Y" opens navigation, "N" reports the feature as missing, and any other
     * value shows the service's error text.
     */
    private String isPOI;
    /**
     * canRegDate and strDates are parallel: row i of the date list in selectRegDate is session
     * canRegDate[i]. myODP keeps the whole unfiltered list.
     */
    private CSchedule[] canRegDate;
    private String[] strDates;
    private CSchedule[] myODP;
    private EditText edtIDNumber;
    private String OPDTimeID;
    private String OPDDate;
    private String subDoctorID;
    private String subDoctorCName;
    private String roomCName;
    /**
     * True once any fetched session is marked Regable "Y"; selectRegDate uses it to choose between
     * the date list and changeDr.
     */
    private boolean canQuickReg;

    /**
     * userList and strUsers are parallel, so the row picked in selectUser's dialog indexes
     * userList directly.
     */
    private ArrayList<HashMap<String, String>> userList;
    private String[] strUsers;
    private String USERNAME;
    /**
     * Stored ID number and birthday of the chosen or quick-registration patient. An empty string
     * means none; doRegCheck falls back to these values when the inputs are blank.
     */
    private String Quick_IDNumber;
    private String Quick_Birthday;
    private String doctorID;
    private String doctorCName;
    private String divID;
    private String divCName;
    private String hospitalID;
    private String hospitalName;
    private String shis;
    private String roomID;
    protected AlertDialog dialog_datetime;
    private Spinner cmbIDType;
    /**
     * Initial checked row for both the user dialog and the date dialog; only selectRegDate writes
     * it.
     */
    private int selectedIndex = 0;
    /**
     * Code returned by GETPATIENT. doRegCheck's handler branches on -1, 0, 1, 98 or any other
     * value.
     */
    private int isNotFirst;

    private String divID_qry;
    private String divCName_qry;
    private EditText edtPassword;

    private CWS141[] myWS141;
    /**
     * Birthday sent to the services. getDate stores it through the yyyyMMdd pattern while the
     * button shows the picker's own text; the quick paths copy it from Quick_Birthday.
     */
    private String strBirthday;
    private String ehis;
    private String isFirst;
    private String isVideo = "N";
    /**
     * Parsed from taiwan.json. The city spinner's position indexes this list, and the zip
     * spinner's position indexes that city's area list.
     */
    private List<CTaiwanCity> myCitys;
    CheckBox chkSendMail;
    LinearLayout llTel = null;
    LinearLayout llAddress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m03_i16_reg_registation);
        context = this;

        canQuickReg = false;

        // Every session field comes from these extras. isQuick must be present, since it is
        // dereferenced without a null check further down.
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        divID = bundle.getString("divID");
        divCName = bundle.getString("divCName");
        divID_qry = bundle.getString("divID_qry");
        divCName_qry = bundle.getString("divCName_qry");
        doctorID = bundle.getString("doctorID");
        doctorCName = bundle.getString("doctorCName");
        OPDDate = bundle.getString("OPDDate");
        OPDTimeID = bundle.getString("OPDTimeID");
        roomCName = bundle.getString("roomCName");
        shis = bundle.getString("shis");
        roomID = bundle.getString("roomID");
        memo = bundle.getString("memo");
        // Prefixing "" turns a missing extra into the text "null". That value is neither empty nor
        // "Y", so such a launch behaves as a non-video booking.
        isVideo = "" + bundle.getString("isVideo");
        if (isVideo.equals("")) isVideo = "N";


        subDoctorID = bundle.getString("subDoctorID");
        subDoctorCName = bundle.getString("subDoctorCName");

        btnBack = (Button) findViewById(R.id.btnM03I16Back);
        btnBack.setOnClickListener(this);
        btnRegFirst = (Button) findViewById(R.id.btn_m03i16_ref_first);
        btnRegFirst.setOnClickListener(this);
        btndoReg = (Button) findViewById(R.id.btn_m03i16_reg_ok);
        btndoReg.setOnClickListener(this);
        brncancel = (Button) findViewById(R.id.btn_m03i16_cancel);
        brncancel.setOnClickListener(this);
        txtConDate = (TextView) findViewById(R.id.txt_m03i16_consult_date);
        txtConNoon = (TextView) findViewById(R.id.txt_m03i16_consult_noon);
        txtConDoctor = (TextView) findViewById(R.id.txt_m03i16_doctor);
        txtConType = (TextView) findViewById(R.id.txt_m03i16_consult_type);
        txtConDiv = (TextView) findViewById(R.id.txt_m03i16_consult_div);
        txtRoom = (TextView) findViewById(R.id.txt_m03i16_room);
        txtsubDoctor = (TextView) findViewById(R.id.txt_m03i16_subdoctor);
        mapIcon = (ImageView) findViewById(R.id.map_icon);
        mapIcon.setVisibility(View.VISIBLE);
        mapIcon.setOnClickListener(this);
        // 驗證碼
        image_captcha = (ImageView) findViewById(R.id.image_captcha);
        image_captcha.setOnClickListener(this);
        ed_captcha = (EditText) findViewById(R.id.btn_m03i16_InputCaptcha);
        CCommon.MyInputType.ID(ed_captcha);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);


        // getRegType attaches the adapter before any of the setSelection calls below, which need
        // it to pick a position.
        cmbIDType = (Spinner) findViewById(R.id.cmb_m03i16_idtype);
        getRegType();

        edtIDNumber = (EditText) findViewById(R.id.edt_m03i16_id_num);
        btnSelectUser = (Button) findViewById(R.id.btn_m03i16_selectuser);
        btnSelectUser.setOnClickListener(this);
        // Typing into the ID field opens the birthday picker as soon as the text reaches exactly
        // ten characters while the ID type at position 1 is selected. Deleting a character and
        // typing it again opens the picker again.
        edtIDNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (cmbIDType.getSelectedItemPosition() == 1) {
                    if (edtIDNumber.getText().length() == 10) {
                        getDate();
                    }
                }
            }
        });
        edtPassword = (EditText) findViewById(R.id.edt_m03i16_password);
        btnShowfullName = (ToggleButton) findViewById(R.id.chk_m03i16_showFullName);
        btnShowfullName.setChecked(true);

        btnBirthday = (Button) findViewById(R.id.btn_m03i16_DateSelector);
        btnBirthday.setOnClickListener(this);

        btnRegDate = (Button) findViewById(R.id.btn_m03i26_otherdate);
        btnRegDate.setOnClickListener(this);
        // Only quick mode can switch sessions, so the other-date button stays hidden unless the
        // quick branch shows it.
        btnRegDate.setVisibility(View.GONE);

        Quick_IDNumber = "";
        Quick_Birthday = "";
        // Registers a receiver for the finish broadcast so this screen can be closed from
        // elsewhere; onDestroy unregisters it.
        fActivity = new FinishActivity(M03_I16_Reg_Register.this, this);
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        isQuick = bundle.getString("isQuick");
        // In quick mode the patient comes from the extras instead of the family list, and
        // getQuickDates replaces the session with what it finds.
        if (isQuick.equals("Y")) {
            btnSelectUser.setVisibility(View.GONE);
            TextView titleName = (TextView) findViewById(R.id.txt_m03i16_title);
            titleName.setText(getResources().getString(R.string.QuickReg));
            Quick_IDNumber = bundle.getString("IDNAMBER");
            Quick_Birthday = bundle.getString("BIRTHDAY");
            USERNAME = bundle.getString("USERNAME");
            // The same "" prefix as isVideo applies here. A missing extra becomes "null", which
            // matches neither the "N" nor the "Y" branch, so the hints stay unset and the spinner
            // falls to position 0.
            isFirst = "" + bundle.getString("isFirst");

            btnRegDate.setVisibility(View.VISIBLE);
            TextView txtName = (TextView) findViewById(R.id.txt_m03i16_Name);
            txtName.setText(USERNAME + "，" + getResources().getString(R.string.YourRegInfo));

            // For a returning patient the stored ID and birthday are used silently and only partly
            // shown as hints. For an ID ABCDEFGHIJ the hint holds ABCDEF followed by dots; an ID
            // of four characters or fewer shows only its first character. The birthday hint keeps
            // the first four characters, so the birthday must be at least four characters long.
            if (isFirst.equals("N")) {
                String strQuickEntry = getResources().getString(R.string.auto_input);

                if (!Quick_IDNumber.equals("")) {
                    if (Quick_IDNumber.length() > 4) {
                        edtIDNumber.setHint(strQuickEntry + " (" + Quick_IDNumber.subSequence(0, Quick_IDNumber.length() - 4) + "....)");
                    } else {
                        edtIDNumber.setHint(strQuickEntry + " (" + Quick_IDNumber.subSequence(0, 1) + "....)");
                    }
                }
                if (!Quick_Birthday.equals("")) {
                    strBirthday = Quick_Birthday;
                    btnBirthday.setHint(strQuickEntry + " (" + Quick_Birthday.substring(0, 4) + "/xx/xx)");
                }

                // With the manual ID and birthday block hidden, submission relies on the Quick_
                // fallbacks in doRegCheck.
                LinearLayout llDataKeyin = (LinearLayout) findViewById(R.id.ll_m03i16_reg_data_keyin);
                llDataKeyin.setVisibility(View.GONE);
            }

            if (isFirst.equals("Y")) {
                cmbIDType.setSelection(1);
            } else {
                cmbIDType.setSelection(0);
            }

            // initData fills the session labels once the schedule arrives, not here.
            getQuickDates();
        } else {
            // 判斷是否有儲存資料
            SharedPreferences settings = getSharedPreferences("USERDATA", 0);
            // Restores the ID type that doRegCheck's handler saved on an earlier visit; position 1
            // when nothing was saved.
            cmbIDType.setSelection(settings.getInt("IDType", 1));

            initData();

            btnSelectUser.setVisibility(View.VISIBLE);
            getUserList();//get in DB

        }
        // getWS141 keeps its progress dialog in a local variable, separate from the myDialog field
        // getQuickDates uses, so each handler dismisses its own dialog.
        getWS141();

        chkSendMail = (CheckBox) findViewById(R.id.chk_m03i16_send_mail);
        llTel = (LinearLayout) findViewById(R.id.ll_m03i16_tel);
        llAddress = (LinearLayout) findViewById(R.id.ll_m03i16_address);
        // The phone and address inputs start hidden; only a video booking shows the phone row and
        // the mail checkbox.
        chkSendMail.setVisibility(View.GONE);
        llTel.setVisibility(View.GONE);
        llAddress.setVisibility(View.GONE);
        final ImageView imgLineTel = (ImageView) findViewById(R.id.img_m03i16_line_tel);
        imgLineTel.setVisibility(View.GONE);
        final ImageView imgLineAddress = (ImageView) findViewById(R.id.img_m03i16_line_address);
        imgLineAddress.setVisibility(View.GONE);

        chkSendMail.setChecked(false);
        // Checking the mail box shows the address block and the separator image imgLineTel;
        // unchecking hides both again.
        chkSendMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (chkSendMail.isChecked()) {
                    llAddress.setVisibility(View.VISIBLE);
                    imgLineTel.setVisibility(View.VISIBLE);
                } else {
                    llAddress.setVisibility(View.GONE);
                    imgLineTel.setVisibility(View.GONE);
                }
            }
        });
        if (isVideo.equals("Y")) {
            chkSendMail.setVisibility(View.VISIBLE);
            llTel.setVisibility(View.VISIBLE);
        }

        // Fills the city and zip spinners that doReg uses to compose the mailing address.
        paserTaiwanCitys();


    }

    /**
     * Gson reads the asset into a list of CTaiwanCity, each carrying an area list. The city
     * spinner shows that list, and the zip spinner starts with the first city's areas, so the
     * asset must hold at least one city. Selecting a city builds a fresh zip adapter from that
     * city's areas.
     */
    private void paserTaiwanCitys() {
        String json = CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
        Log.i("taiwan.json", json);
        Gson gson = new Gson();

        final Type type = new TypeToken<List<CTaiwanCity>>() {
        }.getType();
        myCitys = gson.fromJson(json, type);
        ArrayAdapter<CTaiwanCity> cityAdapter = new ArrayAdapter<CTaiwanCity>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, myCitys);
        Spinner sp_city = (Spinner) findViewById(R.id.sp_m03i16_city);
        Spinner sp_zip = (Spinner) findViewById(R.id.sp_m03i16_zip);
        sp_city.setAdapter(cityAdapter);
        CTaiwanCity tw0 = myCitys.get(0);
        List<Object> myZips = new ArrayList<Object>(tw0.area);
        ArrayAdapter<Object> zipAdapter = new ArrayAdapter<Object>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, myZips);
        sp_zip.setAdapter(zipAdapter);
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int sel, long arg3) {
                CTaiwanCity tw = myCitys.get(sel);
                List<Object> myZips = new ArrayList<Object>(tw.area);
                ArrayAdapter<Object> zipAdapter = new ArrayAdapter<Object>(getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item, myZips);
                Spinner sp_zip = (Spinner) findViewById(R.id.sp_m03i16_zip);
                sp_zip.setAdapter(zipAdapter);
                // A new adapter loses any earlier choice, so the saved zip position is applied
                // again after each city change.
                getPerferenceZip();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Acts only when the "tocc" preferences have SAVE set. It then moves the zip spinner to the
     * stored YSHIP position, which counts within the current city's area list.
     */
    private void getPerferenceZip() {
        // 判斷是否有儲存資料
        SharedPreferences settings = getSharedPreferences("tocc", 0);
        if (settings.getBoolean("SAVE", false)) {

            Spinner sp_zip = (Spinner) findViewById(R.id.sp_m03i16_zip);


            Log.d("get YSHIP", String.valueOf(settings.getInt("YSHIP", 0)));
            sp_zip.setSelection(settings.getInt("YSHIP", 0));
        }
    }

    /**
     * The worker fetches notices for this hospital, division and doctor. The handler shows an
     * error dialog when strErrorID is set; otherwise it joins the non-empty NM entries, so entries
     * "A", "" and "B" give "A\nB". When every NM is empty the message view stays hidden. With no
     * error, myWS141 must not be null, since its length is read.
     */
    private void getWS141() {
        final CWS141 myWebServices = new CWS141();

        final ProgressDialog myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, dialogBuilder);
                    return;
                }

                myDialog.dismiss();
                String result = "";
                if (myWS141.length > 0) {
                    for (int i = 0; i < myWS141.length; i++) {
                        if (!myWS141[i].NM.equals("")) {
                            // The newline goes before every entry except the first non-empty one,
                            // so no separator leads or trails.
                            if (!result.equals("")) result += "\n";
                            result += myWS141[i].NM;
                        }
                    }
                    TextView tvMessage = (TextView) findViewById(R.id.txt_m03i16_messages);
                    tvMessage.setVisibility(View.GONE);
                    if (!result.equals("")) {
                        Log.d("OK", result);
                        tvMessage.setVisibility(View.VISIBLE);

                        tvMessage.setText(result);


                        Log.d("OK", "OK");
                    }
                }
            }
        };
        final Thread checkReg = new Thread() {
            @Override
            public void run() {
                myWS141 = myWebServices.getWS141(hospitalID, divID, doctorID);
                handler.sendEmptyMessage(0);
            }
        };

        checkReg.start();
    }
    /**
     * Generates four letters or digits and sizes the captcha image to match the birthday label, so
     * the label must already be laid out.
     */
    private void reloadCaptcha() {
        mCaptcha = new TextCaptcha(txtBirthday.getWidth(), txtBirthday.getHeight(),
                4, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS, getBaseContext());
        image_captcha.setImageBitmap(mCaptcha.image);
        image_captcha.setLayoutParams(new LinearLayout.LayoutParams(txtBirthday.getWidth(), txtBirthday.getHeight()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting to the label defers the captcha until after layout; called directly here,
        // getWidth and getHeight could still be zero. A new captcha appears each time the screen
        // resumes.
        txtBirthday.post(new Runnable() {
            @Override
            public void run() {
                reloadCaptcha();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fActivity.unregistBroad();
    }

    /**
     * Reads all family rows into maps that share the same keys. For ID type "0" the patient-number
     * column stands in as IDNUMBER; otherwise the ID column is used. strUsers[i] is the display
     * name of userList entry i. A null cursor or no rows hides the select button and leaves
     * strUsers empty.
     */
    private void getUserList() {
        Cursor cur = DataBaseHelper.getMyFamilyAllData(this);

        userList = new ArrayList<HashMap<String, String>>();
        strUsers = new String[0];
        if (cur != null) {

            if (cur.moveToFirst()) {
                strUsers = new String[cur.getCount()];
                for (int i = 0; i < cur.getCount(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String idType = cur.getString(cur.getColumnIndex(FamilyTableColumn.IDTYPE.getName()));
                    map.put("IDTYPE", idType);
                    map.put("BIRTHDAY", cur.getString(cur.getColumnIndex(FamilyTableColumn.BIRTHDAY.getName())));
                    String idNumber = "";
                    if ("0".equals(idType)) {

                        idNumber = cur.getString(cur.getColumnIndex(FamilyTableColumn.PATIENT_NUMBER.getName()));

                    } else {
                        idNumber = cur.getString(cur.getColumnIndex(FamilyTableColumn.ID.getName()));

                    }
                    map.put("IDNUMBER", idNumber);
                    String userName = cur.getString(cur.getColumnIndex(FamilyTableColumn.NAME.getName()));
                    map.put("USERNAME", userName);

                    String nameDisplay = userName;
                    if (userName.equals("") || userName.equals(getResources().getString(R.string.FirstTimeReg))) {
                        // Unnamed rows show the first five characters of the ID (a shorter one whole).
                        nameDisplay = getResources().getString(R.string.FirstTimeReg) + idNumber.substring(0, Math.min(5, idNumber.length())) + "...";
                    }

                    map.put("NAME_DISPLAY", nameDisplay);

                    userList.add(map);
                    strUsers[i] = nameDisplay;
                    cur.moveToNext();
                }

            } else {
                btnSelectUser.setVisibility(View.GONE);
            }
            // Closed on both the empty and the filled path once the rows are copied.
            cur.close();
        } else {
            btnSelectUser.setVisibility(View.GONE);
        }
    }

    /**
     * Positions in idTypes are reused as indexes into idTypes_id when the type is sent to the
     * services, so both arrays must list the types in the same order. Position 1 is the default.
     */
    private void getRegType() {
        String[] spnType = getResources().getStringArray(R.array.idTypes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, spnType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbIDType.setPrompt(getString(R.string.id_type));
        cmbIDType.setAdapter(adapter);
        cmbIDType.setSelection(1);
    }

    /**
     * The worker fetches the doctor's sessions with empty values for the other filters and keeps
     * those marked Regable "Y". With sessions Y, N, Y the count is 2, and both arrays get length 2
     * holding entries 0 and 2. The handler then makes entry 0 the current session and redraws
     * through initData. With no bookable session the handler calls changeDr, which returns to the
     * caller. A service error is shown before msg.what is examined.
     */
    private void getQuickDates() {
        final CCallWebServices cws = new CCallWebServices();

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Checking isShowing keeps dismiss from acting on a dialog that is already gone.
                if (myDialog != null && myDialog.isShowing())
                    myDialog.dismiss();

                if (!cws.strErrorID.equals("")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), cws.strErrorID, cws.strErrMsg, dialogBuilder);
                    return;
                }

                switch (msg.what) {
                    case RESULT_OPDLIST_OK:
                        roomID = canRegDate[0].roomID;
                        OPDDate = canRegDate[0].OPDDate;
                        OPDTimeID = canRegDate[0].OPDTimeID;
                        memo = canRegDate[0].memo;

                        subDoctorID = canRegDate[0].subDoctorID;
                        subDoctorCName = canRegDate[0].subDoctorCName;
                        divID = canRegDate[0].DeptCode;
                        divCName = canRegDate[0].DeptNameCHT;
                        initData();
                        break;
                    case RESULT_OPDLIST_NONE:
                        changeDr();
                        break;

                }
            }
        };
        final Thread load = new Thread() {
            @Override
            public void run() {
                // result first counts bookable sessions and is then replaced by a message code; a
                // count of zero maps to RESULT_OPDLIST_NONE.
                int result = 0;

                canQuickReg = false;

                myODP = cws.getOPDList(hospitalID, divID, "", doctorID, "", isVideo);
                for (int index = 0; index < myODP.length; index++) {

                    if (myODP[index].Regable.equals("Y")) {
                        canQuickReg = true;
                        result++;
                    }

                }

                // The first pass only counts, so the arrays can be sized exactly before the second
                // pass copies into them.
                if (myODP.length == 0 || result == 0) {
                    result = RESULT_OPDLIST_NONE;
                } else {

                    strDates = new String[result];
                    canRegDate = new CSchedule[result];

                    int count = 0;
                    for (int index = 0; index < myODP.length; index++) {
                        CSchedule data = myODP[index];
                        // OPDTimeID is parsed as an integer index into noonTypes, so it must be
                        // numeric and within that array.
                        String[] strNoons = getResources().getStringArray(R.array.noonTypes);
                        String strReg = CCommon.dateFormat(getApplicationContext(), data.OPDDate, "yyyy/MM/dd", 5) + " " + strNoons[Integer.valueOf(data.OPDTimeID)];

                        if (data.Regable.equals("Y")) {
                            canQuickReg = true;

                            strDates[count] = strReg;
                            canRegDate[count] = data;
                            count++;
                        }

                    }
                    result = RESULT_OPDLIST_OK;
                }
                handler.sendEmptyMessage(result);
            }
        };

        load.start();
    }

    /**
     * Redraws the session labels from the current fields. OPDTimeID indexes noonTypes as in
     * getQuickDates, and subDoctorID and memo must be non-null. txtConNoon receives the hospital
     * name.
     */
    private void initData() {
        String[] strNoons = getResources().getStringArray(R.array.noonTypes);
        txtConNoon.setText(hospitalName);
        String strReg = CCommon.dateFormat(getApplicationContext(), OPDDate, "yyyy/MM/dd", 5) + " " + strNoons[Integer.valueOf(OPDTimeID)];
        txtConDate.setText(strReg);
        txtConDiv.setText(divCName);

        String strDctor = doctorCName;
        // A substitute doctor is appended in red with 代診: doctor X with substitute Y renders as X
        // followed by a red "Y代診".
        if (!subDoctorID.equals("")) {
            strDctor += "<font color='red'>" + subDoctorCName + "代診</font>";
        }
        txtConDoctor.setText(Html.fromHtml(strDctor));
        // The placeholder 無 is written back into memo, so later bundles such as doRealGoFiest's
        // carry it instead of an empty string.
        if (memo.equals("")) {
            memo = "無";
        }
        txtConType.setText(memo);
        txtRoom.setText(roomCName);
        if (!subDoctorID.equals("")) {
            txtsubDoctor.setText(subDoctorCName + getResources().getString(R.string.strReplace));
        } else {
            txtsubDoctor.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnM03I16Back:
                finish();
                break;
            case R.id.image_captcha:
                reloadCaptcha();
                break;
            case R.id.btn_m03i16_cancel:
                finish();
                break;
            case R.id.btn_m03i16_ref_first:
                goRegFirst();
                break;
            case R.id.btn_m03i16_reg_ok:
                doRegCheck();
                break;
            case R.id.btn_m03i16_DateSelector:
                getDate();
                break;
            case R.id.map_icon:
                getNaviID();
                break;
            case R.id.btn_m03i16_selectuser:
                selectUser();
                break;
            case R.id.btn_m03i26_otherdate:
                selectRegDate();
                break;

        }
    }

    /**
     * First of two chained lookups: this worker resolves the department code, then doNavCheck asks
     * whether navigation exists for it.
     */
    private void getNaviID() {

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                // RGSDPTTC equal to "init" signals failure and is reported as Err02; any other
                // value starts doNavCheck.
                if (RGSDPTTC.equals("init")) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "Err02", "", alertbox);
                } else {
                    doNavCheck();
                }

            }
        };

        final Thread GetNaviID = new Thread() {
            @Override
            public void run() {
                // A blank query name falls back to the displayed division name, and the fallback
                // stays in the field for later calls.
                if (divCName_qry == null || divCName_qry.equals("")) {
                    divCName_qry = divCName;
                }

                RGSDPTTC = CCallWebServices.getRGSDPTTC(hospitalID, divCName_qry);

                handler.sendEmptyMessage(0);
            }
        };

        GetNaviID.start();

    }

    /**
     * Depends on the RGSDPTTC that getNaviID set before calling it.
     */
    private void doNavCheck() {

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                myDialog.dismiss();

                if (isPOI.equals("N")) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "ErrUser", "該科別尚未提供此功能", alertbox);
                } else if (isPOI.equals("Y")) {
                    Intent intent = new Intent(M03_I16_Reg_Register.this, CImageViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("isURL", "Y");
                    // The navigation URL is built from hospitalID, shis and the department code,
                    // and CImageViewer opens it as a URL rather than an image.
                    bundle.putString("URL", CImageViewer.getNavigationUrl(hospitalID, shis, RGSDPTTC));
                    bundle.putString("title", context.getString(R.string.navigation));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    // strsErrMsg is read from the class rather than an instance, so it holds
                    // whatever the static service calls last stored there.
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "ErrPOI", CCallWebServices.strsErrMsg, alertbox);
                }
            }
        };

        final Thread POI = new Thread() {
            @Override
            public void run() {
                isPOI = CCallWebServices.getPOI(hospitalID, RGSDPTTC);

                handler.sendEmptyMessage(0);
            }
        };

        POI.start();
    }

    /**
     * Picking a family member switches the form to the stored identity. The hints reveal only part
     * of the ID and birthday, and the ID type spinner is swapped for an automatic label. The ID
     * field and birthday button are cleared and disabled, so doRegCheck falls back to the stored
     * values.
     */
    private void selectUser() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.SelectUser))
                .setSingleChoiceItems(strUsers, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int select) {
                        HashMap<String, String> map = userList.get(select);
                        TextView txtDoctorName = (TextView) findViewById(R.id.txt_m03i16_Name);
                        txtDoctorName.setText((String) map.get("USERNAME") + "，" + getResources().getString(R.string.YourRegInfo));

                        String strQuickEntry = getResources().getString(R.string.auto_input);

                        Quick_IDNumber = (String) map.get("IDNUMBER");
                        Quick_Birthday = (String) map.get("BIRTHDAY");
                        // The mask drops the last four characters and shows four circles:
                        // ABCDEFGHIJ becomes ABCDEF followed by ○○○○. IDs of four characters or
                        // fewer show only their first character.
                        if (!Quick_IDNumber.equals("")) {
                            if (Quick_IDNumber.length() > 4) {
                                edtIDNumber.setHint(strQuickEntry + " (" + Quick_IDNumber.subSequence(0, Quick_IDNumber.length() - 4) + "○○○○)");
                            } else {
                                edtIDNumber.setHint(strQuickEntry + " (" + Quick_IDNumber.subSequence(0, 1) + "○○○○)");
                            }
                        }
                        if (!Quick_Birthday.equals("")) {
                            strBirthday = Quick_Birthday;
                            btnBirthday.setHint(strQuickEntry + " (" + Quick_Birthday.substring(0, 4) + "/○○/○○)");
                        }

                        cmbIDType.setVisibility(View.GONE);
                        TextView tx = (TextView) findViewById(R.id.txt_m03i16_idtype_auto);
                        tx.setVisibility(View.VISIBLE);
                        edtIDNumber.setClickable(false);
                        edtIDNumber.setEnabled(false);
                        edtIDNumber.setText("");
                        btnBirthday.setClickable(false);
                        btnBirthday.setEnabled(false);
                        btnBirthday.setText("");
                        // The stored IDTYPE must parse as an integer that is a valid spinner
                        // position.
                        cmbIDType.setSelection(Integer.parseInt(map.get("IDTYPE").toString()));
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Validates the form, then asks GETPATIENT whether the patient exists. Errors gather into one
     * newline-separated message, so every missing field shows in a single dialog. A blank ID or
     * birthday is accepted when the matching Quick_ value exists. The birthday sent is
     * strBirthday; InputBirthday only tells whether the button was filled.
     */
    private void doRegCheck() {
        String strUserMessage = "";
        // When isQuick is "Y", a wrong captcha passes through without a message.
        if (!(ed_captcha.getText().toString().trim().toUpperCase()).equals(mCaptcha.answer)) {

            if (isQuick.equals("N")) {
                // 驗證碼錯誤
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
                alertDialog2.setMessage(R.string.CaptchaWrong);
                alertDialog2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alertDialog2.create();
                alertDialog2.show();
                return;
            }
        }
        InputIDNumber = edtIDNumber.getText().toString().trim();
        InputBirthday = btnBirthday.getText().toString().trim();

        if (InputIDNumber.length() == 0) {
            if (!Quick_IDNumber.equals("")) {
                InputIDNumber = Quick_IDNumber;
            } else {
                strUserMessage += getString(R.string.PleaseInputID);
            }
        }
        if (InputBirthday.length() == 0) {
            if (!Quick_Birthday.equals("")) {
                strBirthday = Quick_Birthday;
            } else {
                if (!"".equals(strUserMessage))
                    strUserMessage += "\n";
                strUserMessage += getString(R.string.PleaseInputBirthday);
            }
        }

        EditText edtPhone = (EditText) findViewById(R.id.edt_m03i16_phone);
        EditText edtAddress01 = (EditText) findViewById(R.id.edt_m03i16_address_01);
        EditText edtAddress04 = (EditText) findViewById(R.id.edt_m03i16_address_04);
        // Video bookings also need a phone of at least eight characters after trimming; seven
        // digits, for example, gives 電話長度太短. When mail is checked, the road and house-number
        // fields are required too.
        if (isVideo.equals("Y")) {
            if (edtPhone.getText().toString().trim().equals("")) {
                if (!"".equals(strUserMessage))
                    strUserMessage += "\n";
                strUserMessage += "請輸入您的電話";

            } else if (edtPhone.getText().toString().trim().length() < 8) {
                if (!"".equals(strUserMessage))
                    strUserMessage += "\n";
                strUserMessage += "電話長度太短";
            }

            if (chkSendMail.isChecked()) {
                if (edtAddress01.getText().toString().trim().length() == 0 || edtAddress04.getText().toString().trim().length() == 0) {
                    if (!"".equals(strUserMessage))
                        strUserMessage += "\n";
                    strUserMessage += "地址不完整";
                }
            }
        }
        if (!"".equals(strUserMessage)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.YouHaveFieleNeed);
            alertDialog.setMessage(strUserMessage);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            alertDialog.create();
            alertDialog.show();
            return;
        }

        // 跟webservice核對
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                // -1 means the lookup failed. 0 means a known patient: the ID type is saved for
                // next time and doReg runs.
                if (isNotFirst == -1) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "Err02", "", alertbox);

                } else if (isNotFirst == 0) {
                    SharedPreferences settings = getSharedPreferences("USERDATA", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("IDType", cmbIDType.getSelectedItemPosition());

                    // Commit the edits!
                    editor.commit();

                    doReg();
                } else if (isNotFirst == 1) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(M03_I16_Reg_Register.this);

                    if (isVideo.equals("Y")) {
                        dialog.setMessage("初診病患無法掛號視訊看診.");

                        dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        dialog.create();
                        dialog.show();
                        return;

                    }

                    dialog.setMessage(getResources().getString(R.string.WantRegFirst));

                    dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPreferences settings = getSharedPreferences("USERDATA", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("IDType", cmbIDType.getSelectedItemPosition());

                            // Commit the edits!
                            editor.commit();
                            goRegFirst();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                } else if (isNotFirst == 98) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "ErrUser", CCallWebServices.strsErrMsg, alertbox);
                } else {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), "ErrUser", CCallWebServices.strsErrMsg, alertbox);
                }
            }
        };

        final Thread GetPatient = new Thread() {
            @Override
            public void run() {
                String[] strIDTypes = getResources().getStringArray(R.array.idTypes_id);
                // The spinner position is mapped through idTypes_id to the code the service
                // expects.
                isNotFirst = CCallWebServices.GETPATIENT(hospitalID, InputIDNumber, strIDTypes[cmbIDType.getSelectedItemPosition()], strBirthday, "");
                handler.sendEmptyMessage(0);
            }
        };
        GetPatient.start();
    }

    /**
     * The button is only visible in quick mode. Picking a row copies that session's division,
     * room, date, time, memo and substitute into the current fields and redraws them. Without any
     * bookable session it returns through changeDr.
     */
    private void selectRegDate() {

        if (canQuickReg) {
            new AlertDialog.Builder(this)
                    .setTitle("選擇日期")
                    .setSingleChoiceItems(strDates, selectedIndex, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int select) {
                            selectedIndex = select;

                            divID = canRegDate[selectedIndex].DeptCode;
                            divCName = canRegDate[selectedIndex].DeptNameCHT;
                            roomID = canRegDate[selectedIndex].roomID;
                            OPDDate = canRegDate[selectedIndex].OPDDate;
                            OPDTimeID = canRegDate[selectedIndex].OPDTimeID;
                            memo = canRegDate[selectedIndex].memo;

                            subDoctorID = canRegDate[selectedIndex].subDoctorID;
                            subDoctorCName = canRegDate[selectedIndex].subDoctorCName;

                            initData();

                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            changeDr();
        }

    }

    /**
     * Hands RESULT_OK back to the caller with the doctor-full message, hospital and division, then
     * closes; the intent goes to setResult and is not started here.
     */
    private void changeDr() {
        Intent intent = new Intent(this, M05_I00_RegRec.class);
        Bundle bundle = new Bundle();
        bundle.putString("errMsg", getString(R.string.ductorfull));
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("divID_qry", divID_qry);
        bundle.putString("divCName", divCName);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A RESULT_OK reply carrying DATE sets strBirthday and shows it through dateTaiwanFormat. The
     * birthday button is re-enabled whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            strBirthday = bundle.getString("DATE");
            btnBirthday.setText(CCommon.dateTaiwanFormat(this.getApplicationContext(), strBirthday, 1, 0));
        }

        btnBirthday.setEnabled(true);
    }

    /**
     * Opens the date picker at strBirthday. A non-empty pick is stored through the yyyy/MM/dd to
     * yyyyMMdd patterns for the services, while the button shows the picked text as is; an empty
     * pick changes nothing.
     */
    private void getDate() {
        CCommon.Picker.datePicker(this, strBirthday, new OnDialogFragmentListener() {
            @Override
            public void onDialogFragmentClick(int choice, int msg, String strDates) {
                if (strDates != null && !strDates.equals("")) {
                    strBirthday = CCommon.myDateFormat(context, strDates, "yyyy/MM/dd", "yyyyMMdd", 99);
                    btnBirthday.setText(strDates);
                }
            }
        });
    }

    /**
     * The worker sends the registration with the current session, ID, birthday and password, plus
     * phone and address for video bookings. The handler then reports a service error, opens the
     * finished screen when isSuccess is "Y", or shows the service's errorMessage. This screen
     * stays open after success.
     */
    private void doReg() {
        final CCallWebServices cws = new CCallWebServices();

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!cws.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(M03_I16_Reg_Register.this.getApplicationContext(), cws.strErrorID, cws.strErrMsg, alertbox);
                    return;
                }
                myDialog.dismiss();

                if (myReg.isSuccess.equals("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hospitalID", hospitalID);
                    bundle.putString("hospitalName", hospitalName);
                    bundle.putString("divID", divID);
                    bundle.putString("divCName", divCName);
                    bundle.putString("divID_qry", divID_qry);
                    // divCName_qry is filled with divCName for the finished screen.
                    bundle.putString("divCName_qry", divCName);
                    bundle.putString("doctorCName", doctorCName);
                    bundle.putString("doctorID", doctorID);
                    bundle.putString("OPDDate", OPDDate);
                    bundle.putString("OPDTimeID", OPDTimeID);
                    bundle.putString("roomCName", roomCName);
                    bundle.putString("roomID", roomID);
                    bundle.putString("isSuccess", myReg.isSuccess);
                    bundle.putString("regCode", myReg.regCode);
                    bundle.putString("regNumber", myReg.regNumber);
                    bundle.putString("errorMessage", myReg.errorMessage);
                    bundle.putString("ESTIDATETIME", myReg.ESTIDATETIME);
                    bundle.putString("OPDROOMPLACE", myReg.OPDROOMPLACE);
                    bundle.putString("patNumber", myReg.patNumber);
                    bundle.putString("subDoctorID", subDoctorID);
                    bundle.putString("subDoctorCName", subDoctorCName);
                    bundle.putString("IDNO", myReg.IDNO);
                    bundle.putString("IDType", getResources().getStringArray(R.array.idTypes_id)[cmbIDType.getSelectedItemPosition()]);

                    bundle.putString("Birthday", strBirthday);
                    bundle.putString("password", edtPassword.getText().toString());
                    bundle.putString("Name", myReg.UserName);
                    bundle.putString("memo", myReg.memo);
                    bundle.putString("isFirst", "N");
                    bundle.putString("notices", cws.strNotices);

                    bundle.putString("shis", shis);
                    bundle.putString("isVideo", isVideo);
                    // The whole registration result also travels as one serialized object next to
                    // the individual fields.
                    bundle.putSerializable("regInfo", myReg);

                    Log.d("begfore", isVideo);

                    Intent intent = new Intent(M03_I16_Reg_Register.this, M03_I18_Reg_Finished.class);
                    intent.putExtras(bundle);

                    startActivity(intent);

                } else {

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(M03_I16_Reg_Register.this);

                    // Setting Dialog Title
                    alertDialog.setTitle(R.string.registerFail);

                    // Setting Dialog Message
                    alertDialog.setMessage(myReg.errorMessage);

                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alertDialog.create();
                    alertDialog.show();

                }
            }
        };

        final Thread checkReg = new Thread() {
            @Override
            public void run() {
                String txtisShowfullName = "N";
                // The toggle starts checked in onCreate, so the flag is "Y" unless the user turns
                // it off.
                if (btnShowfullName.isChecked())
                    txtisShowfullName = "Y";
                String phone = "";
                String address = "";
                if (isVideo.equals("Y")) {
                    EditText phone1 = (EditText) findViewById(R.id.edt_m03i16_phone);
                    EditText address01 = (EditText) findViewById(R.id.edt_m03i16_address_01);
                    EditText address02 = (EditText) findViewById(R.id.edt_m03i16_address_02);
                    EditText address03 = (EditText) findViewById(R.id.edt_m03i16_address_03);
                    EditText address04 = (EditText) findViewById(R.id.edt_m03i16_address_04);
                    EditText address05 = (EditText) findViewById(R.id.edt_m03i16_address_05);
                    EditText address06 = (EditText) findViewById(R.id.edt_m03i16_address_06);
                    Spinner city = (Spinner) findViewById(R.id.sp_m03i16_city);
                    Spinner zip = (Spinner) findViewById(R.id.sp_m03i16_zip);
                    phone = phone1.getText().toString().trim();

                    // City C, area Z, road R, empty lane and alley, number 5, floor 3 and suffix 1
                    // give C,Z,R路5號3樓之1. The road and number suffixes are always appended, the
                    // rest only when filled. The string is built for every video booking, whether
                    // or not mail is checked.
                    String strCity = myCitys.get(city.getSelectedItemPosition()).city + ",";
                    String strZip = myCitys.get(city.getSelectedItemPosition()).area.get(zip.getSelectedItemPosition()).text
                            + ",";
                    address = strCity + strZip + address01.getText().toString().trim() + "路";
                    if (!address02.getText().toString().trim().equals("")) {
                        address += address02.getText().toString().trim() + "巷";
                    }
                    if (!address03.getText().toString().trim().equals("")) {
                        address += address03.getText().toString().trim() + "弄";
                    }
                    address += address04.getText().toString().trim() + "號";
                    if (!address05.getText().toString().trim().equals("")) {
                        address += address05.getText().toString().trim() + "樓";
                    }
                    if (!address06.getText().toString().trim().equals("")) {
                        address += "之" + address06.getText().toString().trim();
                    }

                }

                String[] strIDTypes = getResources().getStringArray(R.array.idTypes_id);

                // InputIDNumber and strBirthday here are the values doRegCheck settled on,
                // including any Quick_ fallbacks.
                myReg = cws.doRegistration(hospitalID, InputIDNumber, strIDTypes[cmbIDType.getSelectedItemPosition()], txtisShowfullName, OPDDate, divID, OPDTimeID, doctorID,
                        strBirthday, roomID, edtPassword.getText().toString(), subDoctorID, isVideo, phone, address);
                handler.sendEmptyMessage(0);
            }
        };

        checkReg.start();
    }

    /**
     * Opens M03_I17_Reg_First with the current session and patient. Unlike doReg's bundle, the
     * query keys here carry divID and divCName.
     */
    private void doRealGoFiest() {

        String[] strIDTypes = getResources().getStringArray(R.array.idTypes_id);

        Bundle bundle = new Bundle();

        String txtisShowfullName = "N";
        if (btnShowfullName.isChecked())
            txtisShowfullName = "Y";
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("divID", divID);
        bundle.putString("divCName", divCName);
        bundle.putString("divID_qry", divID);
        bundle.putString("divCName_qry", divCName);
        bundle.putString("doctorCName", doctorCName);
        bundle.putString("doctorID", doctorID);
        bundle.putString("OPDDate", OPDDate);
        bundle.putString("OPDTimeID", OPDTimeID);
        bundle.putString("roomCName", roomCName);
        bundle.putString("roomID", roomID);
        bundle.putString("memo", memo);
        bundle.putString("subDoctorID", subDoctorID);
        bundle.putString("subDoctorCName", subDoctorCName);

        // Once doRegCheck has run, InputIDNumber is non-null and takes precedence over the field's
        // current text. Either way the number is upper-cased.
        bundle.putString("IDNumber", (InputIDNumber != null ? InputIDNumber : edtIDNumber.getText().toString().trim()).toUpperCase());
        bundle.putString("IDType", strIDTypes[cmbIDType.getSelectedItemPosition()]);
        bundle.putString("isShowName", txtisShowfullName);
        bundle.putString("birthday", strBirthday);
        bundle.putString("shis", shis);

        Intent intent = new Intent(super.getApplicationContext(), M03_I17_Reg_First.class);
        intent.putExtras(bundle);
        super.startActivity(intent);
    }

    /**
     * Shows the personal-data notice from the personal.html asset before first-time registration.
     * If reading fails, the dialog opens with an empty message.
     */
    @SuppressLint("DefaultLocale")
    private void goRegFirst() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("個人資料蒐集告知說明");

        String msg = "";

        AssetManager rm = getAssets();
        try {
            InputStream is = rm.open("personal.html");
            // The buffer is sized from available() and filled with one read, then decoded with the
            // platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            msg = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        alert.setMessage(Html.fromHtml(msg));
        // the negative button is the "read" confirmation
        DialogInterface.OnClickListener onclikc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the negative button proceeds; the positive 取消 button and dismissal do
                // nothing.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    doRealGoFiest();
                }

            }
        };

        alert.setPositiveButton("取消", onclikc);

        alert.setNegativeButton("我已閱讀", onclikc);

        alert.show();
    }


}
