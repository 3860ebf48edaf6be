/*
 * Lets the user choose a date range for measurement records and opens the list screen for it, or
 * opens the add screen. getBundleData copies the launch extras into fields, and initUI then wires
 * the buttons and the radio group. The radio group sets flag_getData, and the custom date pickers
 * keep calStart/calEnd and their yyyyMMdd strings in step. goQuery checks a custom range and
 * forwards the incoming extras plus the query keys to the list activity. The add button only works
 * when the "flag" extra is "S"; it checks the network and then starts the add screen for a result.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.Helper_Measure;

public class M11_I04_PhyMeaSureDateSelect extends Activity implements DatePickerDialog.OnDateSetListener {

	private Button btnBack;
	private Button btnAdd;
	private Button btnQuery;
	private Button btnStartDate, btnEndDate;	// 客制化搜尋
	private LinearLayout layout_custom;			// 客制化日期layout
	private DatePickerDialog dp;
	private RadioGroup rGroup;

	/**
	 * Static, so these values are shared by every instance; only the class-level onDateSet writes
	 * them.
	 */
	static int iYear, iMonth, iDay;
	private String hospital, hospitalName, helperIDNumber, helperPatNumber, title;
	/**
	 * getBundleData replaces this default with the "flag" extra, which may be null; initUI treats
	 * null as not "S".
	 */
	private String queryType = "S";		// 查詢類型, S 時可新增
	/**
	 * The radio listener sets 0 for one week, 1 for two weeks, 2 for a month and 3 for a custom
	 * range.
	 */
	private int flag_getData = 0;		// 預設七天
	private String strStartDate, strEndDate;				// 查詢資料庫用
	private String strDisplayStartDate, strDisplayEndDate;	// 顯示日期用
	/**
	 * These calendars persist between picker openings, so each dialog reopens on the last date
	 * chosen for that button.
	 */
	private Calendar calStart = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();

	/**
	 * Request code passed with the add screen launch.
	 */
	private static final int phy_add_result = 100;

	// Function : onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_01_date_select);
		// Must run before initUI, because initUI reads queryType to decide whether the add button
		// is shown.
		getBundleData();
		initUI();
	}

	// Function : 取得intent Bundle參數
	private void getBundleData() {
		// Assumes the launching intent carries extras; every field below is read from them.
		Bundle bundle = this.getIntent().getExtras();
		hospital = bundle.getString("hospital");
		hospitalName = bundle.getString("hospitalName");
		helperIDNumber = bundle.getString("helperIDNumber");
		helperPatNumber = bundle.getString("helperPatNumber");
		title = bundle.getString("title");
		queryType = bundle.getString("flag");		// 查詢類型
	}

	// Function : init UI
	private void initUI() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnAdd = (Button) findViewById(R.id.btn_add);
		// The null check comes first, so a missing flag hides the add button instead of failing.
		if(queryType != null && queryType.equals("S")){
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					checkInternet();
				}
			});
		}else{
			// INVISIBLE rather than GONE, so the button still takes up its layout space.
			btnAdd.setVisibility(View.INVISIBLE);
		}

		// 客制化搜尋
		btnStartDate = (Button) findViewById(R.id.btn_start_date);
		btnEndDate = (Button) findViewById(R.id.btn_end_date);
		btnQuery = (Button) findViewById(R.id.btn_go_query);
		btnQuery.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				goQuery();
			}
		});
		rGroup = (RadioGroup) findViewById(R.id.radio_g);
		rGroup.setOnCheckedChangeListener(rGroupListener);

		layout_custom = (LinearLayout) findViewById(R.id.layout_custom);
		initDatePicker();
	}

	private void initDatePicker(){

		// Both strings start as today, so a custom query with no date picked passes checkNull and
		// asks for today to today.
		strStartDate = CCommon.getTodayStr("yyyyMMdd");
		strEndDate = CCommon.getTodayStr("yyyyMMdd");

		btnStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// Only the date fields change; the time of day stays from getInstance.
						// DatePicker months are 0-based like Calendar.MONTH, so no offset is
						// applied.
						calStart.set(Calendar.YEAR, year);
						calStart.set(Calendar.MONTH, monthOfYear);
						calStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String date = CCommonAPI.dateFormat(calStart.getTime(), "yyyy/MM/dd");
						btnStartDate.setText(date);
						// Two formats are kept: slashes for the button label, compact yyyyMMdd for
						// the database query.
						strStartDate = CCommonAPI.dateFormat(calStart.getTime(), "yyyyMMdd");
					}
				};
				// Passes calStart so the dialog opens on the current start date.
				CCommonAPI.showDatePicker(M11_I04_PhyMeaSureDateSelect.this, dateSetListener, calStart, true);
			}
		});

		btnEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						calEnd.set(Calendar.YEAR, year);
						calEnd.set(Calendar.MONTH, monthOfYear);
						calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String date = CCommonAPI.dateFormat(calEnd.getTime(), "yyyy/MM/dd");
						btnEndDate.setText(date);
						strEndDate = CCommonAPI.dateFormat(calEnd.getTime(), "yyyyMMdd");
					}
				};
				CCommonAPI.showDatePicker(M11_I04_PhyMeaSureDateSelect.this, dateSetListener, calEnd, true);
			}
		});
	}

	private void updateDatePicker(String dayString, DatePicker picker) {

		DateTime date = CCommon.stringToDate(dayString, "yyyyMMdd");

		Calendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		if (date != null && !date.equals("")) {

			year = date.getYear();
			month = date.getMonthOfYear() - 1;
			day = date.getDayOfMonth();
		}

		picker.updateDate(year, month, day);
		dp.show();
	}

	private RadioGroup.OnCheckedChangeListener rGroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup rG, int checkID) {

			// Preset choices hide the custom layout, but the start and end strings already picked
			// are kept and still sent by goQuery.
			if (checkID == R.id.radio_week) {

				flag_getData = 0;
				showCustomDateLayout(View.GONE);
			}
			else if (checkID == R.id.radio_2week) {

				flag_getData = 1;
				showCustomDateLayout(View.GONE);
			}
			else if (checkID == R.id.radio_month) {

				flag_getData = 2;
				showCustomDateLayout(View.GONE);
			}
			else if (checkID == R.id.radio_custom) {

				flag_getData = 3;
				showCustomDateLayout(View.VISIBLE);
			}

			CCommonAPI.DLog("radio click", String.valueOf(flag_getData));
		}
	};

	private void showCustomDateLayout(int isShow) {

		layout_custom.setVisibility(isShow);
	}

	private void goQuery() {

		// Only the custom mode is validated; presets go straight to the list screen.
		if(flag_getData == 3){

			// Step 1. 檢查起始, 結束日期是否為空值
			if(!checkNull(strStartDate, strEndDate)) {
				// An empty date does not abort: the query falls back to flag 0, the value the
				// one-week option sets.
				flag_getData = 0;
			} else {

				// Step 2. 檢查選取日期是否小於30天
				int timeOffset = CCommon.getDays(strStartDate, strEndDate);
				if (timeOffset > 30) {
					Helper_Measure.errorMsg(M11_I04_PhyMeaSureDateSelect.this, R.string.Phy_MsgTitle_OverDays);
					return;
				} else if(timeOffset < 0) {
					Helper_Measure.errorMsg(M11_I04_PhyMeaSureDateSelect.this, R.string.Phy_MsgTitle_DateSelectFailed);
					return;
				}
			}
		}

		// Step 3. 帶參數到列表頁面查詢資料庫
		Bundle bundle = this.getIntent().getExtras();
		Intent intent = new Intent(M11_I04_PhyMeaSureDateSelect.this, M11_I04_PhyMeaSureList.class);

		bundle.putInt("queryFlag", flag_getData);
		bundle.putString("startDate", strStartDate);
		bundle.putString("endDate", strEndDate);
		bundle.putString("flag", queryType);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Returns false at the first null or empty argument; with no arguments it returns true.
	 */
	private boolean checkNull(String... data) {

		for (String datum : data) {
			if (datum == null || datum.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * 檢查網路狀態後進入新增頁
	 */
	private void checkInternet() {
		// When the helper returns true, the add screen opens at once with internet true; the
		// listener passed in opens it with internet false when its dialog button is clicked.
		boolean ret = Helper_Measure.checkInternet(M11_I04_PhyMeaSureDateSelect.this, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoAdd(false);
			}
		});

		if(ret) {
			gotoAdd(true);
		}
	}

	/**
	 * @param isInternet    是否有開啟網路
	 */
	public void gotoAdd(boolean isInternet){
		// A fresh bundle is built here, and the hospital value is stored under "hospitalID", not
		// the "hospital" key it arrived with.
		Bundle bundle = new Bundle();
		bundle.putString("hospitalID", hospital);
		bundle.putString("hospitalName", hospitalName);
		bundle.putString("helperIDNumber", helperIDNumber);
		bundle.putString("helperPatNumber", helperPatNumber);
		bundle.putBoolean("internet", isInternet);

		Intent intent = new Intent(M11_I04_PhyMeaSureDateSelect.this, M11_I04_PhyMeasureaAdd.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, phy_add_result);
	}

	/**
	 * Tells start from end by the picker view's tag, which must hold a button id as an Integer;
	 * any other tag changes nothing.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		iYear = year;
		iMonth = monthOfYear - 1;
		iDay = dayOfMonth;

		Calendar calendar = Calendar.getInstance();
		// Sets year, 0-based month and day on a calendar holding the current time, then formats it
		// both ways like the per-button listeners.
		calendar.set(year, monthOfYear, dayOfMonth);

		if ((int) view.getTag() == R.id.btn_start_date) {

			strStartDate = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
			strDisplayStartDate = new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
			btnStartDate.setText(strDisplayStartDate);
		}
		else if ((int) view.getTag() == R.id.btn_end_date) {

			strEndDate = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
			strDisplayEndDate = new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
			btnEndDate.setText(strDisplayEndDate);
		}
	}
}
