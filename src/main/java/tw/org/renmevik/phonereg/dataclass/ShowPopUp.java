/*
 * Dialog-style activity that shows one notification text with a single OK button and updates a
 * shared NotifyCount preference as each pop-up ends. onCreate picks the text from the intent
 * extras, or leaves at once for CgmhActivity when the count is not positive. onDestroy adjusts the
 * count whenever the activity finishes.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

public class ShowPopUp extends Activity implements OnClickListener
{
	private Intent mIntent;
	Button ok;            // 宣告按鈕
	TextView txtContent;
	boolean click=true;

	private boolean isDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		this.setTitle(getString(R.string.NotiItem));
		setContentView(R.layout.popup_view);

		ok =(Button) findViewById(R.id.popOkB);  // 取得按鈕
		ok.setOnClickListener(this);      // 設定指定物件的監聽器

		txtContent = (TextView)findViewById(R.id.popup_content);

		mIntent = getIntent();
		Bundle extras = mIntent.getExtras();

		String Content = extras.getString("content");
		Integer bb=mIntent.getFlags();
		bb=Integer.parseInt("34100000",16);


		// A count of zero or less bounces to CgmhActivity before any text is set; finish() then
		// runs onDestroy, which calls setNotifyCountInit because the count is still not positive.
		if(SharedPreferencesHelper.getInstance(ShowPopUp.this, "Notify").getNotifyCount("NotifyCount")<=0){//防呆
			Intent intent = new Intent(ShowPopUp.this, CgmhActivity.class);
			intent.setFlags(0x44000000);
			startActivity(intent);
			finish();
			return;
		}



		// The content extra is the default. A non-empty pid replaces it with msg; otherwise a
		// non-empty push_message replaces it and retitles the window.
		if( extras.getString("pid")!=null && !extras.getString("pid").isEmpty()){
			Content = extras.getString("msg");
		}
		else if (extras.get("push_message") != null && !"".equals(extras.get("push_message"))){
			this.setTitle(getString(R.string.PushNotification));
			Content = extras.getString("push_message");
		}

		txtContent.setText(Content);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{

		super.onNewIntent(intent);

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(SharedPreferencesHelper.getInstance(ShowPopUp.this, "Notify").getNotifyCount("NotifyCount")<=0){
			SharedPreferencesHelper.getInstance(ShowPopUp.this, "Notify").setNotifyCountInit("NotifyCount");
			return;
		}
		SharedPreferencesHelper.getInstance(ShowPopUp.this, "Notify").setNotifyCount("NotifyCount",-1);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	public void onClick(View v)
	{
		finish();
	}
}
