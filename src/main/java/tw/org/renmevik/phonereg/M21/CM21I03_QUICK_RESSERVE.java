/*
 * Books a quick reservation at a hospital branch. onCreate reads the branch from the launching
 * intent and refuses branches "1" and "6" with a dialog that closes the screen. For other branches
 * it wires up the form and loads notes through CWS143 on a worker thread. The date fields open
 * pickers that write into the shared calendars myResCalendar and myBirthday and then reformat the
 * text. A family lookup screen, started with request code 3, can fill in the ID, ID type and
 * birthday. The reserve button runs setWS161, which checks the form, sends it through CWS161 on a
 * worker thread and reports the reply through a main-thread Handler.
 */
package tw.org.renmevik.phonereg.M21;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.M21.DataClass.CWS143;
import tw.org.renmevik.phonereg.M21.DataClass.CWS161;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class CM21I03_QUICK_RESSERVE extends AppCompatActivityParent {
    /**
     * Reservation date chosen in the picker; it starts at the current moment, both reservation
     * picker paths write it and read it to seed the next dialog, and only its year, month and day
     * are ever changed.
     */
    final Calendar myResCalendar = Calendar.getInstance();
    /**
     * Birthday shown in the birthday picker; setDefaultBirthday moves it to a fixed default before
     * any picker can open.
     */
    final Calendar myBirthday = Calendar.getInstance();
    private ProgressDialog myDialog;
    /**
     * Filled by the worker thread in getWS143 before it posts its message, so the handler reads it
     * only after the assignment.
     */
    private CWS143[] myWs143;
    /**
     * Assigned by the worker thread in setWS161 just before myHandle is signalled.
     */
    private CWS161[] myWs161;
    /**
     * Set while showNote's dialog is open and cleared by either of its buttons.
     */
    protected AlertDialog mAlertDialog;
    long now;
    EditText edt_m21i03_res_date;
    EditText edtName;
    EditText edtTel;
    CheckBox chkBoxFiveDays;
    Spinner spnIdType;

    /**
     * Order matters: position 0 is sent as ID type "2" and position 1 as "4", and onActivityResult
     * selects these same positions.
     */
    ArrayList<String> spnContentAryLst =new ArrayList<String>(){{
        add("身分證號");
        add("居留證號");
    }};

    @Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.m21i03_quick_reserve);
    // Must run before the hospitalID check below and before initUI, which both read the branch
    // values it loads.
    getBoundleData();
    now = System.currentTimeMillis() - 1000;
    edt_m21i03_res_date = findViewById(R.id.edt_m21i03_res_date);

    edtName=findViewById(R.id.edtName);
    edtTel=findViewById(R.id.edtTel);
    chkBoxFiveDays = findViewById(R.id.chkBoxFiveDays);
    spnIdType=findViewById(R.id.spnIdType);
    ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,spnContentAryLst);
    spnIdType.setAdapter(arrayAdapter);
    spnIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Child 0 of the spinner is the view showing the current choice; it is recolored after
            // every selection, including the first automatic one.
            TextView tmpTxtView= (TextView) parent.getChildAt(0);
            tmpTxtView.setTextColor(ContextCompat.getColor(CM21I03_QUICK_RESSERVE.this, R.color.groupBackGround));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });
    // 院區 1、6 不提供此服務
    if (!(hospitalID.equals("1")||hospitalID.equals("6"))){
        // initUI attaches the listeners first. setDefaultBirthday runs before any birthday picker
        // can open, so the first picker starts at the default date. getWS143 then shows a progress
        // dialog while the notes load.
        initUI();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setDefaultBirthday();
        getWS143();

        // Either state clears the date field; when checked, setWS161 skips the date-required check
        // and sends "5" in place of a date, so after unchecking the user has to pick a date again.
        chkBoxFiveDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                edt_m21i03_res_date.setText("");
                edt_m21i03_res_date.setEnabled(false);
            }else{
                edt_m21i03_res_date.setText("");
                edt_m21i03_res_date.setEnabled(true);
            }

        });
    }else{
        // The dialog cannot be cancelled, so OK is the only way out, and OK also closes the
        // activity.
        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(CM21I03_QUICK_RESSERVE.this);
        adb.setTitle("無法提供");
        adb.setMessage("本院區無提供此服務");
        adb.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        adb.setCancelable(false);
        android.app.AlertDialog ad = adb.create();
        ad.show();
    }
}

    /**
     * Sets the birthday default to year minus 40 on the 15th of month index 6, which is July
     * because Calendar months count from 0. The current year is taken from a copy, so myBirthday's
     * own time of day stays as it was.
     */
    private void setDefaultBirthday() {
        final Date mDate = new Date();

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);
        mCal.add(java.util.Calendar.YEAR, -40);
        CCommonAPI.DLog("YEAR", String.valueOf(mCal.get(Calendar.YEAR)));
        myBirthday.set(Calendar.YEAR, mCal.get(Calendar.YEAR));
        myBirthday.set(Calendar.MONTH, 6);
        myBirthday.set(Calendar.DAY_OF_MONTH, 15);
    }

    /**
     * Precondition: the launching intent must carry an extras Bundle with "hospital" and
     * "hospitalName"; both are stored in fields that the later code compares and forwards.
     */
    private void getBoundleData() {
        Bundle b = getIntent().getExtras();
        hospitalID = b.getString("hospital");
        hospitalName = b.getString("hospitalName");
    }

    public void initUI() {
        Button mBtm21i03_reserve = (Button) findViewById(R.id.btn_m21i03_reserve);
        mBtm21i03_reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWS161();
            }
        });
        //日期選擇
        final DatePickerDialog.OnDateSetListener preDateClick = (view, year, monthOfYear, dayOfMonth) -> {
            myResCalendar.set(Calendar.YEAR, year);
            myResCalendar.set(Calendar.MONTH, monthOfYear);
            myResCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePreDate();
        };

        EditText edtPreDate = (EditText) findViewById(R.id.edt_m21i03_res_date);
        // TYPE_NULL stops typing, so the field changes only through the picker or the five-days
        // checkbox.
        edtPreDate.setInputType(InputType.TYPE_NULL);
        edtPreDate.setOnClickListener(v -> {
            hideKeyboard(v);
            int year = myResCalendar.get(Calendar.YEAR);
            int month = myResCalendar.get(Calendar.MONTH);
            int day = myResCalendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(CM21I03_QUICK_RESSERVE.this,
                    android.app.AlertDialog.THEME_HOLO_LIGHT, preDateClick, year, month, day);
            // Limits the picker to tomorrow through seven days ahead: if it opens on day D, the
            // selectable days are D+1 to D+7. The minimum is tomorrow at the current time less one
            // second.
            Calendar cl = Calendar.getInstance();
            cl.add(Calendar.DATE, 1);

            Calendar max = Calendar.getInstance();
            max.add(Calendar.DAY_OF_MONTH, 7);
            dpd.getDatePicker().setMinDate(cl.getTimeInMillis() - 1000);
            dpd.getDatePicker().setMaxDate(max.getTimeInMillis());
            dpd.show();
        });
        // Gaining focus opens the same bounded picker through showPreDateDlg, so keyboard or focus
        // navigation reaches it as well as a tap.
        edtPreDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(v);
                    showPreDateDlg();
                }
            }
        });

        // 生日
        EditText edt_m21i03_birthday = (EditText) findViewById(R.id.edt_m21i03_birthday);
        // Unlike the reservation picker, this one sets no minimum or maximum date.
        final DatePickerDialog.OnDateSetListener dateBirthdayClick = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }
        };
        edt_m21i03_birthday.setInputType(InputType.TYPE_NULL);
        edt_m21i03_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Seeded from myBirthday, so the first open shows the default from
                // setDefaultBirthday and later opens show the last picked date.
                new DatePickerDialog(CM21I03_QUICK_RESSERVE.this,
                        android.app.AlertDialog.THEME_HOLO_LIGHT, dateBirthdayClick,
                        myBirthday.get(Calendar.YEAR), myBirthday.get(Calendar.MONTH), myBirthday.get(Calendar.DAY_OF_MONTH))
                        .show();
            }


        });
        edt_m21i03_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(v);

                    new DatePickerDialog(CM21I03_QUICK_RESSERVE.this,
                            android.app.AlertDialog.THEME_HOLO_LIGHT, dateBirthdayClick,
                            myBirthday.get(Calendar.YEAR), myBirthday.get(Calendar.MONTH), myBirthday.get(Calendar.DAY_OF_MONTH))
                            .show();
                }

            }
        });

        Button mBtmUserList_back = (Button) findViewById(R.id.btn_common_user_list_back);
        mBtmUserList_back.setOnClickListener(v -> finish());
        // Opens the family lookup with the branch and the quick-query flag; its answer comes back
        // to onActivityResult under request code 3.
        Button mBtmmBtm21i03_family = (Button) findViewById(R.id.btn_m21i03_family);
        mBtmmBtm21i03_family.setOnClickListener(v -> {
            Intent intent = new Intent(CM21I03_QUICK_RESSERVE.this, M04_I08_Reg_Query_User.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospitalID);
            bundle.putString("hospitalName", hospitalName);
            bundle.putInt("Flag_Query", CCommon.Flag_ToccQuickQry);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CCommonAPI.DLog("onActivityResult", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request code 3; the returned extras are expected to hold
        // "IDType", "IDNumber" and "Birthday".
        if (resultCode == RESULT_OK && requestCode == 3) {
            Bundle b = data.getExtras();
            // Type "2" fills the ID and selects spinner position 0, and type "4" selects position
            // 1. Any other type leaves the ID and spinner unchanged, but the birthday below is
            // still applied.
            if (b.getString("IDType").equals("2")) {
                CCommonAPI.DLog("IDNumber", b.getString("IDNumber"));
                ((TextView) findViewById(R.id.edt_m2103_idnumber)).setText(b.getString("IDNumber"));
                spnIdType.setSelection(0);
            }
            if (b.getString("IDType").equals("4")) {
                ((TextView) findViewById(R.id.edt_m2103_idnumber)).setText(b.getString("IDNumber"));
                spnIdType.setSelection(1);
            }
            TextView mBirthday = (TextView) findViewById(R.id.edt_m21i03_birthday);
            //編輯日期顯示格式
            SimpleDateFormat formatin =  new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat format1 =  new SimpleDateFormat("yyyy/MM/dd");

            Date date;
            try {
                date = formatin.parse(b.getString("Birthday"));
                mBirthday.setText(format1.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds the same picker as the tap handler in initUI, with its own copy of the listener;
     * DAY_OF_MONTH and DATE are the same Calendar field, so the tomorrow-to-seven-days range is
     * identical.
     */
    private void showPreDateDlg() {
        final DatePickerDialog.OnDateSetListener preDateClick = (view, year, monthOfYear, dayOfMonth) -> {
            myResCalendar.set(Calendar.YEAR, year);
            myResCalendar.set(Calendar.MONTH, monthOfYear);
            myResCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePreDate();
        };
        int year = myResCalendar.get(Calendar.YEAR);
        int month = myResCalendar.get(Calendar.MONTH);
        int day = myResCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(CM21I03_QUICK_RESSERVE.this,
                android.app.AlertDialog.THEME_HOLO_LIGHT, preDateClick, year, month, day);
        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.DAY_OF_MONTH, 1);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.DAY_OF_MONTH, 7);
        /**
         * 設定預約最小時間，及最大時間
         */
        dpd.getDatePicker().setMinDate(cl.getTimeInMillis() - 1000);
        dpd.getDatePicker().setMaxDate(max.getTimeInMillis());
        dpd.show();
    }

    /**
     * 隱藏鍵盤
     * @param v: that requires to hide keyboard
     **/
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Writes myResCalendar as yyyy/MM/dd; setWS161 later removes the slashes before sending.
     */
    private void updatePreDate() {

        /**
         * 設定預約日期顯示格式
         */
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.TAIWAN);
        edt_m21i03_res_date.setText(format1
                .format(myResCalendar.getTime()));

    }
    private void updateBirthday() {

        /**
         * 設定生日顯示格式
         */
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.TAIWAN);
        TextView mBirt = (TextView) findViewById(R.id.edt_m21i03_birthday);
        mBirt.setText(format1
                .format(myBirthday.getTime()));

    }

    /**
     * Shows the given text as application notes. Yes clears mAlertDialog and submits again through
     * setWS161, No only clears mAlertDialog, and the dialog cannot be dismissed any other way.
     */
    public void showNote(String strID) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("申請注意事項");
        ad.setMessage(strID);
        ad.setNeutralButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        mAlertDialog = null;
                        setWS161();


                    }
                });

        ad.setNegativeButton(getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        mAlertDialog = null;

                    }
                });

        ad.setCancelable(false);
        mAlertDialog = ad.create();
        mAlertDialog.show();
    }





    /**
     * Created on the main thread from onCreate, so the Handler's messages are handled on the main
     * looper while the web call runs on a plain thread.
     */
    private void getWS143() {

        /**
         * 呼叫Web service取得申請注意事項並顯示
         */

        final CWS143 myWebServices = new CWS143();
        // 進度Dialog
        myDialog = android.app.ProgressDialog.show(CM21I03_QUICK_RESSERVE.this, "", getString(R.string.loading),
                true);
        // When strErrorID is non-empty, the error goes to CCommon.showErrorMessage. Otherwise the
        // non-empty NM values are joined with newlines, e.g. "A", "" and "B" give "A\nB". An empty
        // result leaves the note text unchanged; both paths dismiss the progress dialog.
        final Handler myHandle = new Handler() {
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(
                            CM21I03_QUICK_RESSERVE.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg, adb);
                } else {

                    myDialog.dismiss();
                    if (myWs143.length > 0) {
                        String strContent = "";
                        for (int idx = 0; idx < myWs143.length; idx++) {
                            if (!myWs143[idx].NM.equals("")) {
                                if (!strContent.equals("")) {
                                    strContent = strContent + "\n";
                                }
                                strContent = strContent + myWs143[idx].NM;
                            }
                        }
                        if (!strContent.equals("")) {
                            CCommonAPI.DLog("OK", strContent);
                            // 顯示提示文字
                            ((TextView) findViewById(R.id.txt_m21i03_applynote))
                                    .setText(strContent);
                        }
                    }

                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The branch and the fixed code "4" are passed as the web call's arguments.
                myWs143 = myWebServices.getWS(hospitalID, "4");
                myHandle.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Collects every missing field as a "- label -" line, so empty name and phone give two lines
     * joined by "\n". All gaps are shown in one dialog before anything is sent.
     */
    private void setWS161() {

        /**
         * 檢查輸入資料後呼叫Web service送出預約
         */
        String strError = "";
        // The date is required only when the five-days checkbox is unchecked.
        if (edt_m21i03_res_date.getText().toString().trim().equals("") && !(chkBoxFiveDays.isChecked())) {
            if (!strError.equals("")) {
                strError = strError + "\n";
            }
            strError = strError + "- " + getString(R.string.date_reserve) + " -";
        }
        TextView txt_m2103_idnumber = (TextView) findViewById(R.id.edt_m2103_idnumber);
        if (txt_m2103_idnumber.getText().toString().trim().equals("")) {
            if (!strError.equals("")) {
                strError = strError + "\n";
            }
            strError = strError + "- " + getString(R.string.id) + " -";
        }
        // 生日
        TextView txt_m2103_birthday = (TextView) findViewById(R.id.edt_m21i03_birthday);
        txt_m2103_birthday.getText().toString().trim().equals("");

        if (edtName.getText().toString().trim().equals("")){
            if (!strError.equals("")) {
                strError = strError + "\n";
            }
            strError = strError + "- " + getString(R.string.Member_r_name) + " -";
        }
        if (edtTel.getText().toString().trim().equals("")){
            if (!strError.equals("")) {
                strError = strError + "\n";
            }
            strError = strError + "- " + getString(R.string.ContectTel) + " -";
        }

        if (!strError.equals("")) {
            CCommonAPI.showMessageDlg(
                    CM21I03_QUICK_RESSERVE.this,"錯誤",
                    "請輸入以下資料\n\n" + strError);
            return;
        }
        // Runs only after every required field is present; the trimmed ID must be exactly 10
        // characters for either ID type.
        if (txt_m2103_idnumber.getText().toString().trim().length()!=10){
            CCommonAPI.showMessageDlg(
                    CM21I03_QUICK_RESSERVE.this,"錯誤",
                    "身份證號需為10碼");
            return;
        }

        final CWS161 myWebServices =  new CWS161();
        // 進度Dialog
        myDialog = android.app.ProgressDialog.show(CM21I03_QUICK_RESSERVE.this, "", getString(R.string.loading),
                true);
        // On success the reply's NM texts are joined as in getWS143. Element 0's message decides
        // the outcome: "Y" replaces the text with a fixed instruction and uses the success title,
        // any other value keeps the server text under the failure title. If every NM is empty,
        // only the progress dialog is dismissed.
        final Handler myHandle = new Handler() {
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog.dismiss();
                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(
                            CM21I03_QUICK_RESSERVE.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                            myWebServices.strErrorID,
                            myWebServices.strErrMsg, adb);
                } else {

                    myDialog.dismiss();
                    if (myWs161.length > 0) {
                        String strContent = "";
                        for (int idx = 0; idx < myWs161.length; idx++) {
                            if (!myWs161[idx].NM.equals("")) {
                                if (!strContent.equals("")) {
                                    strContent = strContent + "\n";
                                }
                                strContent = strContent + myWs161[idx].NM;
                            }
                        }
                        if (!strContent.equals("")) {
                            CCommonAPI.DLog("OK", strContent);
                            // Only the first element's message is checked, even when the reply has
                            // several elements.
                            final String strYN = myWs161[0].message;
                            if (strYN.equals("Y")){
                                strContent ="當日到院前請點選「陪同就醫登記出示」顯示查詢結果!";
                            }
                            android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(CM21I03_QUICK_RESSERVE.this);
                            if (strYN.equals("Y")){
                                adb.setTitle("預約成功!");
                            }else{
                                adb.setTitle("預約失敗!");
                            }
                            adb.setMessage(strContent);
                            // OK closes the activity only after a successful booking; after a
                            // failure the form stays, with its values, for another try.
                            adb.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //預約成功時關閉畫面
                                    if (strYN.equals("Y")){
                                        finish();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            adb.setCancelable(false);
                            android.app.AlertDialog ad = adb.create();
                            ad.show();

                        }
                    }

                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                CCommonAPI.DLog("IDTYPE",String.valueOf(spnIdType.getSelectedItemPosition()));
                // Position 0 (身分證號) sends ID type "2" and position 1 (居留證號) sends "4", as the
                // family result in onActivityResult selects them.
                String mIdType = spnIdType.getSelectedItemPosition()==0?"2":(spnIdType.getSelectedItemPosition()==1?"4":"2");
                // The arguments are, in order: branch, ID upper-cased and trimmed, ID type, the
                // date argument, an empty string, a fixed code and address, then name and phone as
                // typed. The date argument is "5" when the checkbox is ticked, otherwise the
                // picked date with slashes removed, yyyy/MM/dd becoming yyyyMMdd.
                myWs161 = myWebServices.getWS(hospitalID,
                        txt_m2103_idnumber.
                                getText().toString().toUpperCase().trim(),
                        mIdType,
                        chkBoxFiveDays.isChecked()?"5":edt_m21i03_res_date.getText().toString().trim().replace("/", ""),
                        "",
                        "RESTOCC2",
                        "192.168.1.1",
                        edtName.getText().toString(),
                        edtTel.getText().toString());
                // Sent only after myWs161 is assigned, so the handler always reads this call's
                // reply.
                myHandle.sendEmptyMessage(0);
            }
        }.start();
    }


}
