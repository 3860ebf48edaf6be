/*
 * Shows a patient's current food orders and the ordering time limits, and opens the food menu for
 * a new order once the user confirms. onCreate reads the extras, initUI binds the adapter to an
 * empty list, and getOrderData then fetches all orders on a background thread. Its main-thread
 * handler keeps only orders whose Cancel field is empty, refreshes the list and starts
 * getOrderTimeLimit, which fetches the time-limit messages and joins them into strTimeLimit on
 * screen. The two fetches run one after the other, so strTimeLimit, which is passed on to
 * CM26I11_FoodMenu, stays empty until both have succeeded.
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

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS03_OrderTimeLimit;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS06_Orders;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS03_TimeLimit;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS06_OrdersNow;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I10_FoodOrderV2 extends CM26Base {
	private String hospitalID;
	private String hospitalName;
	private String patNumber;
	private String idType;
	private String idNumber;
	private String birthday;
	private String strTimeLimit = "";	// 這個要傳給下一頁, 所以才做成 global variable

	// 訂餐時限及訂單清單
	private ArrayList<CFDS03_OrderTimeLimit> theOrderTimeLimit;
	/**
	 * Holds only the uncancelled orders and is what the adapter displays.
	 */
	private ArrayList<CWSFDS06_Orders> theOrdersNow;
	/**
	 * Raw result of the order query, including cancelled orders, before filtering.
	 */
	private ArrayList<CWSFDS06_Orders> theOrdersNowAll;

	private M26I10Adapter mAdapter;
	private ListView myListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m26i10_activity_foodorder);

		getBundleData();
		initUI();
		getOrderData();
	}

	@Override
	protected void initUI() {
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
		super.initUI();

		// Starts as an empty list so the adapter's getCount returns 0 instead of reading null
		// before the first query finishes.
		theOrdersNow = new ArrayList<CWSFDS06_Orders>();

		this.mAdapter = new M26I10Adapter(this);
        this.myListView = (ListView)findViewById(R.id.lv_m26i10_orders);
        this.myListView.setAdapter(mAdapter);

        Button btn_new_order = (Button)findViewById(R.id.btn_m26i01_new);
		btn_new_order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askGoOrder();
			}
		});

		// Set header
		View headerView = findViewById(R.id.inc_bar_header);
		TextView txv_title = (TextView)headerView.findViewById(R.id.txt_header_title);
		txv_title.setText(getString(R.string.m26i11_title));

		CCommonAPI.DLog("--End--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
	}

	@Override
	protected void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		Bundle extras = getIntent().getExtras();
		// 與server連線要用
		hospitalID = extras.getString("hospitalID");
		hospitalName = extras.getString("hospitalName");
		patNumber = extras.containsKey("patNumber") ? extras.getString("patNumber") : "";
		idNumber = extras.containsKey("idNumber") ? extras.getString("idNumber") : "";
		idType = extras.containsKey("idType") ? extras.getString("idType") : "";
		birthday = extras.containsKey("birthday") ? extras.getString("birthday") : "";

		CCommonAPI.DLog("hospitalID", hospitalID + "");
		CCommonAPI.DLog("hospitalName", hospitalName + "");
		CCommonAPI.DLog("patNumber", patNumber + "");
		CCommonAPI.DLog("idNumber", idNumber + "");
		CCommonAPI.DLog("idType", idType + "");
		CCommonAPI.DLog("birthday", birthday + "");


		CCommonAPI.DLog("--End--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
	}

	/**
	 * The order notices must be confirmed before the menu opens; the dialog is not cancelable, so
	 * the user has to press one of the two buttons.
	 */
	private void askGoOrder()
	{
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

		alertDlg.setTitle(getString(R.string.m26i12_order_confirm));
		alertDlg.setMessage(getString(R.string.m26_order_notices));
		alertDlg.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		           dialog.dismiss();
		    }
		});//end NegativeButton
		alertDlg.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goM26I11FoodMenu();
		        dialog.dismiss();
		    }
		});//end PositiveButton
		alertDlg.setCancelable(false);

		AlertDialog ad = alertDlg.create();
		ad.show();
	}

	// 移到 M26_I11 點菜單
	private void goM26I11FoodMenu() {
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		intent.setClass(this, CM26I11_FoodMenu.class);

		bundle.putString("hospitalID", this.hospitalID);
		bundle.putString("hospitalName", this.hospitalName);

		bundle.putString("idType", this.idType);
		bundle.putString("idNumber", this.idNumber);
		bundle.putString("patNumber", this.patNumber);
		bundle.putString("birthday", this.birthday);
		bundle.putString("strTimeLimit", this.strTimeLimit);

		intent.putExtras(bundle);

		startActivity(intent);
	}

	private void getOrderData(){
		// 顯示loading dialog
		loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
		loadingDialog.show();

		// The UI-thread handler for the order query; on error it shows the message and leaves the
		// screen, so the time-limit query never runs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 需要關掉的其實只有 loadingDialog
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				if (!CWSFDS06_OrdersNow.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlgAndBack(CM26I10_FoodOrderV2.this, "", CWSFDS06_OrdersNow.strErrMsg);
				} else {
					// 只保留未取消的訂單
					theOrdersNow = new ArrayList<CWSFDS06_Orders>();
					for (int i = 0; i < theOrdersNowAll.size(); i ++) {
						CWSFDS06_Orders orderObj = theOrdersNowAll.get(i);

						if (orderObj.Cancel.equals(""))
							theOrdersNow.add(orderObj);
					}

					// 連線成功
					mAdapter.notifyDataSetChanged();
					// Chained here so the time-limit request starts only after the order list has
					// loaded without error.
					getOrderTimeLimit();
				}
			}
		};

		new Thread() {
			public void run() {
				// As in the time-limit query, type "1" sends patNumber as the person key and any
				// other type sends idNumber.
				theOrdersNowAll = CWSFDS06_OrdersNow.getOrders(hospitalID,
															   (idType.equals("1"))?patNumber:idNumber,
															   idType,
															   birthday);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void getOrderTimeLimit(){
		// 顯示loading dialog
		loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
		loadingDialog.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 需要關掉的其實只有 loadingDialog
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;

				// A time-limit error only shows a message and keeps the screen open, unlike an
				// order-query error.
				if (!CWSFDS03_TimeLimit.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlg(CM26I10_FoodOrderV2.this, "", CWSFDS03_TimeLimit.strErrMsg);
				} else {
					// 連線成功
					CFDS03_OrderTimeLimit orderTimeLimitObj;
					// Messages are joined with a newline between them, e.g. two messages "X" and
					// "Y" give "X\nY"; a single message gets no newline.
					strTimeLimit = "";
					for (int i = 0; i < theOrderTimeLimit.size(); i ++) {
						orderTimeLimitObj = theOrderTimeLimit.get(i);
						if (!strTimeLimit.equals("")) strTimeLimit += "\n";
						strTimeLimit += orderTimeLimitObj.Msg;
					}
					TextView txt_m26i10_msg_time_limit = (TextView)findViewById(R.id.txt_m26i10_msg_time_limit);
					txt_m26i10_msg_time_limit.setText(strTimeLimit);
				}
			}
		};

		new Thread() {
			public void run() {
				theOrderTimeLimit = CWSFDS03_TimeLimit.getOrderTimeLimit(hospitalID,
																	   (idType.equals("1"))?patNumber:idNumber,
																	   idType,
																	   birthday);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}	

	////
	// 以下是 ListView UI 要的東西
	////
	private class M26I10Adapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public M26I10Adapter(Context c){
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * The adapter reads theOrdersNow by position; getItem returns null and getItemId returns
		 * 0, so rows carry no item or id of their own.
		 */
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			M26I10ViewHolder holder;
			CWSFDS06_Orders orderObj;
			
			// Row views are inflated once and cached in an M26I10ViewHolder tag; recycled rows
			// reuse the cached views.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.m26i10_row_orders, null);
				holder = new M26I10ViewHolder();
				holder.txt_m26i10_product_name = (TextView)convertView.findViewById(R.id.txt_m26i10_product_name);
				holder.txt_m26i10_detail = (TextView)convertView.findViewById(R.id.txt_m26i10_detail);
				
				holder.txt_m26i10_abc = (TextView)convertView.findViewById(R.id.txt_m26i10_abc);
				holder.txt_m26i10_qty = (TextView)convertView.findViewById(R.id.txt_m26i10_qty);
				holder.txt_m26i10_amt = (TextView)convertView.findViewById(R.id.txt_m26i10_amt);
				
				convertView.setTag(holder);
			}else{
				holder = (M26I10ViewHolder)convertView.getTag();
			}

			orderObj = theOrdersNow.get(position);

			holder.txt_m26i10_product_name.setText(orderObj.ProductName);
			holder.txt_m26i10_detail.setText(orderObj.Detail);
			
			// Meal code A, B and C shows breakfast, lunch and dinner; any other value shows an
			// empty label.
			if (orderObj.ABC.equals("A"))		holder.txt_m26i10_abc.setText("早");
			else if (orderObj.ABC.equals("B"))	holder.txt_m26i10_abc.setText("午");
			else if (orderObj.ABC.equals("C"))	holder.txt_m26i10_abc.setText("晚");
			else								holder.txt_m26i10_abc.setText("");
			
			// Quantity and amount are shown as the order object holds them, with no formatting.
			holder.txt_m26i10_qty.setText(orderObj.Qty);
			holder.txt_m26i10_amt.setText(orderObj.Amt);

			return convertView;
		}
		
	}

	/**
	 * Caches the five text views of an order row for reuse by getView.
	 */
	public final class M26I10ViewHolder {
		TextView txt_m26i10_product_name,
				 txt_m26i10_detail,
				 txt_m26i10_abc,
				 txt_m26i10_qty,
				 txt_m26i10_amt;
	}
}
