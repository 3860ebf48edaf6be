/*
 * Shows the current calling status of exam rooms, either for a whole department or for one
 * patient's own registrations, depending on the query type passed in the launching intent.
 * onCreate reads the intent extras, wires the refresh button and time-slot tabs, then starts a
 * fetch. Each fetch calls a web service on a background thread, stores the rows in theExamRoomOpd
 * and signals a Handler created on the UI thread. That handler either shows an error or no-data
 * dialog or rebuilds one tab per time slot found in the data. Selecting a tab copies the matching
 * rows into theExamRoomOpdFilter, which is the list the adapter renders.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;

import tw.org.renmevik.phonereg.M30_ExamStatus.Common.CM30Base;
import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CDept4WSITC02;
import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CExamRoomOpd;
import tw.org.renmevik.phonereg.M30_ExamStatus.WebServices.CWSITC09_DeptExamRoomOpd;
import tw.org.renmevik.phonereg.M30_ExamStatus.WebServices.CWSITC10_PatientExamOpd;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * 看診看板，含看科別、掛號資料
 */
public class CM30I02_ExamRoomStatus extends CM30Base {

    /**
     * Holds "DEPT" or "USER" from the intent; getData, the fetch choice and the adapter's
     * registration-number column all branch on it.
     */
    private String theQryType = "";//QryType
    private String strIDType = "";//USER 查詢用
    private String strID = "";//USER 查詢用
    private String strBirthday = "";//USER 查詢用

    /**
     * Set only for a DEPT query whose extras contain "theDept"; its deptID is sent to the
     * department web service.
     */
    private CDept4WSITC02   theDept;
    /**
     * Replaced as a whole by the background thread on every fetch; read on the UI thread only
     * after the handler is signalled.
     */
    private ArrayList<CExamRoomOpd> theExamRoomOpd;
    /**
     * Rebuilt on every tab selection; the adapter's count, items and rows all come from this list,
     * not from theExamRoomOpd.
     */
    private ArrayList<CExamRoomOpd> theExamRoomOpdFilter;

    private ListView theRoomCelledList;
    MyRoomOpdAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState  ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m30i02_activity_exam_status);
        mAdapter = new MyRoomOpdAdapter(this);

        // Extras must be read before getData, because the fetch branch depends on theQryType.
        // initUI must run before getData, because getData and the later filtering use views it
        // looks up.
        this.getBundleData();
        this.initUI();
        this.getData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        Button btn = (Button)findViewById(R.id.btn_m30i02_update);
        // Refresh repeats the full fetch, so the tabs are removed and rebuilt from the new data
        // rather than just re-filtered.
        btn.setOnClickListener(view -> {
            getData();
        });

        this.bindTabLayoutRelate();
        this.theRoomCelledList = (ListView)findViewById(R.id.lv_m30i02_room_list);

    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        //取得傳入的查詢條件
        Bundle bundle = this.getIntent().getExtras();
        this.theQryType = bundle.getString("qryType", "");
        // If the type is neither "DEPT" nor "USER", all query fields stay empty and getData starts
        // no fetch.
        if (this.theQryType.equals("DEPT")) {
            if (bundle.containsKey("theDept"))
                this.theDept = (CDept4WSITC02) bundle.getSerializable("theDept");
            else
                return;
        } else if (this.theQryType.equals("USER")) {
            if (bundle.containsKey("strIDType"))
                this.strIDType = bundle.getString("strIDType");
            if (bundle.containsKey("strID"))
                this.strID = bundle.getString("strID");
            if (bundle.containsKey("strBirthday"))
                this.strBirthday = bundle.getString("strBirthday");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData(){
        if (this.theQryType.equals("DEPT"))
            this.getWSDeptOpd(this.theDept);
        else if (this.theQryType.equals("USER"))
            this.getWSUserOpd(this.strIDType, this.strID, this.strBirthday);

        //查詢日期
        TextView lbl = (TextView)findViewById(R.id.lbl_m30i02_dt_query);
        // The stamp is written when the request starts, not when it finishes, because the fetch
        // above runs asynchronously.
        lbl.setText(CCommonAPI.dateFormat(new Date(),"yyyy/MM/dd HH:mm"));

    }
    /**
     * 用tabLayout 篩選資料
     */
    private void filterNoonData(){

        CCommonAPI.DLog("filterNoonData","in");
        //取得時段選單
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs_m30i02_select_noon);
        //取得被點選到的
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText();
        getString(R.string.m30i02_noon_name_4) ;

        //取得被點選到的時段代碼，其餘皆視為 "4"
        String strNoon = String.valueOf(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()).equals(getString(R.string.m30i02_noon_name_3)) ? "3" : "4";
        if (String.valueOf(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()).equals(getString(R.string.m30i02_noon_name_2))) { strNoon = "2"; }
        if (String.valueOf(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()).equals(getString(R.string.m30i02_noon_name_1))) { strNoon = "1"; }
        if (String.valueOf(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()).equals(getString(R.string.m30i02_noon_name_0))) { strNoon = "0"; }

        //建立篩選清單
        this.theExamRoomOpdFilter = new ArrayList<>();

        // Keeps only rows whose opdTimeID equals the selected code exactly, so rows with a code
        // outside "0" to "4" never appear under any tab.
        for (int i=0; i<this.theExamRoomOpd.size(); i++) {
            CExamRoomOpd ro = this.theExamRoomOpd.get(i);

            if (ro.opdTimeID.equals(strNoon)) {
                this.theExamRoomOpdFilter.add(ro);
            }
        }

        CCommonAPI.DLog("filter",String.valueOf(this.theExamRoomOpdFilter.size()));
        //診間清單
        this.theRoomCelledList.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();

    }

    /**
     * 綁定tabLayout相關
     */
    private void bindTabLayoutRelate() {
        //時段選單
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs_m30i02_select_noon);
        // Only a new selection triggers filtering; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                filterNoonData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 檢查tabLayout有幾個按鈕
     * 依資料中出現的時段建立按鈕
     */
    private void procNoonButton() {

        TabLayout tabLayout = (TabLayout)this.findViewById(R.id.tabs_m30i02_select_noon);

        // Old tabs are removed first so a refresh does not stack duplicates.
        tabLayout.removeAllTabs();

        boolean flag0 = false;
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        // Records which slot codes occur at least once. Repeated codes collapse to a single flag,
        // and tabs are then added in the fixed order 0 to 4, whatever the row order. For example,
        // codes "3","1","3" give two tabs, slot 1 then slot 3.
        for (int i = 0; i < this.theExamRoomOpd.size(); i++) {
            CExamRoomOpd ro = this.theExamRoomOpd.get(i);
            if (ro.opdTimeID.equals("0")) { flag0 = true; };
            if (ro.opdTimeID.equals("1")) { flag1 = true; };
            if (ro.opdTimeID.equals("2")) { flag2 = true; };
            if (ro.opdTimeID.equals("3")) { flag3 = true; };
            if (ro.opdTimeID.equals("4")) { flag4 = true; };
        }

        if (flag0) { tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.m30i02_noon_name_0))); }
        if (flag1) { tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.m30i02_noon_name_1))); }
        if (flag2) { tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.m30i02_noon_name_2))); }
        if (flag3) { tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.m30i02_noon_name_3))); }
        if (flag4) { tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.m30i02_noon_name_4))); }

        tabLayout.setSelectedTabIndicator(0);
        // Filters once for whichever tab is now selected, so the list is filled right after the
        // tabs are rebuilt.
        this.filterNoonData();
    }

    /******************
     * 呼叫 WS的方法
     ******************/

    private void getWSDeptOpd(CDept4WSITC02 theDept) {
        // The progress dialog is shown before the thread starts and is dismissed when the handler
        // receives the completion message.
        myDialog = ProgressDialog.show(this, "", "[WS030002]" + getString(R.string.loading), true);

        // Created on the UI thread, so handleMessage runs there and may touch views after the
        // background call completes.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                // The web service class reports failure through its static strErrMsg. A non-empty
                // value shows that message and leaves the screen through showMessageDlgAndBack.
                if (!CWSITC09_DeptExamRoomOpd.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM30I02_ExamRoomStatus.this,
                            "",
                            CWSITC09_DeptExamRoomOpd.strErrMsg);
                    return;
                }

                // An empty result shows the no-data message tagged WS030002 and leaves the screen
                // instead of building tabs.
                if (theExamRoomOpd.size() == 0) {
                    CCommonAPI.showMessageDlgAndBack(CM30I02_ExamRoomStatus.this,
                            "",
                            "[WS030002]\n" + getString(R.string.common_no_data));
                    return;
                }

                procNoonButton();

            }
        };

        new Thread() {
            @Override
            public void run() {
                //呼叫 WS 取得科別診間資料
                theExamRoomOpd = CWSITC09_DeptExamRoomOpd.getWSExamRoomOpd(
                        CM999I01_MainMenu.theHospitalNow.hospital_id,
                        theDept.deptID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void getWSUserOpd(String strIDType, String strID, String strBirthday) {
        CCommonAPI.DLog("strIDType", strIDType);

        myDialog = ProgressDialog.show(this, "", "[WS030002]" + getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // Same error path as the department fetch, but it reads the patient web service's
                // static error message.
                if (!CWSITC10_PatientExamOpd.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM30I02_ExamRoomStatus.this,
                                    "",
                                    CWSITC10_PatientExamOpd.strErrMsg);
                    return;
                }
                // The no-data message here is tagged WS030003, while the loading dialog above
                // still shows WS030002.
                if (theExamRoomOpd.size() == 0) {
                    CCommonAPI.showMessageDlgAndBack(CM30I02_ExamRoomStatus.this,
                            "",
                            "[WS030003]\n" + getString(R.string.common_no_data));
                    return;
                }

                procNoonButton();

            }
        };
        new Thread() {
            @Override
            public void run() {
                //呼叫 WS 取得病患看診資料
                theExamRoomOpd = CWSITC10_PatientExamOpd.getWSExamRoomOpd(
                        CM999I01_MainMenu.theHospitalNow.hospital_id,
                        strID,
                        strIDType,
                        strBirthday);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    //ListViewModel
    public final class ViewHolder{
        /**
         * Caches a row's child views so a recycled row skips the lookups. ll_regNumber is the
         * registration-number container that getView hides for non-USER queries.
         */
        TextView txt_deptName;
        TextView txt_calledNumber;
        TextView txt_roomName;
        TextView txt_roomLocation;
        LinearLayout ll_regNumber;
        TextView txt_regNumber;
    }

    /**
     * Renders theExamRoomOpdFilter of the enclosing activity, one inflated row per filtered
     * exam-room entry.
     */
    private class MyRoomOpdAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyRoomOpdAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CM30I02_ExamRoomStatus.this.theExamRoomOpdFilter.size();
        }
        @Override
        public Object getItem(int i) {
            return CM30I02_ExamRoomStatus.this.theExamRoomOpdFilter.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The list position doubles as the item id, so ids are not stable across refilters.
            return i;
        }
        /**
         * Reuses convertView and its tagged ViewHolder when given one; otherwise it inflates a new
         * row and stores its holder as the tag.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            CExamRoomOpd pe = CM30I02_ExamRoomStatus.this.theExamRoomOpdFilter.get(i);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m30i02_row_room_opd, null);

                holder = new ViewHolder();
                holder.txt_deptName = (TextView)convertView.findViewById(R.id.txt_m30i02_row_dept);
                holder.txt_roomLocation = (TextView)convertView.findViewById(R.id.txt_m30i02_row_location);
                holder.txt_calledNumber = (TextView)convertView.findViewById(R.id.txt_m30i02_row_called_number);
                holder.txt_roomName = (TextView)convertView.findViewById(R.id.txt_m30i02_row_room);
                //查詢回來的個人資料才有
                holder.ll_regNumber = (LinearLayout)convertView.findViewById(R.id.ll_m30i02_row_reg_number);
                holder.txt_regNumber = (TextView)convertView.findViewById(R.id.txt_m30i02_reg_number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txt_deptName.setText(pe.deptName);
            holder.txt_roomLocation.setText(pe.roomLocation);
            holder.txt_calledNumber.setText(pe.calledNumber);
            holder.txt_roomName.setText(pe.roomName);
            //查詢回來的個人資料才有 > regNumber
            if (CM30I02_ExamRoomStatus.this.theQryType.equals("USER")) {
                holder.txt_regNumber.setText(pe.regNumber);
            } else {
                holder.ll_regNumber.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
