/*
 * Lists reminder rows from the SQLCipher Notification table whose time is later than three days
 * before now, sorted by time, and lets the user reschedule or remove them. getData rebuilds the
 * myNotices array from the database and sets a fresh MyAdapter. The adapter reads myNotices,
 * bEditMode and hospital directly, so each change to those fields is followed by a new adapter. In
 * edit mode, deleting a row only moves it from myNotices into myNoticesListDelete. The database
 * rows and AlarmManager alarms are removed when Save calls toNormalMode. Rescheduling writes the
 * new time through saveAlarmData and sets a broadcast alarm whose request code is the row's
 * alarmsn.
 */
package tw.org.renmevik.phonereg.M05;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.CgmhActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.dataclass.CMyNotices;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M05_i26_Notices_List extends Activity implements
		View.OnClickListener {
    protected AlertDialog dialog_datetime;
    private View view_datetime;
	private String hospitalName;
	private String hospital;
	private Button btnBack;
	private Button btnEdit;
	private Button btnSave;
	private Button btnPush;
	private SQLiteDatabase db;

	private ListView myListView;
	private boolean bEditMode;
	/**
	 * Rows currently shown; the adapter indexes into this array by list position, so it must stay
	 * in step with the adapter set on myListView.
	 */
	private CMyNotices[] myNotices;
	/**
	 * Scratch array that holds the old contents while myNoticesListDelete is grown or myNotices is
	 * shrunk.
	 */
	private CMyNotices[] myNoticesListTemp;
	/**
	 * Rows removed in edit mode whose database rows and alarms are not yet gone; doRealDelete acts
	 * on them.
	 */
	private CMyNotices[] myNoticesListDelete;
	/**
	 * New reminder time in yyyyMMddHHmm form, set by the picker callback just before setAlarm
	 * reads it.
	 */
	private String strNoticesDateTime;
	/**
	 * alarmsn passed in as "pid"; set to null after the list has scrolled to the matching row
	 * once.
	 */
	private String notifyPID;
	/**
	 * Position in myNotices whose alarmID equals notifyPID, found while getData reads the cursor.
	 */
	private int alertIDIndex = 0;
	FinishActivity fActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m05_i26_notices_list);
		// Assigned before any use, because the adapter's map click reads context to load the title
		// string.
		context = this;
        Intent pushIntent = getIntent();
        Bundle pushBundle = pushIntent.getExtras();
        // getExtras must return a bundle here. A missing "pid" key just leaves notifyPID null.
        notifyPID = pushBundle.getString("pid");
        hospital = pushBundle.getString("hospital");
        hospitalName = pushBundle.getString("hospitalName");
        MyKey myKey = MyKey.getInstance(this);
        // db is the handle that every query and update below runs against.
        MyDB mDb = MyDB.getInstance(myKey.key, this);
        db = mDb.userDB;
		btnBack = (Button) this.findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(this);
		btnEdit = (Button) this.findViewById(R.id.btn_m05i26_edit);
		btnEdit.setOnClickListener(this);
		btnSave = (Button) this.findViewById(R.id.btn_m05i26_save);
		btnSave.setOnClickListener(this);
		btnPush = (Button) this.findViewById(R.id.btn_m05i26_user_push_notices);
		btnPush.setOnClickListener(this);

		myListView = (ListView) this.findViewById(R.id.lst_m05i26_notices);
		bEditMode = false;
		myNoticesListTemp = new CMyNotices[0];
		myNoticesListDelete = new CMyNotices[0];
		// The first load runs in normal mode, so the per-row delete and change-time buttons start
		// hidden.
		getData();
		fActivity = new FinishActivity(this, this);
		// Pairs with unregistBroad in onDestroy.
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fActivity.unregistBroad();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_back:
			this.finish();
			break;
		case R.id.btn_m04i08_IDNumber:
			btn_m05i26_toRegRec();
			break;
		case R.id.btn_m05i26_edit:
			toEditMode();
			break;
		case R.id.btn_m05i26_save:
			toNormalMode();
			break;
		case R.id.btn_m05i26_user_push_notices:
			goPushNotices();
			break;
		default:
			break;
		}
	}

	private void btn_m05i26_toRegRec() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospital);
		bundle.putString("hospitalName", hospitalName);

		Intent intent = new Intent(this, M05_I00_RegRec.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Save commits pending deletions first, then leaves edit mode and reloads, so the reloaded
	 * list no longer holds the deleted rows.
	 */
	private void toNormalMode() {
		doRealDelete();
		bEditMode = false;
		btnEdit.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		getData();
	}

	/**
	 * For each pending row, deletes its Notification row and cancels its alarm. The PendingIntent
	 * is rebuilt with the same action, package and request code (alarmsn) that setAlarm used,
	 * because AlarmManager.cancel matches on those and ignores the extras.
	 */
	private void doRealDelete() {
		if (myNoticesListDelete != null)
		{
			for (CMyNotices aNoticesListDelete : myNoticesListDelete)
			{
				deleteAlarmData(aNoticesListDelete.alarmID);
				Intent bcIntent = new Intent(CgmhActivity.BC_ACTION);
				bcIntent.setPackage(this.getPackageName());
                AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                PendingIntent sender = PendingIntent.getBroadcast(this, Integer.valueOf(aNoticesListDelete.alarmID), bcIntent, 0);
                if (am != null)
                {
                    am.cancel(sender);
                }
			}
		}
	}

	/**
	 * Swaps Edit for Save and reloads, so each row is redrawn with its delete and change-time
	 * buttons visible.
	 */
	private void toEditMode() {
		bEditMode = true;
		btnEdit.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		getData();
	}

	/**
	 * The cutoff is now minus three days, in the fixed-width yyyyMMddHHmm digits, so the SQL
	 * string comparison orders like time. For example, 09:00 on day 2 of a month gives a cutoff at
	 * 09:00 three days earlier in the previous month, because Calendar.add carries across the
	 * month. A row at exactly the cutoff minute is excluded by the strict greater-than.
	 */
	public void getData()
	{
		myNotices = new CMyNotices[0];
		SimpleDateFormat myDF = new SimpleDateFormat("yyyyMMddHHmm");
		String aDate = myDF.format(new Date());
		Calendar aCalendar = Calendar.getInstance();
		// The calendar is rebuilt field by field from the string; seconds are left as they were,
		// but the minute-precision format below drops them again.
		aCalendar.set(Calendar.YEAR, Integer.valueOf(aDate.substring(0, 4)));
		aCalendar.set(Calendar.MONTH, Integer.valueOf(aDate.substring(4, 6)) - 1);
		aCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(aDate.substring(6, 8)));
		aCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(aDate.substring(8, 10)));
		aCalendar.set(Calendar.MINUTE, Integer.valueOf(aDate.substring(10, 12)));
		aCalendar.add(Calendar.DAY_OF_MONTH, -3);
		// The cutoff is built only from myDF's formatted digits.
		String sql = "select * from Notification where date_notification > '"
				+ myDF.format(aCalendar.getTime()) + "' order by date_notification";
		Cursor myCursor = db.rawQuery(sql, null);
		// With no rows, myNotices stays the empty array and the adapter shows an empty list.
		if (myCursor != null && myCursor.moveToFirst()) {
			myNotices = new CMyNotices[myCursor.getCount()];
			for (int i = 0; i < myCursor.getCount(); i++) {
				CMyNotices aMyNotices = new CMyNotices();
				aMyNotices.hospitalID = myCursor.getString(myCursor
						.getColumnIndex("hospitalID"));
				aMyNotices.noticesDateTime = myCursor.getString(myCursor
						.getColumnIndex("date_notification"));
				aMyNotices.noticesMessage = myCursor.getString(myCursor
						.getColumnIndex("msg"));
				aMyNotices.alarmID = myCursor.getString(myCursor
						.getColumnIndex("alarmsn"));
                // Records which position matches the reminder passed in, so the post below can
                // scroll to it.
                if (notifyPID != null && !notifyPID.equals("") && notifyPID.equals(aMyNotices.alarmID)) {
                    alertIDIndex = i;
                }
				aMyNotices.regCode = myCursor.getString(myCursor
						.getColumnIndex("regCode"));
				// If reading shis or ehis throws IllegalStateException, both fall back to empty
				// strings, which the map click then passes to getNavigationUrl.
				try
				{
					aMyNotices.shis = myCursor.getString(myCursor
						.getColumnIndex("shis"));
					aMyNotices.ehis = myCursor.getString(myCursor
						.getColumnIndex("ehis"));
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					aMyNotices.shis = "";
					aMyNotices.ehis = "";
				}
				myNotices[i] = aMyNotices;
				myCursor.moveToNext();
			}
			myCursor.close();
		}
		// Each reload sets a new adapter instead of notifying the old one.
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
        // Posting defers setSelection until the list has taken the new adapter. Setting notifyPID
        // to null stops later reloads from edit, save or reschedule jumping back to this row.
        myListView.post(new Runnable() {
            @Override
            public void run() {
                if (notifyPID != null && !notifyPID.equals("")) {
                    myListView.setSelection(Integer.valueOf(alertIDIndex));
					notifyPID = null;
                }
            }
        });
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP lets an existing push-list screen in the task be brought back, with
	 * the screens above it finished.
	 */
	public void goPushNotices()
    {
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospital);
        bundle.putString("hospitalName", hospitalName);
		Intent intent = new Intent(this, M05_I27_PushNotificationList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

	/**
	 * Caches one row's views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	public final class ViewHolder {
		TextView txtDate;
		TextView txtMessage;
		Button btnDelete;
		Button btnChange;
        ImageView map;
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows are identified only by their position
	 * in myNotices.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myNotices.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Listeners are set again on each bind because a recycled view still carries the previous
		 * row's listeners. Each listener captures the final position of this bind.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.m05_i26_notices_list_item, null);
				holder = new ViewHolder();
				holder.txtDate = (TextView) convertView
						.findViewById(R.id.txt_m05i26_notices_list_item_date);
				holder.txtMessage = (TextView) convertView
						.findViewById(R.id.txt_m05i26_notices_list_item_message);
				holder.btnDelete = (Button) convertView
						.findViewById(R.id.btn_m05i26_notices_list_item_message_delete);
				holder.btnChange = (Button) convertView
						.findViewById(R.id.btn_m05i26_changetime);
                holder.map = (ImageView)convertView
                        .findViewById(R.id.map_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtDate.setText(FormatDate(myNotices[position].noticesDateTime));
			holder.txtMessage.setText(myNotices[position].noticesMessage);
			if (bEditMode) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnChange.setVisibility(View.VISIBLE);
			} else {
				holder.btnDelete.setVisibility(View.GONE);
				holder.btnChange.setVisibility(View.GONE);
			}
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelAlarm(position);
				}
			});
			holder.btnChange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveAlarm(position);
				}
			});
            // The map icon shows only for hospital "3". Its click builds a navigation URL from
            // this row's shis and ehis.
            if ("3".equals(hospital)) {
                holder.map.setVisibility(View.VISIBLE);
            } else {
                holder.map.setVisibility(View.GONE);
            }

            holder.map.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(
                            M05_i26_Notices_List.this,
                            CImageViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("isURL", "Y");
                    bundle.putString("URL", CImageViewer.getNavigationUrl(hospital,
                            myNotices[position].shis,
                            myNotices[position].ehis));
                    bundle.putString("title", context.getString(R.string.navigation));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
			return convertView;
		}
	}

	/**
	 * Expects at least twelve characters in yyyyMMddHHmm form; a shorter value throws
	 * StringIndexOutOfBoundsException. The first eight go through CCommon.dateFormat, and then
	 * HH:mm is appended, so a value ending in 1430 ends in " 14:30".
	 */
	private String FormatDate(String dateBean) {
		String date = dateBean.substring(0, 8);
		date = CCommon.dateFormat(getApplicationContext(),date,"yyyy/MM/dd", 99);
		return date + " " + dateBean.substring(8, 10) + ":" + dateBean.substring(10, 12);
	}

	private Context context;

	/**
	 * The picker is seeded with the row's current time. On the positive button with a non-empty
	 * result, the yyyy/MM/dd/HH/mm string becomes yyyyMMddHHmm. setAlarm must run before getData,
	 * because getData replaces myNotices and index would then point at another row.
	 */
	private void saveAlarm(final int index) {
		String datetime = "";
		if (myNotices != null)
		{
			datetime = myNotices[index].noticesDateTime;
		}
        OnDialogFragmentListener listener = new OnDialogFragmentListener() {
			@Override
			public void onDialogFragmentClick(int requestCode, int which, String date) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (date != null && !date.equals("")) {
                            strNoticesDateTime = CCommon.myDateFormat(context, date, "yyyy/MM/dd/HH/mm", "yyyyMMddHHmm", 99);
                            setAlarm(index);
                            getData();
                        }
                        break;
                    default:
                        break;
                }
			}
		};

        CCommon.Picker.dateTimePicker(this, datetime, listener);
	}

	/**
	 * Persists the new time, then sets a one-shot RTC_WAKEUP broadcast at that minute with seconds
	 * set to zero. The alarmsn from saveAlarmData is both the request code and the "pid" extra.
	 * Reusing the same code and action with FLAG_UPDATE_CURRENT replaces this reminder's earlier
	 * alarm, and doRealDelete cancels it by that code.
	 */
	private void setAlarm(int index) {
		String message = myNotices[index].noticesMessage;
		String alarmID = saveAlarmData(myNotices[index].hospitalID,
				myNotices[index].regCode, strNoticesDateTime, message);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,
				Integer.valueOf(strNoticesDateTime.substring(0, 4)));
		calendar.set(Calendar.MONTH, Integer
				.valueOf(strNoticesDateTime.substring(4, 6)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH,
				Integer.valueOf(strNoticesDateTime.substring(6, 8)));
		calendar.set(Calendar.HOUR_OF_DAY,
				Integer.valueOf(strNoticesDateTime.substring(8, 10)));
		calendar.set(Calendar.MINUTE,
				Integer.valueOf(strNoticesDateTime.substring(10, 12)));
		calendar.set(Calendar.SECOND, 0);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("msg", message);
		b.putString("pid", alarmID);
		intent.setPackage(this.getPackageName());
		intent.putExtras(b);
		intent.setAction(CgmhActivity.BC_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, Integer
				.valueOf(alarmID), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		if (am != null)
		{
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}

	/**
	 * Looks up an existing row by hospitalID and regCode. If one exists, its alarmsn is kept and
	 * only date_notification changes. Otherwise a new row gets one more than the largest alarmsn
	 * (5007 gives 5008), and 5001 is used only when that query returns no row. A failed update or
	 * insert is printed and the id is still returned.
	 */
	private String saveAlarmData(String hospitalID, String regCode,
			String noticeTime, String msg) {
		Cursor myCursor = db.rawQuery(
						"select alarmsn from Notification where "
								+ " hospitalID = ? "
								+ " and " + " regCode= ? "
						, new String[] { String.valueOf(hospitalID), String.valueOf(regCode) });
		String strSql;
		String alarmID = "";
		if (myCursor != null && myCursor.moveToFirst()) {
			alarmID = Integer.toString(myCursor.getInt(myCursor
					.getColumnIndex("alarmsn")));
			strSql = "update Notification set date_notification=? where alarmsn=? and hospitalid=? ";
			try {
				db.execSQL(strSql, new Object[] { String.valueOf(noticeTime), alarmID,
						String.valueOf(hospitalID) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			myCursor.close();
		} else {
			myCursor = db.rawQuery(
							"select max(alarmsn) as alarmsn from Notification"
					, null);
			if (myCursor != null && myCursor.moveToFirst()) {
				alarmID = Integer.toString(myCursor.getInt(myCursor
						.getColumnIndex("alarmsn")) + 1);
			} else {
				alarmID = "5001";
			}
			strSql = "insert into Notification(alarmsn,hospitalid,regCode,date_notification,msg) values"
					+ "(?,?,?,?,?)";
			try {
				db.execSQL(strSql, new Object[] { alarmID, String.valueOf(hospitalID),
						String.valueOf(regCode), String.valueOf(noticeTime), String.valueOf(msg) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (myCursor != null)
		{
			myCursor.close();
		}
		return alarmID;
	}

	/**
	 * Asks for confirmation first. Only the positive button stages the row; the negative button
	 * just closes the dialog.
	 */
	private void cancelAlarm(final int index) {
		AlertDialog.Builder aBulider = new AlertDialog.Builder(this);
		String strMessage = getResources().getString(R.string.WantDeleteNotices);
		aBulider.setMessage(strMessage);
		aBulider.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface aDialog, int arg1) {
						cancelAlarmData(index);
					}
				});
		aBulider.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		aBulider.create();
		aBulider.show();
	}

	/**
	 * Appends the row to myNoticesListDelete and rebuilds myNotices without it, shifting later
	 * rows down by one. Removing index 1 from [A,B,C] gives [A,C], with B added to the deletion
	 * list. The database is not touched here. A new adapter is set so that positions captured by
	 * row listeners match the new array.
	 */
	private void cancelAlarmData(int index) {
		myNoticesListTemp = myNoticesListDelete;
		myNoticesListDelete = new CMyNotices[myNoticesListTemp.length + 1];
		for (int i = 0; i < myNoticesListTemp.length; i++) {
			myNoticesListDelete[i] = myNoticesListTemp[i];
		}
		myNoticesListDelete[myNoticesListDelete.length - 1] = myNotices[index];
		myNoticesListTemp = myNotices;
		myNotices = new CMyNotices[myNotices.length - 1];
		for (int i = 0; i < myNoticesListTemp.length; i++) {
			if (i == index)
				continue;
			int nNewIndex = i;
			if (i > index) {
				nNewIndex = nNewIndex - 1;
			}
			myNotices[nNewIndex] = myNoticesListTemp[i];
		}
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
	}

	/**
	 * Removes every Notification row with this alarmsn. Errors are printed and otherwise ignored.
	 */
	private void deleteAlarmData(String alarmID) {
		String strSql;
		strSql = "delete from Notification where alarmsn=? ";
		try {
			db.execSQL(strSql, new Object[] { String.valueOf(alarmID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
