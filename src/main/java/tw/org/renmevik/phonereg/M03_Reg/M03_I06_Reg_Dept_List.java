/*
 * Displays one hospital's departments as a two-level expandable list, lets the user pick a
 * department for registration, and lets them switch hospitals from a right-side drawer. getData
 * fetches a flat department array on a worker thread and groups it by GroupID into theDeptMaster.
 * bindDeptData then turns that into parallel group and child map lists for a
 * SimpleExpandableListAdapter, and a main-thread Handler installs the adapter. Tapping a
 * department calls M20Presenter.ws20, and the returned CWS92 kind decides between opening the
 * doctor list, showing a message first, opening a browser, or only showing a message.
 * shownHospitalID records the hospital actually on screen, so a failed fetch after a drawer switch
 * puts hospitalID back to it.
 */
package tw.org.renmevik.phonereg.M03_Reg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CDeptChild;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CDeptMaster;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS02_GetDrptInfo4Reg;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CWS92;
import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.m20.M20Contract;
import tw.org.renmevik.phonereg.m20.M20Presenter;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M03_I06_Reg_Dept_List extends AppCompatActivityParent
{
	/**
	 * Request code that onActivityResult treats apart from scanner results; for it, an "errMsg"
	 * extra, or the Err01 text, is shown in a dialog.
	 */
	private static final int reg_qrcode = 6;
	private SQLiteDatabase db;
	private ProgressDialog myDialog;
	/**
	 * One map per group with keys "DeptNameCHT" (group name) and "DeptCode" (group ID), in the
	 * same order as theDeptMaster.
	 */
	private List<Map<String, String>> myGrouplist; // 父级数据
	/**
	 * Index i holds the children of group i, each a map with "divID", "divCName" and "divEName";
	 * the list must stay aligned with myGrouplist, or child clicks read the wrong department.
	 */
	private List<List<Map<String, String>>> myItemlist; // 子项数据
	/**
	 * Raw result of the last fetch. It is written on the worker thread and read by the Handler on
	 * the main thread.
	 */
	private CDeptInfo[] myDeptInfoList;
	/**
	 * Departments grouped by GroupID, with groups in the order their first record appears in
	 * myDeptInfoList.
	 */
	private ArrayList<CDeptMaster> theDeptMaster;

	private ExpandableListView myExpandableList;

	private SimpleExpandableListAdapter adapter;

	private Button btnDept;
	private Button btnQrCode;

	private Button btnBack;

	private String isVideo;

	private Context mContext;

	FinishActivity fActivity;

	/**
	 * Starts at 0, so the first expansion of any other group also collapses group 0.
	 */
	private int lastExpandedGroupPosition = 0;
	/**
	 * -1 means no group was opened by a tap; otherwise it holds the index of the open group. It is
	 * reset after each load because a new adapter starts collapsed.
	 */
	private int sign = -1;

	private static final String FLAG_SPECIAL_DEPT = "FLAG_SPECIAL_DEPT";
	/**
	 * These values are matched against CWS92.getKd() in specialDeptRedirection.
	 */
	private static final String FLAG_SPECIAL_DEPT_MSG = "MSG";
	private static final String FLAG_SPECIAL_DEPT_URL = "URL";
	private static final String FLAG_SPECIAL_DEPT_MSGEND = "MSGEND";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The anonymous classes are used only to read the current class and method name for the
		// log.
		CCommonAPI.DLog("--Start[M03I06]--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName());
		setContentView(R.layout.m03_i06_reg_dept_list);
		if (getSupportActionBar() != null)
		{ // 顯示上方工具列
			getSupportActionBar().show();
		}
		mContext = this;
		Bundle bunde = this.getIntent().getExtras();
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// reference.
		hospitalID = "" + bunde.getString("hospital");
		hospitalName = "" + bunde.getString("hospitalName");
		// Starting equal to hospitalID means an error on the first fetch restores the same ID.
		shownHospitalID = hospitalID;
		isVideo = "" + bunde.getString("isVideo");
		CCommonAPI.DLog("M03I06isVideo",isVideo);
		// isFromQR keeps its default "N" unless a "fromQR" extra is present.
		if((bunde.getString("fromQR")!=null && bunde.getString("fromQR")!= ""))
		{
			isFromQR =bunde.getString("fromQR");
		}

		// Keyed hospital database, used only by the local query helpers (hasData, loadDBDiv,
		// loadDept).
		db = MyDB.getInstance(MyKey.getInstance(this).key, this).hospitalDB;
		btnDept = (Button) findViewById(R.id.btnDept);
		btnDept.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDept();
			}
		});

		btnQrCode = (Button) findViewById(R.id.btnQrCode);
		// Scanning itself is started from doAction.
		btnQrCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//打開專屬的QrCodeCamera
				permissionPresenter.requestCameraPermission(0);
			}
		});

		myExpandableList = (ExpandableListView) findViewById(R.id.lst_m03_i06_depr_list);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 獲取螢幕寬度

		// Indicator bounds in pixels: with width 1080 and density 3, left = 1080 - 150 = 930 and
		// right = 1080 - 0 = 1080, which puts the arrow in the rightmost 50dp.
		int left = width - GetDipsFromPixel(50);
		int right = width - GetDipsFromPixel(0);

		// 調整收縮指示器位置
		myExpandableList.setIndicatorBoundsRelative(left, right);

		// 子节点点击事件
		myExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition,
					long id) {

				// The clicked department's map, with keys divID, divCName and divEName as built by
				// getDeptChild.
				final Map<String, String> childdata = myItemlist
						.get(groupPosition).get(childPosition);
				CCommonAPI.DLog("childdata",childdata.toString());
				if (childdata.get("divCName").equals("自費檢驗COVID-19服務")) {
				}
				// The presenter holds the context only weakly. Results that are not a CWS92 are
				// ignored, so no navigation happens for them.
				M20Presenter m20Presenter = new M20Presenter(new WeakReference<Context>(mContext), new M20Contract.IView() {
					@Override
					public void taskOnPostExecute(Object obj) {
						if (obj instanceof CWS92) {
							specialDeptRedirection((CWS92) obj, childdata);
						}
					}
				});
				// Asks the service how to treat this department. Returning false leaves the
				// default child-click handling in place.
				m20Presenter.ws20(hospitalID, childdata.get("divID"));
				return false;
			}
		});

		// Returning true suppresses the default toggle, so this code alone decides what opens.
		// Example: with sign -1, tapping 2 expands it and sets sign to 2; tapping 2 again
		// collapses it and sets sign back to -1; tapping 4 while 2 is open collapses 2 and expands
		// 4.
		myExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (sign == -1) {

					myExpandableList.expandGroup(groupPosition);

					myExpandableList.setSelectedGroup(groupPosition);

					sign = groupPosition;
				} else if (sign == groupPosition) {
					myExpandableList.collapseGroup(sign);

					sign = -1;

				} else {
					myExpandableList.collapseGroup(sign);

					myExpandableList.expandGroup(groupPosition);

					myExpandableList.setSelectedGroup(groupPosition);

					sign = groupPosition;
				}

				return true;
			}
		});

		// 展开一组时，先收起之前展开分组信息
		myExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Covers expansions that do not come from the tap handler too, so at most one group
			// stays open.
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != lastExpandedGroupPosition) {
					myExpandableList.collapseGroup(lastExpandedGroupPosition);
				}
				lastExpandedGroupPosition = groupPosition;
			}
		});


		getData();
		initNavigationDrawer();
	}

	/**
	 * A null obj, a null kind or an unrecognised kind does nothing, and the user stays on this
	 * list.
	 */
	private void specialDeptRedirection(CWS92 obj, Map<String, String> childdata){
		if (obj != null && obj.getKd()!= null) {
			switch (obj.getKd()) {
				// An empty kind means no special handling: go straight to the doctor list.
				case "":
					goRegSchedule(childdata);
					break;
				case FLAG_SPECIAL_DEPT_MSG:
					// The message is shown first, and the doctor list opens from the dialog's
					// button.
					new DialogHelper(mContext).creat(obj.getMsg(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goRegSchedule(childdata);
						}
					});
					break;
				case FLAG_SPECIAL_DEPT_URL:
					// getMsg() holds the URL. Chrome is tried first; if it is not installed,
					// clearing the package lets any browser handle the intent.
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getMsg()));
					launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchBrowser.setPackage("com.android.chrome");
					try {
						context.startActivity(launchBrowser);
					} catch (ActivityNotFoundException e) {
						//手機沒有chrome
						launchBrowser.setPackage(null);
						context.startActivity(launchBrowser);
					}
					break;
				case FLAG_SPECIAL_DEPT_MSGEND:
					// The message ends the flow; no navigation follows.
					new DialogHelper(mContext).creat(obj.getMsg());
					break;
			}
		}
	}

	/**
	 * 傳入科別資訊，前往醫師列表
	 */
	private void goRegSchedule(Map<String, String> childdata) {
		if (childdata == null) {
			return;
		}
		// "fromType" "dept" and an empty "qrCodeUrl" tell the doctor list that it was opened from
		// this department list, not from a QR code.
		Bundle bunde = new Bundle();
		bunde.putString("hospital", hospitalID);
		bunde.putString("hospitalName", hospitalName);
		bunde.putString("divID", childdata.get("divID"));
		bunde.putString("divCName", childdata.get("divCName"));
		bunde.putString("qrCodeUrl", "");
		bunde.putString("fromType", "dept");
		bunde.putString("isVideo", isVideo);
		Intent regScheduleIntent = new Intent(this, M03_I13_Reg_Doctor_List.class);
		regScheduleIntent.putExtras(bunde);
		startActivity(regScheduleIntent);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	DrawerLayout mDrawerlayout;
	ListView mDrawerList_Right;
	ActionBarDrawerToggle mDrawerToggle;
	ListItemsAdapter_Right Right_Adapter;
	ArrayList<String> dataArray_right = new ArrayList<String>();
	ArrayList<Object> objectArray_right = new ArrayList<Object>();
	Button leftButton;
	Button rightButton;
	private TextView navigationTitle;
	private boolean isChangeHospital = false;
	// Hospital whose department list is currently shown
	private String shownHospitalID;
	private String isFromQR = "N";

	/**
	 * Builds the custom action bar header and the hospital drawer. It runs after getData has
	 * started, and the Handler's title update checks navigationTitle for null in case it runs
	 * first.
	 */
	public void initNavigationDrawer()
	{
		mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList_Right = (ListView) findViewById(R.id.drawer_list_right);
		mDrawerList_Right.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Position i in the drawer maps to h_id_list_ary[i], which relies on that array
				// matching the order of h_name_list_ary used in Fill_RightList. hospitalID changes
				// before the fetch, and the Handler reverts it on error.
				String[] hospitalId = getResources().getStringArray(R.array.h_id_list_ary);
				hospitalID = hospitalId[i];
				isChangeHospital=true;
				getData();

				mDrawerlayout.closeDrawers();
			}
		});

		mDrawerlayout.setDrawerListener(mDrawerToggle);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater.from(this);
		// Header layout that replaces the action bar. The right button is hidden, so its
		// drawer-opening listener only fires if it is made visible again.
		View vv = inflator.inflate(R.layout.header, null);
		rightButton = (Button) vv.findViewById(R.id.right);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton = (Button) vv.findViewById(R.id.btn_activity_back);
		//隐藏Logo,显示自定义的View
		navigationTitle = (TextView) vv.findViewById(R.id.title);
		getSupportActionBar().setHomeButtonEnabled(true);
		navigationTitle.setText(getString(R.string.MobileRegister));
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		//透明背景
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		//取代原本的actionbar
		getSupportActionBar().setCustomView(vv);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The Toolbar parent exists only after setCustomView, so this must follow it. Insets are
		// zeroed and the height shrinks by 10 pixels.
		Toolbar parent =(Toolbar) vv.getParent();
		parent.setContentInsetsAbsolute(0,0);
		parent.getLayoutParams().height=parent.getLayoutParams().height-10;

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When opened from a QR scan, back restarts the app's start activity for the
				// current hospital and broadcasts FINISH_ACTIVITY so receivers can close;
				// otherwise it simply finishes.
				if((isFromQR !=null && isFromQR !="" && isFromQR.equalsIgnoreCase("Y")))
				{
					Bundle bunde = new Bundle();
					bunde.putString("hospital", hospitalID);
					bunde.putString("hospitalName", hospitalName);
					Intent startActivity = new Intent(M03_I06_Reg_Dept_List.this, CCommon.getStartActivity(mContext));
					startActivity.putExtras(bunde);
					M03_I06_Reg_Dept_List.this.startActivity(startActivity);

					Intent intent = new Intent(FinishActivity.FINISH_ACTIVITY );
					M03_I06_Reg_Dept_List.this.sendBroadcast(intent);
				}
				else {
					finish();
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDrawerlayout.openDrawer(mDrawerList_Right); // Right Menu
			}
		});

		// Fill_RightList must run first, because RefreshListView sizes its backing list from
		// dataArray_right.
		Fill_RightList();
		RefreshListView();
	}

	/**
	 * Multiplies by screen density and rounds to the nearest int, so it turns dp into pixels: 50
	 * at density 2.75 gives (int)(137.5 + 0.5) = 138, and 0 gives 0.
	 */
	public int GetDipsFromPixel(float pixels)
	{
		// 获取屏幕密度
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Shows a loading dialog and dismisses it from a background thread after 30 seconds.
	 */
	private void test()
	{
		// 创建一个数据对象ProgressDialog
		this.myDialog = ProgressDialog.show(M03_I06_Reg_Dept_List.this, "", getString(R.string.loading), true);
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					sleep(30000);
					myDialog.dismiss();
				}
				catch (InterruptedException e)
				{
					LogUtils.debug("InterruptedException", e.getMessage());
				}

			}
		}.start();
	}


	/**
	 * 取得科別
	 */
	private void getData()
	{
		// 创建一个数据对象ProgressDialog
		this.myDialog = ProgressDialog.show(M03_I06_Reg_Dept_List.this, "", getString(R.string.loading), true);
		// Created on the main thread, so handleMessage runs there; the worker thread only builds
		// data and the adapter.
		final Handler handler = new Handler()
		{
			// 覆写这个handleMessage()方法，会接受message，进行相应处理
			@Override
			public void handleMessage(Message msg)
			{
				// strErrorID is static state set by the fetch, and a non-empty value marks
				// failure. Restoring shownHospitalID keeps hospitalID matching the list still on
				// screen.
				if (!CWS02_GetDrptInfo4Reg.strErrorID.equals(""))
				{
					hospitalID = shownHospitalID;
					myDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
					CCommon.showErrorMessage(getApplicationContext(), CWS02_GetDrptInfo4Reg.strErrorID, CWS02_GetDrptInfo4Reg.strErrMsg, builder);
				}
				else
				{
					//連線取得
					myExpandableList.setAdapter(adapter);
					// The new list is now displayed, so later failures revert to this hospital.
					shownHospitalID = hospitalID;
					sign = -1;

					myDialog.dismiss();

					// An empty result still installs an empty adapter, then reports Err01.
					if(myDeptInfoList.length == 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(M03_I06_Reg_Dept_List.this);
						CCommon.showErrorMessage(getApplicationContext(), "Err01", "", builder);
					}


					// The title changes only after a drawer switch. The matching index picks both
					// the title from h_name_list_ary and the hospitalName passed to the doctor
					// list from hospital_name.
					if (navigationTitle != null && isChangeHospital) {
						String[] hospitalId = getResources().getStringArray(R.array.h_id_list_ary);
						for (int i = 0; i < hospitalId.length; i++) {
							if (hospitalId[i].equalsIgnoreCase(hospitalID)) {
								String[] dataArray_hospital = getResources().getStringArray(R.array.h_name_list_ary);
								String[] tempHospitalNameAry  = getResources().getStringArray(R.array.hospital_name);
								hospitalName = tempHospitalNameAry[i];
								navigationTitle.setText(dataArray_hospital[i] + getString(R.string.hospitalArea));
							}
						}
					}

				}
			}

		};

		// 建立執行緒
		new Thread()
		{
			public void run()
			{
				// Network call kept off the main thread.
				myDeptInfoList = CWS02_GetDrptInfo4Reg.getDeptInfoListforReg(hospitalID,isVideo);
				if (CWS02_GetDrptInfo4Reg.strErrorID.equals("")) // 為空，代表抓取資料成功
				{
					myGrouplist = new ArrayList<Map<String, String>>();
					myItemlist = new ArrayList<List<Map<String, String>>>();
					theDeptMaster = new ArrayList<CDeptMaster>();

					// Groups records by GroupID, keeping first-seen order: records (A,x), (B,y),
					// (A,z) give group A with [x,z] and group B with [y]. Later records of a group
					// already seen are skipped because the inner scan over all records has
					// collected them.
					for (int i = 0; i < myDeptInfoList.length; i++)
					{
						boolean bIsExist = false;
						for (int j = 0; j < theDeptMaster.size(); j++)
						{
							CDeptMaster theMaster = theDeptMaster.get(j);
							if (myDeptInfoList[i].GroupID.equals(theMaster.GroupID))
							{
								bIsExist = true;
								break;
							}
						}
						if (bIsExist == false)
						{
							CDeptMaster theMaster = new CDeptMaster();
							theMaster.GroupID = myDeptInfoList[i].GroupID;
							theMaster.GroupName = myDeptInfoList[i].GroupName;
							ArrayList<CDeptChild> theChilds = new ArrayList<CDeptChild>();
							for (int k = 0; k < myDeptInfoList.length; k++)
							{
								if (myDeptInfoList[k].GroupID.equals(myDeptInfoList[i].GroupID))
								{
									CDeptChild theChild = new CDeptChild();
									theChild.DeptCode = myDeptInfoList[k].DeptCode;
									theChild.DeptNameCHT = myDeptInfoList[k].DeptNameCHT;
									theChild.DeptNameEN = myDeptInfoList[k].DeptNameEN;
									theChilds.add(theChild);
								}
							}
							theMaster.theDepts = theChilds;
							theDeptMaster.add(theMaster);
						}
					}

					// Builds both map lists and the adapter here; the Handler only attaches them.
					bindDeptData();

					adapter = new SimpleExpandableListAdapter(M03_I06_Reg_Dept_List.this, myGrouplist, R.layout.group, new String[] { "DeptNameCHT" }, new int[] { R.id.groupto }, myItemlist, R.layout.child, new String[] { "divCName" }, new int[] { R.id.childto });
				}
				// 透过handler送message到handleMessage函数
				handler.sendEmptyMessage(0);
			}
		}.start(); // 执行定义好的执行绪
	}

	/**
	 * 取得科別
	 */
	private void loadLocalData()
	{
		// Rebuilds from the current theDeptMaster without fetching, so it needs a previous
		// successful load.
		myGrouplist = new ArrayList<Map<String, String>>();
		myItemlist = new ArrayList<List<Map<String, String>>>();

		bindDeptData();

		adapter = new SimpleExpandableListAdapter(this, myGrouplist, R.layout.group, new String[] { "DeptNameCHT" }, new int[] { R.id.groupto }, myItemlist, R.layout.child, new String[] { "divCName" }, new int[] { R.id.childto });
		myExpandableList.setAdapter(adapter);
	}

	/**
	 * True only when at least one DEPT row exists for hospitalID; an exception is logged and gives
	 * false.
	 */
	private boolean hasData()
	{
		//判断本地数据库中是否有科室数据
		String sqlCondition = "SELECT * FROM DEPT WHERE HOSPITAL=? ";
		try
		{
			Cursor curDep = db.rawQuery(sqlCondition, new String[] { hospitalID });
			if (curDep != null)
			{
				if (curDep.getCount() > 0)
				{
					curDep.close();
					return true;
				}
			}
			else
			{
				return false;
			}
			curDep.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void bindDeptData()
	{
		// Groups are built first, then one child list per group in index order, so both lists stay
		// aligned.
		getDeptGroup();

		// 創建子項數據
		myItemlist = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < myGrouplist.size(); i++)
		{
			getDeptChild(i);
		}
	}

	private void loadDB()
	{
		// Same steps as bindDeptData.
		getDeptGroup();

		// 創建子項數據
		myItemlist = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < myGrouplist.size(); i++)
		{
			getDeptChild(i);
		}
	}

	/**
	 * 科別更新
	 */
	private void getDeptChild(int groupInx)
	{
		// Appends rather than sets, so it must be called for indexes 0, 1, 2… in order.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		CDeptMaster theMaster = theDeptMaster.get(groupInx);
		for (int i = 0; i < theMaster.theDepts.size(); i++)
		{
			CDeptChild theChild = theMaster.theDepts.get(i);
			Map<String, String> subMap = new HashMap<String, String>();
			subMap.put("divID", theChild.DeptCode);
			subMap.put("divCName", theChild.DeptNameCHT);
			subMap.put("divEName", theChild.DeptNameEN);
			list.add(subMap);
		}
		myItemlist.add(list); // 把資料加入父級數據
	}

	private void loadDBDiv(String deptCode, int inx)
	{

		// Children for one group from the local table. The deptCode argument is compared with
		// GROUPNAME.
		String sqlCondition = "SELECT DISTINCT CODE,NAME FROM DEPT WHERE HOSPITAL=? ";
		sqlCondition += " AND GROUPNAME=? ";

		sqlCondition += " ORDER BY GROUPCODE ";

		Cursor curDep = db.rawQuery(sqlCondition, new String[] { hospitalID, String.valueOf(deptCode) });

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (curDep != null && curDep.getCount() > 0)
		{
			curDep.moveToFirst();
			for (int i = 0; i < curDep.getCount(); i++)
			{
				Map<String, String> subMap = new HashMap<String, String>();

				String divCode = curDep.getString(curDep.getColumnIndexOrThrow("CODE"));
				String divName = curDep.getString(curDep.getColumnIndexOrThrow("NAME"));

				subMap.put("divID", divCode);
				subMap.put("divCName", divName);

				list.add(subMap);

				curDep.moveToNext();
			}
		}
		if (curDep != null)
			curDep.close();

		// 將資料加入父級數據
		myItemlist.add(list);
	}

	/**
	 * 科別更新
	 */
	private void getDeptGroup()
	{
		// Replaces the list each time, so repeated loads do not pile up groups.
		myGrouplist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < theDeptMaster.size(); i++)
		{
			CDeptMaster theMaster = theDeptMaster.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("DeptNameCHT", theMaster.GroupName);
			map.put("DeptCode", theMaster.GroupID);
			myGrouplist.add(map);
		}
	}

	private void loadDept()
	{
		String sqlCondition = "SELECT GROUPNAME FROM DEPT WHERE HOSPITAL=?";
		sqlCondition += " GROUP BY GROUPNAME"; // 取得科別
		// Each group name is ordered by the smallest GROUPCODE among its rows.
		sqlCondition += " ORDER BY MIN(GROUPCODE)"; // 依序排列

		Cursor dbCursor = db.rawQuery(sqlCondition, new String[] { hospitalID }); // sqlite3 格式查詢
		myGrouplist = new ArrayList<Map<String, String>>(); // 父级数据

		if (dbCursor != null && dbCursor.getCount() > 0)
		{
			dbCursor.moveToFirst();
			for (int i = 0; i < dbCursor.getCount(); i++)
			{
				Map<String, String> subMap = new HashMap<String, String>();
				String divCName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("GROUPNAME"));
				subMap.put("DeptNameCHT", divCName);
				myGrouplist.add(subMap);
				dbCursor.moveToNext();
			}
		}
		if (dbCursor != null)
			dbCursor.close();
	}

	private void showDept()
	{
		;
	}

	public void RefreshListView()
	{
		// The placeholders only give the ArrayAdapter a backing list of the right size; the text
		// comes from dataArray_right through getItem and getView.
		objectArray_right.clear();
		for (int i = 0; i < dataArray_right.size(); i++)
		{
			Object temp = new Object();
			objectArray_right.add(temp);
		}

		CCommonAPI.DLog("object array", "" + objectArray_right.size());
		Right_Adapter = new ListItemsAdapter_Right(objectArray_right, 1);
		mDrawerList_Right.setAdapter(Right_Adapter);
	}

	public void Fill_RightList()
	{
		dataArray_right.clear();

		String[] hospitalName = getResources().getStringArray(R.array.h_name_list_ary);

		for (int i = 0; i < hospitalName.length; i++)
		{
			dataArray_right.add(hospitalName[i]);
		}
	}

	/**
	 * Overrides getItem and getCount to read dataArray_right, so the list passed to the
	 * constructor only matters for its size.
	 */
	private class ListItemsAdapter_Right extends ArrayAdapter<Object>
	{
		ViewHolder holder1;

		public ListItemsAdapter_Right(List<Object> objects, int level)
		{
			super(M03_I06_Reg_Dept_List.this, android.R.layout.simple_list_item_single_choice, objects);
		}

		@Override
		public String getItem(int position)
		{
			return dataArray_right.get(position);
		}

		@Override
		public int getCount()
		{
			return dataArray_right.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public int getItemInteger(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call, even when convertView could be reused.
			convertView = getLayoutInflater().inflate(R.layout.navigation_drawer_data, null);

			holder1 = new ViewHolder();
			holder1.text = (TextView) convertView.findViewById(R.id.txtData);
			convertView.setTag(holder1);

			holder1.text.setText(dataArray_right.get(position));

			return convertView;
		}
	}

	private class ViewHolder
	{
		TextView text;
		TextView textcounter;
	}

	/**
	 * 呼叫CCommon.Scan
	 */
	@Override
	public void doAction(int requestCode) {
		CCommonAPI.ELog("M03I06", "待處理doAction");
		CCommon.Scan.ScanQR(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled; cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode != reg_qrcode) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (intent == null) {
					super.onActivityResult(requestCode, resultCode, intent);
					return;
				} else if (scanResult != null) {
					// Both sides are upper-cased, so the three checks that follow ignore case.
					String scanResultStr = scanResult.getContents().toUpperCase();
					if (scanResultStr.contains("//app.hospital.example/qrcode/checkapp.html".toUpperCase()) && scanResultStr.contains("hospitalid".toUpperCase()) && scanResultStr.contains("doctorid".toUpperCase())) {
						CCommonAPI.ELog("M03I06", "待處理 2 M03_I13_Reg_Doctor_List");

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(R.string.scanErr);
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						AlertDialog dialog = builder.create();
						// show() creates and displays the dialog. The message view can only be
						// looked up after that, which is why centring comes afterwards.
						dialog = builder.show();

						TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						dialog.show();
					}
				} else {
					super.onActivityResult(requestCode, resultCode, intent);
				}
			} else {
				// Only the "errMsg" extra is read; without a usable one the Err01 text is shown
				// instead.
				Bundle bundle = intent.getExtras();
				String errMsg = "";
				if(bundle!=null) {
					errMsg = bundle.getString("errMsg");
				}
				if(errMsg != null && !"".equals(errMsg)){
					new DialogHelper(this).creat(errMsg);
				}else {
					errMsg = CCommon.showErrorMessage2(this,"Err01","");
					new DialogHelper(this).creat(errMsg);
				}
			}
		}
	}
}
