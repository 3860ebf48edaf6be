/*
 * Runs the patient sign-in screen that sits in front of many hospital services: the patient either
 * picks a saved family entry or types an ID, a birthday and, when enabled, a numeric captcha, and
 * is then routed to the service chosen by the function ID in the launching intent. The login
 * option loaded for that function ID decides which parts of the screen appear (family tab, captcha
 * row, consent help) and where goNext leads when no fixed branch matches. Both entry paths end at
 * the inherited checkIfNeedPassword, and the overridden afterNetPass hook hands its values to
 * goNext. Web service calls run on a plain thread and post an empty message to a Handler, which
 * dismisses the shared progress dialog and reads the outcome from static error fields on the
 * service classes. onCreate must read the bundle before initData, because the login option is
 * looked up by function ID, and initData must run before initToolBar and initUI, which read that
 * option and the ID type list.
 */
package tw.org.renmevik.phonereg.common;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_i24_Reg_Query_List;
import tw.org.renmevik.phonereg.M12.M12_I02_Surgery_List;
import tw.org.renmevik.phonereg.M25_Consent.CM25I02_ConsentJobList;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobWS;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I01_FunctionList;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I03_FoodOrder;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I04_IngestDischarge;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I05_BedUpgrade;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I06_Status;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I07_HospitalizedCheckIn;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I09_IngestDischargeList;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWS35_3164101_BedUpgrade;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWS35_3164102_Status;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSCNSIOREC;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS01_FoodOrder;
import tw.org.renmevik.phonereg.M27_ToDoList.CM27I02_ToDoList;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CFamilyData;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.CM29I01_HomeCareVedio;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CAdapterIdTypes;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CIdTypes;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.Common.CLoginOption;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class CCommonPatientLogon extends CBaseActivity {
    /**
     * Access token set on the worker thread in getToken; getJobs later reads its Access value, so
     * it must be filled before getJobs runs.
     */
    private CToken myToken;
    /**
     * Consent job result stored by the worker thread in getJobs.
     */
    private CConsentJobWS theJobWs;
    /**
     * Comes from the "theFunctionID" intent extra; it selects the login option in initData and the
     * branch taken in goNext and goNextAfterAddFamily.
     */
    public String theFunctoinID = "";

    /**
     * Replaced by the worker thread in reloadCaptcha each time a new image is made; btnSendClicked
     * reads its answer as the expected captcha value.
     */
    private Captcha mCaptcha;
    private AlertDialog loadingDialog;

    /**
     * Flags in this option are compared against the string "Y"; ServiceClass, LoginTitle and
     * JsonfunctionFile also feed navigation and the title.
     */
    public CLoginOption theLogintOption;

    private ArrayList<CHospitals> aryHospitals;
    /**
     * Indexed both by spinner position in btnSendClicked and by the stored IDTYPE number in
     * selectFamily, so the order of this list matters to both paths.
     */
    private ArrayList<CIdTypes> aryIDTypes;
    /**
     * Holds the chosen birthday; the date picker writes into it, and btnSendClicked formats it as
     * yyyyMMdd rather than parsing the displayed text.
     */
    private Calendar myBirthday = CCommonAPI.initBirthday(Calendar.getInstance());
    /**
     * One map per saved family row, keyed IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and NAME_DISPLAY;
     * rebuilt from scratch by loadFamilyData and used as the backing list of the family ListView
     * adapter.
     */
    private ArrayList<HashMap<String, String>> myFamilyData;
    /**
     * Raw text returned by the status query; kept so goNextAfterAddFamily can still show it after
     * the add-family dialog.
     */
    private String strStatusQuery;
    /**
     * Static so the result of the patient lookup is still readable from the Handler after the
     * worker thread replaces it.
     */
    public static CPat thePat;

    private CWS261_01_Result theData261_01;
    private CWS261_02_Result theData261_02;
    private CWS261_04APP01_Input the26104Input;
    private CWS261_04APP01_Result theData261_04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the class name and the method name, which the anonymous Object subclass resolves
        // through getEnclosingMethod.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_patient_login);
        // Order matters: getBundleData sets theFunctoinID and hospitalID, which initData needs to
        // load the login option and family data, and initToolBar and initUI both read that option.
        getBundleData();
        initData();
        initToolBar();
        initUI();
        doAPIUsage();
        // On API 31 and above this asks the system to hide non-system overlay windows while this
        // window is visible, adding to the check in dispatchTouchEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reject touches delivered while another window covers this one (tapjacking)
        if ((ev.getFlags() & (MotionEvent.FLAG_WINDOW_IS_OBSCURED | MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED)) != 0) {
            CCommonAPI.DLog("Event", "hidden event");
            Toast.makeText(this, "偵測到覆蓋攻擊!", Toast.LENGTH_LONG).show();
            // Returning true marks the event handled, so no view on this screen receives a touch
            // that arrived while the window was covered.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires initData to have run, because theLogintOption is null until then.
     */
    private void initToolBar(){
        TextView txtTitle = findViewById(R.id.txt_common_patient_logon_title);
        txtTitle.setText(theLogintOption.LoginTitle);
    }

    private void doAPIUsage() {
        // Usage is recorded only for the VideoCareInHouse function, with fixed category labels and
        // the current hospital ID.
        if (this.theFunctoinID.equals("VideoCareInHouse")) {
            CWSAPIUsage.doAPIUsage(this, "手術檢查及住院", "同意書簽署查詢", "", this.hospitalID);
        }
    }

    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        super.getBundleData();
        Bundle extras = getIntent().getExtras();

        // A missing "hospital" or "theFunctionID" extra leaves the field null, and later equals
        // calls on theFunctoinID would then fail.
        this.hospitalID = extras.getString("hospital");
        extras.getString("title");
        this.theFunctoinID = extras.getString("theFunctionID");
        // hospitalName is overwritten only when the key is present; otherwise it keeps the value
        // it already had.
        if (extras.containsKey("hospitalName")) {
            this.hospitalName = "" + extras.getString("hospitalName");
        }

        CCommonAPI.DLog("[CP]hospitalID", "" + this.hospitalID);
        CCommonAPI.DLog("[CP]hospitalName", "" + this.hospitalName);
        CCommonAPI.DLog("[CP]theFunctoinID", "" + this.theFunctoinID);

        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen draws a fresh captcha and blanks the ID and birthday text,
        // so the form cannot be submitted again with the previous entry's text; myBirthday itself
        // is not reset.
        reloadCaptcha();
        ((EditText) findViewById(R.id.edt_common_id_num)).setText("");
        ((EditText) findViewById(R.id.edt_common_birthday)).setText("");
    }

    /**
     * Tab 0 shows the family list and rebuilds it from the database, so rows added elsewhere
     * appear; tab 1 shows the manual input form and draws a new captcha. Any other position
     * changes nothing.
     */
    private void setTypeSelection() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_common_patient_logon);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_common_patient_logon_pat_input);
        ListView listViewFamily = findViewById(R.id.lv_common_patient_logon_family);

        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                scrollView.setVisibility(View.GONE);
                listViewFamily.setVisibility(View.VISIBLE);
                loadFamilyData();
                bindFamily();
                break;
            case 1:
                scrollView.setVisibility(View.VISIBLE);
                listViewFamily.setVisibility(View.GONE);
                reloadCaptcha();
                break;
        }
    }

    private void bindTabLayoutRelate() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_common_patient_logon);
        // Only a change of selection switches the view; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTypeSelection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void bindSendBtn() {
        Button btnSend = (Button) findViewById(R.id.btn_common_patient_logon_query);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSendClicked();
            }
        });
    }

    /**
     * The typed values are checked first; on any error message the dialog is shown and nothing is
     * sent. Only after the check passes is the request built from the spinner and myBirthday.
     */
    private void btnSendClicked() {
        String strID = ((EditText) findViewById(R.id.edt_common_id_num)).getText().toString().trim();
        String strBirthday = ((EditText) findViewById(R.id.edt_common_birthday)).getText().toString().trim();
        String strCapcha = ((EditText) findViewById(R.id.edt_common_captcha)).getText().toString().trim();

        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);
        CCommonAPI.DLog("strCapcha", strCapcha);

        // When the captcha is switched off, both the expected and the typed captcha are passed as
        // empty strings, and the checker is told no captcha is needed.
        boolean blnNeedCapcha = theLogintOption.ShowAuthCode.equals("Y");
        String strMCapcha = theLogintOption.ShowAuthCode.equals("Y") ? mCaptcha.answer : "";
        String strPCapcha = theLogintOption.ShowAuthCode.equals("Y") ? strCapcha : "";

        String strErrorMsgs = CCommonAPI.chkCommonPatInput(strID, strBirthday, blnNeedCapcha, strMCapcha, strPCapcha);

        if (strErrorMsgs.trim().length() > 0) {
            CCommonAPI.showMessageDlg(this, "", strErrorMsgs);
            return;
        }

        Spinner spnIdType = (Spinner) findViewById(R.id.sp_common_id_type);
        // The birthday sent is rebuilt from myBirthday, not from the text field, so whether the
        // field shows the AD or the other format does not change the value sent.
        strBirthday = CCommonAPI.dateFormatFromCalendar(myBirthday, "yyyyMMdd");
        // The spinner adapter is built from aryIDTypes, so the selected position indexes the same
        // list.
        String strIDType = aryIDTypes.get(spnIdType.getSelectedItemPosition()).id_type;
        // Exactly one of the two values is filled: for ID type "1" the entry goes out as a patient
        // number, for any other type as an ID number. For example, type "1" with "12345" gives
        // strPatNum "12345" and strIdNumber "".
        String strPatNum = strIDType.equals("1") ? strID : "";
        String strIdNumber = strIDType.equals("1") ? "" : strID;

        CCommonAPI.DLog("strIDType", strIDType);
        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);

        checkIfNeedPassword(strPatNum, strIdNumber, strIDType, strBirthday);
    }

    /**
     * Upper-cases and trims the typed text before comparing it with the captcha answer; on a
     * mismatch it shows the invalid-code dialog and returns false.
     */
    private boolean checkCaptcha() {
        EditText edtCaptcha = findViewById(R.id.edt_common_captcha);
        String capcha = edtCaptcha.getText().toString().trim().toUpperCase();
        if (!capcha.equals(mCaptcha.answer)) {
            CCommonAPI.showMessageDlg(this, getString(R.string.MemCodeInvalid), getString(R.string.CaptchaWrong));
            return false;
        }
        return true;
    }

    @Override
    protected void initUI() {
        super.initUI();

        Spinner spnIdType = findViewById(R.id.sp_common_id_type);
        CAdapterIdTypes sad = new CAdapterIdTypes(this, aryIDTypes);
        spnIdType.setAdapter(sad);
        // Starts the ID type spinner at position 1 of aryIDTypes.
        spnIdType.setSelection(1);

        EditText edtManualBirthday = findViewById(R.id.edt_common_birthday);

        setBirthdayPicker();
        bindTabLayoutRelate();
        // Applied once here because the tab listener fires only on later changes, so the first
        // layout would otherwise not match the selected tab.
        setTypeSelection();
        bindSendBtn();

        // Without the family feature the manual tab is forced and the tab strip is hidden, leaving
        // only the input form.
        if (theLogintOption.ShowFamily.equals("Y")) {
            bingListViewFamily();
        } else {
            TabLayout tabLayout = findViewById(R.id.tabs_common_patient_logon);
            tabLayout.getTabAt(1).select();
            tabLayout.setVisibility(View.GONE);
        }

        if (theLogintOption.ShowAuthCode.equals("Y")) {
            ImageView imgcapcha = findViewById(R.id.image_common_captcha);
            imgcapcha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reloadCaptcha();
                }
            });
        } else {
            LinearLayout layoutCapcha = findViewById(R.id.layout_captcha);
            layoutCapcha.setVisibility(View.GONE);
        }

        final TabLayout tabs = findViewById(R.id.tabs_common_patient_logon);
        tabs.setSelectedTabIndicator(null);

        CheckBox chkYearAD = findViewById(R.id.chk_common_year_ad);
        // Switching between AD and the other year format re-registers the picker listener, and
        // reformats the birthday text only when some text is already shown, so an empty field
        // stays empty.
        chkYearAD.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setBirthdayPicker();
            String strBirthday = edtManualBirthday.getText().toString().trim();
            if (strBirthday.length() != 0) {
                updateBirthday();
            }
        });

        // Consent help buttons are shown only when the login option asks for them; each opens a
        // URL taken from string resources.
        if (theLogintOption.ShowConsentHelp.equals("Y")) {
            final LinearLayout linConsentHelp = (LinearLayout) findViewById(R.id.ll_m25i01_consent_help);
            linConsentHelp.setVisibility(View.VISIBLE);

            Button btnConsentManual = (Button) findViewById(R.id.btn_common_patient_logon_consent_manual);
            btnConsentManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CCommonAPI.openURLinChrome(CCommonPatientLogon.this, getString(R.string.m25_url_consent_manual));
                }
            });

            Button btnCameraDesc = (Button) findViewById(R.id.btn_common_patient_logon_camera_desc);
            btnCameraDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CCommonAPI.openURLinChrome(CCommonPatientLogon.this, getString(R.string.m25_url_camera_desc));
                }
            });
        }
    }

    private void bingListViewFamily() {
        ListView lstFamily = findViewById(R.id.lv_common_patient_logon_family);
        // Because bindFamily enables text filtering, the clicked position can differ from the list
        // index; indexOf finds the clicked map in myFamilyData by equality, so rows with identical
        // content resolve to the first of them.
        lstFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectFamily(myFamilyData.indexOf(adapterView.getItemAtPosition(i)));
            }
        });
    }

    /**
     * aryIDTypes must be loaded here, before initUI builds the spinner adapter from it.
     */
    private void initData() {
        aryHospitals = CHospitals.getHospitalsArrayListFromJsonFile(this);
        aryIDTypes = CIdTypes.getIdTypeAryLstFromJsonFile();
        theLogintOption = CLoginOption.getLoginOptionFromID(this, theFunctoinID);

        if (theLogintOption.ShowFamily.equals("Y")) {
            loadFamilyData();
            // With the family feature on but no saved rows, the manual tab is selected before
            // initUI, so the setTypeSelection call there shows the input form instead of an empty
            // list.
            if (myFamilyData.size() == 0) {
                TabLayout tabs = findViewById(R.id.tabs_common_patient_logon);
                tabs.getTabAt(1).select();
            }
        }
    }

    /**
     * Opening the picker reads the AD checkbox at click time; the chosen year, month and day are
     * written into myBirthday and the text is reformatted.
     */
    private void setBirthdayPicker() {
        final EditText edtBirthday = findViewById(R.id.edt_common_birthday);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }
        };

        edtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = findViewById(R.id.chk_common_year_ad);
                CCommonAPI.showDatePicker(CCommonPatientLogon.this, date, myBirthday, checkBox.isChecked());
            }
        });
    }

    /**
     * When checked, the field shows the date as yyyy/MM/dd; otherwise CCommonAPI.DateToTwnDateStr
     * formats it with the pattern from the setting_twn_date_format resource.
     */
    private void updateBirthday() {
        CheckBox checkBox_csyear_sel = findViewById(R.id.chk_common_year_ad);

        if (checkBox_csyear_sel.isChecked()) {
            String strBirthday = CCommonAPI.dateFormat(myBirthday.getTime(), "yyyy/MM/dd");
            ((EditText) findViewById(R.id.edt_common_birthday)).setText(strBirthday);
        } else {
            String strBirthday = CCommonAPI.DateToTwnDateStr(myBirthday.getTime(), getString(R.string.setting_twn_date_format));
            ((EditText) findViewById(R.id.edt_common_birthday)).setText(strBirthday);
        }
    }

    private void reloadCaptcha() {
        // Does nothing when the captcha is switched off, so mCaptcha can stay null in that case.
        if (this.theLogintOption.ShowAuthCode.equals("Y")) {
            final TextView textView = (TextView) findViewById(R.id.txt_common_birthday);
            final ImageView imgcapcha = findViewById(R.id.image_common_captcha);
            imgcapcha.setVisibility(View.VISIBLE);
            // Created on the UI thread, so handleMessage runs there and may touch the views; the
            // worker thread assigns mCaptcha before it sends the message, so the new image is
            // ready when it is shown.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message mesg) {
                    // Sizes the image to the birthday label so the captcha fits the same row
                    // height, then clears any previously typed captcha.
                    imgcapcha.setLayoutParams(new LinearLayout.LayoutParams(textView.getWidth(), textView.getHeight()));
                    imgcapcha.setImageDrawable(null);
                    imgcapcha.setImageBitmap(mCaptcha.image);
                    ((EditText) findViewById(R.id.edt_common_captcha)).setText("");
                }
            };

            Thread trd = new Thread() {
                @Override
                public void run() {
                    // Wait until the layout has been measured so the captcha matches the label size
                    while (textView.getWidth() <= 0) {
                        try {
                            // Sleeps in steps of 100 microseconds until the label has a measured
                            // width, which is still zero before the first layout pass.
                            TimeUnit.MICROSECONDS.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Six characters, digits only, drawn at the label's measured size.
                    mCaptcha = new TextCaptcha(textView.getWidth(), textView.getHeight(), 6, TextCaptcha.TextOptions.NUMBERS_ONLY, getBaseContext());
                    handler.sendEmptyMessage(0);
                }
            };
            trd.start();
        }
    }

    /**
     * Always starts from a new empty list; when the cursor is null or has no rows (moveToFirst
     * returns false), the list stays empty.
     */
    private void loadFamilyData() {
        Cursor myFamilyAllData = DataBaseHelper.getMyFamilyAllData(this);
        myFamilyData = new ArrayList<HashMap<String, String>>();

        if (myFamilyAllData != null && myFamilyAllData.moveToFirst()) {
            for (int i = 0; i < myFamilyAllData.getCount(); i++) {
                HashMap<String, String> familyData = new HashMap<>();
                String _idType = myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
                String _idNumber = "";
                familyData.put("IDTYPE", _idType);
                familyData.put("BIRTHDAY", myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));
                // Rows whose IDTYPE is "0" take their identifier from the patient number column;
                // every other type takes it from the ID column.
                if ("0".equals(_idType)) {
                    _idNumber = myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
                } else {
                    _idNumber = myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
                }
                familyData.put("IDNUMBER", _idNumber);
                familyData.put("USERNAME", myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                if (myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("")
                        || myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(CgmhActivity.getContext().getResources().getString(R.string.FirstTimeReg))) {

                    // Rows with an empty name, or with the first-registration label as the name,
                    // show that label plus the first five characters of the ID. For example, an ID
                    // starting "A1234" shows the label followed by "A1234...". A shorter ID is shown whole.
                    familyData.put("NAME_DISPLAY",CgmhActivity.getContext().getResources().getString(R.string.FirstTimeReg) + _idNumber.substring(0,Math.min(5, _idNumber.length())) + "...");
                } else {
                    familyData.put("NAME_DISPLAY", myFamilyAllData.getString(myFamilyAllData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                }
                myFamilyData.add(familyData);
                myFamilyAllData.moveToNext();
            }
        }
        // The cursor is closed whether or not any rows were read.
        if (myFamilyAllData != null) {
            myFamilyAllData.close();
        }
    }

    /**
     * Maps only NAME_DISPLAY to the row text view, and builds a new adapter over myFamilyData on
     * each call.
     */
    private void bindFamily() {

        String[] from = new String[]{"NAME_DISPLAY"};

        int[] to = new int[]{R.id.txtListItem};

        final SimpleAdapter adapter = new SimpleAdapter(this, myFamilyData, R.layout.list_items, from, to);
        ListView listView = findViewById(R.id.lv_common_patient_logon_family);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
    }

    private void selectFamily(int i) {
        CCommonAPI.DLog("[Start]", "selectFamily");
        HashMap<String, String> oneFamilyData = myFamilyData.get(i);
        CCommonAPI.DLog("IDNUMBER", oneFamilyData.get("IDNUMBER"));
        // The stored IDTYPE is parsed as a position in aryIDTypes, and that entry's id_type
        // decides the split below; a non-numeric IDTYPE would throw NumberFormatException.
        String strIDType = aryIDTypes.get(Integer.valueOf(oneFamilyData.get("IDTYPE"))).id_type;
        // A missing or empty IDNUMBER becomes "", so the split below never receives null.
        String strID = oneFamilyData.get("IDNUMBER") == null || oneFamilyData.get("IDNUMBER").equals("") ? "" : oneFamilyData.get("IDNUMBER");
        String strPatNum = strIDType.equals("1") ? strID : "";
        String strIdNumber = strIDType.equals("1") ? "" : strID;
        // The stored birthday is passed as saved, without reformatting through myBirthday.
        String strBirthday = oneFamilyData.get("BIRTHDAY");
        CCommonAPI.DLog("strIDType", strIDType);
        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);
        CCommonAPI.DLog("strPatNum", strPatNum);
        CCommonAPI.DLog("strIdNumber", strIdNumber);

        checkIfNeedPassword(strPatNum, strIdNumber, strIDType, strBirthday);
    }

    /**
     * Looks up the patient on a worker thread, then on the UI thread continues with the returned
     * patient number and ID type "1", since the lookup result is a patient number whatever type
     * was entered.
     */
    private void getPatNumFromOthersID(String strIDType, String strID, String strBirthday) {
        CCommonAPI.DLog("[CP][START]", "getPatNumFromOthersID");
        myDialog = ProgressDialog.show(CCommonPatientLogon.this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                myDialog.dismiss();
                // A non-empty static error ID from CPat means the lookup failed; its message is
                // shown and the flow stops here.
                if (!CPat.strsErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CCommonPatientLogon.this, "", CPat.strsErrMsg);
                    return;
                }
                // The consent flow skips the family check and requests a token with the patient
                // number and birthday.
                if (theFunctoinID.equals("Consent")) {
                    getToken(thePat.patNumber, strBirthday);
                    return;
                }
                // When ServiceClass is empty, the handler only dismisses the dialog and goes no
                // further.
                if (!theLogintOption.ServiceClass.equals("")) {
                    if (theLogintOption.ShowFamily.equals("Y")) {
                        // A true result goes straight on to the service class; a false result
                        // first asks whether to add the patient, this time passing the name
                        // returned by the lookup.
                        if (CMyFamily.checkNoSameDataInMyFamily("1", thePat.patNumber)) {
                            goNextServiceClass(thePat.patNumber, "", "1", strBirthday);
                        } else {
                            CCommonAPI.DLog("MyFamily", "Not Found");
                            askAddFamily("1", thePat.patNumber, strBirthday, thePat.name);
                        }
                    } else {
                        goNextServiceClass(thePat.patNumber, "", "1", strBirthday);
                    }
                }
            }
        };

        Thread trd = new Thread() {
            @Override
            public void run() {
                thePat = CPat.WS11_GETPATIENT(hospitalID, strID, strIDType, strBirthday);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    private void goM26I07_HosCheckIn(String strID, String strIDType, String strBirthday) {
        CCommonAPI.DLog("[Start]", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM26I07_HospitalizedCheckIn.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        // Values go in with putSerializable under the keys pid, idType and brndat, so the check-in
        // screen must read them with those keys.
        params.putSerializable("pid", strID);
        params.putSerializable("idType", strIDType);
        params.putSerializable("brndat", strBirthday);
        intent.putExtras(params);
        startActivity(intent);

    }


    /**
     * Most branches collapse the two identifiers into one: the patient number for ID type "1", the
     * ID number otherwise. FoodOrder, IngestDischarge, IngestDischargeQry, VideoCareInHouse and
     * Consent pass both values separately instead.
     */
    private void goNext(String strPatNum, String strID, String strIdType, String strBirthday) {

        CCommonAPI.DLog("[Start]", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("[goNext]patNumber", strPatNum);
        CCommonAPI.DLog("[goNext]idNumber", strID);
        CCommonAPI.DLog("[goNext]idType", strIdType);
        CCommonAPI.DLog("[goNext]birthday", strBirthday);
        CCommonAPI.DLog("[goNext]theFunctoinID", theFunctoinID);

        if (this.theFunctoinID.equals("VideoCareInHouse")) {
            goM29I01(strPatNum, strID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("RegQuery")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            goM04I24RegQueryList(tempID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("ToDo")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            goM27I02ToDoList(tempID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("OPQuery")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            goM12I02SurgeryList(tempID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("FoodOrder")) {
            doWSFDS01(strIdType, strPatNum, strID, strBirthday);
        } else if (theFunctoinID.equals("BedUpgrade")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            CCommonAPI.DLog("[BedUpgrade]patNumber", strPatNum);
            CCommonAPI.DLog("[BedUpgrade]idNumber", strID);
            doWS35(strIdType, tempID, strBirthday);
        } else if (theFunctoinID.equals("IngestDischarge")) {
            doWSCNSIOREC(strIdType, strPatNum, strID, strBirthday);
        } else if (theFunctoinID.equals("StatusQuery")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            qryWS35_3164102_Status(strIdType, tempID, strBirthday);
        } else if (theFunctoinID.equals("HospitalizedCheckIn")) {
            String tempID = strIdType.equals("1") ? strPatNum : strID;
            goM26I07_HosCheckIn(tempID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("Consent")) {
            // theIDNumber is only logged; goM25I02 receives both identifiers.
            String theIDNumber = strIdType.equals("1") ? strPatNum : strID;
            CCommonAPI.DLog("[goNext][Consent]theIDNumber", theIDNumber);
            goM25I02(strPatNum, strID, strIdType, strBirthday);
        } else if (theFunctoinID.equals("IngestDischargeQry")) {
            goM26I09IngestDischargeQry(strPatNum, strID, strIdType, strBirthday);
        } else if (!theLogintOption.ServiceClass.equals("")) {
            // With GetPationNum1st set to "Y", the patient number is looked up first and
            // getPatNumFromOthersID continues the flow.
            if (this.theLogintOption.GetPationNum1st.equals("Y")) {
                String theID = strIdType.equals("1") ? strPatNum : strID;
                getPatNumFromOthersID(strIdType, theID, strBirthday);
            } else {
                if (theLogintOption.ShowFamily.equals("Y")) {
                    String tempID = strIdType.equals("1") ? strPatNum : strID;
                    // A true result goes straight to the service class; a false result asks first
                    // whether to add this patient to the family list.
                    if (CMyFamily.checkNoSameDataInMyFamily(strIdType, tempID)) {
                        goNextServiceClass(strPatNum, strID, strIdType, strBirthday);
                    } else {
                        CCommonAPI.DLog("MyFamily", "Not Found");
                        askAddFamily(strIdType, tempID, strBirthday);
                    }
                } else {
                    goNextServiceClass(strPatNum, strID, strIdType, strBirthday);
                }
            }

        }
    }

    /**
     * Keys here differ from other targets, for example brndat for the birthday, so each target's
     * keys must be kept exactly as written.
     */
    private void goM26I09IngestDischargeQry(String strPatNum, String strID, String strIdType, String strBirthday) {
        Bundle params = new Bundle();
        Intent intent = new Intent(CCommonPatientLogon.this, CM26I09_IngestDischargeList.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putString("patNumber", strPatNum);
        params.putString("idNumber", strID);
        params.putString("idType", strIdType);
        params.putString("brndat", strBirthday);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void getToken(final String chartno, final String birthday) {

        // The consent service uses its own hospital ID, mapped from the current hospitalID.
        final String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, hospitalID);

        myDialog = ProgressDialog.show(CCommonPatientLogon.this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                myDialog.dismiss();
                // Stops with the web service error dialog when the token call set an error ID;
                // otherwise it moves on to load the jobs with the same chart number.
                if (CWSToken.strsErrorID.trim().length() > 0) {
                    CCommonAPI.showWSErrorMessage(CCommonPatientLogon.this, CWSToken.strsErrorID, CWSToken.strsErrMsg);
                    return;
                }
                getJobs(chartno);
            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                myToken = CWSToken.getAccessToken(strConsentHospitalID, chartno, birthday);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    /**
     * Must run after getToken has stored myToken, because the worker thread reads myToken.Access.
     */
    private void getJobs(final String chartno) {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                myDialog.dismiss();
            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                Date date_today = new Date();
                // The query window runs from three months before today to one day after today,
                // both as yyyy-MM-dd.
                String strTo = CCommonAPI.dateFormat(CCommonAPI.dateAddDays(date_today, +1), "yyyy-MM-dd");
                String strFrom = CCommonAPI.dateFormat(CCommonAPI.dateAddMonth(date_today, -3), "yyyy-MM-dd");
                CCommonAPI.DLog("strFrom", strFrom);
                CCommonAPI.DLog("strTo", strTo);
                theJobWs = CWSConsentJob.getWSConsentJobs(myToken.Access, strFrom, strTo);

                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    /**
     * Passes the birthday under "birthday", together with both identifiers and the ID type.
     */
    private void goM25I02(String strPatNum, String strID, String strIdType, String strBirthday) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM25I02_ConsentJobList.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putString("patNumber", strPatNum);
        params.putString("idNumber", strID);
        params.putString("idType", strIdType);
        params.putString("birthday", strBirthday);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void goM29I01(String strPatNum, String strID, String strIdType, String strBirthday) {
        CCommonAPI.DLog("[Start]", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM29I01_HomeCareVedio.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putString("patNumber", strPatNum);
        params.putString("idNumber", strID);
        params.putString("idType", strIdType);
        params.putString("birthday", strBirthday);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * The same identifier goes in as both IDNumber and Credentials, with fixed values "N", "" and
     * "N" for strisFirst, password and reload.
     */
    private void goM04I24RegQueryList(String strID, String strIDType, String birthday) {
        Bundle params = new Bundle();
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putString("IDType", strIDType);
        params.putString("IDNumber", strID);
        params.putString("Credentials", strID);
        params.putString("Birthday", birthday);
        params.putString("strisFirst", "N");
        params.putString("password", "");
        params.putString("reload", "N");
        Intent intent = new Intent(this, M04_i24_Reg_Query_List.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void goM27I02ToDoList(String strID, String strIDType, String strBirthday) {
        CFamilyData fd = new CFamilyData();
        fd.IDTYPE = strIDType;
        fd.BIRTHDAY = strBirthday;
        fd.IDNUMBER = strID;

        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM27I02_ToDoList.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putSerializable("LoginData", fd);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void goM12I02SurgeryList(String strID, String strIDType, String strBirthday) {
        CCommonAPI.DLog("Start", "goM12I02SurgeryList");
        Bundle params = new Bundle();
        // This target reads the hospital under the key "hospital", not "hospitalID".
        params.putString("hospital", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        params.putString("idNumber", strID);
        params.putString("IDType", strIDType);
        params.putString("Birthday", strBirthday);
        Intent intent = new Intent(this, M12_I02_Surgery_List.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void doWSFDS01(final String strIDType, final String strPatNum, final String strID, final String strBirthday) {
        // A one-element array lets the worker thread replace the result that the Handler, an
        // anonymous class, reads, since the captured local itself cannot be reassigned.
        final CWSFDS01_FoodOrder[] theResult = {new CWSFDS01_FoodOrder()};
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                // Errors are reported through static fields on CWSFDS01_FoodOrder, and the dialog
                // is dismissed on both outcomes.
                if (!CWSFDS01_FoodOrder.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CCommonPatientLogon.this, "", CWSFDS01_FoodOrder.strErrMsg);
                    CCommonPatientLogon.this.myDialog.dismiss();
                    return;
                }
                CCommonPatientLogon.this.myDialog.dismiss();
                // The service's message and hintmsg become the dialog title and body; the dialog
                // cannot be cancelled, so OK, which opens the function list, is the only way out.
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CCommonPatientLogon.this);
                dialog.setTitle(theResult[0].message);
                dialog.setMessage(theResult[0].hintmsg);
                dialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle params = new Bundle();
                        Intent intent = new Intent(CCommonPatientLogon.this, CM26I01_FunctionList.class);
                        params.putString("hospital", hospitalID);
                        params.putString("hospitalName", hospitalName);
                        intent.putExtras(params);
                        startActivity(intent);
                    }
                });
                dialog.setCancelable(false);
                dialog.create().show();

            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                // The order lines come from the static inputList on CM26I03_FoodOrder, so that
                // screen must have filled it before this call.
                theResult[0] = CWSFDS01_FoodOrder.getWSFDS01(hospitalID, strPatNum, strID, strIDType, strBirthday, CM26I03_FoodOrder.inputList);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    private void doWS35(final String strIdType, final String strID, final String strBirthday) {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                if (!CWS35_3164101_BedUpgrade.strErrorID.equals("")) {
                    CCommonAPI.showWSErrorMessage(CCommonPatientLogon.this, CWS35_3164101_BedUpgrade.strErrorID, CWS35_3164101_BedUpgrade.strErrMsg);
                    CCommonPatientLogon.this.myDialog.dismiss();
                    return;
                }
                CCommonPatientLogon.this.myDialog.dismiss();
                doBedUpgradeFinish(strIdType, strID, strBirthday);

            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                String strBedNoCls_Seq = CM26I05_BedUpgrade.bednoclsseq;
                // Joins the first and second choice codes into one string: first "1" and second
                // "3" send "13", and an empty second choice sends just "1".
                strBedNoCls_Seq = CM26I05_BedUpgrade.bednoclsseq2.equals("") ? strBedNoCls_Seq : strBedNoCls_Seq + CM26I05_BedUpgrade.bednoclsseq2;
                // Only the static error fields are checked afterwards; the call's return value is
                // not kept.
                CWS35_3164101_BedUpgrade.getWS35(hospitalID, strID, strIdType, strBirthday, strBedNoCls_Seq);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    /**
     * Builds a confirmation listing the first and second choices; codes "1", "2" and "3" map to
     * the three room labels, and any other code adds no line.
     */
    private void doBedUpgradeFinish(final String strIdType, final String strID, final String strBirthday) {
        String msg = "儲存成功";
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("完成");

        if (CM26I05_BedUpgrade.bednoclsseq.equals("1")) {
            msg += "\n登記第一順位 " + getString(R.string.m26_bed_room1);
        } else if (CM26I05_BedUpgrade.bednoclsseq.equals("2")) {
            msg += "\n登記第一順位 " + getString(R.string.m26_bed_room2);
        } else if (CM26I05_BedUpgrade.bednoclsseq.equals("3")) {
            msg += "\n登記第一順位 " + getString(R.string.m26_bed_room3);
        }

        if (CM26I05_BedUpgrade.bednoclsseq2.equals("1")) {
            msg += "\n第二順位 " + getString(R.string.m26_bed_room1);
        } else if (CM26I05_BedUpgrade.bednoclsseq2.equals("2")) {
            msg += "\n第二順位 " + getString(R.string.m26_bed_room2);
        } else if (CM26I05_BedUpgrade.bednoclsseq2.equals("3")) {
            msg += "\n第二順位 " + getString(R.string.m26_bed_room3);
        }

        dialog.setMessage(msg);
        dialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A true result goes back to the function list; a false result asks first whether
                // to add this patient to the family list.
                if (CMyFamily.checkNoSameDataInMyFamily(strIdType, strID)) {
                    CCommonAPI.DLog("MyFamily", "Found");
                    back2FunctionList();
                } else {
                    CCommonAPI.DLog("MyFamily", "Not Found");
                    askAddFamily(strIdType, strID, strBirthday);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    private void qryWS35_3164102_Status(final String strIdType, final String strID, final String strBirthday) {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        // Cleared before the call so the text of an earlier query is never shown for this one.
        strStatusQuery = "";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                if (!CWS35_3164102_Status.strErrorID.equals("")) {
                    CCommonAPI.showWSErrorMessage(CCommonPatientLogon.this, CWS35_3164102_Status.strErrorID, CWS35_3164102_Status.strErrMsg);
                    CCommonPatientLogon.this.myDialog.dismiss();
                    return;
                }
                CCommonPatientLogon.this.myDialog.dismiss();
                goM26i06_Status(strIdType, strID, strBirthday);

            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                // The returned text is kept in the field so the later screen, or the add-family
                // path, can show it.
                strStatusQuery = CWS35_3164102_Status.qryWS35_3164102_Status(hospitalID, strID, strIdType, strBirthday);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    private void goM26i06_Status(String strIdType, String strID, String strBirthday) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("--strStatusQuery--", strStatusQuery);

        // The result is shown right away on a true check; otherwise the add-family question comes
        // first, and goNextAfterAddFamily shows the saved result afterwards.
        if (CMyFamily.checkNoSameDataInMyFamily(strIdType, strID)) {
            CCommonAPI.DLog("MyFamily", "Found");
            goM26i06_StatusReal(strStatusQuery);
        } else {
            CCommonAPI.DLog("MyFamily", "Not Found");
            askAddFamily(strIdType, strID, strBirthday);
        }
    }

    private void goM26i06_StatusReal(String _strResult) {
        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM26I06_Status.class);
        params.putString("hospitalID", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        // The raw status text is passed on unparsed under the key "Txt".
        params.putString("Txt", _strResult);
        intent.putExtras(params);
        startActivity(intent);
    }


    /**
     * Both answers continue to goNextAfterAddFamily; only the positive one saves the entry first.
     * The dialog cannot be cancelled, so one answer is required.
     */
    private void askAddFamily(final String strIdType, final String strID, final String strBirthday, final String name) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(R.string.ask_add_family_common);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CCommonAPI.DLog("askAddFamily", "Need Add");
                CMyFamily.addFamily(strIdType, strID, name, strBirthday);
                goNextAfterAddFamily(strIdType, strID, strBirthday, name);

            }
        });
        dialog.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CCommonAPI.DLog("askAddFamily", "Not Add");
                goNextAfterAddFamily(strIdType, strID, strBirthday, name);
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Used where no patient name is at hand; the entry is then saved with an empty name.
     */
    private void askAddFamily(final String strIdType, final String strID, final String strBirthday) {
        askAddFamily(strIdType, strID, strBirthday, "");
    }

    /**
     * Bed upgrade and intake-output have already been submitted, so they return to the function
     * list; the status query shows the saved result. Any other function splits the identifier by
     * type, for example type "2" with "A1" gives patient number "" and ID number "A1".
     */
    private void goNextAfterAddFamily(String strIdType, String strID, String strBirthday, String name) {
        if (theFunctoinID.equals("BedUpgrade")) {
            back2FunctionList();
        } else if (theFunctoinID.equals("StatusQuery")) {
            goM26i06_StatusReal(strStatusQuery);
        } else if (theFunctoinID.equals("IngestDischarge")) {
            back2FunctionList();
        } else {
            String patNumber = strIdType.equals("1") ? strID : "";
            String idNumber = strIdType.equals("1") ? "" : strID;
            goNextServiceClass(patNumber, idNumber, strIdType, strBirthday);
        }
    }

    private void back2FunctionList() {
        Bundle params = new Bundle();
        Intent intent = new Intent(this, CM26I01_FunctionList.class);
        // The function list reads the hospital under "hospital", matching the key used in
        // doWSFDS01.
        params.putString("hospital", this.hospitalID);
        params.putString("hospitalName", this.hospitalName);
        intent.putExtras(params);
        startActivity(intent);
    }


    /**
     * The target class name is the application package name with ServiceClass appended directly,
     * so ServiceClass must begin with the dot and sub-package that complete a valid class name; an
     * unknown name shows an error dialog instead of starting a screen.
     */
    private void goNextServiceClass(String strPatNum, String strID, String strIDType, String strBirthday) {
        CCommonAPI.DLog("ServiceClass", theLogintOption.ServiceClass);
        String theServiceClassName = theLogintOption.ServiceClass;
        String pkn = getApplicationContext().getPackageName();

        Class nextActivityClass;
        try {
            nextActivityClass = Class.forName(pkn + theServiceClassName);
            Bundle params = new Bundle();
            Intent intent = new Intent(this, nextActivityClass);
            params.putString("hospitalID", this.hospitalID);
            params.putString("hospitalName", this.hospitalName);
            params.putString("patNumber", strPatNum);
            params.putString("idNumber", strID);
            params.putString("idType", strIDType);
            params.putString("birthday", strBirthday);
            params.putString("theFunctoinID", theFunctoinID);
            params.putString("title", theLogintOption.LoginTitle);
            // JsonfunctionFile is added only when the option sets it, so the next screen sees the
            // key only in that case.
            if (!theLogintOption.JsonfunctionFile.equals("")) {
                params.putString("JsonfunctionFile", theLogintOption.JsonfunctionFile);
            }
            intent.putExtras(params);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            CCommonAPI.showMessageDlg(this, "錯誤", "Class not found!");
        }
    }


    /**
     * Builds an HTML summary of the static intake and output values entered on the previous screen
     * and asks for confirmation before sending. Each non-empty field becomes "[label]value unit。";
     * a value above 500 is wrapped in red and followed by the warning. For example, in_water "600"
     * gives the water label, a red 600, the unit, then the warning.
     */
    private void doWSCNSIOREC(final String strIDType, final String strPatNum, final String strID, final String strBirthday) {
        // Values above 500 are highlighted and followed by a warning
        String strOverLimit = "<font color='red'>已逾500公克/毫升</font>";

        // Intake
        String strIn = "";
        if (CM26I04_IngestDischarge.theIngestDischarge.in_milk.trim().length() > 0) {
            if (!strIn.equals(""))
                strIn += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.in_milk;
            String strWarn = "";
            // Float.valueOf runs on the raw text, so any non-empty value that is not a number
            // throws NumberFormatException here.
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strIn += "[" + getString(R.string.m26_in_milk) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.in_food.trim().length() > 0) {
            if (!strIn.equals(""))
                strIn += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.in_food;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strIn += "[" + getString(R.string.m26_in_food) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.in_water.trim().length() > 0) {
            if (!strIn.equals(""))
                strIn += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.in_water;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strIn += "[" + getString(R.string.m26_in_water) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        // Medicine water is listed without the 500 check.
        if (CM26I04_IngestDischarge.theIngestDischarge.in_drugwater.trim().length() > 0) {
            if (!strIn.equals(""))
                strIn += "<br>";
            strIn += "[" + getString(R.string.m26_in_drugwater) + "]" + CM26I04_IngestDischarge.theIngestDischarge.in_drugwater + getString(R.string.m26_ingest_discharge_unit) + "。";
        }

        String strMsg;
        // The intake heading is added only when at least one intake value exists; otherwise the
        // message keeps just the opening sentence and the output part is appended to it.
        if (!strIn.equals("")) {
            strMsg = "您本次輸入病人<br><br>攝入<br>" + strIn;
        } else {
            strMsg = "您本次輸入病人";
        }

        // Output
        String strOut = "";
        if (CM26I04_IngestDischarge.theIngestDischarge.out_urine.trim().length() > 0) {
            if (!strOut.equals(""))
                strOut += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.out_urine;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strOut += "[" + getString(R.string.m26_out_urine) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.out_stool.trim().length() > 0) {
            if (!strOut.equals(""))
                strOut += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.out_stool;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strOut += "[" + getString(R.string.m26_out_stool) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.out_uristool.trim().length() > 0) {
            if (!strOut.equals(""))
                strOut += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.out_uristool;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strOut += "[" + getString(R.string.m26_out_uristool) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.out_vomit.trim().length() > 0) {
            if (!strOut.equals(""))
                strOut += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.out_vomit;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strOut += "[" + getString(R.string.m26_out_vomit) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.out_other.trim().length() > 0) {
            if (!strOut.equals(""))
                strOut += "<br>";
            String strValue = CM26I04_IngestDischarge.theIngestDischarge.out_other;
            String strWarn = "";
            if (Float.valueOf(strValue) > 500) {
                strValue = "<font color='red'>" + strValue + "</font>";
                strWarn = strOverLimit;
            }
            strOut += "[" + getString(R.string.m26_out_other) + "]" + strValue + getString(R.string.m26_ingest_discharge_unit) + "。" + strWarn;
        }

        if (!strOut.equals("")) {
            strMsg = strMsg + "<br><br>排出<br>" + strOut;
        }

        // Incontinence counts
        String strLoss = "";
        // Incontinence entries are counts, so they use the count unit and are not compared with
        // the 500 limit.
        if (CM26I04_IngestDischarge.theIngestDischarge.out_urineLoss.trim().length() > 0) {
            if (!strLoss.equals(""))
                strLoss += "<br>";
            strLoss += "[" + getString(R.string.m26_out_urineLoss) + "]" + CM26I04_IngestDischarge.theIngestDischarge.out_urineLoss + getString(R.string.m26_ingest_discharge_count_unit) + "。";
        }
        if (CM26I04_IngestDischarge.theIngestDischarge.out_stoolLoss.trim().length() > 0) {
            if (!strLoss.equals(""))
                strLoss += "<br>";
            strLoss += "[" + getString(R.string.m26_out_stoolLoss) + "]" + CM26I04_IngestDischarge.theIngestDischarge.out_stoolLoss + getString(R.string.m26_ingest_discharge_count_unit) + "。";
        }

        if (!strLoss.equals("")) {
            strMsg = strMsg + "<br><br>" + getString(R.string.m26_dischargeLost) + "<br>" + strLoss;
        }
        strMsg = strMsg + "<br><br>是否確定無誤送出";

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CCommonPatientLogon.this);
        // The title is the service name of the function currently selected in the static field on
        // CM26I01_FunctionList.
        dialog.setTitle(CM26I01_FunctionList.theFunctionSelected.service_name);
        // Html.fromHtml renders the line breaks and red font tags assembled above.
        dialog.setMessage(Html.fromHtml(strMsg));

        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doWSCNSIOREC_Real(strIDType, strPatNum, strID, strBirthday);
            }
        });
        dialog.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes this screen without sending anything.
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    private void doWSCNSIOREC_Real(final String strIDType, final String strPatNum, final String strID, final String strBirthday) {
        // A one-element array carries the worker thread's success flag to the Handler; false shows
        // the static error message from CWSCNSIOREC.
        final boolean[] bWSOK = new boolean[1];

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                if (bWSOK[0] == false) {
                    CCommonAPI.showMessageDlg(CCommonPatientLogon.this, "", CWSCNSIOREC.strErrMsg);
                    CCommonPatientLogon.this.myDialog.dismiss();
                    return;
                }
                CCommonPatientLogon.this.myDialog.dismiss();
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CCommonPatientLogon.this);
                dialog.setMessage("送出成功");

                dialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The identity used for the family check is the patient number for ID type
                        // "1", the ID number otherwise.
                        String tempID = strIDType.equals("1") ? strPatNum : strID;
                        if (CMyFamily.checkNoSameDataInMyFamily(strIDType, tempID)) {
                            CCommonAPI.DLog("MyFamily", "Found");
                            back2FunctionList();
                        } else {
                            CCommonAPI.DLog("MyFamily", "Not Found");
                            askAddFamily(strIDType, tempID, strBirthday);
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.create().show();

            }
        };
        Thread trd = new Thread() {
            @Override
            public void run() {
                bWSOK[0] = CWSCNSIOREC.doWSCNSIOREC(hospitalID, strPatNum, strID, strIDType, strBirthday);
                handler.sendEmptyMessage(0);
            }
        };
        trd.start();
    }

    @Override
    protected void afterNetPass(String strPatNum, String strID, String strIDType, String strBirthday) {
        goNext(strPatNum, strID, strIDType, strBirthday);
    }
}
