/*
 * Lists a patient's ingest/discharge records from a web service, one row per record with its date,
 * time and a modify button that opens CM26I04_IngestDischarge for that record. onCreate reads the
 * patient keys from the intent extras and then starts the query on a background thread that fills
 * theIngDisDatas. A Handler on the main thread closes the loading dialog and then shows the
 * service error, a no-data message, or the list. After a list is shown, the user may be asked to
 * add the searched person to the family list. The adapter reads theIngDisDatas directly, so it is
 * attached only after the thread has assigned the list.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CIngestDischarge;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWIngestDischargeQry;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMyFamily;

public class CM26I09_IngestDischargeList extends CM26Base {
	private ArrayList<CIngestDischarge> theIngDisDatas;
	private String patNumber = "",
				   idNumber = "",
				   idType = "",
				   brndat = "";
	private MyDataAdapter mAdapter;
	private AlertDialog loadingDialog;

	// For OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m26i09_activity_ingest_discharge_qty);

		// Created before getData because the handler binds this adapter once the query finishes.
		mAdapter = new MyDataAdapter(this);
		getBundleData();
		getData();
		initUI();
	}

	@Override
	protected void initUI() {
		// Set header
		View headerView = findViewById(R.id.inc_bar_header);
		Button btn_back = (Button)headerView.findViewById(R.id.btn_header_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView txv_title = (TextView)headerView.findViewById(R.id.txt_header_title);
		txv_title.setText(getString(R.string.m26_indisc_title_record));
	}

	// 取得前頁資料
	@Override
	protected void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		Bundle extras = getIntent().getExtras();
		// 與server連線要用
		this.hospitalID = extras.getString("hospitalID");
		this.hospitalName = extras.getString("hospitalName");
		this.patNumber = extras.getString("patNumber");
		this.idNumber = extras.getString("idNumber");
		this.idType = extras.getString("idType");
		this.brndat = extras.getString("brndat");

		CCommonAPI.DLog("hospitalID",this.hospitalID + "");
		CCommonAPI.DLog("hospitalName",this.hospitalName + "");

		CCommonAPI.DLog("--End--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
	}

	/**
	 * The loading dialog stays up until the handler runs, and the handler is the only place that
	 * replaces theIngDisDatas.
	 */
	private void getData() {
		// 顯示loading dialog
		loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
		loadingDialog.show();

		// Created on the main thread from onCreate, so handleMessage runs on the UI thread and may
		// touch views after the background query ends.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 需要關掉的其實只有 loadingDialog
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				// The error text is a static field on the web service class, read after the call
				// returns; an empty string means the call succeeded.
				if (!CWIngestDischargeQry.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlgAndBack(CM26I09_IngestDischargeList.this, "", CWIngestDischargeQry.strErrMsg);
				} else if (theIngDisDatas.size() == 0) {
					showMessageandBack("", "查無資料!!");
				} else {
					ListView mListView = (ListView)findViewById(R.id.lv_m26i09);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					// Type "1" looks the person up by patNumber; any other type uses idNumber, and
					// the same value is used for the family check.
					String theSearchID;
					if(idType.equals("1"))
						theSearchID = patNumber;
					else
						theSearchID = idNumber;

					// The add prompt appears only when CMyFamily.checkNoSameDataInMyFamily returns
					// false.
					if(!CMyFamily.checkNoSameDataInMyFamily(idType, theSearchID)){
						CCommonAPI.DLog("MyFamily", "Not Found");
						askAddFamily(idType, theSearchID, brndat);
					}else{
						CCommonAPI.DLog("MyFamily", "Found");
					}

				}
			}
		};

		new Thread() {
			public void run() {
				theIngDisDatas = CWIngestDischargeQry.doWSCNSIORECQRY(hospitalID, patNumber, idNumber, idType, brndat);

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// 詢問是否要加入我的家人
	private void askAddFamily(final String donorID, final String donorNumber, final String brndat) {
		android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(CM26I09_IngestDischargeList.this);
		alertDlg.setTitle(R.string.ask_add_family_common);
		alertDlg.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				CCommonAPI.DLog("askAddFamily", "Need Add");
				CMyFamily.addFamily(donorID, donorNumber, "", brndat);
			}
		});
		alertDlg.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				CCommonAPI.DLog("askAddFamily", "Not Add");
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alertDlg.setCancelable(false);
		alertDlg.create().show();
	}

    /**
     * position indexes the same theIngDisDatas list the adapter shows, so the chosen row's record
     * is the one sent for editing.
     */
    private void goM26I044Modify(int position) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        intent.setClass(this, CM26I04_IngestDischarge.class);

        // The hospital id goes under both "hospital" and "hospitalID" keys.
        bundle.putString("hospital", this.hospitalID);
        bundle.putString("hospitalID", this.hospitalID);
        bundle.putString("hospitalName", this.hospitalName);
        // 修改資料會用到
        bundle.putSerializable("theInsDis4Modify", this.theIngDisDatas.get(position));

        bundle.putString("patNumber", this.patNumber);
        bundle.putString("idNumber", this.idNumber);
        bundle.putString("idType", this.idType);
        bundle.putString("brndat", this.brndat);

        intent.putExtras(bundle);

        startActivity(intent);
    }

	////
	// 以下是 ListView UI 要的東西
	////
	private class MyDataAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public MyDataAdapter(Context c){
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return theIngDisDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return  theIngDisDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the list positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final CIngestDischarge theDisCell = theIngDisDatas.get(position);

			// New rows are inflated once and keep their views in a ViewHolder tag; reused rows
			// take the holder back from the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.m26i09_row_ingest_discharge, null);
				holder = new ViewHolder();
				holder.txt_m26i09_row_date = (TextView)convertView.findViewById(R.id.txt_m26i09_row_date);
				holder.txt_m26i09_row_time = (TextView)convertView.findViewById(R.id.txt_m26i09_row_time);
				holder.btn_m26i09_row_modify = (Button)convertView.findViewById(R.id.btn_m26i09_row_modify);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// The stored date string in yyyyMMdd form is reformatted with slashes between year,
			// month and day for display.
			holder.txt_m26i09_row_date.setText(CCommonAPI.strDateFormat(CM26I09_IngestDischargeList.this,
														   					   theDisCell.dat,
														   					   "yyyyMMdd",
														   					   "yyyy/MM/dd"));
			// The time string is reformatted from HHmm to HH:mm, e.g. "0930" becomes "09:30".
			holder.txt_m26i09_row_time.setText(CCommonAPI.strDateFormat(CM26I09_IngestDischargeList.this,
																theDisCell.tm,
																"HHmm",
																"HH:mm"));

			// The listener is set again on every bind because a recycled row may now stand for a
			// different position.
			holder.btn_m26i09_row_modify.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goM26I044Modify(position);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's date, time and modify views so getView avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		TextView txt_m26i09_row_date,
				 txt_m26i09_row_time;
		Button   btn_m26i09_row_modify;
	}
}
