/*
 * Shows the list of stored S32 self-measurements for the patient and hospital passed in the
 * launching intent, and lets the user open the recording screen for a new one. onCreate reads the
 * extras and wires the two buttons. onResume fetches the list on a background thread each time the
 * screen comes to the front, so a record saved on the recording screen appears when the user
 * returns. The worker thread fills mySelfMeasure and then messages a Handler, which dismisses the
 * progress dialog and either shows the service error or binds a MyAdapter that reads the array
 * directly.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitSelectSelfMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I06_MeasureS32_Main extends AppCompatActivity {

    /**
     * Progress dialog shown while the fetch runs; the handler dismisses it on both the error and
     * the success path.
     */
    private ProgressDialog myDialog;
    private CPrenatalVisitBasic myPrenatalBasic;
    /**
     * Filled by the worker thread in getSelfMeasure and indexed by the adapter, so it must be set
     * before an adapter is created; the handler only builds one after the thread has stored the
     * result.
     */
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasure;

    private String chtno = "" ;
    private String brndat = "" ;
    private String hospitalID = "" ;
    private String hospitalName = "" ;
    private int iItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i06_layout_measure_s32);

        getBundleData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the recording screen
        // finishes and this screen resumes.
        getSelfMeasure();
    }

    private void initUI(){

        (findViewById(R.id.btn_m22i06_new)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I07SelfMeasure32();
            }
        });

        (findViewById(R.id.btn_m22i06_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Expects extras under these keys; the same keys and values are forwarded unchanged to the
     * recording screen in goM22I07SelfMeasure32.
     */
    private void getBundleData(){
        Bundle bData = this.getIntent().getExtras();
        this.chtno = bData.getString("chtno");
        this.brndat = bData.getString("brndat");
        this.hospitalID = bData.getString("hospitalID");
        this.hospitalName = bData.getString("hospitalName");

        CCommonAPI.DLog("M22I06 hospitalID", this.hospitalID);

        this.myPrenatalBasic = (CPrenatalVisitBasic)bData.getSerializable("PrenatalBasic");
    }

    private void goM22I07SelfMeasure32(){
        Bundle bData = new Bundle();
        bData.putString("chtno", this.chtno);
        bData.putString("brndat", this.brndat);
        bData.putString("hospitalID", this.hospitalID);
        bData.putString("hospitalName", this.hospitalName);
        bData.putSerializable("PrenatalBasic", this.myPrenatalBasic);
        Intent intent = new Intent();
        intent.putExtras(bData);
        // With CLEAR_TOP, if the recording screen is already in the task, the activities above it
        // are closed and that instance receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I06_MeasureS32_Main.this, CM22I07_Measure_S32_Record.class);
        startActivity(intent);
    }

    private void getSelfMeasure(){
        final CPrenatalVisitSelectSelfMeasure myWebServices = new CPrenatalVisitSelectSelfMeasure();
        myDialog = ProgressDialog.show(CM22I06_MeasureS32_Main.this, "", getString(R.string.loading), true);
        // Built on the main thread, so handleMessage may touch views; the empty message carries no
        // data and only signals that the web call returned.
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // A non-empty error ID means the call failed: its message is shown and the list
                // keeps whatever adapter it had before.
                if (!myWebServices.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM22I06_MeasureS32_Main.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                } else {
                    myDialog.dismiss();
                    CM22I06_MeasureS32_Main.MyAdapter adapter = CM22I06_MeasureS32_Main.this.new MyAdapter(CM22I06_MeasureS32_Main.this);
                    ListView listView = (ListView) findViewById(R.id.lst_m22i06_datas);
                    listView.setAdapter(adapter);
                }
            }
        };
        new Thread() {
            @Override public void run() {
                // S32 selects the measurement type; the array is stored before the message is
                // sent, so the handler sees the new result.
                mySelfMeasure = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, "S32");
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Row count and row content come straight from mySelfMeasure; getItem and getItemId return
     * fixed placeholders.
     */
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MyAdapter(Context c)
        {
            mInflater =LayoutInflater.from(c);
        }

        public int getCount() {
            return mySelfMeasure.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            CM22I06_MeasureS32_Main.ViewHolder holder;
            if (convertView == null) {
                // A new row caches its child views and the panel's original background in a
                // ViewHolder tag, so recycled rows skip the lookups.
                convertView = mInflater.inflate(R.layout.m22i06_row_item, null);
                holder =CM22I06_MeasureS32_Main.this. new ViewHolder();
                holder.txtDT = (TextView) convertView.findViewById(R.id.txt_m22i06_row_measure_dt);
                holder.txtValue = (TextView)convertView.findViewById(R.id.txt_m22i06_row_measure_vaule);
                holder.vPanel = (LinearLayout)convertView.findViewById(R.id.lv_m22i06_row_panel);
                holder.vBg = holder.vPanel.getBackground();

                convertView.setTag(holder);
            }else{
                holder = (CM22I06_MeasureS32_Main.ViewHolder)convertView.getTag();
            }

            holder.txtDT.setText(CCommonAPI.dateFormat(CM22I06_MeasureS32_Main.this, mySelfMeasure[position].DAT, "yyyy/MM/dd"));
            // Restoring the saved background first clears a highlight left over from a long
            // measurement the recycled row showed before.
            holder.vPanel.setBackground(holder.vBg);

            // The text "null" marks a missing value; such rows show an empty time.
            if (!mySelfMeasure[position].VAL.equals("null")){
                // VAL holds the elapsed time in seconds
                int timeTotalSec = (int)(Double.valueOf(mySelfMeasure[position].VAL) / 1.0);
                // Example: VAL "754" gives 754 seconds, 12 minutes and 34 seconds, shown as
                // 12分34秒; timeMin reaches 120 once VAL is 7200 or more, which turns on the
                // highlight.
                int timeMin = timeTotalSec / 60;
                int timeSec = timeTotalSec % 60;

                holder.txtValue.setText(String.format("%02d分%02d秒", timeMin, timeSec));

                // Highlight measurements that reached the 120-minute limit
                if (timeMin >= 120) holder.vPanel.setBackground(getResources().getDrawable(R.drawable.m22i06_row_bg_note));
            }else{
                holder.txtValue.setText("");
            }

            return convertView;
        }
    }

    /**
     * Per-row cache of the child views plus the panel's original background, stored as the row's
     * tag.
     */
    public final class ViewHolder {
        TextView txtDT;
        TextView txtValue;
        LinearLayout vPanel;
        Drawable vBg;
    }


}
