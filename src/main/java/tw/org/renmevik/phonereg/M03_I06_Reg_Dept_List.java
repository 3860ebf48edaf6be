/*
 * Shows a hospital's departments as an expandable list of department groups, each holding its
 * departments, and sends the user from a chosen department or a scanned QR code to the doctor list
 * screen. On start, the list is read from the SQLCipher DEPT table when that table already has
 * rows for the hospital. Otherwise getData fetches the departments from the web service on a
 * worker thread, stores them in the table, rebuilds the lists from the table, and lets a Handler
 * apply the result on the UI thread. A right-side drawer lists hospitals from resource arrays, and
 * picking one runs getData again for that hospital. Tapping a department first asks the M20
 * presenter about it, and the answer's kind decides whether to open a web page, show a message, or
 * go on to the schedule.
 */
package tw.org.renmevik.phonereg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

import tw.org.renmevik.phonereg.dataclass.CDeptInfo;
import tw.org.renmevik.phonereg.dataclass.CWS92;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.m20.M20Contract;
import tw.org.renmevik.phonereg.m20.M20Presenter;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * hospitalID, hospitalName, context and permissionPresenter are used here without being declared
 * in this class, so they come from AppCompatActivityParent.
 */
public class M03_I06_Reg_Dept_List extends AppCompatActivityParent implements View.OnClickListener
{
    private static final String FLAG_SPECIAL_DEPT = "FLAG_SPECIAL_DEPT";
    /**
     * These are the values of CWS92's kind that specialDeptRedirection switches on.
     */
    private static final String FLAG_SPECIAL_DEPT_URL = "URL";
    private static final String FLAG_SPECIAL_DEPT_MSG = "MSG";
    private static final String FLAG_SPECIAL_DEPT_MSGEND = "MSGEND";

    private ExpandableListView myExpandableList;
    private SimpleExpandableListAdapter adapter;
    /**
     * Group rows are keyed "DeptNameCHT" but hold the GROUPNAME column. myItemlist keeps one child
     * list per group at the same index, and each child is keyed "divID" and "divCName"; the
     * adapter and the child click listener both read those keys.
     */
    private List<Map<String, String>> myGrouplist;
    private List<List<Map<String, String>>> myItemlist;

    private CDeptInfo[] myDeptInfoList;
    private SQLiteDatabase db;
    private String isVideo;
    ListView mDrawerList_Right;
    DrawerLayout mDrawerlayout;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * dataArray_right holds the hospital names shown in the drawer. objectArray_right only holds
     * placeholder objects, one per name.
     */
    ArrayList<String> dataArray_right = new ArrayList<>();
    ArrayList<Object> objectArray_right = new ArrayList<>();
    /**
     * Set by a drawer pick so that a successful fetch also updates hospitalName and the title.
     */
    private boolean isChangeHospital = false;
    // Hospital whose department list is currently shown
    private String shownHospitalID;
    private ProgressDialog myDialog;
    ListItemsAdapter_Right Right_Adapter;
    /**
     * "Y" makes the back button restart the start screen instead of just finishing.
     */
    private String isFromQR = "N";
    private TextView navigationTitle;
    Button leftButton;
    Button rightButton;
    private Button btnBack;
    FinishActivity fActivity;
    /**
     * Request code for the doctor list opened from a scan. Results with this code are read as that
     * screen's answer, not as scanner output.
     */
    private static final int reg_qrcode = 6;
    /**
     * Starts at 0 and is never reset when a new adapter is set, so the expand listener may
     * collapse position 0 of a fresh list.
     */
    private int lastExpandedGroupPosition=0;
    // 目前展開的 group，-1 表示沒有
    private int sign = -1;

    private Button btnDept;
    private Button btnQrCode;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("--Start[M03I06]--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        setContentView(R.layout.m03_i06_reg_dept_list);
        if (null != getSupportActionBar()) {
            getSupportActionBar().show();
        }

        this.mContext = this;

        // The launching intent must carry extras, because getString is called on them directly.
        // "hospital" chooses which hospital's rows are read or fetched.
        Bundle extras = getIntent().getExtras();
        hospitalID = extras.getString("hospital"); // "7C"
        hospitalName = extras.getString("hospitalName");
        // Starts equal to hospitalID, so a failed first fetch restores the same id.
        shownHospitalID = hospitalID;

        isVideo = extras.getString("isVideo");
        Log.d("M03I06isVideo", isVideo);
        if (extras.getString("fromQR") != null && extras.getString("fromQR") != "") {
            isFromQR = extras.getString("fromQR"); // 從FunctionMenu(QRCode)
        }
        // Every DEPT read and write in this screen goes through this hospitalDB from the MyDB
        // singleton, opened with the app key.
        db = MyDB.getInstance(MyKey.getInstance(this).key, this).hospitalDB;
        btnDept = (Button) findViewById(R.id.btnDept);
        btnDept.setOnClickListener(this);
        btnQrCode = (Button) findViewById(R.id.btnQrCode);
        btnQrCode.setOnClickListener(this);
        myExpandableList = (ExpandableListView) findViewById(R.id.lst_m03_i06_depr_list);
        // 用來取得裝置的尺寸,画素,分辨率等信息
        DisplayMetrics metrics = new DisplayMetrics();
        // 將以上資訊寫入metrics
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 取得寬度
        int width = metrics.widthPixels;

        // 若為API 17以下版本
        if (Build.VERSION.SDK_INT < 18) {
            // Puts the group arrow at the right edge. For example, width 1080 and density 2.0 give
            // GetDipsFromPixel(50)=100 and GetDipsFromPixel(0)=0, so the bounds are 980 to 1080.
            myExpandableList.setIndicatorBounds(width - GetDipsFromPixel(50), width - GetDipsFromPixel(0));
        } else {
            // 設定group按拂後箭頭的位置
            myExpandableList.setIndicatorBoundsRelative(width - GetDipsFromPixel(50), width - GetDipsFromPixel(0));
        }
        // Looks up the tapped child's map by group and child position, then asks the presenter's
        // ws20 about hospitalID and that divID. Navigation happens later in the callback, and only
        // when the result is a CWS92. Returning false leaves the tap to the list's default
        // handling.
        myExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final Map<String, String> childdata = myItemlist.get(groupPosition).get(childPosition);
                final String deptName = childdata.get("divCName");
                String divID = childdata.get("divID");
                deptName.equals("自費檢驗COVID-19服務");
                // The activity is passed as a WeakReference, so the presenter's reference alone
                // does not keep it alive.
                new M20Presenter(new WeakReference<Context>(mContext), new M20Contract.IView() {
                    @Override
                    public void taskOnPostExecute(@NotNull Object result) {
                        if (result instanceof CWS92) {
                            CWS92 ws92 = (CWS92) result;
                            specialDeptRedirection(ws92, childdata);
                        }
                    }
                }).ws20(hospitalID, divID);
                return false;
            }
        });
        // Returns true so the list's own toggle does not also run; sign tracks the open group. For
        // example: with sign -1, tapping group 2 expands it and sets sign 2. Tapping 2 again
        // collapses it and sets sign -1. Tapping 4 while 2 is open collapses 2, expands 4 and sets
        // sign 4.
        myExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (sign == -1) {
                    // 展开被选的group
                    myExpandableList.expandGroup(i);
                    // 设置被选中的group置于顶端
                    myExpandableList.setSelectedGroup(i);
                    sign = i;
                } else if (sign == i) {
                    myExpandableList.collapseGroup(sign);
                    sign = -1;
                } else {
                    myExpandableList.collapseGroup(sign);
                    // 展开被选的group
                    myExpandableList.expandGroup(i);
                    // 设置被选中的group置于顶端
                    myExpandableList.setSelectedGroup(i);
                    sign = i;
                }
                return true;
            }
        });
        // A second guard so that at most one group stays open: each expansion collapses the
        // previously expanded position when it differs, then records the new position.
        myExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != lastExpandedGroupPosition) {
                    myExpandableList.collapseGroup(lastExpandedGroupPosition);
                }
                lastExpandedGroupPosition = groupPosition;
            }
        });
        // Cached rows for this hospital are shown at once without a network call. When there are
        // none, or the check throws, the list is fetched.
        if (hasData()) {
            loadLocalData();
        } else {
            getData();
        }
        // Builds the drawer and the custom header before registering for the finish broadcast.
        initNavigationDrawer();
        fActivity = new FinishActivity(this, this);
        // Registers for FINISH_ACTIVITY so this screen closes when that broadcast is sent,
        // including the one its own back button sends. onDestroy unregisters it.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }

    /**
     * Acts on the presenter's answer for a tapped department. A null answer or a null kind does
     * nothing. "URL" opens the message as a web address. "MSG" shows the message and continues to
     * the schedule on confirm. "MSGEND" only shows the message. An empty kind goes straight to the
     * schedule. Any other kind is ignored.
     */
    private void specialDeptRedirection(CWS92 ws92, final Map<String, String> intentData) {
        if (null == ws92) {
            return;
        }

        if (null == ws92.getKd()) {
            return;
        }

        switch (ws92.getKd()) {
            case FLAG_SPECIAL_DEPT_URL:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ws92.getMsg()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tries Chrome first; if no activity can take the intent, the package is cleared
                // and the same intent is sent to any app that handles it.
                intent.setPackage("com.android.chrome");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    context.startActivity(intent);
                }
                break;
            case FLAG_SPECIAL_DEPT_MSG:
                new DialogHelper(mContext).creat(ws92.getMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goRegSchedule(intentData);
                    }
                });
                break;
            case FLAG_SPECIAL_DEPT_MSGEND:
                new DialogHelper(mContext).creat(ws92.getMsg());
                break;
            case "":
                goRegSchedule(intentData);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the doctor list for the tapped department with fromType "dept" and an empty qrCodeUrl,
     * which is the path the QR scan does not take. A null map does nothing.
     */
    private void goRegSchedule(Map<String, String> intentData) {
        if (null == intentData) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID); // hospital code
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("divID", intentData.get("divID")); // department code
        bundle.putString("divCName", intentData.get("divCName")); // department code 名稱
        bundle.putString("qrCodeUrl", "");
        bundle.putString("fromType", "dept"); // dept:從科別選擇 , QrCode:從QR Code
        bundle.putString("isVideo", isVideo); // 是否可以視訊掛號 Y/N
        Intent intent = new Intent(M03_I06_Reg_Dept_List.this, M03_I13_Reg_Doctor_List.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registBroad in onCreate; without it, the receiver would outlive the activity.
        fActivity.unregistBroad();
    }

    /**
     * Sets up the hospital drawer and replaces the action bar content with the inflated header
     * layout, whose back button and title this screen uses.
     */
    public void initNavigationDrawer() {
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerList_Right = (ListView) findViewById(R.id.drawer_list_right);
        mDrawerList_Right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The drawer row position is used as an index into h_id_list_ary, so that array
                // must be in the same order as h_name_list_ary, which fills the drawer.
                String[] h_id_ary = getResources().getStringArray(
                        R.array.h_id_list_ary);
                hospitalID = h_id_ary[position]; // "7C"
                // Set before getData so the success handler renames the title. A failed fetch puts
                // hospitalID back to shownHospitalID.
                isChangeHospital = true;
                getData();
                mDrawerlayout.closeDrawers();

            }
        });
        mDrawerlayout.setDrawerListener(mDrawerToggle);

        // navigation bar
        LayoutInflater m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = m_inflater.inflate(R.layout.header, null);

        rightButton = ((Button) layout.findViewById(R.id.right));
        rightButton.setVisibility(View.INVISIBLE);
        leftButton = (Button) layout.findViewById(R.id.btn_activity_back);
        navigationTitle = ((TextView) layout.findViewById(R.id.title));

        getSupportActionBar().setHomeButtonEnabled(true);
        navigationTitle.setText(getString(R.string.MobileRegister));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // Shows the custom header in place of the logo and home icon; the transparent icon keeps
        // any default icon from showing.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setCustomView(layout);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Toolbar parent = (Toolbar) layout.getParent();
        // Zero insets let the header span the whole toolbar. The toolbar's layout height is then
        // cut by 10 px.
        parent.setContentInsetsAbsolute(0, 0);
        parent.getLayoutParams().height = parent.getLayoutParams().height - 10;

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 從FunctionMenu 點及QRCode[Y]
                 */
                if (isFromQR != null && isFromQR != "" && isFromQR.equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", hospitalID); // hospital code
                    bundle.putString("hospitalName", hospitalName);

                    Intent intent = new Intent(M03_I06_Reg_Dept_List.this, CCommon.getStartActivity(mContext));
                    intent.putExtras(bundle);
                    startActivity(intent);

                    Intent broadCast = new Intent(FinishActivity.FINISH_ACTIVITY);
                    sendBroadcast(broadCast);
                } else {
                    finish();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerlayout.openDrawer(mDrawerList_Right);

            }
        });

        // Fill_RightList must run first, because RefreshListView sizes its placeholders from
        // dataArray_right.
        Fill_RightList();
        RefreshListView();
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 50 at density 1.5 gives 75.5, then 75.
     */
    public int GetDipsFromPixel(float pixels) {
        // 取得螢幕密度
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    private void test() {
        myDialog = ProgressDialog.show(M03_I06_Reg_Dept_List.this, "",
                getString(R.string.loading), true);

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(30 * 1000);
                    myDialog.dismiss();
                } catch (InterruptedException e) {
                    LogUtils.debug("InterruptedException", e.getMessage());
                }
            }

        }.start();
    }

    private void showDept() {

    }

    /**
     * Fetches the department list for the current hospitalID with a progress dialog showing.
     * Network and database work run on a new thread, and the list is applied on the UI thread.
     */
    private void getData() {
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M03_I06_Reg_Dept_List.this, "",
                getString(R.string.loading), true);
        // The Handler binds to the thread that calls getData, the UI thread here, so handleMessage
        // can touch views. The worker sends exactly one message on both success and failure.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // On error, hospitalID goes back to the hospital still on screen, so a failed
                // drawer switch leaves the old list and id consistent. The adapter is not
                // replaced.
                if (!myWebServices.strErrorID.equals("")) {
                    hospitalID = shownHospitalID;
                    myDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
                    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
                } else {
                    // On success the new adapter is shown, its hospital is recorded, and sign is
                    // reset because no group is open in the new list.
                    myExpandableList.setAdapter(adapter);
                    shownHospitalID = hospitalID;
                    sign = -1;
                    myDialog.dismiss();
                    // An empty result still sets the (empty) adapter, then shows the Err01
                    // message.
                    if (myDeptInfoList.length == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
                        CCommon.showErrorMessage(getApplicationContext(), "Err01", "", builder);
                    }

                    if (navigationTitle != null) {
                        if (isChangeHospital) {
                            String[] h_id_ary = getResources().getStringArray(
                                    R.array.h_id_list_ary);

                            // Finds hospitalID's index in h_id_list_ary and reads the same index
                            // from h_name_list_ary for the title and from hospital_name for
                            // hospitalName. All three arrays must be in the same order; if no id
                            // matches, nothing changes.
                            for (int i = 0; i < h_id_ary.length; i++) {
                                if (h_id_ary[i].equalsIgnoreCase(hospitalID)) {
                                    String[] h_id_name_ary = getResources()
                                            .getStringArray(R.array.h_name_list_ary);
                                    String[] hin_id_name_ary = getResources()
                                            .getStringArray(R.array.hospital_name);
                                    hospitalName = hin_id_name_ary[i];
                                    navigationTitle.setText(h_id_name_ary[i]
                                            + getString(R.string.hospitalArea));
                                }
                            }
                        }
                    }
                }
            }
        };
        new Thread() {
            public void run() {
                // Runs on the worker thread. The adapter and lists built below are written here
                // and only read after the message arrives, so they are set before the handler uses
                // them.
                myDeptInfoList = myWebServices.getDeptInfoListforReg(hospitalID);
                if (myWebServices.strErrorID.equals("")) {
                    myGrouplist = new ArrayList<Map<String, String>>();
                    myItemlist = new ArrayList<List<Map<String, String>>>();
                    Map<String, String> temp = null;
                    // Each row is inserted with GROUPCODE = i, its position in the server list,
                    // which later fixes the display order. Rows for a hospital already stored are
                    // inserted again; loadDept's GROUP BY and loadDBDiv's DISTINCT collapse the
                    // repeats.
                    for (int i = 0; i < myDeptInfoList.length; i++) {
                        String sql = "INSERT INTO DEPT(HOSPITAL,CODE,NAME,GROUPNAME,GROUPCODE) VALUES "
                                + "(?,?,?,?,? )";
                        // A failed insert is logged and skipped, so the remaining rows are still
                        // stored.
                        try {
                            db.execSQL(sql, new Object[]{
                                    hospitalID,
                                    myDeptInfoList[i].DeptCode,
                                    myDeptInfoList[i].DeptNameCHT,
                                    myDeptInfoList[i].GroupName,
                                    i});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        temp = new HashMap<String, String>();
                        temp.put("DeptNameCHT",
                                myDeptInfoList[i].DeptNameCHT);
                        temp.put("DeptCode", myDeptInfoList[i].DeptCode);
                        temp.put("DeptNameEN", myDeptInfoList[i].DeptNameEN);
                        myGrouplist.add(temp);

                        List<Map<String, String>> childlsit = new ArrayList<Map<String, String>>();
                        myItemlist.add(childlsit);

                    }// for

                    /* show on listview */
                    loadDB();

                    // The adapter is built from the lists loadDB rebuilt from the table, so the
                    // list shows stored rows, not the maps built in the loop above.
                    adapter = new SimpleExpandableListAdapter(M03_I06_Reg_Dept_List.this, myGrouplist,
                            R.layout.group,
                            new String[]{"DeptNameCHT"},
                            new int[]{R.id.groupto},
                            myItemlist, R.layout.child,
                            new String[]{"divCName"},
                            new int[]{R.id.childto});
                }// if
                // Sent after both outcomes; the handler tells them apart by strErrorID.
                handler.sendEmptyMessage(0);
            }// run
        }.start();
    }

    /**
     * Builds the lists from rows already stored and shows them synchronously on the UI thread.
     * sign keeps its initial -1.
     */
    private void loadLocalData() {
        myGrouplist = new ArrayList<Map<String, String>>();
        myItemlist = new ArrayList<List<Map<String, String>>>();

        loadDB();

        adapter = new SimpleExpandableListAdapter(M03_I06_Reg_Dept_List.this, myGrouplist,
                R.layout.group, new String[]{"DeptNameCHT"},
                new int[]{R.id.groupto}, myItemlist, R.layout.child,
                new String[]{"divCName"}, new int[]{R.id.childto});

        myExpandableList.setAdapter(adapter);
    }

    /**
     * True only when a query for this hospital returns at least one row. A null cursor or any
     * exception gives false, which makes onCreate fetch from the network.
     */
    private boolean hasData() {
        String sql = "SELECT * FROM DEPT WHERE HOSPITAL=? ";
        Cursor cu = null;
        try {
            cu = db.rawQuery(sql, new String[]{String.valueOf(hospitalID)});
            if (cu == null)
                return false;

            if (cu.getCount() > 0) {
                cu.close();
                return true;
            } else {
                cu.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadDB() {
        // loadDept replaces myGrouplist first. Then one child list is appended per group, so
        // myItemlist[i] always matches group i.
        loadDept();
        myItemlist = new ArrayList<List<Map<String, String>>>();
        for (int i = 0; i < myGrouplist.size(); i++) {
            Map<String, String> temp = new HashMap<String, String>();
            loadDBDiv(myGrouplist.get(i).get("DeptNameCHT"), i);
        }
    }

    /**
     * deptname is a GROUPNAME value. Its distinct CODE and NAME pairs become child maps in
     * GROUPCODE order, and the list is appended even when empty so group and child indexes stay
     * aligned.
     */
    private void loadDBDiv(String deptname, int pos) {
        String sql = "SELECT DISTINCT CODE,NAME FROM DEPT WHERE HOSPITAL=? AND GROUPNAME=? ";
        sql += " ORDER BY GROUPCODE ";
        Cursor cu = db.rawQuery(sql, new String[]{String.valueOf(hospitalID), String.valueOf(deptname)});
        List<Map<String, String>> divlist = new ArrayList<Map<String, String>>();
        if (cu != null && cu.getCount() > 0) {
            cu.moveToFirst();
            for (int i = 0; i < cu.getCount(); i++) {
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("divID",
                        cu.getString(cu.getColumnIndex("CODE")));
                temp.put("divCName",
                        cu.getString(cu.getColumnIndex("NAME")));
                divlist.add(temp);
                cu.moveToNext();
            }
        }
        if (cu != null) {
            cu.close();
        }
        myItemlist.add(divlist);
    }

    /**
     * Groups come out ordered by the first server position of each name. For example, rows A(0),
     * B(1), A(2) give groups A (min 0) then B (min 1). Group A's children then come from rows 0
     * and 2.
     */
    private void loadDept() {
        String sql = "SELECT GROUPNAME FROM DEPT WHERE HOSPITAL=? ";
        sql += "GROUP BY GROUPNAME ORDER BY MIN(GROUPCODE) ";
        Cursor cu = db.rawQuery(sql, new String[]{String.valueOf(hospitalID)});
        myGrouplist = new ArrayList<Map<String, String>>();
        if (cu != null && cu.getCount() > 0) {
            cu.moveToFirst();
            for (int i = 0; i < cu.getCount(); i++) {
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("DeptNameCHT", cu.getString(cu.getColumnIndex("GROUPNAME")));
                myGrouplist.add(temp);
                cu.moveToNext();
            }
        }
        if (cu != null) {
            cu.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDept:
                showDept();
                break;
            case R.id.btnQrCode:
                // The QR button only asks the parent's presenter for camera permission with
                // request code 0. The scan itself starts from doAction.
                permissionPresenter.requestCameraPermission(0);
                break;
            case R.id.btn_activity_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Refills objectArray_right with one placeholder per drawer name, then attaches a new adapter.
     * The adapter reads its text from dataArray_right.
     */
    public void RefreshListView() {
        objectArray_right.clear();
        for (int i = 0; i < dataArray_right.size(); i++) {
            Object object = new Object();
            objectArray_right.add(object);
        }
        Log.d("object array", "" + objectArray_right.size());

        Right_Adapter = new ListItemsAdapter_Right(objectArray_right, 1);
        mDrawerList_Right.setAdapter(Right_Adapter);

    }

    /**
     * Copies the hospital names from h_name_list_ary. Their order defines the row positions the
     * drawer click maps to hospital ids.
     */
    public void Fill_RightList() {
        dataArray_right.clear();

        String[] h_name_ary = getResources().getStringArray(
                R.array.h_name_list_ary);
        for (int i = 0; i < h_name_ary.length; i++) {
            dataArray_right.add(h_name_ary[i]);
        }

    }

    /**
     * The drawer adapter. The list given to the superclass only supplies placeholders; getItem,
     * getCount and getView all read dataArray_right, so the shown rows follow that list.
     */
    private class ListItemsAdapter_Right extends ArrayAdapter<Object> {
        ViewHolder holder;

        public ListItemsAdapter_Right(List<Object> items, int onlyNeedValue) {
            super(M03_I06_Reg_Dept_List.this,
                    android.R.layout.simple_list_item_single_choice, items);
        }

        @Override
        public String getItem(int position) {

            return dataArray_right.get(position);
        }

        @Override
        public int getCount() {
            return dataArray_right.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call, ignoring convertView, and sets the hospital name
            // at that position.
            View view = getLayoutInflater().inflate(
                    R.layout.navigation_drawer_data, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.txtData);
            view.setTag(holder);
            holder.text.setText(dataArray_right.get(position));

            return view;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public int getItemInteger(int position) {
            return position;
        }

    }

    /**
     * Holds a row's text view and is attached to the row as its tag.
     */
    private class ViewHolder {
        TextView text;
        TextView textcounter;

    }

    @Override
    public void doAction(int requestCode) {
        // Starts the QR scanner whatever the request code is.
        CCommon.Scan.ScanQR(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, from the doctor list or the scanner, is ignored.
        if (resultCode == RESULT_OK) {
            // An answer from the doctor list opened by a scan: shows its "errMsg" extra when
            // present. Otherwise it shows the Err01 text.
            if (requestCode == reg_qrcode) {
                Bundle bundle = intent.getExtras();
                String errMsg;
                if (bundle != null)
                    errMsg = bundle.getString("errMsg");
                else
                    errMsg = "";
                if (errMsg != null && !"".equals(errMsg)) {
                    new DialogHelper(this).creat(errMsg);
                } else {
                    new DialogHelper(this).creat(CCommon.showErrorMessage2(this, "Err01", ""));
                }
            } else {
                // Any other request code is treated as scanner output. A null intent, or a result
                // the integrator cannot parse, is passed to the superclass.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (intent == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                if (scanResult != null) {
                    String result = scanResult.getContents();
                    // The content is upper-cased, and the checks below compare against upper-cased
                    // literals, so letter case never matters. The upper-cased text is also what is
                    // forwarded as qrCodeUrl.
                    result = result.toUpperCase();
                    if (result.contains("//app.hospital.example/qrcode/checkapp.html".toUpperCase())) {
                        // A scan with the check-app page path must also contain both "hospitalid"
                        // and "doctorid" in any case; otherwise the scanErr dialog is shown with
                        // its message centred.
                        if (!(result.contains("hospitalid".toUpperCase()) && result.contains("doctorid".toUpperCase()))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
                            builder.setMessage(R.string.scanErr);

                            builder.setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() { // 按下Enter後的事件
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder.create();
                            AlertDialog alertDialog = builder.show();
                            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                            alertDialog.show();
                        } else {
                            // Opens the doctor list with fromType "QRCode", empty department
                            // fields and the scanned text, under reg_qrcode. That screen's answer
                            // comes back through the branch above.
                            Bundle extras = new Bundle();
                            extras.putString("hospital", hospitalID); // "7C"
                            extras.putString("hospitalName", hospitalName);
                            extras.putString("divID", ""); // department
                            extras.putString("divCName", ""); // department
                            extras.putString("qrCodeUrl", result);
                            extras.putString("fromType", "QRCode"); // dept:從科別選擇 , QrCode:從QR Code
                            extras.putString("isVideo", isVideo); // 是否可以視訊掛號 Y/N
                            Intent intent2 = new Intent(this, M03_I13_Reg_Doctor_List.class);
                            intent2.putExtras(extras);
                            startActivityForResult(intent2, reg_qrcode); // 跳頁
                        }
                    } else {
                        // Text without the check-app page path gets the same scanErr dialog as an
                        // incomplete one.
                        AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
                        builder.setMessage(R.string.scanErr);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { // 按下Enter後的事件

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create();
                        AlertDialog alertDialog = builder.show();
                        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                        alertDialog.show();
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }
}
