/*
 * Runs a consent-form query screen. The user enters an ID type, ID number, birthday and captcha,
 * or picks a saved family member in the family tab. The activity then chains three background
 * web-service calls and opens the job list. Each call runs on a new Thread and posts to a Handler
 * created on the UI thread, whose handleMessage dismisses the progress dialog, checks a static
 * error ID on the service class and only then starts the next step: patient lookup, access token,
 * then consent jobs. Results pass between steps through thePat, myToken, theJobWs and theBirthday,
 * which goM25I02 packs into the extras for CM25I02_ConsentJobList.
 */
package tw.org.renmevik.phonereg.M25_Consent;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.M25_Consent.Common.CM25Base;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobWS;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._common_ys.CAdapterIdTypes;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CIdTypes;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class CM25I01_ConsentQuery extends CM25Base {
    /**
     * Rows read from the local family table, one map per member; list positions in the family
     * ListView index this list, so it must be reloaded before the adapter is rebound.
     */
    private ArrayList<HashMap<String, String>> myFamilyData;
    private ArrayList<CHospitals> aryHospitals;
    private ArrayList<CIdTypes> aryIDTypes;
    /**
     * Holds the birthday picked in the date dialog; the manual-entry query sends this calendar's
     * value, not the text typed in the birthday field.
     */
    private Calendar myBirthday = CCommonAPI.initBirthday(Calendar.getInstance());
    private Captcha mCaptcha;
    /**
     * Static, so the worker thread in getPatNumFromOthersID can store the lookup result and the
     * UI-thread handler and goM25I02 can read it afterwards.
     */
    public static CPat thePat;
    private CToken myToken;
    private CConsentJobWS theJobWs;
    /**
     * Birthday of the patient the token was requested for, kept so goM25I02 can pass it on after
     * the asynchronous token and job steps finish.
     */
    private String theBirthday = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initUI: initUI builds the ID-type spinner from aryIDTypes and
        // calls setTypeSelection, which reads the tab that initData selected.
        setContentView(R.layout.m25i01_consent_query);
        getBundleData();
        initData();
        initUI();

        CWSAPIUsage.doAPIUsage(this, "手術檢查及住院", "同意書簽署查詢", "", hospitalID);
    }


    @Override
    protected void getBundleData() {

        Log.d("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        super.getBundleData();
        Bundle myBundle = getIntent().getExtras();
        // The hospital ID comes from the extra "hospital"; later steps use it for the patient
        // lookup and to derive the consent hospital ID.
        hospitalID = myBundle.getString("hospital");
        Log.d("hospitalID", hospitalID + "");
        Log.d("hospitalName", hospitalName + "");
        Log.d("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh captcha on every resume means a code seen before leaving the screen is no longer
        // accepted on return.
        reloadCaptcha();
    }

    private void setTypeSelection(){
        TabLayout tabs = findViewById(R.id.tabs_m25i01);
        LinearLayout llPatInput = findViewById(R.id.lb_m25i01_pat_input);
        ListView lvFamily = findViewById(R.id.lv_m25i01_family);

        // Position 0 shows the family list and reloads it from the database; position 1 shows the
        // manual-input form and regenerates the captcha. Other positions change nothing.
        switch (tabs.getSelectedTabPosition()) {
            case 0:
                llPatInput.setVisibility(View.GONE);
                lvFamily.setVisibility(View.VISIBLE);
                loadFamilyData();
                bindFamily();
                break;

            case 1:
                llPatInput.setVisibility(View.VISIBLE);
                lvFamily.setVisibility(View.GONE);
                reloadCaptcha();
                break;
        }
    }
    private void bindTabLayoutRelate(){
        TabLayout tabs = findViewById(R.id.tabs_m25i01);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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


    private void bindSendBtn(){
        Button btnSend = findViewById(R.id.btn_m25i01_query);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSendClicked();
            }
        });
    }

    private void btnSendClicked(){
        EditText edtID = findViewById(R.id.edt_common_id_num);
        EditText edtBirthday = findViewById(R.id.edt_common_birthday);
        EditText edtCaptcha = findViewById(R.id.edt_common_captcha);

        String strID =edtID.getText().toString().trim();
        String strBirthday =edtBirthday.getText().toString().trim();
        String strCapcha = edtCaptcha.getText().toString().trim();

        Log.d("strCapcha", strCapcha);

        // The helper returns an error message, and an empty result means the input passed; any
        // message that is non-blank after trimming stops the query and is shown in a dialog.
        String strErrMsg = CCommonAPI.chkCommonPatInput(strID,strBirthday,true,mCaptcha.answer,strCapcha);

        if (strErrMsg.trim().length()>0){
            CCommonAPI.showMessageDlg(this,"",strErrMsg);
            return;
        }

        Spinner spID = findViewById(R.id.sp_common_id_type);
        // The spinner adapter was built from aryIDTypes in the same order, so the selected
        // position indexes the matching entry.
        String strIDType = aryIDTypes.get(spID.getSelectedItemPosition()).id_type;

        // Formats the picked birthday as eight digits, yyyyMMdd, the form the patient lookup and
        // the token request receive.
        String birthday = CCommonAPI.dateFormatFromCalendar(myBirthday,"yyyyMMdd");

        getPatNumFromOthersID(strIDType,strID,birthday);
    }

    private boolean checkCaptcha() {
        EditText edtCaptcha = findViewById(R.id.edt_common_captcha);

        String strCaptcha = edtCaptcha.getText().toString().trim().toUpperCase();

        if (strCaptcha.equals(mCaptcha.answer)) {
            return true;
        } else {
            CCommonAPI.showMessageDlg(this,getString(R.string.MemCodeInvalid),getString(R.string.CaptchaWrong));
            return false;
        }
    }


    @Override
    protected void initUI() {
        super.initUI();


        Spinner spIDType = findViewById(R.id.sp_common_id_type);
        spIDType.setAdapter(new CAdapterIdTypes(this, aryIDTypes));

        // Selects the second ID type as the default.
        spIDType.setSelection(1);

        EditText edtBirthDay = findViewById(R.id.edt_common_birthday);


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, as are Calendar months, so monthOfYear is
                // stored unchanged.
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }

        };
        edtBirthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CM25I01_ConsentQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, date,
                        myBirthday.get(Calendar.YEAR),
                        myBirthday.get(Calendar.MONTH),
                        myBirthday.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The tab listener is attached only here, after initData already selected tab 1, so that
        // selection fires no callback; setTypeSelection is called directly to apply it.
        bindTabLayoutRelate();
        setTypeSelection();
        bindSendBtn();
        bingListViewFamily();

        ImageView image_captcha = findViewById(R.id.image_common_captcha);
        image_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadCaptcha();
            }
        });


        TabLayout tabLayout =findViewById(R.id.tabs_m25i01);
        // With the tab strip hidden, the user cannot switch tabs, so the screen stays on the tab
        // chosen in initData.
        tabLayout.setVisibility(View.GONE);

        LinearLayout llConsentManual = findViewById(R.id.ll_m25i01_consent_manual);
        llConsentManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCommonAPI.openURLinChrome(CM25I01_ConsentQuery.this, getString(R.string.m25_url_consent_manual));
            }
        });

    }

    private void bingListViewFamily() {
        ListView lvFamily = findViewById(R.id.lv_m25i01_family);

        lvFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Maps the clicked adapter item back to its index in myFamilyData by looking up
                // that same map object.
                selectFamily(myFamilyData.indexOf(parent.getItemAtPosition(position)));
            }
        });
    }

    private void initData(){
        aryHospitals =CHospitals.getHospitalsArrayListFromJsonFile(this);
        // Loads the ID-type list that both the spinner and selectFamily index into.
        aryIDTypes= CIdTypes.getIdTypeAryLstFromJsonFile();

        TabLayout tabs = findViewById(R.id.tabs_m25i01);
        // Selects the manual-input tab before any listener is bound.
        tabs.getTabAt(1).select();

    }

    private void updateBirthday() {
        String myFormat = "yyyy/MM/dd";
        // Shows the picked date as yyyy/MM/dd in the birthday field; the value sent to the service
        // comes from myBirthday itself.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
        EditText edtInDate = findViewById(R.id.edt_common_birthday);
        edtInDate.setText(sdf.format(myBirthday.getTime()));

    }

    private void reloadCaptcha(){
        final TextView txtBirthday = findViewById(R.id.txt_common_birthday);
        final ImageView image_captcha = findViewById(R.id.image_common_captcha);

        // Created on the calling UI thread, so handleMessage runs there and may touch views; the
        // worker thread only builds the captcha.
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Sizes the captcha image to the birthday label so the two line up in the form.
                image_captcha.setLayoutParams(new LinearLayout.LayoutParams(txtBirthday.getWidth(), txtBirthday.getHeight()));
                image_captcha.setImageDrawable(null);
                image_captcha.setImageBitmap(mCaptcha.image);
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Builds a four-character letters-and-digits captcha sized from the label's
                // current width and height; mCaptcha is replaced here, off the UI thread.
                mCaptcha = new TextCaptcha(txtBirthday.getWidth(), txtBirthday.getHeight(), 4, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS,getBaseContext());
                myHandler.sendEmptyMessage(0);  // 發送消息到 handleMessage() 裡面改 UI 介面

            }
        }.start();

    }


    private void loadFamilyData() {
        // An empty or null cursor leaves myFamilyData as an empty list, so the family ListView
        // shows no rows.
        Cursor c = DataBaseHelper.getMyFamilyAllData(CM25I01_ConsentQuery.this);
        myFamilyData = new ArrayList<HashMap<String, String>>();
        if (!(c == null)) {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    HashMap<String, String> item = new HashMap<String, String>();

                    String IDType =c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
                    item.put("IDTYPE", IDType);

                    item.put("BIRTHDAY", c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));

                    String idNumber ="";
                    // ID type "0" rows carry a patient number instead of an ID, so the identifier
                    // shown and sent is taken from the PATIENT_NUMBER column; other types use the
                    // ID column.
                    if("0".equals(IDType)) {
                        idNumber = c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
                    }else{
                        idNumber = c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
                    }
                    item.put("IDNUMBER",idNumber);

                    item.put("USERNAME", c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    if (c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("") || c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg))) {
                        // A row with an empty name, or one equal to the FirstTimeReg text, is
                        // labelled with that text plus up to the first five characters of the ID. For
                        // example, "A1234…" becomes FirstTimeReg + "A1234...".
                        item.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + idNumber.substring(0, Math.min(5, idNumber.length())) + "...");

                    } else {
                        item.put("NAME_DISPLAY", c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    }
                    myFamilyData.add(item);
                    c.moveToNext();
                }
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private void bindFamily() {
        // Each row displays only NAME_DISPLAY; the other keys stay in the map for selectFamily.
        SimpleAdapter adapter = new SimpleAdapter(
                this
                , myFamilyData
                , R.layout.list_items
                , new String[]{"NAME_DISPLAY"}
                , new int[]{R.id.txtListItem});
        ListView lvFamily = (ListView) findViewById(R.id.lv_m25i01_family);
        lvFamily.setAdapter(adapter);
        lvFamily.setTextFilterEnabled(true);
    }

    private void selectFamily(int someIndex) {



        HashMap<String, String> stringStringHashMap = myFamilyData.get(someIndex);

        // The stored IDTYPE string is parsed and used as an index into aryIDTypes; for example "0"
        // selects the first entry's id_type.
        String strIDType =aryIDTypes.get(Integer.valueOf(stringStringHashMap.get("IDTYPE"))).id_type;

        String strID="";
        // A null or empty IDNUMBER is sent as an empty string.
        if (stringStringHashMap.get("IDNUMBER")!=null && !stringStringHashMap.get("IDNUMBER").equals("")){
            strID =stringStringHashMap.get("IDNUMBER");
        }

        // The stored birthday is passed as is to the lookup and later to the token request.
        String strBirthday =stringStringHashMap.get("BIRTHDAY");

        Log.d("strIDType", strIDType);

        getPatNumFromOthersID(strIDType,strID,strBirthday);
    }

    private void getPatNumFromOthersID(final String someIDType, final String someID, final String someBirthdayYYYYMMDD) {

        // Every step stores its progress dialog in myDialog, and each handler dismisses it before
        // the next step shows a new one.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                myDialog.dismiss();

                // A non-empty CPat.strsErrorID after the lookup marks a failure; its message is
                // shown and the chain stops before any token is requested.
                if (!CPat.strsErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM25I01_ConsentQuery.this, "", CPat.strsErrMsg);
                    return;
                }
                // The chart number from the lookup, not the ID the user typed, together with the
                // birthday, is what the token request uses.
                getToken(thePat.patNumber,someBirthdayYYYYMMDD);
            }
        };

        new Thread() {
            @Override
            public void run() {
                thePat = CPat.WS11_GETPATIENT(hospitalID, someID, someIDType, someBirthdayYYYYMMDD);

                myHandler.sendEmptyMessage(0);  // 發送消息到 handleMessage() 裡面改 UI 介面
            }
        }.start();
    }

    private void getToken(final String strChartNo,final String strBirth){
        // The consent service takes its own hospital ID, derived from the current hospitalID.
        final String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, hospitalID);
        theBirthday = strBirth;

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                myDialog.dismiss();

                // A CWSToken.strsErrorID that is non-blank after trimming stops the chain before
                // the jobs are fetched.
                if (CWSToken.strsErrorID.trim().length() > 0) {
                    CCommonAPI.showWSErrorMessage(CM25I01_ConsentQuery.this, CWSToken.strsErrorID, CWSToken.strsErrMsg);
                    return;
                }
                getJobs();

            }
        };


        new Thread() {
            @Override
            public void run() {
                // myToken is written here and read later by getJobs on another thread and by
                // goM25I02.
                myToken = CWSToken.getAccessToken(strConsentHospitalID, strChartNo, strBirth);

                myHandler.sendEmptyMessage(0);  // 發送消息到 handleMessage() 裡面改 UI 介面

            }
        }.start();

    }

    private void getJobs(){
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                myDialog.dismiss();

                // Same rule as the token step: a non-blank CWSConsentJob.strsErrorID shows the
                // service error and skips opening the job list.
                if (CWSConsentJob.strsErrorID.trim().length() > 0) {
                    CCommonAPI.showWSErrorMessage(CM25I01_ConsentQuery.this, CWSConsentJob.strsErrorID, CWSConsentJob.strsErrMsg);
                    return;
                }
                goM25I02();

            }
        };

        new Thread() {
            @Override
            public void run() {

                Date today = new Date();

                // Consent jobs are queried over a window that starts three months before today and
                // ends tomorrow, both sent as yyyy-MM-dd strings.
                Date next = CCommonAPI.dateAddDays(today, 1);
                String strTo = CCommonAPI.dateFormat(next, "yyyy-MM-dd");

                Date datePrevios = CCommonAPI.dateAddMonth(today, -3);
                String strFrom = CCommonAPI.dateFormat(datePrevios, "yyyy-MM-dd");

                Log.d("strFrom", strFrom);
                Log.d("strTo", strTo);
                // The request authenticates with the access part of the token obtained in
                // getToken.
                theJobWs = CWSConsentJob.getWSConsentJobs(myToken.Access, strFrom, strTo);

                myHandler.sendEmptyMessage(0);  // 發送消息到 handleMessage() 裡面改 UI 介面

            }
        }.start();
    }

    private void  goM25I02(){
        Log.d("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        // Passes everything the job list needs: the hospital, the patient, the birthday used for
        // the token, the fetched jobs and the token itself, which both travel as serialized
        // extras.
        Bundle myBundle = new Bundle();
        Intent myIntent = new Intent(this, CM25I02_ConsentJobList.class);

        myBundle.putString("hospitalID", hospitalID);
        myBundle.putString("hospitalName", hospitalName);
        // The job list screen looks the patient up again (WS370202): by the chart number found here.
        myBundle.putString("patNumber", thePat.patNumber);
        // The ID type is sent as the fixed string "1" together with the chart number.
        myBundle.putString("idType", "1");
        myBundle.putString("birthday", theBirthday);
        myBundle.putSerializable("theJobs", theJobWs.jobs);
        myBundle.putSerializable("myToken", myToken);

        myIntent.putExtras(myBundle);

        startActivity(myIntent);

    }

}
