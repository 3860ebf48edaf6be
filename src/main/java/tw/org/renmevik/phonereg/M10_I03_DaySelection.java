/*
 * Lets the user pick an exam date for one package, then opens the registration screen with it. On
 * create, a worker thread calls WH03 and rewrites the local ExamDat table with each returned date
 * and its weekday. It then derives the distinct months into strMonths. Back on the UI thread, a
 * Handler labels one month radio button per month and fills the grid with the checked month's
 * dates from strDates. Changing the month reloads strDates and swaps the adapter, and tapping a
 * date button forwards all received extras plus EXAMDATE. strMonths and strDates are shared
 * between the worker, the Handler and the adapter.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.common.CEHorizontalScrollView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.dataclass.CExmDat;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M10_I03_DaySelection extends Activity implements View.OnClickListener{
	
	
	private String hospitalID;
	private String hospitalName;
	/**
	 * These extras are only passed through to the next screen, except ABBRNM, which also becomes
	 * the title.
	 */
	private String hospitalExamID;
	private String hospitalExamName;
	private String SHF;
	private String SHF_DESC;
	private String SUBPKGNO;
	private String ABBRNM;
	private String MINAGE;
	private String MAXAGE;
	private Button btnBackHome;
	/**
	 * Encrypted hospital database from the MyDB singleton; it is written on the worker thread and
	 * queried on the UI thread.
	 */
	private SQLiteDatabase db;

	private RadioGroup rgDates;
	CEHorizontalScrollView scroller;
	private ProgressDialog myDialog;  
	/**
	 * yyyyMM strings in ascending order; entry i belongs to radio child i, as bindYearMonthButtons
	 * sets it.
	 */
	private String[] strMonths;
	/**
	 * yyyyMMdd strings of the checked month, read directly by ButtonAdapter and DateClick.
	 */
	private String[] strDates;
	private CExmDat[] myExamDat;
	FinishActivity fActivity;
	//月份切換時重新載入日期
	private RadioGroup.OnCheckedChangeListener myChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// strDates is replaced first, and a new adapter is set so the grid redraws from the
			// new array.
			loadDates();
			GridView gridview = (GridView)findViewById(R.id.gridView1);
			gridview.setAdapter(new ButtonAdapter(M10_I03_DaySelection.this));
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m10_i03_exam_day_selection);
		MyDB myDB =  MyDB.getInstance(MyKey.getInstance(this).key, this);
		db = myDB.hospitalDB;
		Bundle myExtras = getIntent().getExtras();
		hospitalID=myExtras.getString("hospitalID");
		hospitalName=myExtras.getString("hospitalName");
		hospitalExamID=myExtras.getString("hospitalExamID");
		hospitalExamName=myExtras.getString("hospitalExamName");
		SHF=myExtras.getString("SHF");
		SHF_DESC=myExtras.getString("SHF_DESC");
		SUBPKGNO=myExtras.getString("SUBPKGNO");
		ABBRNM=myExtras.getString("ABBRNM");
		MINAGE=myExtras.getString("MINAGE");
		MAXAGE=myExtras.getString("MAXAGE");
		//設定抬頭名稱
	
		TextView txtTitle = (TextView)findViewById(R.id.txtM10I03Title);
		txtTitle.setText(ABBRNM);
	
		rgDates = (RadioGroup)findViewById(R.id.rg_m10i03_months);
		rgDates.setOnCheckedChangeListener(myChangeRadio);

		scroller=(CEHorizontalScrollView) findViewById(R.id.rg_m10i03_datelist);
        // Hides the left or right arrow when the month strip reaches that edge and shows it again
        // once scrolled away.
        scroller.setScrollStateListener(new CEHorizontalScrollView.IScrollStateListener(){

			@Override
			public void onScrollMostLeft() {
				View parent=  (View)scroller.getParent();
				View navigation= parent.findViewById(R.id.navigation_left);
				navigation.setVisibility(View.INVISIBLE);
			} 

			@Override
			public void onScrollMostRight() {
				View parent=  (View)scroller.getParent();
				View navigation2= parent.findViewById(R.id.navigation_right);
				navigation2.setVisibility(View.INVISIBLE);
			}


			@Override
			public void onScrollFromMostLeft() {
				View parent=  (View)scroller.getParent();
				View navigation= parent.findViewById(R.id.navigation_left);
				navigation.setVisibility(View.VISIBLE);
				
			}


			@Override
			public void onScrollFromMostRight() {
				View parent=  (View)scroller.getParent();
				View navigation2= parent.findViewById(R.id.navigation_right);
				navigation2.setVisibility(View.VISIBLE);
				
			} });
		// The Handler's message can only be processed after onCreate returns, so the listeners and
		// fActivity below are in place before it runs.
		getData();
		Button btnPrev = (Button)findViewById(R.id.btn_m10i03_back);
		btnPrev .setOnClickListener(this);

		btnBackHome = (Button)findViewById(R.id.btn_back_home);
		btnBackHome.setOnClickListener(this);
		fActivity=new FinishActivity(M10_I03_DaySelection.this,this);
		// Receives FINISH_ACTIVITY; this registration is undone in onDestroy.
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		fActivity.unregistBroad();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back_home :
			// Sends the broadcast this screen registered for, instead of just finishing itself.
			sendBroadcast(new Intent(FinishActivity.FINISH_ACTIVITY));
			break;
		case R.id.btn_m10i03_back :
			finish();
			break;
		}
	}

	private void getData(){

		// A fresh instance per load; the Handler reads this instance's error fields after WH03 has
		// filled them.
		final CCallWebServices myWebServices = new CCallWebServices();

		myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				//判斷有沒有錯誤訊息
				if (!myWebServices.strErrorID.equals(""))
				{
					myDialog.dismiss();
					AlertDialog.Builder SNote=new AlertDialog.Builder(M10_I03_DaySelection.this);
					CCommon.showErrorMessage(getApplicationContext(),  myWebServices.strErrorID, myWebServices.strErrMsg, SNote);
				}
				else 
				{
					myDialog.dismiss();
					bindYearMonthButtons();
					// loadDates indexes strMonths by the checked button, so it runs only when at
					// least one month exists.
					if (strMonths.length > 0) {
						loadDates();
						GridView gridview = (GridView)findViewById(R.id.gridView1);
						gridview.setAdapter(new ButtonAdapter(M10_I03_DaySelection.this));
					}
				}

			}	
		};

		Thread td1 = new Thread(){
			public void run(){
				myExamDat = myWebServices.WH03(hospitalExamID, SHF, SUBPKGNO);
				Log.v("Web Service", "WH03 Finished");
				// The table is rebuilt when there was no error ID, or when dates came back despite
				// one.
				if(myWebServices.strErrorID.equals("") || ((myExamDat != null)&&(myExamDat.length > 0))){	
					// Only this package's dates: the table still holds the dates of the last one.
					db.execSQL("DELETE FROM ExamDat");
					for(int i=0;i<myExamDat.length;i++){
						SimpleDateFormat myFmt   = new SimpleDateFormat("yyyyMMdd");
						Date date=new Date();
						try {
							// If parsing fails, date stays at the current time, so the stored
							// weekday is today's.
							date=myFmt.parse(myExamDat[i].EXMDAT);
						} catch (ParseException e) {
							e.printStackTrace();
						}	
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						//Sunday is 0
						int week = cal.get(Calendar.DAY_OF_WEEK)-1; 
						String sql = "INSERT INTO ExamDat(EXMDAT,WEEKDAY) VALUES (?,? )";
						Log.v("Week", Integer.toString(week));
						try{
							// A failed insert is logged and skipped, and the remaining dates are
							// still inserted.
							db.execSQL(sql, new Object[]{myExamDat[i].EXMDAT, Integer.toString(week)});
						}catch(Exception e){
							e.printStackTrace();
							Log.v("Database", "insert DB Error");
						}
					}
					
					// Runs on the worker before the message is sent, so strMonths is ready when
					// bindYearMonthButtons reads it.
					loadMonths();					
				}


				// Sent on every path, so the progress dialog is always dismissed.
				handler.sendEmptyMessage(0);
			} 
		};
		td1.start();				

	}


	private void loadMonths(){
		// substr(EXMDAT,1,6) is the yyyyMM prefix; grouping by year and month yields one row per
		// month, in ascending order.
		String sql = "SELECT DISTINCT substr(EXMDAT,1,6) YYYYMM FROM ExamDat GROUP BY substr(EXMDAT,1,4),substr(EXMDAT,5,2) ORDER BY substr(EXMDAT,1,6) ";
		Cursor cs = db.rawQuery(sql, null);
		// With no rows, strMonths is left empty.
		strMonths = new String[0];
		if((cs != null) && cs.moveToFirst()){
			strMonths  = new String[cs.getCount()] ;
			for(int i=0;i<cs.getCount();i++)
			{
				strMonths[i] = cs.getString(cs.getColumnIndex("YYYYMM"));
				Log.v("YYYYMM", strMonths[i]);
				cs.moveToNext();
			}
		}	
		if (cs != null) cs.close();

	}


	//讀取所選月份的日期
	private void loadDates(){
		Log.v("index","loadDates");
		RadioButton rb1 =(RadioButton)findViewById( rgDates.getCheckedRadioButtonId());
		// The checked button's position among rgDates children equals its month's index in
		// strMonths.
		int index = rgDates.indexOfChild(rb1);	
		Log.v("index", Integer.toString(index));
		String strDate = strMonths[index];
		Log.v("strDate", strDate);
		// The month is bound as a parameter and matched against each date's first six characters.
		String sql = "SELECT DISTINCT EXMDAT,WEEKDAY FROM ExamDat  WHERE substr(EXMDAT,1,6)=? ";
		sql +=" ORDER BY EXMDAT ";
		Cursor cs = db.rawQuery(sql, new String[]{strDate});

		Log.v("loadDates", "1");
		if((cs != null) && cs.moveToFirst()){
			strDates  = new String[cs.getCount()] ;
			for(int i=0;i<cs.getCount();i++)
			{
				strDates[i] = cs.getString(cs.getColumnIndex("EXMDAT"));
				cs.moveToNext();
				Log.v("loadDates", "2");
			}
		}
		if (cs != null) cs.close();

		Log.v("loadDates", "Finished");

	}

	//重新為月份選單指定日期
	private void bindYearMonthButtons(){
		String strYearMonth;
		String strDate;
		try{
		// Returns the month strip to its left edge; any exception from scrolling is ignored.
		scroller.scrollTo(0, 0);
		}
		catch(Exception e){}
		//先把大家隱藏
		for (int i = 0; i < rgDates.getChildCount(); i++){
			// Every button is hidden first, so buttons beyond the current month count stay hidden.
			RadioButton rb = (RadioButton)findViewById(rgDates.getChildAt(i).getId());
			rb.setVisibility(View.GONE);
		}
		for(int i = 0; i < strMonths.length;i++){
			// If there are more months than radio children, the extra months get no button and
			// cannot be selected.
			if(i < rgDates.getChildCount()){
				// "01" turns yyyyMM into a full yyyyMMdd for dateFormat, which renders year,
				// newline, then month with the month character.
				strDate=strMonths[i]+"01";
				strYearMonth = CCommon.dateFormat(getApplicationContext(), strDate, "yyyy\nM\u6708", 99);
				RadioButton rb =(RadioButton)findViewById(rgDates.getChildAt(i).getId());
				rb.setText(strYearMonth);
				rb .setVisibility(View.VISIBLE);
			}
		}
	}
	private void DateClick(int position) {
		Log.v("TEST", Integer.toString(position));
		Bundle myBundle = new Bundle();
		myBundle.putString("hospitalID", hospitalID);
		myBundle.putString("hospitalExamID", hospitalExamID);
		myBundle.putString("hospitalName", hospitalName);
		myBundle.putString("hospitalExamID", hospitalExamID);
		myBundle.putString("hospitalExamName", hospitalExamName);
		myBundle.putString("SHF", SHF);
		myBundle.putString("SHF_DESC", SHF_DESC);
		myBundle.putString("SUBPKGNO", SUBPKGNO);
		myBundle.putString("ABBRNM", ABBRNM);
		myBundle.putString("MINAGE", MINAGE);
		myBundle.putString("MAXAGE", MAXAGE);
		// The yyyyMMdd string at the tapped grid position.
		myBundle.putString("EXAMDATE", strDates[position]);
		Intent myIntent = new Intent();
		myIntent.setClass(M10_I03_DaySelection.this, M10_I04_Registeration.class);
		myIntent.putExtras(myBundle);
		startActivity(myIntent);
	}


	public class ButtonAdapter extends BaseAdapter {
		private Context mContext;

		public ButtonAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// The grid has one button per date in the checked month.
			return strDates.length;
		}

		public Object getItem(int position) {
			// Items are never looked up; getView reads strDates by position directly.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new Button for each item referenced by the Adapter
		public View getView(final int position, View convertView, ViewGroup parent) {
			Button btn;
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				btn = new Button(mContext);
				btn.setPadding(8, 20, 8, 20);
			} else {
				// A recycled button is reused, so its text, id and listener are all reset below
				// for the new position.
				btn = (Button) convertView;
			}
			// The label starts from dateFormat's output for this pattern and is closed here with "
			// )".
			String txt = CCommon.dateFormat(getApplicationContext(),strDates[position], "M/d\n(", 1 );
			txt += " )";
			btn.setText(txt);
			btn.setId(position);
			btn.setBackgroundResource(R.drawable.white_panel);

			// The listener captures this call's final position, so a recycled button opens the
			// date it now shows.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DateClick(position);
				}
			});
			return btn;
		}

	}


}
