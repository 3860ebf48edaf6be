/*
 * Shows a hospitalized patient's food orders for today in a list and lets each order that is not
 * yet cancelled be cancelled. onCreate reads the hospital and patient identifiers from the
 * launching Intent, binds an adapter over theOrdersNow, then fetches the orders on a worker
 * thread; a Handler on the UI thread swaps in the result and refreshes the list. A row's cancel
 * button leads through a confirmation dialog to a second worker-thread call, and on success the
 * orders are fetched again. The history button forwards the same identifiers to
 * CM26I14_FoodOrdersHistory. Both calls report errors through static strErrMsg fields on the web
 * service classes, which the handlers read after the call returns.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.app.AlertDialog;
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

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS09_FoodDiet;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS06_Orders;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS06_OrdersNow;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS08_FoodOrder;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS09_CancelOrder;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I13_FoodOrdersToday extends CM26Base {
	
	/**
	 * The adapter reads theOrdersNow directly, so reassigning that field and then calling
	 * notifyDataSetChanged is how fetched data reaches the list.
	 */
	M26I13Adapter mAdapter;
	ListView myListView;
	
	private String idNumber;
	private String idType;
	private String birthday;
	private String hospitalName;
	private String hospitalID;
	private String patNumber;
	/**
	 * Result of the last cancel call, written by the worker thread in doWSFoodCencel and read by
	 * its handler once the completion message arrives.
	 */
	private boolean bWSCancelOK = false;
	
	/**
	 * Backing list for the adapter; initUI creates it empty so the list shows no rows before the
	 * first fetch, and getOrderData's handler replaces it.
	 */
	private ArrayList<CWSFDS06_Orders> theOrdersNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("--Start--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());

		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.m26i13_activity_orders_today);
		
		// Order matters: the fetch uses the identifiers read here, and its handler calls mAdapter,
		// which only exists after initUI.
		getBundleData();//獲取預設來源資料
		initUI();//初始化視覺介面
		getOrderData();//讀取食物訂單資訊
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Created before setAdapter because the ListView may call getCount as soon as the adapter
		// is attached.
		theOrdersNow = new ArrayList<CWSFDS06_Orders>();
		
		// Bind With Adapter
		mAdapter = new M26I13Adapter(this);
		myListView = (ListView)findViewById(R.id.lv_m26i13_foodorders);
		myListView.setAdapter(mAdapter);
		
		//查詢歷史紀錄
		Button btn_m26i13_order_history = (Button) findViewById(R.id.btn_m26i13_order_history);
		btn_m26i13_order_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goM26I14History();
			}
		});
		
		//畫面Title
		TextView txt_Title = (TextView)(findViewById(R.id.inc_bar_header).findViewById(R.id.txt_header_title));
		txt_Title.setText(getString(R.string.m26i13_title));
	};

	@Override
	protected void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
		Bundle b = this.getIntent().getExtras();
		
		hospitalID = b.getString("hospitalID");
		hospitalName = b.getString("hospitalName");
		// Optional keys default to "", so idType.equals and the patient-ID choice in the worker
		// threads never meet null for these four; hospitalID and hospitalName get no default.
		patNumber = b.containsKey("patNumber")?b.getString("patNumber"):"";
		idNumber = b.containsKey("idNumber")?b.getString("idNumber"):"";
		idType = b.containsKey("idType")?b.getString("idType"):"";
		birthday = b.containsKey("birthday")?b.getString("birthday"):"";
		
		CCommonAPI.DLog("hospitalID", "" + hospitalID);
		CCommonAPI.DLog("hospitalName", "" + hospitalName);
		CCommonAPI.DLog("patNumber", "" + patNumber);
		CCommonAPI.DLog("idNumber", "" + idNumber);
		CCommonAPI.DLog("idType", "" + idType);
		CCommonAPI.DLog("birthday", "" + birthday);
		
		CCommonAPI.DLog("--End--", new Object() { }.getClass().getName()+"."+new Object() { }.getClass().getEnclosingMethod().getName());
	}
	
	private void getOrderData() {
		// loadingDialog is a shared field from CM26Base, also used by doWSFoodCencel; each handler
		// dismisses it and sets it to null.
		loadingDialog = CCommonAPI.showLoadingDialog(this,getLayoutInflater(), "");
		loadingDialog.show();

		// A Handler built with no Looper binds to the current thread's Looper, which is the UI
		// thread here, so handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				// The error text is a static field set by the call; when it is non-empty the
				// message is shown with showMessageDlgAndBack and the list is left as it was.
				if (!CWSFDS06_OrdersNow.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlgAndBack(CM26I13_FoodOrdersToday.this, "", CWSFDS06_OrdersNow.strErrMsg);
					return;
				}
				
				// A null result keeps the previous list, but the refresh still runs.
				if (msg.obj != null) {
					theOrdersNow = (ArrayList<CWSFDS06_Orders>) msg.obj;
				}
				mAdapter.notifyDataSetChanged();
			}
		};

		// 避免ANR，另開Thread來呼叫WS
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				// idType "1" sends patNumber as the patient ID; any other idType sends idNumber.
				// The list is handed to the handler, which replaces the reference and refreshes the view.
				Message result = handler.obtainMessage(0, CWSFDS06_OrdersNow.getOrders(hospitalID, (idType.equals("1")?patNumber:idNumber), idType, birthday));
				handler.sendMessage(result);
			}
		};
		thread.start();
	}
	
	//查訂單歷史
	private void goM26I14History() {

		CCommonAPI.DLog("--Start--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName());
		
		Bundle b = new Bundle();
		Intent it = new Intent();
		
		it.setClass(CM26I13_FoodOrdersToday.this, CM26I14_FoodOrdersHistory.class);

		// The history screen reads every key without a default, so all six are put, with the
		// optional ones already "" from getBundleData.
		b.putString("hospitalID", hospitalID);
		b.putString("hospitalName", hospitalName);
		b.putString("idType", idType);
		b.putString("idNumber", idNumber);
		b.putString("patNumber", patNumber);
		b.putString("birthday", birthday);
				
		it.putExtras(b);
		CM26I13_FoodOrdersToday.this.startActivity(it);

	}
	
	//取消
	private void doCancel(final int position) {

		CCommonAPI.DLog("--Start--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName());

		// position is the row index captured when that row was bound in getView.
		showCancelConfirm(position);
	}
	
	public void showCancelConfirm(final int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog's closures keep this order object, so a later refresh of theOrdersNow does
		// not change which order is cancelled.
		final CWSFDS06_Orders theOrderSingle = theOrdersNow.get(position);
		// Meal codes "A", "B" and "C" map to the breakfast, lunch and dinner labels; any other
		// code gives "". The product name and this label fill the two slots of
		// m26_food_cancel_msg.
		String abcCode = theOrderSingle.ABC.equals("A")?"早餐":(theOrderSingle.ABC.equals("B")?"午餐":(theOrderSingle.ABC.equals("C")?"晚餐":""));
		
		alert.setTitle(getString(R.string.m26_food_cancel));
		alert.setMessage(String.format(getString(R.string.m26_food_cancel_msg), theOrderSingle.ProductName, abcCode));
		
		// This button only closes the dialog; no web service call is made.
		alert.setNegativeButton(getString(R.string.m26_food_cancel_cancel_order), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		
		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Only Id and ABC go into the request; Gson turns it into the JSON string that
				// doWSFoodCencel passes on unchanged.
				CFDS09_FoodDiet theDiet = new CFDS09_FoodDiet();
				theDiet.Id = theOrderSingle.Id;
				theDiet.ABC = theOrderSingle.ABC;
				
				Gson gson = new Gson();       
				String dietJson = gson.toJson(theDiet);
				CCommonAPI.DLog("Diet son", dietJson);
				
				doWSFoodCencel(dietJson);
				dialog.dismiss();
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alert.setCancelable(false);
		alert.create();
		alert.show();
	}
	
	private void doWSFoodCencel(final String strDietJson) {
		
		// Preset to true; the worker thread overwrites it with doCancelOrder's return before
		// sending the message, so the handler sees this call's result.
		bWSCancelOK = true;
		loadingDialog = CCommonAPI.showLoadingDialog(this,getLayoutInflater(), "");
		loadingDialog.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				// A false return or a non-empty static error text counts as failure: the message
				// is shown and the list is not fetched again.
				if (!bWSCancelOK || !CWSFDS09_CancelOrder.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlg(CM26I13_FoodOrdersToday.this, "", CWSFDS09_CancelOrder.strErrMsg);
					return;
				}
				
				// the list is read again, so the cancelled order shows as cancelled
				getOrderData();
			}
		};

		// 避免ANR，另開Thread來呼叫WS
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Same patient-ID choice as getOrderData, run off the UI thread.
				bWSCancelOK = CWSFDS09_CancelOrder.doCancelOrder(hospitalID, (idType.equals("1")?patNumber:idNumber), idType, birthday, strDietJson);
				// The empty message only signals completion; the result travels through
				// bWSCancelOK and the static error text.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	
	private class M26I13Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public M26I13Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the current theOrdersNow field on each call, so a reassigned list is counted
			// after notifyDataSetChanged.
			return theOrdersNow.size();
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
			M26I13ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its child views cached in a holder
			// stored as the tag, while a reused row gets its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m26i13_row_orders, null);
				holder = new M26I13ViewHolder();
				holder.txt_m26i13_product_name = (TextView) convertView.findViewById(R.id.txt_m26i13_product_name);
				holder.txt_m26i13_detail = (TextView) convertView.findViewById(R.id.txt_m26i13_detail);
				holder.txt_m26i13_abc = (TextView) convertView.findViewById(R.id.txt_m26i13_abc);
				holder.txt_m26i13_amt = (TextView) convertView.findViewById(R.id.txt_m26i13_amt);
				holder.btn_m26i13_cancel = (Button) convertView.findViewById(R.id.btn_m26i13_cancel);
				holder.txt_m26i13_cancel = (TextView) convertView.findViewById(R.id.txt_m26i13_cancel);

				convertView.setTag(holder);
			} else {
				holder = (M26I13ViewHolder) convertView.getTag();
			}

			CWSFDS06_Orders s = theOrdersNow.get(position);

			holder.txt_m26i13_product_name.setText(s.ProductName);
			if (s.ABC.equals("A")){
				holder.txt_m26i13_abc.setText("早餐");
			} else if (s.ABC.equals("B")) {
				holder.txt_m26i13_abc.setText("午餐");
			} else if (s.ABC.equals("C")) {
				holder.txt_m26i13_abc.setText("晚餐");
			} else {
				holder.txt_m26i13_abc.setText("");
			}
			holder.txt_m26i13_amt.setText(s.Amt);
			holder.txt_m26i13_detail.setText(s.Detail);
			// A fresh listener is set on every bind so a recycled button cancels the order at this
			// position, not the one the row showed before.
			holder.btn_m26i13_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doCancel(position);
				}
			});
			
			// Non-empty Cancel text marks an order already cancelled: the text is shown, the
			// button is hidden but keeps its space, and the amount is removed. The else branch
			// resets all three, which a recycled row needs.
			if (!s.Cancel.equals("")){
				holder.txt_m26i13_cancel.setText(s.Cancel);
				holder.txt_m26i13_cancel.setVisibility(View.VISIBLE);
				holder.btn_m26i13_cancel.setVisibility(View.INVISIBLE);
				holder.txt_m26i13_amt.setVisibility(View.GONE);
			} else {
				holder.txt_m26i13_cancel.setVisibility(View.GONE);
				holder.btn_m26i13_cancel.setVisibility(View.VISIBLE);
				holder.txt_m26i13_amt.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	public final class M26I13ViewHolder {
		TextView txt_m26i13_product_name; 
		TextView txt_m26i13_detail;
		TextView txt_m26i13_abc; 
		TextView txt_m26i13_amt;
		Button btn_m26i13_cancel;
		TextView txt_m26i13_cancel;
	}
}
