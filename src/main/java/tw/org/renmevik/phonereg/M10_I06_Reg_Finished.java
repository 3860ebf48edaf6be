/*
 * Shows the summary of a finished health-exam registration, can schedule a reminder alarm for it,
 * and can offer to save the registrant to the Family table before opening the hospital main
 * screen. onCreate reads the intent extras into fields, opens the SQLCipher user database, and
 * fills the views. The shared strNoticesDateTime holds the reminder time as digits starting
 * yyyyMMddHHmm. initNotiftDate sets it, the picker in doSelectDateTime replaces it, and setAlarm
 * parses it. On OK, setAlarm runs first when the toggle is on; it stores the message through
 * saveAlarmData and uses the returned alarmsn as the PendingIntent request code. Then the Family
 * check either asks through DialogHelper or goes straight to finishRegister.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M10_I06_Reg_Finished extends Activity implements View.OnClickListener {
	private Button btnOK;
	private Button btnDateTime;
	private View view_datetime;
	protected AlertDialog dialog_datetime;
	private SQLiteDatabase db;
	private Context context;
	private DialogHelper mDialog;

	private String hospitalExamID;
	private String hospitalID;
	private String hospitalExamName;

	private String hospitalName;

	private String IDType;
	private String IDNumber;
	private String Birthday;
	private String Exmdat;
	private String PkgNm;
	private String Addr;
	private String Place;
	private String Tel;
	private String ShfID;
	private String PkgNo;
	private String UserName;
	private String ABBRNM;

	private ToggleButton btnNotify;
	private LinearLayout tbrNotifyTime;
	private String strNoticesDateTimeForDisplay;
	private String strNoticesDateTime;
	private ImageView imgAlarmDivider;

    private String sAutoNotify ; 	        //自動提醒
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m10_i06_exam_reg_finish);
		context = this;

		// The order matters: initUI and initNotiftDate read Exmdat and the other extras, so
		// getBundleData must run first. The db field is only used later, from click handlers.
		getBundleData();
		initDB();
		initUI();

	}

	private void initDB() {
		MyKey mKey = MyKey.getInstance(this);
		db = MyDB.getInstance(mKey.key, this).userDB;
	}

	private void getBundleData() {
		Bundle bundle01 = getIntent().getExtras();
		hospitalID = bundle01.getString("hospitalID");
		hospitalExamID = bundle01.getString("hospitalExamID");
		hospitalName = bundle01.getString("hospitalName");
		hospitalExamName = bundle01.getString("hospitalExamName");

		IDType = bundle01.getString("IDType");
		IDNumber = bundle01.getString("IDNumber");
		Birthday = bundle01.getString("Birthday");

		Exmdat = bundle01.getString("EXAMDATE");
		PkgNm = bundle01.getString("SHF_DESC");
		Addr = bundle01.getString("ADDR");
		Place = bundle01.getString("PLACE");
		Tel = bundle01.getString("TEL");
		ShfID = bundle01.getString("SHF");
		PkgNo = bundle01.getString("SUBPKGNO");

		UserName = bundle01.getString("USER_NAME");
		ABBRNM=bundle01.getString("ABBRNM");
	}

	private void initUI() {
		TextView txtUserName = (TextView) findViewById(R.id.txt_m10i06_UserName);
		txtUserName.setText(UserName);

		TextView txtHospitalArea = (TextView) this
				.findViewById(R.id.txt_m10i06_HospitalArea);
		txtHospitalArea.setText(hospitalName);

		TextView txtExamDate = (TextView) this
				.findViewById(R.id.txt_m10i06_Exam_Date);
		// Exmdat is expected as yyyyMMdd. Characters 0–3 become the year, 4–5 the month and 6–7
		// the day, each followed by 年, 月 and 日. A null or shorter value is shown as it is.
		if (Exmdat != null && Exmdat.length() >= 8) {
			txtExamDate.setText(Exmdat.substring(0, 4) + "年"
					+ Exmdat.substring(4, 6) + "月" + Exmdat.substring(6, 8) + "日");
		} else {
			txtExamDate.setText(Exmdat);
		}

		TextView txtPackName = (TextView) this
				.findViewById(R.id.txt_m10i06_PackName);
		txtPackName.setText(ABBRNM);

		TextView txtHospitalAddr = (TextView) this.findViewById(R.id.txt_m10i06_HospitalAddr);
		txtHospitalAddr.setText(Addr);

		TextView txtFloorPos = (TextView) this
				.findViewById(R.id.txt_m10i06_FloorPos);
		txtFloorPos.setText(Place);

		TextView txtServiceTel = (TextView) this
				.findViewById(R.id.txt_m10i06_ServiceTel);
		txtServiceTel.setText(Tel);

		txtHospitalAddr.setOnClickListener(this);

		btnNotify = (ToggleButton) this.findViewById(R.id.tb_m10i06_notifity);
		btnNotify.setOnClickListener(this);

		btnDateTime = (Button) this.findViewById(R.id.btn_m10i06_date);
		btnDateTime.setOnClickListener(this);

		btnOK = (Button) this.findViewById(R.id.btn_m10i06_ok);
		btnOK.setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("USERDATA",
				Context.MODE_PRIVATE);

		// 自動提醒
		sAutoNotify = sp.getString("AutoNotify", "Y");

		if (sAutoNotify.equals("Y")) {
			btnNotify.setChecked(true);
		}

		// initNotiftDate writes into btnDateTime, so it must run after that button is looked up
		// above. showNotifyDate then matches the reminder row to the initial toggle state.
		initNotiftDate();
		showNotifyDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_m10i06_ok:
			OKClick();
			break;
		case R.id.tb_m10i06_notifity:
			// By the time the click arrives, the toggle has already flipped, so showNotifyDate
			// sees the new checked state.
			showNotifyDate();
			break;
		case R.id.btn_m10i06_date:
			doSelectDateTime();
			break;
		case R.id.txt_m10i06_HospitalAddr:
			openMap();
			break;
		}
	}

	private void openMap() {
		try {
			// A geo URI with 0,0 and the encoded address as its query lets a map app search by
			// address. If no app can handle it, startActivity throws, and the message is shown as
			// a toast.
			context.startActivity(new Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
							+ Uri.encode(Addr))));
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void OKClick() {
		// The alarm is scheduled before the Family check, so it is set whichever dialog path
		// follows.
		if (btnNotify.isChecked()) {
			this.setAlarm();
		}

		// A true result means no Family row matches, so the add-to-family question is asked only
		// for someone not yet saved.
		if (checkNoSameDataInMyFamily()) {
			mDialog = new DialogHelper(this);
			mDialog.creat(R.string.ask_add_family, yes, no);
		} else {
			finishRegister();
		}

	}

	private boolean checkNoSameDataInMyFamily() {

		// A row counts as the same person only when both ID and birthday match. The same ID with a
		// different birthday is treated as absent.
		String sql = "SELECT " + FamilyTableColumn.ID.getName() + " FROM "
				+ "Family" + " WHERE " + FamilyTableColumn.ID.getName() + "=?"
				+ " AND " + FamilyTableColumn.BIRTHDAY.getName() + "=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(IDNumber), String.valueOf(Birthday) });
		int test = cursor.getCount();
		cursor.close();
		if (test == 0) {

			return true;
		}
		return false;
	}

	/**
	 * "Yes" inserts the person and then reuses the same DialogHelper to show a success message.
	 * Its confirm button leads on to finishRegister, while "no" goes there directly.
	 */
	private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			addFamily();
			mDialog.creat(R.string.add_family_success, confirm);

		}
	};

	private DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finishRegister();
		}
	};

	private DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finishRegister();
		}
	};

	private void addFamily() {
		ContentValues cv = new ContentValues();
		cv.put(FamilyTableColumn.NAME.getName(), UserName);
		cv.put(FamilyTableColumn.BIRTHDAY.getName(), Birthday);
		// The Family table keeps the idTypes position; IDType is its code (position + 1).
		cv.put(FamilyTableColumn.IDTYPE.getName(), Integer.valueOf(IDType) - 1);
		cv.put(FamilyTableColumn.ID.getName(), IDNumber);
		db.insert("Family", null, cv);
	}

	private void finishRegister() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);

		Intent main = new Intent();
		// The target activity is named by a string built from the package name, so renaming that
		// class is not caught at compile time. This screen does not finish itself here.
		main.setClassName(this, getPackageName() + ".M01_I03_Hospital_Main");
		main.putExtras(bundle);
		startActivity(main);
	}

	private void setAlarm() {

		String sMessage = "", sDestName = "";
		String sExamDate;

		sDestName = UserName;
		
		sMessage = getResources().getString(R.string.hospitalArea) + " : "
				+ hospitalExamName + "(" + sDestName + ")\n";

		sMessage += getResources().getString(R.string.ExamDate) + " : "
				+ Exmdat + "\n";
		sMessage += getResources().getString(R.string.ExamType) + " : "
				+ PkgNm + "\n";
		sMessage += getResources().getString(R.string.hospitalAddress) + " : "
				+ Addr + "\n";
		sMessage += getResources().getString(R.string.FloorPos) + " : " + Place
				+ "\n";
		sMessage += getResources().getString(R.string.ServicesTel) + " : " + Tel;
		
		// Concatenating a null field produces the text "null". Every occurrence of it is removed
		// from the message.
		sMessage = sMessage.replace("null", "");

		sExamDate = Exmdat;
		// The exam date, shift and package together identify the registration. saveAlarmData looks
		// up this regCode, so confirming the same registration again updates the existing
		// Notification row instead of adding one.
		String MessageID = sExamDate + ShfID + PkgNo;
		String sMyKey = saveAlarmData(hospitalExamID, MessageID,
				strNoticesDateTime, sMessage);

		Calendar cal = Calendar.getInstance();

		// Digits 0–3 give the year, 4–5 the month (minus 1 because Calendar months start at 0),
		// 6–7 the day, 8–9 the hour and 10–11 the minute. For the default value, that is the exam
		// day at 08:00.
		cal.set(Calendar.YEAR, Integer.valueOf(strNoticesDateTime.substring(0,
				4)));
		cal.set(Calendar.MONTH,
				Integer.valueOf(strNoticesDateTime.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH,
				Integer.valueOf(strNoticesDateTime.substring(6, 8)));

		cal.set(Calendar.HOUR_OF_DAY,
				Integer.valueOf(strNoticesDateTime.substring(8, 10)));
		cal.set(Calendar.MINUTE,
				Integer.valueOf(strNoticesDateTime.substring(10, 12)));
		cal.set(Calendar.SECOND, 0);

		Intent intent = new Intent();
		Bundle bundle_alarm = new Bundle();
		bundle_alarm.putString("msg", sMessage);

		bundle_alarm.putString("pid", sMyKey);
		intent.putExtras(bundle_alarm);

		intent.setPackage(getPackageName());

		// The broadcast is limited to this app's package and tagged with CgmhActivity.BC_ACTION.
		// It carries the message text and the alarmsn as "pid".
		intent.setAction(CgmhActivity.BC_ACTION); // 呼叫接收器的時候使用
		// Using alarmsn as the request code gives each Notification row its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras, and AlarmManager.set replaces any earlier
		// alarm for an equal PendingIntent, so rescheduling a registration moves its alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this,
				Integer.valueOf(sMyKey), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		}
	}

	/**
	 * The hospitalID parameter hides the field of the same name; the caller passes hospitalExamID.
	 * The method returns the alarmsn of the matched or new row as a string, which also serves as
	 * the alarm's request code.
	 */
	private String saveAlarmData(String hospitalID, String regCode,
			String date_noti, String msg) {
		String key = "";
		
		Cursor c = db.rawQuery("select alarmsn from Notification where  hospitalID = ?"
						+ "  and  "
						+ "regCode= ?"
						+ "  AND NOTI_TYPE='HEXAM' ",
						new String[] { String.valueOf(hospitalID), String.valueOf(regCode) });

		if (c != null && c.moveToFirst()) {

			// For an existing row, the key is reused and only date_notification is updated. The
			// stored msg text stays as it was.
			key = Integer.toString(c.getInt(c.getColumnIndex("alarmsn")));

			final String sSQL_UPDATE = "update Notification set "
					+ "date_notification=? " + "where "
					+ "alarmsn=? and hospitalid=?"
					+ "  AND NOTI_TYPE='HEXAM' ";

			try {
				db.execSQL(sSQL_UPDATE, new Object[] { String.valueOf(date_noti), key,
						String.valueOf(hospitalID) });
			} catch (Exception e) {
				e.printStackTrace();
			}

			c.close();
		} else {

			// max() over the whole table still returns one row even when the table is empty. The
			// new key is that maximum plus 1, so keys stay unique across all notification types.
			Cursor c1 = db
					.rawQuery("select max(alarmsn) as alarmsn from Notification", null);
			if (c1 != null && c1.moveToFirst()) {
				key = Integer.toString(c1.getInt(c1.getColumnIndex("alarmsn")) + 1);
			} else {
				key = "1";
			}
			final String sSQL_INSERT = "insert into Notification"
					+ "(alarmsn, hospitalid, regCode, date_notification, msg , NOTI_TYPE) "
					+ "values(?,?,?,?,?,'HEXAM' )";

			// An insert failure is only logged; the key is still returned, and setAlarm schedules
			// with it.
			try {
				db.execSQL(sSQL_INSERT, new Object[] { key, String.valueOf(hospitalID),
						String.valueOf(regCode), String.valueOf(date_noti), String.valueOf(msg) });
				Log.v("saveAlarmData", "Insert OK : " + sSQL_INSERT);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("saveAlarmData", "Erro Insert :  " + sSQL_INSERT);
			}

			if (c1 != null) {
				c1.close();
			}
			if (c != null) {
				c.close();
			}
		}

		return key;
	}

	private void showNotifyDate() {
		if (btnNotify.isChecked()) {
			tbrNotifyTime = (LinearLayout) this
					.findViewById(R.id.tbr_m10i06_alarm_datetime);
			tbrNotifyTime.setVisibility(View.VISIBLE);

			imgAlarmDivider = (ImageView) this
					.findViewById(R.id.img_m10i06_alarm_divider);
			imgAlarmDivider.setVisibility(View.VISIBLE);
		} else {
			tbrNotifyTime = (LinearLayout) this
					.findViewById(R.id.tbr_m10i06_alarm_datetime);
			tbrNotifyTime.setVisibility(View.GONE);

			imgAlarmDivider = (ImageView) this
					.findViewById(R.id.img_m10i06_alarm_divider);
			imgAlarmDivider.setVisibility(View.GONE);
		}
	}

	private void initNotiftDate() {
		// The default reminder is the exam date at 08:00:00. That gives 14 digits, of which
		// getDateTimeToShow and setAlarm read only the first 12.
		strNoticesDateTime = Exmdat + "080000";

		strNoticesDateTimeForDisplay = getDateTimeToShow(strNoticesDateTime);
		btnDateTime.setText(strNoticesDateTimeForDisplay);
	}

	/**
	 * Characters 0–7 go through CCommon.dateFormat with the pattern "yyyy/MM/dd". Characters 8–11
	 * become HH:mm.
	 */
	private String getDateTimeToShow(String sDateTime) {
		String sDate = sDateTime.substring(0, 8);
		sDate = CCommon.dateFormat( getApplicationContext(), sDate, "yyyy/MM/dd", 5);
		String sTime = sDateTime.substring(8, 10) + ":"
				+ sDateTime.substring(10, 12);
		return sDate + " " + sTime;
	}

	private void doSelectDateTime() {
		// The picker starts at the current reminder time. Only a positive button with a non-empty
		// result, given as yyyy/MM/dd/HH/mm, is acted on.
		CCommon.Picker.dateTimePicker(this, strNoticesDateTime,
				new OnDialogFragmentListener() {

					@Override
					public void onDialogFragmentClick(int keyCode, int which,
							String result) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (result != null && !result.equals("")) {

								strNoticesDateTimeForDisplay = CCommon
										.myDateFormat(context,result,
												"yyyy/MM/dd/HH/mm",
												"yyyy/MM/dd", 5)
										+ " "
										+ CCommon.myDateFormat(context, 
												result,
												"yyyy/MM/dd/HH/mm", "HH:mm", 99);
								// The new value is stored in the 12-digit yyyyMMddHHmm form that
								// setAlarm parses. The display text is built separately above.
								strNoticesDateTime = CCommon.myDateFormat(
										context, result,
										"yyyy/MM/dd/HH/mm", "yyyyMMddHHmm", 99);
								Log.v("dateTimeDisplay",
										(strNoticesDateTimeForDisplay != null ? strNoticesDateTimeForDisplay
												: "null"));
								Log.v("strNoticesDateTime",
										(strNoticesDateTime != null ? strNoticesDateTime
												: "null"));
								btnDateTime
										.setText(strNoticesDateTimeForDisplay);
							}
							break;

						}

					}

				});
	}

}
