/*
 * Shows one push notification's title, formatted push time and content, then tells the server it
 * was read on a worker thread while a progress dialog is shown. Its back button returns RESULT_OK
 * with the hospital ID and name, which the list screen uses to relaunch itself.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CNotificationRead;

public class M05_I28_PushNotificaiton_Detail extends Activity implements View.OnClickListener{
	private Button btnBack;
	private TextView txtReadTime;
	private TextView txtTitle;
	private TextView txtContent;
	
	private String hospitalID;
	private String hospitalName;
	private String pushTime;
	private String isRead;
	private String content;
	private String title;
	private String notificationID;
	private String spDeviceID;
	
	private ProgressDialog myDialog;
	private CNotificationRead[] pushData;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.m05_i28_push_notification_detail);
		
		btnBack = (Button)findViewById(R.id.btn_m05i28_back);
		btnBack.setOnClickListener(this);
		
		// The extras keys match those set by the list screen's goPushDetail, including the device
		// ID sent to the server.
		Bundle bundle = this.getIntent().getExtras();
		hospitalID   = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
		
		notificationID = bundle.getString("notificationID");
		pushTime   = bundle.getString("pushTime");
		isRead = bundle.getString("isRead");
		content = bundle.getString("content");
		title = bundle.getString("title");
		spDeviceID = bundle.getString("deviceID");
		
		txtReadTime = (TextView)findViewById(R.id.txt_m05_i28_push_list_title);
		txtTitle = (TextView)findViewById(R.id.txt_m05i28_title);
		txtTitle.setText(title);
		
		txtContent = (TextView)findViewById(R.id.txt_m05_i28_push_list_content);
		
		String txtDateTime = getString(R.string.push_time);
		txtDateTime = txtDateTime + CCommon.dateTimeFormat(M05_I28_PushNotificaiton_Detail.this, pushTime, 
				"yyyy/MM/dd HH:mm:ss", 5, 0);
			
		// The read label is always shown here, whatever isRead was passed in.
		txtReadTime.setText(txtDateTime + "  " + getString(R.string.push_read));
		txtContent.setText(content);
		// Overwriting isRead with "N" makes the check below pass, so getData runs on every open.
		isRead = "N";
		
		if( isRead.equalsIgnoreCase("Y") == false ){
			getData();
		}	
	}
	
	
	public void onClick(View v) {
        switch (v.getId()) 
        {
			case R.id.btn_m05i28_back: 
				// The result extras let the list screen relaunch itself for the same hospital.
				Bundle bundle = new Bundle();
				bundle.putString("hospitalID", hospitalID);
				bundle.putString("hospitalName", hospitalName);
				
				Intent intent = new Intent(this, M05_I28_PushNotificaiton_Detail.class);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
		}
	}

	private void getData(){
    	
    	CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M05_I28_PushNotificaiton_Detail.this, "", getString(R.string.loading), true);
    	
        Handler handler = new Handler() {
    	    public void handleMessage(Message msg) {
    	    	// The dialog is dismissed on both paths, and no error message is shown on failure.
    	    	if (myWebServices.strErrorID.equals("")==false) {
    				myDialog.dismiss();
    				return;
    			}
    	    	myDialog.dismiss();
    	    }
        };

		new Thread() {
			public void run()
			{
				// Status "1" is sent for this one notification ID, while the list screen uses "2"
				// for deletion.
				pushData = myWebServices.setNotificationRead(hospitalID, spDeviceID, notificationID, "1");
				Log.v("Web Service", "WS25 Finished");
			
				handler.sendEmptyMessage(0);
			}
		}.start();		
	}
	
}
