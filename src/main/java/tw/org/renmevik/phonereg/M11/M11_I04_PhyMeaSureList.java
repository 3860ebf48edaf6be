/*
 * Builds one list of measurements for a date window worked out in onCreate. Rows from the phone's
 * PhyMeasure table that belong to this member go through Helper_Measure.generateData and are shown
 * at once. query then fetches the server's rows for the same window on a worker thread and appends
 * them. Both parts share rows and adapter, and toRow turns every CPhyMeasure into the same
 * three-column row. Only the source column tells them apart.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M11.dataclass.CWS50N;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.Helper_Measure;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;

/**
 * 量測紀錄: the member's measurements in the range chosen on M11_I04_PhyMeaSureDateSelect.
 * Extras: queryFlag (0 one week, 1 two weeks, 2 one month, 3 startDate..endDate, yyyyMMdd) and
 * flag (the query type, sent to WS50 as type). Measurements kept on the phone and not uploaded
 * yet (PhyMeasure table) are listed first; with a connection the server's (WS50) follow.
 */
public class M11_I04_PhyMeaSureList extends Activity {

	/**
	 * Fixed once in onCreate as yyyyMMdd and reused by query, so local and server rows cover the
	 * same window.
	 */
	private String beginDate, endDate;
	private String idNo;
	/**
	 * Backs the adapter. Local rows are added before the server's, so server rows always come
	 * after them.
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_phy_measure_list);

		Bundle bundle = getIntent().getExtras();
		int queryFlag = bundle.getInt("queryFlag");
		String queryType = bundle.getString("flag");
		String helperIDNumber = bundle.getString("helperIDNumber");

		// The member logged in on M11_I01_Logon; the helper's number only without a login.
		idNo = M11_GlobalVar.getInstance().memberInfo != null
				? M11_GlobalVar.getInstance().memberInfo.IdentifyNumber : helperIDNumber;

		// endDate is today, and each case moves cal back from today to get beginDate. For example,
		// with queryFlag 2 on the 31st, a previous month of 30 days lands on its 30th.
		Calendar cal = Calendar.getInstance();
		endDate = CCommonAPI.dateFormat(cal.getTime(), "yyyyMMdd");
		switch (queryFlag) {
			case 1:
				cal.add(Calendar.DAY_OF_MONTH, -14);
				beginDate = CCommonAPI.dateFormat(cal.getTime(), "yyyyMMdd");
				break;
			case 2:
				cal.add(Calendar.MONTH, -1);
				beginDate = CCommonAPI.dateFormat(cal.getTime(), "yyyyMMdd");
				break;
			// Both ends are replaced by the extras, which must already be yyyyMMdd.
			case 3:
				beginDate = bundle.getString("startDate");
				endDate = bundle.getString("endDate");
				break;
			// Any other flag, 0 included, gives the last seven days.
			default:
				cal.add(Calendar.DAY_OF_MONTH, -7);
				beginDate = CCommonAPI.dateFormat(cal.getTime(), "yyyyMMdd");
				break;
		}

		((TextView) findViewById(R.id.txt_m11i04_list_range)).setText(getString(R.string.m11i04_list_range,
				CCommon.myDateFormat(beginDate, "yyyyMMdd", "yyyy/MM/dd"),
				CCommon.myDateFormat(endDate, "yyyyMMdd", "yyyy/MM/dd")));

		Button btnBack = (Button) findViewById(R.id.btn_m11i04_list_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.lst_m11i04_list);
		listView.setEmptyView(findViewById(R.id.txt_m11i04_list_empty));
		adapter = new SimpleAdapter(this, rows, R.layout.m11_i04_phy_measure_list_item,
				new String[]{"when", "values", "source"},
				new int[]{R.id.txt_m11i04_list_item_when, R.id.txt_m11i04_list_item_values, R.id.txt_m11i04_list_item_source});
		listView.setAdapter(adapter);

		// 手機中尚未上傳的量測
		SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(this).key, this).userDB;
		// Only rows whose PatNumber equals idNo are kept, and a null idNo keeps none.
		ArrayList<ContentValues> local = new ArrayList<ContentValues>();
		// The table is tested before reading, so a phone without it simply has no local rows.
		if (PhyMeasureDBHelper.testTableExist(db, PhyMeasureDBHelper.table_name_PhyMeasure)) {
			for (ContentValues row : PhyMeasureDBHelper.getData(db)) {
				if (idNo != null && idNo.equals(row.getAsString("PatNumber"))) {
					local.add(row);
				}
			}
		}
		// The filtered rows and the window go to generateData. Every item it returns is labelled
		// with the local source text.
		for (CPhyMeasure item : Helper_Measure.generateData(local, beginDate, endDate)) {
			rows.add(toRow(item, getString(R.string.m11i04_list_local)));
		}
		// Local rows appear immediately, before any network answer.
		adapter.notifyDataSetChanged();

		// Without a connection only local rows are listed, and no error is shown.
		if (CCommon.haveInternet(this)) {
			query(queryType);
		}
	}

	/**
	 * The WS50 call runs on a worker thread, and its answer is posted to a main-looper Handler.
	 * This way rows and adapter change only on the main thread.
	 */
	private void query(final String queryType) {
		final CWS50N ws = new CWS50N();
		final Handler handler = new Handler(Looper.getMainLooper());
		final android.app.ProgressDialog dialog = android.app.ProgressDialog.show(this, "", getString(R.string.loading), true);
		new Thread() {
			@Override
			public void run() {
				// A null flag is sent as an empty type.
				final CPhyMeasure[] result = ws.getWS50N(idNo, beginDate, endDate, queryType == null ? "" : queryType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// A result that arrives while the screen is closing is dropped instead of
						// adding rows or a dialog.
						if (isFinishing()) {
							return;
						}
						// Err01 without a message is an empty list: the empty text shows.
						if (!ws.strErrorID.equals("")) {
							if (!(ws.strErrorID.equals("Err01") && ws.strErrMsg.equals(""))) {
								CCommon.showErrorMessage(M11_I04_PhyMeaSureList.this, ws.strErrorID, ws.strErrMsg,
										new AlertDialog.Builder(M11_I04_PhyMeaSureList.this));
							}
							return;
						}
						// Server rows are appended after the local ones, and their source comes
						// from each item's DtSourLoc.
						for (CPhyMeasure item : result) {
							rows.add(toRow(item, item.DtSourLoc));
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/** One list row: date and time, the values that were measured, where it came from. */
	private HashMap<String, String> toRow(CPhyMeasure item, String source) {
		HashMap<String, String> row = new HashMap<String, String>();
		// A four-digit time gets a colon, so "0930" becomes "09:30". Times of any other length are
		// shown as they are.
		String tm = item.tm == null ? "" : item.tm;
		if (tm.length() == 4) {
			tm = tm.substring(0, 2) + ":" + tm.substring(2);
		}
		row.put("when", CCommon.myDateFormat(item.dat, "yyyyMMdd", "yyyy/MM/dd") + " " + tm);

		ArrayList<String> values = new ArrayList<String>();
		// Blood pressure takes one line when either half has a value and comes first. The other
		// items follow in this fixed order, each only if present.
		if (has(item.NBPs) || has(item.NBPd)) {
			values.add(getString(R.string.m11i04_bp, item.NBPs, item.NBPd));
		}
		add(values, R.string.m11i04_pulse, item.Pulse);
		add(values, R.string.m11i04_weight, item.Weight);
		add(values, R.string.m11i04_height, item.BH);
		add(values, R.string.m11i04_bmi, item.BMI);
		add(values, R.string.m11i04_bt, item.BT);
		add(values, R.string.m11i04_sugar, item.Sugar);
		add(values, R.string.m11i04_spo2, item.SpO2);
		add(values, R.string.m11i04_waist, item.Waist);
		add(values, R.string.m11i04_ouri, item.OUri);
		add(values, R.string.m11i04_iwtr, item.IWtr);
		// One value per line. An item with no values gives an empty cell.
		row.put("values", android.text.TextUtils.join("\n", values));
		row.put("source", source == null ? "" : source);
		return row;
	}

	private void add(ArrayList<String> values, int format, String value) {
		if (has(value)) {
			values.add(getString(format, value));
		}
	}

	/**
	 * The text "null" counts as no value, just like null and the empty string.
	 */
	private static boolean has(String value) {
		return value != null && !value.equals("") && !value.equals("null");
	}
}
