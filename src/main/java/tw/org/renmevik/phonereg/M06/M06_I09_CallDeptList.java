/*
 * Shows a hospital's outpatient departments as an expandable list of department groups and their
 * sub-departments, and opens the call-progress query screen for a chosen sub-department. onCreate
 * wires the buttons and list listeners, then getData shows a progress dialog and fetches the
 * department list from a web service on a worker thread. The worker folds the reply into one
 * CDeptMaster per distinct GroupID, bindDeptData turns those into the parallel myGrouplist and
 * myItemlist, and a Handler on the UI thread attaches the adapter or reports the service error.
 * The list keeps at most one group open at a time, tracked in sign. A second path builds the same
 * two lists from the SQLCipher DEPT_FOR_OPD table.
 */
package tw.org.renmevik.phonereg.M06;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CDeptChild;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CDeptMaster;
import tw.org.renmevik.phonereg.M06.BaseClass.CWS43_DeptInfo4OPDSeq;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CDivision;
import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M06_I09_CallDeptList extends Activity {
	private Button btnSelectUser;
	private Button btnBack;
	private ListView myListView;
	private ProgressDialog myDialog;
	private SimpleExpandableListAdapter adapter;
	private SimpleExpandableListAdapter adapter2;
	private ExpandableListView myExpandableList;
	/**
	 * Group rows; index i here pairs with index i of myItemlist, which both the adapter and the
	 * child click listener rely on.
	 */
	private List<Map<String, String>> myGrouplist;
	/**
	 * Child rows for each group, each map keyed divID and divCName, plus divEName when built from
	 * the web reply.
	 */
	private List<List<Map<String, String>>> myItemlist;
	private ArrayList<HashMap<String, String>> mylist;
	private String hospitalID;
	private String hospitalName;
	private CDeptInfo[] myDeptInfoList;
	private CDeptInfo[] myDeptInfoList2;
	private CDivision[] myDivision;
	private CDivision[][] myDivisionList;
	/**
	 * One entry per distinct GroupID, filled by the worker thread in getData and read by
	 * bindDeptData.
	 */
	private ArrayList<CDeptMaster> theDeptMaster;
	private SQLiteDatabase db;
	FinishActivity fActivity;
	// 目前展開的group，-1表示沒有
	private int sign = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m06_i09_call_dept_list);
		// 參數設定＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; the hospital ID is sent to the web service and
		// forwarded to every screen this one opens.
		this.hospitalID = bundle.getString("hospital");
		this.hospitalName = bundle.getString("hospitalName");

		Button btnDeptBack = (Button) this.findViewById(R.id.btnDeptBack);
		btnDeptBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		btnSelectUser = (Button) this.findViewById(R.id.btn_m04i07_User);
		btnSelectUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoUser();
			}
		});

		final Button btn_m06i09_id = (Button) this
				.findViewById(R.id.btn_m06i09_id);

		btn_m06i09_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// 開啟DB
		db = MyDB.getInstance(MyKey.getInstance(this).key, this).userDB;
		myExpandableList = (ExpandableListView) findViewById(R.id.lst_m06_i09_dept_list);

		// 取得螢幕解析度_＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// 螢幕解析度
		int m_iResolution_Horizontal = displaymetrics.widthPixels;
		// 50 & 0為客製化的設定px/dip left-margin
		int mleft = m_iResolution_Horizontal - GetDipsFromPixel(50);
		// GetDipsFromPixel multiplies by screen density, so the indicator sits in the rightmost 50
		// dp: at 1080 px wide and density 3.0, left = 1080 - 150 = 930 and right = 1080.
		int mright = m_iResolution_Horizontal - GetDipsFromPixel(0);

		// 設定indicator為右邊＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
		myExpandableList.setIndicatorBoundsRelative(mleft, mright);
		// 點選子科，進入看診進度列表
		myExpandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView arg0,
							View arg1, int arg2, int arg3, long arg4) {
						Map<String, String> testMap = new HashMap<String, String>();

						// arg2 is the group position and arg3 the child position, so this reads
						// the same map the adapter drew for the tapped row.
						testMap = myItemlist.get(arg2).get(arg3);

						Bundle bundle = new Bundle();

						bundle.putString("hospital", hospitalID);
						bundle.putString("hospitalName", hospitalName);
						// The child's divID and divCName are passed on under the keys DeptCode and
						// DeptNameCHT.
						bundle.putString("DeptCode", testMap.get("divID"));
						bundle.putString("DeptNameCHT", testMap.get("divCName"));

						Intent intent = new Intent(M06_I09_CallDeptList.this,
								M06_I12_CallQryList.class);
						intent.putExtras(bundle);

						startActivity(intent);

						return false;
					}
				});
		// 同時只展開一個group_＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
		myExpandableList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Returning true below stops the list's own expand and collapse, so this
						// branch does all of it: with sign -1 and a tap on group 2, group 2 opens
						// and sign becomes 2; a second tap on 2 closes it and resets sign to -1; a
						// tap on 3 while 2 is open closes 2, opens 3 and sets sign to 3.
						if (sign == -1) {
							// 展开被选的group
							myExpandableList.expandGroup(groupPosition);
							// 设置被选中的group置于顶端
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

		// 收合列表_____________________________________________________________________________________________________
		myExpandableList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group whenever one opens, so at most one stays
						// expanded even if a group is opened without going through the click
						// listener.
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (i != groupPosition) {
								myExpandableList.collapseGroup(i);
							}
						}
						// 选中项置顶
						myExpandableList.setSelectionFromTop(groupPosition, 0);
					}
				});

		// Starts the asynchronous load; the list stays empty until the handler in getData attaches
		// the adapter.
		getData();

		// 離開_______________________________________________________________________________________________________

		btnBack = (Button) findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				M06_I09_CallDeptList.this.finish();
			}
		});
		fActivity = new FinishActivity(this, M06_I09_CallDeptList.this);
		// The registration made here is undone in onDestroy.
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

	}

	@Override
	public void onDestroy() {
		// Dismisses a progress dialog that is still showing, so it does not outlive the activity's
		// window.
		if (myDialog != null) myDialog.dismiss();
		super.onDestroy();
		this.fActivity.unregistBroad();
	}

	/**
	 * Converts dp to pixels: the value times density, rounded by adding 0.5 before truncating; 50
	 * at density 2.0 gives 100.5, so 100.
	 */
	public int GetDipsFromPixel(float pixels) {
		// Get the screen's density scale
		float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	private void loadLocalData() {

		// Resets both lists before bindDeptData rebuilds them from theDeptMaster, which must
		// already have been filled by the worker in getData.
		this.myGrouplist = new ArrayList<Map<String, String>>();
		this.myItemlist = new ArrayList<List<Map<String, String>>>();

		bindDeptData();
		this.adapter = new SimpleExpandableListAdapter(this, myGrouplist,
				R.layout.group, new String[] { "DeptNameCHT" },
				new int[] { R.id.groupto }, myItemlist, R.layout.child,
				new String[] { "divCName" }, new int[] { R.id.childto });

		myExpandableList.setAdapter(adapter);

	}

	private void loadDBDiv(String GroupName, int i) {
		String sCmd = "SELECT DISTINCT CODE,NAME FROM DEPT_FOR_OPD WHERE HOSPITAL=? AND GROUPNAME=? ";
		String sOrder = " ORDER BY GROUPCODE ";

		// Values are bound as parameters rather than concatenated, so group names containing
		// quotes still match.
		Cursor cur = db.rawQuery(sCmd + sOrder, new String[] {
				String.valueOf(this.hospitalID), String.valueOf(GroupName) });
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (int j = 0; j < cur.getCount(); j++) {
				Map<String, String> ItemValue = new HashMap<String, String>();
				ItemValue.put("divID",
						cur.getString(cur.getColumnIndexOrThrow("CODE")));
				ItemValue.put("divCName",
						cur.getString(cur.getColumnIndexOrThrow("NAME")));

				items.add(ItemValue);
				cur.moveToNext();
			}
		}
		// Adds a list even when no rows match, keeping myItemlist aligned with the group index.
		this.myItemlist.add(items);

		if (cur != null) {
			cur.close();

		}

	}

	private void loadDept() {
		// One row per group name, ordered by the lowest GROUPCODE in each group, so groups appear
		// in code order rather than alphabetically.
		String sCmd = "SELECT GROUPNAME FROM DEPT_FOR_OPD WHERE HOSPITAL=? GROUP BY GROUPNAME ORDER BY MIN(GROUPCODE) ";

		Cursor cur = db.rawQuery(sCmd,
				new String[] { String.valueOf(this.hospitalID) });

		myGrouplist = new ArrayList<Map<String, String>>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				Map<String, String> ItemValue = new HashMap<String, String>();
				ItemValue.put("DeptNameCHT",
						cur.getString(cur.getColumnIndexOrThrow("GROUPNAME")));
				myGrouplist.add(ItemValue);
				cur.moveToNext();
			}
			cur.close();

		}

		if (cur != null) {
			cur.close();
		}
	}

	private void loadDB() {
		loadDept();

		myDivisionList = new CDivision[myGrouplist.size()][];
		// Reset before the loop because loadDBDiv appends; group i's children end up at index i.
		myItemlist = new ArrayList<List<Map<String, String>>>();

		for (int i = 0; i < myGrouplist.size(); i++) {
			Map<String, String> ItemValue = new HashMap<String, String>();
			loadDBDiv(myGrouplist.get(i).get("DeptNameCHT"), i);
		}

	}

	private boolean hasData() {
		String sCmd = "SELECT * FROM DEPT_FOR_OPD WHERE HOSPITAL=? ";
		try {
			Cursor cur = db.rawQuery(sCmd,
					new String[] { String.valueOf(this.hospitalID) });
			if (cur == null) {
				return false;
			}
			// Only the presence of rows for the hospital matters; any query error counts as no
			// data.
			if (cur.getCount() > 0) {
				cur.close();
				return true;
			} else {
				cur.close();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void getData() {

		// Shared by the worker and the handler; its strErrorID is empty on success and otherwise
		// carries the code shown to the user.
		final CWS43_DeptInfo4OPDSeq myWebServices = new CWS43_DeptInfo4OPDSeq();
		// The indeterminate dialog stays up until the handler dismisses it, whichever way the load
		// ends.
		this.myDialog = ProgressDialog.show(this, "", this
				.getString(R.string.loading), true);
		// Created on the UI thread, so handleMessage runs there and may touch views after the
		// worker finishes.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that comes after the screen is gone (e.g. rotated) has nowhere to show
				if (isDestroyed()) return;

				// A non-empty error ID means the worker skipped building the lists, so only the
				// error dialog is shown.
				if (!myWebServices.strErrorID.equals("")) {
					myDialog.dismiss();
					AlertDialog.Builder myDialog2 = new AlertDialog.Builder(
							M06_I09_CallDeptList.this);
					CCommon.showErrorMessage(getApplicationContext(),
							myWebServices.strErrorID, myWebServices.strErrMsg,
							myDialog2);
					return;
				}

				// The adapter was built on the worker; it is attached here so the view is changed
				// only on the UI thread.
				myExpandableList.setAdapter(adapter);
				myDialog.dismiss();
				// A reply with no error but no rows still leaves an empty list, so the fixed code
				// Err01 is shown to explain it.
				if (myDeptInfoList.length == 0) {
					AlertDialog.Builder myDialog2 = new AlertDialog.Builder(
							M06_I09_CallDeptList.this);
					CCommon.showErrorMessage(getApplicationContext(), "Err01",
							"", myDialog2);
					return;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// The network call runs here, off the UI thread.
				myDeptInfoList = myWebServices
						.getDeptInfoListforOPD(hospitalID);
				if (myWebServices.strErrorID.equals("")) {
					myDivisionList = new CDivision[myDeptInfoList.length][];
					myGrouplist = new ArrayList<Map<String, String>>();
					myItemlist = new ArrayList<List<Map<String, String>>>();
					theDeptMaster = new ArrayList<CDeptMaster>();
					// Dept: GroupID+GroupName
					for (int i = 0; i < myDeptInfoList.length; i++) {

						// 重複項目不放入內
						boolean duplicate = false;
						// Linear scan of the groups seen so far; with GroupIDs A, A, B the second
						// A is skipped, giving two masters.
						for (int k = 0; k < theDeptMaster.size(); k++) {
							CDeptMaster deptmp1 = theDeptMaster.get(k);
							if (myDeptInfoList[i].GroupID
									.equals(deptmp1.GroupID)) {
								duplicate = true;
								break;
							}
						}

						if (!duplicate) {
							CDeptMaster deptmp = new CDeptMaster();
							deptmp.GroupID = myDeptInfoList[i].GroupID;
							deptmp.GroupName = myDeptInfoList[i].GroupName;

							// Dept: Child
							ArrayList<CDeptChild> childDept = new ArrayList<CDeptChild>();

							// Collects every row with this GroupID, including the current one, so
							// group A above gets both of its rows as children, in reply order.
							for (int j = 0; j < myDeptInfoList.length; j++) {
								if (myDeptInfoList[j].GroupID
										.equals(myDeptInfoList[i].GroupID)) {
									CDeptChild d1 = new CDeptChild();
									d1.DeptCode = myDeptInfoList[j].DeptCode;
									d1.DeptNameCHT = myDeptInfoList[j].DeptNameCHT;
									d1.DeptNameEN = myDeptInfoList[j].DeptNameEN;
									childDept.add(d1);
								}
							}

							deptmp.theDepts = childDept;
							theDeptMaster.add(deptmp);
						}

						// Dept: GroupName (list)
						Map<String, String> ItemValue = new HashMap<String, String>();
						ItemValue.put("DeptNameCHT",
								myDeptInfoList[i].DeptNameCHT);
						ItemValue.put("DeptCode", myDeptInfoList[i].DeptCode);
						ItemValue.put("DeptNameEN", myDeptInfoList[i].DeptNameEN);

						// These per-row entries are provisional: bindDeptData below replaces
						// myGrouplist and myItemlist with one entry per distinct group.
						myGrouplist.add(ItemValue);
						List<Map<String, String>> items = new ArrayList<Map<String, String>>();
						myItemlist.add(items);
					}

					bindDeptData();

					// Built here but attached in the handler.
					adapter = new SimpleExpandableListAdapter(
							M06_I09_CallDeptList.this, myGrouplist,
							R.layout.group, new String[] { "DeptNameCHT" },
							new int[] { R.id.groupto }, myItemlist,
							R.layout.child, new String[] { "divCName" },
							new int[] { R.id.childto });
				}

				// Sent on success and failure alike, so the dialog is dismissed either way.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void back() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", this.hospitalID);

		// Opens whatever activity CCommon.getStartActivity returns, passing only the hospital ID;
		// this screen is not finished.
		Intent intent = new Intent(this, CCommon
				.getStartActivity(this));
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private void gotoUser() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", this.hospitalID);
		bundle.putString("hospitalName", this.hospitalName);
		Intent intent = new Intent(this, M06_I00_UserList.class);
		// With CLEAR_TOP, an existing user list in the task is brought forward and the activities
		// above it are removed, instead of a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private void gethospital() {

	}

	private void loadDivision(int i) {

	}

	private void bindDeptData() {
		// 讀取Group DEPT
		getDeptGroup();
		// Must be reset after getDeptGroup and before the loop, since getDeptChild appends and
		// index i must match group i.
		myItemlist = new ArrayList<List<Map<String, String>>>();
		// 讀取Child Dept
		for (int i = 0; i < myGrouplist.size(); i++) {
			getDeptChild(i);
		}

	}

	// 讀取科別
	private void getDeptGroup() {
		myGrouplist = new ArrayList<Map<String, String>>();

		for (int i = 0; i < theDeptMaster.size(); i++) {

			CDeptMaster deptmp = theDeptMaster.get(i);

			Map<String, String> ItemValue = new HashMap<String, String>();
			// The group name goes under DeptNameCHT because that is the key the adapter's group
			// layout displays; DeptCode holds the GroupID.
			ItemValue.put("DeptNameCHT", deptmp.GroupName);
			ItemValue.put("DeptCode", deptmp.GroupID);
			myGrouplist.add(ItemValue);
		}

	}

	// 讀取詳細子科
	private void getDeptChild(int position) {

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// position indexes theDeptMaster directly, which works because getDeptGroup built
		// myGrouplist in the same order.
		CDeptMaster deptmp = theDeptMaster.get(position);

		for (int j = 0; j < deptmp.theDepts.size(); j++) {

			CDeptChild childdeptmp = deptmp.theDepts.get(j);

			Map<String, String> ItemValue = new HashMap<String, String>();
			// divCName is the only key the adapter shows; divID and divCName are read back by the
			// child click listener.
			ItemValue.put("divID", childdeptmp.DeptCode);
			ItemValue.put("divCName", childdeptmp.DeptNameCHT);
			ItemValue.put("divEName", childdeptmp.DeptNameEN);
			items.add(ItemValue);
		}

		myItemlist.add(items);
	}

}
