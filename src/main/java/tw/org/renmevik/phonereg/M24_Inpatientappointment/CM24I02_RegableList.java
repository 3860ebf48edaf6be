/*
 * Lists the inpatient admissions a patient can still register for and opens the detail screen for
 * a tapped row. The patient query and hospital come from the starting intent, and a background
 * thread calls the web-service wrapper with them. A Handler created on the UI thread then checks
 * the wrapper's static error fields, fills the list through MyAdapter, and shows the patient name
 * and row count. A row tap passes that row's CInPatInfo to CM24I03_RegDetail along with the
 * incoming theNext.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CPatQuery;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CWS35_3157E21_GetInPatRegable;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24I02_RegableList extends CM24Base {
    /**
     * Filled by the worker thread before the handler message is sent, and read by the adapter and
     * by row clicks only after that.
     */
    private ArrayList<CInPatInfo> myInPatCanReg;
    private CPatQuery myPat4Query;
    private String theNext = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i02_activity_list_can_reg);
        // Must run before the fetch, which reads myPat4Query and hospitalID.
        getBundlgData();

        initUI();
        getWS35_3157E21_inPatList();
    }

    @Override
    protected void initUI() {
        ListView lvCanReg = findViewById(R.id.lv_m24i02_can_reg);
        lvCanReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDetail(position);
            }
        });
        setTitleBack();
    }

    private void getBundlgData() {
        Bundle bundle = getIntent().getExtras();

        this.hospitalID = bundle.getString("hospitalID");
        this.hospitalName = bundle.getString("hospitalName");
        this.theNext = bundle.getString("theNext");
        // The starting intent must carry patQuery, since its strIDNumber is dereferenced right
        // below and again when the request is built.
        this.myPat4Query = (CPatQuery) bundle.getSerializable("patQuery");
        CCommonAPI.DLog("hospitalID", hospitalID);
        CCommonAPI.DLog("myPat4Query", myPat4Query.strIDNumber);
    }

    /**
     * Uses the click position directly as an index into myInPatCanReg, which matches the adapter
     * rows because getView reads the same list.
     */
    private void goDetail(int position) {
        CInPatInfo curInfo = myInPatCanReg.get(position);

        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        // Sent as "N" on every detail screen opened from this list.
        bundle.putString("theType", "N");
        bundle.putString("theNext", theNext);
        bundle.putSerializable("InPatInfo", curInfo);

        Intent intent = new Intent(CM24I02_RegableList.this, CM24I03_RegDetail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getWS35_3157E21_inPatList() {
        new CWS35_3157E21_GetInPatRegable();
        // Shows a progress dialog only if none is already held in myDialog. The handler dismisses
        // it whether the call succeeds or fails.
        if (myDialog == null) {
            myDialog = ProgressDialog.show(CM24I02_RegableList.this, "",
                    "[1]" + getString(R.string.loading), true);
        }

        // Built on the UI thread inside onCreate, so handleMessage runs there and can touch views
        // after the worker finishes.
        final Handler myExeFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                /* <EVENT_1> 若有錯[Business] */
                if (!CWS35_3157E21_GetInPatRegable.strErrorID.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM24I02_RegableList.this, "", CWS35_3157E21_GetInPatRegable.strErrMsg);
                    return;
                }

                MyAdapter mAdapter = new MyAdapter(CM24I02_RegableList.this);
                ListView lvCanReg = findViewById(R.id.lv_m24i02_can_reg);
                lvCanReg.setAdapter(mAdapter);

                // Every row belongs to the same patient, so the first row's NAME labels the
                // header, and the count shows how many rows came back.
                if (myInPatCanReg.size() > 0) {
                    TextView tv = findViewById(R.id.lbl_m24i03_patname);
                    tv.setText(myInPatCanReg.get(0).NAME);

                    tv = findViewById(R.id.lbl_m24i03_record_no);
                    tv.setText(String.valueOf(myInPatCanReg.size()));
                } else {
                    CCommonAPI.showMessageDlgAndBack(CM24I02_RegableList.this, "", "查無資料");
                }
            }
        };

        // Copied into final locals so the anonymous thread can capture them: the hospital ID, then
        // the patient's ID number, ID type and birthday.
        final String Para_UsID = hospitalID;
        final String Para_PatID = myPat4Query.strIDNumber;
        final String Para_Type = myPat4Query.strIDType;
        final String Para_Birthday = myPat4Query.strBirthday;

        Thread mPatListProcess = new Thread() {
            @Override
            public void run() {
                myInPatCanReg = CWS35_3157E21_GetInPatRegable.getWS35_3157E21_InPatRegable(
                        Para_UsID, Para_PatID, Para_Type, Para_Birthday);
                // Sending the message hands control to the handler on the UI thread. The message
                // carries no data, because the result is read from myInPatCanReg.
                myExeFinishHandler.sendEmptyMessage(0);
            }
        };
        mPatListProcess.start();

    }

    /**
     * Caches the five text views of one row so a recycled row needs no findViewById calls.
     */
    public final class ViewHolder {
        TextView txtlocnm;
        TextView txtdptnm;
        TextView txtdrcnm;
        TextView txtpeaddatseqfst;
        TextView txtpeaddatseqsed;
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Safe to call only once the fetch has assigned the list, which holds because the
            // adapter is created in the handler.
            return myInPatCanReg.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m24i02_row_can_reg, null);
                holder = new ViewHolder();
                holder.txtlocnm = convertView.findViewById(R.id.txt_m24i02_row_locnm);
                holder.txtdptnm = convertView.findViewById(R.id.txt_m24i02_row_dptnm);
                holder.txtdrcnm = convertView.findViewById(R.id.txt_m24i02_row_drcnm);
                holder.txtpeaddatseqfst = convertView.findViewById(R.id.txt_m24i02_row_peaddatseqfst);
                holder.txtpeaddatseqsed = convertView.findViewById(R.id.txt_m24i02_row_peaddatseqsed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CInPatInfo curData = myInPatCanReg.get(position);
            holder.txtlocnm.setText(curData.LOCNM);
            holder.txtdptnm.setText(curData.DPTNM);
            holder.txtdrcnm.setText(curData.DRCNM);

            holder.txtpeaddatseqfst.setText("第一順位 " + curData.PEADDATSEQFST);
            // An empty second choice sets the label to blank so a recycled row does not keep text
            // from an earlier row.
            if (!curData.PEADDATSEQSED.equals("")) {
                holder.txtpeaddatseqsed.setText("第二順位 " + curData.PEADDATSEQSED);
            } else {
                holder.txtpeaddatseqsed.setText("");
            }
            return convertView;
        }
    }

}
