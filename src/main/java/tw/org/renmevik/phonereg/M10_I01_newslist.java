/*
 * Shows a news screen whose title depends on the news type, then calls CNews.getNews on a worker
 * thread while an indeterminate progress dialog is up. When the fetch returns, the worker posts an
 * empty message to a Handler on the UI thread. The Handler dismisses the dialog and reads CNews's
 * static error ID and message to decide whether to show an error dialog. onDestroy nulls the
 * dialog so a late message does nothing.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import tw.org.renmevik.phonereg.dataclass.CNews;

//最新消息
public class M10_I01_newslist extends Activity  {

	private ProgressDialog myDialog;
	private String hospitalID;
	private String hospitalName;
	private String newsType;
	CNews myNewsList[];     

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m10_i01_news);
		Bundle myExtras = getIntent().getExtras();
		hospitalID=myExtras.getString("hospital");	
		hospitalName=myExtras.getString("hospitalName");
		newsType =myExtras.getString("newsType");
		TextView title = (TextView)findViewById(R.id.txt_m10i01_title);
		// Only the exact string "2" picks the second title; any other type falls back to the
		// default news title.
		if(newsType.equals("2"))
			title.setText(getResources().getString(R.string.news2));
		else
			title.setText(getResources().getString(R.string.news));
		getData();	
	}
	
	
	private void getData(){
		
		// Kept in a field so both the Handler and onDestroy can dismiss it.
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		// Built during onCreate on the main thread, so handleMessage runs on the UI thread, where
		// dialogs may be touched.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// A null dialog means onDestroy already ran, so the message is dropped instead of
				// touching a closed screen.
				if (myDialog == null) return;
				//判斷有沒有錯誤訊息
				if (!CNews.strErrorID.equals(""))
				{
					myDialog.dismiss();
					AlertDialog.Builder SNote=new AlertDialog.Builder(M10_I01_newslist.this);
					CCommon.showErrorMessage(getApplicationContext(),  CNews.strErrorID, CNews.strErrMsg, SNote);
				}
				else 
				{
					myDialog.dismiss();

				}
			}
		};
		
		Thread td1 = new Thread(){
			public void run(){
				// getNews blocks this worker; its error state is read from CNews statics, so the
				// message must be sent only after it returns.
				CNews.getNews(hospitalID,newsType);
				handler.sendEmptyMessage(0);
			}
		};
		td1.start();				
		
	}

	@Override
	protected void onDestroy() {
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		super.onDestroy();
	}

}
