/*
 * Shows the health-exam registrations found for one patient at one hospital and lets the user open
 * any of them in the detail screen. On every resume, getData shows a progress dialog and runs two
 * web-service calls on a background thread, first GETPATIENT and then WH06. It posts the resulting
 * array to a Handler on the main thread. That handler stores the array in myRegList, which
 * MyAdapter and goDetail index by list position. For each bound row the adapter checks the local
 * encrypted Notification table and shows an alarm icon when a reminder is stored for that
 * registration.
 */
package tw.org.renmevik.phonereg;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.dataclass.CHExamReg;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

public class M10_I08_Exam_Query_List extends Activity implements
		View.OnClickListener {

	private ListView				myListView;
	/**
	 * Assigned only by the Handler on the main thread; MyAdapter and goDetail read it by position,
	 * so it must be set before the adapter is attached.
	 */
	private CHExamReg[]				myRegList;
	private ProgressDialog			myDialog;
	/**
	 * Message what-codes: the handler treats resultOffLine specially and every other code as a
	 * finished query.
	 */
	private final int				resultDefault	= 0;
	private final int				resultOffLine	= 5;

	private String					IDType;
	private String					Birthday;
	private String					IDNumber;
	private String					hospitalID;
	private String					hospitalName;
	private String					hospitalExamID;
	private String					hospitalExamName;
	private String					PatNumber;
	private SQLiteDatabase			db;
	/**
	 * Copied from the first record's cnm after a non-empty result and passed to the detail screen
	 * as UserName; stays empty when no records come back.
	 */
	private String					strUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i08_exam_query_list);

		Bundle b = getIntent().getExtras();
		// Opened before any view is bound, because MyAdapter queries db while drawing rows.
		initDB();
		hospitalID = b.getString("hospitalID");
		hospitalName = b.getString("hospitalName");
		hospitalExamID = b.getString("hospitalExamID");
		hospitalExamName = b.getString("hospitalExamName");
		IDType = b.getString("IDType");
		Birthday = b.getString("Birthday");
		IDNumber = b.getString("IDNumber");
		myListView = (ListView) findViewById(R.id.lst_m10i08_register);
		// arg2 is the tapped row's position, which indexes myRegList directly.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				goDetail(arg2);
			}
		});
		strUserName = "";
		((Button) findViewById(R.id.btn_m10i08_back)).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume rather than once in onCreate, so returning from the detail screen
		// reloads the list and refreshes the alarm icons after a reminder was set or cancelled.
		getData();
	}

	/**
	 * Takes the shared user database from MyDB, unlocked with the key from MyKey; the Notification
	 * table queried in getView lives there.
	 */
	private void initDB() {
		MyKey k = MyKey.getInstance(this);
		MyDB d = MyDB.getInstance(k.key, this);
		db = d.userDB;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_m10i08_back:
			finish();
			break;
		}

	}

	/**
	 * getItem and getItemId return placeholders, so callers must work from the position itself.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return myRegList.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated and their child views looked up; recycled rows reuse the
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.m10_i08_exam_query_item, null);
				holder = new ViewHolder();

				holder.txtExamDate = (TextView) convertView
						.findViewById(R.id.txt_m10i08_item_exam_date);
				holder.txtExamType = (TextView) convertView
						.findViewById(R.id.txt_m10i08_item_exam_type);
				holder.txtExamFloor = (TextView) convertView
						.findViewById(R.id.txt_m10i08_item_exam_floor);
				holder.imgAlarm = (ImageView) convertView
						.findViewById(R.id.img_m10i08_notices);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtExamDate.setText(myRegList[position].Exmdat);
			holder.txtExamType.setText(myRegList[position].PkgNm);
			holder.txtExamFloor.setText(myRegList[position].Place);

			// Keeps characters 0–3, 5–6 and 8–9 of Exmdat and drops characters 4 and 7, so a
			// ten-character "YYYY?MM?DD" becomes the eight digits "YYYYMMDD"; an Exmdat shorter
			// than ten characters throws here.
			String strDateString = myRegList[position].Exmdat.substring(0, 4)
					+ myRegList[position].Exmdat.substring(5, 7)
					+ myRegList[position].Exmdat.substring(8, 10);
			// Built exactly as regCode is in M10_I09_Exam_Detail, so this lookup finds the rows
			// that screen saves.
			String regCode = strDateString + myRegList[position].ShfID
					+ myRegList[position].PkgNo;
			String sql = "select date_notification from Notification where "
					+ " hospitalID = ? " + " and "
					+ " regCode= ? " + " AND NOTI_TYPE='HEXAM' ";

			// Keyed by hospitalExamID, the same value the detail screen writes as hospitalID; this
			// runs once per bound row on the main thread.
			Cursor c = db.rawQuery(sql,
					new String[] { String.valueOf(hospitalExamID), regCode });
			// Any stored row, whatever its date, makes the icon visible.
			if (c != null && c.moveToFirst()) {
				holder.imgAlarm.setVisibility(View.VISIBLE);
			} else {
				holder.imgAlarm.setVisibility(View.GONE);
			}
			if (c != null)
				c.close();

			return convertView;
		}
	}

	/**
	 * id is the list position; record fields plus the shared patient and hospital values are
	 * copied into extras for M10_I09_Exam_Detail.
	 */
	private void goDetail(int id) {
		Bundle b = new Bundle();
		b.putString("hospitalID", hospitalID);
		b.putString("hospitalExamID", hospitalExamID);
		b.putString("hospitalName", hospitalName);
		b.putString("hospitalExamID", hospitalExamID);
		b.putString("hospitalExamName", hospitalExamName);
		b.putString("IDType", IDType);
		b.putString("IDNumber", IDNumber);
		b.putString("Birthday", Birthday);
		b.putString("Exmdat", myRegList[id].Exmdat);
		b.putString("PkgNm", myRegList[id].PkgNm);
		b.putString("Status", myRegList[id].Status);
		b.putString("Addr", myRegList[id].Addr);
		b.putString("Place", myRegList[id].Place);
		b.putString("Tel", myRegList[id].Tel);
		b.putString("ShfID", myRegList[id].ShfID);
		b.putString("PkgNo", myRegList[id].PkgNo);
		b.putString("cnm", myRegList[id].cnm);
		b.putString("UserName", strUserName);

		Intent i = new Intent(this, M10_I09_Exam_Detail.class);
		i.putExtras(b);
		startActivity(i);
	}

	public final class ViewHolder {
		TextView	txtExamDate;
		TextView	txtExamType;
		TextView	txtExamFloor;
		ImageView	imgAlarm;
	}

	private void getData() {
		final CCallWebServices myWebServices = new CCallWebServices();

		// Dismissed by the Handler in every branch that follows.
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);
		// Created while getData runs on the main thread from onResume, so handleMessage also runs
		// there and may touch views.
		final Handler uiHandler = new Handler() {

			AlertDialog.Builder	builder	= new AlertDialog.Builder(M10_I08_Exam_Query_List.this);

			@Override
			public void handleMessage(Message msg) {

				// GETPATIENT returned -1, so no list was fetched and myRegList keeps its previous
				// value.
				if (msg.what == resultOffLine) {
					if (myDialog != null && myDialog.isShowing())
						myDialog.dismiss();

					CCommon.showErrorMessage(getApplicationContext(),
							"Err02", "", builder);

				} else {
					// The count text and the list are hidden before branching, so on a service
					// error both stay hidden.
					myRegList = (CHExamReg[]) msg.obj;
					((TextView) findViewById(R.id.txt_m10i08_recordcount))
							.setVisibility(View.GONE);
					myListView.setVisibility(View.GONE);
					// WH06 reports failure through strErrorID on the same CCallWebServices
					// instance; a non-empty value shows that error instead of the list.
					if (!myWebServices.strErrorID.equals("")) {
						myDialog.dismiss();
						CCommon.showErrorMessage(getApplicationContext(),
								myWebServices.strErrorID,
								myWebServices.strErrMsg, builder);
					} else {
						MyAdapter adapter = new MyAdapter(
								M10_I08_Exam_Query_List.this);
						myListView.setAdapter(adapter);
						myListView.setVisibility(View.VISIBLE);
						TextView tv = (TextView) findViewById(R.id.txt_m10i08_username);

						myDialog.dismiss();

						// With zero records the list is visible but empty and Err01 is shown.
						if (myRegList.length == 0) {
							AlertDialog.Builder b1 = new AlertDialog.Builder(M10_I08_Exam_Query_List.this);
							CCommon.showErrorMessage(
									getApplicationContext(), "Err01", "",
									b1);
						} else {
							strUserName = myRegList[0].cnm;
							tv.setText(strUserName + getResources().getString(R.string.YouHave)+" " + Integer.toString(myRegList.length) +" "+ getResources().getString(R.string.RegRecs) + "：");
						}
					}
				}

			}
		};
		// The network calls run off the main thread; results return only through uiHandler.
		new Thread() {
			public void run() {

				// Birthday is passed as both of the last two arguments.
				if (CCallWebServices.GETPATIENT(hospitalExamID, IDNumber,
						IDType, Birthday, Birthday) == -1) {
					uiHandler.sendEmptyMessage(resultOffLine);
					return;
				}
				// Static field filled by GETPATIENT; here it is only logged.
				PatNumber = CCallWebServices.patNumber;
				Log.v("M10_I08_Exam_Query_List", PatNumber);

				// Sent with resultDefault and assigned on the main thread, so the handler builds
				// the adapter over the new array.
				final CHExamReg[] regList = myWebServices.WH06(hospitalExamID, IDNumber, IDType,
						Birthday);

				uiHandler.sendMessage(uiHandler.obtainMessage(resultDefault, regList));
			}
		}.start();

	}
}
