/*
 * Lets the user pick hospital branches in a multi-choice grid and a date range, then opens
 * InvoiceQueryActivity with the chosen IDs and names, the caller's ID and name from the
 * "InvoiceIdNo" preferences, and begin and end dates as yyyyMMdd. The range is either the past
 * month or custom dates from two pickers, each bounded to the last 720 days. On search, the
 * selection lists are filled from the grid's checked positions. Every exit path from that check
 * clears the lists again, so repeated taps never add up.
 */
package tw.org.renmevik.phonereg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InvoiceActivity extends AppCompatActivity {

	Button btnBack, btnSearch;
	TextView txvStartDate, txvEndDate;
	GridView gridView;
	ConstraintLayout constraintLayout, constraintChooseDate;
	DatePickerDialog startDatePickerDialog, endDatePickerDialog;
	RadioGroup radioGroup;
	Calendar startDefaultDate, endDefaultDate, startDate;
	SimpleDateFormat sdf;
	String idNo = "", name = "";

	/**
	 * Shown in the grid in this order; the ID list must keep the same order, because a grid
	 * position indexes both lists.
	 */
	ArrayList<String> sAryLstHospitalName = new ArrayList<String>() {
		{
			add("基隆");
			add("情人湖");
			add("台北");
			add("長庚診所");
			add("土城");
			add("林口");
			add("桃園");
			add("長青院區");
			add("雲林");
			add("嘉義");
			add("高雄");
			add("鳳山");
		}
	};
	ArrayList<String> sAryLstHospitalId = new ArrayList<String>() {
		{
			add("2");
			add("E");
			add("1");
			add("B");
			add("V");
			add("3");
			add("5");
			add("N");
			add("M");
			add("6");
			add("8");
			add("T");
		}
	};

	/**
	 * Filled only during a search tap and cleared at each exit of that branch.
	 */
	ArrayList<String> sAryLstSelectHospitalId = new ArrayList<>();
	ArrayList<String> sAryLstSelectHospitalName = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_invoice);

		// 取得醫令查詢者的身分資訊
		SharedPreferences preference = getSharedPreferences("InvoiceIdNo", Context.MODE_PRIVATE);
		idNo = preference.getString("idNo","");
		name = preference.getString("name", "");

		// GridView
		gridView = (GridView) findViewById(R.id.gridView);
		// The grid keeps its own checked positions, and these are what the search reads.
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		GridViewAdapterInvoice gridViewAdapter = new GridViewAdapterInvoice(this, sAryLstHospitalName);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView chkTxvView = (CheckedTextView) view.findViewById(R.id.chkTxvName);
				// Flips the cell's check mark for display; the search reads
				// getCheckedItemPositions, not this view.
				chkTxvView.toggle();
			}
		});

		// UI
		constraintLayout = (ConstraintLayout)findViewById(R.id.constraintLayout);
		constraintChooseDate = (ConstraintLayout)findViewById(R.id.constraintChooseDate);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(mClickListener);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(mClickListener);
		txvStartDate = (TextView)findViewById(R.id.txvStartDate);
		txvStartDate.setOnClickListener(mClickListener);
		txvEndDate = (TextView)findViewById(R.id.txvEndDate);
		txvEndDate.setOnClickListener(mClickListener);

		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		// The listener is attached first, so this check also hides the custom date panel and
		// anchors the search button under the radio group. That listener uses btnSearch and
		// constraintChooseDate, which must already be assigned.
		radioGroup.check(R.id.radBtnMonth);

		// Both default to now and are then changed only by the pickers' date fields.
		startDefaultDate = Calendar.getInstance();
		endDefaultDate = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy/MM/dd");

		startDate = Calendar.getInstance();
		// Oldest selectable date for both pickers: 720 days before today.
		startDate.add(Calendar.DAY_OF_MONTH, -720);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btnBack:
					InvoiceActivity.super.onBackPressed();
					break;
				case R.id.btnSearch:
					SparseBooleanArray checkedItem = gridView.getCheckedItemPositions();
					// Walks the ID list's indices and keeps each checked position's ID and name
					// together.
					for (int i = 0; i < sAryLstHospitalId.size(); i++) {
						if(checkedItem.get(i)) {
							sAryLstSelectHospitalId.add(sAryLstHospitalId.get(i));
							sAryLstSelectHospitalName.add(sAryLstHospitalName.get(i));
						}
					}

					boolean chk = true;
					if (radioGroup.getCheckedRadioButtonId() == R.id.radBtnCustom) {
						// Only the date fields change after creation, and the start calendar was
						// created first, so picking the same day for both still passes this check.
						if(startDefaultDate.getTimeInMillis() > endDefaultDate.getTimeInMillis()) {
							chk = false;
							showAlertDialog("請確認開始與結束時間是否正確");
							sAryLstSelectHospitalId.clear();
							sAryLstSelectHospitalName.clear();
						}
					}

					// Runs only if the date check passed, so at most one alert is shown per tap.
					if(chk && sAryLstSelectHospitalId.size() <= 0) {
						chk = false;
						showAlertDialog("請選擇院區");
						sAryLstSelectHospitalId.clear();
						sAryLstSelectHospitalName.clear();
					}

					if(chk) {
						// 呼叫醫令查詢畫面
						Intent intent = new Intent(InvoiceActivity.this, InvoiceQueryActivity.class);
						intent.putStringArrayListExtra("sAryName", sAryLstSelectHospitalName);
						intent.putStringArrayListExtra("sAryId", sAryLstSelectHospitalId);
						intent.putExtra("idNo", idNo);
						intent.putExtra("name", name);
						if(radioGroup.getCheckedRadioButtonId() == R.id.radBtnCustom) {
							// The text views hold yyyy/MM/dd, so stripping the slashes gives
							// yyyyMMdd.
							intent.putExtra("BgnDat", txvStartDate.getText().toString().replace("/", ""));
							intent.putExtra("EndDat", txvEndDate.getText().toString().replace("/", ""));
						} else {
							Calendar calendar = Calendar.getInstance();
							intent.putExtra("EndDat", sdf.format(calendar.getTime()).replace("/", ""));
							// The one-month range ends today. Calendar clamps the day, so the 31st
							// goes back to the last day of the previous month.
							calendar.add(Calendar.MONTH, -1);
							intent.putExtra("BgnDat", sdf.format(calendar.getTime()).replace("/", ""));
						}
						startActivity(intent);
						sAryLstSelectHospitalId.clear();
						sAryLstSelectHospitalName.clear();
					}
					break;
				case R.id.txvStartDate:
					startDatePickerDialog = new DatePickerDialog(InvoiceActivity.this,
							android.R.style.Theme_Holo_Light_Dialog, mStartDateSetListener,
							startDefaultDate.get(Calendar.YEAR),
							startDefaultDate.get(Calendar.MONTH),
							startDefaultDate.get(Calendar.DAY_OF_MONTH));
					// Both pickers allow dates from 720 days ago up to one second before now.
					startDatePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
					startDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
					// The dialog can only be closed through its buttons, not with Back or an
					// outside tap.
					startDatePickerDialog.setCancelable(false);
					startDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					startDatePickerDialog.show();
					break;
				case R.id.txvEndDate:
					endDatePickerDialog = new DatePickerDialog(InvoiceActivity.this,
							android.R.style.Theme_Holo_Light_Dialog, mEndDateSetListener,
							endDefaultDate.get(Calendar.YEAR),
							endDefaultDate.get(Calendar.MONTH),
							endDefaultDate.get(Calendar.DAY_OF_MONTH));
					endDatePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
					endDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
					endDatePickerDialog.setCancelable(false);
					endDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					endDatePickerDialog.show();
					break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// The picker's month is zero-based like Calendar's, so it is stored unchanged; the
			// displayed text later feeds BgnDat.
			startDefaultDate.set(Calendar.YEAR, year);
			startDefaultDate.set(Calendar.MONTH, month);
			startDefaultDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			txvStartDate.setText(sdf.format(startDefaultDate.getTime()));
		}
	};

	DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			endDefaultDate.set(Calendar.YEAR, year);
			endDefaultDate.set(Calendar.MONTH, month);
			endDefaultDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			txvEndDate.setText(sdf.format(endDefaultDate.getTime()));
		}
	};

	RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The search button's top constraint moves between the radio group and the date panel;
			// requestLayout applies the change.
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnSearch.getLayoutParams();
			switch (checkedId) {
				case R.id.radBtnMonth:
					constraintChooseDate.setVisibility(View.GONE);
					params.topToBottom = R.id.radioGroup;
					btnSearch.requestLayout();
					break;
				case R.id.radBtnCustom:
					constraintChooseDate.setVisibility(View.VISIBLE);
					params.topToBottom = R.id.constraintChooseDate;
					btnSearch.requestLayout();
					break;
			}
		}
	};

	/**
	 * Shows a modal message whose only button just closes it; the search branch uses it for
	 * validation errors.
	 */
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
