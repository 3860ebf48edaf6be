/*
 * Shows the details of one lab result, given as a serialized list of CWS81 records in the
 * launching Intent. onCreate first reads the extras, then builds the title bar from the first
 * record. If that record's labit is S49-059, its result text goes into a read-only text box.
 * Otherwise each record becomes a striped row in a ListView through MyAdapter. For lab codes
 * listed in aKeepAllLab, getDesc then fetches an extra description from the web service on a
 * worker thread, and the Handler shows it in the same text box on the UI thread.
 */
package tw.org.renmevik.phonereg.M22;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.org.renmevik.phonereg.M22.baseclass.CWS81;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I14_LabData_Detail extends AppCompatActivity {

    //region Global Variable
    private String chtno ="";
    private String brndat = "";
    /**
     * hospitalID and idno are sent to the web service in getData; all five strings are filled from
     * the Intent extras by getBundleData.
     */
    private String hospitalID = "";
    private String hospitalName = "";
    private String idno = "";

    /**
     * Records from the "myWS81" extra; onCreate, initToolBar, getDesc and getData all read index
     * 0, so the list must hold at least one record.
     */
    private List<CWS81> myDataList;
    /**
     * Written by the worker thread in getData and read by the Handler only after that thread has
     * sent its message.
     */
    private List<CWS81> myDataListDesc;

    /**
     * Shown when getData starts and dismissed in both branches of the Handler.
     */
    private ProgressDialog myDialog;
    //endregion 全域變數

    //region Labs that fetch an extra description
    public static final String[][] aKeepAllLab = {
            {"72-D65", "無創產前遺傳檢測"},
            {"S49-059", "羊水染色分析"}
            ,{"72-D60", "晶片式全基因定量分析"}
            ,{"72-687", "脊髓性肌肉萎縮症基因檢測"}
            ,{"72-L01", "無創產前遺傳檢測"}
    };
    //endregion Labs that fetch an extra description

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i14_activity_lab_data_detail);
        // Must run before initToolBar and the rest of onCreate, because they read myDataList.
        getBundleData();
        initToolBar();

        ListView lv_m22List = (ListView) findViewById(R.id.lv_m22i14_data);

        // The first record alone decides which layout is used.
        CWS81 myData = myDataList.get(0);

        // S49-059 shows its own labresuval as plain text and hides the list; getDesc is not called
        // on this branch, even though the code is also in aKeepAllLab.
        if(myData.labit.equals("S49-059")){
            lv_m22List.setVisibility(View.GONE);

            EditText txt_m22i14_lab_desc = (EditText) findViewById(R.id.txt_m22i14_lab_desc);
            // Removing the key listener keeps the text shown and selectable but stops the user
            // from editing it.
            txt_m22i14_lab_desc.setKeyListener(null);
            txt_m22i14_lab_desc.setVisibility(View.VISIBLE);
            txt_m22i14_lab_desc.setText(myData.labresuval);
        }else{
            View list_header = getLayoutInflater().inflate(R.layout.m22i14_row_title, null);
            //將標題加到ListView
            lv_m22List.addHeaderView(list_header, null, false);
            lv_m22List.setAdapter(new MyAdapter(this));

            // Only starts a web request when the first record's labit is in aKeepAllLab.
            getDesc();
        }
    }

    //Method ==========================================
    //region initToolBar
    private void initToolBar() {

        TextView txt_m22i14_title = (TextView) findViewById(R.id.txt_m22i14_title);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        // If rcvdat fails to parse, this initial value is kept, so the title shows the current
        // date instead.
        Date date = new Date();
        String dateStr = "";

        CWS81 myData = myDataList.get(0);

        try
        {
            date = format.parse(myData.rcvdat);
        } catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        SimpleDateFormat strFormat = new SimpleDateFormat("yyyy/MM/dd");

        dateStr = strFormat.format(date);

        // A non-empty labitnm is appended after a hyphen, giving "date-name"; an empty one leaves
        // only the date.
        if(myData.labitnm.equals("") == false){
            dateStr += "-";
            dateStr += myData.labitnm;
        }
        txt_m22i14_title.setText(dateStr);

        Button btn_m22i14_back = (Button) findViewById(R.id.btn_m22i14_back);

        btn_m22i14_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //endregion initToolBar

    //region getDesc
    private void getDesc(){
        CWS81 myData = myDataList.get(0);
        boolean isDesc = false;

        // Linear scan of the first column; any match sets the flag.
        for(int r = 0; r < aKeepAllLab.length; r++){
            if(myData.labit.equals(aKeepAllLab[r][0])){
                isDesc = true;
            }
        }

        if(isDesc){
            getData();
        }
    }
    //endregion getDesc

    //region getData
    private void getData(){
        final CWS81 myWebServices = new CWS81();
        myDialog = ProgressDialog.show(CM22I14_LabData_Detail.this, "", getString(R.string.loading), true);
        // The Handler is created on the UI thread, so handleMessage can touch views after the
        // worker thread finishes.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A non-empty strErrorID marks a failed call; the message strErrMsg is shown
                // instead of a description.
                if(!myWebServices.strErrorID.equals("")){
                    CCommonAPI.showMessageDlg(CM22I14_LabData_Detail.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                }else{
                    // Only the first returned record's labresuval is displayed; an empty result
                    // leaves the text box hidden.
                    if(myDataListDesc.size() > 0){
                        CWS81 myData = myDataListDesc.get(0);
                        EditText txt_m22i14_lab_desc = (EditText) findViewById(R.id.txt_m22i14_lab_desc);
                        txt_m22i14_lab_desc.setVisibility(View.VISIBLE);
                        txt_m22i14_lab_desc.setText(myData.labresuval);
                    }

                    myDialog.dismiss();
                }
            }
        };
        new Thread()
        {
            @Override
            public void run()
            {
                //region WebService
                CWS81 myData = myDataList.get(0);
                // The request key is "APP" followed by labit, e.g. 72-D65 becomes "APP72-D65"; the
                // third argument is an empty string.
                myDataListDesc = myWebServices.getWS81(hospitalID, idno,"", "APP" + myData.labit);
                // The message carries no data; the Handler reads myDataListDesc and strErrorID
                // directly.
                handler.sendEmptyMessage(0);
                //endregion WebService
            }
        }.start();
    }
    //endregion getData

    //region getBundleData
    private void getBundleData() {
        Bundle myBundle = this.getIntent().getExtras();

        chtno = myBundle.getString("chtno");
        idno = myBundle.getString("idno");
        brndat = myBundle.getString("brndat");
        hospitalID = myBundle.getString("hospitalID");
        hospitalName = myBundle.getString("hospitalName");
        // Unchecked cast of the serialized extra; initToolBar and the other methods rely on this
        // list.
        myDataList = (List<CWS81>)myBundle.getSerializable("myWS81");
    }
    //endregion getBundleData
    //endregion Method ================================

    //region Class =======================================
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row for each record in myDataList.
            return myDataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are drawn straight from myDataList by position, so getItem and getItemId are
            // not used by getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // On first use, a row is inflated and its child views are cached in a ViewHolder tag;
            // recycled rows reuse that tag instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m22i14_row_details, null);
                holder = new ViewHolder();
                holder.txtDesc = (TextView) convertView.findViewById(R.id.txt_m22i14_row_lab_desc);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txt_m22i14_row_lab_value);
                holder.txtRef = (TextView) convertView.findViewById(R.id.txt_m22i14_row_lab_ref);
                holder.txtUnit = (TextView) convertView.findViewById(R.id.txt_m22i14_row_lab_unit);
                holder.lv_Row = (LinearLayout) convertView.findViewById(R.id.ll_m22i14_row);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CWS81 myData = myDataList.get(position);

            holder.txtDesc.setText(myData.labnmabv);
            holder.txtRef.setText(myData.labrefcval);

            // Displayed value: bactnm replaces labresuval when non-empty, a usable unit is added
            // in parentheses, e.g. "5.2" with unit "mg/dL" becomes "5.2 (mg/dL)", and for 72-L01
            // growsts is appended with no separator.
            String strValue = myData.labresuval;

            if(myData.bactnm != null && !myData.bactnm.equals(""))
            {
                strValue = myData.bactnm;
            }

            // The unit is skipped when it is null, the literal text "null", or blank after
            // trimming.
            if(myData.labvalun != null && !myData.labvalun.equals("null") && !myData.labvalun.trim().equals((""))){
                strValue += (" (" + myData.labvalun + ")");
            }

            if(myData.labit.equals("72-L01")) {
                if(myData.growsts != null && !myData.growsts.equals("null")) {
                    strValue += myData.growsts;
                }
            }

            holder.txtValue.setText(strValue);

            // Red marks a non-blank abnormal flag; black is set explicitly in both other cases, so
            // a recycled row never keeps red from an earlier record.
            if(myData.labvalabmk != null){
                if(!myData.labvalabmk.trim().equals("")){
                    holder.txtValue.setTextColor(getResources().getColor(R.color.colorRed));
                }else {
                    holder.txtValue.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }else {
                holder.txtValue.setTextColor(getResources().getColor(R.color.colorBlack));
            }

            // Row striping by position mod 2: position 0 gives 0 and colorm22rowsingleodd,
            // position 3 gives 1 and colorm22rowsingleeven; it is reset on every call so recycled
            // rows stay correct.
            BigInteger bi1 = new BigInteger(String.valueOf(position));
            BigInteger bi2 = new BigInteger("2");
            BigInteger bi3 = bi1.mod(bi2);

            CCommonAPI.DLog("bi3 : ", String.valueOf(bi3));

            if(String.valueOf(bi3).equals("0"))
            {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleodd));
            }
            else
            {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleeven));
            }

            return convertView;
        }
    }

    /**
     * Child views of one row, found once when the row is inflated and stored as its tag.
     */
    public final class ViewHolder {
        TextView txtDesc;
        TextView txtValue;
        TextView txtRef;
        TextView txtUnit;
        LinearLayout lv_Row;
    }
    //endregion Class ====================================
}
