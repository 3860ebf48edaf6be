/*
 * Activity that shows the hospitalized-services function list and opens the screen chosen from it.
 * onCreate loads the entries from CHSFunctions into the static theFunctions and reads the hospital
 * id and name from the launching intent. It then attaches a ListView adapter that draws
 * theFunctions by position. A tap stores the entry in theFunctionSelected, then checks its
 * LogonFirst flag. The flag either routes the user through CCommonPatientLogon or resolves the
 * entry's ServiceClass by reflection and starts that activity directly. getBundleData must run
 * before initUI and before any tap, because goNext forwards the hospital fields that it sets.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CHSFunctions;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

public class CM26I01_FunctionList extends CM26Base {
    /**
     * This field is static, so the selection stays reachable beyond this activity instance; goNext
     * overwrites it on every tap.
     */
    public  static CHSFunctions theFunctionSelected;
    /**
     * This static list is shared with MyAdapter, which reads it by position for the row count and
     * for each row's text. It must be filled before initUI attaches the adapter.
     */
    public static ArrayList<CHSFunctions> theFunctions;
    private JSONArray aryFunctions = null;

    public CM26I01_FunctionList() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
         this.setContentView( R.layout.m26i01_avtivity_function_list );
            String strJson = CCommonAPI.getJsonStr(this, R.raw.hospitalized_services);
        CCommonAPI.DLog("Json", strJson);
        // A parse failure is caught with no action, which leaves aryFunctions null. The rows shown
        // come from CHSFunctions.getFunctions, not from this array.
        try {
            aryFunctions = new JSONArray(strJson);
            CCommonAPI.DLog("array_count", String.valueOf(aryFunctions.length()));
        } catch (JSONException e) {

        }
        theFunctions  = CHSFunctions.getFunctions(this);
        getBundleData();
        this.getBundleData();
        this.initUI();

    }
    /**
     * Reads the extras "hospital" and "hospitalName" into the hospital fields used here. The logs
     * append "" so that a missing key prints as null.
     */
    protected void getBundleData(){
        // Each anonymous class reports this method as its enclosing method, so the log line names
        // the current class and method without hard-coding them.
        CCommonAPI.DLog( "--Start--",new Object(){}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        Bundle bundle = this.getIntent().getExtras();
        this.hospitalID = bundle.getString("hospital");
        this.hospitalName = bundle.getString("hospitalName");
        CCommonAPI.DLog("hospitalID", this.hospitalID+"");
        CCommonAPI.DLog("hospitalName", this.hospitalName+"");

        CCommonAPI.DLog( "--End--",new Object(){}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
    }

    protected void initUI(){
        super.initUI();
        ListView funcation_list = (ListView)this.findViewById( R.id.lv_m26i01_function_list );
        funcation_list.setAdapter( new MyAdapter( this ) );
        funcation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void  onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes theFunctions directly, which matches the order in
                // which MyAdapter draws rows.
                goNext( position );

            }
        });

    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from( context );
        }

        @Override
        public int getCount() {
            // The row count follows the static list, so that list must be loaded before the
            // ListView asks for it.
            return CM26I01_FunctionList.theFunctions.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;
            // A null convertView means no recycled row is available. A new row is then inflated
            // and its TextView cached in a ViewHolder tag. Recycled rows reuse that tag and skip
            // findViewById.
            if (v == null) {
                v = this.mInflater.inflate( R.layout.common_item_users, null );
                holder = new ViewHolder();
                holder.txtFunctionName = (TextView)v.findViewById( R.id.txt_li_common_item_user_id );
                v.setTag( holder );

            } else  {
                holder = (ViewHolder)convertView.getTag();
            }

            CHSFunctions function =  CM26I01_FunctionList.theFunctions.get( position );
            holder.txtFunctionName.setText( function.service_name );

            return v;
        }
    }

    public final class ViewHolder {
        TextView txtFunctionName;
    }

    private void goNext(int position) {
        CHSFunctions function =  theFunctions.get(position);
        this.theFunctionSelected = function;
        // Only the exact value "Y" sends the user to patient logon first; any other value, such as
        // "y" or "N", takes the direct path. The logon intent carries the hospital id under both
        // "hospitalID" and "hospital", plus the entry's service_id.
        if(function.LogonFirst.equals("Y")){
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, CCommonPatientLogon.class);
            bundle.putString("hospitalID", this.hospitalID);
            bundle.putString("hospital", this.hospitalID);
            bundle.putString("hospitalName", this.hospitalName);
            bundle.putString("theFunctionID", this.theFunctionSelected.service_id);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }else {
            // Service class name is relative to the application package
            String strClassName = this.theFunctionSelected.ServiceClass;
            String strPakName = this.getApplicationContext().getPackageName();
            try {
                // The names are joined with no separator, so ServiceClass must begin with a dot.
                // Example: package tw.org.renmevik.phonereg plus
                // ".M26_HospitalizedServices.CM26I03_FoodOrder" yields the full class name.
                Class cls = Class.forName(strPakName+strClassName);
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, cls);
                bundle.putString("hospitalID", this.hospitalID);
                bundle.putString("hospitalName", this.hospitalName);
                // Only the FoodOrder entry also gets a menu JSON file name; every other service
                // receives just the hospital id and name.
                if(function.service_id.equals("FoodOrder")){
                    bundle.putString("JsonfunctionFile", "m26_foodorder_menu");
                }
                intent.putExtras(bundle);
                this.startActivity(intent);
            } catch (ClassNotFoundException e) {
                // If ServiceClass cannot be resolved, an error dialog appears and the user stays
                // on this list.
                CCommonAPI.showMessageDlg(this, "錯誤", "Class not found!");
            }
        }

    }

    /**
     * Starts CM26I02_Logon with only the hospital id and name; no function id is passed on this
     * path.
     */
    private void goM26I02Login(){
        CCommonAPI.DLog( "--Start--",new Object(){}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM26I01_FunctionList.this,  CM26I02_Logon.class);

        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        intent.putExtras(bundle);

        startActivity(intent);
    }



}
