/*
 * Runs the quick registration result screen: the user enters an ID type and number, a birthday, a
 * name and a phone number, then asks the hospital's web services about TOCC status and
 * registration results. The Next button validates the form and calls CWS164; depending on its
 * answer, either a web TOCC form opens or the CWS161 query runs. The CWS161 query can also be
 * started directly from its own button. CWS162 runs when the activity started with FunTocc reports
 * a pass, and its result becomes a QR code. Each web call runs on a worker thread that stores its
 * array in a field and then posts an empty message to a Handler, whose code on the main thread
 * reads that field and updates the views.
 */
package tw.org.renmevik.phonereg.M21;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg.M21.DataClass.CWS161;
import tw.org.renmevik.phonereg.M21.DataClass.CWS162;
import tw.org.renmevik.phonereg.M21.DataClass.CWS164;
import tw.org.renmevik.phonereg.QuickResQryBarCodeActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class CM21I04_QuickResQry extends AppCompatActivityParent {
    /**
     * Kept as a field rather than a local because the Handler lambda in getWS161 must dismiss it
     * once the worker thread reports back.
     */
    private ProgressDialog myDialog;  //轉圈圈 出現後無法離開作業

    /**
     * Seeds every DatePickerDialog and receives the picked date; setDefaultBirthday fills it in
     * onCreate, but the birthday text stays empty until a date is picked or returned from the
     * family lookup.
     */
    final Calendar myBirthday = Calendar.getInstance(); // 生日
    private EditText edtBirthday;
    private TextView edtIDNumber;

    EditText edtName;
    EditText edtTel;

    Spinner spnIdType;

    /**
     * Positions 0, 1 and 2 are turned into ID type codes "1", "2" and "4" for every request, and
     * onActivityResult maps those codes back to the same positions.
     */
    ArrayList<String> spnContentAryLst = new ArrayList<String>() {{
        add("病歷號");
        add("身分證號");
        add("居留證號");
    }};

    /**
     * Request code checked first in onActivityResult, where a pass result leads to setWS162.
     */
    public static final int FunTocc = 1;
    /**
     * Result arrays written by worker threads and read only in the matching Handler after
     * sendEmptyMessage, so each handler sees the array from its own call.
     */
    private CWS164[] myWs164;
    private CWS162[] myWs162;

    private CWS161[] myWs161;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.m21i04_reserve_qry);

        edtName = (EditText) findViewById(R.id.edtName);
        edtTel = (EditText) findViewById(R.id.edtTel);

        spnIdType = (Spinner) findViewById(R.id.spnIdType);

        ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spnContentAryLst);
        spnIdType.setAdapter(spnAdapter);
        spnIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Recolors the text of the spinner's displayed view, which is child 0, each time an
            // item is selected.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(CM21I04_QuickResQry.this, R.color.groupBackGround));
            }

            @Override
            public void onNothingSelected(AdapterView<?> argO) {
            }
        });

        // Must run before the hospital check below, because it fills hospitalID and hospitalName
        // from the intent extras.
        getBoundleData();

        // For hospital IDs "1" and "6" a blocking dialog appears whose OK closes the screen;
        // initUI and the rest of setup still run behind the dialog.
        if (hospitalID.equals("1") || hospitalID.equals("6")) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CM21I04_QuickResQry.this);
            dlgAlert.setTitle("無法提供");
            dlgAlert.setMessage("本院區無提供此服務");
            dlgAlert.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // With cancel disabled, back or an outside tap does not dismiss the dialog, so the OK
            // button and its finish call are the only way out.
            dlgAlert.setCancelable(false);
            dlgAlert.create().show();
        }

        initUI();

        // Keeps the soft keyboard closed when the screen opens, even if a text field gets initial
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setDefaultBirthday();  //預設生日
    }

    private void setDefaultBirthday() {
        Date date = new Date(); //取得現在時間
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);//設定Date至Calendar之中
        // Subtracts forty years from the current date, so the picker opens in the year forty years
        // before the current one.
        cal.add(Calendar.YEAR, -40);

        CCommonAPI.DLog("YEAR", String.valueOf(cal.get(Calendar.YEAR)));
        myBirthday.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        // Calendar months are zero-based, so 6 with day 15 makes the picker open on 15 July of
        // that year.
        myBirthday.set(Calendar.MONTH, 6);
        myBirthday.set(Calendar.DAY_OF_MONTH, 15);
    }

    private void initUI() {
        // 回上頁
        ((Button) CM21I04_QuickResQry.this.findViewById(R.id.btn_common_user_list_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //============================ 下一步 按鈕事件 ============================//
        ((Button) CM21I04_QuickResQry.this.findViewById(R.id.btn_m21i04_next)).setOnClickListener(new View.OnClickListener() {
            // Hides the error, result and QR panels before validating, so output from a previous
            // query never stays beside a new attempt.
            @Override
            public void onClick(View view) {
                ((LinearLayout) findViewById(R.id.ll_m21i04_Error)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_m21i04_result)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_m21i04_qrcode)).setVisibility(View.GONE);

                // 檢查使用者是否有完成TOCC
                if (checkInput()) {
                    // The TOCC check only starts once checkInput has accepted the ID fields.
                    checkTOCC("Y");
                }
            }
        });

        //============================ 快速掛號結果查詢 按鈕事件 ============================//
        ((Button) CM21I04_QuickResQry.this.findViewById(R.id.btn_m21i04_qry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips checkInput and the TOCC check and sends whatever the fields hold straight
                // to CWS161.
                getWS161();
            }
        });

        edtBirthday = (EditText) findViewById(R.id.edt_m21i04_birthday);

        // 建立日期選擇器DatePickerDialog物件
        final OnDateSetListener dateBirthdayClick = new OnDateSetListener() {
            // DatePicker months are zero-based like Calendar's, so the values are stored unchanged
            // before updateBirthday rewrites the field text.
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear,
                                  int dayOfMonth) {
                // 當日期選擇好後，改變日期選擇鈕內容
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }
        };

        // TYPE_NULL blocks typed input, so the birthday can change only through the picker or the
        // family lookup result.
        edtBirthday.setInputType(InputType.TYPE_NULL);
        edtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A tap that gives the field focus is handled here; later taps while it is already
                // focused reach the click listener below, so both open the same picker.
                if (hasFocus) {
                    hideKeyboard(v);
                    // Opens on the date currently held in myBirthday, which is either the default
                    // or the last picked date.
                    new DatePickerDialog(CM21I04_QuickResQry.this,
                            3,
                            dateBirthdayClick,
                            myBirthday.get(Calendar.YEAR),
                            myBirthday.get(Calendar.MONTH),
                            myBirthday.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // 設定單擊事件監聽器
        edtBirthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 建立日期選擇器DatePickerDialog物件
                new DatePickerDialog(CM21I04_QuickResQry.this,
                        3,
                        dateBirthdayClick,
                        myBirthday.get(Calendar.YEAR),
                        myBirthday.get(Calendar.MONTH),
                        myBirthday.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // Holds the ID number, whose meaning depends on the spinner position; it is upper-cased
        // and trimmed before every request.
        edtIDNumber = (TextView) findViewById(R.id.edt_m2104_idnumber);


        // 親友號碼共用
        Button btnFamily = (Button) CM21I04_QuickResQry.this.findViewById(R.id.btn_m21i04_family);

        // Opens the family member lookup for this hospital; its reply comes back through the
        // requestCode 3 branch of onActivityResult.
        btnFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 切換到 查親友畫面
                Intent myIntent = new Intent(CM21I04_QuickResQry.this, M04_I08_Reg_Query_User.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("hospital", hospitalID);      // 院區 - 傳進來
                myBundle.putString("hospitalName", hospitalName);    // 院別 - 傳進來
                // Flag_Query tells the lookup screen which caller flow it serves.
                myBundle.putInt("Flag_Query", CCommon.Flag_ToccQuickQry);
                myIntent.putExtras(myBundle);
                // Request code 3 must match the branch in onActivityResult that copies the chosen
                // person's ID, name, type and birthday into this form.
                startActivityForResult(myIntent, 3);

            }
        });
    }

    /**
     * Closes the soft keyboard tied to the given view's window, used before the picker opens on
     * focus.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns false after showing an error dialog; only an empty ID number, or an ID of the wrong
     * length when position 1 is selected, blocks the Next flow.
     */
    private boolean checkInput() {
        String notCome = "";

        if (edtIDNumber.getText().toString().trim().equals("")) {
            notCome += (!"".equals("") ? "\n" : "") + "- " + getString(R.string.id) + " -";

        }

        if (edtBirthday.getText().toString().trim().equals("")) {
        }

        if (!notCome.equals("")) {
            CCommonAPI.showMessageDlg(this, "錯誤", "請輸入以下資料\n\n" + notCome);
            return false;
        }
        //身分證號長度驗證
        if (spnIdType.getSelectedItemPosition() == 1 && edtIDNumber.getText().toString().trim().length() != 10) {
            CCommonAPI.showMessageDlg(this, "錯誤", "身份證號需為10碼");
            return false;
        }

        return true;
    }

    // 更新文字顯示
    private void updateBirthday() {
        // Writes myBirthday as yyyy/MM/dd with zero padding, so 15 July becomes "/07/15" after the
        // year; the requests later strip the slashes.
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        EditText btn = (EditText) findViewById(R.id.edt_m21i04_birthday);
        btn.setText(myDateFormat.format(myBirthday.getTime()));
    }

    /**
     * Reads the "hospital" and "hospitalName" extras, which feed every web request, the TOCC URL
     * and the family lookup.
     */
    private void getBoundleData() {
        Bundle bundle = getIntent().getExtras();
        hospitalID = bundle.getString("hospital");
        hospitalName = bundle.getString("hospitalName");
    }

    //================================== 時間變動提醒 廣播==========================================//
    BroadcastReceiver _broadcastReceiver;

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is built on each onStart, and onStop unregisters the instance currently
        // held in the field.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = (intent.getAction());

                // TIME_TICK arrives once a minute, so the QR timestamp label keeps showing the
                // current time while the screen is visible.
                if (action.compareTo(Intent.ACTION_TIME_TICK) == 0) {   //TIME_TICK - 廣播訊息；
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                    //取得現在時間
                    java.util.Date myDate = new java.util.Date();
                    ((TextView) findViewById(R.id.txt_m21i04_qr_datetime)).setText(df.format(myDate.getTime()));

                }
            }
        };

        // Registering here and unregistering in onStop limits the updates to the time the activity
        // is started.
        registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_broadcastReceiver != null) {
            unregisterReceiver(_broadcastReceiver);
        }
    }
    //*************************************************************************************//

    // 判斷是否可以快速掛號
    private void checkTOCC(String hasUnTOCC) {
        // Sends the ID and type to CWS164 on a worker thread; the Handler then either sends the
        // user to the web TOCC form or shows the returned message and runs the CWS161 query.
        CWS164 myWebServices = new CWS164();

        // Shown before the thread starts; both the error path and the data path of the Handler
        // dismiss it.
        final ProgressDialog myDialog3 = ProgressDialog.show(this, "", getString(R.string.loading), true);
        // Created on the main thread, so the Handler is bound to the main looper and handleMessage
        // may touch views.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {

                // A non-empty strErrorID means the call failed; the error is shown and myWs164 is
                // not read.
                if (!myWebServices.strErrorID.equals("")) {
                    myDialog3.dismiss();

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CM21I04_QuickResQry.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, dlgAlert);
                    return;
                }

                // 關掉轉框框
                myDialog3.dismiss();
                // 逐筆取回資料
                if (myWs164.length > 0) {

                    CWS164 temp = myWs164[0];
                    // A result of "Y" leads to the not-filled dialog and then goWebTocc; any other
                    // value shows the server's Msg and, on OK, runs getWS161.
                    if (temp.result.equals("Y")) {

                        // 尚未填寫

                        AlertDialog.Builder dlgAlertTocc = new AlertDialog.Builder(CM21I04_QuickResQry.this);
                        dlgAlertTocc.setTitle("未填寫TOCC");
                        dlgAlertTocc.setMessage("您未完成TOCC\n請先填寫TOCC表單，謝謝!");
                        dlgAlertTocc.setNegativeButton(getString(android.R.string.ok), (dialog, which) -> {
                            dialog.dismiss();

                            goWebTocc();
                        });
                        dlgAlertTocc.setCancelable(false);
                        dlgAlertTocc.create().show();
                    } else {

                        AlertDialog.Builder dlgAlert2 = new AlertDialog.Builder(CM21I04_QuickResQry.this);
                        dlgAlert2.setTitle("已完成TOCC");
                        dlgAlert2.setMessage(temp.Msg);
                        dlgAlert2.setNegativeButton(getString(android.R.string.ok), (dialog, which) -> {
                            dialog.dismiss();

                            getWS161();
                        });
                        dlgAlert2.setCancelable(false);
                        dlgAlert2.create().show();
                    }
                }
            }
        };

        Thread t = new Thread() {
            public void run() {
                //宣告新執行緒，執行前置動作///
                java.util.Date myDate = new java.util.Date();
                // Formats today's date as yyyyMMdd for the request, for example the eighth of a
                // month becomes ...08 at the end.
                SimpleDateFormat myDateTimeFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);

                // 取得IP
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // formatIpAddress turns the integer address from the Wi-Fi connection info into
                // dotted text for the request.
                String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
                CCommonAPI.DLog("IP", ipAddress);

                // Position 0 sends "1", position 2 sends "4", and any other position, in practice
                // 1, sends "2".
                String idType = spnIdType.getSelectedItemPosition() == 0 ? "1" : (spnIdType.getSelectedItemPosition() == 2 ? "4" : "2");

                // The birthday argument is sent empty here; the ID is trimmed and upper-cased, so
                // " a123 " is sent as "A123".
                myWs164 = myWebServices.getWS164(hospitalID, edtIDNumber.getText().toString().toUpperCase().trim(), idType, "", ipAddress, myDateTimeFormat.format(myDate.getTime()));

                // Sent only after myWs164 is assigned, so the Handler reads the fresh array.
                myHandler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    private void goWebTocc() {
        // Opens CImageViewer in URL mode with a close button; the query string carries hospital,
        // ID, the same type code mapping and the birthday with slashes removed, so yyyy/MM/dd
        // becomes yyyyMMdd.
        Intent myIntent = new Intent(this, CImageViewer.class);
        Bundle myBundle = new Bundle();
        myBundle.putString("isURL", "Y");
        myBundle.putString("ShowCloseBtn", "Y");
        myBundle.putString("title", "TOCC");
        myBundle.putString("URL", "https://webapp.hospital.example/toccacc/App/TOCCXAPP2?hospitalID=" + hospitalID
                + "&idNumber=" + edtIDNumber.getText().toString().toUpperCase().trim()
                + "&idType=" + (spnIdType.getSelectedItemPosition() == 0 ? "1" : (spnIdType.getSelectedItemPosition() == 2 ? "4" : "2"))
                + "&birthday=" + edtBirthday.getText().toString().trim().replace("/", ""));
        myIntent.putExtras(myBundle);
        startActivity(myIntent);
    }

    private void goTOCC() {
        // Stamps today's date as "MM/dd 查詢結果" on the result header before the TOCC activity opens.
        TextView txt = (TextView) CM21I04_QuickResQry.this.findViewById(R.id.txt_m21i04_qrydate);
        SimpleDateFormat myDateFormat = new SimpleDateFormat("MM/dd 查詢結果", Locale.TAIWAN);
        //取得現在時間
        java.util.Date myDate = new java.util.Date();

        txt.setText(myDateFormat.format(myDate.getTime()));

        //灌入預設資料
        CTocc tocc = new CTocc();
        // Only LOC, YID and EXPDATE carry data; every other CTocc field is set to an empty string.
        tocc.LOC = hospitalID; // 院別代碼
        tocc.PID = "";
        tocc.PNAME = "";
        tocc.YID = edtIDNumber.getText().toString().toUpperCase().trim();
        tocc.YNAME = "";
        tocc.YTEL = "";
        tocc.YCTY = "";
        tocc.YSHIP = "";
        tocc.YADR = "";
        tocc.TARGET = "";
        tocc.TEMP = "";
        tocc.REL = "";
        tocc.ISSYMPTOM = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormat = DateFormat.getDateInstance();
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        System.out.println(sdf.format(calendar.getTime()));
        // EXPDATE is today's date in yyyy-MM-dd format, taken from a fresh Calendar.
        tocc.EXPDATE = sdf.format(calendar.getTime());

        CCommonAPI.DLog("TOCC  Data", "[" + tocc.LOC + "][" + tocc.PID + "][" + tocc.PNAME + "][" + tocc.YID + "][" + tocc.YNAME + "][" + tocc.YTEL + "][" + tocc.YCTY + "][" + tocc.YSHIP + "][" + tocc.YADR + "][" + tocc.TARGET + "][" + tocc.TEMP + "][" + tocc.REL + "][" + tocc.ISSYMPTOM + "][" + tocc.EXPDATE + "]");

        Intent myIntent = new Intent(this, CM21I02_Tocc.class);
        Bundle myBundle = new Bundle();
        // The receiving activity must read the object with exactly this key, including its
        // trailing space.
        myBundle.putSerializable("TOCC ", tocc);
        myBundle.putString("QUICK", "Y"); // 是否從快速這裡進去
        myIntent.putExtras(myBundle);
        // Started with FunTocc so its result returns to the first branch of onActivityResult.
        startActivityForResult(myIntent, FunTocc);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On RESULT_OK, an IsPass of "Y" starts the CWS162 query, and any other value shows the
        // error panel asking for the health insurance card; any other result code closes this
        // screen.
        if (requestCode == FunTocc) {
            if (resultCode == RESULT_OK) {
                String strTOCC = intent.getStringExtra("IsPass");  // Y 可以過關
                CCommonAPI.DLog("Can Pass", strTOCC);
                if (strTOCC.equals("Y")) {
                    setWS162();
                } else {
                    ((TextView) findViewById(R.id.txt_m21i04_errmsg)).setText("請插健保卡查詢");
                    ((LinearLayout) findViewById(R.id.ll_m21i04_Error)).setVisibility(View.VISIBLE);
                }

            } else
                finish();
        } else if (requestCode == 3) {
            // Reply from the family lookup; the IDType code picks the spinner position with the
            // reverse of the request mapping, "1" to 0, "2" to 1 and "4" to 2.
            if (resultCode == RESULT_OK) {

                Bundle myBundle = intent.getExtras();
                if (myBundle.getString("IDType").equals("1")) {
                    // 病歷號
                    ((TextView) findViewById(R.id.edt_m2104_idnumber)).setText(myBundle.getString("IDNumber"));
                    ((TextView) findViewById(R.id.edtName)).setText(myBundle.getString("USERNAME"));

                    spnIdType.setSelection(0);
                }
                if (myBundle.getString("IDType").equals("2")) {
                    // 身分證號
                    ((TextView) findViewById(R.id.edt_m2104_idnumber)).setText(myBundle.getString("IDNumber"));
                    ((TextView) findViewById(R.id.edtName)).setText(myBundle.getString("USERNAME"));

                    spnIdType.setSelection(1);
                }
                if (myBundle.getString("IDType").equals("4")) {
                    // 居留證號
                    ((TextView) findViewById(R.id.edt_m2104_idnumber)).setText(myBundle.getString("IDNumber"));
                    ((TextView) findViewById(R.id.edtName)).setText(myBundle.getString("USERNAME"));

                    spnIdType.setSelection(2);
                }

                // Looks up the same birthday view as the field and shadows the field inside this
                // block.
                TextView edtBirthday = (TextView) findViewById(R.id.edt_m21i04_birthday);
                SimpleDateFormat myDateFormat2 = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat myDateFormat3 = new SimpleDateFormat("yyyy/MM/dd");

                java.util.Date myDate = null;
                try {
                    // Converts the returned yyyyMMdd string to yyyy/MM/dd for display; on
                    // ParseException the text is left as it was, and myBirthday is not updated
                    // either way.
                    myDate = myDateFormat2.parse(myBundle.getString("Birthday"));
                    edtBirthday.setText(myDateFormat3.format(myDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows the result panel and today's header at once, then asks CWS162 on a worker thread
     * whether a QR code can be issued for this ID and birthday.
     */
    private void setWS162() {
        CWS162 myWebServices = new CWS162();

        ((LinearLayout) findViewById(R.id.ll_m21i04_result)).setVisibility(View.VISIBLE);

        SimpleDateFormat myDateFormat = new SimpleDateFormat("MM/dd 查詢結果", Locale.TAIWAN);
        //取得現在時間
        java.util.Date myDate = new java.util.Date();
        ((TextView) findViewById(R.id.txt_m21i04_qrydate)).setText(myDateFormat.format(myDate.getTime()));


        CCommonAPI.DLog("TEST", "0");
        final ProgressDialog myDialog2 = ProgressDialog.show(this, "", getString(R.string.loading), true);
        CCommonAPI.DLog("TEST", "1");
        // Bound to the main looper like the one in checkTOCC, so the view updates below run on the
        // UI thread.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.DLog("TEST", "handler");

                if (!myWebServices.strErrorID.equals("")) {
                    myDialog2.dismiss();

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CM21I04_QuickResQry.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, dlgAlert);
                    return;
                }

                // 關掉轉框框
                myDialog2.dismiss();
                // 逐筆取回資料
                if (myWs162.length > 0) {

                    CWS162 temp = myWs162[0];
                    if (temp.result.equals("Y")) {
                        ((LinearLayout) findViewById(R.id.ll_m21i04_qrcode)).setVisibility(View.VISIBLE);
                        genCode(temp.hiddenCode);
                        // 更新時間
                        SimpleDateFormat myDateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

                        //取得現在時間
                        java.util.Date myDate = new java.util.Date();
                        ((TextView) findViewById(R.id.txt_m21i04_qr_datetime)).setText(myDateFormat2.format(myDate.getTime()));

                    } else {
                        ((TextView) findViewById(R.id.txt_m21i04_errmsg)).setText(temp.Msg);
                        ((LinearLayout) findViewById(R.id.ll_m21i04_Error)).setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        Thread t = new Thread() {
            public void run() {
                CCommonAPI.DLog("TEST", "RUN");
                //宣告新執行緒，執行前置動作///
                java.util.Date myDate = new java.util.Date();
                SimpleDateFormat myDateTimeFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);

                // 取得IP
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
                CCommonAPI.DLog("IP", ipAddress);

                String idType = spnIdType.getSelectedItemPosition() == 0 ? "1" : (spnIdType.getSelectedItemPosition() == 2 ? "4" : "2");

                // Unlike CWS164, this call sends the birthday, with slashes removed, from the
                // field; it is an empty string if no date was ever set.
                myWs162 = myWebServices.getWS162(hospitalID, edtIDNumber.getText().toString().toUpperCase().trim(), idType, edtBirthday.getText().toString().trim().replace("/", ""), ipAddress, myDateTimeFormat.format(myDate.getTime()));

                myHandler.sendEmptyMessage(0);
            }
        };
        t.start();
    }


    /**
     * Encodes the given text as a 400 by 400 pixel QR bitmap; on WriterException the trace is
     * printed and the image view keeps its previous content.
     */
    public void genCode(String uuidString) {
        ImageView ivQRCode = (ImageView) findViewById(R.id.img_m42i01_qr);

        String text = uuidString;// 插入內容

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap;
        try {
            bitmap = barcodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400);
            ivQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    private void getWS161() {

        // Stored in the myDialog field so the Handler lambda below can dismiss it.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final CWS161 myWebServices = new CWS161();

        // Handler with a callback lambda, created on the main thread; returning true marks each
        // message as handled.
        final Handler myHandler = new Handler(message -> {
            //停止讀取
            myDialog.dismiss();

            // 逐筆取回資料
            if (myWs161.length > 0) {
                boolean isQuickResSuccess = false;
                String errMsg = "";
                // Stops at the first record whose isSuccess is "Y" and whose NM is not the
                // seven-day reminder; for example, records (N,"A") then (Y, reminder text) find no
                // success and leave errMsg as the reminder.
                for (int i = 0; i < myWs161.length; i++) {
                    CWS161 temp = myWs161[i];
                    errMsg = temp.NM;
                    if (temp.isSuccess.equals("Y") && !temp.NM.equals("請預約7日內的日期(不含當日)")) {
                        isQuickResSuccess = true;
                        break;
                    }
                }
                if (isQuickResSuccess) {
                    Bundle myBundle = new Bundle();
                    // Passes the ID text as typed, without trimming or upper-casing, together with
                    // BarcodeType "1".
                    myBundle.putString("idNo", edtIDNumber.getText().toString());
                    myBundle.putString("BarcodeType", "1");
                    Intent myIntent = new Intent(this, QuickResQryBarCodeActivity.class);
                    myIntent.putExtras(myBundle);
                    startActivity(myIntent);
                } else {
                    // errMsg holds the NM of the last record examined, which is the final record
                    // whenever no success was found.
                    showAlertDialog(errMsg);
                }
            }else {
                // An empty result array shows "查無資料" instead of a per-record message.
                showAlertDialog("查無資料");
            }
            return true;
        });

        // 宣告【開啟執行緒功能】的執行緒
        Thread t = new Thread(() -> {
            String idType = spnIdType.getSelectedItemPosition() == 0 ? "1" : (spnIdType.getSelectedItemPosition() == 2 ? "4" : "2");

            // Sends today's date from getCurrentTime, the fixed code "RESTOCCD", and the name and
            // phone text unmodified; the arguments left as "" are sent empty.
            myWs161 = myWebServices.getWS(hospitalID, edtIDNumber.getText().toString().toUpperCase().trim(), idType, getCurrentTime(), "", "RESTOCCD", "", edtName.getText().toString(), edtTel.getText().toString());
            //執行
            myHandler.sendEmptyMessage(0);
        });
        t.start();
    }

    /**
     * Returns today's date as yyyyMMdd, the same format used for the request dates in the other
     * calls.
     */
    private String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat myDateTimeFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        return myDateTimeFormat.format(cal.getTime());
    }

    /**
     * Shows a non-cancelable message whose confirm button only closes the dialog, leaving the form
     * as it was.
     */
    private void showAlertDialog(String message) {
        final AlertDialog.Builder myMessageDialog = new AlertDialog.Builder(this);
        myMessageDialog.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                })
                .setCancelable(false);

        myMessageDialog.create().show();
    }
}
