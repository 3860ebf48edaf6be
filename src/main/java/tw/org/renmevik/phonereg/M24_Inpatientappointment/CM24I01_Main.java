/*
 * Shows the inpatient-appointment menu for one hospital and sends the user on from the chosen
 * entry. onCreate reads the function list from a raw JSON resource and turns it into parallel
 * group and child lists for an expandable list. A child tap looks up that entry's theNext code in
 * the same JSON and either opens the shared logon screen or starts a QR scan. The scan result
 * comes back through onActivityResult, which checks the code's date and hospital before opening
 * patient logon for check-in. Only one group stays expanded at a time, tracked in
 * lastExpandedPosition.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Common_Logon;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.util.PermissionPresenter;

public class CM24I01_Main extends CM24Base {
    /**
     * Group rows, one map per JSON function object, with the keys theType and theDisplay; index i
     * here matches index i in myChildList and in aryFunctions.
     */
    private List<Map<String, String>> myGrouplist;
    /**
     * Child rows per group, each map holding theNext and theDisplay from that group's theItems
     * array.
     */
    private List<List<Map<String, String>>> myChildList;
    private ExpandableListView myExpandableList;
    /**
     * Position of the group currently open, or -1 while no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Request code that onActivityResult treats as a result carrying KEY_BACK or errMsg extras
     * rather than a scan result.
     */
    private static final int result_Error = 123;
    private PermissionPresenter permissionPresenter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i01_activity_main);

        setTitleBack();
        Bundle bundle = getIntent().getExtras();
        // The caller passes the ID under "hospital", but screens started from here receive it
        // under "hospitalID".
        hospitalID = bundle.getString("hospital");
        hospitalName = bundle.getString("hospitalName");
        CCommonAPI.DLog("hospitalID", hospitalID);

        myGrouplist = new ArrayList<Map<String, String>>();
        myChildList = new ArrayList<List<Map<String, String>>>();

        try {
            String jsonString = CCommonAPI.convertStreamToString(getResources().openRawResource(
                    R.raw.m24_functions));
            // Kept in a field so the child-click listener can read theNext again by group and
            // child position.
            aryFunctions = new JSONArray(jsonString);

            CCommonAPI.DLog("array_count", String.valueOf(aryFunctions.length()));

            for (int i = 0; i < aryFunctions.length(); i++) {
                JSONObject obj = aryFunctions.getJSONObject(i);

                CCommonAPI.DLog("i", String.valueOf(i));
                CCommonAPI.DLog("theDisplay", obj.getString("theDisplay"));
                CCommonAPI.DLog("theItems", obj.getString("theItems"));

                Map<String, String> curGroupMap = new HashMap<String, String>();
                curGroupMap.put("theType", obj.getString("theType"));
                curGroupMap.put("theDisplay", obj.getString("theDisplay"));
                myGrouplist.add(curGroupMap);

                List<Map<String, String>> children = new ArrayList<Map<String, String>>();

                // theItems is read as a string and parsed again, so the resource can hold the
                // nested array either as a JSON array or as a string containing one.
                JSONArray itemsArray = new JSONArray(obj.getString("theItems"));

                for (int c = 0; c < itemsArray.length(); c++) {
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    curChildMap.put("theNext", itemsArray.getJSONObject(c).getString("theNext"));
                    curChildMap.put("theDisplay", itemsArray.getJSONObject(c).getString("theDisplay"));

                    children.add(curChildMap);


                    CCommonAPI.DLog("child", itemsArray.getJSONObject(c).getString("theDisplay"));
                }

                // Added only after the group's children are all parsed. If parsing throws, the
                // catch below ends the loop and the adapter shows only the groups completed so
                // far.
                myChildList.add(children);
            }
        } catch (Exception e) {

        }
        // Set up our adapter
        SimpleExpandableListAdapter mAdapter;
        // Both groups and children bind the theDisplay value into a single TextView in their row
        // layouts.
        mAdapter = new SimpleExpandableListAdapter(
                this,
                myGrouplist,
                R.layout.group,
                new String[] {"theDisplay"},
                new int[] {R.id.groupto},
                myChildList,
                R.layout.child,
                new String[] {"theDisplay"},
                new int[] {R.id.childto}
        );
        myExpandableList = findViewById(R.id.lv_m24i01_functions);
        myExpandableList.setAdapter(mAdapter);

        processExpandableList();
    }

    /**
     * Opens the shared logon screen and forwards theNext so that screen knows which function to
     * continue with after logon.
     */
    private void goCommonLogon(String theNext) {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM24I01_Main.this, CM24Common_Logon.class);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("theNext", theNext);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only doReg and doQuery go to logon, and doCheckIn starts a QR scan whose result arrives in
     * onActivityResult. Any other code does nothing.
     */
    private void goNext(String theNext) {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("goNext", theNext);
        if (theNext.equals("doReg") || theNext.equals("doQuery")) {
            goCommonLogon(theNext);
        } else if (theNext.equals("doCheckIn")) {
            CCommonAPI.DLog("TEST", "TEST");

            CCommon.Scan.ScanQR(CM24I01_Main.this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        CCommonAPI.DLog("CStaticData", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            // Any request code other than result_Error is treated as a ZXing scan result.
            if (requestCode != result_Error) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, intent);
                if (intent == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }

                if (scanResult != null) {
                    CCommonAPI.DLog("onActivityResult", "住院QR-Code報到");
                    String theContents = scanResult.getContents();
                    CCommonAPI.DLog("theContents", theContents);

                    // A valid check-in code is exactly 9 characters: an 8-digit yyyyMMdd date
                    // followed by a 1-character hospital ID. The [1], [2] and [3] suffixes tell
                    // the length, date and hospital failures apart.
                    if (theContents.length() != 9) {
                        CCommonAPI.showMessageDlg(CM24I01_Main.this, "", getString(R.string.common_qr_hospitalize_error) + "[1]");
                    } else {

                        String _Date = theContents.substring(0, 8);
                        CCommonAPI.DLog("Date", _Date);

                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                        String now = LocalDate.now().format(formatter);
                        CCommonAPI.DLog("now", now);
                        // The date must be today on the device clock, so a code printed for
                        // another day fails with [2].
                        if (_Date.equals(now)) {
                            String theQRHospitalID = theContents.substring(8, 9);
                            CCommonAPI.DLog("theQRHospitalID", theQRHospitalID);
                            // For example, if hospitalID is "3", the ninth character must be "3".
                            // A multi-character hospitalID can never match this single character.
                            if (theQRHospitalID.equals(hospitalID)) {

                                Bundle bundle = new Bundle();
                                Intent _intent = new Intent(CM24I01_Main.this, CCommonPatientLogon.class);

                                /* 報到 */
                                bundle.putString("hospital", hospitalID);
                                // Both "hospital" and "hospitalID" are set, so the logon screen
                                // finds the ID under either key.
                                bundle.putString("hospitalID", hospitalID);
                                bundle.putString("theFunctionID", "HospitalizedCheckIn");

                                _intent.putExtras(bundle);
                                startActivity(_intent);
                            } else {
                                CCommonAPI.showMessageDlg(CM24I01_Main.this, "", getString(R.string.common_qr_hospitalize_error) + "[3]");
                            }
                        } else {
                            CCommonAPI.showMessageDlg(CM24I01_Main.this, "", getString(R.string.common_qr_hospitalize_error) + "[2]");
                        }
                    }
                }
            } else {
                if (intent != null && intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    // A KEY_BACK result closes this menu too and reports RESULT_OK to whatever
                    // started it.
                    if (extras.getBoolean("KEY_BACK")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String strErrorMessage = extras.getString("errMsg");
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", strErrorMessage, errorDialog);
                    }
                }
            }
        }
    }

    private JSONArray aryFunctions;

    private void processExpandableList() {

        // The group indicator is placed in the last 50 dp of the screen width. For example, at
        // width 1080 px and density 2.0 its bounds are 980 to 1080.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int leftStartPosition = width - GetDipsFromPixel(50);
        int rightEndPosition = width - GetDipsFromPixel(0);

        myExpandableList.setIndicatorBoundsRelative(leftStartPosition, rightEndPosition);
        myExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previously open group keeps at most one group expanded.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    myExpandableList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        myExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    // Group and child positions index straight into the JSON because the adapter
                    // lists were built in the same order.
                    JSONObject obj = aryFunctions.getJSONObject(groupPosition);
                    JSONArray ItemsArray = new JSONArray(obj.getString("theItems"));
                    String theNext = ItemsArray.getJSONObject(childPosition).getString("theNext");
                    CCommonAPI.DLog("theNext", theNext);
                    goNext(theNext);
                } catch (Exception e) {

                }

                // Returning false means the tap is not reported as handled.
                return false;
            }
        });
    }

    /**
     * Multiplies by the display density and rounds half up, e.g. 50 at density 2.0 gives 100.5,
     * which becomes 100, and at 1.5 gives 75.5, which becomes 75.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

}
