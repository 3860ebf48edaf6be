/*
 * Shows, for one hospital and department or doctor, a grid of clinic sessions that can be booked,
 * and passes a chosen session to the registration screen. onCreate reads the launch data, either a
 * deep-link URI or extras, and may forward to another screen instead. Otherwise it starts a chain
 * of background web calls, each finished on the main thread by a Handler: getDatePeriod loads
 * booking periods, bindDateReaio loads that period's dates into the radio buttons, and getDrSch
 * loads the schedule list. getDrSch2 then groups the cached schedule for the checked date into a
 * rows-by-four-slot grid that MyAdapter draws.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.common.CEHorizontalScrollView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M21.CM21I04_QuickResQry;
import tw.org.renmevik.phonereg.dataclass.CODPDate;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedule;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedulePeriod;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * 可掛號醫師列表
 */
public class M03_I13_Reg_Doctor_List extends Activity implements View.OnClickListener {

	/**
	 * Receiver helper registered in onCreate for the FINISH_ACTIVITY broadcast and unregistered in
	 * onDestroy; the home button sends that same broadcast.
	 */
	FinishActivity fActivity;
	public static final String USER_SETTING = "USERDATA";
	private ImageView btnNextDate, btnLastDate;
	private ListView myListView;
	private Button btnBack, btnBackHome;
	// 日期選擇
	private Button btnDate;
	// 日期區間
	private Button btnDatePriod;
	// 公告
	private Button btnNotice;
	// 挑選哪天的值班表
	private RadioGroup rgDates;
	/**
	 * Row keys of the grid: one entry per distinct roomID found for the selected date, in
	 * first-seen order; MyAdapter.getCount returns its length.
	 */
	private String[] strRooms;
	/**
	 * Display labels "yyyy/MM/dd ~ yyyy/MM/dd", built in getDatePeriod and parallel by index to
	 * mySchedulePeriod.
	 */
	private String[] strDatePriod;
	/**
	 * OPDDate strings parallel to the radio buttons in rgDates; getDrSch2 reads the entry at the
	 * checked button's index to know which date to show.
	 */
	private String[] strDateList;
	/**
	 * Bookable dates of the current period, written by the worker thread in bindDateReaio and read
	 * by its Handler and by nextDate.
	 */
	private CODPDate[] myDateList;
	private String strNotice, strStartDate, strEndDate;
	/**
	 * Set by getDrSch2 when the selected date has any slot "0" session; it controls the slot-0
	 * header and the slot-0 button in each row.
	 */
	private boolean bNoon0;
	/**
	 * Full schedule list for the whole period from getOPDList; getDrSch2 filters it by date
	 * without another network call and rewrites its roomID values.
	 */
	private CSchedule[] myODP;
	/**
	 * Grid indexed [row][OPDTimeID], rebuilt by getDrSch2 each time the date changes; every cell
	 * is non-null, empty cells holding blank strings.
	 */
	private CSchedule[][] myODP9;
	/**
	 * Starts as an empty array so code that checks its length before the first load sees zero
	 * rather than null.
	 */
	private CSchedulePeriod[] mySchedulePeriod;
	private ProgressDialog myDialog;
	private DialogHelper dialogHelper;
	private String hospitalID = "";
	private String hospitalName = "";
	private String divID = "";
	private String divCName = "";
	private TextView txtTitle;
	/**
	 * Index of the period last picked in the period dialog, used to preselect that dialog's
	 * choice.
	 */
	private int selectedPeriodIndex = 0;
	/**
	 * Doctor filter passed to both web calls; empty means the whole department.
	 */
	private String dr = "";// 可能會有query帶進來的dr
	private String fromType = "";// 來源(QRCODE、From_M17)
	private String qrCodeUrl = "";// QR Code網址
	String hiddenCode = "";// 輸入簡碼
	String type = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the receiver is not left attached to a destroyed
		// activity.
		fActivity.unregistBroad();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m03_i13_reg_doctor_list);// 設定進入的初始view
		dialogHelper = new DialogHelper(this);
		btnBackHome = (Button) findViewById(R.id.btn_back_home);
		btnBackHome.setOnClickListener(this);
		// Notice text stays empty until getDrSch succeeds, so showNotice before then opens the
		// notice screen with an empty message.
		bNoon0 = false;
		strNotice = "";
		fActivity = new FinishActivity(this, this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
		Intent it = this.getIntent();
		Bundle bl = new Bundle();
		Uri uri = this.getIntent().getData();
		// A data URI means a deep link, which is treated as a QR launch; all other launches carry
		// their values as intent extras.
		if (uri != null) {
			fromType = "QRCode";
			hospitalID = uri.getQueryParameter("hospitalID");
			hiddenCode = uri.getQueryParameter("hiddenCode");
			type = uri.getQueryParameter("type");
			Log.d("Demo_type", String.valueOf(type));

			// 進行簡碼查詢
			if (hiddenCode != null && !hiddenCode.equals("")) {
				Intent i = new Intent(this, M15_I01_Activity.class);
				Bundle b = new Bundle();
				b.putString("hiddenCode", hiddenCode);
				i.putExtras(b);
				this.startActivity(i);
				finish();
				return;
			}
			// 要查詢醫師
			if (hospitalID != null && !hospitalID.equals("")) {
				String[] arrHospitalID = getResources().getStringArray(
						R.array.hospital_id);
				String[] arrHospitalName = getResources().getStringArray(
						R.array.hospital_name);
				// Resolves the display name by comparing the linked hospital ID against the
				// parallel hospital_id and hospital_name resources, ignoring case; if none matches
				// the name stays empty.
				for (int i = 0; i < arrHospitalID.length; i++) {
					if (hospitalID != null
							&& hospitalID.equalsIgnoreCase(arrHospitalID[i])) {
						hospitalName = arrHospitalName[i];
						break;
					}
				}
				dr = uri.getQueryParameter("doctorID");
			}
			// 判斷卡號查詢（type=2）
			if (type != null && !type.equals("")) {

				// type=2 goes to the quick query screen instead; this loop matches IDs
				// case-sensitively and keeps the last match, in a local hospitalName that shadows
				// the field.
				if (type.equals("2")) { // 卡號查詢
					String[] arrHospitalID = getResources().getStringArray(
							R.array.hospital_id);
					String[] arrHospitalName = getResources().getStringArray(
							R.array.hospital_name);
					String hospitalName = "";
					Log.d("Demo_hospitalID", String.valueOf(hospitalID));
					for (int i = 0; i < arrHospitalID.length; i++) {
						if (arrHospitalID[i].equals(hospitalID)) {
							hospitalName = arrHospitalName[i];
							Log.d("Demo_hospitalName", hospitalName);
						}
					}
					Intent i = new Intent(this, CM21I04_QuickResQry.class);
					Bundle b = new Bundle();
					b.putString("hospital", hospitalID);
					b.putString("hospitalName", hospitalName);
					i.putExtras(b);
					this.startActivity(i);
					finish();
					return;

				}
			}

		} else {
			bl = it.getExtras();
			getSharedPreferences(USER_SETTING, 0);
			hospitalID = bl.getString("hospital");// 取得站台
			hospitalName = bl.getString("hospitalName");// 取得站台名
			// A missing or empty isVideo flag defaults to "N" before it is passed on to the web
			// calls and to registration.
			isVideo = bl.getString("isVideo");
			if (isVideo == null || isVideo.equals(""))
				isVideo = "N";
			divID = bl.getString("divID");// 取得科別代碼
			divCName = bl.getString("divCName");// 取得科別名稱
			qrCodeUrl = bl.getString("qrCodeUrl");// 取得qrCodeUrl
			fromType = bl.getString("fromType");// 取得來源
			// Only nursing-system launches and QR launches narrow the list to a single doctor;
			// other sources keep dr empty.
			if (fromType.equals("From_M17")) {// 從護理系統過來的
				dr = bl.getString("DRNO");
			} else if (fromType.equalsIgnoreCase("QRCode")) {// 從QR CODE過來的
				// Splitting on "=" or "&" turns a URL like "x?hospitalID=A&doctorID=B" into
				// ["x?hospitalID", "A", "doctorID", "B"], so index 1 is the hospital and index 3
				// is the doctor.
				String[] a = qrCodeUrl.split("=|&");
				// Any other shape of URL ends this screen with RESULT_OK and extras aimed at the
				// department list, carrying the hospital and video flag.
				if (a.length != 4) {
					Bundle bll = new Bundle();
					bll.putString("hospital", hospitalID);
					bll.putString("hospitalName", hospitalName);
					bll.putString("isVideo", isVideo);
					bll.putString("errMsg", "");
					Intent m03I06_Reg_Dept_List = new Intent(this,
							M03_I06_Reg_Dept_List.class);
					m03I06_Reg_Dept_List.putExtras(bll);
					this.setResult(Activity.RESULT_OK, m03I06_Reg_Dept_List);
					this.finish();
					return;
				}
				hospitalID = a[1];
				dr = a[3];
			}
		}

		// 上一頁：系統回上一頁
		btnBack = (Button) findViewById(R.id.btn_m03_i13_back);
		btnBack.setOnClickListener(this);
		// 日期選單
		btnDate = (Button) findViewById(R.id.btn_m03i13_date_selection);
		btnDate.setOnClickListener(this);
		// 日期區間
		btnDatePriod = (Button) findViewById(R.id.btn_m03i13_dateperiod);
		btnDatePriod.setOnClickListener(this);
		btnNotice = (Button) findViewById(R.id.btn_m03i133_notices);
		btnNotice.setOnClickListener(this);

		// 下一天
		btnNextDate = (ImageView) findViewById(R.id.navigation_right);
		// 上一天
		btnLastDate = (ImageView) findViewById(R.id.navigation_left);
		btnNextDate.setOnClickListener(this);
		btnLastDate.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtM03I13Title);
		txtTitle.setText(divCName);

		myListView = (ListView) findViewById(R.id.lst_m03_i13_doctor_list);// 宣告ListView物件
		// Keeps the period array non-null until getDatePeriod replaces it from the worker thread.
		mySchedulePeriod = new CSchedulePeriod[] {};
		// 建立RadioGroup物件
		rgDates = (RadioGroup) findViewById(R.id.rg_m03i13_dates);
		// 註冊RadioGroup元件的checked事件
		rgDates.setOnCheckedChangeListener(myChangeRadio);

		// Starts the load chain getDatePeriod, then bindDateReaio(0), then getDrSch; every view it
		// touches is looked up above, so this call must stay after those lookups.
		getData();

		scroller = (CEHorizontalScrollView) findViewById(R.id.rg_m03i13_datelist);
		// The arrow icons show only while more dates lie off-screen in that direction: each edge
		// event hides its arrow and leaving the edge shows it again.
		scroller.setScrollStateListener(new CEHorizontalScrollView.IScrollStateListener() {
			@Override
			public void onScrollMostRight() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_right).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollMostLeft() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_left).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollFromMostLeft() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_left).setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollFromMostRight() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_right).setVisibility(View.VISIBLE);
			}
		});

		Log.v("", "");
	}

	CEHorizontalScrollView scroller;
	/**
	 * Written by myChangeRadio with the checked button's id, and also used by getDatePeriod as an
	 * index into strDatePriod.
	 */
	private int selectDateIndex = 0;

	// 利用RadioGroup的Adapter將資料綁定至他的子標籤中
	private void bindDateReaio(final int position) {
		CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);// 顯示讀取畫面

		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views after the worker thread stores its results in fields.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				try {
					// Scroll back to the first date, since the buttons are about to be refilled
					// from index 0.
					scroller.scrollTo(0, 0);
				} catch (Exception e) {
				}
				if (!myWebServices.strErrorID.equals("")) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							myWebServices.strErrorID, myWebServices.strErrMsg,
							localBuilder);
					return;
				}
				// 顯示日期
				btnDatePriod.setText(strDatePriod[position]);
				// 先全部設為不顯示
				for (int i = 0; i < rgDates.getChildCount(); i++) {
					RadioButton rb1 = (RadioButton) findViewById(rgDates
							.getChildAt(i).getId());
					rb1.setVisibility(View.GONE);
				}
				// Only the first getChildCount() dates get buttons; with 10 dates and 7 buttons,
				// entries 7 to 9 of strDateList stay null and cannot be chosen.
				strDateList = new String[myDateList.length];
				for (int i = 0; i < myDateList.length; i++) {
					if (i < rgDates.getChildCount()) {
						String datestr = CCommon.dateFormat(
								getApplicationContext(), myDateList[i].OPDDate,
								"MM/dd\n", 2);
						RadioButton rb1 = (RadioButton) findViewById(rgDates
								.getChildAt(i).getId());
						rb1.setText(datestr);
						rb1.setVisibility(View.VISIBLE);
						strDateList[i] = myDateList[i].OPDDate;
					}
				}
				// An empty period list ends the chain with an error dialog instead of a schedule
				// fetch.
				if (mySchedulePeriod.length == 0) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							myWebServices.strErrorID, myWebServices.strErrMsg,
							localBuilder);
				} else {
					Log.v("test", "getDrSch");
					// 日期有改變要重取
					getDrSch();// 取得可預約的日期
					Log.v("test", " End getDrSch");
				}

			}
		};

		new Thread() {
			public void run() {
				// Stores the period bounds in fields because getDrSch reuses them for the schedule
				// query.
				strStartDate = mySchedulePeriod[position].BeginDateString;
				strEndDate = mySchedulePeriod[position].EndDateString;
				// 取得可預約日期
				myDateList = myWebServices.getOPDDate(hospitalID, divID,
						strStartDate, strEndDate, dr, isVideo);
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	// 取得可掛號期間
	private void getDatePeriod() {
		final CCallWebServices myWebServices = new CCallWebServices();

		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);// 顯示讀取畫面

		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// An error from the service stops the chain after dismissing the loading dialog.
				if (!myWebServices.strErrorID.equals("")) {
					myDialog.dismiss();
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							myWebServices.strErrorID, "", localBuilder);
					return;
				}
				myDialog.dismiss();
				// No periods means nothing can be booked; "Err01" is shown and no dates are
				// loaded.
				if (mySchedulePeriod.length == 0) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							"Err01", "", localBuilder);
				} else {
					btnDatePriod.setText(strDatePriod[selectDateIndex]);
					bindDateReaio(0);
				}
			}
		};

		new Thread() {
			public void run() {
				// 取得此科室可掛號日期範圍
				mySchedulePeriod = myWebServices
						.getSchedulePeriod(hospitalID);
				strDatePriod = new String[mySchedulePeriod.length];
				for (int i = 0; i < mySchedulePeriod.length; i++) {
					String tempLastDate = mySchedulePeriod[i].BeginDateString;
					String tempToDate = mySchedulePeriod[i].EndDateString;
					// Periods arrive as yyyyMMdd and are shown as yyyy/MM/dd; if parsing fails the
					// date keeps its initial new Date() value, so the label shows the current date
					// instead.
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
					Date CBtempLastDate = new Date();
					Date CBTempToDate = new Date();
					try {
						CBtempLastDate = f.parse(tempLastDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						CBTempToDate = f.parse(tempToDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat Ft = new SimpleDateFormat("yyyy/MM/dd");
					strDatePriod[i] = Ft.format(CBtempLastDate) + " ~ "
							+ Ft.format(CBTempToDate);

				}
				myHandler.sendEmptyMessage(0);

			}
		}.start();
	}

	/**
	 * Rebuilds the grid for the newly checked date from cached data; while a loading dialog is
	 * showing, changes are ignored because the schedule may not be in place yet.
	 */
	private RadioGroup.OnCheckedChangeListener myChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup localRadioGroup, int index) {

			if (!myDialog.isShowing()) {
				btnDate.setEnabled(false);
				// The date button is disabled only while this synchronous rebuild runs, which
				// blocks a second click in the meantime.
				getDrSch2();
				btnDate.setEnabled(true);
				// The second callback argument is the checked button's id, not its position in the
				// group.
				selectDateIndex = index;
			}
		}
	};

	// 取得科別的可看診表
	private void getDrSch2() {
		bNoon0 = false;
		int selectedRadioButtonID = rgDates.getCheckedRadioButtonId();
		RadioButton selectedRadioButton = (RadioButton) findViewById(selectedRadioButtonID);
		int position = rgDates.indexOfChild(selectedRadioButton);
		// The checked button's position in rgDates indexes strDateList, which bindDateReaio filled
		// in the same order.
		String tDatetime = strDateList[position];
		int iRooms = 0;
		int i0 = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int i4 = 0;
		Vector<String> v = new Vector<String>();
		// In doctor-link modes every entry belongs to one doctor, so the first entry's doctor name
		// replaces the department title.
		if (fromType != null
				&& (fromType.equals("QRCode") || fromType.equals("From_M17"))) {
			if (myODP.length > 0) {
				txtTitle.setText(myODP[0].DoctorName);
			}
		}
		for (int i = 0; i < myODP.length; i++) {
			if (myODP[i].OPDDate.equals(tDatetime)) {
				// Each slot keeps its own counter; for example, if slot 1 has doctors A and B and
				// slot 2 has C, A and C get roomID "1" and B gets "2", giving rows ["1", "2"]. An
				// OPDTimeID outside 0 to 3 leaves roomID as the service sent it.
				if (myODP[i].OPDTimeID.equals("0")) {
					i0++;
					bNoon0 = true;
					myODP[i].roomID = Integer.toString(i0);
				}
				if (myODP[i].OPDTimeID.equals("1")) {
					i1++;
					myODP[i].roomID = Integer.toString(i1);
				}
				if (myODP[i].OPDTimeID.equals("2")) {
					i2++;
					myODP[i].roomID = Integer.toString(i2);
				}
				if (myODP[i].OPDTimeID.equals("3")) {
					i3++;
					myODP[i].roomID = Integer.toString(i3);
				}
				// Adds roomID to strRooms only if not seen before, rebuilding the array from the
				// vector each time, so iRooms always equals strRooms.length here.
				if (iRooms == 0) {
					v.add(new String(myODP[i].roomID));
					strRooms = new String[v.size()];
					v.copyInto(strRooms);
					iRooms++;
				} else {
					boolean bFound = false;
					for (int j = 0; j < iRooms; j++) {
						if (myODP[i].roomID.equals(strRooms[j]))
							bFound = true;
					}
					if (!bFound) {
						v.add(new String(myODP[i].roomID));
						strRooms = new String[v.size()];
						v.copyInto(strRooms);
						iRooms++;
					}
				}
			}
		}
		// Four columns, one per time slot 0 to 3.
		myODP9 = new CSchedule[iRooms][4];

		for (int room = 0; room < iRooms; room++) {
			for (int i = 0; i < 4; i++) {
				// Prefills every cell with blank strings so the adapter can read ButtonString and
				// Regable without null checks; a blank cell's Regable is "", so goRegister ignores
				// clicks on it.
				CSchedule myTmpODP = new CSchedule();
				myTmpODP.OPDDate = "";
				myTmpODP.OPDTimeID = "";
				myTmpODP.DeptCode = "";
				myTmpODP.DeptNameCHT = "";
				myTmpODP.DoctorID = "";
				myTmpODP.DoctorName = "";
				myTmpODP.subDoctorID = "";
				myTmpODP.subDoctorCName = "";
				myTmpODP.roomID = "";
				myTmpODP.memo = "";
				myTmpODP.Regable = "";
				myTmpODP.isFull = "";
				myTmpODP.ButtonString = "";
				myODP9[room][i] = myTmpODP;
			}
		}
		for (int i = 0; i < myODP.length; i++) {
			if (myODP[i].OPDDate.equals(tDatetime)) {
				// c is the row whose key equals this entry's roomID; with distinct keys at most
				// one row matches.
				int c = -1;
				for (int room = 0; room < iRooms; room++) {
					if (myODP[i].roomID.equals(strRooms[room]
							.toString())) {
						c = room;
					}
				}
				if (c > -1) {
					// c是此時段所占的第幾個位置
					if (Integer.valueOf(myODP[i].OPDTimeID).intValue() <= 4
							&& Integer.valueOf(myODP[i].OPDTimeID).intValue() >= 0) {
						CSchedule myTmpODP = new CSchedule();
						myTmpODP.OPDDate = myODP[i].OPDDate;
						myTmpODP.OPDTimeID = myODP[i].OPDTimeID;
						myTmpODP.DeptCode = myODP[i].DeptCode;
						myTmpODP.DeptNameCHT = myODP[i].DeptNameCHT;
						myTmpODP.DoctorID = myODP[i].DoctorID;
						myTmpODP.DoctorName = myODP[i].DoctorName;
						myTmpODP.subDoctorID = myODP[i].subDoctorID;
						myTmpODP.subDoctorCName = myODP[i].subDoctorCName;
						myTmpODP.roomID = myODP[i].roomID;
						myTmpODP.memo = myODP[i].memo;
						myTmpODP.Regable = myODP[i].Regable;
						myTmpODP.pointID = myODP[i].pointID;
						myTmpODP.spointID = myODP[i].spointID;
						myTmpODP.isFull = myODP[i].isFull;
						myTmpODP.ButtonString = "";
						if (myTmpODP.OPDDate.trim().length() > 0) {
							// In the usual department view the cell shows the doctor name; in QR
							// or nursing-system launches the doctor is already fixed, so it shows
							// the department name. Regable "N" is drawn black and anything else
							// blue.
							if (!fromType.equalsIgnoreCase("QRCode")
									&& !fromType.equals("From_M17")) {
								if (myTmpODP.Regable.equals("N")) {
									myTmpODP.ButtonString = "<font color='black'>"
											+ myTmpODP.DoctorName + "</font>";
									if (!myTmpODP.memo.equals(""))
										myTmpODP.ButtonString += "<br/><small><font color='black'>"
												+ myTmpODP.memo + "</font></small>";
								} else {
									myTmpODP.ButtonString = "<font color='blue'>"
											+ myTmpODP.DoctorName + "</font>";
									if (!myTmpODP.memo.equals(""))
										myTmpODP.ButtonString += "<br/><small><font color='blue'>"
												+ myTmpODP.memo + "</font></small>";
								}
							} else {
								if (myTmpODP.Regable.equals("N")) {
									myTmpODP.ButtonString = "<font color='black'>"
											+ myTmpODP.DeptNameCHT + "</font>";
									if (!myTmpODP.memo.equals(""))
										myTmpODP.ButtonString += "<br/><small><font color='black'>"
												+ myTmpODP.memo + "</font></small>";
								} else {
									myTmpODP.ButtonString = "<font color='blue'>"
											+ myTmpODP.DeptNameCHT + "</font>";
									if (!myTmpODP.memo.equals(""))
										myTmpODP.ButtonString += "<br/><small><font color='blue'>"
												+ myTmpODP.memo + "</font></small>";
								}
							}
							// A substitute doctor adds their name and the strReplace text on a new
							// line.
							if (!myTmpODP.subDoctorID.equals("")) {
								myTmpODP.ButtonString += "<br/><small><font color='blue'>"
										+ myTmpODP.subDoctorCName
										+ this.getResources().getString(
												R.string.strReplace)
										+ "</font></small>";
							}
							// isFull "Y" adds a red full-booking line without changing Regable, so
							// a full session may still be clickable.
							if (myTmpODP.isFull.equals("Y")) {
								myTmpODP.ButtonString += "<br/><small><font color='red'>"
										+ this.getResources().getString(
												R.string.sRegFull)
										+ "</font></small>";
							}

						}
						myODP9[c][Integer.valueOf(myODP[i].OPDTimeID)
								.intValue()] = myTmpODP;
					}
				}
			}
		}
		// The slot-0 column header is shown only when the date has slot-0 sessions, matching the
		// buttons MyAdapter hides.
		if (!bNoon0) {
			TextView txtNoon0 = (TextView) findViewById(R.id.lbl_m03i13_noon0);
			txtNoon0.setVisibility(View.GONE);
		} else {
			TextView txtNoon0 = (TextView) findViewById(R.id.lbl_m03i13_noon0);
			txtNoon0.setVisibility(View.VISIBLE);
		}
		// 用MyAdapter設定這個Listview的行為和外觀
		MyAdapter listAdapter = new MyAdapter(this);
		myListView.setAdapter(listAdapter);

	} // end getDrSch2()

	/**
	 * Fetches the schedule for the current period and filters (note that dr comes before
	 * strEndDate in this call), then shows the date grid and stores the notice text.
	 */
	private void getDrSch() {
		final LinearLayout lv = (LinearLayout) findViewById(R.id.date_schedule);
		// The date and schedule area stays hidden until a non-empty schedule arrives, so an error
		// leaves it hidden.
		lv.setVisibility(View.GONE);

		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);

		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				if (!myWebServices.strErrorID.equals("")) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							"Err01", "", localBuilder);
					return;
				}

				if (myODP == null || myODP.length == 0) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(
							M03_I13_Reg_Doctor_List.this.getApplicationContext(),
							"Err01", "", localBuilder);
					return;
				}
				lv.setVisibility(View.VISIBLE);
				// getDrSch2 depends on strDateList and the checked radio button from
				// bindDateReaio, which always runs before this.
				getDrSch2();
				strNotice = myWebServices.strNotices;

			}
		};

		// 啟動設定服務
		new Thread() {
			public void run() {
				myODP = myWebServices.getOPDList(hospitalID, divID,
						strStartDate, dr, strEndDate, isVideo);
				myHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	private void getData() {
		getDatePeriod();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_m03_i13_back:
			// 系統回上頁
			if (fromType != null
					&& (fromType.equals("From_M17") || fromType.equals("dept"))) {
				finish();
			} else {
				Bundle bl = new Bundle();
				bl.putString("hospital", hospitalID);
				bl.putString("hospitalName", hospitalName);
				bl.putString("fromQR", "Y");// 會到停留科別選擇的頁面
				Intent mainForm = new Intent(this, M03_I06_Reg_Dept_List.class);
				mainForm.putExtras(bl);
				startActivity(mainForm);
			}

			break;

		case R.id.btn_back_home:
			// 回主類別：回首頁
			if (fromType != null
					&& (fromType.equals("From_M17") || fromType.equals("dept"))) {
				Intent g = new Intent(this, CCommon.getStartActivity(this));
				g.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				g.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(g);
			} else {
				// A deep-link launch first opens the start screen with this hospital; in every
				// case the FINISH_ACTIVITY broadcast is then sent, so a deep link sends it twice.
				if (this.getIntent().getData() != null) {
					Bundle b = new Bundle();
					b.putString("hospital", hospitalID);
					b.putString("hospitalName", hospitalName);
					Intent i = new Intent(this, CCommon.getStartActivity(this));
					i.putExtras(b);
					this.startActivity(i);
					sendBroadcast(new Intent(
							FinishActivity.FINISH_ACTIVITY));
				}
				sendBroadcast(new Intent(
						FinishActivity.FINISH_ACTIVITY));

			}
			break;
		case R.id.btn_m03i13_date_selection:
			// 日期選單
			goDateSelection();
			break;
		case R.id.btn_m03i13_dateperiod:
			// 重取可掛號日期範圍
			getDatePriod();
			break;
		// 上一天
		case R.id.navigation_left:
			// Each arrow only moves the checked radio button; the RadioGroup listener then redraws
			// the grid for the new date.
			btnLastDate.setEnabled(false);
			lastDate();
			btnLastDate.setEnabled(true);
			break;
		// 下一天
		case R.id.navigation_right:
			btnNextDate.setEnabled(false);
			nextDate();
			btnNextDate.setEnabled(true);
			break;
		case R.id.btn_m03i133_notices:
			showNotice();
			break;
		}
	}

	// 上一天
	private void lastDate() {
		int newPosition;
		int selectedRadioButtonID = rgDates.getCheckedRadioButtonId();
		RadioButton selectedRadioButton = (RadioButton) findViewById(selectedRadioButtonID);
		int position = rgDates.indexOfChild(selectedRadioButton);
		if (position > 0) {
			newPosition = rgDates.getChildAt(position - 1).getId();
			rgDates.check(newPosition);
		}
	}

	// 下一天
	private void nextDate() {
		int newPosition;
		int selectedRadioButtonID = rgDates.getCheckedRadioButtonId();
		RadioButton selectedRadioButton = (RadioButton) findViewById(selectedRadioButtonID);
		int position = rgDates.indexOfChild(selectedRadioButton);
		// The upper bound is the smaller of the number of dates returned and the number of radio buttons.
		if (position < myDateList.length - 1
				&& position < rgDates.getChildCount() - 1) {
			newPosition = rgDates.getChildAt(position + 1).getId();
			rgDates.check(newPosition);
		}
	}

	public void goDateSelection() {
	}

	/**
	 * Opens the notice screen with the text stored by the last successful getDrSch.
	 */
	private void showNotice() {
		Bundle bl = new Bundle();
		Intent m00_I03_Notices = new Intent(this, M00_I03_Notices.class);
		bl.putString("Message", strNotice);
		m00_I03_Notices.putExtras(bl);
		startActivity(m00_I03_Notices);
	}

	/**
	 * Resets to the first date and then offers the period list; picking an entry reloads that
	 * period's dates and schedule through bindDateReaio.
	 */
	private void getDatePriod() {
		scroller.scrollTo(0, 0);
		RadioButton rb1 = (RadioButton) findViewById(rgDates.getChildAt(0)
				.getId());
		// Checking the first button fires myChangeRadio, which redraws the grid for the first date
		// of the period still loaded.
		rb1.setChecked(true);
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.SelectDatePeriod))
				.setSingleChoiceItems(strDatePriod, selectedPeriodIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								btnDatePriod.setText(strDatePriod[which]);
								selectedPeriodIndex = which;
								bindDateReaio(which);
								dialog.dismiss();
							}
						}).create().show();
	}

	// 去掛號
	private void goRegister(int iRoom, int iNoon) {
		if (!myODP9[iRoom][iNoon].Regable.equals("Y"))
			return;
		// 轉入掛號頁
		Bundle bl = new Bundle();
		bl.putString("hospitalID", hospitalID);
		bl.putString("hospitalName", hospitalName);
		// The cell's own department and the queried department are both passed, since in
		// doctor-link modes the two can differ.
		bl.putString("divID", myODP9[iRoom][iNoon].DeptCode);
		bl.putString("divCName", myODP9[iRoom][iNoon].DeptNameCHT);
		bl.putString("divID_qry", divID);
		bl.putString("divCName_qry", divCName);
		bl.putString("doctorCName", myODP9[iRoom][iNoon].DoctorName);
		bl.putString("doctorID", myODP9[iRoom][iNoon].DoctorID);
		bl.putString("OPDDate", myODP9[iRoom][iNoon].OPDDate);
		bl.putString("OPDTimeID", myODP9[iRoom][iNoon].OPDTimeID);
		bl.putString("roomCName", myODP9[iRoom][iNoon].roomCName);
		bl.putString("pointID", myODP9[iRoom][iNoon].pointID);
		bl.putString("spointID", myODP9[iRoom][iNoon].spointID);
		bl.putString("roomID", myODP9[iRoom][iNoon].roomID);
		bl.putString("memo", myODP9[iRoom][iNoon].memo);
		bl.putString("subDoctorID", myODP9[iRoom][iNoon].subDoctorID);
		bl.putString("subDoctorCName", myODP9[iRoom][iNoon].subDoctorCName);
		// 設成非快速查詢
		bl.putString("isQuick", "N");
		bl.putString("isVideo", isVideo);

		Intent mainForm = new Intent(this, M03_I16_Reg_Register.class);
		mainForm.putExtras(bl);
		startActivity(mainForm);
	}

	// 方塊檢視
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		// 取得元件管理層
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Uses strRooms, which getDrSch2 fills, so the row count follows the last rebuild.
			if (strRooms != null && strRooms.length != 0) {
				return strRooms.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 數據在顯示到螢幕時，最先呼叫getView()
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the ViewHolder saves repeating the
			// findViewById calls on a reused row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.m03_i14_reg_doctor_detail_listitem, null);
				holder = new ViewHolder();
				holder.txtDate = (TextView) convertView
						.findViewById(R.id.txt_m03i14_date);
				holder.btnNoon0 = (Button) convertView
						.findViewById(R.id.btn_m03i14_item_noon_0);
				holder.btnNoon1 = (Button) convertView
						.findViewById(R.id.btn_m03i14_item_noon_1);
				holder.btnNoon2 = (Button) convertView
						.findViewById(R.id.btn_m03i14_item_noon_2);
				holder.btnNoon3 = (Button) convertView
						.findViewById(R.id.btn_m03i14_item_noon_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Without slot-0 sessions the first button is hidden; nothing here makes it visible
			// again.
			if (!bNoon0)
				holder.btnNoon0.setVisibility(View.GONE);
			// The row label shows the row number from getDrSch2, such as "1" or "2".
			holder.txtDate.setText(strRooms[position]);
			holder.btnNoon0.setText(Html
					.fromHtml(myODP9[position][0].ButtonString));
			holder.btnNoon1.setText(Html
					.fromHtml(myODP9[position][1].ButtonString));
			holder.btnNoon2.setText(Html
					.fromHtml(myODP9[position][2].ButtonString));
			holder.btnNoon3.setText(Html
					.fromHtml(myODP9[position][3].ButtonString));
			// Only Regable "N" gets the unavailable background; blank cells and "Y" cells get the
			// normal one.
			if (myODP9[position][0].Regable.equals("N"))
				holder.btnNoon0.setBackgroundResource(R.drawable.btn_reg_cannot);
			else
				holder.btnNoon0.setBackgroundResource(R.drawable.btn_reg);
			if (myODP9[position][1].Regable.equals("N"))
				holder.btnNoon1.setBackgroundResource(R.drawable.btn_reg_cannot);
			else
				holder.btnNoon1.setBackgroundResource(R.drawable.btn_reg);
			if (myODP9[position][2].Regable.equals("N"))
				holder.btnNoon2.setBackgroundResource(R.drawable.btn_reg_cannot);
			else
				holder.btnNoon2.setBackgroundResource(R.drawable.btn_reg);
			if (myODP9[position][3].Regable.equals("N"))
				holder.btnNoon3.setBackgroundResource(R.drawable.btn_reg_cannot);
			else
				holder.btnNoon3.setBackgroundResource(R.drawable.btn_reg);
			// Listeners are set on every call so a reused row opens the cell for its current
			// position, not the one it was first made for.
			holder.btnNoon0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goRegister(position, 0);
				}
			});
			holder.btnNoon1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goRegister(position, 1);
				}
			});
			holder.btnNoon2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goRegister(position, 2);
				}
			});
			holder.btnNoon3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goRegister(position, 3);
				}
			});

			return convertView;
		}

	}

	/** 用來保存元件 **/
	public final class ViewHolder {
		TextView txtDate;
		Button btnNoon0, btnNoon1, btnNoon2, btnNoon3;

	}

	/**
	 * Video booking flag; it starts as "N" when the object is made and is passed to both web calls
	 * and to the registration screen.
	 */
	String isVideo = "N";// 是否為視訊預約

}
