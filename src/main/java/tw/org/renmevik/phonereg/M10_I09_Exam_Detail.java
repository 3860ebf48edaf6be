/*
 * Shows one exam registration passed in by M10_I08_Exam_Query_List and lets the user set, move or
 * cancel a reminder for it. onCreate must run getBundleData, initDB, getAlarmID, initUI and
 * getNotifyDateTime in that order, because regCode, db, strAlarmID and btnDateTime each come from
 * an earlier step. The toggle and the date picker change only what is on screen. Pressing OK
 * either saves a Notification row and schedules an AlarmManager broadcast, or deletes the row and
 * cancels the broadcast. The row's alarmsn is also the PendingIntent request code, which ties the
 * stored row to the scheduled alarm.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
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

public class M10_I09_Exam_Detail extends Activity implements View.OnClickListener {
	private String	hospitalID;
	private String	IDType;
	private String	Birthday;
	private String	IDNumber;
	private String	hospitalName;
	private String	hospitalExamID;
	private String	hospitalExamName;
	/**
	 * Exam date as received; getBundleData reads characters up to index 10, so it must be at least
	 * ten characters long.
	 */
	private String	Exmdat;
	private String	PkgNm;
	private String	Status;
	private String	Addr;
	private String	Place;
	private String	Tel;
	private String	ShfID;
	private String	PkgNo;
	private String	UserName;
	private String	Cnm;

	/**
	 * Eight digits taken from Exmdat; also the date part of the default reminder time.
	 */
	private String	strDateString;
	/**
	 * Date digits + ShfID + PkgNo, the key that, with hospitalExamID and NOTI_TYPE, identifies
	 * this registration's Notification row.
	 */
	private String	regCode;
	/**
	 * Holds either 12 digits "yyyyMMddHHmm" from the picker or 14 digits from the default date +
	 * "080000"; setAlarm and getDateTimeToShow read only the first 12.
	 */
	private String	strNoticesDateTime;
	private String	strNoticesDateTimeForDisplay;
	/**
	 * "0" when no reminder row exists, otherwise that row's alarmsn as text.
	 */
	private String	strAlarmID;

	private Button	btnDateTime;

	private ToggleButton		btnNotify;
	private LinearLayout		tbrNotifyTime;

	private SQLiteDatabase	db;

	private View			view_datetime;
	protected AlertDialog	dialog_datetime;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m10_i09_exam_query_detail);
		getBundleData();
		initDB();
		// Needs both db and regCode, so it must follow getBundleData and initDB; initUI then reads
		// the result to set the toggle.
		strAlarmID = getAlarmID(hospitalExamID, regCode);
		initUI();
		getNotifyDateTime();
	}

	/**
	 * Returns the first matching row's alarmsn as a string, or "0" when there is none.
	 */
	private String getAlarmID(String hospitalID, String regCode) {
		String strID = "0";
		String sql = "select alarmsn from Notification where "
				+ " hospitalID = ? " + " and "
				+ " regCode= ? " + " AND NOTI_TYPE='HEXAM' ";
		Cursor c = db.rawQuery(sql,
				new String[] { String.valueOf(hospitalID), String.valueOf(regCode) });
		if (c != null && c.moveToFirst()) {
			strID = Integer.toString(c.getInt(c.getColumnIndex("alarmsn")));
		}
		if (c != null)
			c.close();

		return strID;
	}

	private void initDB() {
		MyKey k = MyKey.getInstance(this);
		MyDB d = MyDB.getInstance(k.key, this);
		db = d.userDB;
	}

	private void getBundleData() {
		Bundle b = getIntent().getExtras();
		hospitalID = b.getString("hospitalID");
		hospitalExamID = b.getString("hospitalExamID");
		hospitalName = b.getString("hospitalName");
		hospitalExamName = b.getString("hospitalExamName");
		IDType = b.getString("IDType");
		IDNumber = b.getString("IDNumber");
		Birthday = b.getString("Birthday");
		Exmdat = b.getString("Exmdat");
		PkgNm = b.getString("PkgNm");
		Status = b.getString("Status");
		Addr = b.getString("Addr");
		Place = b.getString("Place");
		Tel = b.getString("Tel");
		ShfID = b.getString("ShfID");
		PkgNo = b.getString("PkgNo");
		UserName = b.getString("UserName");
		Cnm = b.getString("cnm");

		// Same slicing as the list screen, so both build identical regCode values for a record.
		strDateString = Exmdat.substring(0, 4) + Exmdat.substring(5, 7)
				+ Exmdat.substring(8, 10);
		regCode = strDateString + ShfID + PkgNo;
		Log.v("strDateString", strDateString);
	}

	private void initUI() {

		TextView txtUserName = (TextView) findViewById(R.id.txt_m10i09_UserName);
		txtUserName.setText(Cnm);

		TextView txt = (TextView) findViewById(R.id.txt_m10i09_HospitalArea);
		txt.setText(hospitalExamName);

		txt = (TextView) findViewById(R.id.txt_m10i09_Exam_Date);
		txt.setText(Exmdat);

		txt = (TextView) findViewById(R.id.txt_m10i09_PackName);
		txt.setText(PkgNm);

		txt = (TextView) findViewById(R.id.txt_m10i09_HospitalAddr);
		txt.setText(Addr);

		txt = (TextView) findViewById(R.id.txt_m10i09_FloorPos);
		txt.setText(Place);

		txt = (TextView) findViewById(R.id.txt_m10i09_ServiceTel);
		txt.setText(Tel);

		// Same address view as above; the listener makes tapping the address open a map.
		txt = (TextView) findViewById(R.id.txt_m10i09_HospitalAddr);
		txt.setOnClickListener(this);
		btnNotify = (ToggleButton) findViewById(R.id.tb_m10i09_notifity);
		btnNotify.setOnClickListener(this);

		btnDateTime = (Button) findViewById(R.id.btn_m10i09_date);
		btnDateTime.setOnClickListener(this);

		Button btnOK = (Button) findViewById(R.id.btn_m10i09_ok);
		btnOK.setOnClickListener(this);

		// The toggle starts checked only when a reminder row was found, because getAlarmID's "0"
		// default is never above zero.
		if (Integer.valueOf(strAlarmID) > 0) {
			btnNotify.setChecked(true);
		} else {
			btnNotify.setChecked(false);
		}
		showNotifyDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_m10i09_HospitalAddr:
			openMap();
			break;
		case R.id.btn_m10i09_ok:
			btn_m10i09_ok();
			break;
		case R.id.tb_m10i09_notifity:
			nofifyCick();
			break;
		case R.id.btn_m10i09_date:
			doSelectDateTime();
			break;
		}

	}

	/**
	 * Only updates visibility; no row or alarm changes until OK is pressed.
	 */
	private void nofifyCick() {

		showNotifyDate();

	}

	/**
	 * Deletes the row before cancelling. The Intent is rebuilt with the stored alarmsn as the
	 * request code; when no row existed, strAlarmID is "0" and request code 0 is used.
	 */
	private void cancelAlarm() {
		deleteAlarmData(strAlarmID);
		Intent intent = new Intent();
		intent.setPackage(this.getPackageName());
		// must match the intent used in setAlarm for the cancel to take effect
		intent.setAction(CgmhActivity.BC_ACTION);
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this,
				Integer.valueOf(strAlarmID), intent, PendingIntent.FLAG_IMMUTABLE);
		if (am != null) {
			am.cancel(pi);
		}

	}

	/**
	 * Matches on hospitalExamID and alarmsn; SQL errors are logged and swallowed.
	 */
	private void deleteAlarmData(String id) {
		String sql = "delete from Notification where "
				+ "hospitalID=? and " + "alarmsn=? "
						+ "AND NOTI_TYPE='HEXAM' ";
		
		try {
			db.execSQL(sql, new Object[] { String.valueOf(hospitalExamID), String.valueOf(id) });
			Log.v("deleteAlarmData", "Delete Finished");

		} catch (Exception e) {
			Log.v("deleteAlarmData", "Delete Error : " + sql);
			e.printStackTrace();
		}
	}

	/**
	 * Applies the toggle state, then closes the screen; unchecked always runs cancelAlarm, even
	 * when no reminder was stored.
	 */
	private void btn_m10i09_ok() {
		if (btnNotify.isChecked()) {
			setAlarm();
		} else {
			cancelAlarm();
		}
		finish();
	}

	/**
	 * The row is saved first so that its alarmsn is known and can be used as the PendingIntent
	 * request code; the fire time is parsed by position from strNoticesDateTime.
	 */
	private void setAlarm() {

		String strAlarmMessage = getResources().getString(R.string.hospitalArea)+" : " + hospitalExamName + "(" + UserName + ")" + "\n"
				+ getResources().getString(R.string.ExamDate)+" : "  + Exmdat + "\n" + getResources().getString(R.string.ExamType)+" : " + PkgNm + "\n"
				+ getResources().getString(R.string.hospitalAddress)+" : " + Addr + "\n";
		strAlarmMessage = strAlarmMessage + getResources().getString(R.string.FloorPos) +" : " + Place + "\n";
		strAlarmMessage = strAlarmMessage + getResources().getString(R.string.ServicesTel) +" : " + Tel;

		// An existing row keeps its alarmsn. The PendingIntent therefore has the same request code
		// and action, FLAG_UPDATE_CURRENT reuses it with the new extras, and AlarmManager.set
		// replaces the earlier alarm instead of adding a second one.
		String pkID = saveAlarmData(hospitalExamID, regCode,
				strNoticesDateTime, strAlarmMessage);
		strAlarmID = pkID;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,
				Integer.valueOf(strNoticesDateTime.substring(0, 4)));
		calendar.set(Calendar.MONTH,
				Integer.valueOf(strNoticesDateTime.substring(4, 6)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH,
				Integer.valueOf(strNoticesDateTime.substring(6, 8)));
		calendar.set(Calendar.HOUR_OF_DAY,
				Integer.valueOf(strNoticesDateTime.substring(8, 10)));
		calendar.set(Calendar.MINUTE,
				Integer.valueOf(strNoticesDateTime.substring(10, 12)));
		// Seconds are zeroed; milliseconds keep whatever Calendar.getInstance held.
		calendar.set(Calendar.SECOND, 0);

		// 設定廣播鬧鈴訊息
		Intent intentMsg = new Intent();
		Bundle b1 = new Bundle();
		b1.putString("msg", strAlarmMessage);
		b1.putString("pid", pkID);
		// Package and action must match cancelAlarm for the cancel to find this alarm; extras are
		// not part of that match.
		intentMsg.setPackage(this.getPackageName());
		intentMsg.putExtras(b1);
		intentMsg.setAction(CgmhActivity.BC_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(this,
				Integer.valueOf(pkID), intentMsg,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		if (am != null) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}

	/**
	 * Upserts the reminder keyed by hospital id and regcode. On a match only date_notification is
	 * rewritten and the stored msg is kept; otherwise a new row gets alarmsn one above the table
	 * maximum. SQL errors are logged, and pkID is returned either way.
	 */
	private String saveAlarmData(String id, String regcode, String date,
			String msg) {
		String pkID = "1";
		String sql = "select alarmsn from Notification where "
				+ " hospitalID = ? " + " and " + " regCode= ? "
				+ " AND NOTI_TYPE='HEXAM' ";

		Cursor c = db.rawQuery(sql,
				new String[] { String.valueOf(id), String.valueOf(regcode) });
		if (c != null && c.moveToFirst()) {
			pkID = Integer.toString(c.getInt(c.getColumnIndex("alarmsn")));
			sql = "update Notification set " + "date_notification=?"
					+ " where alarmsn=? and hospitalid=? "
					+ " AND NOTI_TYPE='HEXAM' ";
			try {
				db.execSQL(sql, new Object[] { String.valueOf(date), pkID,
						String.valueOf(id) });

			} catch (Exception e) {
				e.printStackTrace();
			}
			c.close();
		} else {
			// The first cursor is closed before c is reassigned to the max query.
			sql = "select max(alarmsn) as alarmsn from Notification";
			if (c != null)
				c.close();
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				// For example, if the highest alarmsn in the table is 7, the new row gets 8; the
				// "1" default stays only if no row comes back.
				pkID = Integer.toString(c.getInt(c.getColumnIndex("alarmsn")) + 1);
			}
			sql = "insert into Notification(alarmsn, hospitalid, regCode, date_notification, msg , NOTI_TYPE)"
					+ "values(?,?,?,?,?,'HEXAM' )";
			try {
				db.execSQL(sql, new Object[] { pkID, String.valueOf(id),
						String.valueOf(regcode), String.valueOf(date),
						String.valueOf(msg) });
				Log.v("Notification", "Data Insert");

			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Notification", "Error Data Insert : " + sql);
			}

			if (c != null)
				c.close();
		}

		return pkID;
	}

	/**
	 * Shows the date-time row and its divider only while the toggle is checked.
	 */
	private void showNotifyDate() {
		if (btnNotify.isChecked()) {
			tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m10i09_alarm_datetime);
			tbrNotifyTime.setVisibility(View.VISIBLE);
			ImageView imgAlrm = (ImageView) findViewById(R.id.img_m10i09_alarm_divider);
			imgAlrm.setVisibility(View.VISIBLE);
		} else {
			tbrNotifyTime = (LinearLayout) findViewById(R.id.tbr_m10i09_alarm_datetime);
			tbrNotifyTime.setVisibility(View.GONE);
			ImageView imgAlrm = (ImageView) findViewById(R.id.img_m10i09_alarm_divider);
			imgAlrm.setVisibility(View.GONE);
		}
	}

	/**
	 * "geo:0,0?q=" with the encoded address asks a map app to search that address; any exception,
	 * such as no app handling the Intent, is shown as a toast.
	 */
	private void openMap() {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + Uri.encode(Addr)));
			startActivity(intent);

		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the stored reminder time, or defaults to 08:00 on the exam day. It opens its own
	 * handle from MyDB instead of using the db field.
	 */
	private void getNotifyDateTime() {

		strNoticesDateTime = "";

		MyKey k = MyKey.getInstance(this);
		MyDB d = MyDB.getInstance(k.key, this);
		SQLiteDatabase mydb = d.userDB;

		String sql = "select date_notification from Notification where "
				+ " hospitalID = ? " + " and "
				+ " regCode= ? " + " AND NOTI_TYPE='HEXAM' ";
		Cursor c = mydb.rawQuery(sql,
				new String[] { String.valueOf(hospitalExamID), regCode });
		if (c != null && c.moveToFirst()) {
			strNoticesDateTime = c.getString(c
					.getColumnIndex("date_notification"));
		}
		if (c != null)
			c.close();

		if (strNoticesDateTime.equals("")) {
			// For example, date digits "YYYYMMDD" + "080000" gives 14 characters, and
			// getDateTimeToShow renders the time as "08:00".
			strNoticesDateTime = strDateString + "080000";
		}
		strNoticesDateTimeForDisplay = getDateTimeToShow(strNoticesDateTime);
		btnDateTime.setText(strNoticesDateTimeForDisplay);
	}

	/**
	 * Characters 0–7 go to CCommon.dateFormat with pattern "yyyy/MM/dd" and 5; characters 8–11
	 * become "HH:mm".
	 */
	private String getDateTimeToShow(String strDateTime) {
		String strDate = strDateTime.substring(0, 8);
		strDate = CCommon.dateFormat(getApplicationContext(), strDate,
				"yyyy/MM/dd", 5);
		String strTime = strDateTime.substring(8, 10) + ":"
				+ strDateTime.substring(10, 12);
		strDateTime = strDate + " " + strTime;
		return strDateTime;
	}

	/**
	 * The picker starts from the current strNoticesDateTime. Only the positive button with a
	 * non-empty result changes anything, and the new time stays in memory until OK saves it.
	 */
	private void doSelectDateTime() {
		CCommon.Picker.dateTimePicker(this, strNoticesDateTime, new OnDialogFragmentListener() {

			@Override
			public void onDialogFragmentClick(int year, int which, String strDate) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					
					
					if(strDate!=null && !strDate.equals(""))
					{
						strNoticesDateTimeForDisplay = CCommon.myDateFormat(M10_I09_Exam_Detail.this, strDate, "yyyy/MM/dd/HH/mm", "yyyy/MM/dd", 5) + " " + 
								 CCommon.myDateFormat(M10_I09_Exam_Detail.this,strDate, "yyyy/MM/dd/HH/mm", "HH:mm", 99);

						// Stored as 12 digits, which setAlarm and getDateTimeToShow parse by fixed
						// positions.
						strNoticesDateTime = CCommon.myDateFormat(M10_I09_Exam_Detail.this,strDate, "yyyy/MM/dd/HH/mm", "yyyyMMddHHmm", 99);

						
						
						Log.v("dateTimeDisplay", strNoticesDateTimeForDisplay!=null?strNoticesDateTimeForDisplay:"null");
						Log.v("strNoticesDateTime", strNoticesDateTime!=null?strNoticesDateTime:"null");
						btnDateTime.setText(strNoticesDateTimeForDisplay);
						
					}
					break;

				default:
					break;
				}
				
			}
		});
		
		
	}
	

}
