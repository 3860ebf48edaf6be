/*
 * Shows a hospital function menu as an expandable list: each group is a menu entry from a JSON
 * file among the raw resources, and its children are that entry's sub-items. onCreate sets the
 * layout first. getBundleData then reads the hospital and patient extras and fills the header.
 * Next CCommon_FunctionListMaster.getDataFromJson loads the menu named by the JsonfunctionFile
 * extra, and the adapter reads from that list. Tapping a group opens either the patient logon
 * screen or the activity named by the entry, passing the patient extras on. Children are for
 * display only.
 */
package tw.org.renmevik.phonereg.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CCommonFunctionList extends CBaseActivity{
    private List<Map<String, String>> myGrouplist;
    private List<List<Map<String, String>>> myChildList;
    private ExpandableListView myExpandableList;
    /**
     * Menu entries loaded in onCreate; the adapter's counts and labels and groupClicked all index
     * into this list by group position.
     */
    private ArrayList<CCommon_FunctionListMaster> theFunctions;
    private JSONArray aryFunctions;
    private int mSelectedPosition = -1 ;
    private String JsonfunctionFile = "";
    private String hospitalID       = "";
    private String hospitalName     = "";
    private String patNumber        = "";
    private String idNumber         = "";
    private String idType           = "";
    private String birthday         = "";
    /**
     * Shown in the header; getBundleData replaces it with the title extra, or with an empty string
     * when that extra is absent.
     */
    private String title            = "--";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getBundleData, which looks up the header views in this layout.
        setContentView(R.layout.common_activity_function_list);

        getBundleData();

        theFunctions = CCommon_FunctionListMaster.getDataFromJson(this, JsonfunctionFile);

        // An empty list also results when the named resource cannot be found or read, since
        // getDataFromJson then stops before adding any entry.
        if (theFunctions.size() == 0) {
            showMessageandBack("系統錯誤","選單設定檔" + JsonfunctionFile + "為空");
            return;
        }

        final CustomExpandableAdapter expandable = new CustomExpandableAdapter(this);

        ExpandableListView lstExpandableListView = (ExpandableListView)findViewById(R.id.lv_common_functions);

        lstExpandableListView.setAdapter(expandable);
        processExpandableList();
    }

    @Override
    protected  void getBundleData() {
        // Logs the class and method name through anonymous classes: getEnclosingMethod on such a
        // class gives the method that created it, here getBundleData.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle data = getIntent().getExtras();

        // Every extra is optional and falls back to an empty string.
        hospitalID  = data.containsKey("hospitalID")    ? data.getString("hospitalID")  : "";
        hospitalName= data.containsKey("hospitalName")  ? data.getString("hospitalName"): "";
        JsonfunctionFile=data.containsKey("JsonfunctionFile")?data.getString("JsonfunctionFile"): "";
        patNumber   = data.containsKey("patNumber")     ? data.getString("patNumber")   : "";
        idNumber    = data.containsKey("idNumber")      ? data.getString("idNumber")    : "";
        idType      = data.containsKey("idType")        ? data.getString("idType")      : "";
        birthday    = data.containsKey("birthday")      ? data.getString("birthday")    : "";
        title       = data.containsKey("title")      ? data.getString("title")    : "";


        CCommonAPI.DLog("hospitalID",   "" + hospitalID);
        CCommonAPI.DLog("hospitalName", "" + hospitalName);
        CCommonAPI.DLog("patNumber",    "" + patNumber);
        CCommonAPI.DLog("idNumber",     "" + idNumber);
        CCommonAPI.DLog("idType",       "" + idType);
        CCommonAPI.DLog("birthday",     "" + birthday);
        CCommonAPI.DLog("JsonfunctionFile",     "" + JsonfunctionFile);

        // An empty file name is reported through showMessageandBack before the header is set up.
        if(JsonfunctionFile.equals("")){
            showMessageandBack("系統錯誤","未指定選單設定檔");
            return;
        }

        View cvHeader = this.findViewById(R.id.inc_bar_header);
        Button    btnBack = (Button)cvHeader.findViewById(R.id.btn_header_back);
        TextView txtHeaderTitle = (TextView)cvHeader.findViewById(R.id.txt_header_title);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtHeaderTitle.setText(title);

        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }

    /**
     * Reads a static int field by name from a generated resource class such as R.raw and returns
     * its value; getInt ignores its argument for a static field. An unknown name returns -1.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private void processExpandableList() {
        ExpandableListView mListView = (ExpandableListView) findViewById(R.id.lv_common_functions);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Places the group indicator at the right edge, from width minus GetDipsFromPixel(50) to
        // width minus GetDipsFromPixel(0); on a display 1080 pixels wide, both ends are measured
        // back from 1080.
        mListView.setIndicatorBoundsRelative(width - CCommonAPI.GetDipsFromPixel(50), width - CCommonAPI.GetDipsFromPixel(0));
    }

    /**
     * Acts on the group's function_type: Logon and Class are handled, and any other value does
     * nothing.
     */
    private void groupClicked(int iGrpIdx){

        if(theFunctions.get(iGrpIdx).function_type.equals("Logon")){
            Bundle bundle = new Bundle();
            Intent it = new Intent(this, CCommonPatientLogon.class);
            // The logon screen gets the hospital from the shared CM999I01_MainMenu.theHospitalNow
            // under the key hospital rather than hospitalID, and the entry's LogonOption as
            // theFunctionID.
            bundle.putString("hospital",     CM999I01_MainMenu.theHospitalNow.hospital_id);
            bundle.putString("hospitalName", CM999I01_MainMenu.theHospitalNow.hospital_name);

            bundle.putString("theFunctionID", theFunctions.get(iGrpIdx).LogonOption);
            it.putExtras(bundle);
            startActivity(it);
        }

        else if(theFunctions.get(iGrpIdx).function_type.equals("Class")){

            CCommonAPI.DLog("Clicked", theFunctions.get(iGrpIdx).function_class);

            Class theClass;

            // function_class is appended directly to the application package name, so it must
            // start with a dot: package a.b plus .menu.CForm gives a.b.menu.CForm.
            String ClassPath = getApplicationContext().getPackageName() + theFunctions.get(iGrpIdx).function_class;
            try {
                theClass = Class.forName(ClassPath);
            } catch (ClassNotFoundException e) {
                CCommonAPI.DLog("Error", "Class Error");
                e.printStackTrace();
                showMessageDlg("", "Unknow Class " + theFunctions.get(iGrpIdx).function_class);
                return;
            }

            Bundle bundle = new Bundle();
            Intent it = new Intent(this, theClass);
            // Forwards the hospital and patient extras but not title or JsonfunctionFile; the
            // started activity reads them under these keys.
            bundle.putString("hospitalID",     hospitalID);
            bundle.putString("hospitalName",   hospitalName);
            bundle.putString("patNumber",      patNumber);
            bundle.putString("idNumber",       idNumber);
            bundle.putString("idType",         idType);
            bundle.putString("birthday",       birthday);
            it.putExtras(bundle);
            startActivity(it);
        }
    }

    /**
     * Adapter over theFunctions: one group per entry, one child per sub-item, and positions used
     * as ids.
     */
    public class CustomExpandableAdapter extends BaseExpandableListAdapter {

        private int mSelectedPosition = -1 ;
        private Context mContext;
        public CustomExpandableAdapter(Context context){
            mContext = context;
        }
        public void setSelectedPosition(int position){
            mSelectedPosition = position;
        }

        @Override
        public int getGroupCount() {
            return theFunctions.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return theFunctions.get(groupPosition).theSubItems.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return theFunctions.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return theFunctions.get(groupPosition).theSubItems.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they do not stay stable when the list changes.
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.group, null);
                // The holder is stored in the tag on first inflate, so a recycled view skips
                // findViewById.
                HeaderViewHolder headHolder = new HeaderViewHolder(view);
                view.setTag(headHolder);
            }

            HeaderViewHolder holder = (HeaderViewHolder)view.getTag();
            holder.mGroupHeader.setText(theFunctions.get(groupPosition).function_name);

            // Set on every bind because a recycled row may show a different group position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    groupClicked(groupPosition);

                }
            });

            return view;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.child, null);
                ChildViewHolder headHolder = new ChildViewHolder(view);
                view.setTag(headHolder);
            }
            String childText = theFunctions.get(groupPosition).theSubItems.get(childPosition).function_name;
            ChildViewHolder childHolder = (ChildViewHolder)view.getTag();
            childHolder.mChildTitle.setText(childText);

            return view;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected or tapped; only group rows start anything.
            return false;
        }

        private class HeaderViewHolder{
            final TextView mGroupHeader;
            private HeaderViewHolder(View view){
                mGroupHeader = (TextView)view.findViewById(R.id.groupto);
            }
        }

        private class ChildViewHolder{
            final TextView mChildTitle;
            private ChildViewHolder(View view){
                mChildTitle = (TextView)view.findViewById(R.id.childto);
            }
        }

    }

}
