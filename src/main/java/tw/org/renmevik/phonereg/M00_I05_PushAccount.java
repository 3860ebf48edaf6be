/*
 * Lets a user register this device for push notifications from one hospital and choose which
 * notification types are switched on. On create it restores the saved ID type, ID number, birthday
 * and device id. A worker thread then fetches the notification items for the hospital and device,
 * and a main-thread Handler turns them into the rows of pushArrayList that MyAdapter shows.
 * Toggling a row rewrites that row's isEnable and rebuilds uploadAryList, the payload sent on
 * save. Save checks the ID number and birthday, then sends the switches with the device token and
 * identity from another worker thread. On success it stores the returned device id so later
 * fetches and saves reuse it.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.dataclass.CDevice;
import tw.org.renmevik.phonereg.dataclass.CNotificationItem;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * <h1>推播帳號(M00_I05_PushAccount)</h1>
 *
 */
public class M00_I05_PushAccount extends Activity implements View.OnClickListener {

    /**
     * Shows the memo that can come back with a successful save.
     */
    private DialogHelper dialogHelper;
    private LinearLayout push_remind;
    private ListView pushListView;
    /**
     * saveUserPushInfo fills exactly one of patient and id from credentialsNumber and leaves the
     * other empty; both go to the server.
     */
    private String patient = "";
    private String id = "";
    private String credentialsNumber = "";
    /**
     * One map per notification item, with keys type, description and isEnable ("Y" means on).
     * getData fills it from myItem in server order, and the toggles edit the maps in place.
     */
    ArrayList<Map<String, String>> pushArrayList = new ArrayList<Map<String, String>>();
    /**
     * The save payload, kept in the same order as pushArrayList with keys notificationType and
     * isEnable. It is rebuilt whole after loading and after every toggle, so it always matches the
     * current switches.
     */
    ArrayList<Map<String, String>> uploadAryList = new ArrayList<Map<String, String>>();
    MyAdapter main_adapter = null;
    /**
     * Device id returned by the server, or restored from preferences; both web calls receive it,
     * and an empty value means this device has none yet.
     */
    private String spDeviceID = "";
    private int loopTimes = 0;

    protected AlertDialog dialog_datetime;
    private Button btnSave; //儲存
    private Button btnBack; //返回
    private Button btnDate; //切換日期
    private ToggleButton btnSwitch;

    private Spinner cmbIDType;
    private EditText edtIDNumber;
    private EditText edtPassword;
    private ProgressDialog myDialog;

    private String hospitalID;
    private String hospitalName;

    /**
     * Written by the save worker thread and read by its handler; only element 0 is used.
     */
    private CDevice myDevice[];
    /**
     * Written by the fetch worker thread. The handler and getView both index it by list position,
     * so it lines up with pushArrayList.
     */
    private CNotificationItem myItem[];
    private CNotificationItem tempItem[];

    /**
     * Birthday as yyyyMMdd, used to seed the picker; btnDate holds the same date as yyyy/MM/dd.
     */
    private String strBirthdayForQuery;

    private boolean listviewLoadComplete = false;

    /**
     * Values last stored by setUserPushInfo; an empty map means nothing has been saved yet.
     */
    Map<String, ?> userPushInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m00_i05_pushaccount);

        // 建立 DialogHelper
        dialogHelper = new DialogHelper(M00_I05_PushAccount.this);

        // The starting Intent must carry extras; hospital selects which hospital both web calls
        // address.
        Bundle aBundle = this.getIntent().getExtras();
        hospitalID = aBundle.getString("hospital");
        hospitalName = aBundle.getString("hospitalName");
        strBirthdayForQuery = "";
        //　建立推播提醒按鈕
        push_remind = (LinearLayout) findViewById(R.id.push_remind);
        push_remind.setOnClickListener(this);

        //建立返回按鈕
        btnBack = (Button) findViewById(R.id.btn_m00i05_Back);

        //建立切換日期按鈕
        btnDate = (Button) findViewById(R.id.btn_m00i05_DateSelector);

        //建立儲存按鈕
        btnSave = (Button) findViewById(R.id.btn_m00i05_Save);

        //上面按鈕動作
        btnBack.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Later reassigned by getView to each row's toggle as rows are bound.
        btnSwitch = (ToggleButton) findViewById(R.id.btn_push_switch);
        pushListView = (ListView) findViewById(R.id.push_list);
        // Created here but attached to the ListView only after the fetched data arrives.
        main_adapter = new MyAdapter(M00_I05_PushAccount.this);

        cmbIDType = (Spinner) findViewById(R.id.cmb_m00i05_idtype); //證件類型
        edtIDNumber = (EditText) findViewById(R.id.edt_m00i05_id_num); //輸入證件號碼
        edtIDNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                if (cmbIDType.getSelectedItemPosition() == 1) {
                    edtIDNumber.getText().length();
                }
            }
        });


        //帶出證件類型欄位內容
        getRegType();

        //開啟 SharedPreferences
        SharedPreferences settings = getSharedPreferences("USERDATA", 0);
        //切換選單畫面
        cmbIDType.setSelection(settings.getInt("IDType", 1));


        // Saved push values override the spinner default. They are restored in the order deviceID,
        // idNo, idType, birthday. A missing key makes toString throw, and the catch skips the
        // rest, so with no deviceID nothing else is restored.
        SharedPreferencesHelper shareHelper = SharedPreferencesHelper.getInstance(M00_I05_PushAccount.this, "userPushInfo");
        userPushInfo = shareHelper.getUserPushInfo();
        if (userPushInfo.size() > 0) {
            try {
                spDeviceID= userPushInfo.get("deviceID").toString();
                edtIDNumber.setText(userPushInfo.get("idNo").toString());
                Log.v("bb", userPushInfo.get("idType").toString());
                // idType was stored as the 0-based spinner position, so it maps straight back to a
                // selection.
                cmbIDType.setSelection(Integer.valueOf(userPushInfo.get("idType").toString()));
                // Stored birthday keeps slashes for the button; stripping them gives the yyyyMMdd
                // form the picker takes.
                strBirthdayForQuery = userPushInfo.get("birthday").toString().replace("/", "");
                btnDate.setText(userPushInfo.get("birthday").toString());
            } catch (Exception e) {
            }
        }

        // Runs after spDeviceID is restored, so the fetch carries the known device id.
        getData();
    }

    private void getData() {
        final CCallWebServices myWebServices;
        myWebServices = new CCallWebServices();

        myDialog = ProgressDialog.show(M00_I05_PushAccount.this, "", getString(R.string.loading), true);
        // Built on the main thread, so handleMessage runs on the UI thread. The worker signals
        // only after assigning myItem, so the handler reads the finished result.
        final Handler handler = new Handler() {
            public void handleMessage(Message myMessage) {
                // Any non-empty strErrorID counts as failure. The spinner is dismissed, an alert
                // titled with the message is shown, and the list is never attached; OK and cancel
                // do nothing more.
                if (!myWebServices.strErrorID.equals("")) {
                    // Finish loading dialog
                    myDialog.dismiss();

                    AlertDialog.Builder myBld = new AlertDialog.Builder(M00_I05_PushAccount.this);
                    myBld.setTitle(CCommon.showErrorMessage2(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
                    myBld.setPositiveButton(android.R.string.ok, null);

                    myBld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = myBld.create();

                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert.show();
                    return;
                }
                // Row i is built from myItem[i], which getView relies on when it reads both by the
                // same position.
                for (int i = 0; i < myItem.length; i++) {
                    Log.v("type", myItem[i].type);
                    Log.v("description", myItem[i].description);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", myItem[i].type);
                    map.put("description", myItem[i].description);
                    map.put("isEnable", myItem[i].isEnable);
                    pushArrayList.add(map);
                }

                        // Seeds the payload from the loaded states, so saving without touching any
                        // switch sends the current values. For example, two items with isEnable Y
                        // and N give two entries, in the same order, carrying Y and N.
                        uploadAryList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < pushArrayList.size(); i++) {
                            Log.d("a1 ", pushArrayList.get(i).get("type").toString());
                            Log.d("a2 ", pushArrayList.get(i).get("description").toString());
                            Log.d("a3 ", pushArrayList.get(i).get("isEnable").toString());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("notificationType", pushArrayList.get(i).get("type"));
                            map.put("isEnable", pushArrayList.get(i).get("isEnable").toString());
                            uploadAryList.add(map);
                        }

                // Begin loop listview
                listviewLoadComplete = false;
                // Attaching only now means getCount never reports rows before myItem exists.
                pushListView.setAdapter(main_adapter);
                // Finish loading dialog
                myDialog.dismiss();
            }
        };
        // The web call runs on a worker thread because Android rejects network I/O on the main
        // thread.
        Thread workRun = new Thread() {
            public void run() {
                myItem = myWebServices.notificationItem(hospitalID, spDeviceID);
                Log.v("Web Service", "WS29 Finished");
                handler.sendEmptyMessage(0);
            }
        };
        workRun.start();
    }

    /**
     * Handles the push_remind layout and the three buttons registered in onCreate, chosen by view
     * id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_remind:
                showPushTip();
                break;
            case R.id.btn_m00i05_Back:
                finish();
                break;
            case R.id.btn_m00i05_DateSelector:
                this.getDate();
                break;
            case R.id.btn_m00i05_Save:
                saveUserPushInfo();
                break;
            default:
                break;
        }
    }

    public void showPushTip() {
        DialogHelper dh = new DialogHelper(M00_I05_PushAccount.this);
        dh.creat(R.string.push_tip_title, R.string.push_tip_content, R.string.sure, null);
    }

    /**
     * Checks run in this order: trimmed ID number empty, then empty birthday text. Each shows its
     * alert and returns before any network call.
     */
    public void saveUserPushInfo() {
        if (edtIDNumber.getText().toString().trim().length() == 0) {
            AlertDialog.Builder myBld = new AlertDialog.Builder(M00_I05_PushAccount.this);
            myBld.setMessage(R.string.PleaseInputID);
            myBld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            myBld.create();
            myBld.show();
            return;
        } else if (btnDate.getText().toString().trim().length() == 0) {
            AlertDialog.Builder myBld = new AlertDialog.Builder(M00_I05_PushAccount.this);
            myBld.setMessage(R.string.PleaseInputBirthday);
            myBld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            myBld.create();
            myBld.show();
            return;
        }
        credentialsNumber = edtIDNumber.getText().toString();

        //長度為10碼者視為證件號碼(id)，其他則視為病歷號(patient)
        id = "";
        patient = "";
        // The length counts the untrimmed text. A 10-character entry goes to id and leaves patient
        // empty, an 8-character one goes to patient, and a trailing space turns a 10-character ID
        // into 11 and routes it to patient.
        if (credentialsNumber.length() == 10) {
            id = credentialsNumber;
        } else {
            patient = credentialsNumber;
        }

        //檢查是否已輸入證件號碼，若無，即無法設定推播開關
        if (credentialsNumber.toString().trim().length() == 0) {
            AlertDialog.Builder myBld = new AlertDialog.Builder(M00_I05_PushAccount.this);
            myBld.setMessage(R.string.push_no_id);
            myBld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            myBld.create();
            myBld.show();
            return;
        }
        loopTimes = 0;
        setNotification();
    }

    private void setNotification() {
        final CCallWebServices myWebServices;
        myWebServices = new CCallWebServices();

        myDialog = ProgressDialog.show(M00_I05_PushAccount.this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message myMessage) {
                // On failure CCommon.showErrorMessage reports the error, and the return comes
                // before anything is stored, so preferences keep their old values.
                if (!myWebServices.strErrorID.equals("")) {

                    myDialog.dismiss();

                    AlertDialog.Builder myBld = new AlertDialog.Builder(M00_I05_PushAccount.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, myBld);
                    return;
                }
                myDialog.dismiss();
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(M00_I05_PushAccount.this, "userPushInfo");
                // idType is stored as the 0-based position while the server receives position+1;
                // position 1 is saved as "1" and sent as "2". The birthday is stored with slashes,
                // and the device id comes from the first returned element.
                boolean result=helper.setUserPushInfo(Integer.valueOf(cmbIDType.getSelectedItemPosition()).toString(), credentialsNumber.toString().trim(), btnDate.getText().toString().trim(),myDevice[0].deviceID);
                // Later fetches and saves then identify this device by the id just returned.
                spDeviceID = myDevice[0].deviceID;

                // The memo dialog appears only when the response carries non-empty text.
                String showMemo = myDevice[0].memo;
                if (showMemo != null && !(showMemo.equals(""))) {
                    dialogHelper.creat(showMemo);
                }
                Toast.makeText(M00_I05_PushAccount.this, getResources().getString(R.string.push_save_finish), Toast.LENGTH_LONG).show();

            }
        };
        Thread workRun = new Thread() {
            public void run() {

                JSONArray aryList = null;
                try {
                    // Arrays.asList wraps uploadAryList as its only element, so the string gains
                    // an outer bracket pair. Element 0 of the parsed array is the array of rows,
                    // and that becomes jsonValue.
                    aryList = new JSONArray(Arrays.asList(uploadAryList).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonValue = "";
                try {
                    jsonValue= aryList.getJSONArray(0).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //取得登錄機的deviceToken
                SharedPreferencesHelper appHelper = SharedPreferencesHelper.getInstance(M00_I05_PushAccount.this, "App");
                // Device token read from the "App" preferences file.
                String deviceToken = appHelper.getDeviceToken();

                // Arguments: hospital, the fixed "A", token, spDeviceID or "" when it is null or
                // empty, the switches JSON, patient, id, ID type as position+1, and birthday with
                // the slashes removed.
                myDevice = myWebServices.setNotification(hospitalID, "A", deviceToken, (spDeviceID != null && !spDeviceID.equals("")) ? spDeviceID : "", jsonValue,
                        patient, id, String.valueOf(cmbIDType.getSelectedItemPosition() + 1), btnDate.getText().toString().trim().replace("/", ""));

                Log.v("Web Service", "WS23 Finished");

                if (!myWebServices.strErrorID.equals("")) { // Error occur

                }
                // Signals the handler whatever the outcome; the handler decides from strErrorID.
                handler.sendEmptyMessage(0);
            }
        };
        workRun.start();
    }

    private void getDate() {
        CCommon.Picker.datePicker(M00_I05_PushAccount.this, strBirthdayForQuery, new OnDialogFragmentListener() {
            public void onDialogFragmentClick(int dialogID, int buttonID,
                                              String text) {
                if (text != null && !text.equals("")) {
                    // The picker returns yyyy/MM/dd. The button shows it unchanged and
                    // strBirthdayForQuery gets the yyyyMMdd form; a null or empty text leaves both
                    // as they were.
                    strBirthdayForQuery = CCommon.myDateFormat(M00_I05_PushAccount.this, text, "yyyy/MM/dd", "yyyyMMdd", 99);

                    btnDate.setText(text);
                }
            }
        });
    }

    /**
     * Fills the spinner from R.array.idTypes and selects position 1; onCreate may then replace
     * that selection with stored values.
     */
    private void getRegType() {
        String[] chstring = getResources().getStringArray(R.array.idTypes);
        ArrayAdapter<String> CountryList = new ArrayAdapter<String>(this, R.layout.spinner_style, chstring);
        CountryList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbIDType.setPrompt(getString(R.string.id_type));
        cmbIDType.setAdapter(CountryList);
        cmbIDType.setSelection(1);
    }

    /**
     * Binds each row of pushArrayList to a push_item view holding a description and an on/off
     * toggle.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public MyAdapter(Context myContext) {
            myInflater = LayoutInflater.from(myContext);
        }

        @Override
        public int getCount() {
            // Zero until getData has filled the rows.
            return pushArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return pushArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and inflates push_item otherwise. onCheckedChanged expects
         * the toggle's parent LinearLayout to hold the text at child 0 and the toggle at child 1.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = myInflater.inflate(
                        R.layout.push_item, null);
            }

            TextView descriptionView = (TextView) convertView
                    .findViewById(R.id.push_type_title);

            btnSwitch = (ToggleButton) convertView
                    .findViewById(R.id.btn_push_switch);
            Log.v("aaa", myItem[position].type.toString());
            // The tag keeps the server's original flag; the current state lives in pushArrayList.
            btnSwitch.setTag(myItem[position].isEnable);
            Log.d("position = ", String.valueOf(position));
            Log.d("myItem.length = ", String.valueOf(myItem.length));


            // A new listener is set on each bind, so a recycled toggle writes to its current
            // position. Because it is attached before setChecked, restoring the state below runs
            // it once and writes the same value back.
            btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LinearLayout aLinearLayout = (LinearLayout) buttonView.getParent();
                    TextView txtView = (TextView) aLinearLayout.getChildAt(0);
                    ToggleButton btn = (ToggleButton) aLinearLayout.getChildAt(1);
                    Log.d("aa ", btn.getTag().toString());
                    String valueStr = txtView.getText().toString();
                    Log.d("bb ", valueStr);
                    Log.d("cc ", String.format("%s", isChecked));

                    for (int i = 0; i < pushArrayList.size(); i++) {
                        Log.d("a11 ", pushArrayList.get(i).get("type").toString());
                        Log.d("a22 ", pushArrayList.get(i).get("description").toString());
                        Log.d("a33 ", pushArrayList.get(i).get("isEnable").toString());
                    }

                    // Checked maps to "Y", unchecked to "N".
                    String isEnableTemp = "N";
                    if( isChecked) {
                        isEnableTemp = "Y";
                    }
                    // The cast holds because getData inserts HashMap rows. Editing in place keeps
                    // the state when the row is redrawn.
                    HashMap<String,String> map = (HashMap<String,String>) pushArrayList.get(position) ;
                    map.put("isEnable", isEnableTemp);

                    // The whole payload is rebuilt from every row, so it always matches all the
                    // switches.
                    uploadAryList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < pushArrayList.size(); i++) {
                        Log.d("a1 ", pushArrayList.get(i).get("type").toString());
                        Log.d("a2 ", pushArrayList.get(i).get("description").toString());
                        Log.d("a3 ", pushArrayList.get(i).get("isEnable").toString());

                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("notificationType", pushArrayList.get(i).get("type"));
                        map1.put("isEnable", pushArrayList.get(i).get("isEnable").toString());
                        uploadAryList.add(map1);
                    }
                }
            });
            // The checked state and the row text both come from pushArrayList, which getData
            // fills from myItem one-for-one, so both are indexed by the same position.
            if (pushArrayList.get(position).get("isEnable").equals("Y")) {
                btnSwitch.setChecked(true);
            } else {
                btnSwitch.setChecked(false);
            }

            // The description comes from the same row as the checked state.
            descriptionView.setText(pushArrayList.get(position).get("description"));
            return convertView;
        }
    }
}
