/*
 * Lists a patient's inpatient registrations, looked up by the ID number, ID type and birthday
 * carried in the query from the extras. onCreate reads the extras and wires row clicks, then
 * starts a worker thread whose result is stored in myInPatCanReg. A main-thread handler then binds
 * MyAdapter to the list and shows the patient's name and the record count, or a no-data message
 * when the list is empty. Tapping a row opens CM24I12_RegInfo for that record.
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
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CWS35_3157E22_GetIntRegData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24I11_InPatRegList extends CM24Base {
    // Intent data
    private String theNext = "";
    private CPatQuery myPat4Query;                              // 查詢條件
    private ArrayList<CInPatInfo> myInPatCanReg;    // 可預約列表

    // 列表
    public final class ViewHolder {
        TextView txtlocnm;          // 住院大樓
        TextView txtdptnm;          // 科別
        TextView txtdrcnm;          // 醫療團隊名稱
        TextView txtpeaddatseqfst;  // 第一順位
        TextView txtpeaddatseqsed;  // 第二順位
    }

    // 列表
    private class MyAdapter extends BaseAdapter {
        /**
         * Inflates one row layout for each newly created row view.
         */
        private LayoutInflater mInflater;

        public MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        /**
         * Reads the current size of myInPatCanReg. The adapter is attached only after the fetch
         * has assigned that list.
         */
        public int getCount() {
            return myInPatCanReg.size();
        }

        /**
         * getItem returns null and getItemId returns 0. Row clicks do not use them; goDetail looks
         * the record up by position instead.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m24i02_row_can_reg, null);

                holder = new ViewHolder();
                holder.txtlocnm = convertView.findViewById(R.id.txt_m24i02_row_locnm);
                holder.txtdptnm = convertView.findViewById(R.id.txt_m24i02_row_dptnm);
                holder.txtdrcnm = convertView.findViewById(R.id.txt_m24i02_row_drcnm);
                holder.txtpeaddatseqfst = convertView.findViewById(R.id.txt_m24i02_row_peaddatseqfst);
                holder.txtpeaddatseqsed = convertView.findViewById(R.id.txt_m24i02_row_peaddatseqsed);

                // Storing the holder on the view is what lets the else branch reuse the lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // mapping
            final CInPatInfo theCInPatInfo = myInPatCanReg.get(position);
            holder.txtlocnm.setText(theCInPatInfo.LOCNM);         // 住院大樓
            holder.txtdptnm.setText(theCInPatInfo.DPTNM);         // 科別
            holder.txtdrcnm.setText(theCInPatInfo.DRCNM);         // 醫療團隊名稱
            holder.txtpeaddatseqfst.setText("第一順位 " + theCInPatInfo.PEADDATSEQFST); // 第一順位
            // The second priority is cleared explicitly when empty, because a recycled row may
            // still show text from an earlier record.
            if (!theCInPatInfo.PEADDATSEQSED.equals(""))
                holder.txtpeaddatseqsed.setText("第二順位 " + theCInPatInfo.PEADDATSEQSED); // 第二順位
            else
                holder.txtpeaddatseqsed.setText(""); // 第二順位

            return convertView;
        }
    }

    // ListView Click 前往可預約資訊
    private void goDetail(int position) {
        // The clicked position indexes myInPatCanReg directly, matching the order the adapter
        // draws.
        final CInPatInfo selData = myInPatCanReg.get(position);
        // go CM24I12_RegInfo
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(this, CM24I12_RegInfo.class);
        // intent data
        bundle.putString("hospitalID", hospitalID);          // select Hospital
        bundle.putString("hospitalName", hospitalName);
        // The type flag "E" is passed to the detail screen.
        bundle.putString("theType", "E");        // 是否可編輯
        bundle.putString("theNext", theNext);      // 下一個動作
        bundle.putSerializable("InPatInfo", selData);
        // intent data
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i11_activity_inpat_reg_list);

        getBundlgData();
        // Row clicks are wired before the fetch; the list stays empty until the handler attaches
        // the adapter.
        initUI();
        // get ws35 住院登記列表
        getWS35_3157E21_inPatList();
    }

    /**
     * set UI
     */
    @Override
    protected void initUI() {
        setTitleBack();
        // ListView click
        final ListView lv_patCanReg = (ListView) findViewById(R.id.lv_m24i11_reg_datas);
        lv_patCanReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDetail(position);
            }
        });
    }

    /**
     * get bundle data
     */
    private void getBundlgData() {
        // get bundle data
        final Bundle bundle =  getIntent().getExtras();
        this.hospitalID =  bundle.getString("hospitalID");
        this.hospitalName =  bundle.getString("hospitalName");
        this.theNext =  bundle.getString("theNext");
        // The query supplies the three lookup values used by the background call.
        this.myPat4Query = (CPatQuery) bundle.getSerializable("patQuery");
        // debug
        CCommonAPI.DLog("myPat4Query", myPat4Query.strIDNumber);
    }

    /**
     * 取得住院登記列表
     */
    private void getWS35_3157E21_inPatList() {
        CWS35_3157E22_GetIntRegData wsData = new CWS35_3157E22_GetIntRegData();
        if (myDialog == null) {
            myDialog = ProgressDialog.show(this, "", "[1]" + getString(R.string.loading), true);
        }
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 處理訊息
                // dismiss
                myDialog.dismiss();

                // Execution continues after the error dialog, so the adapter binding and the
                // empty-list check below still run.
                if (!CWS35_3157E22_GetIntRegData.strErrorID.equals("")) { // 回傳錯誤
                    CCommonAPI.showMessageDlg(CM24I11_InPatRegList.this, "", CWS35_3157E22_GetIntRegData.strErrMsg);
                    myDialog.dismiss();
                }
                // 顯示資料
                final MyAdapter adapter = new MyAdapter(CM24I11_InPatRegList.this);
                final ListView lv_patCanReg = findViewById(R.id.lv_m24i11_reg_datas);
                lv_patCanReg.setAdapter(adapter);
                // 設定名稱
                if (myInPatCanReg.size() > 0) {           // 病患姓名
                    ((TextView) findViewById(R.id.lbl_m24i11_patname)).setText(myInPatCanReg.get(0).NAME);
                    ((TextView) findViewById(R.id.lbl_m24i11_record_no)).setText(String.valueOf(myInPatCanReg.size()));
                } else {
                    // An empty result shows a no-data message through showMessageDlgAndBack, and
                    // the name and count labels are left unset.
                    CCommonAPI.showMessageDlgAndBack(CM24I11_InPatRegList.this, "", "查無資料");
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The worker assigns the field, then posts; the handler reads it only after that
                // message, which orders the write before the read.
                myInPatCanReg = CWS35_3157E22_GetIntRegData.getWS35_3157E22_IntRegData(
                        hospitalID,
                        myPat4Query.strIDNumber,
                        myPat4Query.strIDType,
                        myPat4Query.strBirthday);
                // The message content is not used; its arrival only marks that the call has
                // returned.
                handler.sendEmptyMessage(0); // 執行耗時的方法之後发消息
            }
        }.start();
    }
}
