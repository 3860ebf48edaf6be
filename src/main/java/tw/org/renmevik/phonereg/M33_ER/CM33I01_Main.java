/*
 * Menu screen that shows the functions from CM33_FunctionMasterList as an expandable list and
 * routes each tap to the matching screen. onCreate sets the layout, runs the inherited initUI,
 * loads theFunctions and attaches CustomExpandableAdapter, which reads theFunctions directly by
 * position. Group taps are dispatched by theID and theType: ePay opens an external payment app,
 * Item entries go through groupClicked, and URL entries open theClass as a web address. Child taps
 * send the sub-item's function name to a patient logon screen, with the current hospital taken
 * from CM999I01_MainMenu.theHospitalNow.
 */
package tw.org.renmevik.phonereg.M33_ER;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Common_Logon;
import tw.org.renmevik.phonereg.M33_ER.Common.CM33Base;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CM33_FunctionMasterList;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

public class CM33I01_Main extends CM33Base {
    private List<Map<String, String>> myGrouplist;
    private List<List<Map<String, String>>> myChildList;

    /**
     * Menu entries in display order; group positions index straight into this list, so it must be
     * loaded before the list view asks the adapter for anything.
     */
    private ArrayList<CM33_FunctionMasterList> theFunctions;

    private JSONArray aryFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initUI, since the inherited header setup looks up views inside this layout.
        setContentView(R.layout.m33i01_activity_main);

        myGrouplist = new ArrayList<Map<String, String>>();
        myChildList = new ArrayList<List<Map<String, String>>>();

        getBundleData();

        initUI();

        //----- JSON -----
        theFunctions = CM33_FunctionMasterList.getDataFromJson(this);

        //----- ExpandaList 設置
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.lv_m33i01_functions);
        CustomExpandableAdapter expAdapter = new CustomExpandableAdapter(this);
        expandableListView.setAdapter(expAdapter);

        processExpandableList();
    }

    /**
     * Sends the chosen function ID to CCommonPatientLogon with the current hospital; the hospital
     * id is stored under both the hospitalID and hospital keys.
     */
    private void goCommonLogon(String theID) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM33I01_Main.this, CCommonPatientLogon.class);
        bundle.putString("hospitalID", CM999I01_MainMenu.theHospitalNow.hospital_id);
        bundle.putString("hospital", CM999I01_MainMenu.theHospitalNow.hospital_id);
        bundle.putString("hospitalName", CM999I01_MainMenu.theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", theID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens CM24Common_Logon for the current hospital and passes theNext through unchanged; the
     * check-in child calls it with "doReg".
     */
    private void goM24CommonLogon(String theNext){
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM33I01_Main.this, CM24Common_Logon.class);
        bundle.putString("hospitalID", CM999I01_MainMenu.theHospitalNow.hospital_id);
        bundle.putString("hospitalName", CM999I01_MainMenu.theHospitalNow.hospital_name);
        bundle.putString("theNext",theNext);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same launch as goConsent but with the fixed function ID M33I04_PatientInfo.
     */
    private void goM33I04_PatientInfo(){
        CCommonAPI.DLog("goConsent","Start");
        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM33I01_Main.this, CCommonPatientLogon.class);
        bundle.putString("hospital", CM999I01_MainMenu.theHospitalNow.hospital_id);
        bundle.putString("hospitalName", CM999I01_MainMenu.theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", "M33I04_PatientInfo");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Moves the group expand indicator by measuring the full display width in pixels, so the
     * bounds are relative to the screen rather than the list; for example a 1080-pixel display
     * with 50 converted to 150 gives a start bound of 930.
     */
    private void processExpandableList() {
        ExpandableListView eListView = (ExpandableListView) findViewById(R.id.lv_m33i01_functions);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Place the group indicator at the right edge of the list
        eListView.setIndicatorBoundsRelative(width - CCommonAPI.GetDipsFromPixel(50.0F), width - CCommonAPI.GetDipsFromPixel(0.0F));
    }

    private void goConsent() {
        CCommonAPI.DLog("goConsent", "Start");

        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM33I01_Main.this, CCommonPatientLogon.class);
        bundle.putString("hospital", CM999I01_MainMenu.theHospitalNow.hospital_id);
        bundle.putString("hospitalName", CM999I01_MainMenu.theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", "Consent");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goM33I03_TOCC(){

    }

    /**
     * Special IDs are checked first and each returns early, so for those entries theClass is never
     * consulted.
     */
    private void groupClicked(int groupPosition) {
        if (theFunctions.get(groupPosition).theID.equals("Consent")) {
            goConsent();
            return;
        }

        if (theFunctions.get(groupPosition).theID.equals("M33I03_TOCC")) {
            goM33I03_TOCC();
            return;
        }

        if (theFunctions.get(groupPosition).theID.equals("M33I04_PatientInfo")) {
            goM33I04_PatientInfo();
            return;
        }

        // An Item whose theClass is empty and whose ID is not special does nothing when tapped.
        if (theFunctions.get(groupPosition).theClass.equals("")) {
            return;
        }else{
            CCommonAPI.DLog("Clicked",theFunctions.get(groupPosition).theClass);
            Class next=null;

            String theNext = theFunctions.get(groupPosition).theClass;
            try {
                // theClass must be a fully qualified class name; an unknown name is logged and the
                // tap is ignored.
                Class c = Class.forName(theNext);
                next = c;
            } catch (ClassNotFoundException e) {
                CCommonAPI.DLog("Error","Class Error");
                e.printStackTrace();
                return;
            }

            // The target screen is started with an empty bundle, so it receives none of the
            // hospital data the logon paths pass.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(CM33I01_Main.this, next); //Class-> new Class(變數)
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Caches the group TextView in the row's tag so recycled group rows skip the findViewById
     * lookup.
     */
    private class HeaderViewHolder {
        final TextView mGroupHeader;

        private HeaderViewHolder(View view) {
            mGroupHeader = (TextView) view.findViewById(R.id.groupto);
        }

    }

    /**
     * Child-row counterpart of HeaderViewHolder, caching the child title TextView.
     */
    private class ChildViewHolder {
        final TextView mChildTitle;

        private ChildViewHolder(View view) {
            mChildTitle = (TextView) view.findViewById(R.id.childto);
        }

    }

    /**
     * Records the usage through CWSAPIUsage, then launches the payment app if its package (from
     * the detect_app string resource) is installed, or otherwise asks whether to fetch it.
     */
    private void goMobilePay() {

        CWSAPIUsage.doAPIUsage(this, "\u9580\u8a3a","\u91ab\u6307\u4ed8+","",CM999I01_MainMenu.theHospitalNow.hospital_id);

        final String _app = getString(R.string.detect_app_EHealthpay);

        if (CCommon.detectAppInstalled(this, _app)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(_app);
            startActivity(launchIntent);
        } else {

            //----- 跳出訊息(Yes and No) -----
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(getResources().getString(R.string.payment_disable_msg));
            ad.setPositiveButton(getResources().getString(R.string.payment_disable_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Tries the store URI first; if starting it throws, the catch falls back
                        // to a web URL for the same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + _app)));
                    } catch (Exception e) {
                        Intent intent = (new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URI_URL)+_app)));
                        PackageManager manager = getPackageManager();
                        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

                        // The fallback is started only if some activity resolves it; otherwise the
                        // exception message is shown as a toast.
                        if (infos != null && infos.size() > 0) {

                            //----- Then there is an Application(Browser) to handle the URL
                            startActivity(intent);
                        } else {

                            //----- Not Found Application(Browser) to handle the URL,so prompt messages
                            Toast.makeText(CM33I01_Main.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            ad.setNegativeButton(R.string.payment_disable_cancel, null);
            ad.create();
            ad.show();
        }
    }

    /**
     * Serves theFunctions as groups and each entry's theSubItems as children; it keeps no copy, so
     * changes to theFunctions show up on the next redraw.
     */
    public class CustomExpandableAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private int mSelectedPosition = -1;

        public CustomExpandableAdapter(Context context) {
            mContext = context;

        }

        @Override
        public boolean hasStableIds() {
            // Ids below are plain positions, so they are not stable across changes to
            // theFunctions.
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Rows are recycled, so a convertView may arrive already holding a listener bound to
            // another group; every branch below therefore sets or clears it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.group, null);
                convertView.setTag(new HeaderViewHolder(convertView));
            }
            HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
            holder.mGroupHeader.setText(theFunctions.get(groupPosition).theDisplay);
            // The ePay ID is checked before theType, so it wins whatever its type says.
            if (theFunctions.get(groupPosition).theID.equals("ePay"))
            {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goMobilePay();
                    }
                });
            } else
            if (theFunctions.get(groupPosition).theType.equals("Item")) {
                // Because a click listener makes the row consume the tap, only groups that reach
                // the last branch are left to the list's own expand and collapse handling.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CCommonAPI.DLog("Group","Item Clicked");
                        groupClicked(groupPosition);
                    }
                });
            } else
            if (theFunctions.get(groupPosition).theType.equals("URL")){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CCommonAPI.DLog("Group","Item Clicked");
                        // For URL entries theClass holds the address to open, not a class name.
                        CCommonAPI.openURLinChrome(CM33I01_Main.this, theFunctions.get(groupPosition).theClass);
                    }
                });
            } else {
                // Clears any listener left from a previous binding of this recycled row.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            return convertView;
        }


        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.child, null);
                convertView.setTag(new ChildViewHolder(convertView));
            }
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            holder.mChildTitle.setText(theFunctions.get(groupPosition).theSubItems.get(childPosition).theDisplay);
            // Only the doCheckIn sub-item goes to the CM24 logon; every other sub-item passes its
            // theFunctionName to goCommonLogon as the function ID.
            if (theFunctions.get(groupPosition).theSubItems.get(childPosition).theFunctionName.equals("doCheckIn") ){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goM24CommonLogon("doReg");
                    }
                });

            }
            else{
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goCommonLogon(theFunctions.get(groupPosition).theSubItems.get(childPosition).theFunctionName);
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Child taps are still handled by the listeners set in getChildView, not by the list's
            // child-click callback.
            return false;
        }

        @Override
        public int getGroupCount() {
            return theFunctions.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group is expected to have a non-null theSubItems list, since it is sized here
            // for every group.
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

        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }
    }
}
