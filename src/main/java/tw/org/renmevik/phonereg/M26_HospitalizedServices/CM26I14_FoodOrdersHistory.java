/*
 * Lists a patient's past food orders for one hospital. onCreate reads the identifiers passed in by
 * CM26I13_FoodOrdersToday, binds an adapter over theOrdersHsitory, then fetches the history on a
 * worker thread. A Handler on the UI thread replaces the list, refreshes it and shows a "no orders
 * found" notice when it is empty. Errors come through the static strErrMsg field of
 * CWSFDS07_FoodOrderHistory, which the handler checks before using the result.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS07_FoodOrderHistory;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS07_FoodOrderHistory;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I14_FoodOrdersHistory extends CM26Base {

	M26I14Adapter mAdapter;
	
	private String idNumber;
	private String idType;
	private String birthday;
	private String hospitalName;
	private String hospitalID;
	private String patNumber;
	
	private ListView myListView;
	
	/**
	 * Backing list for the adapter; empty from initUI until the handler replaces it with the
	 * fetched history.
	 */
	private ArrayList<CFDS07_FoodOrderHistory> theOrdersHsitory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("--Start--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.m26i14_activity_history_order);
		
		// Identifiers must be read before the fetch, and the adapter must exist before the handler
		// can notify it.
		getBundleData();
		initUI();
		getOrderHistory();
	}

	@Override
	protected void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
		Bundle b = this.getIntent().getExtras();
		
		// Every key is read without a default, relying on the caller putting all six.
		hospitalID = b.getString("hospitalID");
		hospitalName = b.getString("hospitalName");
		idNumber = b.getString("idNumber");
		patNumber = b.getString("patNumber");
		idType = b.getString("idType");
		birthday = b.getString("birthday");
		
		CCommonAPI.DLog("hospitalID", "" + hospitalID);
		CCommonAPI.DLog("hospitalName", "" + hospitalName);
		CCommonAPI.DLog("idNumber", "" + idNumber);
		CCommonAPI.DLog("idType", "" + idType);
		CCommonAPI.DLog("birthday", "" + birthday);
		
		CCommonAPI.DLog("--End--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
	}
	
	@Override
	protected void initUI() {
		CCommonAPI.DLog("--Start--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
		super.initUI();
		// Created before setAdapter so getCount has a list from the first layout pass.
		theOrdersHsitory = new ArrayList<CFDS07_FoodOrderHistory>();
		
		// Bind With Adapter
		mAdapter = new M26I14Adapter(this);
		myListView = (ListView)findViewById(R.id.lv_m26i14_foodorderhistory);
		myListView.setAdapter(mAdapter);
		
		//畫面Title
		TextView txt_Title = (TextView)(findViewById(R.id.inc_bar_header).findViewById(R.id.txt_header_title));
		txt_Title.setText(getString(R.string.m26i13_order_history));
		
		CCommonAPI.DLog("--End--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
	}
	
	private void getOrderHistory() {
		loadingDialog = CCommonAPI.showLoadingDialog(this,getLayoutInflater(), "");
		loadingDialog.show();

		// Bound to the UI thread's Looper because getOrderHistory runs from onCreate, so the
		// handler can update views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				// Errors are checked first; a non-empty message is shown and the list stays empty.
				if (!CWSFDS07_FoodOrderHistory.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlgAndBack(CM26I14_FoodOrdersHistory.this, "", CWSFDS07_FoodOrderHistory.strErrMsg);
					return;
				}
				
				theOrdersHsitory = (ArrayList<CFDS07_FoodOrderHistory>) msg.obj;
				mAdapter.notifyDataSetChanged();
				
				// An empty result leaves the list blank and adds a dialog saying no orders were
				// found.
				if (theOrdersHsitory.size() == 0) {
					showMessageDlg("", "查無訂單");
				}
			}
		};

		// 避免ANR，另開Thread來呼叫WS
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Same patient-ID choice as the today screen: idType "1" sends patNumber, any
				// other idType sends idNumber.
				ArrayList<CFDS07_FoodOrderHistory> result = CWSFDS07_FoodOrderHistory.getHistoryOrders(hospitalID, (idType.equals("1")?patNumber:idNumber), idType, birthday);
				// The result list rides as msg.obj to the handler on the UI thread.
				handler.obtainMessage(0, result).sendToTarget();
			}
		};
		thread.start();
	}
	
	private class M26I14Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public M26I14Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return theOrdersHsitory.size();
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
			M26I14ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and their
			// child views cached once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m26i10_row_orders, null);
				holder = new M26I14ViewHolder();
				holder.txt_m26i14_dat = (TextView) convertView.findViewById(R.id.txt_m26i14_dat);
				holder.txt_m26i14_product_name = (TextView) convertView.findViewById(R.id.txt_m26i14_product_name);
				holder.txt_m26i14_detail = (TextView) convertView.findViewById(R.id.txt_m26i14_detail);
				holder.txt_m26i14_abc = (TextView) convertView.findViewById(R.id.txt_m26i14_abc);
				holder.txt_m26i14_qty = (TextView) convertView.findViewById(R.id.txt_m26i14_qty);
				holder.txt_m26i14_amt = (TextView) convertView.findViewById(R.id.txt_m26i14_amt);

				convertView.setTag(holder);
			} else {
				holder = (M26I14ViewHolder) convertView.getTag();
			}

			CFDS07_FoodOrderHistory s = theOrdersHsitory.get(position);

			// Dat arrives as yyyyMMdd and is shown in yyyy/MM/dd form.
			String dat = CCommonAPI.strDateFormat(CM26I14_FoodOrdersHistory.this, s.Dat, "yyyyMMdd", "yyyy/MM/dd");
			
			holder.txt_m26i14_dat.setText(dat);
			holder.txt_m26i14_product_name.setText(s.ProductName);
			holder.txt_m26i14_detail.setText(s.Detail);
			// History rows use one-character meal labels for codes "A", "B" and "C"; other codes
			// show an empty label.
			if (s.ABC.equals("A")){
				holder.txt_m26i14_abc.setText("早");
			} else if (s.ABC.equals("B")) {
				holder.txt_m26i14_abc.setText("午");
			} else if (s.ABC.equals("C")) {
				holder.txt_m26i14_abc.setText("晚");
			} else {
				holder.txt_m26i14_abc.setText("");
			}
			// Quantity and amount are shown as given; history rows have no cancel state or button.
			holder.txt_m26i14_qty.setText(s.Qty);
			holder.txt_m26i14_amt.setText(s.Amt);

			return convertView;
		}

	}

	/**
	 * Caches a history row's child views so getView skips findViewById on recycled rows.
	 */
	public final class M26I14ViewHolder {
		TextView txt_m26i14_dat;
		TextView txt_m26i14_product_name; 
		TextView txt_m26i14_detail;
		TextView txt_m26i14_abc; 
		TextView txt_m26i14_qty;
		TextView txt_m26i14_amt;
	}
}
