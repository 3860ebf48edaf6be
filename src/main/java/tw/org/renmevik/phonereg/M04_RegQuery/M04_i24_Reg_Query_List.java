/*
 * Shows the registrations a patient holds at a hospital, fetched from the web service for the
 * hospital and identity passed in the intent extras. Each time the screen resumes, a worker thread
 * calls GETPATIENT and then queryRegistration, checks each returned record against the REG_RECORD
 * table in the SQLCipher user database, and posts one result code to the handler. On the UI
 * thread, the handler closes the progress dialog and reports errors, or it saves unsaved records
 * and offers to add the identity to the Family table, then binds the list and adds each record as
 * a calendar event. Tapping a row opens the detail screen with that record, and the home button
 * broadcasts FINISH_ACTIVITY. The worker thread writes myRegList, PatNumber and myWebServices
 * before it sends a message, and the handler and adapter read them after.
 */
package tw.org.renmevik.phonereg.M04_RegQuery;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.M04_i25_Reg_Query_Detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M04_RegQuery.BaseClass.CRegisterion;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.GoogleCalendar;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * Handles its own back and home buttons through onClick.
 */
public class M04_i24_Reg_Query_List extends Activity implements View.OnClickListener {

    // 給予Layout元件設定變數
    private Button btnBack;
    private TextView txrIDType;
    private TextView txtIDNumber;
    private ListView myListView;
    private ProgressDialog myDialog;
    private String hospitalID;
    private String hospitalName;
    private String IDType;
    private String Birthday;
    private String strPassword;
    private String strisFirst;
    /**
     * Set by the worker thread from the static CCallWebServices.patNumber after GETPATIENT; used
     * as the PATNUMBER key in REG_RECORD and forwarded to the detail screen.
     */
    private String PatNumber;
    /**
     * Shown on screen and sent to the web service; falls back to the IDNumber extra when no
     * Credentials extra is given.
     */
    private String credentials;
    /**
     * Raw IDNumber extra, used through getID for the Family table lookup and insert.
     */
    private String id;
    /**
     * Created in the handler only when the add-family prompt is shown; the yes listener reuses it,
     * so it must exist before that listener fires.
     */
    private DialogHelper mDialog;
    private Context context;

    // 設定ListView
    public final class ViewHolder {
        TextView txtDate;
        TextView txtNoon;
        TextView txtDoctor;
        TextView txtConType;
        TextView txtSeq;
        ImageView imgAlarm;
        TextView txtLocation;
        TextView txtDiv;
        TextView txtCurSeq;
    }

    // 設定一個類別變數 array
    private CRegisterion myRegList[];
    /**
     * Recreated on every getData call; the handler later reads its strErrorID, strErrMsg and
     * strUserName fields.
     */
    CCallWebServices myWebServices;

    // 設定常數
    private final int getZeroData = 0;
    /**
     * These codes, together with getZeroData, are the msg.what values the worker thread sends to
     * handler; queryPatIsZero means at least one record is missing from REG_RECORD, and
     * queryPatExist means all are already stored.
     */
    private final int getDataOK = 1;
    private final int getDataFail = 2;
    private final int queryPatIsZero = 3;
    private final int queryPatExist = 4;
    private final int offLine = 5;
    /**
     * Single database handle shared by the adapter's alarm lookup, the REG_RECORD check and
     * insert, and the Family table queries.
     */
    private SQLiteDatabase db;
    private Button btnBackHome;
    FinishActivity fActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引用Xml到檔案
        setContentView(R.layout.m04_i24_qry_reg_list);

        // Kept for the DialogHelper that the handler builds later, where a plain this would refer
        // to the Handler.
        context = this;

        // 取回上個畫面資料
        Bundle extras = getIntent().getExtras();
        btnBack = (Button) findViewById(R.id.btn_m04i24_back);
        btnBack.setOnClickListener(this);

        btnBackHome = (Button) findViewById(R.id.btn_back_home);
        btnBackHome.setOnClickListener(this);

        // The starting intent must carry extras; they are read without a null check, and IDType
        // must be a 1-based number string.
        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");

        IDType = extras.getString("IDType");

        credentials = extras.getString("Credentials");
        id = extras.getString("IDNumber");

        if (credentials == null)
            credentials = id;

        Birthday = extras.getString("Birthday");

        // 交換資料到元件
        txrIDType = (TextView) findViewById(R.id.txt_m04i24_idtype);
        String[] idTypes = getResources().getStringArray(R.array.idTypes);
        // IDType is 1-based, so "1" selects idTypes[0]; a value outside 1 to the array length
        // throws here.
        txrIDType.setText(idTypes[(Integer.valueOf(IDType) - 1)]);

        txtIDNumber = (TextView) findViewById(R.id.txt_m04i24_idnumber);
        txtIDNumber.setText(credentials);

        myListView = (ListView) findViewById(R.id.lst_m04i24_register);
        myListView
                .setOnItemClickListener(new OnItemClickManyListImageContacksListener());

        // Opens the user database through the MyDB singleton, using the key held by MyKey.
        db = MyDB.getInstance(MyKey.getInstance(this).key, this).userDB;

        fActivity = new FinishActivity(this, this);
        // Listens for the FINISH_ACTIVITY broadcast so that the home button on any registered
        // screen closes this one; paired with unregistBroad in onDestroy.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fActivity.unregistBroad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the activity returns to the foreground, including after coming back
        // from the detail screen, so the list reflects the latest server data.
        getData();
    }

    // 建立ListItem Event
    class OnItemClickManyListImageContacksListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The position indexes myRegList directly; this works because the adapter maps rows
            // one to one onto the array.
            goDetail(position);
        }
    }

    // 點取ListItem後跳轉到明細畫面
    private void goDetail(int position) {
        // 準備要把資料再丟到下一個畫面的Bundle
        Bundle bundle = new Bundle();
        // 取得時段資訊
        String[] noonTypes = getResources().getStringArray(R.array.noonTypes);

        // 儲存REQ的參數
        // 醫院
        bundle.putString("hospitalID", hospitalID);
        // hospitalID and hospitalName are the hospital the query was made for, while the _reg keys
        // below carry the hospital stored in the selected record.
        bundle.putString("hospitalName", hospitalName);
        // 資料
        bundle.putString("hospitalID_reg", myRegList[position].hospitalId);
        bundle.putString("hospitalName_reg", myRegList[position].hospitalName);
        bundle.putString("IDType", IDType);
        bundle.putString("IDNumber", credentials);
        bundle.putString("Birthday", Birthday);
        bundle.putString("calledNumber", myRegList[position].calledNumber);
        bundle.putString("regCode", myRegList[position].regCode);
        bundle.putString("regNumber", myRegList[position].regNumber);
        bundle.putString("OPDDate", myRegList[position].OPDDate);
        bundle.putString("OPDTimeID", myRegList[position].OPDTimeID);
        bundle.putString("doctorCName", myRegList[position].doctorCName);
        bundle.putString("roomCName", myRegList[position].roomCName);
        // OPDTimeID is a 0-based index into noonTypes, unlike IDType, so "1" picks noonTypes[1].
        bundle.putString("OPDTimeName", noonTypes[(Integer
                .valueOf(myRegList[position].OPDTimeID))]);
        bundle.putString("roomID", myRegList[position].roomID);
        bundle.putString("OPDSECTION", myRegList[position].OPDSECTION);
        bundle.putString("ESTIDATETIME", myRegList[position].ESTIDATETIME);
        bundle.putString("divName", myRegList[position].divName);
        bundle.putString("roomLocation", myRegList[position].roomLocation);
        bundle.putString("name", myRegList[position].name);
        bundle.putString("doctorID", myRegList[position].doctorId);
        bundle.putString("PatNumber", PatNumber);
        bundle.putString("shis", myRegList[position].shis);
        bundle.putString("ehis", myRegList[position].ehis);
        // The whole record is also passed as a Serializable, in addition to the separate string
        // keys.
        bundle.putSerializable("regInfo", myRegList[position]);

        // 傳遞資料至下個畫面的Extras
        Intent intent = new Intent(this, M04_i25_Reg_Query_Detail.class);
        intent.putExtras(bundle);
        // 執行intent轉跳至下一個畫面
        startActivity(intent);
    }

    // 將掛號記錄加入行事曆
    private void addListToEvent() {
        // A single try around the loop means one failure stops the remaining events from being
        // added and is only logged.
        try {
            for (int i = 0; i < myRegList.length; i++) {
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                getResources().getStringArray(R.array.noonTypes);

                // Parses OPDDate as eight-digit year, month and day followed by ESTIDATETIME as
                // hour:minute, joined by one space.
                SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd hh:mm");
                Date date = new Date();
                // If parsing fails, date keeps its current-time value, so the event is created at
                // the moment of the call.
                try {
                    date = simple.parse(myRegList[i].OPDDate + " "
                            + myRegList[i].ESTIDATETIME);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startTime.setTime(date);
                endTime.setTime(date);
                // Every event spans a fixed two hours from the estimated time.
                endTime.add(Calendar.HOUR, 2);

                // Hours and minutes come from the Date getters without zero padding, so 9:05
                // appears as "9:5" in the text.
                GoogleCalendar.getInstance().addEvent(
                        M04_i24_Reg_Query_List.this,
                        startTime,
                        endTime,
                        myRegList[i].hospitalName + "(門診)",
                        "預定 " + date.getHours() + ":" + date.getMinutes() + " "
                                + myRegList[i].name + " " + hospitalName
                                + "(門診)", myRegList[i].hospitalName);
            }
        } catch (Exception e) {
            Log.d("Exception=", e.getMessage());
        }

    }

    private void getData() {
        myWebServices = new CCallWebServices();
        // 顯示讀取中的對話框
        myDialog = ProgressDialog.show(this, "",
                getString(R.string.loading), true);

        // Network and database work runs off the main thread; results go back only through handler
        // messages.
        new Thread() {
            public void run() {
                String tmpBirthday = Birthday;

                int ret = CCallWebServices.GETPATIENT(hospitalID, credentials,
                        IDType, tmpBirthday, tmpBirthday);
                // A return of -1 from GETPATIENT is treated as offline and stops before the
                // registration query.
                if (ret == -1) {
                    handler.sendEmptyMessage(offLine);
                    return;
                }
                PatNumber = CCallWebServices.patNumber;

                myRegList = myWebServices.queryRegistration(hospitalID,
                        strisFirst, credentials, IDType, tmpBirthday, strPassword);
                // A non-empty strErrorID takes precedence over checking the list contents.
                if (!myWebServices.strErrorID.equals("")) {
                    handler.sendEmptyMessage(getDataFail);
                } else if (myRegList == null || myRegList.length == 0) {
                    handler.sendEmptyMessage(getZeroData);

                } else {
                    // 比對已存的掛號記錄
                    doQueryPat();
                }

            }
        }.start();
    }

    /**
     * Built when the activity object is constructed on the main thread, so handleMessage runs on
     * the UI thread even though the worker sends the messages.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }

            // This local builder shadows the progress-dialog field of the same name and is handed
            // to showErrorMessage.
            AlertDialog.Builder myDialog = new AlertDialog.Builder(
                    M04_i24_Reg_Query_List.this);

            // 依結果處理
            switch (msg.what) {
            // 取得資料為0
            case getZeroData:
                // With no records, Err01 is shown and the method returns without touching the
                // list.
                CCommon.showErrorMessage(getApplicationContext(), "Err01", "",
                        myDialog);
                return;

            // 取得資料失敗
            case getDataFail: {
                // Sends the service's error message back as the activity result and closes this
                // screen; setResult only reaches a caller that used startActivityForResult. When
                // strErrorID is empty, control falls to break and the list is built.
                if (!myWebServices.strErrorID.equals("")) {
                    Intent intent = new Intent(M04_i24_Reg_Query_List.this,
                            M04_i07_Reg_Query.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("errMsg", myWebServices.strErrMsg);

                    intent.putExtras(bundle);
                    M04_i24_Reg_Query_List.this.setResult(RESULT_OK, intent);
                    M04_i24_Reg_Query_List.this.finish();
                    return;
                }
            }
                break;

            case offLine:
                // Offline case: Err02 is shown and the list is left as it was.
                CCommon.showErrorMessage(getApplicationContext(), "Err02", "",
                        myDialog);
                return;

            case queryPatIsZero: {

                // regAutoSave：是否自動記錄最近預約掛號記錄
                SharedPreferences settings = M04_i24_Reg_Query_List.this
                        .getSharedPreferences("USERDATA", 0);
                String strTmp = "";
                strTmp = settings.getString("regAutoSave", "N");
                if ("Y".equals(strTmp))
                    saveRecord();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            M04_i24_Reg_Query_List.this);
                    builder.setMessage(getResources().getString(
                            R.string.AddToRecRecord));
                    builder.setPositiveButton(getResources().getString(
                            R.string.yes),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    saveRecord();
                                }
                            });
                    builder.setNegativeButton(R.string.no,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Choosing no saves nothing; the add-family check below has
                                    // already run by then.
                                    return;
                                }
                            });

                    builder.create();
                    builder.show();
                }
            }
            // 接著檢查是否加入家人

            case queryPatExist:
                // 比對家人資料中是否已有此身分
                if (checkNoSameDataInMyFamily()) {
                    // Reached for queryPatExist and, because the queryPatIsZero block has no
                    // break, for queryPatIsZero as well; the family prompt appears only when no
                    // matching Family row exists.
                    mDialog = new DialogHelper(context);
                    mDialog.creat(R.string.ask_add_family, yes, null);
                }
                // Both record-check codes continue to the list display below.
                break;

            default:
                break;
            }

            // 列表顯示 Begin----------------------------------
            TextView text_qtyHint = (TextView) findViewById(R.id.txt_m04i24_recordcount);
            // The count hint is always hidden; the count is written into the user-name header
            // instead.
            text_qtyHint.setVisibility(View.GONE);
            // The list is hidden while the adapter is replaced and shown again after calendar
            // events are added.
            myListView.setVisibility(View.GONE);
            TextView txt_userName = (TextView) findViewById(R.id.txt_m04i24_username);
            // 姓名
            txt_userName.setText(getString(R.string.yourBookList));

            // A new adapter is made on each message; it reads myRegList when rows are drawn.
            MyAdapter adapter = M04_i24_Reg_Query_List.this.new MyAdapter(
                    M04_i24_Reg_Query_List.this);

            myListView.setAdapter(adapter);
            Log.d("@@@@", "count=" + myListView.getCount());
            addListToEvent();
            myListView.setVisibility(View.VISIBLE);
            // 設定列表中「有xxx筆符合資料」的提示
            String name = "";
            // An empty or missing user name switches to the first-time header, which shows the
            // first five characters of credentials; credentials must therefore be at least five
            // characters long. For example, "ABCDEFGH" with 3 records gives FirstTimeReg +
            // "ABCDE... " + YouHave + " 3 " + RegRecs + "：".
            if (myWebServices.strUserName != null
                    && !myWebServices.strUserName.equals(""))
                name = myWebServices.strUserName;
            if (name.equals(""))
                txt_userName
                        .setText(getResources().getString(
                                R.string.FirstTimeReg)
                                + credentials.toString().substring(0, 5)
                                + "... "
                                + getResources().getString(
                                        R.string.YouHave)
                                + " "
                                + Integer.toString(myRegList.length)
                                + " "
                                + getResources().getString(
                                        R.string.RegRecs) + "：");
            else
                txt_userName.setText(name
                        + " "
                        + getResources().getString(R.string.YouHave)
                        + " "
                        + Integer.toString(myRegList.length)
                        + " "
                        + getResources().getString(R.string.RegRecs) + "：");

            // 列表顯示 End--------------------------------------
        }
    };

    /**
     * Rows are identified only by position: getItem returns null and getItemId returns 0.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // 取得list總數
            return myRegList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * The ViewHolder is stored as the row's tag so recycled rows skip the findViewById calls.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // 引用ListView Item
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m04_i24_qry_reg_list_item,
                        null);
                holder = new ViewHolder();
                holder.txtDate = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_date);
                holder.txtNoon = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_noonType);
                holder.txtDoctor = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_doctor);
                holder.txtConType = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_consultType);
                holder.txtSeq = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_seq);
                holder.imgAlarm = (ImageView) convertView
                        .findViewById(R.id.img_m04i24_notices);
                holder.txtLocation = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_location);
                holder.txtDiv = (TextView) convertView
                        .findViewById(R.id.txt_m04i24_item_div);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String tmpValue = "";

            // 取得時段資訊
            String[] noonTypes = getResources().getStringArray(
                    R.array.noonTypes);

            // 將日期格式化
            tmpValue = CCommon.dateFormat(getApplicationContext(),
                    myRegList[position].OPDDate, "yyyy/MM/dd", 5)
                    + " " + noonTypes[(Integer
                            .valueOf(myRegList[position].OPDTimeID))];

            holder.txtDate.setText(tmpValue);
            // 院別
            holder.txtNoon.setText(myRegList[position].hospitalName);
            // 醫生名稱
            holder.txtDoctor.setText(myRegList[position].doctorCName);
            // 門診類別
            holder.txtConType.setText(myRegList[position].roomCName);
            holder.txtSeq.setText(myRegList[position].regNumber);
            holder.txtDiv.setText(myRegList[position].divName);
            holder.txtLocation.setText(myRegList[position].roomLocation);

            // 有設定提醒時顯示鬧鐘圖示
            Cursor cursor = db
                    .rawQuery(
                            "select date_notification from Notification where  hospitalID = ?"
                                    + "  and  regCode= ? ",
                            new String[] {
                                    String.valueOf(myRegList[position].hospitalId),
                                    String.valueOf(myRegList[position].regCode) });

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                holder.imgAlarm.setVisibility(View.VISIBLE);
            } else
                holder.imgAlarm.setVisibility(View.GONE);
            // Closed on every path so recycled rows do not leak cursors.
            if (cursor != null)
                cursor.close();

            return convertView;
        }
    }

    private String getId() {
        if (myRegList != null && !myRegList[0].idNumber.equals(""))
            id = myRegList[0].idNumber;

        if (id.length() == 10)
            return id.toUpperCase();
        return myRegList[0].idNumber.toUpperCase();
    }

    // 計算尚未存入記錄的掛號筆數
    private void doQueryPat() {
        // Runs on the worker thread. For each record, it counts REG_RECORD rows matching hospital,
        // OPDSECTION as DEPTCODE, OPDDate, doctorId and PatNumber, and counts the records with
        // none. For example, 3 records with 2 already stored gives noSave=1 and sends
        // queryPatIsZero.
        Cursor cursor;
        int noSave = 0;
        String sql;
        for (int i = 0; i < myRegList.length; i++) {
            sql = "Select count(*) RecCount FROM REG_RECORD WHERE HOSPITAL=?"
                    + " AND DEPTCODE=? AND DATE=? AND DOCTORID=? "
                    + "AND PATNUMBER=? ";
            // String.valueOf turns a null field into the text "null", the same text saveRecord
            // stores, so lookups and inserts stay consistent.
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(myRegList[i].hospitalId),
                    String.valueOf(myRegList[i].OPDSECTION),
                    String.valueOf(myRegList[i].OPDDate),
                    String.valueOf(myRegList[i].doctorId),
                    String.valueOf(PatNumber) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndex("RecCount")) == 0) {
                    noSave++;
                }
            }
            if (cursor != null)
                cursor.close();
        }
        if (noSave != 0)
            handler.sendEmptyMessage(queryPatIsZero);
        else
            handler.sendEmptyMessage(queryPatExist);
    };

    /**
     * Runs on the UI thread, either directly from the handler or from the yes button of the save
     * prompt.
     */
    private void saveRecord() {
        Cursor cursor;
        String sql;
        String isFirst = "N";
        // Because a null PatNumber concatenates to "null", isFirst becomes "Y" only when PatNumber
        // is an empty string.
        if (("" + PatNumber).equals(""))
            isFirst = "Y";
        for (int i = 0; i < myRegList.length; i++) {

            // Uses the same duplicate check as doQueryPat, so exactly the records counted as
            // unsaved there are inserted, and a repeated call inserts nothing.
            sql = "Select count(*) RecCount FROM REG_RECORD WHERE HOSPITAL=?"
                    + " AND DEPTCODE=? AND DATE=? AND DOCTORID=? "
                    + "AND PATNUMBER=? ";
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(myRegList[i].hospitalId),
                    String.valueOf(myRegList[i].OPDSECTION),
                    String.valueOf(myRegList[i].OPDDate),
                    String.valueOf(myRegList[i].doctorId),
                    String.valueOf(PatNumber) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndex("RecCount")) == 0) {
                    sql = "INSERT INTO REG_RECORD "
                            + "(HOSPITAL,DEPTCODE,DEPTNAME,DATE,DOCTOR,DOCTORID,"
                            + "IDNAMBER,BIRTHDAY,PASSWORD,OPDTIMEID,USERNAME,IDTYPE "
                            + ",DEPTCODE_QRY ,PATNUMBER ,ISFIRST )"
                            + " VALUES ";

                    // There are 15 columns but 13 placeholders: PASSWORD is stored empty and
                    // IDTYPE as '0'; IDNAMBER and PATNUMBER both get PatNumber, and DEPTCODE_QRY
                    // repeats OPDSECTION.
                    sql += "(?,?,?,?,?,?,?,?,'',?,?,'0',?,?,?) ";
                    db.execSQL(sql, new Object[] {
                            String.valueOf(myRegList[i].hospitalId),
                            String.valueOf(myRegList[i].OPDSECTION),
                            String.valueOf(myRegList[i].divName),
                            String.valueOf(myRegList[i].OPDDate),
                            String.valueOf(myRegList[i].doctorCName),
                            String.valueOf(myRegList[i].doctorId),
                            String.valueOf(PatNumber),
                            String.valueOf(Birthday),
                            String.valueOf(myRegList[i].OPDTimeID),
                            String.valueOf(myRegList[i].name),
                            String.valueOf(myRegList[i].OPDSECTION),
                            String.valueOf(PatNumber),
                            isFirst });
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

    // 確認加入家人
    private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Inserts first, then reuses the DialogHelper created in the handler to show the
            // success message.
            addFamily();
            mDialog.creat(R.string.add_family_success, null);
        }
    };

    /**
     * Takes the name from the first record and stores IDType minus one as IDTYPE. Type 0 (IDType
     * "1") puts the identifier in PATIENT_NUMBER and any other type puts it in ID; for example,
     * IDType "2" stores an upper-cased id in ID.
     */
    private void addFamily() {
        ContentValues values = new ContentValues();
        values.put(FamilyTableColumn.NAME.getName(), myRegList[0].name);
        values.put(FamilyTableColumn.BIRTHDAY.getName(), Birthday);
        int idtype = Integer.valueOf(IDType) - 1;
        if (idtype == 0) {
            values.put(FamilyTableColumn.PATIENT_NUMBER.getName(), getID());
        } else {
            values.put(FamilyTableColumn.ID.getName(), getID());
        }
        values.put(FamilyTableColumn.IDTYPE.getName(),
                Integer.valueOf(IDType) - 1);
        db.insert("Family", null, values);
    }

    /**
     * Upper-cases only for IDType "2", so "a123" becomes "A123"; other types return the IDNumber
     * extra unchanged, not credentials.
     */
    private String getID() {
        if (IDType != null) {
            if (IDType.equals("2"))
                return id.toUpperCase();
        }
        return id;
    }

    // 家人資料中沒有相同身分時回傳 true
    private boolean checkNoSameDataInMyFamily() {
        // An empty identifier returns false, so no add-family prompt is shown.
        String id = getID();
        if (id.equals(""))
            return false;
        String subCondition = FamilyTableColumn.ID.getName() + "=?";
        // Chooses the same column that addFamily writes to: PATIENT_NUMBER for IDType "1" and ID
        // otherwise.
        if (IDType.equals("1"))
            subCondition = FamilyTableColumn.PATIENT_NUMBER.getName() + "=?";

        // COLLATE NOCASE makes "a123" and "A123" match, and IDTYPE is compared with IDType minus
        // one, as addFamily stores it.
        String strSql = "SELECT " + FamilyTableColumn.ID.getName()
                + " FROM Family WHERE " + subCondition + " COLLATE NOCASE AND "
                + FamilyTableColumn.IDTYPE.getName() + "=?";
        Cursor cursor = db.rawQuery(strSql, new String[] { id,
                String.valueOf(Integer.valueOf(IDType) - 1) });
        int count = cursor.getCount();
        cursor.close();
        if (count == 0)
            return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        // This local id shadows the field of the same name.
        int id = v.getId();
        switch (id) {
        case R.id.btn_back_home:
            // Every activity registered through FinishActivity, this one included, closes on this
            // broadcast.
            Intent i = new Intent(FinishActivity.FINISH_ACTIVITY);
            sendBroadcast(i);
            break;
        case R.id.btn_m04i24_back:
            // Back closes only this screen and sets no result.
            this.finish();
            break;
        default:
            break;
        }
    }
}
