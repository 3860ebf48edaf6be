/*
 * Shows a hospital's outpatient timetable for one date as a grid of rows by four time slots, lets
 * the user pick a schedule period and a date, and starts registration for a slot. Data arrives
 * through three chained background fetches: getDatePeriod loads the periods, bindDateReaio loads
 * the open dates of one period into the date radio buttons, and getDrSch loads every schedule
 * entry of that period. getDrSch2 then filters those entries to the checked date, lays them into
 * myODP9 and hands them to MyAdapter. Each fetch shows myDialog, runs the web-service call on a
 * new thread that writes activity fields, and posts to a Handler built on the main thread, which
 * reads the service class's static error fields before touching views. A date change re-runs only
 * getDrSch2 on entries already loaded, while a period change restarts from bindDateReaio.
 */
package tw.org.renmevik.phonereg.M03_Reg;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CODPDate;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedule;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedulePeriod;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS03_SchedulePeriod;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS04_getOPDDate;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CDialogHospital;
import tw.org.renmevik.phonereg.common.CEHorizontalScrollView;
import tw.org.renmevik.phonereg.dataclass.CWS98_DeptMsg;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M03_I13_Reg_Doctor_List extends CBaseActivity implements View.OnClickListener, CDialogHospital.Listener {

	/**
	 * Name of the SharedPreferences file opened in onCreate when the screen is started from
	 * extras.
	 */
	public static final String USER_SETTING = "USERDATA";
	private Button btnBack;//回上一頁
	private Button btnBackHome;
	private Button btnNotice;//通知

	private Button btnDate;//日曆

	private Button btnDatePriod;//排程區段

	private ImageView btnLastDate;

	private ImageView btnNextDate;

	private TextView txtTitle;


	private ProgressDialog myDialog;

	private DialogHelper dialogHelper;

	private ListView myListView;
	private RadioGroup rgDates;

	private CDialogHospital dlgHospital;

	CEHorizontalScrollView scroller;

	/**
	 * Hospital and department that every web-service call and the registration screen are keyed
	 * on; divID stays empty when the screen is opened from a link, which makes getWS98 fall back
	 * to the hospital-only page.
	 */
	private String hospitalID = "";
	private String hospitalName = "";
	private String divID = "";
	private String divCName = "";
	/**
	 * Position in strDatePriod preselected in the period dialog; it changes only when the user
	 * picks a period there, so it starts at 0, matching the bindDateReaio(0) that getDatePeriod
	 * runs first.
	 */
	private int selectedPeriodIndex=0;

	/**
	 * Query string of a scanned code, split in onCreate when fromType is QRCode.
	 */
	private String qrCodeUrl = "";

	//排班清單
	private CSchedule[] myODP;

	/**
	 * Row labels of the grid, one per distinct ordinal assigned in getDrSch2, in first-seen order;
	 * its length is MyAdapter's row count and its positions index the first dimension of myODP9.
	 */
	private String[] strRooms;
	//所有醫生結果
	private CSchedule[][] myODP9;

	/**
	 * Schedule periods of the hospital from CWS03_SchedulePeriod; starts as the empty array set in
	 * onCreate until getDatePeriod's worker thread replaces it.
	 */
	private CSchedulePeriod[] mySchedulePeriod;
	/**
	 * Open dates of the current period; only the first rgDates.getChildCount() of them get a radio
	 * button.
	 */
	private CODPDate[] myDateList;
	/**
	 * Display text for each period, parallel to mySchedulePeriod: yyyyMMdd begin and end strings
	 * become yyyy/MM/dd ~ yyyy/MM/dd.
	 */
	private String[] strDatePriod;
	/**
	 * OPDDate of each date button, parallel to the radio buttons by child index; positions beyond
	 * the button count stay null.
	 */
	private String[] strDateList;

	/**
	 * True when the checked date has at least one entry in time slot 0; it decides whether the
	 * slot-0 header and buttons are shown.
	 */
	private boolean bNoon0;
	private String strNotice;
	/**
	 * Doctor filter passed to both CWS04_getOPDDate calls; set only on the link, QRCode and
	 * From_M17 paths.
	 */
	private String dr="";
	/**
	 * How the screen was opened; QRCode and From_M17 label grid buttons with the department and
	 * title the screen with the doctor's name, and From_M17 and dept make Back and Home finish
	 * plainly.
	 */
	private String fromType="";
	/**
	 * Bounds of the period last bound by bindDateReaio, reused by getDrSch for the full schedule
	 * fetch.
	 */
	private String strStartDate;
	private String strEndDate;
	String hiddenCode="";

	private ArrayList<CWS98_DeptMsg> myWS98Data;

	/**
	 * Receives the checked button's view id from the radio listener, not a child position.
	 */
	private int selectDateIndex=0;

	String type = "";
	/**
	 * Passed to both schedule calls and on to registration; defaults to N when the extra is
	 * missing or empty.
	 */
	String isVideo = "N";

	/**
	 * Receiver for the FINISH_ACTIVITY broadcast, registered in onCreate and unregistered in
	 * onDestroy; the Home button sends that broadcast.
	 */
	FinishActivity fActivity;

	/* 選日期*/
	private RadioGroup.OnCheckedChangeListener myChangeRadio=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			// A check change made while a fetch's progress dialog is showing is ignored. Otherwise
			// only getDrSch2 runs, because all entries of the period are already in myODP and a
			// new date needs no request. Checks made by the arrow buttons and by getDatePriod come
			// through here too.
			if(!myDialog.isShowing()) {
				btnDate.setEnabled(false);
				getDrSch2();
				btnDate.setEnabled(true);
				selectDateIndex=i;
			}
		}
	};
	/**
	 * Reads the launch source first: a link's query parameters when the intent carries data,
	 * otherwise the extras bundle. Early exits happen before any view is wired: a link with a
	 * hiddenCode hands over to M15_I01_Activity, a link with type 2 only logs, and a QRCode bundle
	 * whose URL does not split into four parts returns to the department list. Then it binds the
	 * buttons, starts the period fetch with getData and installs the scroll listener for the arrow
	 * icons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m03_i13_reg_doctor_list);
		dialogHelper = new DialogHelper(M03_I13_Reg_Doctor_List.this);

		btnBackHome = (Button)findViewById(R.id.btn_back_home);
		btnBackHome.setOnClickListener(this);
		bNoon0 = false;
		strNotice = "";
		fActivity = new FinishActivity( this,this );

		fActivity.registBroad( FinishActivity.FINISH_ACTIVITY);
		Intent intent = getIntent();
		Uri intentUri=getIntent().getData();

		if (intentUri != null) {
			fromType="QRCode";
			hospitalID=intentUri.getQueryParameter("hospitalID");
			hiddenCode=intentUri.getQueryParameter("hiddenCode");
			type = intentUri.getQueryParameter("type");
			CCommonAPI.DLog("Demo_type", type);
			// A non-empty hiddenCode takes precedence over every other parameter; this activity
			// finishes and the return skips all view setup.
			if(hiddenCode!=null && !hiddenCode.equals("")){
				//從入口掃描一次
				Intent m15Intent = new Intent( this, M15_I01_Activity.class );
				Bundle m15Bundle = new Bundle();
				m15Bundle.putString("hiddenCode", hiddenCode );
				m15Intent.putExtras( m15Bundle );
				startActivity(m15Intent);
				M03_I13_Reg_Doctor_List.this.finish();
				return;
			}else if( hospitalID!=null && !hospitalID.equals("") ){
				String[] strHospitalIDList = getResources().getStringArray(R.array.hospital_id);
				String[] strHospitalNameList = getResources().getStringArray(R.array.hospital_name);

				for(int i=0;i<strHospitalIDList.length;i++){
					if(hospitalID!=null && hospitalID.equalsIgnoreCase(strHospitalIDList[i])){
						hospitalName = strHospitalNameList[i];
						break;
					}
				}
				dr=intentUri.getQueryParameter("doctorID");
			}
			// For type 2 the matching hospital name is only logged and onCreate returns, so no
			// views are bound and no fetch starts.
			if(type!=null && !type.equals("") && type.equals("2")){
				String[] strHospitalIDList = getResources().getStringArray(R.array.hospital_id);
				String[] strHospitalNameList = getResources().getStringArray(R.array.hospital_name);
				CCommonAPI.DLog("Demo_hospitalID", hospitalID);
				for(int i=0;i<strHospitalIDList.length;i++) {
					if(strHospitalIDList[i].equals(hospitalID)){
						CCommonAPI.DLog("Demo_hospitalName", strHospitalNameList[i]);
					}
				}
				CCommonAPI.ELog("M03I13", "待處理[1]");
				return;
			}
		} else {
			Bundle bundle = intent.getExtras();
			getSharedPreferences(USER_SETTING, CBaseActivity.MODE_PRIVATE);
			hospitalID = bundle.getString("hospital");
			hospitalName= bundle.getString("hospitalName");

			isVideo = bundle.getString("isVideo");
			if( isVideo == null || isVideo.equals("") ){
				isVideo = "N";
			}
			divID = bundle.getString("divID");
			divCName = bundle.getString("divCName");
			qrCodeUrl = bundle.getString("qrCodeUrl");

			fromType= bundle.getString("fromType");
			CCommonAPI.DLog("fromType", fromType);
			// From_M17 shows the hospital selector button; the dialog it opens is handled by this
			// class's onSelectHospitalClick below, which reloads everything.
			if(fromType.equals("From_M17")){
				dr = bundle.getString("DRNO");
				Button hospital_select = (Button) findViewById(R.id.btn_hospital_select);
				hospital_select.setText(CM999I01_MainMenu.theHospitalNow.hospital_abb);
				hospital_select.setVisibility(View.VISIBLE);
				hospital_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CCommonAPI.DLog("TEST","1");
						dlgHospital = new CDialogHospital();
						CCommonAPI.DLog("TEST","2");
						dlgHospital.show(getSupportFragmentManager(), "hospital");
					}
				});
			}else if( fromType.equalsIgnoreCase("QRCode")) {
				// The URL is split on every = and &, so a query a=H&b=D gives [a, H, b, D]: index
				// 1 is taken as the hospital and index 3 as the doctor. Any other piece count,
				// such as a missing doctor pair, returns a department-list intent through
				// setResult and finishes.
				String tempUrl[] = qrCodeUrl.split("=|&");
				if (tempUrl.length != 4) {
					Intent intent1 = new Intent(M03_I13_Reg_Doctor_List.this, M03_I06_Reg_Dept_List.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("hospital", hospitalID);
					bundle1.putString("hospitalName", hospitalName);
					bundle1.putString("isVideo", isVideo);
					bundle1.putString("errMsg", "");

					intent1.putExtras(bundle1);
					setResult(RESULT_OK, intent1);
					finish();
					return;
				}
				hospitalID = tempUrl[1];
				dr = tempUrl[3];
			}
		}
		btnBack = (Button) findViewById(R.id.btn_m03_i13_back);
		btnBack.setOnClickListener(this);

		btnDate = (Button) findViewById(R.id.btn_m03i13_date_selection);
		btnDate.setOnClickListener(this);

		btnDatePriod = (Button) findViewById(R.id.btn_m03i13_dateperiod);
		btnDatePriod.setOnClickListener(this);

		btnNotice = (Button) findViewById(R.id.btn_m03i133_notices);
		btnNotice.setOnClickListener(this);

		btnNextDate = (ImageView) findViewById(R.id.navigation_right);

		btnLastDate = (ImageView) findViewById(R.id.navigation_left);

		btnNextDate.setOnClickListener(this);
		btnLastDate.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtM03I13Title);
		txtTitle.setText(divCName);


		myListView = (ListView) findViewById(R.id.lst_m03_i13_doctor_list);

		//初始化日期區間
		mySchedulePeriod = new CSchedulePeriod[0];

		rgDates = (RadioGroup) findViewById(R.id.rg_m03i13_dates);
		// Every later check change, including rgDates.check from the arrow buttons, goes through
		// myChangeRadio.
		rgDates.setOnCheckedChangeListener(myChangeRadio);

		// Only starts the first fetch; the date buttons and grid fill in later from the Handler
		// callbacks.
		getData();


		scroller=(CEHorizontalScrollView) this.findViewById(R.id.rg_m03i13_datelist);
		// Each arrow icon is hidden when the date strip reaches its edge and shown again when it
		// scrolls away from that edge.
		scroller.setScrollStateListener(new CEHorizontalScrollView.IScrollStateListener() {
			@Override
			public void onScrollMostRight() {
				((View) M03_I13_Reg_Doctor_List.this.scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onScrollMostLeft()
			{
				((View) M03_I13_Reg_Doctor_List.this.scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onScrollFromMostLeft()
			{
				((View) M03_I13_Reg_Doctor_List.this.scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
			}
			@Override
			public void onScrollFromMostRight()
			{
				((View) M03_I13_Reg_Doctor_List.this.scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
			}
		});
		initUI();
		CCommonAPI.DLog("","");
	}

	/**
	 * Both the message button and the doctor-info text open the same department page through
	 * getWS98.
	 */
	@Override
	protected void initUI() {
		((Button)findViewById(R.id.btn_m03i13_message)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWS98();
			}
		});
		((TextView)findViewById(R.id.txt_m03i13_dr_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWS98();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the finish receiver so it does not outlive the activity.
		fActivity.unregistBroad();
	}

	/**
	 * 科別網頁資訊
	 */
	private void getWS98(){
		Bundle bundle = new Bundle();
		bundle.putString("isURL","Y");
		bundle.putString("title", this.txtTitle.getText().toString());
		// The page path is built from hospitalID and divID; when divID is empty, as on the link
		// and QRCode paths, a hospital-only path is used instead.
		String tempUrl = "https://register.hospital.example/Department_showim/" + this.hospitalID + "/" + this.divID;
		if(divID.equals("")){
			tempUrl = "https://register.hospital.example/Register/" + this.hospitalID ;
		}
		bundle.putString("URL",tempUrl);
		CCommonAPI.DLog("URL", tempUrl);
		// CImageViewer gets isURL Y, the current title and the page address in its extras.
		Intent intent = new Intent(M03_I13_Reg_Doctor_List.this , CImageViewer.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Loads the open dates of period index, shows one radio button per date, then chains into
	 * getDrSch for the full schedule of that period. The worker thread stores the period bounds in
	 * strStartDate and strEndDate before the call, so getDrSch later queries the same bounds.
	 * index must be a valid position in both mySchedulePeriod and strDatePriod.
	 */
	private void bindDateReaio(final int index){
		myDialog = ProgressDialog.show(M03_I13_Reg_Doctor_List.this, "", getString(R.string.loading), true);
		// Built on the main thread, so handleMessage runs there and may touch views even though
		// the request ran on the worker thread.
		android.os.Handler handler=new android.os.Handler()
		{
			public void handleMessage(Message msg)
			{
				myDialog.dismiss();
				try{
					// Scrolls back to the first date, since the button labels are about to be
					// rewritten.
					scroller.scrollTo(0,0);
				}catch (Exception e){

				}

				// Service failures come through static fields of CWS04_getOPDDate; on error the
				// grid is emptied by clearing strRooms and setting a fresh adapter, whose count is
				// then 0.
				if(!CWS04_getOPDDate.strErrorID.equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					CCommonAPI.DLog("bindDateReaio","Err1");
					strRooms = new String[0];
					MyAdapter adapter = new MyAdapter(M03_I13_Reg_Doctor_List.this);
					myListView.setAdapter(adapter);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), CWS04_getOPDDate.strErrorID, CWS04_getOPDDate.strErrMsg, builder);
					return;
				}
				btnDatePriod.setText(strDatePriod[index]);


				//清空
				for (int i = 0; i < rgDates.getChildCount(); i++) {
					RadioButton aRadio = (RadioButton) findViewById(rgDates.getChildAt(i).getId());
					aRadio.setVisibility(View.GONE);

				}

				// Only as many dates as there are radio buttons are shown: with 10 dates and 7
				// buttons the first 7 appear and strDateList positions 7 to 9 stay null. Each
				// label is the date formatted through CCommon.dateFormat.
				strDateList = new String[myDateList.length];
				for (int i = 0; i < myDateList.length; i++) {
					if(i<rgDates.getChildCount()){
						String strbuttom= CCommon.dateFormat(getApplicationContext(), myDateList[i].OPDDate, "MM/dd\n", 2);
						RadioButton aRadio = (RadioButton) findViewById(rgDates.getChildAt(i).getId());
						aRadio.setText(strbuttom);
						aRadio.setVisibility(View.VISIBLE);
						strDateList[i] = myDateList[i].OPDDate;
					}
				}




				// getDatePeriod already stopped on an empty period list, so this branch runs only
				// when the list was emptied in between; otherwise getDrSch fetches the entries for
				// the period just bound.
				if(mySchedulePeriod.length == 0){
					//顯示錯誤訊息
					CCommonAPI.DLog("bindDateReaio","No Data");
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					MyAdapter adapter = new MyAdapter(M03_I13_Reg_Doctor_List.this);
					myListView.setAdapter(adapter);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), CWS04_getOPDDate.strErrorID, CWS04_getOPDDate.strErrMsg, builder);
				}else{
					//取得科別清單
					CCommonAPI.DLog("test", "getDrSch");
					getDrSch();
					CCommonAPI.DLog("test", " End getDrSch");
				}
			}
		};
		new Thread()
		{
			public void run()
			{
				// Runs on the worker thread; myDateList is replaced before the message is sent, so
				// handleMessage sees the new dates.
				strStartDate = mySchedulePeriod[index].BeginDateString;
				strEndDate = mySchedulePeriod[index].EndDateString;

				myDateList = CWS04_getOPDDate.getOPDDate(hospitalID, divID, strStartDate, strEndDate, dr, isVideo); //取得資料
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	//取得日期區間
	private void getDatePeriod(){

		// First link of the chain: fetches the hospital's periods, builds their display strings on
		// the worker thread, then binds period 0. An error from CWS03_SchedulePeriod or an empty
		// result stops the chain with an error dialog, leaving the date buttons and grid
		// untouched.
		myDialog = ProgressDialog.show(M03_I13_Reg_Doctor_List.this, "", getString(R.string.loading), true);
		android.os.Handler handler=new android.os.Handler()
		{
			public void handleMessage(Message msg)
			{
				if(!CWS03_SchedulePeriod.strErrorID.equals(""))
				{
					myDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), CWS03_SchedulePeriod.strErrorID, "", builder);
					return ;
				}
				myDialog.dismiss();
				if(mySchedulePeriod.length == 0){
					//顯示錯誤訊息
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), "Err01", "", builder);
					return ;
				}

				btnDatePriod.setText(strDatePriod[0]);
				bindDateReaio(0);
			}
		};
		new Thread()
		{
			public void run()
			{
				mySchedulePeriod = CWS03_SchedulePeriod.getSchedulePeriod(hospitalID);
				// Each period's yyyyMMdd bounds are reformatted as yyyy/MM/dd joined by a tilde.
				// If a bound fails to parse, the exception is only printed and that Date keeps its
				// initial value, the current time, so that side shows today's date.
				strDatePriod = new String[mySchedulePeriod.length];
				for(int i=0;i<mySchedulePeriod.length;i++){

					String st=mySchedulePeriod[i].BeginDateString;
					String et=mySchedulePeriod[i].EndDateString;

					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
					Date d1 = new Date();
					Date d2 = new Date();
					try {
						d1=sdf.parse(st);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						d2=sdf.parse(et);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					sdf=new SimpleDateFormat("yyyy/MM/dd");
					strDatePriod[i] = sdf.format(d1) + " ~ "+ sdf.format(d2) ;

				}
				handler.sendEmptyMessage(0);

			}
		}.start();
	}

	/**
	 * 取得科別排班
	 */
	private void getDrSch2() {

		//取得目前選擇的OPDDate
		bNoon0 = false;
		// Rebuilds the grid for the checked date from myODP without any request; index is the
		// checked button's child position, used to pick the date from strDateList.
		int index = rgDates.indexOfChild(findViewById(rgDates.getCheckedRadioButtonId()));
		String opdDate = strDateList[index];

		//將排班重新整理為時間段
		//有那些房號?
		Vector vec = new Vector();
		int cnt_room = 0;


		// For a single-doctor list (QRCode or From_M17) the title becomes the first entry's doctor
		// name.
		if(fromType!=null && (fromType.equals("QRCode") || fromType.equals("From_M17") )){
			if(myODP.length>0)	txtTitle.setText(myODP[0].DoctorName);
		}
		int cnt0 = 0;
		int cnt1 = 0;
		int cnt2 = 0;
		int cnt3 = 0;

		// Row assignment: within the chosen date, each time slot counts its own entries, and the
		// n-th entry of a slot gets roomID n. Example: slot 1 holding A and B and slot 2 holding C
		// give A=1, B=2, C=1, so row 1 pairs A with C and row 2 holds only B. roomID is written
		// into the myODP entries themselves, so it reflects the last date processed.
		for(int i = 0 ; i < myODP.length ; i++){


			if(myODP[i].OPDDate.equals(opdDate)){
				if( myODP[i].OPDTimeID.equals("0") ) {
					cnt0 ++;
					bNoon0 = true;
					myODP[i].roomID = Integer.toString(cnt0);
				}

				if( myODP[i].OPDTimeID.equals("1") ) {
					cnt1 ++;
					myODP[i].roomID = Integer.toString(cnt1);
				}

				if( myODP[i].OPDTimeID.equals("2") ) {
					cnt2 ++;
					myODP[i].roomID = Integer.toString(cnt2);
				}

				if( myODP[i].OPDTimeID.equals("3") ) {
					cnt3 ++;
					myODP[i].roomID = Integer.toString(cnt3);
				}


				//調整位置
				if(cnt_room == 0){
					//新增room
					vec.add(new String(myODP[i].roomID));
					strRooms = new String[vec.size()];
					vec.copyInto(strRooms);
					cnt_room = cnt_room + 1;
				}else{
					// An ordinal already in strRooms is skipped, so each one appears once in
					// first-seen order; strRooms is recopied from vec after every addition to stay
					// in step with cnt_room.
					boolean match = false;
					for(int x = 0 ; x < cnt_room ; x ++){
						if(myODP[i].roomID.equals(strRooms[x])){
							match = true;
						}
					}
					if(!match){
						//新增
						vec.add(new String(myODP[i].roomID));
						strRooms = new String[vec.size()];
						vec.copyInto(strRooms);
						cnt_room = cnt_room + 1;
					}
				}

			}
		}

		// Every cell starts as a placeholder of empty strings, so the adapter can read
		// ButtonString and Regable for slots with no entry; an empty Regable gets the normal
		// background, and goRegister ignores it because it is not Y.
		myODP9 = new CSchedule[cnt_room][4]; //增加房號
		//複製到時間段
		for(int i = 0 ; i < cnt_room ; i ++){
			for(int x = 0 ; x < 4 ; x++){
				CSchedule aRegGroup = new CSchedule();
				aRegGroup.OPDDate = "";
				aRegGroup.OPDTimeID = "";
				aRegGroup.DeptCode = "";
				aRegGroup.DeptNameCHT = "";
				aRegGroup.DoctorID = "";
				aRegGroup.DoctorName = "";
				aRegGroup.subDoctorID = "";
				aRegGroup.subDoctorCName = "";
				aRegGroup.roomID = "";
				aRegGroup.memo = "";
				aRegGroup.Regable = "";
				aRegGroup.isFull = "";
				aRegGroup.ButtonString = "";

				myODP9[i][x] = aRegGroup;

			}
		}

		//開始copy
		for(int i = 0 ; i < myODP.length ; i++){
			if(myODP[i].OPDDate.equals(opdDate)){
				//找出RoomID在第幾個
				int match = -1;
				for(int x = 0 ; x < cnt_room ; x ++){
					if(myODP[i].roomID.equals(strRooms[x].toString())){
						match = x;
					}

				}

				if(match > -1){
					//增加資料排班
					//複製一份資料
					if(Integer.valueOf(myODP[i].OPDTimeID).intValue()<=4 && Integer.valueOf(myODP[i].OPDTimeID).intValue()>=0){

						// A fresh copy is stored so the markup added below does not alter the
						// entries in myODP; pointID, spointID, strsiteurl and the short-session
						// fields are carried because goRegister and the registration screen read
						// them.
						CSchedule aGroup = new CSchedule();
						aGroup.OPDDate = myODP[i].OPDDate;
						aGroup.OPDTimeID = myODP[i].OPDTimeID;
						aGroup.DeptCode = myODP[i].DeptCode;
						aGroup.DeptNameCHT = myODP[i].DeptNameCHT;
						aGroup.DoctorID = myODP[i].DoctorID;
						aGroup.DoctorName = myODP[i].DoctorName;
						aGroup.subDoctorID = myODP[i].subDoctorID;
						aGroup.subDoctorCName = myODP[i].subDoctorCName;
						aGroup.roomID = myODP[i].roomID;
						aGroup.memo = myODP[i].memo;
						aGroup.Regable = myODP[i].Regable;
						aGroup.pointID = myODP[i].pointID;
						aGroup.spointID = myODP[i].spointID;
						aGroup.isFull = myODP[i].isFull;
						aGroup.strsiteurl = myODP[i].strsiteurl;
						aGroup.ButtonString = "";
						aGroup.own = myODP[i].own;

						aGroup.shortsessionshfmemo = myODP[i].shortsessionshfmemo;
						aGroup.shortsessionshf = myODP[i].shortsessionshf;

						if(aGroup.OPDDate.trim().length()>0){
							// Button label as HTML: department name on single-doctor lists, doctor
							// name otherwise, black when Regable is N and blue otherwise, followed
							// by the memo in small text when present.
							if( fromType.equalsIgnoreCase("QRCode") || fromType.equals("From_M17") ){
								if(aGroup.Regable.equals("N")){
									aGroup.ButtonString = "<font color='black'>" + aGroup.DeptNameCHT + "</font>";
									if( !aGroup.memo.equals("") ){
										aGroup.ButtonString =  aGroup.ButtonString + "<br/><small><font color='#1b7fc6'>" + aGroup.memo + "</font></small>";
									}
								}else{
									aGroup.ButtonString ="<font color='blue'>" + aGroup.DeptNameCHT + "</font>";
									if( !aGroup.memo.equals("") ){
										aGroup.ButtonString = aGroup.ButtonString + "<br/><small><font color='#1b7fc6'>" + aGroup.memo + "</font></small>";
									}
								}
							}else{
								if(aGroup.Regable.equals("N")){
									aGroup.ButtonString = "<font color='black'>" + aGroup.DoctorName + "</font>";
									if( !aGroup.memo.equals("") ){
										aGroup.ButtonString =  aGroup.ButtonString + "<br/><small><font color='#1b7fc6'>" + aGroup.memo + "</font></small>";
									}
								}else{
									aGroup.ButtonString ="<font color='blue'>" + aGroup.DoctorName + "</font>";
									if( !aGroup.memo.equals("") ){
										aGroup.ButtonString = aGroup.ButtonString + "<br/><small><font color='#1b7fc6'>" + aGroup.memo + "</font></small>";
									}
								}
							}
							// A substitute doctor adds their name with the strReplace text, and
							// isFull Y adds the sRegFull notice in red.
							if( !aGroup.subDoctorID.equals("") ){
								aGroup.ButtonString = aGroup.ButtonString + "<br/><small><font color='blue'>" + aGroup.subDoctorCName + getResources().getString(R.string.strReplace) + "</font></small>";
							}

							if(aGroup.isFull.equals("Y")){
								aGroup.ButtonString = aGroup.ButtonString + "<br/><small><font color='red'>" + getResources().getString(R.string.sRegFull) + "</font></small>" ;
							}

						}
						CCommonAPI.DLog("[3]shortsessionshfmemo", aGroup.DoctorName+"|"+aGroup.shortsessionshfmemo);
						// The short-session note is appended even when OPDDate is blank, after all
						// other lines.
						if( !aGroup.shortsessionshfmemo.equals("") ){
							aGroup.ButtonString = aGroup.ButtonString + "<br/><small><font color='black'>" + getString(R.string.m03_shortsessionshfmemo)+ "<br/>" + aGroup.shortsessionshfmemo + "</font></small>";
						}
						// Each pair of ordinal and slot is unique within a date, so no entry
						// overwrites another cell.
						myODP9[match][Integer.valueOf(myODP[i].OPDTimeID).intValue()] = aGroup;
					}
				}
			}
		}

		//顯示直接全部顯示
		if(!bNoon0){
			TextView aText = (TextView) findViewById(R.id.lbl_m03i13_noon0);
			aText.setVisibility(View.GONE);
		}else{
			TextView aText = (TextView) findViewById(R.id.lbl_m03i13_noon0);
			aText.setVisibility(View.VISIBLE);
		}

		//顯示清單
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
	}

	/**
	 * 取得科別排班
	 */
	private void getDrSch() {

		// Hides the schedule area while the full schedule of the current period loads and shows it
		// again only on success. It reuses strStartDate and strEndDate set by bindDateReaio and
		// the doctor filter dr. On success it builds the grid for the checked date and keeps the
		// service's notice text in strNotice; an error or an empty result shows Err01 and leaves
		// the area hidden.
		final LinearLayout todo = (LinearLayout) findViewById(R.id.date_schedule);
		todo.setVisibility(View.GONE);

		myDialog = ProgressDialog.show(M03_I13_Reg_Doctor_List.this, "", getString(R.string.loading), true);
		android.os.Handler handler=new android.os.Handler()
		{
			public void handleMessage(Message msg)
			{
				myDialog.dismiss();
				if(!CWS04_getOPDDate.strErrorID.equals("")){
					CCommonAPI.DLog("getDrSch","err1");
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), "Err01", "", builder);
				} else if(myODP == null || myODP.length == 0) {
					CCommonAPI.DLog("getDrSch","err2");
					//顯示錯誤訊息
					AlertDialog.Builder builder = new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this);
					CCommon.showErrorMessage(M03_I13_Reg_Doctor_List.this.getApplicationContext(), "Err01", "", builder);
				} else {
					todo.setVisibility(View.VISIBLE);

					getDrSch2();

					strNotice = CWS04_getOPDDate.strNotices;

				}
			}
		};
		new Thread()
		{
			public void run()
			{
				// The argument order differs from getOPDDate: here the doctor filter comes before
				// the end date.
				myODP = CWS04_getOPDDate.getOPDList(hospitalID, divID, strStartDate, dr, strEndDate, isVideo); //取得資料
				handler.sendEmptyMessage(0);
			}
		}.start();
	}


	/**
	 * Restarts the whole chain from the periods; used on create and after a hospital change.
	 */
	private void getData() {
		//第1次取得日期區間
		getDatePeriod();

	}

	/**
	 * Back and Home depend on fromType: From_M17 and dept lists simply finish or clear back to the
	 * start activity, while other sources open the department list with fromQR Y or broadcast
	 * FINISH_ACTIVITY. The arrow buttons move the checked date by one, and the other buttons open
	 * the period dialog or the notice handler.
	 */
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.btn_m03_i13_back ){

			if(fromType!=null && (fromType.equals("From_M17") || fromType.equals("dept")  ) ){
				finish();
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("hospital", hospitalID);
				bundle.putString("hospitalName", hospitalName);
				bundle.putString("fromQR", "Y");
				Intent intent = new Intent(M03_I13_Reg_Doctor_List.this, M03_I06_Reg_Dept_List.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		else if(v.getId() == R.id.btn_m03i13_date_selection){
			this.goDateSelection();
		}
		else if(v.getId() == R.id.btn_m03i13_dateperiod){
			this.getDatePriod();
		}
		else if(v.getId() == R.id.btn_m03i133_notices){
			this.showNotice();
		}else if(v.getId() == R.id.navigation_right){
			btnNextDate.setEnabled(false);
			nextDate();
			btnNextDate.setEnabled(true);
		}else if(v.getId() == R.id.navigation_left){
			btnLastDate.setEnabled(false);
			lastDate();
			btnLastDate.setEnabled(true);
		}else if(v.getId() == R.id.btn_back_home){
			if(fromType!=null && (fromType.equals("From_M17") || fromType.equals("dept")  )  ){
				// CLEAR_TOP with SINGLE_TOP brings back an existing start activity in the task
				// instead of stacking a new one.
				Intent intent = new Intent(this ,  CCommon.getStartActivity(this) );
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else {
				Uri intentUri = getIntent().getData();
				// When launched from a link, the start activity is opened with the hospital in its
				// extras before the finish broadcast; the broadcast is then sent again below, so
				// this path sends it twice.
				if (intentUri != null) {
					Bundle bundle = new Bundle();
					bundle.putString("hospital", hospitalID);
					bundle.putString("hospitalName", hospitalName);
					Intent intent2 = new Intent(this, CCommon.getStartActivity(this));

					intent2.putExtras(bundle);
					startActivity(intent2);
					sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
				}
				sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
			}
		}
	}

	public void goDateSelection() {
	}

	/**
	 * 回應院區切換
	 */
	@Override
	public void onSelectHospitalClick(int index) {
		// Switching hospital updates the app-wide current hospital in CM999I01_MainMenu, the
		// selector label and this screen's IDs, then reloads periods, dates and schedule through
		// getData; index is a position in CM999I01_MainMenu.theHospitals.
		dlgHospital.dismiss();
		CM999I01_MainMenu.theHospitalNow = CM999I01_MainMenu.theHospitals.get(index);
		Button hospital_select = (Button) findViewById(R.id.btn_hospital_select);
		hospital_select.setText(CM999I01_MainMenu.theHospitalNow.hospital_abb);
		hospitalID = CM999I01_MainMenu.theHospitals.get(index).hospital_id;
		hospitalName = CM999I01_MainMenu.theHospitals.get(index).hospital_name;
		getData();
	}

	/**
	 * Views of one grid row cached on the row view's tag: the row label and one button for each
	 * time slot, 0 to 3.
	 */
	public final class ViewHolder{
		TextView txtDate; //日期
		Button btnNoon0; //清晨 早上
		Button btnNoon1; //中午
		Button btnNoon2; //中午後
		Button btnNoon3; //晚上
	}

	/**
	 * Checking the previous button fires myChangeRadio, which rebuilds the grid; at the first
	 * button nothing happens.
	 */
	private void lastDate(){
		int index = rgDates.indexOfChild(findViewById(rgDates.getCheckedRadioButtonId()));
		if(index>0){
			int tagid = rgDates.getChildAt(index-1).getId();
			rgDates.check(tagid);

		}
	}
	/**
	 * Moves to the next date the same way, through myChangeRadio.
	 */
	private void nextDate(){

		int index = rgDates.indexOfChild(findViewById(rgDates.getCheckedRadioButtonId()));
		// The upper bound is the smaller of the number of returned dates and the number of radio buttons.
		if(index<myDateList.length-1 && index<rgDates.getChildCount()-1){
			int tagid = rgDates.getChildAt(index+1).getId();
			rgDates.check(tagid);

		}

	}

	private void showNotice(){
		CCommonAPI.ELog("M03I13", "待處理 showNotice");
	}

	//選擇排程區段
	private void getDatePriod(){
		// Resets the date strip to its start and checks the first button, which rebuilds the grid
		// through myChangeRadio when no fetch is running. It then offers the periods with the last
		// choice preselected; a choice re-runs bindDateReaio for that period, which reloads dates
		// and schedule.
		scroller.scrollTo(0,0);
		((RadioButton) findViewById(rgDates.getChildAt(0).getId())).setChecked(true);
		new AlertDialog.Builder(M03_I13_Reg_Doctor_List.this)
				.setTitle(getResources().getString(R.string.SelectDatePeriod))
				.setSingleChoiceItems(strDatePriod, selectedPeriodIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnDatePriod.setText(strDatePriod[which]);
						selectedPeriodIndex = which;
						bindDateReaio(which);
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * One row per entry of strRooms, with four slot buttons filled from the matching row of
	 * myODP9; getItem and getItemId are not used for lookup.
	 */
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero rows while strRooms is unset or empty, for example after an error in
			// bindDateReaio.
			if(strRooms == null || strRooms.length == 0)
				return 0;
			else
				return strRooms.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled; a new one is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m03_i14_reg_doctor_detail_listitem, null);
				holder = new ViewHolder();
				holder.txtDate = (TextView) convertView.findViewById(R.id.txt_m03i14_date);
				holder.btnNoon0 = (Button) convertView.findViewById(R.id.btn_m03i14_item_noon_0);
				holder.btnNoon1 = (Button) convertView.findViewById(R.id.btn_m03i14_item_noon_1);
				holder.btnNoon2 = (Button) convertView.findViewById(R.id.btn_m03i14_item_noon_2);
				holder.btnNoon3 = (Button) convertView.findViewById(R.id.btn_m03i14_item_noon_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Slot-0 buttons are hidden when the date has no slot-0 entry.
			if(!bNoon0) holder.btnNoon0.setVisibility(View.GONE);
			// The row label is the ordinal string, for example 1 for the first entry of each slot.
			holder.txtDate.setText(strRooms[position]);

			//insert html
			holder.btnNoon0.setText(Html.fromHtml(myODP9[position][0].ButtonString));
			holder.btnNoon1.setText(Html.fromHtml(myODP9[position][1].ButtonString));
			holder.btnNoon2.setText(Html.fromHtml(myODP9[position][2].ButtonString));
			holder.btnNoon3.setText(Html.fromHtml(myODP9[position][3].ButtonString));

			// Regable N gets the cannot-register background; any other value, including the empty
			// Regable of placeholders, gets the normal one.
			if( myODP9[position][0].Regable.equals("N") ){
				holder.btnNoon0.setBackgroundResource(R.drawable.btn_reg_cannot);
			}else{
				holder.btnNoon0.setBackgroundResource(R.drawable.btn_reg);
			}

			if( myODP9[position][1].Regable.equals("N") ){
				holder.btnNoon1.setBackgroundResource(R.drawable.btn_reg_cannot);
			}else{
				holder.btnNoon1.setBackgroundResource(R.drawable.btn_reg);
			}

			if( myODP9[position][2].Regable.equals("N") ){
				holder.btnNoon2.setBackgroundResource(R.drawable.btn_reg_cannot);
			}else{
				holder.btnNoon2.setBackgroundResource(R.drawable.btn_reg);
			}

			if( myODP9[position][3].Regable.equals("N") ){
				holder.btnNoon3.setBackgroundResource(R.drawable.btn_reg_cannot);
			}else{
				holder.btnNoon3.setBackgroundResource(R.drawable.btn_reg);
			}


			//註冊事件
			holder.btnNoon0.setOnClickListener(new View.OnClickListener() {
				@Override
				 public void onClick(View v) {
					goRegister(position, 0);
				}
			});
			// Each listener is replaced on every bind, since a recycled row view may now stand for
			// a different position; the slot index passed is the button's column.
			holder.btnNoon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goRegister(position, 1);
				}
			});
			holder.btnNoon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goRegister(position, 2);
				}
			});
			holder.btnNoon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goRegister(position, 3);
				}
			});
			return convertView;
		}
	}

	/**
	 * 進入掛號(所有醫生)
	 * @param yy 索引房號
	 * @param xx 索引掛號時間
	 */
	private void goRegister(final int yy, final int xx){
		// Only cells whose Regable is exactly Y respond; placeholders and N cells return here. A
		// cell with a strsiteurl opens that page through CCommonAPI.openURLinChrome instead of the
		// in-app flow.
		if(!myODP9[yy][xx].Regable.equals("Y"))
			return;
		//判斷調整連結
		CCommonAPI.DLog("strsiteurl",""+myODP9[yy][xx].strsiteurl);
		if(!myODP9[yy][xx].strsiteurl.equals("")){//有連結要打開
			CCommonAPI.openURLinChrome(this,myODP9[yy][xx].strsiteurl);
		}
		else{
			// Otherwise the registration screen gets the cell's department as divID, the
			// department this list was queried with as divID_qry, and the whole CSchedule
			// serialized as theSchedule, with isQuick N.
			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			bundle.putString("hospitalName", hospitalName);
			bundle.putString("divID",myODP9[yy][xx].DeptCode);
			bundle.putString("divCName", myODP9[yy][xx].DeptNameCHT);
			bundle.putString("divID_qry", divID);
			bundle.putString("divCName_qry", divCName);
			bundle.putString("doctorCName", myODP9[yy][xx].DoctorName);
			bundle.putString("doctorID", myODP9[yy][xx].DoctorID);
			bundle.putString("OPDDate", myODP9[yy][xx].OPDDate);
			bundle.putString("OPDTimeID", myODP9[yy][xx].OPDTimeID);
			bundle.putString("roomCName", myODP9[yy][xx].roomCName);
			bundle.putString("pointID", myODP9[yy][xx].pointID);
			bundle.putString("spointID", myODP9[yy][xx].spointID);
			bundle.putString("roomID", myODP9[yy][xx].roomID);
			bundle.putString("memo", myODP9[yy][xx].memo);
			bundle.putString("subDoctorID", myODP9[yy][xx].subDoctorID);
			bundle.putString("subDoctorCName", myODP9[yy][xx].subDoctorCName);
			bundle.putString("isQuick", "N");
			bundle.putString("isVideo", isVideo);
			bundle.putSerializable("theSchedule", myODP9[yy][xx]);
			CCommonAPI.ELog("M03I13", "待處理 goRegister");
			Intent intent = new Intent(this, M03_I16_Reg_Register.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
