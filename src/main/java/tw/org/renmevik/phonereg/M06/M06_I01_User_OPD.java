/*
 * Shows today's outpatient registrations for the patient whose details arrive in the launching
 * intent's extras. getData calls the web service on a background thread, turns each returned
 * record into a list row and builds a SimpleAdapter. It then hands the adapter to a Handler on the
 * UI thread, which fills the list, the total and the query time. Data is fetched on every
 * onResume, on the update button and every five minutes through a runnable that reschedules
 * itself. onDestroy stops that runnable, sets destroyed and dismisses any open loading dialog.
 */
package tw.org.renmevik.phonereg.M06;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M06.BaseClass.COPDSeq;
import tw.org.renmevik.phonereg.M06.BaseClass.CWS10_PatientOpdSeq;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;

public class M06_I01_User_OPD extends Activity {
	private Button btnBack;
	private Button btnUpdate;
	private Button btnNotices;
	private Handler refreshHandler = new Handler();
	private Runnable runnable = new Runnable(){
		public void run() {
			getData();
			// Reposting itself keeps the refresh running every 5*60*1000 = 300000 ms until
			// onDestroy removes the callback.
			refreshHandler.postDelayed(this,5*60*1000);
		}
	};

	private COPDSeq[] myCOPDSeqList;
	private ArrayList<HashMap<String, String>> mylist;
	private SimpleAdapter adapter;
	
	private String strNotice;
	private String hospitalID;
	private String USERNAME;
	private String BIRTHDAY;
	private String IDNUMBER;
	private String IDTYPE;
	
	// Loading 畫面
	AlertDialog loadingDialog;
	/**
	 * Set in onDestroy so that results arriving after the activity is gone return early instead of
	 * touching dismissed dialogs or views.
	 */
	private boolean destroyed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.m06_i01_user_odp);

    	// 從頁面1取得 病患資訊
    	Bundle extras = getIntent().getExtras();
    	// All five values are read as strings; IDTYPE is later parsed as an array index, so it
    	// must be a numeric string.
    	hospitalID= extras.getString("hospital");
    	USERNAME= extras.getString("USERNAME");
    	BIRTHDAY= extras.getString("BIRTHDAY");
    	IDNUMBER= extras.getString("IDNUMBER");
    	IDTYPE= extras.getString("IDTYPE");
    	
    	// 取得按鈕
		btnBack = (Button) findViewById(R.id.btn_m06i01_back);
		btnUpdate = (Button) findViewById(R.id.btn_m06i01_update);
		btnNotices = (Button) findViewById(R.id.btn_m06i01_notices);
		
		// 回上一頁
		btnBack.setOnClickListener((new Button.OnClickListener() {
			public void onClick(View v) {			
				finish();
			}
		}));
		
		// 更新報到紀錄
		btnUpdate.setOnClickListener((new Button.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		}));
		
		// 看醫訊頁面
		btnNotices.setOnClickListener((new Button.OnClickListener() {
			public void onClick(View v) {
				showNotice();
			}
		}));
		  		
		// 執行自動更新(5分鐘)
    	refreshHandler.postDelayed(runnable,5*60*1000);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// 執行1次資料檢查
    	getData();
    }
    
    // 注意:系統停止時必停用計時器
    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	// Without removing the callback, the self-reposting runnable would keep calling getData
    	// after the activity closes.
    	refreshHandler.removeCallbacks(runnable);
    	destroyed = true;
    	if (loadingDialog != null) CCommonAPI.dismissLoadingDialog(loadingDialog);
    	loadingDialog = null;
    }    
    
    // 顯示醫訊
    private void showNotice() {
    	CCommonAPI.ELog("M06I01","待處理 showNotice");
    }
    
    // 取得看診資料
    private void getData() {
    	
		// 建立myWesvice 物件
    	final CWS10_PatientOpdSeq myWebServices = new CWS10_PatientOpdSeq();
		
    	// 開啟LOADING 視窗
		final AlertDialog dialog = CCommonAPI.showLoadingDialog(M06_I01_User_OPD.this,
				getLayoutInflater(),
				getString(R.string.m06_progress_loading));
		
		// Only the latest dialog is kept here; each getData call's handler also holds its own
		// dialog, so overlapping refreshes each dismiss their own.
		loadingDialog = dialog;
		dialog.show();
    			
		// 建立 handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (destroyed) return;
				CCommonAPI.dismissLoadingDialog(dialog);
				// The field is cleared only if it still points to this dialog, so a newer dialog
				// opened by a later refresh stays tracked.
				if (loadingDialog == dialog) loadingDialog = null;
				
				// 錯誤處理
				if (!myWebServices.strErrorID.equals("")) 
				{
					android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(M06_I01_User_OPD.this);

					CCommon.showErrorMessage(getApplicationContext(),
							myWebServices.strErrorID, myWebServices.strErrMsg,
							alertDialog);

					// On error the list, total and time keep their previous contents.
					return;
				}
				else
				{
					TextView txtTotal =  (TextView) findViewById(R.id.txt_m06i01_TotalCount);
					// The count comes from the adapter's rows, e.g. three records give "，您共有 3
					// 筆本機掛號記錄於今日看診".
					txtTotal.setText(USERNAME+"，您共有 "+Integer.toString(((SimpleAdapter) msg.obj).getCount())+" 筆本機掛號記錄於今日看診");
				
					// 顯示最後資料更新時間
					TextView txtQryTime = (TextView) findViewById(R.id.txt_m06i01_qrytime);
					java.util.Date date= new java.util.Date();
				    // Pattern kk prints hours 1–24, so midnight shows as 24.
				    txtQryTime.setText(new SimpleDateFormat("yyyy/MM/dd kk:mm").format(date));
				
					// 秀出mylist
					ListView listview = (ListView) findViewById(R.id.lst_m06i01_user_odp);
					listview.setAdapter((SimpleAdapter) msg.obj);
				
					// Kept in a field so the notice text from the last successful fetch outlives
					// this handler.
					strNotice = myWebServices.strNotices;
				}
			}
    	};


    	new Thread() 
    	{
			public void run() {
				
				// 資料更新
				String[] idTypes = getResources().getStringArray(R.array.idTypes_id);
				// IDTYPE indexes the idTypes_id resource array, e.g. "0" selects its first entry
				// as the ID type sent to the service.
				String strIDtype = idTypes[Integer.valueOf(IDTYPE)];

				COPDSeq[] myCOPDSeqList = myWebServices.getCOPDSeqListByPatient(hospitalID, IDNUMBER, BIRTHDAY ,strIDtype);
            	int i;
            	
            	// 未取得資料，則建立空陣列
    	    	if (myCOPDSeqList == null) 
    	    	{
    	    		// An empty array makes the loop run zero times, so the adapter has no rows and
    	    		// the total reads 0.
    	    		myCOPDSeqList = new COPDSeq[0];
    	    	}
				
				ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			    
			    for(i=0;i<myCOPDSeqList.length; i++)
			    {
			    	HashMap<String, String> item = new HashMap<String, String>();
			        
		        	item.put("DeptNameCHT", myCOPDSeqList[i].DeptNameCHT);
		        	item.put("location", myCOPDSeqList[i].location);
		        	
		        	// With Doctor "A" and subDoctorName "B" the cell becomes "A(B " plus the
		        	// strReplace string plus ")"; an empty substitute name leaves just "A".
		        	if (!myCOPDSeqList[i].subDoctorName.equals(""))
		        		item.put("Doctor", myCOPDSeqList[i].Doctor + "("+ myCOPDSeqList[i].subDoctorName + " "+ getString(R.string.strReplace) + ")");
		        	else
		        		item.put("Doctor", myCOPDSeqList[i].Doctor);
		        	
		        	item.put("PatDigNo", myCOPDSeqList[i].PatDigNo);
		        	item.put("memo", myCOPDSeqList[i].memo);
		        	
		        	// Trimming means a blank or whitespace-only current number is treated as not
		        	// yet being seen.
		        	String strCurrent = "" + myCOPDSeqList[i].CurrentSeq.toString().trim();
		        	
		        	// 尚未看診時，則呈現尚未看診
		        	if (strCurrent.equals(""))
		        		item.put("CurrentSeq", "尚未看診");
		        	else
		        		item.put("CurrentSeq", myCOPDSeqList[i].CurrentSeq);
		        	
		        	item.put("WairCnt", myCOPDSeqList[i].WairCnt);
		        	
		    	    String[] NoonTypes = getResources().getStringArray(R.array.noonTypes);
			    	// NoonType is parsed as an index into the noonTypes array to get its display
			    	// text.
			    	String strNoonType = NoonTypes[Integer.valueOf(myCOPDSeqList[i].NoonType)];	
			    	
			    	item.put("NoonType", strNoonType);
			    	
			    	item.put("callNextNumber", myCOPDSeqList[i].callNextNumber);
			    	
			        mylist.add(item);
			    }
							
				// 設定 adapter
				SimpleAdapter adapter = new SimpleAdapter(M06_I01_User_OPD.this, 
						mylist,
						R.layout.m06_i01_user_odp_item, 
						new String[] { "NoonType", "DeptNameCHT", "location", "Doctor", "PatDigNo", "CurrentSeq", "WairCnt", "memo", "callNextNumber" }, 
						new int[] { R.id.txt_m06i01_noon_type, R.id.txt_m06i01_dept_name, R.id.txt_m06i01_location, R.id.txt_m06i01_doctor,
						R.id.txt_m06i01_your_odp, R.id.txt_m06i01_opd_now, R.id.txt_m06i01_not_view, R.id.txt_m06i01_memo2, R.id.txt_m06i01_callnextnumber });
		    	
		    	// The adapter built off the UI thread travels as msg.obj with what 0, and
		    	// handleMessage casts it back to SimpleAdapter.
		    	handler.sendMessage(handler.obtainMessage(0, adapter));
			}
		}.start();
    }
}
