/*
 * Shows one hospital's push notifications for this device as a list, newest first, and lets the
 * user open, delete one or delete all of them. onCreate reads the launch extras and calls getData,
 * which fetches and sorts the list on a worker thread, copies each item into pushArrayList and
 * hands back to the UI thread through a Handler to bind MyAdapter. Edit mode only changes which
 * buttons and per-row delete buttons are visible. Each delete is confirmed by delAlarm and then
 * sent to the server by delNotification. Opening a row starts a detail or viewer screen for a
 * result, and an OK result relaunches this screen.
 */
package tw.org.renmevik.phonereg.M05;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.M05_I28_PushNotificaiton_Detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tw.org.renmevik.phonereg.dataclass.CNotificationList;
import tw.org.renmevik.phonereg.dataclass.CNotificationRead;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M05_I27_PushNotificationList extends Activity implements View.OnClickListener{
	/**
	 * Request code shared by startActivityForResult in goPushDetail and the check in
	 * onActivityResult, so only results from screens opened here trigger the relaunch.
	 */
	private static final int notifyFlag = 123;
	
	private Button btnBack; 
	
	private String hospitalID;
	private String hospitalName;
	private String pushID;
	private boolean isComeFromPush = false;
    
	FinishActivity fActivity;
	
	/**
	 * Rows shown by MyAdapter, one map per notification with keys such as pushDateTime, title,
	 * isRead and notificationID. The adapter reads this field on every call, so replacing the
	 * whole list (as getData and delete-all do) takes effect once the adapter is set again.
	 */
	ArrayList<Map<String, String>> pushArrayList = new ArrayList<Map<String,String>>();
	MyAdapter main_adapter = null; 
	
	private ProgressDialog myDialog;
    
    /**
     * Read by getView to show or hide each row's delete button; toggled by toEditMode and
     * toNormalMode.
     */
    private boolean bEditMode;
    
	private Button btnEdit;
	private Button btnDelAll;
	private Button btnSave;
	private Button btnToNotification;
	
	/**
	 * Saved push info from shared preferences; getData reads its "deviceID" entry into spDeviceID.
	 */
	Map<String, ?> tm;
	String spDeviceID = "";
	private ListView pushListView;
	
	/**
	 * Sorted result of the last fetch; the auto-open step only checks its length.
	 */
	private CNotificationList[] myList;
	private CNotificationRead[] pushData;
	private CNotificationList[] myListTemp ;
	private CNotificationList[] myListDelete;
	
	public void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.m05_i27_push_notification_list);	
		
		Bundle bundle = this.getIntent().getExtras();
		hospitalID 	 = bundle.getString("hospital");
		hospitalName = bundle.getString("hospitalName");
		pushID		 = bundle.getString("notificationID");
		// getBoolean yields false when the extra is absent, as in the relaunch from
		// onActivityResult, so that launch never auto-opens a row.
		this.isComeFromPush = bundle.getBoolean("comeFromPush");
	    
	    btnEdit = (Button)findViewById(R.id.btn_m05i27_edit);
	    btnEdit.setOnClickListener(this);
	    
	    btnSave = (Button)findViewById(R.id.btn_m05i27_save);
	    btnSave.setOnClickListener(this);
	    
	    btnDelAll = (Button)findViewById(R.id.btn_m05i27_delete_all);
	    btnDelAll.setOnClickListener(this);
	    
	    btnToNotification = (Button)findViewById(R.id.btn_m05i27_Notices);
	    btnToNotification.setOnClickListener(this);
	    
	    btnBack = (Button)findViewById(R.id.btn_activity_back); 
	    btnBack.setOnClickListener(this);
	    
	    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(this, "userPushInfo");
		tm = spHelper.getUserPushInfo();
	    
	    pushListView = (ListView) findViewById(R.id.lst_m05_i27_push_list);
	    pushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any exception thrown while opening a row, such as a missing map value, is turned
				// into the empty-data dialog.
				try {
					goPushDetail(position);
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper alert = new DialogHelper(M05_I27_PushNotificationList.this);
					alert.creat(getString(R.string.Phy_MsgTitle_DataEmpty));
				}
			}
        });
	    
	    main_adapter = new MyAdapter(this);
	    
	    fActivity = new FinishActivity(this, this);
	    // Listens for the FINISH_ACTIVITY broadcast; onDestroy unregisters it.
	    fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
	    
	    
	    myListTemp = new CNotificationList[0];
		myListDelete = new CNotificationList[0];
		
	    getData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fActivity.unregistBroad();
	}
	
   //back key 功能
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key is dispatched normally first, and for the back key the finish broadcast is sent
		// as well; returning true marks every key event as handled.
		super.dispatchKeyEvent(event);
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			Intent it = new Intent( FinishActivity.FINISH_ACTIVITY ); //告訴 FinishActivity 觸發此事件
			sendBroadcast(it);
		}
		return true;
	}
	
	
	/**
	 * push, notification list data binding
	 * 
	 */
    private void getData(){
    	myList = new CNotificationList[0];
        pushArrayList = new ArrayList<Map<String,String>>();
        
    	CCallWebServices myWebServices = new CCallWebServices();
        // The blocking progress dialog is shown before the worker starts and is dismissed in
        // handleMessage, so it stays up until the fetch ends, whether or not it failed.
        myDialog = ProgressDialog.show(M05_I27_PushNotificationList.this, "", getString(R.string.loading), true);
    	
        // Created on the main thread, so handleMessage runs on the UI thread, where the list view
        // can be touched.
        Handler handler = new Handler() {
    	    public void handleMessage(Message msg) {
    	    	myDialog.dismiss();
    			// On a server error the message is shown, but the list is still bound below,
    			// possibly empty.
    			if (myWebServices.strErrorID.equals("")==false) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(M05_I27_PushNotificationList.this);
	    			CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
    			}
    			
    			pushListView.setAdapter(main_adapter);
    			Log.v("", "");
    			// Waits for the list's next layout after the adapter is set, so rows exist before
    			// the first one is opened; the listener removes itself so it acts only once.
    			pushListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
    			    @Override
    			    public void onLayoutChange(View v, int left, int top, int right, int bottom,
    			                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
    			    	pushListView.removeOnLayoutChangeListener(this);

    			        if (isComeFromPush) {
    		        		// Cleared first so that later layouts or reloads do not open the first
    		        		// item again.
    		        		isComeFromPush = false;
    		        		
    		        		// Push Notification, Go to first item for user to Check ( Auto Mark as Read )
    		        		if (myList.length>0) {
		    					try {
		    						goPushDetail(0);
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    						DialogHelper alert = new DialogHelper(M05_I27_PushNotificationList.this);
		    						alert.creat(getString(R.string.Phy_MsgTitle_DataEmpty));
		    					}
    		        		}
    			        }
    			        Log.e("", "updated");
    			    }
    			});
    	    }
        };

		new Thread() {
			public void run()
			{
				// A missing or failing deviceID lookup is ignored and leaves spDeviceID at its
				// previous value, initially empty.
				if (tm.size()>0) {
					try {
						spDeviceID = tm.get("deviceID").toString();	
					} catch (Exception e) {
					}
				}
				
				String initPushID = "";
				if (pushID != null && pushID != "") {
					initPushID = pushID;
				}
				
				// The initial push ID is passed along with the hospital and device, or an empty
				// string when none came with the launch.
				myList = myWebServices.getNotificationList(hospitalID, spDeviceID, initPushID);
				Log.v("Web Service", "WS24 Finished");
				
				// Sorting newest first puts the latest notification at position 0, which is the
				// row the auto-open step targets.
				Arrays.sort(myList, new SortNotification());
        		
				for (int i=0; i<myList.length;i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("pushDateTime", myList[i].pushDateTime);
					map.put("autor", myList[i].autor);
					map.put("content", myList[i].content);
					map.put("contentType", myList[i].contentType);
					map.put("isRead", myList[i].isRead);
					map.put("notificationID", myList[i].notificationID);
					map.put("title", myList[i].title);
				
					pushArrayList.add(map);
				}
				
				// Sent only after pushArrayList is filled, so the UI thread binds a complete list.
				handler.sendEmptyMessage(0);
			}
		}.start();
				
	}
	
	
	
	/**
	 * Button Classify
	 * 
	 */
	public void onClick(View v) {
        switch (v.getId()) 
        {
			case R.id.btn_m05i27_save: 
				toNormalMode();
                break;
			case R.id.btn_m05i27_edit: 
				toEditMode();
				break;
			case R.id.btn_m05i27_delete_all: 
				// Position -1 means delete all, in both delAlarm and delNotification.
				delAlarm(-1);
				
                break;
			case R.id.btn_activity_back:
				finish();
				
                break;

			case R.id.btn_m05i27_Notices:
				goRegNotices();
				break;
		}
	}

	
	private void toNormalMode() {
		bEditMode = false;
		
	    btnDelAll.setVisibility(View.INVISIBLE);
	    btnEdit.setVisibility(View.VISIBLE);
	    btnSave.setVisibility(View.INVISIBLE);

	    // Setting the adapter again rebinds every row, so getView hides the delete buttons now
	    // that bEditMode is false.
	    pushListView.setAdapter(main_adapter);
	}

	/**
	 * Asks the server to delete one notification, or all of them when postion is -1, then updates
	 * the local list to match on success.
	 */
	private void delNotification(int postion){
    	
    	CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M05_I27_PushNotificationList.this, "", getString(R.string.loading), true);
    	
        Handler handler = new Handler() {
    	    public void handleMessage(Message msg) {
    	    	myDialog.dismiss();
    			if (myWebServices.strErrorID.equals("")==false) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(M05_I27_PushNotificationList.this);

         		    CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
         		   // On error the local list is left unchanged, so the rows stay in sync with the
         		   // server.
         		   return;
    			}
    			
    			if (postion == -1) {
    				pushArrayList = new ArrayList<Map<String,String>>();
    			} else {
    				// Removal by index shifts every later row up by one, so later positions
    				// change, for example deleting row 1 of 4 makes the old row 2 the new row 1.
    				pushArrayList.remove(postion);
    			}
    			pushListView.setAdapter(main_adapter);
    			
    			
    	    }
        };

		new Thread() {
			public void run()
			{
				String notificationList = "";
				// An empty ID string is sent for delete-all and also when the list is already
				// empty; otherwise it is the chosen row's ID, for example row 2's notificationID.
				if (pushArrayList.size()>0) {
					if ( postion == -1) {
						notificationList = "";
					} else {
						notificationList = pushArrayList.get(postion).get("notificationID").toString();	
					}
				}
				
				// Status "2" is used for deletion here, while the detail screen sends "1" when it
				// marks an item read.
				pushData = myWebServices.setNotificationRead(hospitalID, spDeviceID, notificationList, "2");
				Log.v("Web Service", "WS25 Finished");
			
				handler.sendEmptyMessage(0);
			}
		}.start();		
	}
	
	
	private void toEditMode() {
		bEditMode = true;
		
	    btnDelAll.setVisibility(View.VISIBLE);
	    btnEdit.setVisibility(View.INVISIBLE);
	    btnSave.setVisibility(View.VISIBLE);

	    // Rebinding makes getView show each row's delete button now that bEditMode is true.
	    pushListView.setAdapter(main_adapter);
	}
	
	/**
	 * Builds the extras from the row's map and picks the target screen from its contentType;
	 * unsupported types and non-http content show the empty-data dialog instead of starting
	 * anything.
	 */
	private void goPushDetail(int postion) throws Exception{
		Bundle bundle = new Bundle();
		bundle.putString("hospitalID", 				hospitalID);
		bundle.putString("hospitalName", 			hospitalName);
		bundle.putString("pushTime", 				pushArrayList.get(postion).get("pushDateTime"));
		bundle.putString("title", 					pushArrayList.get(postion).get("title"));
		bundle.putString("content", 				pushArrayList.get(postion).get("content"));
		bundle.putString("isRead", 					pushArrayList.get(postion).get("isRead").toString());
		bundle.putString("notificationID", 			pushArrayList.get(postion).get("notificationID").toString());
		bundle.putString("deviceID", 				spDeviceID);
		
		Intent intent = null;
		String contentType = pushArrayList.get(postion).get("contentType");
		// The comparison is case-insensitive, so "TXT" also opens the text detail screen.
		if(contentType.toLowerCase().equals("txt")){
			bundle.putString("isURL", 	"N");
			intent  = new Intent(this, M05_I28_PushNotificaiton_Detail.class);
			intent.putExtras(bundle);
		}else if(contentType.toLowerCase().startsWith("doc") || 
				 contentType.toLowerCase().equals("pdf")	  ||
				 contentType.toLowerCase().equals("url")){
			String htmlURL = "";
			htmlURL = pushArrayList.get(postion).get("content");
			if(htmlURL.startsWith("http")){
				
				bundle.putString("isURL", 	"Y");
				bundle.putString("URL", 	pushArrayList.get(postion).get("content"));
				bundle.putString("imageFile", 	"");
				
				intent  = new Intent(this, CImageViewer.class);
				intent.putExtras(bundle);	
			}else{
				DialogHelper alert = new DialogHelper(M05_I27_PushNotificationList.this);
				alert.creat(getString(R.string.Phy_MsgTitle_DataEmpty));
				return;
			}
		}else{
			DialogHelper alert = new DialogHelper(M05_I27_PushNotificationList.this);
			alert.creat(getString(R.string.Phy_MsgTitle_DataEmpty));
			return;
		}
		
		// When a push ID came with the launch, the next screen starts without a transition
		// animation.
		if (pushID != null && pushID != "") {
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivityForResult(intent, notifyFlag);
	}

	
	private void back() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		
		Intent intent = new Intent(this, CCommon.getStartActivity(this));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void goRegNotices() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);

		Intent intent = new Intent(this, M05_i26_Notices_List.class);
		// CLEAR_TOP finishes any activities above an existing notices screen in this task instead
		// of stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);	
		startActivity(intent);
	}
	
	/**
	 * Confirms before deleting; only the positive button calls delNotification, with the same
	 * position, where -1 selects the delete-all message.
	 */
	private void delAlarm(final int postion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(M05_I27_PushNotificationList.this);  		   
		if (postion == -1) {
				builder.setMessage(getResources().getString(R.string.want_delete_all_push));				
		}else {
			builder.setMessage(getResources().getString(R.string.WantDeleteNotices));
		}
				 
				 builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
				 {
				  public void onClick(DialogInterface dialog, int i) 
				  {
                        delNotification(postion);
				  }
				 });
				 
				 /*取消*/
				 builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					 // Cancel does nothing beyond closing the dialog.
					 public void onClick(DialogInterface dialog, int id) {
					 }
				 });
				 builder.create();
				 builder.show();
	}
	
	 //override the onActivityResult
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult(requestCode, resultCode, intent);
        
        // Only an OK result for notifyFlag is handled; the detail screen's back button returns
        // hospitalID and hospitalName in its result intent.
        if (resultCode == Activity.RESULT_OK && requestCode == notifyFlag ) {    
            Bundle bundle = intent.getExtras();  
    
            hospitalID	  = bundle.getString("hospitalID");
            hospitalName  = bundle.getString("hospitalName");
            
            // Clearing pushID drops the initial push filter for this instance.
            pushID = "";
            
        	Bundle bundle2 = new Bundle();
    		bundle2.putString("hospital", hospitalID);
    		bundle2.putString("hospitalName", hospitalName);

    		// Relaunches this screen with only the hospital extras, so the new instance fetches
    		// again with an empty push ID and no auto-open.
    		Intent intent2 = new Intent(this, M05_I27_PushNotificationList.class);
    		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent2.putExtras(bundle2);	
    		startActivity(intent2);

        }  
	}
	
	
    /*** 呈現Layout單元視圖設定 ***/
    public final class ViewHolder{
        Button btnDelete;
        TextView txtID;
    	TextView txtAutor;
    	SingleLineTextView2 txtPushDateTime;
    	TextView txtContent;
    	TextView txtContentType;
        TextView txtIsRead;
        TextView txtNotificationID;
    	TextView txtTitle;
    }
    
    
     /*用來放置layout的adapter*/
    public class MyAdapter extends BaseAdapter{
     
    	private LayoutInflater myInflater; 
     
        public MyAdapter(Context context){
        	myInflater = LayoutInflater.from(context);
        } 
     
        public int getCount() { 
        	return pushArrayList.size();
        }
     
        public Object getItem(int position) { 
         return pushArrayList.get(position); 
        } 
     
        public long getItemId(int position) { 
         return position; 
        } 
     
        /**
         * Reuses the ViewHolder stored in the row's tag when a recycled view is passed in; the
         * holder's views are found only when a new row is inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) { 
	         ViewHolder holder = null; 
	         if(convertView== null){ 
		         convertView = myInflater.inflate(R.layout.m05_i27_push_notification_list_item, null); 
		         
		         holder = new ViewHolder(); 

		         holder.btnDelete					= (Button) convertView.findViewById(R.id.btn_m05i27_notices_list_item_message_delete);
		         
		         
		         // Both branches bind the same view, so a row's read state does not change which
		         // view is used.
		         if( pushArrayList.get(position).get("isRead").equalsIgnoreCase("Y") == true ){
		        	 holder.txtPushDateTime				= (SingleLineTextView2) convertView.findViewById(R.id.txt_m05_i27_push_list_title);
		         }else{
		        	 holder.txtPushDateTime				= (SingleLineTextView2) convertView.findViewById(R.id.txt_m05_i27_push_list_title);
		         }
		         
		         holder.txtContent					= (TextView) convertView.findViewById(R.id.txt_m05_i27_push_list_content);
		         
		         convertView.setTag(holder); 
	         }else{
	        	 holder = (ViewHolder)convertView.getTag(); 
	         } 
	         
	         
			if (bEditMode) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				
			} else {
				holder.btnDelete.setVisibility(View.GONE);
			}
			
			// The listener is set again on every bind because a recycled row would otherwise keep
			// the position it was first bound to.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delAlarm(position);
				}
			});
				
			String txtDateTime = getString(R.string.push_time);

			
			// The push time is formatted with CCommon.dateTimeFormat and appended to the push_time
			// label.
			txtDateTime = txtDateTime + CCommon.dateTimeFormat(M05_I27_PushNotificationList.this, pushArrayList.get(position).get("pushDateTime").toString(), 
					"yyyy/MM/dd HH:mm:ss", 5, 0);
			// Always overwritten by the branch below, which adds the read label only when isRead
			// is "Y", compared case-insensitively.
			holder.txtPushDateTime.setText(txtDateTime + getString(R.string.push_read));
			
			if( pushArrayList.get(position).get("isRead").equalsIgnoreCase("Y") == true ){
				holder.txtPushDateTime.setText(txtDateTime + "  " + getString(R.string.push_read));
			}else{
				holder.txtPushDateTime.setText(txtDateTime);
			}
			holder.txtContent.setText(pushArrayList.get(position).get("title").toString());
			return convertView; 
         
         } 
	}


	/**
     * Sort the notifications by push time, newest first
     * 
     */
	class SortNotification implements Comparator<Object>{
        /**
         * Orders newest first by parsing pushDateTime as epoch milliseconds, for example "2000"
         * before "1000", since 1000 is before 2000 and compare returns 1.
         */
        public int compare(Object arg0, Object arg1) {
		    	CNotificationList pushDetail1 =  (CNotificationList)arg0;
		    	CNotificationList pushDetail2 =  (CNotificationList)arg1;

		    	Date date1 = null;
		    	Date date2 = null;

		    	if(pushDetail1.pushDateTime != null && !pushDetail1.pushDateTime.equals("") && pushDetail2.pushDateTime != null && !pushDetail2.pushDateTime.equals("")){ 
		    		date1 = new Date(Long.valueOf(pushDetail1.pushDateTime));
		    		date2 = new Date(Long.valueOf(pushDetail2.pushDateTime));
		    	}
		    	
		    	if(date1 != null && date2 != null){
	    			if(date1.before(date2)){
		    			return 1;
		    		}else{
		    			// Equal times also return -1.
		    			return -1;
	    			}   		
		    	}else{
	    			// When either time is null or empty, 1 is returned regardless of the other.
	    			return +1;
		    	}
        }
    }


}
