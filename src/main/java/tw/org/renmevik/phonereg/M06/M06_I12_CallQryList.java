/*
 * Shows, for one department of a hospital, each doctor's current call number, waiting count and
 * memo for a clinic session, fetched from a web service into a list. onCreate reads the hospital
 * and department from the launching intent, checks the session radio that matches the current time
 * against per-hospital start times, and schedules a repeating refresh. getSeqs is the one loading
 * path: a worker thread fills myCOPDSeqList, then a Handler on the main thread rebinds the list,
 * restores the scroll position and reports errors. Each row's button opens the registration screen
 * prefilled with that doctor.
 */
package tw.org.renmevik.phonereg.M06;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.M00_I03_Notices;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M06.BaseClass.COPDSeq;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M06_I12_CallQryList extends Activity implements View.OnClickListener {
    private String DeptCode;
    private String DeptNameCHT;
    private Button btnSeqBack;
    private Button btnUpdateSeq;
    private Button btnBackHome;
    private ListView myListView;
    /**
     * Written by the worker thread in getSeqs and read by MyAdapter and goRegister; list row i
     * shows element i.
     */
    private COPDSeq[] myCOPDSeqList;
    private ArrayList<HashMap<String, String>> mylist;
    private String hospitalID;
    private String hospitalName;
    private SimpleAdapter adapter;
    private ProgressDialog myDialog;
    /**
     * Refresh period in milliseconds: 300000 ms is 5 minutes.
     */
    public static final int REFRESH_TIME = 300000;
    /**
     * "Y" tells the reply handler in getSeqs to scroll back to iviewedposition; getSeqs sets it to
     * "Y" at the start of every load.
     */
    private String strKeepScroll;
    /**
     * First visible row, captured just before each reload so the reply handler can return to it.
     */
    private int iviewedposition=0;
    private Button btnNotice;
    /**
     * Notice text from the latest web-service reply, handed to the notice screen; empty until the
     * first reply arrives.
     */
    private String strNotice;
    public RadioGroup myRadioGroup;
    public RadioButton rNoonType1;
    public RadioButton rNoonType2;
    public RadioButton rNoonType3;
    public RadioButton rNoonType4;
    /**
     * True only while onCreate checks the initial radio, so the change listener does not start a
     * load then; the first load comes from onResume.
     */
    private boolean isActivityCreate;
    /**
     * Registers for the FINISH_ACTIVITY broadcast in onCreate and is unregistered in onDestroy.
     */
    FinishActivity fActivity;

    /**
     * Created on the main thread, so the refresh runnable it posts runs there and may call
     * getSeqs, which touches views.
     */
    private Handler refreshHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m06_i12_call_qry_list);
        strNotice = "";
        // The launching intent must carry extras with "hospital", "DeptCode", "DeptNameCHT" and
        // "hospitalName"; getExtras returns null when there are none.
        Bundle b = this.getIntent().getExtras();
        hospitalID = b.getString("hospital"); // hospitalID
        DeptCode = b.getString("DeptCode");
        DeptNameCHT = b.getString("DeptNameCHT");
        hospitalName = b.getString("hospitalName");

        TextView mTitle;
        mTitle = (TextView) findViewById(R.id.txtQryCallDeptTitle);
        mTitle.setText(DeptNameCHT);

        btnUpdateSeq = (Button) findViewById(R.id.btnUpdateSeq);
        btnSeqBack = (Button) findViewById(R.id.btnSeqBack);
        btnSeqBack.setOnClickListener(this);

        btnBackHome = (Button) findViewById(R.id.btn_back_home);
        btnBackHome.setOnClickListener(this);

        btnUpdateSeq.setOnClickListener(this);

        btnNotice = (Button) findViewById(R.id.btn_m06i12_notices);
        btnNotice.setOnClickListener(this);

        //radio
        myRadioGroup = (RadioGroup) this.findViewById(R.id.rgNoonTypes);
        rNoonType1 = (RadioButton) this.findViewById(R.id.rNoonType1);
        rNoonType2 = (RadioButton) this.findViewById(R.id.rNoonType2);
        rNoonType3 = (RadioButton) this.findViewById(R.id.rNoonType3);
        myRadioGroup.setOnCheckedChangeListener(myChangeRadio);

        myListView = (ListView) findViewById(R.id.lstCurrSeq);

        //取得目前是上下午
        strKeepScroll="N";
        Calendar myCal = Calendar.getInstance();
        // Encodes the time as an HHMM integer so it compares directly with the start times in
        // resources; for example 14:05 gives 14 * 100 + 5 = 1405.
        int noon = Integer.valueOf(myCal.get(Calendar.HOUR_OF_DAY)) * 100 + Integer.valueOf(myCal.get(Calendar.MINUTE));

        isActivityCreate = true;
        int type1start = 0;
        int type1end = 0;
        int type2start = 0;
        int type3start = 0;
        String[] strT1Time = new String[0];
        // Finds the position of hospitalID in the hospital_id array and loads the matching
        // noon_time_start_N array; positions 0 to 11 have a case.
        String[] hId = getResources().getStringArray(R.array.hospital_id);
        for (int j = 0; j < hId.length; j++) {
            if (hId[j].equals(hospitalID)) {
                switch (j) {
                    case 0:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_0);
                        break;
                    case 1:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_1);
                        break;
                    case 2:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_2);
                        break;
                    case 3:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_3);
                        break;
                    case 4:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_4);
                        break;
                    case 5:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_5);
                        break;
                    case 6:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_6);
                        break;
                    case 7:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_7);
                        break;
                    case 8:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_8);
                        break;
                    case 9:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_9);
                        break;
                    case 10:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_10);
                        break;
                    case 11:
                        strT1Time = getResources().getStringArray(R.array.noon_time_start_11);
                        break;
                }
            }
        }
        // The resource array holds four HHMM values; only the starts at indices 2 and 3 decide
        // which session is checked.
        type1start = Integer.valueOf(strT1Time[0]);
        type1end = Integer.valueOf(strT1Time[1]);
        type2start = Integer.valueOf(strT1Time[2]);
        type3start = Integer.valueOf(strT1Time[3]);
        // Checks the latest session whose start has passed; with type2start 1330 and type3start
        // 1730, a time of 1405 checks session 2, and any time before type2start, early morning
        // included, checks session 1.
        if (noon >= (type3start)) {
            myRadioGroup.check(rNoonType3.getId());
        } else if (noon >= (type2start)) {
            myRadioGroup.check(rNoonType2.getId());
        } else {
            myRadioGroup.check(rNoonType1.getId());
        }
        // Cleared after the initial check so later user changes of the radio trigger a reload.
        isActivityCreate = false;
        // The first timed refresh fires 5 minutes after creation; the runnable then posts itself
        // again.
        refreshHandler.postDelayed(runnable, REFRESH_TIME);

        fActivity = new FinishActivity(this, this);
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }

    /**
     * Reloads, then posts itself again, so refreshing repeats every REFRESH_TIME until onDestroy
     * removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getSeqs();
            refreshHandler.postDelayed(this, REFRESH_TIME);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first display after onCreate, so this
        // is where the list is first loaded.
        getSeqs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fActivity.unregistBroad();
        // Removing the pending runnable stops the refresh loop; otherwise it would keep reloading
        // into a destroyed screen.
        refreshHandler.removeCallbacks(runnable);
    }

    /**
     * A user change of session reloads the list for the newly checked session through getSeqs.
     */
    private RadioGroup.OnCheckedChangeListener myChangeRadio = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            if(!isActivityCreate){
                strKeepScroll = "N";
                getSeqs();
            }

        }
    };

    //	取得序號按鈕
    public void onClick(View view) {
        // Update reloads now, back closes only this screen, home sends the FINISH_ACTIVITY
        // broadcast this screen registered for in onCreate, and the notices button opens the
        // notice text.
        switch (view.getId()) {
            case R.id.btnUpdateSeq:
                getSeqs();
                break;
            case R.id.btnSeqBack:
                finish();
                break;
            case R.id.btn_back_home:
                sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
                break;
            case R.id.btn_m06i12_notices:
                showNotice();
                break;
            default:
                break;
        }
    }

    /**
     * Passes strNotice under "Message"; before the first reply this is the empty string set in
     * onCreate.
     */
    private void showNotice() {
        Bundle mBundle = new Bundle();
        Intent intent = new Intent(this, M00_I03_Notices.class);

        mBundle.putString("Message", strNotice);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Saves the scroll position, shows a modal progress dialog, and fetches on a worker thread;
     * the reply handler closes the dialog on every path. The session code is taken from the radio
     * at fetch time.
     */
    public void getSeqs() {
        strKeepScroll = "Y";
        iviewedposition = myListView.getFirstVisiblePosition();
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M06_I12_CallQryList.this, "",
                getString(R.string.loading), true);
        // Created inside getSeqs, which runs on the main thread, so handleMessage runs there and
        // may update views.
        final Handler handler2 = new Handler() {
            public void handleMessage(Message msg) {
                myListView.setVisibility(View.VISIBLE);
                myListView.setAdapter(adapter);
                myListView.setTextFilterEnabled(true);
                strNotice = myWebServices.strNotices;
                TextView myText = (TextView) findViewById(R.id.txtDateNow);
                Date thisMonth = new Date();
                // The "kk" pattern prints hours 1 to 24, so a refresh at midnight shows 24:00
                // rather than 00:00.
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy/MM/dd kk:mm");
                myText.setText(sfd.format(thisMonth));

                // A new adapter is built from the freshly fetched myCOPDSeqList on every reply, so
                // the rows always match the latest data.
                MyAdapter mAdapter = new MyAdapter(M06_I12_CallQryList.this);
                myListView.setAdapter(mAdapter);
                switch (0) {
                    case 0:
                        // Returns to the row that was first visible before the reload instead of
                        // jumping to the top.
                        if (strKeepScroll.equals("Y")) {
                            myListView.setSelection(iviewedposition);
                        }

                        break;
                    default:
                        break;
                }
                // An empty error ID or "Err05" counts as success; any other error closes the
                // dialog, shows the message through CCommon and returns before the empty-list
                // check.
                if (myWebServices.strErrorID.equals("")
                        || myWebServices.strErrorID.equals("Err05")) {
                    myDialog.dismiss();
                } else {

                    myDialog.dismiss();
                    AlertDialog.Builder dialog2;
                    dialog2 = new AlertDialog.Builder(M06_I12_CallQryList.this);
                    CCommon.showErrorMessage(getApplicationContext(),
                            myWebServices.strErrorID, myWebServices.strErrMsg, dialog2);
                    return;
                }
                // A successful reply with no rows shows the "Err01" message.
                if (myCOPDSeqList.length == 0) {
                    AlertDialog.Builder dialog;
                    dialog = new AlertDialog.Builder(M06_I12_CallQryList.this);
                    CCommon.showErrorMessage(getApplicationContext(), "Err01",
                            "", dialog);
                }
                myDialog.dismiss();
            }
        };
        // The web call blocks, so it runs off the main thread; it stores its result in the field
        // and then sends message 0, whose content the handler ignores.
        new Thread() {
            public void run() {
                // 取得各科別各醫生目前看診號碼
                // 是否已看,目前號碼，叫號筆數
                myCOPDSeqList = myWebServices
                        .getCOPDSeqList(hospitalID, getNoonTypeID(),
                                DeptCode);
                handler2.sendEmptyMessage(0);
            }
        }.start();

    }

    /**
     * Turns the checked session radio into the code sent to the web service: type 1 gives "1",
     * type 2 gives "2", type 3 gives "3".
     */
    private String getNoonTypeID() {
        if (myRadioGroup.getCheckedRadioButtonId() == rNoonType1.getId()) {
            return "1";
        } else if (myRadioGroup.getCheckedRadioButtonId() == rNoonType2.getId()) {
            return "2";
        } else if (myRadioGroup.getCheckedRadioButtonId() == rNoonType3.getId()) {
            return "3";
        } else if (myRadioGroup.getCheckedRadioButtonId() == rNoonType4.getId()) {
            return "3";
        } else {
            return "0";
        }

    }

    /**
     * Opens registration in quick mode ("isQuick" is "Y") with this department and the tapped
     * row's doctor; the date, time, room and patient fields are sent as empty strings.
     */
    private void goRegister(int position) {
        Bundle mBundle = new Bundle();
        Intent intent;
        mBundle.putString("hospitalID", hospitalID);
        mBundle.putString("hospitalName", hospitalName);
        mBundle.putString("divID", DeptCode);
        mBundle.putString("divCName", DeptNameCHT);
        mBundle.putString("doctorCName", myCOPDSeqList[position].Doctor);
        mBundle.putString("doctorID", myCOPDSeqList[position].DoctorID);
        mBundle.putString("OPDDate", "");
        mBundle.putString("OPDTimeID", "");
        mBundle.putString("roomCName", "");
        mBundle.putString("roomID", "");
        mBundle.putString("memo", "");
        mBundle.putString("subDoctorID", "");
        mBundle.putString("BIRTHDAY", "");
        mBundle.putString("IDNAMBER", "");
        mBundle.putString("isQuick", "Y");


        intent = new Intent(this, M03_I16_Reg_Register.class);

        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * 自定义控件集合
     */
    public final class ViewHolder {
        TextView txtDept;
        TextView txtDoctor;
        TextView txtCurSn;
        TextView txtWaitCn;
        TextView txtMemo;
        TextView txtLocation;
        Button btnReg;

    }

    /**
     * 继承BaseAdapter实现自定义适配器
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * 构造函数 ，传入上下文
         *
         * @param context 上下文
         */
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return myCOPDSeqList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates only when no recycled view is given, but always rebinds every text and the
         * button listener, because a recycled row may have shown another doctor.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m06_i12_seq_query_item, null);

                holder = new ViewHolder();


                holder.txtDept = (TextView) convertView
                        .findViewById(R.id.txtRealDeptNameCHT);
                holder.txtLocation = (TextView) convertView.findViewById(R.id.txt_m06i12_seqitem_location);
                holder.txtDoctor = (TextView) convertView
                        .findViewById(R.id.txtDoctor);
                holder.txtCurSn = (TextView) convertView
                        .findViewById(R.id.txtCallSeq);
                holder.txtWaitCn = (TextView) convertView
                        .findViewById(R.id.txt_m06i12_seqitem_waitcnt);
                holder.txtMemo = (TextView) convertView
                        .findViewById(R.id.txt_m06i01_memo2);
                holder.btnReg = (Button) convertView.findViewById(R.id.btn_m06i12_reg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtDept
                    .setText(myCOPDSeqList[position].DeptNameCHT);
            holder.txtLocation.setText(myCOPDSeqList[position].location);
            holder.txtDoctor.setText(myCOPDSeqList[position].Doctor);
            holder.txtCurSn.setText(myCOPDSeqList[position].CurrentSeq);
            holder.txtWaitCn.setText(myCOPDSeqList[position].WairCnt);
            holder.txtMemo.setText(myCOPDSeqList[position].memo);
            // A new listener on each bind captures the row's current position, so a tap opens
            // registration for the doctor now shown.
            holder.btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goRegister(position);
                }
            });
            return convertView;
        }

    }
}
