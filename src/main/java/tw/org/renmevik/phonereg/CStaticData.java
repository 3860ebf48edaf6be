/*
 * Shows a menu screen whose entries come from one of several raw XML resources picked by the
 * "type" extra, and routes a tapped entry by its "type" field. Depending on that field, the entry
 * opens another activity, a page, another app, a QR scan, a route map, a lab-result list or a web
 * service call. onCreate parses the XML into checkInlist, one map per element, and goes into
 * nested "item" lists when iLevel is 2 or 3. goNext dispatches on the chosen map, and "L" entries
 * reopen this same activity one level deeper. Background calls run on plain threads and report
 * back through Handlers that share the loadingDialog field. Leaving the top level of some menus
 * can first ask for a star rating, which getWS64 submits.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.M11.M11_I04_02_PhyMeaSure_Record;
import tw.org.renmevik.phonereg.M21.DataClass.CWS143;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg._WebService.CWS64;
import tw.org.renmevik.phonereg._WebService.CWS65;
import tw.org.renmevik.phonereg._WebService.Common.CWS116_RegSchedule;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.dataclass.CWS81;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.m19.M19Contract;
import tw.org.renmevik.phonereg.m19.M19Presenter;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.GeneralContract;
import tw.org.renmevik.phonereg.util.GeneralPresenter;
import tw.org.renmevik.phonereg.util.Helper_Measure;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.GetWS;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class CStaticData extends AppCompatActivityParent implements GeneralContract.View, View.OnClickListener, M19Contract.IView
{
    /**
     * Values of an entry's "type" element that goNext dispatches on; Scan entries are also
     * filtered by setCheckInHospital while the list is built.
     */
    protected final static String Type_Selector = "Selector";
    protected final static String Type_Scan     = "Scan";

    /**
     * Compared with hexamID in the "W"/"Chrome" branch: when they match and the entry's
     * display_type is Diagnosis, the entry's item_chiayi URL replaces its item URL.
     */
    protected final static String ChiayiHospital = "6";

    /**
     * Child element read from a menu entry to decide whether the Diagnosis URL substitution in
     * goNext applies.
     */
    private final static String XML_Tag = "display_type";

    /**
     * Message codes for the class-level handler: TIMEOUT shows a location-not-found dialog, and
     * any other code interrupts the timeout thread instead.
     */
    private static final int GET_LOCATION_FAILED = 0;
    private static final int GET_LOCATION_SUCCESS = 1;
    private static final int GET_LOCATION_TIMEOUT = 2;

    /**
     * Entry type for the lab-result flow in goNext, and the display_type value that selects the
     * Diagnosis URL.
     */
    protected final static String Type_Creatinine  ="Creatinine";
    private final static String Display_Diagnosis  ="Diagnosis";
    /**
     * Request code used for "C" entries so onActivityResult can read KEY_BACK and errMsg from the
     * child's result.
     */
    private final static int result_Error=123;


    /**
     * Filled by the worker thread in getWS143 and read by that method's handler once the thread
     * posts its message.
     */
    private CWS143[] myWs143;
    /**
     * Built with "" + so a missing extra becomes the text "null" instead of a null reference; both
     * are forwarded unchanged to "C" entries.
     */
    private String hospitalExamID, hospitalExamName;
    /**
     * Forwarded unchanged into the bundle of "C" entries.
     */
    private String helperIDNumber,helperPatNumber;
    private String helperAccount;
    /**
     * iLevel is this screen's menu depth (1 at the top). iLevel2 is the element index chosen at
     * level 1, and iLevel3 is the index chosen at level 2. Indexes count element nodes only.
     * iLevel1 is only passed on.
     */
    private int iLevel,iLevel1,iLevel2,iLevel3;
    /**
     * The menu type extra; beforeFinish and backLoginOrMain check it to decide whether leaving
     * needs a rating or a redirect.
     */
    private String type;
    /**
     * Evaluation category sent with both the rating (WS64) and the already-rated check (WS65).
     */
    private String evaluationType = "H";
    /**
     * Read from the push-info preferences only when iLevel is 1, so deeper screens keep it empty
     * and never show the rating dialog.
     */
    private String spDeviceID = "";
    /**
     * The item of the last "M" entry, passed to the GPS check and to every fused-location request.
     */
    private String selectedItem = "";
    /**
     * 20-second timeout thread for the location lookup; permissionGranted starts it and the
     * handler interrupts it.
     */
    private MyThread thread;

    FinishActivity fActivity;

    HashMap<String, String> mDataitem;

    /**
     * One map per element of the chosen XML list, in document order, minus Scan entries rejected
     * by setCheckInHospital. A tapped row's index in this list is what goNext receives and what
     * "L" entries pass down as iLevel2 or iLevel3.
     */
    protected ArrayList<HashMap<String, String>> checkInlist;
    /**
     * Push-info preferences, read only to get deviceID.
     */
    Map<String, ?> tm;

    private GeneralPresenter generalPresenter;

    /**
     * One-shot callback assigned in the creatinine branch of goNext and invoked by
     * taskOnPostExecute with the ws81 results.
     */
    private interface Observer {
        void onPostExecute(Object obj);
    }

    private Observer observer;
    /**
     * Written by getWS64's worker thread and read by its handler after the thread posts its
     * message.
     */
    private boolean WS64_Result;

    /**
     * The five star check boxes of the rating dialog, rebuilt each time it is shown.
     */
    private ArrayList<CheckBox> checkBoxArrayList = new ArrayList<CheckBox>();
    /**
     * Zero-based index of the last tapped star, so 0 means one star; sent to WS64 as _starSize +
     * 1.
     */
    private int _starSize = 0;

    /**
     * User database opened by initDB, shared by the data-check task and the upload and delete
     * buttons.
     */
    private SQLiteDatabase db;
    /**
     * Kept so a running check can be cancelled in onDestroy or replaced in dataCheck.
     */
    private Helper_Measure.measureDataCheck dataCheck = null;

    /**
     * Element name read by setCheckInHospital, and the entry type that launches the payment app.
     */
    protected final static String NodeName_Type = "type";
    protected final static String Type_EHealthpay = "EHealthpay";

    /**
     * Created while the activity is constructed, so it runs on the main thread. Every message
     * dismisses the loading dialog. A SUCCESS message from onLocationResult interrupts the timer,
     * so the timeout message is never sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CCommonAPI.dismissLoadingDialog(loadingDialog);
            loadingDialog = null;

            switch (msg.what) {
                case GET_LOCATION_TIMEOUT:
                    new DialogHelper(CStaticData.this).creat(R.string.LOCATION_NOT_FOUND);
                    break;
                default:
                    // Interrupting stops the sleep in MyThread, whose catch then exits without
                    // posting GET_LOCATION_TIMEOUT.
                    if (thread != null)
                        thread.interrupt();
                    break;
            }
        }
    };

    // Reports a location timeout after 20 seconds unless interrupted
    private class MyThread extends Thread {
        public void run() {
            try {
                // If the sleep is interrupted, the exception lands in the empty catch and no
                // message is sent.
                sleep(20000);
                handler.sendEmptyMessage(GET_LOCATION_TIMEOUT);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * One field shared by every background flow here; each handler dismisses it and sets it to
     * null.
     */
    AlertDialog loadingDialog;

    /**
     * Reads the extras, parses the selected XML into checkInlist, wires the list and buttons, then
     * starts any background work tied to the menu type. The starting intent must carry extras and
     * a "type" string, since both are dereferenced without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CCommonAPI.DLog("CStaticData", "start");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.static_data_list);
        generalPresenter = new GeneralPresenter(new WeakReference<>(this), this);

        // data Parser
        DocumentBuilderFactory factory = null;
        // The DOM parser reads the whole resource into memory before any list entry is built.
        DocumentBuilder builder = null;
        Document doc = null;
        NodeList data = null;

        Bundle b = getIntent().getExtras();
        this.hospitalID = b.getString("hospitalID");
        hospitalName = b.getString("hospitalName");

        // Concatenating with "" turns an absent extra into the text "null" rather than a null
        // reference.
        hospitalExamID = ""+b.getString("hospitalExamID");
        hospitalExamName = ""+b.getString("hospitalExamName");
        helperIDNumber = b.getString("helperIDNumber"); //幫人看病 idCard
        helperPatNumber= b.getString("helperPatNumber"); //幫人看病 patNo

        iLevel = b.getInt("iLevel");
        iLevel1 = b.getInt("iLevel1");
        iLevel2 = b.getInt("iLevel2");
        iLevel3 = b.getInt("iLevel3");
        type = b.getString("type");

        // This loop only logs the extra names and does not change any state.
        Set<String> keys = b.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Log.d("myApplication", key + " is a key in the bundle");
        }

        CCommonAPI.DLog("test", "1");

        // Only the top-level screen reads the device ID, which later decides whether the rating
        // dialog can appear.
        if (iLevel == 1 ) {
            SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(
                    CStaticData.this, "userPushInfo");

            tm = sp.getUserPushInfo();
            if (tm.size() > 0) {
                try {
                    // A missing deviceID entry makes toString throw; the exception is swallowed
                    // and spDeviceID stays empty.
                    spDeviceID = tm.get("deviceID").toString();
                } catch (Exception ignored) {
                }
            }
        }

        CCommonAPI.DLog("test", "2");

        ListView lv = findViewById(R.id.lst_static_data);
        // Registers for the finish broadcast so other screens can close this one.
        fActivity = new FinishActivity(this, this);
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        TextView txt = findViewById(R.id.txt_m03i16_title);
        txt.setText(b.getString("title"));
        Button btn_right = findViewById(R.id.btn_right);
        CCommonAPI.DLog("test", "3");

        // The right button only becomes active when the caller asks for it; tapping it clears
        // isHealthLogin and runs the evaluation check.
        if (b.getBoolean("showRightBtn")) {
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(this);
        }

        Button btnFloorBack = findViewById(R.id.btnFloorBack);
        btnFloorBack.setOnClickListener(this);

        Button btn_boo = findViewById(R.id.btn_boo);
        // The hospital's ShowApo flag must equal "Y" for the chat button to show.
        String hospital = CHospitals.getHospitalFromID(this, hospitalID).ShowApo;
        if (hospital.equals("Y")) {
            btn_boo.setVisibility(View.VISIBLE);
            btn_boo.setOnClickListener(this);
        } else {
            btn_boo.setVisibility(View.GONE);
        }

        CCommonAPI.DLog("test", "4");

        // getItemAtPosition returns a map from checkInlist, and indexOf looks it up by equals, so
        // of two identical entries the first index is used.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    goNext(checkInlist.indexOf(parent.getItemAtPosition(position)));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        CCommonAPI.DLog("type", b.getString("type"));

        InputStream inputStream;

        // Unknown types fall back to intro_2018; the "intro_2018" case also records an API-usage
        // event before opening its resource.
        switch (b.getString("type"))
        {
            case "setting":
                inputStream = getResources().openRawResource(R.raw.setting_list);
                break;
            case "intro_2018":
                CWSAPIUsage.doAPIUsage(this,  "就醫資訊", "", "", hospitalID);
                inputStream = getResources().openRawResource(R.raw.intro_2018);
                break;
            case "hexam":
                inputStream = getResources().openRawResource(R.raw.h_exam);
                break;
            case "hospitalization":
                inputStream = getResources().openRawResource(R.raw.hospitalization);
                break;
            case "hospitalization_new":
                inputStream = getResources().openRawResource(R.raw.hospitalization_new);
                break;
            case "reg_only":
                inputStream = getResources().openRawResource(R.raw.reg_only);
                break;
            case "secretary":
                inputStream = getResources().openRawResource(R.raw.secretary_list);
                break;
            case "healthmgr_list":
                inputStream = getResources().openRawResource(R.raw.healthmgr_list);
                break;
            default:
                inputStream = getResources().openRawResource(R.raw.intro_2018);
                break;
        }

        try
        {
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();

            doc = builder.parse(inputStream);
            // data starts as the children of the root element, including whitespace text nodes
            // that the loops below skip with getNodeType() == 1.
            data = doc.getDocumentElement().getChildNodes();

            // Level 2 and 3 descend into the "item" children of the selected elements
            switch (iLevel)
            {
                // wlevel2 starts as the top list, so it is kept if no element matches iLevel2 or
                // the match has no "item" child. Example: iLevel2 = 1 selects the second element;
                // if it has several "item" children, the last one wins because the loop keeps
                // overwriting.
                case 2:
                    NodeList wlevel2 = data;
                    int y2 = 0;
                    for (int x2 = 0; x2 < data.getLength(); x2++)
                    {
                        Node p2 = data.item(x2);
                        if(p2.getNodeType() == 1)
                        {
                            if (y2 == iLevel2)
                            {
                                NodeList child = p2.getChildNodes();
                                for (int s2 = 0; s2 < child.getLength(); s2++)
                                {
                                    Node p = child.item(s2);
                                    if(p.getNodeType() == 1)
                                    {
                                        if (p.getNodeName().equals("item"))
                                        {
                                            wlevel2 = p.getChildNodes();
                                        }
                                    }
                                }
                            }
                            y2++;
                        }
                    }
                    data = wlevel2;
                    break;
                // Runs the level-2 search with iLevel2 first. It then searches that sublist again
                // for the iLevel3-th element's "item" child. data is set to the sublist first, so
                // it remains the fallback when the second search finds nothing.
                case 3:
                    NodeList wdata3 = data;
                    NodeList wlevel3 = data;
                    int y3 = 0;
                    for (int x3 = 0; x3 < wdata3.getLength(); x3++)
                    {
                        Node p3 = wdata3.item(x3);
                        if (p3.getNodeType() == 1)
                        {
                            if (y3 == this.iLevel2)
                            {
                                NodeList child = p3.getChildNodes();
                                for (int s3 = 0; s3 < child.getLength(); s3++)
                                {
                                    Node p = child.item(s3);
                                    if (p.getNodeType() == 1)
                                    {
                                        if (p.getNodeName().equals("item"))
                                        {
                                            wlevel3 = p.getChildNodes();
                                        }
                                    }
                                }
                            }

                            y3++;
                        }
                    }

                    data = wlevel3;
                    int z3 = 0;
                    for (int x3 = 0; x3 < wlevel3.getLength(); x3++)
                    {
                        Node p3 = wlevel3.item(x3);
                        if (p3.getNodeType() == 1)
                        {
                            if (z3 == this.iLevel3)
                            {
                                NodeList child = p3.getChildNodes();
                                for (int s3 = 0; s3 < child.getLength(); s3++)
                                {
                                    Node p = child.item(s3);
                                    if (p.getNodeType() == 1)
                                    {
                                        if (p.getNodeName().equals("item"))
                                        {
                                            data = p.getChildNodes();
                                        }
                                    }
                                }
                            }
                            z3++;
                        }
                    }
            }

            // Built fresh here, so an exception before this line leaves checkInlist null and no
            // adapter is set below.
            checkInlist = new ArrayList<HashMap<String, String>>();

            for (int x = 0; x < data.getLength(); x++)
            {
                Node p = data.item(x);

                if (p.getNodeType() == 1)
                {
                    NodeList children = p.getChildNodes();

                    HashMap<String, String> dataitem = new HashMap<String, String>();

                    // Each element child becomes a key holding the text of its first child node.
                    // For example, <display>Info</display> gives display=Info. An empty element
                    // has no first child, so getNodeValue throws and the outer catch ends the loop
                    // with the entries collected so far.
                    for (int y = 0; y < children.getLength(); y++)
                    {
                        Node f = children.item(y);
                        if (f.getNodeType() == 1)
                        {
                            NodeList n2 = f.getChildNodes();

                            dataitem.put(f.getNodeName(), n2.item(0).getNodeValue());
                        }
                    }

                    // Entries without a type element make setCheckInHospital throw, which also
                    // lands in the catch below.
                    if (setCheckInHospital(dataitem))
                    {
                        checkInlist.add(dataitem);
                    }
                }
            }
        }
        catch(Exception ex){
            // Parse or lookup failures only show a toast; whatever entries were added before the
            // failure are still shown.
            Toast.makeText(this, "error\n" + ex.toString(), Toast.LENGTH_LONG).show();
        }

        if (checkInlist != null)
        {
            // Each row shows only the entry's "display" value; the other keys are used by goNext.
            SimpleAdapter adapter = new SimpleAdapter(this, checkInlist,
                    R.layout.layout_menu_group, new String[]
                    {
                            "display"
                    }, new int[]
                    {
                            R.id.tv_group
                    });

            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);
        }
        // The reg_only menu also fetches WS143 notices and shows any that exist.
        if(b.getString("type").equals("reg_only"))
        {
            getWS143();
        }
        // The health manager's menu offers to upload measurements kept on the phone.
        if(b.getString("type").equals("healthmgr_list"))
        {
            dataCheck();
        }
    }

    /**
     * Shows the loading dialog, calls WS143 on a worker thread, then handles the result in a
     * Handler created here on the main thread. Non-empty NM values are joined with line breaks and
     * shown in one dialog. For example, NM values "A", "" and "B" give "A\nB", and if every NM is
     * empty nothing is shown.
     */
    private void getWS143() {
        final CWS143 myWebServices = new CWS143();
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // An error ID from the service is shown first, and the notices are then skipped.
                if (!myWebServices.strErrorID.equals(""))
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CStaticData.this);
                    CCommon.showErrorMessage(getApplicationContext(),  myWebServices.strErrorID, myWebServices.strErrMsg,builder);
                }
                else
                {
                    if(myWs143.length>0) {
                        String timemsg = "";
                        for (int x = 0; x < myWs143.length; x++) {
                            if (!myWs143[x].NM.equals("")) {
                                if (!timemsg.equals("")) {
                                    timemsg += "\n";
                                }
                                timemsg += myWs143[x].NM;
                            }
                        }
                        if (!timemsg.equals("")) {
                            CCommonAPI.DLog("OK", timemsg);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CStaticData.this);
                            CCommon.showErrorMessage(getApplicationContext(),  "ErrUser", timemsg,builder);
                            CCommonAPI.DLog("OK", "OK");
                        }
                    }
                }
            }
        };

        // The network call runs off the main thread; the handler reads myWs143 only after this
        // message arrives.
        new Thread(()-> {

            myWs143 =myWebServices.getWS(hospitalID,"1");

            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Scan entries are kept only when hospitalID appears in the CheckInHospital string array;
     * entries of any other type are kept. The get(NodeName_Type) value is dereferenced, so an
     * entry with no type element throws to the caller.
     */
    private boolean setCheckInHospital(HashMap<String, String> dataitem) throws Exception
    {
        CCommonAPI.DLog("setCheckInHospital", "setCheckInHospital");
        if (dataitem.get(NodeName_Type).equals(Type_Scan))
        {
            for (String item: getResources().getStringArray(R.array.CheckInHospital))
            {
                if(item.equals(hospitalID)) return true;
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Stops fused location updates and cancels the data-check task if it is still running, so
     * neither calls back into a destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        generalPresenter.stopFusedLocation();

        //自測更新 case 3 : Stop dataCheck
        if(dataCheck != null && (dataCheck.getStatus() == AsyncTask.Status.RUNNING))
        {
            dataCheck.cancel(true);
        }
    }

    /*個人紀錄上傳*/
    private void dataCheck() {
        // The database must be open before the task is built, because the task and both dialog
        // buttons use db.
        initDB();

        //自測更新 Step 3: dataCheck
        if (dataCheck != null) {
            // Any earlier check is stopped so only one task reports back.
            dataCheck.cancelTask();
        }

        // When the task reports true, asks the user whether to upload. "Yes" reads the stored
        // rows, converts them and uploads them with the ADD action, and does nothing if there are
        // no rows. The other button calls deleteData on the measurement table with a null
        // condition.
        dataCheck = new Helper_Measure.measureDataCheck(db,
                new Helper_Measure.measureDataCheck.AsyncResponse() {
                    @Override
                    public void processFinish(Boolean dataCount) {
                        if (dataCount) {
                            Helper_Measure.dataUploadConfirm(CStaticData.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CCommonAPI.DLog("dataUpload ", "yes click!");
                                    ArrayList<ContentValues> wData = PhyMeasureDBHelper.getData(db);
                                    if (wData != null && wData.size() > 0) {
                                        ArrayList<CPhyMeasure> data = Helper_Measure.generateData(wData, "", "");
                                        Helper_Measure.WebServices ws = new Helper_Measure.WebServices(CStaticData.this, db,
                                                CConst.WS51N_Action.ADD, null);
                                        ws.doUploadData(data);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Clear DB
                                    PhyMeasureDBHelper.deleteData(db, PhyMeasureDBHelper.table_name_PhyMeasure, null);
                                }
                            });
                        }
                    }
                });

        // AsyncTask.execute must be called on the main thread, which onCreate guarantees here.
        dataCheck.execute();
    }

    /**
     * Gets the key singleton, then the database singleton opened with that key, and keeps its user
     * database.
     */
    private void initDB() {
        MyKey key = MyKey.getInstance(CStaticData.this);
        MyDB myDB = MyDB.getInstance(key.key, CStaticData.this);
        db = myDB.userDB;
    }

    /**
     * Looks up the tapped entry, stores it in mDataitem for onActivityResult, and branches on its
     * "type" value. A type that no case names does nothing. The entry must carry a type element,
     * because the switch on a null string throws.
     */
    protected void goNext(int position) throws Exception
    {
        HashMap<String, String> dataitem = checkInlist.get(position);
        mDataitem = dataitem;
        CCommonAPI.DLog("@@@@", "position=" + position);
        CCommonAPI.DLog("@@@@", "dataitem=" + dataitem);
        CCommonAPI.DLog("@@@@", "type=" + dataitem.get("type"));
        CCommonAPI.DLog("@@@@", "item=" + dataitem.get("item"));

        switch (dataitem.get("type"))
        {
            // Starts the directions flow. The GPS check leads to permissionGranted,
            // onRequestPermissionsResult and onLocationResult, all of which use selectedItem.
            case "M":
                selectedItem = dataitem.get("item");
                generalPresenter.checkGPS(selectedItem);
                break;
            // RegDesc and RegNote open URLs held by the main menu's current hospital object.
            case "RegDesc":
              CCommonAPI.DLog("CStaticData", "RegDesc");
              CCommonAPI.openURLinChrome(this,CM999I01_MainMenu.theHospitalNow.urlRegDesc);
                break;
            case "RegNote":
              CCommonAPI.DLog("CStaticData", "RegNote");
              CCommonAPI.openURLinChrome(this,CM999I01_MainMenu.theHospitalNow.urlRegNote);
                break;
            // The entry's item is a fully qualified class name loaded by reflection. A "method"
            // element sends the start through GetWS; otherwise the class is started for a result.
            case "C":
                String myClass = dataitem.get("item").toString();
                String Function = dataitem.get("Function");
                CCommonAPI.DLog("myClass", myClass != null ? myClass : "class null" );
                CCommonAPI.DLog("Function", Function != null ? Function : "");

                Class<?> cls = null;

                try
                {
                    cls = Class.forName(myClass);
                }
                catch(ClassNotFoundException e)
                {
                    CCommonAPI.DLog("Error", "Class Error");
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                // The hospital ID goes under the key "hospital" here, unlike the "hospitalID" key
                // used for "L" entries.
                bundle.putString("hospital", this.hospitalID);
                bundle.putString("hospitalName", hospitalName);

                bundle.putString("hospitalExamID", hospitalExamID);
                bundle.putString("hospitalExamName", hospitalExamName);

                bundle.putString("helperPatNumber", helperPatNumber);
                bundle.putString("helperIDNumber", helperIDNumber);

                bundle.putString("theFunctionID", Function);
                bundle.putString("title", "" + dataitem.get("display"));

                // flag is forwarded only when present and non-empty.
                if (dataitem.get("flag") != null && !dataitem.get("flag").equals(""))
                {
                    bundle.putString("flag", dataitem.get("flag"));
                }

                // When a method is named, GetWS runs it with the comma-split parameters and
                // receives the target class and bundle. For example, "a,b" gives ["a","b"], and an
                // empty or missing method_param gives null.
                if (dataitem.get("method") != null && !dataitem.get("method").equals(""))
                {
                    String method_param =dataitem.get("method_param");
                    String[] splD = null;

                    if(method_param!=null&&!method_param.equals(""))
                        splD=method_param.split(",");
                    GetWS getWS = new GetWS(this);
                    getWS.doMethod(dataitem.get("method"), splD, cls,bundle);
                }
                else
                {
                    // The "internet" flag is added only when the entry asks for a connectivity
                    // check.
                    if (dataitem.get("checkInternet") != null && dataitem.get("checkInternet").equals("true"))
                    {
                        bundle.putBoolean("internet", CCommon.haveInternet(this));
                    }

                    Intent intent = new Intent(this, cls);
                    intent.putExtras(bundle);
                    // Using result_Error lets onActivityResult close this menu too when the child
                    // returns KEY_BACK.
                    startActivityForResult(intent,result_Error);
                }

                break;
            // Reopens this activity one level deeper, passing the tapped index. Example: at level
            // 1, tapping position 2 starts level 2 with iLevel2 = 2. There, tapping position 0
            // starts level 3 with iLevel2 = 2 and iLevel3 = 0. At level 3 or any other level, no
            // level extras are added.
            case "L":
                CCommonAPI.DLog("@@@@", "Case L");
                Bundle bundle1 = new Bundle();
                bundle1.putString("hospitalID", this.hospitalID);
                bundle1.putString("hospitalName", hospitalName);
                bundle1.putString("title", dataitem.get("display"));
                bundle1.putString("type", type);
                bundle1.putInt("iLevel1", this.iLevel1);

                switch (this.iLevel)
                {
                    case 1:
                        CCommonAPI.DLog("@@@@", "iLevel 1");
                        bundle1.putInt("iLevel", 2);
                        bundle1.putInt("iLevel2", position);
                        break;
                    case 2:
                        CCommonAPI.DLog("@@@@", "iLevel 2");
                        bundle1.putInt("iLevel", 3);
                        bundle1.putInt("iLevel2", this.iLevel2);
                        bundle1.putInt("iLevel3", position);
                        break;
                    default:
                        break;
                }

                Intent i6 = new Intent(this, CStaticData.class);
                i6.putExtras(bundle1);
                startActivity(i6);
                break;
            // "H" passes item as the viewer's URL with isURL "N"; "P" below passes it as an image
            // file name instead.
            case "H":
                Bundle presentBundle = new Bundle();

                presentBundle.putString("isURL", "N");
                presentBundle.putString("title", dataitem.get("display"));
                presentBundle.putString("URL", dataitem.get("item"));
                presentBundle.putString("imageFile", "");
                presentBundle.putInt("level", this.iLevel);

                Intent presentIntent = new Intent(this, CImageViewer.class);
                presentIntent.putExtras(presentBundle);
                startActivity(presentIntent);
                break;
            case "P":
                Bundle presentBundle1 = new Bundle();

                presentBundle1.putString("isURL", "N");
                presentBundle1.putString("title", dataitem.get("display"));
                presentBundle1.putString("imageFile", dataitem.get("item"));
                presentBundle1.putInt("level", this.iLevel);

                Intent presentIntent1 = new Intent(this, CImageViewer.class);
                presentIntent1.putExtras(presentBundle1);
                startActivity(presentIntent1);
                break;
            // An API-usage event is recorded only for one specific display text; the page opens in
            // the browser package named on the intent.
            case "WB": //呼叫瀏覽器開啟指定網址
                String url = dataitem.get("item");
                if ( dataitem.get("display").equals("巡迴體檢中心") )
                {
                    CWSAPIUsage.doAPIUsage(this, "健康管家", "示範巡迴體檢中心", "", hospitalID);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                startActivity(intent);
                break;
            // The item is a URL template in which %hospitalID% and %hexamhospitalID% are replaced.
            // "Chrome" opens the result in the browser, and "W" shows it in CImageViewer with
            // isURL "Y".
            case "W":
            case "Chrome":
                CCommonAPI.DLog("type", dataitem.get("type"));
                CCommonAPI.DLog("display", dataitem.get("display"));

                if ( dataitem.get("display").equals("藥品查詢與衛教說明") || dataitem.get("display").equals("衛教園地")){
                    CWSAPIUsage.doAPIUsage(this, "健康管家", dataitem.get("display"), "", hospitalID);
                }

                Bundle presentBundleWeb = new Bundle();
                presentBundleWeb.putString("isURL", "Y");
                presentBundleWeb.putString("title", dataitem.get("display"));

                // hospital_id and hospital_Exam_id are parallel arrays. If hospitalID sits at
                // index 3 of the first, hexamID becomes entry 3 of the second, and with no match
                // hexamID stays hospitalID.
                String hexamID = hospitalID; //各院區號
                String[] saHospital_pid = getResources().getStringArray(R.array.hospital_id);
                String[] saHospital_Exam_pid =getResources().getStringArray(R.array.hospital_Exam_id);
                for (int i = 0; i < saHospital_pid.length; i++) {
                    if (hospitalID.equals(saHospital_pid[i])) {
                        hexamID=saHospital_Exam_pid[i];
                        break;
                    }
                }

                String item = dataitem.get("item").replace("%hospitalID%", this.hospitalID).replace("%hexamhospitalID%", hexamID);

                try{
                    String Diagnosis_ducm ="";
                    // The "" + prefix turns a missing display_type into "null", so the comparison
                    // cannot throw.
                    if((""+dataitem.get(XML_Tag)).equals(Display_Diagnosis)){
                        if(hexamID.equals(ChiayiHospital)){
                            Diagnosis_ducm=dataitem.get("item_chiayi");
                            item=Diagnosis_ducm;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                presentBundleWeb.putString("URL", item);
                CCommonAPI.DLog("URL", ""+item);

                presentBundleWeb.putInt("level", this.iLevel);
                Intent WebPresentIntent = new Intent(this, CImageViewer.class);
                WebPresentIntent.putExtras(presentBundleWeb);

                CCommonAPI.DLog("type", dataitem.get("type"));
                String type =  dataitem.get("type");
                if(type.equals("Chrome")) {
                    CCommonAPI.DLog("Chrome", "goChrome");
                    Uri       uri = Uri.parse(item);
                    Intent chromeintent = new Intent(Intent.ACTION_VIEW,uri);
                    chromeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chromeintent.setPackage("com.android.chrome");
                    context.startActivity(chromeintent);
                }else{
                    startActivity(WebPresentIntent);
                }
                break;
            // The item names the service to call; doWS handles only WS116.
            case "WebServices":
                doWS(dataitem.get("item").toString());
                break;
            // Fetches this member's results for the entry's testType through M19Presenter. The
            // presenter's callback taskOnPostExecute passes them to the observer set below. A
            // missing testType shows Err01 and stops.
            case Type_Creatinine:
                String title = dataitem.get("display");
                String labID = dataitem.get("testType");

                if (labID == null || labID.equals("")){
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    CCommon.showErrorMessage(getApplicationContext(), "Err01", "",builder);
                    return;
                }

                M19Presenter presenter = new M19Presenter(new WeakReference<>(this),this, hospitalID);
                presenter.ws81(hospitalID, M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, labID, "Trans");

                observer = new Observer() {
                    public void onPostExecute(Object obj) {
                        try {
                            // Each result becomes a row of [date reformatted from yyyyMMdd to
                            // yyyy/MM/dd, value, unit]. Unit and reference come from the first
                            // result, so an empty list throws here and the catch shows the
                            // exception message.
                            List<CWS81> results = (List<CWS81>) obj;
                            ArrayList<ArrayList<String>> resultsCreatinine = new ArrayList<ArrayList<String>>();
                            for(CWS81 cws : results){
                                ArrayList<String> data = new ArrayList<>();
                                data.add( CCommon.myDateFormat(cws.getRcvdat(), "yyyyMMdd", "yyyy/MM/dd"));
                                data.add( cws.getLabresuval());
                                data.add( cws.getLabvalun());

                                resultsCreatinine.add(data);
                            }
                            CCommonAPI.DLog("","");

                            Bundle bundleNext = new Bundle();
                            bundleNext.putString("hospitalID", hospitalID);
                            bundleNext.putString("hospitalName", hospitalName);
                            bundleNext.putString("itemName", title);
                            bundleNext.putSerializable("itemArrayList", resultsCreatinine);
                            bundleNext.putString("unit", results.get(0).getLabvalun());
                            bundleNext.putString("Reference", results.get(0).getLabrefcval());

                            Intent intentNext = new Intent(CStaticData.this, M11_I04_02_PhyMeaSure_Record.class);
                            intentNext.putExtras(bundleNext);
                            startActivity(intentNext);
                        } catch (Exception ex) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CStaticData.this);
                            CCommon.showErrorMessage(getApplicationContext(), "ErrUser", ex.getMessage(), builder);
                        }
                    }
                };

                break;
            // Launches the installed package named in item; if no launch intent exists, opens that
            // package's page through a market details URI.
            case "APP":
                String packageName = dataitem.get("item");
                CCommonAPI.DLog("@@@@", "Case APP");
                PackageManager manager = getPackageManager();

                Intent i = manager.getLaunchIntentForPackage(packageName);
                if (i != null)
                {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else
                {
                    Intent marketIntent = new Intent(
                            android.content.Intent.ACTION_VIEW);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.setData(Uri.parse("market://details?id="
                            + packageName));

                    startActivity(marketIntent);
                }
                break;
            // Selector hands the entry's "go" value to CCommon; Scan asks for camera permission
            // and continues in doAction.
            case Type_Selector:
                CCommon.activitySelector(this, dataitem.get("go"));
                break;
            case Type_Scan:
                CCommonAPI.DLog("@@@@", "Type_Scan");
                permissionPresenter.requestCameraPermission(0);
                break;
            // Records usage, then launches the payment app if installed. Otherwise a dialog offers
            // the store: the market URI is tried first, and if that throws, the web URI is opened
            // when some activity can handle it; failing both, the exception message is toasted.
            case Type_EHealthpay:
                CWSAPIUsage.doAPIUsage(this, "門診", "醫指付+", "", hospitalID);

                final String _app = getString(R.string.detect_app_EHealthpay);
                if (CCommon.detectAppInstalled(this, _app))
                {
                    Intent intent_EHealthpay = getPackageManager()
                            .getLaunchIntentForPackage(_app);
                    startActivity(intent_EHealthpay);
                }
                else
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.payment_disable_msg));
                    builder.setPositiveButton(getResources().getString(R.string.payment_disable_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getString(R.string.uri_market) + _app)));
                            } catch (Exception e) {
                                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getString(R.string.URI_URL) + _app));
                                List<ResolveInfo> apps = getPackageManager().queryIntentActivities(playStoreIntent, 0);
                                if (apps != null && apps.size() > 0) {
                                    startActivity(playStoreIntent);
                                } else {
                                    Toast.makeText(CStaticData.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.payment_disable_cancel, null);
                    builder.create();
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Other method names are logged and ignored.
     */
    private void doWS(String theMethod)
    {
        CCommonAPI.DLog("theMethod",theMethod);
        if(theMethod.equals("WS116"))
        {
            doWS116_RegSchedule();
        }
    }

    /**
     * The worker thread writes the URL into a one-element array, because a lambda can only capture
     * effectively final locals. The handler checks the service's static error message first, then
     * an empty URL (no data), and otherwise opens the URL in the browser.
     */
    private void doWS116_RegSchedule()
    {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        final String[] strURL = new String[1];
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!CWS116_RegSchedule.strErrMsg.equals("")) {
                    CCommonAPI.showMessageDlg(CStaticData.this, getString(R.string.error),CWS116_RegSchedule.strErrMsg);
                } else if(strURL[0].equals("")){
                    CCommonAPI.showMessageDlg(CStaticData.this, getString(R.string.error), getString(R.string.common_no_data));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL[0]));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    context.startActivity(intent);
                }
            }
        };

        new Thread(() -> {
            strURL[0] = CWS116_RegSchedule.doWS116_RegSchedule(this.hospitalID);
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Called once camera permission is granted. A debug build goes straight to check-in with fixed
     * content; otherwise the QR scanner starts and its result arrives in onActivityResult's
     * default branch.
     */
    @Override
    public void doAction(int requestCode){
        if(ConfigUtils.getIsDebug())
        {
            CCommonAPI.DLog("doAction", "getIsDebug");

            CCommon.Scan.goCheckInActivity(this,"https://app.hospital.example/qrcode/checkapp.html?hiddenCode=HIDDEN_CODE_PLACEHOLDER");
        }
        else
        {
            CCommonAPI.DLog("doAction", "else");
            CCommon.Scan.ScanQR(this);
        }
    }

    /**
     * Counts REG_RECORD rows whose ISFIRST is not 'Y'. A nonzero count selects the user list
     * screen, and zero selects the department list screen. It returns null when the cursor is null
     * or empty, or when the class cannot be loaded.
     */
    public Class<?> goWhere(SQLiteDatabase db)
    {
        Class<?> nextActivity = null;

        String sql = "Select count(*) RecCount FROM REG_RECORD  WHERE ISFIRST<>'Y' ";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int RecCount = cursor.getInt(cursor.getColumnIndexOrThrow("RecCount"));

                if (RecCount != 0) {
                    try
                    {
                        nextActivity = Class.forName("tw.org.renmevik.phonereg.M06_I00_UserList");
                    }
                    catch(ClassNotFoundException e)
                    {
                        CCommonAPI.DLog("Error", "Class Error");
                        e.printStackTrace();
                    }
                } else {
                    try
                    {
                        nextActivity = Class.forName("tw.org.renmevik.phonereg.M06_I09_CallDeptList");
                    }
                    catch(ClassNotFoundException e)
                    {
                        CCommonAPI.DLog("Error", "Class Error");
                        e.printStackTrace();
                    }
                }

                cursor.close();
            }
        }

        return nextActivity;
    }

    /**
     * Back runs beforeFinish. The right button marks the user as not health-logged-in and runs the
     * evaluation check. The chat button opens a chat page for this hospital in the browser.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFloorBack) {
            beforeFinish();
        } else if (v.getId() == R.id.btn_right) {
            M11_GlobalVar.getInstance().isHealthLogin = false;
            isAlreadyEvaluated();
        } else if (v.getId() == R.id.btn_boo) {
            String url = "https://chatbot.hospital.example/?chatwebId=CHATWEB_ID_PLACEHOLDER&traceTag=app_public&hospitalId=" + hospitalID;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            startActivity(intent);
        }
    }

    /**
     * Deeper levels just finish. At level 1, only the secretary and healthmgr_list menus go
     * through the evaluation check; other menus finish directly.
     */
    private void beforeFinish() {
        if (iLevel != 1) {
            finish();
            return;
        }

        if (type.equals("secretary") || type.equals("healthmgr_list")) {
            isAlreadyEvaluated();
            return;
        }

        finish();
    }

    /**
     * haveDt "Y" means a rating already exists, so the dialog is skipped. Otherwise the dialog
     * needs both a device ID and member info, and without them the screen just finishes.
     */
    private void isAlreadyEvaluated() {
        if (M11_GlobalVar.getInstance().haveDt.equals("Y")) {
            backLoginOrMain(M11_GlobalVar.getInstance().isHealthLogin);
        }else {
            if (!spDeviceID.equals("") && M11_GlobalVar.getInstance().memberInfo != null) {
                showEvaluationDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * Only the healthmgr_list menu redirects, to the start activity when isLogin is true and to
     * the logon screen when it is not. CLEAR_TOP drops screens above the target before this one
     * finishes.
     */
    private void backLoginOrMain(boolean isLogin) {
        if (!type.equals("healthmgr_list")) {
            finish();
            return;
        }

        Bundle bundleNext = new Bundle();
        bundleNext.putString("hospitalID", hospitalID);
        bundleNext.putString("hospitalName", hospitalName);

        Intent intent;
        if(isLogin){
            intent = new Intent(this, CCommon.getStartActivity(this));
        }else {
            intent = new Intent(this, M11_I01_Logon.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundleNext);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a five-star rating dialog whose boxes are found by the resource names star_0 to
     * star_4. The button labelled "sure" submits _starSize + 1, from 1 to 5. If no star is tapped,
     * the last stored _starSize is used (0 at first, giving 1). The button labelled "cancel"
     * leaves through backLoginOrMain.
     */
    private void showEvaluationDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_evaluation, null);
        checkBoxArrayList.clear();
        for (int i = 0; i < 5; i++) {
            CheckBox checkBox = view.findViewById(getResources().getIdentifier("star_" + String.valueOf(i), "id", getPackageName()));
            checkBoxArrayList.add(checkBox);
            int _i = i;
            // Checks every star up to the tapped one
            checkBoxArrayList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < 5; i++) {
                        checkBoxArrayList.get(i).setChecked(false);
                    }

                    for (int i = 0; i <= _i; i++) {
                        checkBoxArrayList.get(i).setChecked(true);
                    }
                    // Tapping the third star (index 2) checks boxes 0 to 2 and stores 2, which is
                    // later sent as rating 3.
                    _starSize = _i;
                }
            });
        }
        builder.setView(view);

        String msg = getString(R.string.evaluationMsg);
        builder.setMessage(msg);

        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backLoginOrMain(M11_GlobalVar.getInstance().isHealthLogin);
                    }
                });

        builder.setNegativeButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String title = "";
                        for (int i = 0; i < checkBoxArrayList.size(); i++) {
                            if (checkBoxArrayList.get(i).isChecked()) {
                                title += "★";
                            } else {
                                title += "☆";
                            }
                        }
                        getWS64(evaluationType, String.valueOf(_starSize + 1));
                    }
                });

        builder.show();
    }

    /**
     * Submits the rating on a worker thread. Success sets haveDt to "Y" and calls beforeFinish
     * again, which now passes isAlreadyEvaluated without a dialog and reaches backLoginOrMain. A
     * service error ID, or a false result, shows an error and leaves the screen open.
     */
    private void getWS64(final String evaluationType, final String satisfaction) {
        final CWS64 myWebServices = new CWS64();
        WS64_Result = false;
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!myWebServices.strErrorID.equals("")) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CStaticData.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
                } else {
                    if (!WS64_Result) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CStaticData.this);
                        CCommon.showErrorMessage(getApplicationContext(), "Err01", "", builder);
                    } else {
                        M11_GlobalVar.getInstance().haveDt = "Y";
                        beforeFinish();
                    }

                }
            }
        };

        new Thread() {
            public void run() {
                WS64_Result = myWebServices.getWS64(M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, spDeviceID, evaluationType, satisfaction
                );
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * beforeFinish still runs after the default back handling, so the rating check applies to the
     * back key too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        beforeFinish();
    }

    /**
     * Forwards presenter results to the observer set by the creatinine branch of goNext.
     */
    @Override
    public void taskOnPostExecute(Object obj) {
        observer.onPostExecute(obj);
    }

    /**
     * mDataitem must have been set by a tap before any result arrives, since its item is read
     * first. result_Error results either close this menu with RESULT_OK when KEY_BACK is set,
     * chaining up through parent menus, or show errMsg. Other request codes are treated as scanner
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        CCommonAPI.DLog("CStaticData", "onActivityResult");
        CCommonAPI.DLog("@@@@", "type=" + mDataitem.get("type"));
        CCommonAPI.DLog("@@@@", "item=" + mDataitem.get("item"));

        String item = "" + mDataitem.get("item");

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK)
        {
            switch (requestCode){
                case result_Error:
                    if ((intent!=null)&&intent.getExtras()!=null)
                    {
                        Bundle bundle = intent.getExtras();
                        boolean key = bundle.getBoolean("KEY_BACK");
                        if(key){
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String errMsg = bundle.getString("errMsg");
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                            CCommon.showErrorMessage(getApplicationContext(), "ErrUser", errMsg, builder);
                        }
                    }
                    break;
                default:
                    // For Hospitalized entries the scan must be 9 characters: today's date as
                    // yyyyMMdd followed by a one-character hospital ID equal to hospitalID. A
                    // failed check shows suffix [1] for length, [2] for date and [3] for hospital.
                    // Example: today's date plus "6" while hospitalID is "6" opens the patient
                    // logon screen for HospitalizedCheckIn.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (intent == null)
                    {
                        super.onActivityResult(requestCode, resultCode, intent);
                    }
                    else
                    {
                        if (result != null)
                        {
                            if ( item.equals("Hospitalized")) {
                                CCommonAPI.DLog("onActivityResult", "住院QR-Code報到");
                                String theContents = result.getContents();
                                CCommonAPI.DLog("theContents", theContents);
                                // Expected content: yyyyMMdd date followed by a one-digit hospital ID
                                if (theContents.length() != 9) {
                                    CCommonAPI.showMessageDlg(this, "", getString(R.string.common_qr_hospitalize_error) + "[1]");
                                } else {
                                    String Date = theContents.substring(0, 8);
                                    CCommonAPI.DLog("Date", Date);
                                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                                    String now = LocalDate.now().format(formatter);
                                    CCommonAPI.DLog("now", now);

                                    if (Date.equals(now)) {
                                        String theQRHospitalID = theContents.substring(8, 9);
                                        CCommonAPI.DLog("theQRHospitalID", theQRHospitalID);
                                        if (theQRHospitalID.equals(hospitalID)) {

                                            Bundle bundle = new Bundle();

                                            Intent intentNext = new Intent(this, CCommonPatientLogon.class);

                                            bundle.putString("hospital", hospitalID);

                                            bundle.putString("hospitalID", hospitalID);
                                            bundle.putString("theFunctionID", "HospitalizedCheckIn");
                                            intentNext.putExtras(bundle);
                                            startActivity(intentNext);
                                        } else {
                                            CCommonAPI.showMessageDlg(this, "", getString(R.string.common_qr_hospitalize_error) + "[3]");
                                        }
                                    } else {
                                        CCommonAPI.showMessageDlg(this, "", getString(R.string.common_qr_hospitalize_error) + "[2]");
                                    }

                                }
                            } else {
                                // Any other scanned content goes to the general check-in handling
                                // as is.
                                CCommonAPI.DLog("@@@@","onActivityResult="+result.getContents());
                                CCommon.Scan.goCheckInActivity(this,result.getContents());
                            }
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Offers to open the system location settings when location sources are off.
     */
    @Override
    public void goLocationSetting()
    {
        new DialogHelper(this).createDialog(-1, R.string.PERMISSION_MESSAGE_LOCATION02, R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }, R.string.no, null);
    }

    /**
     * Starts a location lookup guarded by the timeout thread. It does nothing while a timer is
     * running. A visible loading dialog is dismissed without a new lookup, and with no internet it
     * shows Err02. Otherwise it shows the loading dialog and starts a fresh 20-second timer.
     */
    @Override
    public void permissionGranted() {
        if (thread == null)
        {
            thread = new MyThread();
        }

        if (thread.isAlive()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            CCommonAPI.dismissLoadingDialog(loadingDialog);
            loadingDialog = null;
            return;
        }

        if (!CCommon.haveInternet(this)) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            CCommon.showErrorMessage(this, "Err02", "", builder);
            return;
        }

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();
        thread = new MyThread();
        thread.start();
    }

    /**
     * A null location asks the presenter again. Otherwise SUCCESS dismisses the loading dialog and
     * stops the timer, and a maps directions URL is opened from the current coordinates to
     * startAddr. Updates are stopped in finally whether or not the intent starts.
     */
    @Override
    public void onLocationResult(Location location, String startAddr) {
        if(location == null){
            generalPresenter.getFusedLocation(selectedItem);
            return;
        }

        try {
            handler.sendEmptyMessage(GET_LOCATION_SUCCESS);
            String yourLocation = location.getLatitude() + "," + location.getLongitude();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://maps.google.com/maps?"
                    + "f=d"
                    + "&saddr=" + yourLocation
                    + "&daddr=" + startAddr
                    + "&hl=tw"));
            startActivity(intent);
        }catch (Exception e){

        }finally {
            generalPresenter.stopFusedLocation();
        }
    }

    /* 要求權限結果的回傳*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] parameterArray, @NonNull int[] grantResultArray)
    {
        // Request code 99 carries the location permission result in index 0. A denial the user
        // should not be asked about again leads to a dialog that opens this app's settings page,
        // and a grant restarts the fused lookup for selectedItem.
        if (requestCode == 99) {
            int fineLocationPermissionResult = grantResultArray[0];
            switch (fineLocationPermissionResult) {
                case PackageManager.PERMISSION_DENIED:
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, parameterArray[0]))
                    {
                        DialogHelper dialog = new DialogHelper(this);
                        dialog.createDialog(-1, R.string.PERMISSION_MESSAGE_LOCATION, R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("package:");
                                try {
                                    stringBuilder.append(getApplication().getPackageName());
                                } catch (Exception e){
                                }
                                Uri uri = Uri.parse(stringBuilder.toString());
                                intent.setData(uri);

                                intent.putExtra("cmp", "com.android.settings/.applications.InstalledAppDetails");
                                intent.addCategory("android.intent.category.DEFAULT");
                                startActivity(intent);
                            }
                        }, R.string.no, null);
                    }
                    break;
                case PackageManager.PERMISSION_GRANTED:
                    generalPresenter.getFusedLocation(selectedItem);
                    break;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, parameterArray, grantResultArray);
        }
    }

    /**
     * Asks the service whether an evaluation already exists and stores its answer in haveDt, which
     * isAlreadyEvaluated reads. The call is made only when an identity number or device ID is
     * available; otherwise haveDt is left unchanged.
     */
    private class getWS65 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            CWS65 ws65 = new CWS65();
            String idNumber;
            if (M11_GlobalVar.getInstance().memberInfo != null && !M11_GlobalVar.getInstance().memberInfo.equals("")) {
                idNumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber;
            } else {
                idNumber = "";
            }

            // Asks whether an evaluation was already given
            if ((idNumber != null && !idNumber.equals("")) || (spDeviceID != null && !spDeviceID.equals(""))) {
                M11_GlobalVar.getInstance().haveDt = ws65.getWS65(idNumber, spDeviceID, evaluationType);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
