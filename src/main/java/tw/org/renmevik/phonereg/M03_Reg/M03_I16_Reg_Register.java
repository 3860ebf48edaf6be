/*
 * Registration form for one clinic session. It takes the session from the launching Intent and
 * lets the patient enter or pick an identity: ID type, ID number, birthday and captcha. It then
 * books the session through a hospital web service and opens the finished screen. The web-service
 * calls made in this class run on plain Threads and post to Handlers built on the UI thread; each
 * handler dismisses the shared progress dialog, reads the fields the thread wrote and starts the
 * next step. At startup the chain is getWS141, then getWS242_canVedio, then getWS144_RegDrIngo.
 * Pressing OK runs doRegCheck, then isPatientExists, which branches to first-visit registration,
 * the video-condition check or checkisNeedPassword, and the afterNetPass hook leads to doReg;
 * fields such as InputIDNumber, strBirthday and the session values are written by earlier steps
 * and read by later ones.
 */
package tw.org.renmevik.phonereg.M03_Reg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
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

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CFirstRegister;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedule;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS04_getOPDDate;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS05_Reg;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS102_RGSDPTTC;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS141;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS242_isDeptVedio;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS247_2_Check_Video_Condition;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS247_2_Check_Video_Condition_return;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWSOPI;
import tw.org.renmevik.phonereg.M03_Reg.CCommon.CM03Base;
import tw.org.renmevik.phonereg.M03_Reg.WebServices.CWS144_RegDrInfo;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class M03_I16_Reg_Register extends CM03Base implements View.OnClickListener {
    public static final String LIN_KOU_HOSPITAL = "3";
    /**
     * Message.what codes posted by the getQuickDates worker: 0 is handled by doing nothing
     * further, -1 means no bookable session, and 1 means canRegDate and strDates were filled.
     */
    private static final int RESULT_OPDLIST_ERROR = 0;
    private static final int RESULT_OPDLIST_NONE = -1;
    private static final int RESULT_OPDLIST_OK = 1;

    private Context context;
    FinishActivity fActivity;

    private TabLayout tabMethodMeeting;

  /* Intent var */

    private String isQuick;
    private String divID;
    private String divCName;
    private String divID_qry;
    private String divCName_qry;
    private String doctorCName;
    private String doctorID;
    private String OPDDate;
    private String OPDTimeID;
    private String roomCName;
    private String roomID;
    private String hospitalName;
    private String hospitalID;
    private String memo;
    private String ehis;
    private String shis;
    private String subDoctorID;
    private String subDoctorCName;
    private String Quick_IDNumber;
    private String USERNAME;
    private String Quick_Birthday;
    private String Quick_IDType;
    private String isFirst;
    /**
     * Video flag from the Intent, where "Y" marks a video session. doReg can switch it to "Y" when
     * the video tab is chosen on a department that allows video, and that value is passed on to
     * the finished screen.
     */
    private String isVideo = "N";
  /* Intent var end */

  /* UI Var */
    private TextView txtConDate;
    private TextView txtConNoon;
    private TextView txtConDoctor;
    private TextView txtConType;
    private TextView txtConDiv;
    private TextView txtsubDoctor;
    private TextView txtRoom;
    private TextView txtBirthday;
    private ImageView mapIcon;
    private EditText ed_captcha;
    private ImageView image_captcha;
    private Spinner cmbIDType;
    private EditText edtIDNumber;
    private EditText edtPassword;
    private ToggleButton btnShowfullName;
    private Button btnBirthday;
    private Button btnBack;
    private Button btnRegFirst;
    private Button btnRegDate;
    private Button btndoReg;
    private Button brncancel;
    private Button btnSelectUser;
    CheckBox chkSendMail;
    LinearLayout llTel = null;
    LinearLayout llAddress = null;
    protected AlertDialog dialog_datetime;
    private androidx.appcompat.app.AlertDialog loadingDialog;

  /* Global var */
    private Captcha mCaptcha;
    /**
     * Parallel to canRegDate: index i holds the date and session label shown in the quick date
     * chooser for canRegDate[i], so both arrays are filled together in getQuickDates with the same
     * length.
     */
    private String[] strDates;
    private String[] strUsers;
    /**
     * Bookable quick-mode sessions; canRegDate[i] is the session behind the label strDates[i], and
     * selectRegDate copies from it by the tapped index.
     */
    private CSchedule[] canRegDate;
    private boolean canQuickReg; /* 可否快速掛號(改約日或換醫師)*/
    /**
     * Shared progress dialog reference. Each network step overwrites it before starting its
     * thread, and a handler dismisses whichever dialog the field holds when the reply arrives.
     */
    private ProgressDialog myDialog;
    /**
     * ID number sent to the services, set by doRegCheck from the input box or, when the box is
     * empty, from Quick_IDNumber; it is null until doRegCheck has run.
     */
    private String InputIDNumber;
    private String InputBirthday;
    private CSchedule[] myODP;
    private String RGSDPTTC;
    private int isNotFirst;
    private List<CTaiwanCity> myCitys;
    /**
     * Birthday behind the date picker and the masked button text; getDate reparses it from
     * strBirthday before each picker opens.
     */
    private Calendar myBirthday = CCommonAPI.initBirthday(Calendar.getInstance());
    /**
     * Department video flag from WS242, reset to "N" before each query. Only "Y" shows the video
     * option row and lets doRegCheck and doReg treat the video tab as a video booking.
     */
    private String strWS242canVideo = "N";
    private int indexUserSelected = -1;
  /* Webservice*/
    private CFirstRegister myReg;
    private CSchedule theSchedule;
    private CPat thePatInfo;
    private CWS141[] myWS141;
    private String isPOI;
    /**
     * Birthday as yyyyMMdd, the form sent to the patient lookup, the account check and the
     * registration; the birthday button only shows a masked rendering of it.
     */
    private String strBirthday;

    /* get User Data */
    private ArrayList<HashMap<String,String>> userList;

    /**
     * Preselected row for both the family chooser and the quick date chooser; only a choice in the
     * date chooser updates it.
     */
    private int selectedIndex=0;

    private ArrayList<CWS247_2_Check_Video_Condition_return> alVideoCond ;  // 視訊掛號條件資料
    /**
     * Input for the account check, rebuilt by each checkisNeedPassword call.
     */
    private CWS261_04APP01_Input the26104Input;
    private CWS261_01_Result theData261_01; /* 重設密碼回傳資料*/
    private CWS261_02_Result theData261_02; /* 平台登入回傳資料*/
    private CWS261_04APP01_Result theData261_04; /* 檢查帳號需不需要網站登入*/

    /**
     * Copies the session from the Intent extras. Appending "" turns a missing key into the text
     * "null", so later code compares against "" or "Y" rather than null; only the two Quick_
     * fields map "null" back to "" here. It calls findViewById, so it must run after
     * setContentView.
     */
    @Override
    protected void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID") + "";
        hospitalName = bundle.getString("hospitalName") + "";
        divID = bundle.getString("divID") + "";
        divCName = bundle.getString("divCName") + "";
        divID_qry = bundle.getString("divID_qry") + "";
        divCName_qry = bundle.getString("divCName_qry") + "";

        CCommonAPI.DLog("divCName", "" + divCName);
        CCommonAPI.DLog("divCName_qry", "" + divCName_qry);

        doctorID = bundle.getString("doctorID") + "";
        doctorCName = bundle.getString("doctorCName") + "";
        OPDDate = bundle.getString("OPDDate") + "";
        OPDTimeID = bundle.getString("OPDTimeID") + "";
        roomCName = bundle.getString("roomCName") + "";
        shis = bundle.getString("shis") + "";
        roomID = bundle.getString("roomID") + "";
        memo = bundle.getString("memo") + "";
        isVideo = bundle.getString("isVideo") + "";
        subDoctorID = bundle.getString("subDoctorID") + "";
        subDoctorCName = bundle.getString("subDoctorCName") + "";

    /* for Quick Reg */
        Quick_IDNumber = "";
        Quick_Birthday = "";
        Quick_IDNumber = bundle.getString("IDNAMBER") + "";
        Quick_Birthday = bundle.getString("BIRTHDAY") + "";
        if (Quick_IDNumber.equals("null")) Quick_IDNumber = "";
        if (Quick_Birthday.equals("null")) Quick_Birthday = "";
        Quick_IDType = bundle.getString("IDType") + "";

        USERNAME = bundle.getString("USERNAME") + "";

        isFirst = bundle.getString("isFirst") + "";

        theSchedule = (CSchedule)bundle.getSerializable("theSchedule");
        if (theSchedule != null) {
            // A session whose memo matches the self-pay text hides the fee note and the fee-type
            // tabs, so the patient can no longer change the fee type on this screen.
            if (theSchedule.memo.equals(getString(R.string.m03_memo_fee_self))) {
                ((TextView)findViewById(R.id.txt_m03i16_fee_self_nhi)).setVisibility(View.GONE);
                ((TabLayout)findViewById(R.id.tab_m03i16_fee_type)).setVisibility(View.GONE);
            }
        }

        CCommonAPI.DLog("Quick_IDNumber", "" + Quick_IDNumber);
        CCommonAPI.DLog("Quick_Birthday", "" + Quick_Birthday);
        CCommonAPI.DLog("Quick_IDType", "" + Quick_IDType);

        isQuick = bundle.getString("isQuick") + "";
    }

    /**
     * Drops any touch that arrives while another window covers this one (FLAG_WINDOW_IS_OBSCURED),
     * shows a long warning toast and reports the event consumed. Other touches take the normal
     * dispatch path, so taps routed through an overlaying window never reach the ID, password or
     * birthday fields.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED)
                != 0)) {
            CCommonAPI.DLog("Event","hidden event");
            Toast.makeText(this, "偵測到覆蓋攻擊!", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void initUI() {

      /* chose to go */
        tabMethodMeeting = findViewById(R.id.tab_m03i16_method_meeting);

        // Meeting-method tabs. Reselecting also reruns showHideVideoCellPhone, so the cellphone
        // row matches the tab even when the same tab is tapped again.
        tabMethodMeeting.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showHideVideoCellPhone();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showHideVideoCellPhone();
            }
        });

        // Fee-type tabs and meeting tabs are kept consistent in both directions: choosing video
        // forces fee tab 1, and choosing fee tab 0 forces meeting tab 0. The cross-selection stops
        // after one step, because fee tab 1 and meeting tab 0 trigger no further change.
        TabLayout tabFeeType = findViewById(R.id.tab_m03i16_fee_type);
        tabFeeType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabFeeChangeed();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabFeeChangeed();
            }
        });

      /* video condition click set */
        LinearLayout llVideoCond = findViewById(R.id.ll_m03i16_video_cond);
        llVideoCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video conditions row opens the page from the url_video_condition
                // resource through CCommonAPI.openURLinChrome.
                CCommonAPI.openURLinChrome(M03_I16_Reg_Register.this, getString(R.string.url_video_condition));
            }
        });

        TextView txtMessage = findViewById(R.id.txt_m03i16_message);
        // The logon notice comes from the hospital currently held by the main menu; an empty
        // string hides the text view.
        String strMessage = CM999I01_MainMenu.theHospitalNow.PatientLogonMessage;
        if (strMessage.equals("")) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(strMessage);
        }
    }

    /**
     * The row is hidden first and shown again only for tab 1, so any other tab leaves it hidden.
     * Tab 1 also forces fee tab 1, which tabFeeChangeed accepts without touching the meeting tabs.
     */
    private void showHideVideoCellPhone() {
        LinearLayout llVideoCellPhone = findViewById(R.id.ll_m03i16_video_cellphone);
        llVideoCellPhone.setVisibility(View.GONE);
        if (tabMethodMeeting.getSelectedTabPosition() == 1) {
            llVideoCellPhone.setVisibility(View.VISIBLE);
            TabLayout tabFeeType = findViewById(R.id.tab_m03i16_fee_type);
            tabFeeType.getTabAt(1).select();
        }
    }

    /** 選費用時，方式一定要「就醫院所」 */
    private void tabFeeChangeed() {
        // Fee tab 0 requires an in-person visit, so selecting it moves the meeting tabs back to
        // tab 0. That selection fires showHideVideoCellPhone, which hides the video cellphone row.
        TabLayout tabFeeType = findViewById(R.id.tab_m03i16_fee_type);
        if (tabFeeType.getSelectedTabPosition() == 0) {
            tabMethodMeeting.getTabAt(0).select();
        }
    }

    /**
     * Builds the form in a fixed order: layout, default birthday string, Intent data, tab
     * listeners, widgets, then either the quick-mode setup with getQuickDates or the saved ID type
     * with initData and the family list. Last comes getWS141, which starts the startup service
     * chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m03_i16_reg_registation);

        // strBirthday starts as the yyyyMMdd form of the default birthday, so getDate has a value
        // it can parse before any date has been chosen.
        strBirthday = CCommonAPI.dateFormatFromCalendar(myBirthday, "yyyyMMdd");

        context = this;
        canQuickReg = false;

        getBundleData();
        initUI();

        // Only an empty flag becomes "N". A missing extra arrives as "null" and stays that way,
        // and the later "Y" checks treat it as non-video.
        if(isVideo.equals("")){
            isVideo = "N";
        }

    /* button */
        btnBack = (Button)findViewById(R.id.btnM03I16Back);
        btnBack.setOnClickListener(this);

        btnRegFirst = (Button)findViewById(R.id.btn_m03i16_ref_first);
        btnRegFirst.setOnClickListener(this);
        btndoReg = (Button)findViewById(R.id.btn_m03i16_reg_ok);
        btndoReg.setOnClickListener(this);
        brncancel = (Button)findViewById(R.id.btn_m03i16_cancel);
        brncancel.setOnClickListener(this);

    /* label */

        this.txtConDate = (TextView)findViewById(R.id.txt_m03i16_consult_date);
        this.txtConNoon = (TextView)findViewById(R.id.txt_m03i16_consult_noon);
        this.txtConDoctor = (TextView)findViewById(R.id.txt_m03i16_doctor);
        this.txtConType = (TextView)findViewById(R.id.txt_m03i16_consult_type);
        this.txtConDiv = (TextView)findViewById(R.id.txt_m03i16_consult_div);
        this.txtRoom = (TextView)findViewById(R.id.txt_m03i16_room);
        this.txtsubDoctor = (TextView)findViewById(R.id.txt_m03i16_subdoctor);

        this.mapIcon = (ImageView)findViewById(R.id.map_icon);
        this.mapIcon.setVisibility(View.VISIBLE);
        this.mapIcon.setOnClickListener(this);

        this.image_captcha = (ImageView) findViewById(R.id.image_captcha);
        this.image_captcha.setOnClickListener(this);
        this.ed_captcha = (EditText)findViewById(R.id.btn_m03i16_InputCaptcha);

    /* input data */

        this.txtBirthday = (TextView)findViewById(R.id.txtBirthday);
        this.cmbIDType = (Spinner)findViewById(R.id.cmb_m03i16_idtype);
        this.getRegType();
        this.edtIDNumber = (EditText)findViewById(R.id.edt_m03i16_id_num);
        btnSelectUser = (Button)findViewById(R.id.btn_m03i16_selectuser);
        btnSelectUser.setOnClickListener(this);
        this.edtIDNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // With ID type position 1 selected, reaching exactly 10 characters opens the
                // birthday picker; any later edit that leaves the length at 10 opens it again.
                if (cmbIDType.getSelectedItemPosition() == 1) {
                    if (edtIDNumber.getText().length() == 10) {
                        getDate();
                    }
                }
            }
        });
        this.edtPassword= (EditText)findViewById(R.id.edt_m03i16_password);
        this.btnShowfullName = (ToggleButton) findViewById(R.id.chk_m03i16_showFullName);
        btnShowfullName.setChecked(true);
        this.btnBirthday = (Button)findViewById(R.id.btn_m03i16_DateSelector);
        btnBirthday.setOnClickListener(this);
        this.btnRegDate = (Button) findViewById(R.id.btn_m03i26_otherdate);
        btnRegDate.setOnClickListener(this);
        btnRegDate.setVisibility(View.GONE);
/* for Quick Reg */
        fActivity = new FinishActivity(this, this);
        // Registers the finish broadcast receiver; onDestroy unregisters it, so the two calls must
        // stay paired.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        // Quick mode ("Y") reuses a stored identity. The family chooser is hidden and the
        // other-date button appears, and the shown session is replaced by the first bookable date
        // once getQuickDates returns.
        if(isQuick.equals("Y")){

            btnSelectUser.setVisibility(View.GONE);
            TextView txtTitle = (TextView)findViewById(R.id.txt_m03i16_title);
            txtTitle.setText(getResources().getString(R.string.QuickReg));

            btnRegDate.setVisibility(View.VISIBLE);
            TextView txtName = (TextView)findViewById(R.id.txt_m03i16_Name);
            txtName.setText(USERNAME + "，" + getResources().getString(R.string.YourRegInfo));

            // For a returning patient the ID and birthday entry block is hidden and the hints show
            // only masked prefixes. The boxes stay empty, so doRegCheck falls back to
            // Quick_IDNumber and Quick_Birthday.
            if(isFirst.equals("N")){
                String auto = getResources().getString(R.string.auto_input);
                if(!Quick_IDNumber.equals("")){
                    // Hint masking keeps all but the last four characters of a longer ID, e.g. a
                    // ten-character ID shows its first six followed by dots. An ID of four or
                    // fewer characters shows only its first character.
                    if(Quick_IDNumber.length()>4){
                        edtIDNumber.setHint(auto + " (" +  Quick_IDNumber.subSequence(0, Quick_IDNumber.length()-4) + "....)");
                    }else{
                        edtIDNumber.setHint(auto + " (" +  Quick_IDNumber.subSequence(0,1) + "....)");
                    }
                }
                // The stored birthday becomes strBirthday directly, so it must already be yyyyMMdd
                // for getDate and the services. The hint shows its first four characters as the
                // year, so the value needs at least four characters or substring throws.
                if(!Quick_Birthday.equals("")){
                    strBirthday = Quick_Birthday;
                    btnBirthday.setHint(auto + " (" +  Quick_Birthday.substring(0,4) + "/xx/xx)");
                }
                LinearLayout llAuto = (LinearLayout)findViewById(R.id.ll_m03i16_reg_data_keyin);
                llAuto.setVisibility(View.GONE);
            }

            // First-visit quick entries select ID type position 1 and others position 0; that
            // position decides the ID type code sent to every later service.
            if(isFirst.equals("Y")){
                cmbIDType.setSelection(1);
            }else{
                cmbIDType.setSelection(0);
            }

            getQuickDates();
        }else{
            // Outside quick mode the ID type last saved to USERDATA is restored (position 1 if
            // none was saved). The session from the Intent is displayed as is, and the family list
            // is loaded for the chooser.
            SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
            int theIDType = pref.getInt("IDType",1);
            cmbIDType.setSelection(theIDType);
            this.initData();

            btnSelectUser.setVisibility(View.VISIBLE);
            getUserList();
        }

        /* get WS141 */
        this.getWS141();
        chkSendMail = (CheckBox)findViewById(R.id.chk_m03i16_send_mail);
        llTel = (LinearLayout)findViewById(R.id.ll_m03i16_tel);
        llAddress = (LinearLayout)findViewById(R.id.ll_m03i16_address);
        chkSendMail.setVisibility(View.GONE);
        llTel.setVisibility(View.GONE);
        llAddress.setVisibility(View.GONE);

        final ImageView imgLineTel = (ImageView)findViewById(R.id.img_m03i16_line_tel);
        final ImageView imgLineAddress = (ImageView)findViewById(R.id.img_m03i16_line_address);
        imgLineTel.setVisibility(View.GONE);
        imgLineAddress.setVisibility(View.GONE);
        chkSendMail.setChecked(false);
        // Ticking the mail box shows the address block and the phone divider line; the phone row
        // itself stays hidden in both states.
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

        paserTaiwanCitys();

        CheckBox chkMinGuoYear = findViewById(R.id.chk_m03i16_year_ad);
        // Rewrites the birthday button when the year-format box changes, but only once a date is
        // showing. Checked gives a four-digit year with masked month and day; unchecked gives the
        // Taiwan-calendar form from the format resource. Both read myBirthday.
        chkMinGuoYear.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(btnBirthday.getText().toString().trim().length() == 0) {
                return;
            }
            if(chkMinGuoYear.isChecked()) {
                String formattedBirthday = CCommonAPI.dateFormat(myBirthday.getTime(),"yyyy/**/**");
                btnBirthday.setText(formattedBirthday);
            } else {
                String formattedBirthday = CCommonAPI.DateToTwnDateStr(myBirthday.getTime(),getString(R.string.setting_twn_date_format_hide));
                btnBirthday.setText(formattedBirthday);
            }
        });

        // On API 31 and later, non-system overlay windows are hidden while this window is shown.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
    }

    /**
     * Loads the city list from the taiwan.json asset with Gson and binds two spinners, where the
     * zip spinner lists the areas of the selected city. The list must hold at least one city,
     * since the first zip list is taken from index 0.
     */
    private void paserTaiwanCitys() {
        String result = CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
        CCommonAPI.ILog("taiwan.json", result);
        Gson gson = new Gson();
        this.myCitys = gson.fromJson(result, new TypeToken<List<CTaiwanCity>>(){}.getType());
        ArrayAdapter<CTaiwanCity> aaCity = new ArrayAdapter<>(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, myCitys);

        Spinner spCity = (Spinner) findViewById(R.id.sp_m03i16_city);
        Spinner spZip = (Spinner) findViewById(R.id.sp_m03i16_zip);
        spCity.setAdapter(aaCity);

        CTaiwanCity city = this.myCitys.get(0);
        List<Object> areList = new ArrayList<>(city.area);
        ArrayAdapter<Object> aaArea = new ArrayAdapter<>(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, areList);
        spZip.setAdapter(aaArea);

        // Each city selection rebuilds the zip adapter from that city's areas and then reapplies
        // the saved zip position from getPerferenceZip, whichever city was chosen.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CTaiwanCity city = myCitys.get(position);
                List<Object> areList = new ArrayList<>(city.area);
                ArrayAdapter<Object> aaArea = new ArrayAdapter<>(
                        getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item, areList);
                Spinner spZip = (Spinner) findViewById(R.id.sp_m03i16_zip);
                spZip.setAdapter(aaArea);
                getPerferenceZip();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** 取郵遞區號上次使用 */
    private void getPerferenceZip() {
        // The zip position is restored only when the tocc preferences have SAVE set. YSHIP holds a
        // spinner position, not a zip code, and defaults to 0.
        SharedPreferences sp = getSharedPreferences("tocc", MODE_PRIVATE);
        boolean isSave = sp.getBoolean("SAVE",false);
        if (isSave) {
            Spinner spZip = findViewById(R.id.sp_m03i16_zip);
            CCommonAPI.DLog("get YSHIP", String.valueOf(sp.getInt("YSHIP",0)));
            spZip.setSelection(sp.getInt("YSHIP",0));
        }
    }

    /**
     * First step of the startup chain. The worker stores the result array in myWS141, and the
     * UI-thread handler continues with getWS242_canVedio both on success and after showing an
     * error.
     */
    private void getWS141() {
        final CWS141 myWebServices = new CWS141();

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {

                myDialog.dismiss();
                // 等待及回應
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
                    getWS242_canVedio();
                } else {
                    CCommonAPI.DLog("Test", "test");
                    /* PROCESS DATA */
                    if (myWS141.length > 0) {
                        // Joins the non-empty NM texts of the returned rows with newlines, e.g.
                        // rows "A", "", "B" give "A\nB". When nothing remains, the messages view
                        // stays hidden.
                        String messages = "";
                        for (int i = 0; i < myWS141.length;i++ ) {
                            if (!myWS141[i].NM.equals(""))  {
                                if (!messages.equals("")) messages = messages + "\n";
                                messages = messages + myWS141[i].NM;
                            }
                        }
                        TextView txtMessage = (TextView)findViewById(R.id.txt_m03i16_messages);
                        txtMessage.setVisibility(View.GONE);
                        if (!messages.equals("")) {
                            CCommonAPI.DLog("OK", messages);
                            txtMessage.setVisibility(View.VISIBLE);
                            txtMessage.setText(messages);
                            CCommonAPI.DLog("OK", "OK");
                        } /* else not show */
                    } /* end of if length */

                    getWS242_canVedio();
                }
            }
        };

        // The web call runs off the UI thread, and sendEmptyMessage(0) hands control back to the
        // handler, which runs on the thread that created it.
        new Thread() {
            @Override
            public void run() {
                myWS141 = myWebServices.getWS141(hospitalID, divID, doctorID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    } /* end of method */

    private void getWS144_RegDrIngo() {
        // A one-element array lets the worker thread store the text in a variable the anonymous
        // classes can capture, since captured locals must be effectively final.
        final String[] strRegDrInfo = {""};

        myDialog = ProgressDialog.show(this, "", "---", true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {

                // Last step of the startup chain. On a WS144 error the info text is left as it was
                // and no message is shown; otherwise the returned text replaces it.
                myDialog.dismiss();
                // 等待及回應
                if (!CWS144_RegDrInfo.strErrorID.equals("")) {
                    // Fail Skip
                } else {
          /* PROCESS DATA */
                    TextView txtRegDrInfo = (TextView)findViewById(R.id.txt_m03i16_regdrinfo);
                    txtRegDrInfo.setText(strRegDrInfo[0]);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                strRegDrInfo[0] = CWS144_RegDrInfo.getInfo(hospitalID, OPDDate, divID, OPDTimeID, doctorID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    } /* end of method */

    /** 查科別是否開放視訊掛號功能 */
    private void getWS242_canVedio() {
        // Middle step of the startup chain. The video option row is hidden before the query. On an
        // error this method returns after the message without calling getWS144_RegDrIngo, so the
        // doctor info is not loaded in that case.
        final LinearLayout llCanVideo = findViewById(R.id.ll_m03i16_video_option);
        llCanVideo.setVisibility(View.GONE);
        myDialog = ProgressDialog.show(this, "", getString(R.string.m03_reg_check_can_video), true);
        strWS242canVideo = "N";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                if (!CWS242_isDeptVedio.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), CWS242_isDeptVedio.strErrorID, CWS242_isDeptVedio.strErrMsg, builder);
                    return;
                }
                myDialog.dismiss();
                CCommonAPI.DLog("WS242", strWS242canVideo);
                if (strWS242canVideo.equals("Y")) {
                    llCanVideo.setVisibility(View.VISIBLE);
                } else {
                    llCanVideo.setVisibility(View.GONE);
                }
                getWS144_RegDrIngo();
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The query uses divID_qry rather than divID, together with the session date, time
                // slot and doctor.
                strWS242canVideo = CWS242_isDeptVedio.isDeptVedio(hospitalID, OPDDate, divID_qry, OPDTimeID, doctorID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Asked for a returning patient who chose the video tab. An empty result, or a first row with
     * neither KD05 nor KD06 equal to "Y", ends with a message; otherwise the flow continues to
     * checkisNeedPassword.
     */
    private void getWS247_2_VideoCondition() {
        myDialog = ProgressDialog.show(this, "", getString(R.string.m03_reg_check_can_video), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                if (!CWS247_2_Check_Video_Condition.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), CWS247_2_Check_Video_Condition.strErrorID, CWS247_2_Check_Video_Condition.strErrMsg, builder);
                    return;
                }
                myDialog.dismiss();
                if (alVideoCond.size() < 1) {
                    CCommonAPI.showMessageDlg(M03_I16_Reg_Register.this, getString(R.string.scanErr), getString(R.string.m03_reg_error_you_can_not_user_video));
                    return;
                }
                CWS247_2_Check_Video_Condition_return theVideoCond = alVideoCond.get(0);
                if (theVideoCond.KD05.equals("Y") || theVideoCond.KD06.equals("Y")) {
                    checkisNeedPassword(); // 檢查是否需要密碼
                } else {
                    CCommonAPI.showMessageDlg(M03_I16_Reg_Register.this, getString(R.string.error), getString(R.string.m03_reg_error_you_can_not_user_video));
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The ID type code is the idTypes_id entry at the spinner position. For type "1"
                // the input is sent as the ID number with an empty patient number; for other types
                // it is sent as the patient number.
                String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);
                final String strIDTypes = strIDTypeID[cmbIDType.getSelectedItemPosition()];
                String strPatNumber = InputIDNumber;
                String strIDNumber = "";

                if(strIDTypes.equals("1"))
                {
                    strPatNumber = "";
                    strIDNumber = InputIDNumber;
                }
                alVideoCond = CWS247_2_Check_Video_Condition.getVideoCondition(hospitalID, strIDNumber, strPatNumber, strIDTypes, OPDDate, doctorID, OPDTimeID, divID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /* 產生圖形驗證碼 */
    private void reloadCaptcha() {
        // Builds a six-digit numeric captcha sized like the birthday text view on a worker thread.
        // On the UI thread it then resizes the image view to that size and shows the bitmap. Each
        // call replaces mCaptcha, so an answer typed for the old image no longer matches.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(txtBirthday.getWidth(), txtBirthday.getHeight());
                image_captcha.setLayoutParams(param);
                image_captcha.setImageDrawable(null);
                image_captcha.setImageBitmap(mCaptcha.image);
            }
        };

        new Thread(){
            public void run() {
                    mCaptcha = new TextCaptcha(txtBirthday.getWidth(), txtBirthday.getHeight(), 6, TextCaptcha.TextOptions.NUMBERS_ONLY,getBaseContext());
                    handler.sendEmptyMessage(0);
                }
            }.start();
    }

    /**
     * Posting to txtBirthday defers the captcha until the view has been laid out, so TextCaptcha
     * gets its measured width and height.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // when on resume finished, draw the image;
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
     * Loads the saved family rows into userList and the parallel display array strUsers used by
     * selectFamily. A null cursor or an empty result hides the chooser button and leaves strUsers
     * empty.
     */
    private void getUserList() {

        Cursor cursor = DataBaseHelper.getMyFamilyAllData(this);
        userList = new ArrayList<HashMap<String,String>>();

        int i = 0;
        String strIDtype="-1", strID="-1", strBirthday="-1", strName="-1";

        strUsers = new String[0];

        if (cursor == null) {
            btnSelectUser.setVisibility(View.GONE);
            return;
        } else if (!cursor.moveToFirst()){
            btnSelectUser.setVisibility(View.GONE);
        } else {
            strUsers = new String[cursor.getCount()];
            for (i=0;i<cursor.getCount();i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                strIDtype = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));   /* read data */
                map.put("IDTYPE", strIDtype);

                strBirthday = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName()));   /* read data */
                map.put("BIRTHDAY", strBirthday);

                // ID type "0" takes the identifier from the patient-number column; any other type
                // takes it from the ID column.
                if ("0".equals(strIDtype)) {
                    strID = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));   /* read data */
                } else {
                    strID = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));   /* read data */
                }
                map.put("IDNUMBER", strID);

                strName = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName()));   /* read data */
                map.put("USERNAME", strName);

                // A blank or first-visit name is shown as the first-visit label plus up to the
                // first 5 characters of the ID.
                if(strName.equals("") || strName.equals(getResources().getString(R.string.FirstTimeReg))){
                    map.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + strID.substring(0, Math.min(5, strID.length())) + "...");
                }else{
                    map.put("NAME_DISPLAY", strName);
                }

                userList.add(map);

                // The chooser lists the NAME_DISPLAY value built above.
                strUsers[i] = map.get("NAME_DISPLAY");

                cursor.moveToNext();

            } /* end of for loop */
        }

        // Reached for both empty and filled cursors; only the null case returns before this point.
        cursor.close();
    } /* end of method */

    /**
     * Fills the ID type spinner from the idTypes array, whose positions line up with the
     * idTypes_id codes sent to the services. The default of position 1 is replaced later by
     * onCreate in both modes.
     */
    private void getRegType() {
        String[] aryType = getResources().getStringArray(R.array.idTypes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_style, aryType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbIDType.setPrompt(getString(R.string.id_type));
        cmbIDType.setAdapter(adapter);
        cmbIDType.setSelection(1);  /* set default 身分證 */
    }
    /**
     * Quick mode: fetches the doctor's sessions and keeps those whose Regable is "Y". The worker
     * counts them first to size strDates and canRegDate, then fills both in order; e.g. five
     * sessions with two bookable give arrays of length two. The handler copies the first bookable
     * session into the screen fields, or calls changeDr when none is bookable.
     */
    private void getQuickDates() {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                if (!CWS04_getOPDDate.strErrorID.equals("")) {
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), CWS04_getOPDDate.strErrorID, CWS04_getOPDDate.strErrMsg, builder);
                } else {
                    myDialog.dismiss();
                    switch (iMsg.what) {
                        case RESULT_OPDLIST_ERROR:
                            break;
                        case RESULT_OPDLIST_NONE:
                            changeDr();
                            break;
                        case RESULT_OPDLIST_OK:
                            // Session fields, including the department and any substitute doctor,
                            // are taken from the first bookable date before initData redraws the
                            // summary.
                            roomID = canRegDate[0].roomID;
                            OPDDate = canRegDate[0].OPDDate;
                            OPDTimeID = canRegDate[0].OPDTimeID;
                            memo = canRegDate[0].memo;
                            /* 代診相關資訊 */
                            subDoctorID = canRegDate[0].subDoctorID;
                            subDoctorCName = canRegDate[0].subDoctorCName;
                            divID = canRegDate[0].DeptCode;
                            divCName = canRegDate[0].DeptNameCHT;
                            initData();
                            break;
                        default:
                            break;
                    }
                }
            }
        };


        new Thread() {

            @Override
            public void run() {
                canQuickReg = false;
                myODP = CWS04_getOPDDate.getOPDList(hospitalID, divID, "", doctorID, "", isVideo);
                int j= 0;
                // canQuickReg becomes true as soon as one session is bookable; selectRegDate reads
                // it to choose between the date chooser and changeDr.
                for (CSchedule mySchedule  :  myODP) {
                    if (mySchedule.Regable.equals("Y")) {
                        canQuickReg = true;
                        j++;
                    }
                }

                if (myODP.length == 0 || j == 0) {
                    handler.sendEmptyMessage(RESULT_OPDLIST_NONE);
                } else {
                    strDates = new String[j];
                    canRegDate = new CSchedule[j];
                    j=0;
                    for (CSchedule mySchedule  :  myODP) {
                        // The label is built before the Regable test, so every returned session
                        // needs a numeric OPDTimeID that indexes noonTypes, e.g. "1" picks the
                        // second entry.
                        String[] noons = getResources().getStringArray(R.array.noonTypes);

                        String _day = CCommon.dateFormat(getApplicationContext(),mySchedule.OPDDate, "yyyy/MM/dd", 5);
                        String selDate = _day + " " + noons[Integer.valueOf(mySchedule.OPDTimeID)];

                        if (mySchedule.Regable.equals("Y")) {
                            canQuickReg = true;
                            strDates[j] = selDate;
                            canRegDate[j] = mySchedule;
                            j++;
                        }
                    }

                    handler.sendEmptyMessage(RESULT_OPDLIST_OK);
                }
            }
        }.start();
    }

    /**
     * Draws the session summary from the current fields; getQuickDates and selectRegDate call it
     * again after changing them. The noon label receives the hospital name, and the date line
     * joins the formatted date with the noonTypes entry at index OPDTimeID.
     */
    private void initData() {
        String[] aryNoons = getResources().getStringArray(R.array.noonTypes);
        txtConNoon.setText(hospitalName);

        String _day = CCommon.dateFormat(getApplicationContext(), OPDDate, "yyyy/MM/dd", 5);
        String selDate = _day + " " + aryNoons[Integer.valueOf(OPDTimeID)];

        txtConDate.setText(selDate);
        txtConDiv.setText(divCName);

        /* 代看診資訊 */
        String showDoctor = doctorCName;
        // With a substitute doctor, the doctor line adds the substitute name in red through
        // Html.fromHtml, and the separate line shows the name with the replacement suffix. Without
        // one, that line is cleared.
        if (!subDoctorID.equals("")) { /* 如果有代看診資訊 */
            showDoctor += "<font color='red'>" + subDoctorCName + "代診</font>";
        }
        txtConDoctor.setText(Html.fromHtml(showDoctor));

        // An empty memo is replaced by a fixed placeholder, and that placeholder is also what
        // doRealGoFiest later passes to first-visit registration.
        if (memo.equals("")) memo = "無";
        txtConType.setText(memo);
        txtRoom.setText(roomCName);
        if (!subDoctorID.equals("")) { /* 如果有代看診資訊 */
            txtsubDoctor.setText(subDoctorCName + getResources().getString(R.string.strReplace));
        } else {
            txtsubDoctor.setText("");
        }
    }

    /**
     * Routes each click by view ID; back and cancel both just finish the activity.
     */
    public void onClick(View clickView) {
        if (clickView.getId() == R.id.btnM03I16Back) {
            finish();
        } else if (clickView.getId() == R.id.btn_m03i16_cancel) {
            finish();
        } else if (clickView.getId() == R.id.btn_m03i16_ref_first) {
            goRegFirst();
        } else if (clickView.getId() == R.id.btn_m03i16_reg_ok) {
            doRegCheck();
        } else if (clickView.getId() == R.id.btn_m03i16_DateSelector) {
            getDate();
        } else if (clickView.getId() == R.id.btn_m03i26_otherdate) {
            selectRegDate();
        } else if (clickView.getId() == R.id.btn_m03i16_selectuser) {
            selectFamily();
        } else if (clickView.getId() == R.id.map_icon) {
            getNaviID();
        } else if (clickView.getId() == R.id.image_captcha){
            reloadCaptcha();
        }
    }

    /* get POI */
    private void getNaviID() {
        // First of two navigation steps: fetches the department code for the department name, then
        // doNavCheck asks whether navigation is offered. A returned "init" is treated as a failed
        // lookup and shown as an error.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message iMsg) {
                myDialog.dismiss();
                if (RGSDPTTC.equals("init")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), CWS102_RGSDPTTC.strErrorID, CWS102_RGSDPTTC.strErrMsg, builder);
                } else {
                    doNavCheck();
                }
            }
        };

        new Thread() {
            public void run() {
                // A null or empty query name falls back to divCName. A missing Intent extra
                // arrives as "null" and is used as is.
                if(divCName_qry == null || divCName_qry.equals("")) divCName_qry = divCName;
                RGSDPTTC = CWS102_RGSDPTTC.getRGSDPTTC(hospitalID, divCName_qry);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * An isPOI of "N" shows a not-offered message. "Y" opens the image viewer on the navigation
     * URL built from the hospital ID, shis and the department code. Any other reply shows a
     * generic error.
     */
    private void doNavCheck() {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message iMsg) {

                myDialog.dismiss();
                if (isPOI.equals("N")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "該科別尚未提供此功能", builder);
                } else if (isPOI.equals("Y")) {
                    Intent goImage = new Intent(M03_I16_Reg_Register.this, CImageViewer.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("isURL", "Y");
                    mBundle.putString("URL", CImageViewer.getNavigationUrl(hospitalID, shis, RGSDPTTC));
                    mBundle.putString("title", context.getString(R.string.navigation));
                    goImage.putExtras(mBundle);
                    startActivity(goImage);
                } else { /* 這邊需要顯示正確的伺服器，是否有發生錯誤 */
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrPOI", "Error", builder);
                }
            }
        };

        new Thread() {
            public void run() {
                isPOI = CWSOPI.getPOI(hospitalID, RGSDPTTC);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /** 帶入選到的家屬資訊 */
    private void displyFamilSelected(HashMap<String, String> item) {
        // Switches the form to a stored family member. The name and masked hints are shown, the ID
        // and birthday inputs are cleared and disabled, and the ID type spinner is hidden behind
        // an auto label. Clearing the inputs makes doRegCheck use Quick_IDNumber and
        // Quick_Birthday.
        TextView txtName = (TextView)findViewById(R.id.txt_m03i16_Name);
        txtName.setText(item.get("USERNAME") + "，" + getResources().getString(R.string.YourRegInfo));

        String auto = getResources().getString(R.string.auto_input);
        Quick_IDNumber = item.get("IDNUMBER");
        Quick_Birthday = item.get("BIRTHDAY");
        if(!Quick_IDNumber.equals("")){
            // Same masking as quick mode but with circle marks, e.g. an eight-character ID keeps
            // its first four characters.
            if(Quick_IDNumber.length()>4){
                edtIDNumber.setHint(auto + " (" +  Quick_IDNumber.subSequence(0, Quick_IDNumber.length()-4) + "○○○○)");
            }else{
                edtIDNumber.setHint(auto + " (" +  Quick_IDNumber.subSequence(0,1) + "○○○○)");
            }
        }
        if(!Quick_Birthday.equals("")){
            strBirthday = Quick_Birthday;
            btnBirthday.setHint(auto + " (" +  Quick_Birthday.substring(0,4) + "/○○/○○)");
        }
        cmbIDType.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txt_m03i16_idtype_auto)).setVisibility(View.VISIBLE);
        edtIDNumber.setClickable(false);
        edtIDNumber.setEnabled(false);
        edtIDNumber.setText("");
        btnBirthday.setClickable(false);
        btnBirthday.setEnabled(false);
        btnBirthday.setText("");
        // The stored IDTYPE must be a numeric spinner position, or parseInt throws. The hidden
        // spinner still decides the ID type code sent to the services.
        cmbIDType.setSelection(Integer.parseInt(item.get("IDTYPE")));
    }

    /**
     * Lists strUsers in a single-choice dialog. The tapped index selects the matching userList
     * row, since getUserList fills both from the same cursor order.
     */
    private void selectFamily(){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.SelectUser))
                .setSingleChoiceItems(strUsers, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CCommonAPI.DLog("selectFamily","clicked");
                        HashMap<String, String> item= userList.get(which);

                        /* 帶入家屬資料 */
                        displyFamilSelected(item);

                        // 關閉dialog
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Validates the form before any network call: captcha first, then ID number and birthday with
     * their stored fallbacks, then the video cellphone. Collected messages are shown together and
     * stop the flow; otherwise isPatientExists starts the patient lookup.
     */
    private void doRegCheck() {
        String strError = "";

        // The typed answer is trimmed and upper-cased before comparison. A mismatch stops the flow
        // only when isQuick is exactly "N"; any other value of isQuick continues.
        if(!ed_captcha.getText().toString().trim().toUpperCase().equals(mCaptcha.answer)){
            if (isQuick.equals("N")){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.CaptchaWrong);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.create();
                dialog.show();
                return;
            }
        }

        // InputBirthday is the masked button text and only shows whether a date was chosen; the
        // value sent on is strBirthday.
        InputIDNumber = edtIDNumber.getText().toString().trim();
        InputBirthday = btnBirthday.getText().toString().trim();
        CCommonAPI.DLog("Quick_IDNumber", Quick_IDNumber);
        CCommonAPI.DLog("Quick_Birthday", Quick_Birthday);

        // An empty ID box uses Quick_IDNumber if present and reports the missing ID otherwise. For
        // example, choosing a family member leaves the box blank, so that member's stored ID is
        // used.
        if (InputIDNumber.length() == 0) {
            if(Quick_IDNumber.equals("")){
                strError = getString(R.string.PleaseInputID);
            }else{
                InputIDNumber = Quick_IDNumber;
            }
        }
        // A missing-birthday message is joined to an earlier message with a newline.
        if (InputBirthday.length() == 0) {
            if(!Quick_Birthday.equals("")){
                strBirthday = Quick_Birthday;
            }else{
                if (!"".equals(strError)) strError += "\n";
                strError += getString(R.string.PleaseInputBirthday);
            }
        }

        // 視訊另外輸入或相關資訊檢查
        EditText edtPhone = findViewById(R.id.edt_m03i16_phone);
        EditText edtAddress04 = findViewById(R.id.edt_m03i16_address_04);
        EditText edtAddress01 = findViewById(R.id.edt_m03i16_address_01);
        // The cellphone is required only when the department allows video and tab 1 is chosen.
        // Fewer than ten characters after trimming fails, e.g. a nine-digit entry.
        if (strWS242canVideo.equals("Y") && tabMethodMeeting.getSelectedTabPosition() == 1) {
            EditText edtCellphone = findViewById(R.id.edt_m03i16_vedio_cellphone);
            String cellphone = edtCellphone.getText().toString().trim();
            if (cellphone.length() < 10) {
                strError += getString(R.string.m03_reg_error_cellphone);
            }
        }

        if (!"".equals(strError)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.YouHaveFieleNeed);
            alertDialog.setMessage(strError);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create();
            alertDialog.show();
            return;
        }

        String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);
        String[] strIDTypeNames = getResources().getStringArray(R.array.idTypes);
        isPatientExists();
    }


    /**
     * Looks up the patient by hospital, ID, ID type code and strBirthday on a worker thread, then
     * branches on the returned isFirst and isLocFirst flags. Several branches save the ID type
     * position to USERDATA, which onCreate restores outside quick mode on the next visit.
     */
    private void isPatientExists() {

        String[] sIDTypeIDs = getResources().getStringArray(R.array.idTypes_id);
        String[] sIDTypeNames = getResources().getStringArray(R.array.idTypes);

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        /* 判斷是否為首次掛號 */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                myDialog.dismiss();

                // Returning patient who is new to this hospital branch: a cross-hospital notice is
                // shown with the ID type name, ID number and hospital name filled into its
                // placeholders. Both buttons continue to checkisNeedPassword, but only the confirm
                // button saves the ID type. With the video tab chosen, either button just logs and
                // stops.
                if (thePatInfo.isFirst.equals("N") && thePatInfo.isLocFirst.equals("Y")) {

                    /* Alert Dialog */
                    final AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);

                    /* 要註解內容使用文字置換 */
                    String alertMsg = getResources().getString(R.string.corss_hospital_warning)
                            .replace("%idtype%",sIDTypeNames[cmbIDType.getSelectedItemPosition()])
                            .replace("%idnumber%",InputIDNumber)
                            .replace("%hospitalname%",hospitalName);
                    builder.setTitle("跨院區資料整合說明");

                    builder.setMessage(alertMsg);
                    builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt("IDType", cmbIDType.getSelectedItemPosition());
                            editor.commit();
                            if (tabMethodMeeting.getSelectedTabPosition() == 1) {
                                /* 我要視訊看診[跨院區資料整合說明][1] */
                                CCommonAPI.DLog("M03I16","我要視訊看診[跨院區資料整合說明][1]");
                                return;
                            }
                            checkisNeedPassword(); // 檢查是否需要密碼
                            return;

                        }
                    });
                    builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (tabMethodMeeting.getSelectedTabPosition() == 1) {
                                /* 我要視訊看診[跨院區資料整合說明][2] */
                                CCommonAPI.DLog("M03I16","我要視訊看診[跨院區資料整合說明][2]");
                                return;
                            }
                            checkisNeedPassword(); // 檢查是否需要密碼
                            return;
                        }
                    });
                    builder.create();
                    builder.show();

                } else if (thePatInfo.isFirst.equals("N")) { /* 非第一次看診病患 */
                    /* 把check ID 結果回寫 */
                    SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("IDType", cmbIDType.getSelectedItemPosition());
                    editor.commit();
                    // A returning patient on the video tab goes through the video-condition check
                    // first; any other returning patient goes straight to checkisNeedPassword.
                    if (tabMethodMeeting.getSelectedTabPosition() == 1) {
                        /* 我要視訊看診[複診直接掛號] */
                        CCommonAPI.DLog("M03I16","我要視訊看診[複診直接掛號]");
                        getWS247_2_VideoCondition(); // 需要詢問視訊掛號條件
                        return;
                    }
                    checkisNeedPassword(); // 檢查是否需要密碼
                    return;

                } else if (thePatInfo.isFirst.equals("Y")) { /* 初診病患 */
                    final AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);

                    // A first-visit patient cannot book a video session: both a video session from
                    // the Intent and the video tab end with a message. Otherwise the confirm
                    // button saves the ID type and opens the first-visit notice through
                    // goRegFirst.
                    if (isVideo.equals("Y")) {
                        builder.setMessage("初診病患無法掛號視訊看診.");
                        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });

                        builder.create();
                        builder.show();

                    } else {/* 初診病患可以掛號暨身分鑑認 */
                        if (tabMethodMeeting.getSelectedTabPosition() == 1) {
                            CCommonAPI.showMessageDlg(M03_I16_Reg_Register.this, "錯誤", getString(R.string.m03_reg_error_4_1st_reg_video));
                            return;
                        }
                        builder.setMessage(getResources().getString(R.string.WantRegFirst));
                        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("IDType", cmbIDType.getSelectedItemPosition());
                                editor.commit();
                                goRegFirst();
                                return;
                            }
                        });
                        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Do Nothing for Cancel*/
                                return;
                            }
                        });

                        builder.create();
                        builder.show();
                    }

                } else {
                    // Any other isFirst value is shown as an error using the message CPat stores.
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrUser", CPat.strsErrMsg, builder);
                }
            }
        };

        new Thread() {
            public void run() {
                // The worker reads the spinner position when it runs and maps it through
                // idTypes_id to the ID type code.
                thePatInfo = CPat.WS11_GETPATIENT(hospitalID, InputIDNumber, sIDTypeIDs[cmbIDType.getSelectedItemPosition()],strBirthday);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    /** 快速掛號選日期 */
    private void selectRegDate(){
        // Quick-mode date chooser. A choice copies the department, room, date, slot, memo and
        // substitute doctor of canRegDate[which] into the screen fields, remembers the index for
        // the next opening and redraws with initData. Without bookable dates it calls changeDr
        // instead.
        if (canQuickReg) {
            new AlertDialog.Builder(this)
                    .setTitle("選擇日期")
                    .setSingleChoiceItems(strDates, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedIndex = which;
                            divID = canRegDate[selectedIndex].DeptCode;
                            divCName = canRegDate[selectedIndex].DeptNameCHT;
                            roomID = canRegDate[selectedIndex].roomID;
                            OPDDate = canRegDate[selectedIndex].OPDDate;
                            OPDTimeID = canRegDate[selectedIndex].OPDTimeID;
                            memo = canRegDate[selectedIndex].memo;
                            subDoctorID = canRegDate[selectedIndex].subDoctorID;
                            subDoctorCName = canRegDate[selectedIndex].subDoctorCName;

                            initData();

                            // 關閉dialog
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            changeDr();
        }
    }


    /**
     * change doctor
     */
    private void changeDr() {
        CCommonAPI.ELog("M03I16", "待處理 changeDr");
    }

    /**
     * On RESULT_OK the DATE extra replaces strBirthday, but the button text is formatted from
     * myBirthday, which this method does not change. The birthday button is re-enabled whatever
     * the result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            strBirthday = extras.getString("DATE");

            CheckBox chkMinGuoYear = findViewById(R.id.chk_m03i16_year_ad);
            if(chkMinGuoYear.isChecked()) {
                String formattedBirthday = CCommonAPI.dateFormat(myBirthday.getTime(),"yyyy/**/**");
                btnBirthday.setText(formattedBirthday);
            } else {
                String formattedBirthday = CCommonAPI.DateToTwnDateStr(myBirthday.getTime(),getString(R.string.setting_twn_date_format_hide));
                btnBirthday.setText(formattedBirthday);
            }
        }

        btnBirthday.setEnabled(true);
    } /* end of method */

    /**
     * Opens the birthday picker at the date in strBirthday, which must parse as yyyyMMdd; a
     * ParseException is rethrown unchecked. The picker result updates myBirthday, the masked
     * button text and strBirthday.
     */
    private void getDate() {

        try {
            myBirthday = CCommonAPI.dateStringToCalendar(strBirthday, "yyyyMMdd");
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        CheckBox chkUseAD = findViewById(R.id.chk_m03i16_year_ad);
        // DatePicker months are zero-based like Calendar.MONTH, so they are stored unchanged; e.g.
        // year 1990, month 4, day 3 gives strBirthday "19900503".
        CCommonAPI.showDatePicker(this, (picker, year, month, dayOfMonth) -> {
            myBirthday.set(Calendar.YEAR, year);
            myBirthday.set(Calendar.MONTH, month);
            myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if(chkUseAD.isChecked()) {
                String formattedBirthday = CCommonAPI.dateFormat(myBirthday.getTime(),"yyyy/**/**");
                btnBirthday.setText(formattedBirthday);
            } else {
                String formattedBirthday = CCommonAPI.DateToTwnDateStr(myBirthday.getTime(),getString(R.string.setting_twn_date_format_hide));
                btnBirthday.setText(formattedBirthday);
            }
            strBirthday = CCommonAPI.dateFormatFromCalendar(myBirthday, "yyyyMMdd");
        }, myBirthday, chkUseAD.isChecked());
    }

    /**
     * Sends the booking on a worker thread. The worker reads the show-name toggle, builds the
     * video address and phone, picks the fee code and stores the reply in myReg. On success the
     * handler passes the session, identity and reply fields to the finished screen; if isSuccess
     * is not "Y", the reply's errorMessage is shown.
     */
    private void doReg() {
        final CWS05_Reg myWebServices = new CWS05_Reg();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message iMsg) {
                // 等待及回應
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    // 顯示錯誤訊息
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);

                } else {
                    myDialog.dismiss();

                    if (myReg.isSuccess.equals("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        bundle.putString("divID", divID); /* 系統用 */
                        // divCName takes the department name from the reply, while divCName_qry
                        // carries the local divCName.
                        bundle.putString("divCName", myReg.deptName); /* 呈現用 */
                        bundle.putString("divID_qry", divID_qry);
                        bundle.putString("divCName_qry", divCName);   /* 呈現用 */
                        bundle.putString("doctorCName", doctorCName);
                        bundle.putString("doctorID", doctorID);
                        bundle.putString("OPDDate", OPDDate);
                        bundle.putString("OPDTimeID", OPDTimeID);
                        bundle.putString("roomCName", roomCName);
                        bundle.putString("roomID", roomID);
                        bundle.putString("isSuccess", myReg.isSuccess);
                        bundle.putString("regCode", myReg.regCode); // SEQ
                        bundle.putString("regNumber", myReg.regNumber);
                        bundle.putString("errorMessage", myReg.errorMessage);
                        bundle.putString("ESTIDATETIME", myReg.ESTIDATETIME);
                        bundle.putString("OPDROOMPLACE", myReg.OPDROOMPLACE);
                        bundle.putString("patNumber", myReg.patNumber);
                        bundle.putString("subDoctorID", subDoctorID);
                        bundle.putString("subDoctorCName", subDoctorCName);
                        bundle.putString("IDNO", myReg.IDNO);

                        String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);
                        bundle.putString("IDType", strIDTypeID[cmbIDType.getSelectedItemPosition()]);
                        bundle.putString("Birthday", strBirthday);
                        // The typed password and the video cellphone are forwarded as extras to
                        // the finished screen.
                        bundle.putString("password", edtPassword.getText().toString());
                        bundle.putString("Name", myReg.UserName);

            /* for easy reg */
                        bundle.putString("memo", myReg.memo);
                        bundle.putString("isFirst", "N");
                        bundle.putString("notices", myWebServices.strNotices);
                        bundle.putString("shis", shis); // 院內碼
                        bundle.putString("isVideo", isVideo); // 是否為視訊看診
                        EditText edtVideoCellPhone = findViewById(R.id.edt_m03i16_vedio_cellphone);
                        bundle.putString("phone", edtVideoCellPhone.getText().toString());

                        // Besides the single fields, the whole reply object travels as a
                        // Serializable extra.
                        bundle.putSerializable("regInfo", myReg);

                        Intent intent = new Intent(M03_I16_Reg_Register.this, M03_I18_Reg_Finished.class);
                        intent.putExtras(bundle);

                        startActivity(intent);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
                        builder.setTitle(R.string.registerFail);
                        builder.setMessage(myReg.errorMessage);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                }
            }
        };

        new Thread() {
            public void run() {

                String showname = "";
                if (btnShowfullName.isChecked()) {
                    showname = "Y";
                } else {
                    showname = "N";
                }

                String videoPhone = "";
                String strAddress = "";

                // For a video session the address is assembled from the city and area spinners and
                // the address boxes with unit suffixes, and empty optional parts are skipped.
                // Example: road "A", empty lane, number "5", floor "3" gives city,area,A路5號3樓.
                if (isVideo.equals("Y")) {
                    EditText edtPhone = findViewById(R.id.edt_m03i16_phone);
                    EditText edtAddress01 = findViewById(R.id.edt_m03i16_address_01);
                    EditText edtAddress02 = findViewById(R.id.edt_m03i16_address_02);
                    EditText edtAddress03 = findViewById(R.id.edt_m03i16_address_03);
                    EditText edtAddress04 = findViewById(R.id.edt_m03i16_address_04);
                    EditText edtAddress05 = findViewById(R.id.edt_m03i16_address_05);
                    EditText edtAddress06 = findViewById(R.id.edt_m03i16_address_06);

                    Spinner spCity = findViewById(R.id.sp_m03i16_city);
                    Spinner spZip = findViewById(R.id.sp_m03i16_zip);
                    videoPhone = edtPhone.getText().toString().trim();
                    String address = myCitys.get(spCity.getSelectedItemPosition())
                            .city + ",";
                    address = address + myCitys.get(spCity.getSelectedItemPosition())
                            .area.get(spZip.getSelectedItemPosition()).text + ",";
                    address = address + edtAddress01.getText().toString().trim() + "路";
                    if (!edtAddress02.getText().toString().trim().equals("")) {
                        address = address + edtAddress02.getText().toString().trim() + "巷";
                    }
                    if (!edtAddress03.getText().toString().trim().equals("")) {
                        address = address + edtAddress03.getText().toString().trim() + "弄";
                    }
                    address = address + edtAddress04.getText().toString().trim() + "號";
                    if (!edtAddress05.getText().toString().trim().equals("")) {
                        address = address + edtAddress05.getText().toString().trim() + "樓";
                    }
                    if (!edtAddress06.getText().toString().trim().equals("")) {
                        address = address + "之" + edtAddress06.getText().toString().trim();
                    }

                    strAddress = address;
                }
                CCommonAPI.DLog("strWS242canVideo", strWS242canVideo);
                // When the department allows video and tab 1 is chosen, the booking is marked as
                // video. The video cellphone then replaces the phone read above, because this
                // assignment comes later.
                if (strWS242canVideo.equals("Y") && tabMethodMeeting.getSelectedTabPosition() == 1){
                    /* 視訊掛號時改用視訊手機號碼 */
                    CCommonAPI.DLog("視訊掛號", "視訊掛號");
                    isVideo = "Y";
                    EditText edtVideoCellPhone = findViewById(R.id.edt_m03i16_vedio_cellphone);
                    videoPhone = edtVideoCellPhone.getText().toString();
                }

                // Fee code "A" is used for fee tab 0 and "*" for fee tab 1.
                String strFeeType = "A";
                TabLayout tabFeeType = findViewById(R.id.tab_m03i16_fee_type);
                if (tabFeeType.getSelectedTabPosition() == 1) {
                    strFeeType = "*";
                }

                String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);
                final String strIDTypes = strIDTypeID[cmbIDType.getSelectedItemPosition()];

                myReg = myWebServices.doRegistration(hospitalID, InputIDNumber, strIDTypes, showname, OPDDate, divID, OPDTimeID, doctorID, strBirthday, roomID, edtPassword.getText().toString(), subDoctorID, isVideo, videoPhone, strAddress, strFeeType);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Opens first-visit registration with the current session and identity. divID_qry is set to
     * divID here, not to the Intent's divID_qry. The fee tab position is passed as an int.
     */
    private void doRealGoFiest() {
        /* 掛號說明NEXT後直接進入 */
        /* for Reg First */

        String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);

        Bundle bundle = new Bundle();
        String showname = "";
        if (btnShowfullName.isChecked()) {
            showname = "Y";
        } else {
            showname = "N";
        }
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

        // InputIDNumber is null until doRegCheck has run, e.g. when the first-visit button is
        // pressed directly, so the input box is used instead; either value is upper-cased.
        bundle.putString("IDNumber", (InputIDNumber != null ? InputIDNumber : edtIDNumber.getText().toString().trim()).toUpperCase()); // 身份證字號
        bundle.putString("IDType", strIDTypeID[cmbIDType.getSelectedItemPosition()]);
        bundle.putString("isShowName", showname);
        bundle.putString("birthday", strBirthday);

        bundle.putString("shis", shis); // 院內碼
        bundle.putInt("theFeeType",((TabLayout)findViewById(R.id.tab_m03i16_fee_type)).getSelectedTabPosition());

        Intent intent = new Intent(super.getApplicationContext(), M03_I17_Reg_First.class);
        intent.putExtras(bundle);
        super.startActivity(intent);
    }

    /**
     * Shows the personal-data notice from the personal.html asset. The buttons are crossed over:
     * the positive button carries the cancel label and does nothing, while the negative one
     * carries the read label and calls doRealGoFiest. The labels and the switch below must change
     * together.
     */
    private void goRegFirst() {
        // 顯示首次掛號說明頁
        String message = "";
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("個人資料蒐集告知說明");
        AssetManager am = this.getAssets();
        try {
            InputStream is = am.open("personal.html");
            // available() sizes the buffer and one read fills it. If opening or reading fails, the
            // message stays empty and the dialog still shows.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            message = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        builder.setMessage(Html.fromHtml(message));
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // 動作
                                doRealGoFiest();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // 取消
                                break;
                        }
                    }
                };
        builder.setPositiveButton("取消", listener);
        builder.setNegativeButton("我已閱讀", listener);
        builder.show();
    }

    /** 檢查需不需要帳號密碼 */
    private void checkisNeedPassword() {
        // Builds the input for the account check. The hospital ID comes from the main menu's
        // current hospital rather than this screen's hospitalID. For type "1" the input goes into
        // patNumber with an empty idNumber; other types send it as idNumber. The fields are then
        // passed to the inherited checkIfNeedPassword.
        the26104Input = new CWS261_04APP01_Input();
        String[] strIDTypeID = getResources().getStringArray(R.array.idTypes_id);
        the26104Input.hospitalID = CM999I01_MainMenu.theHospitalNow.hospital_id;
        final String strIDTypes = strIDTypeID[cmbIDType.getSelectedItemPosition()];

        String strPatNumber = "";
        String strIDNumber = InputIDNumber;
        if(strIDTypes.equals("1"))
        {
            strPatNumber = InputIDNumber;
            strIDNumber = "";
        }
        the26104Input.patNumber = strPatNumber;
        the26104Input.idNumber = strIDNumber;
        the26104Input.idType = strIDTypes ;

        the26104Input.birthday = strBirthday;


        checkIfNeedPassword(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType, the26104Input.birthday,
                the26104Input.hospitalID);
    }

    /** 處理完成登入網站帳號密碼之後要做的事情 */
    @Override
    protected void afterNetPass(String patHospitalID, String phoneBDate, String phoneIDType, String phoneID) {
        // Base-class hook: fee tab 1 means self-pay, which first needs the confirmation in
        // askIfFeeSelf; tab 0 registers directly with doReg.
        TabLayout tabFeeType = findViewById(R.id.tab_m03i16_fee_type);
        if (tabFeeType.getSelectedTabPosition()==1) {  //有選自費
            askIfFeeSelf();
        } else {
            doReg();
        }
    }

    /** 詢問是否選自費 */
    private void askIfFeeSelf() {
        // Self-pay confirmation: OK calls doReg and cancel just closes the dialog.
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(M03_I16_Reg_Register.this);
        mAlertDialogBuilder.setTitle(getString(R.string.m03_fee_self));
        mAlertDialogBuilder.setMessage(getString(R.string.m03_fee_self_msg));

        mAlertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        mAlertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                doReg();
            }
        });
        // Back presses and outside taps do not close the dialog, so only its two buttons do.
        mAlertDialogBuilder.setCancelable(false);

        // The dialog is kept in the inherited mAlertDialog field.
        mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();
    }
}
