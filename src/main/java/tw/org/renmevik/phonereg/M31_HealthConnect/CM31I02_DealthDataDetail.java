/*
 * Shows the detail records of one health data item in a scrollable list. The activity takes a
 * master record and a list of detail records from the launching intent's extras and sorts the
 * records newest first. It sets the header title to the master's name, then binds an adapter that
 * renders each record as a date text, a formatted value and the master's unit. The inner adapter
 * reads the activity's theMaster and theDetail fields directly, so both must be loaded before the
 * list is bound.
 */
package tw.org.renmevik.phonereg.M31_HealthConnect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import tw.org.renmevik.phonereg.M31_HealthConnect.Common.CM31Base;
import tw.org.renmevik.phonereg.M31_HealthConnect.DataClass.CWSPHR001_Keylist;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CHealthConnDataMaster;

/**
 * 健康資料詳細值
 */
public class CM31I02_DealthDataDetail extends CM31Base {

    /**
     * Master record from the intent: its Name titles the header, its DailySummary chooses the date
     * layout, and its Unit labels every row.
     */
    private CHealthConnDataMaster theMaster;
    /**
     * Detail records shown as list rows, held in descending order once getBundleData has sorted
     * them.
     */
    private ArrayList<CWSPHR001_Keylist> theDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m31i02_activity_healthdatadetail);
        // getBundleData has to run first, because initUI reads theMaster and the adapter created
        // in bindData reads theDetail.
        getBundleData();
        initUI();
        bindData();
    }

    @Override
    protected void initUI(){
        View header = findViewById(R.id.inc_bar_header);
        Button btn_header_back = (Button)header.findViewById(R.id.btn_header_back);
        // The back button only closes this activity.
        btn_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish(); }
        });

        TextView txt_header_title = (TextView)header.findViewById(R.id.txt_header_title);
        txt_header_title.setText(theMaster.Name);
    }

    private void bindData(){
        M31I02Adapter adapter = new M31I02Adapter(this);
        ListView lv_m31i02_datadetail = (ListView)findViewById(R.id.lv_m31i02);
        lv_m31i02_datadetail.setAdapter(adapter);
    }

    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() +"."+ new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle bundle = getIntent().getExtras();
        CCommonAPI.listAllBundle(bundle);
        theMaster = (CHealthConnDataMaster) bundle.getSerializable("theMaster");
        theDetail = (ArrayList<CWSPHR001_Keylist>) bundle.getSerializable("theDetail");
        CCommonAPI.DLog(theMaster.Key, String.valueOf(theDetail.size()));
        // Sorting with the reverse of the records' natural order, as defined by their compareTo,
        // puts the latest start moment at position 0.
        Collections.sort(theDetail, Collections.reverseOrder());
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() +"."+ new Object(){}.getClass().getEnclosingMethod().getName());
    }

    private class M31I02Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M31I02Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            CCommonAPI.DLog("getCount", String.valueOf(theDetail.size()));
            return theDetail.size();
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
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            M31I02ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in. Its three text views
            // are cached in a holder stored as the view's tag, so reused rows skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m31i02_row_dealth_detail, null);
                holder = new M31I02ViewHolder();
                holder.txt_m31i02_date_desc=(TextView)convertView.findViewById(R.id.txt_m31i02_date_desc);
                holder.txt_m31i02_value=(TextView)convertView.findViewById(R.id.txt_m31i02_value);
                holder.txt_m31i02_unit=(TextView)convertView.findViewById(R.id.txt_m31i02_unit);

                convertView.setTag(holder);
            } else {
                holder = (M31I02ViewHolder) convertView.getTag();
            }

            CWSPHR001_Keylist theData = theDetail.get(position);
            // Daily summary items show a start and an end moment to the second, with a dash line
            // between them. Other items show a single moment to the minute, built from dat and tm.
            if(theMaster.DailySummary.equals("Y")) {
                holder.txt_m31i02_date_desc.setText(
                        CCommonAPI.strDateFormat(CM31I02_DealthDataDetail.this, theData.startdat + theData.starttm, "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss") +
                                "\n-\n" +
                                CCommonAPI.strDateFormat(CM31I02_DealthDataDetail.this, theData.enddat + theData.endtm, "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss")
                );
            }else{
                holder.txt_m31i02_date_desc.setText(CCommonAPI.strDateFormat(CM31I02_DealthDataDetail.this, theData.dat + theData.tm, "yyyyMMddHHmm", "yyyy/MM/dd HH:mm"));
            }
            // Numeric values are shown with at most two decimals and no trailing zeros: "72.456"
            // becomes "72.46" and "70.0" becomes "70". A value that does not parse as a number is
            // shown as received.
            try {
                Float floatValue = Float.parseFloat(theData.value);
                DecimalFormat df = new DecimalFormat("0.##"); // 格式化到小數點後兩位
                String formattedValue = df.format(floatValue);
                holder.txt_m31i02_value.setText(formattedValue);
            }catch(NumberFormatException ex){
                holder.txt_m31i02_value.setText(theData.value);
            }
            holder.txt_m31i02_unit.setText(theMaster.Unit);

            return convertView;
        }
    }
    /**
     * Holds a row's three text views, so getView can refill a recycled row without searching its
     * layout again.
     */
    public final class M31I02ViewHolder{
        TextView txt_m31i02_date_desc;
        TextView txt_m31i02_value;
        TextView txt_m31i02_unit;
    }
}
