/*
 * Shows a hospital's main menu. The chosen hospital comes from saved preferences, the menu rows
 * come from the bundled info_0.xml, and a tapped row opens an image, page or static-data screen
 * according to its type. hospitalID and hospitalName are filled by getHospitalInfo in onCreate and
 * again in onResume, and they are passed to the screens the activity opens. mylist is built once
 * by loadListData and read by goNext, so a row's position is also its index in mylist. On create,
 * when the stored next-check day has arrived, a background task reads the version from the Play
 * Store page; if it is newer, doUpdate offers to update or to be reminded five days later.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;

import tw.org.renmevik.phonereg.M05.M05_I00_RegRec;

import tw.org.renmevik.phonereg.M00.M00_I00_About;

import tw.org.renmevik.phonereg.M00.M00_I02_MySetting;

import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;

import tw.org.renmevik.phonereg.M06.M06_I00_UserList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class M01_I03_Hospital_Main extends Activity implements View.OnClickListener {
	private Button btnHospitalInfo;
	private Button btnHospitalTraffic;
	private Button btnMenu;
	private ListView mylistview;
	private SimpleAdapter adapter;
	/**
	 * Resolved by getHospitalInfo; CStaticData receives it under the key "hospitalID", while the
	 * other feature screens receive it as "hospital".
	 */
	private String hospitalID;
	private String hospitalName;
	/**
	 * Set to this activity instance in onCreate and reachable from other classes through the
	 * static field.
	 */
	public static Context mainContext;
	/**
	 * Holds one map per element under the XML root, keyed by property tag name; list rows and
	 * their positions follow this list's order.
	 */
	private ArrayList<HashMap<String,String>> mylist;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_i03_hospital_main);
		mainContext=this;
		btnMenu=(Button) this.findViewById(R.id.btn_m01i03_menu);
        btnMenu.setOnClickListener(this);
        // Resolves the hospital first so its ID and name are ready for any screen opened from this
        // one.
        getHospitalInfo();
        
        mylistview =(ListView)this.findViewById(R.id.lst_main_data);
        
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index, which is also the index into mylist because the
				// adapter is backed by that list.
				goNext(position);
			}        	
        });
        //取得 info_0.xml 的資料內容顯示在畫面上
		loadListData();
		
		// Holds the installed versionName that the store page is compared against; it is left
		// empty when the package lookup fails.
		String version;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version=packageInfo.versionName;
			}catch (PackageManager.NameNotFoundException e){
				version="";
				e.printStackTrace();
		}
		
		// 檢查是否向 google play 商店尋求更新
		SharedPreferences setting = getSharedPreferences("Check", 0);
		// The default "19000101" sorts before any real day, so a fresh install always runs the
		// check.
		String next_check = setting.getString("NextCheck", "19000101");
		
		// 取得當下日期
		SimpleDateFormat formater=new SimpleDateFormat("yyyyMMdd");
		String nDate=formater.format(new Date(System.currentTimeMillis()));
		
		// 日期字串轉換為數字, 方便進行大小比較.
		int iNextCheck=Integer.valueOf(next_check);
		int iNowDate=Integer.valueOf(nDate);
		Log.v("value1",String.valueOf(iNextCheck));
		Log.v("value2",String.valueOf(iNowDate));
		// NextCheck only moves forward when the user picks the remind-later button in doUpdate;
		// otherwise every launch on or after it checks again.
		if(iNowDate>=iNextCheck){
		
			// The fetch runs off the UI thread; the resulting dialog is shown back on it from
			// onPostExecute.
			new CheckVersionAsyncTask(this,version).execute("https://play.google.com/store/apps/details?id=tw.org.renmevik.phonereg&hl=zh_TW");
		}
			
		
	}

	/**
	 * Parses info_0.xml from the class-path resources with DOM into mylist, then binds the list
	 * view so each row shows its map's "display" value in txtListItem. Whitespace text between
	 * elements is skipped by the ELEMENT_NODE checks, so only element children become entries or
	 * properties.
	 */
	private void loadListData() {
		InputStream inputStream= M01_I03_Hospital_Main.class.getClassLoader().getResourceAsStream("info_0.xml");
		try {
			javax.xml.parsers.DocumentBuilderFactory builderFactory =javax.xml.parsers.DocumentBuilderFactory.newInstance();
			javax.xml.parsers.DocumentBuilder parser = builderFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = parser.parse(inputStream);
			org.w3c.dom.Element root =doc.getDocumentElement();
			NodeList items = root.getChildNodes();
			mylist = new ArrayList<HashMap<String,String>>();
			for(int i=0;i<items.getLength();i++){
				Node xItem = items.item(i);
				if(xItem.getNodeType()==Node.ELEMENT_NODE){
					NodeList propertyNode =xItem.getChildNodes();
					HashMap<String,String> map = new HashMap<String,String>();
					for(int j=0;j<propertyNode.getLength();j++){
						Node xPropertyNode = propertyNode.item(j);
						if(xPropertyNode.getNodeType()==Node.ELEMENT_NODE){
								String nodeName=xPropertyNode.getNodeName();
								// Takes the text of the property's first child node, so a property
								// element must hold text directly; for example,
								// <display>Guide</display> stores "Guide" under "display". A
								// repeated tag within one entry keeps its last value.
								String nodeValue=xPropertyNode.getChildNodes().item(0).getNodeValue();
								map.put(nodeName,nodeValue);
						}
					}
					mylist.add(map);
				}
							
			}
		}catch(Exception e){
			
		}
		
		// The stream is closed after the parse attempt whether or not parsing threw.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		adapter = new SimpleAdapter(this,
				mylist,R.layout.list_items_deluxe,
				new String[] {"display"}, 
				new int[] {R.id.txtListItem});
        mylistview.setAdapter(adapter);
	}	
	/**
	 * Chooses by the entry's "type". P opens CImageViewer with item as the image file. H passes
	 * item as URL with no image and isURL "N". W passes item as URL with isURL "Y". L opens
	 * CStaticData at level 2. Any other type opens nothing. Each entry needs a "type" key, because
	 * equals is called on its value.
	 */
	private void goNext(int position){
		HashMap<String,String> selected =mylist.get(position);
		if(selected.get("type").equals("P")){
		Bundle bundle=new Bundle();
		bundle.putString("isURL", "N");
		bundle.putString("title", selected.get("display"));
		bundle.putString("imageFile", selected.get("item"));
		Intent i=new Intent(M01_I03_Hospital_Main.this,CImageViewer.class);
		i.putExtras(bundle);
		startActivity(i);
		}
		if(selected.get("type").equals("H")){
			Bundle bundle=new Bundle();
			bundle.putString("isURL", "N");
			bundle.putString("title", selected.get("display"));
			bundle.putString("URL",selected.get("item"));
			bundle.putString("imageFile","");
			Intent i=new Intent(M01_I03_Hospital_Main.this,CImageViewer.class);
			i.putExtras(bundle);
			startActivity(i);
		}
		if(selected.get("type").equals("W")){
			Bundle bundle=new Bundle();
			bundle.putString("isURL", "Y");
			bundle.putString("title", selected.get("display"));
			bundle.putString("URL",selected.get("item"));
			
			Intent i=new Intent(M01_I03_Hospital_Main.this,CImageViewer.class);
			i.putExtras(bundle);
			startActivity(i);
		}
		if(selected.get("type").equals("L")){
		Bundle bundle=new Bundle();
		bundle.putString("hospitalID", hospitalID);
		bundle.putString("hospitalName", hospitalName);
		bundle.putString("title", selected.get("display"));
		bundle.putString("type", "info");
		bundle.putInt("iLevel1", 2);
		bundle.putInt("iLevel", 2);
		// This is the row's position in mylist, so reordering info_0.xml changes which index
		// CStaticData receives.
		bundle.putInt("iLevel2", position);
		Intent i=new Intent(M01_I03_Hospital_Main.this,CStaticData.class);
		i.putExtras(bundle);
		startActivity(i);
		}
	}
	public void onDestroy(){
		super.onDestroy();
		// Ends the whole process when this activity is destroyed, not just the activity.
		System.exit(0);
	}	
	public void onResume(){
		super.onResume();
	  	// Re-reads the saved hospital each time the screen returns to the front, so a hospitalID
	  	// saved while another screen was showing is used by the next navigation.
	  	getHospitalInfo();
	}
	
	public void onClick(View v){
		v.getId();
	}
	private void toNotices(){
		Bundle bundle=new Bundle();
		Intent intent=new Intent(M01_I03_Hospital_Main.this,M00_I03_Notices.class);
		// The notices screen receives the default notice text from resources as "Message".
		bundle.putString("Message", getResources().getString(R.string.notice_default));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private void toSetting(){
		Bundle bundle =new Bundle();
		Intent intent=new Intent(M01_I03_Hospital_Main.this,M00_I02_MySetting.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private void toAbout(){
				
		Intent intent=new Intent(M01_I03_Hospital_Main.this,M00_I00_About.class);
		startActivity(intent);
	}
	private void SymptiomClick() {
		// When haveInternet reports no connection, CCommon shows "Err02" and nothing is opened.
		// The same guard precedes btnRegQuery, btnRegisterClick and btnHospitalCallClick, but not
		// btnQryNotices.
		if(!CCommon.haveInternet(this.getApplicationContext())){
    		AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
			CCommon.showErrorMessage(this.getApplicationContext(), "Err02", "", alertDialog);	
    		return;
    	}
		Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent=new Intent(this,M09_I11_Symption_Query.class);
        intent.putExtras(bundle);
        startActivity(intent);
		
	}
	private void btnQryNotices(){
		Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent=new Intent(this,M05_I00_RegRec.class);
        intent.putExtras(bundle);
        startActivity(intent);
		
	}
    private void btnRegQuery(){
    	if(!CCommon.haveInternet(this.getApplicationContext())){
    		AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
			CCommon.showErrorMessage(this.getApplicationContext(), "Err02", "", alertDialog);	
    		return;
    	}
        Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent=new Intent(this,M04_i07_Reg_Query.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    private void btnRegisterClick(){
    	if(!CCommon.haveInternet(this.getApplicationContext())){
    		AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
			CCommon.showErrorMessage(this.getApplicationContext(), "Err02", "", alertDialog);	
    		return;
    	}
        Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent=new Intent(this,M03_I06_Reg_Dept_List.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void DoctInfoClick(){
    }
    private void btnHospitalInfoClick(){
    	Bundle bundle=new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("type", "info");
        // CStaticData shows this button's label as its title. Here "type" is "info", while
        // btnHospitalTrafficClick sends "traffic"; both use iLevel 1.
        bundle.putString("title", btnHospitalInfo.getText().toString());
        bundle.putInt("iLevel", 1);
        Intent intent=new Intent(this,CStaticData.class);
        intent.putExtras(bundle);
        startActivity(intent);
    	
    }
    
    private void btnHospitalTrafficClick(){
    	Bundle bundle=new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("type", "traffic");
        bundle.putString("title", btnHospitalTraffic.getText().toString());
        bundle.putInt("iLevel", 1);
        Intent intent=new Intent(this,CStaticData.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void btnHospitalCallClick(){
    	if(!CCommon.haveInternet(this.getApplicationContext())){
    		AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
			CCommon.showErrorMessage(this.getApplicationContext(), "Err02", "", alertDialog);	
    		return;
    	}
        Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent intent=new Intent(this,M06_I00_UserList.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Asks for confirmation before calling strNum. ACTION_CALL places the call directly instead of
     * opening the dialer, and Android allows this only when the app holds the CALL_PHONE
     * permission. Cancel just closes the dialog.
     */
    private void callPhone(final String strNum){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
        alertDialog.setTitle(getResources().getString(R.string.callTel));
        alertDialog.setMessage(strNum);
        alertDialog.setPositiveButton(getResources().getString(R.string.call),
        new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int which ){
        		Intent intent= new Intent(); 
             	intent.setAction(Intent.ACTION_CALL);	// 撥號.
             	intent.setData(Uri.parse("tel:"+strNum));
             	startActivity(intent);
		}});
        alertDialog.setNegativeButton(R.string.cancel,
      	new DialogInterface.OnClickListener(){
      	public void onClick( DialogInterface dialog, int which ){
      		
      }});
        alertDialog.create();
        alertDialog.show();
    }
	
	
	/**
	 * Reads hospitalID from USERDATA and falls back to index 4 of hospital_id when it is missing
	 * or empty. The name comes from the same index in hospital_name, so the two arrays must stay
	 * index-aligned. If no ID matches, hospitalName keeps its previous value; with duplicate IDs,
	 * the last match wins.
	 */
	private void getHospitalInfo(){
		hospitalID="";
		SharedPreferences setting = getSharedPreferences("USERDATA", 0);
    	hospitalID=setting.getString("hospitalID", "");
    	if(hospitalID==null||hospitalID.equals("")){
    		String[] hosID = getResources().getStringArray( R.array.hospital_id );
    		hospitalID=hosID!=null?hosID[4]:"3";
    	}
    	
    	String[] hosID = getResources().getStringArray( R.array.hospital_id );
    	String[] hosName = getResources().getStringArray( R.array.hospital_name );
    	
    	for(int i=0;i<hosID.length;i++){
    		if(hospitalID.equals(hosID[i])){
    			hospitalName=hosName[i];
    		}
    	}
	}
	
	/**
	 * Fetches the store page passed as params[0] and reports whether it lists a version newer than
	 * oldVersion. currentVersion is set in doInBackground and read in onPostExecute, which
	 * AsyncTask runs on the UI thread after the background work completes.
	 */
	public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {
		
		String oldVersion;
		String currentVersion;
		Context context;
		public CheckVersionAsyncTask(Context context,String oldVersion){
			this.context=context;
			this.oldVersion=oldVersion;
		}
		
		@Override
		protected Boolean doInBackground(String...params){
			// 要回傳是否須要更新.
			boolean needsUpdate=false;
			
			String localVersion = oldVersion;
			
			String targetUrl = params[0];
			
			HttpPost httpRequest =new  HttpPost(targetUrl);
			
			// The client is closed in the finally block, even when execute throws.
			AndroidHttpClient httpClient =AndroidHttpClient.newInstance("android");
			BufferedReader reader=null;
			
				try{
					HttpResponse httpResponse =httpClient.execute(httpRequest);
			
					// 使用BufferedReader物件讀取HttpResponse的内容
					reader=new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));				
					String line="";
					// 使用Pattern物件定義正規表示式
					String serverVersionText = "";
					// Captures the digits and dots that follow the quoted "softwareVersion" and
					// any non-word characters; for example, the text "softwareVersion": 2.1.0
					// gives group 1 as "2.1.0". Each matching line overwrites currentVersion, so
					// the last match on the page is the one used.
					Pattern p = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");
					// 使用迴圈逐行讀取Web伺服器所回應的資料
					while( (line=reader.readLine() ) !=null){
						Matcher m =p.matcher(line);
						if(m.find()){
							Log.v("ids","ver.: "+m.group(1));
							currentVersion=m.group(1);
						}
						serverVersionText  += line;
					}
					// Versions are compared part by part as numbers (a part's leading digits). An
					// update is offered only
					// when the version read from the page sorts after the installed one. If the
					// page had no match, currentVersion stays null and nothing is offered. If
					// versionName could not be read, localVersion is "", so any found version
					// counts as newer.
					if (currentVersion != null && CCommonAPI.compareVersionNumbers(currentVersion, localVersion)>0){
						needsUpdate=true;
					} 
						
					Log.v("ids",serverVersionText);
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
				Log.v("ids","close reader");
					try{
						if (reader != null) {
							reader.close();
						}
					}catch(IOException e){
						e.printStackTrace();
					}
					httpClient.close();
				}
		return needsUpdate;
		}
		@Override
		protected void onPostExecute(Boolean needsUpdate){
			super.onPostExecute(needsUpdate);
			if(needsUpdate){
				Log.v("須更新","須更新");
				// Passes the version read from the page so the dialog can show it to the user.
				doUpdate(this.currentVersion);
			}
		}
	}
	
	public void doUpdate(String newVersion){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(M01_I03_Hospital_Main.this);
        //設定標題
        alertDialog.setTitle("有新版本");      
        //設定訊息
        alertDialog.setMessage("已有新版本 "+newVersion+" ,請更新.");       
        alertDialog.setNeutralButton("更新",
        new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int which ){
				try {
				    String myPackageName = getApplicationContext().getPackageName();
				    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName));
				    startActivity(i);

				} catch (ActivityNotFoundException e) {
				    String myPackageName = getApplicationContext().getPackageName();
				    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + myPackageName));
				    startActivity(i);
				}
				}});
		alertDialog.setNegativeButton("下次提醒",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which ){
						//設定日期
						SimpleDateFormat formater=new SimpleDateFormat("yyyyMMdd");
						String sDate=formater.format(new Date(System.currentTimeMillis()));
						// 取得原日期
						Calendar c =Calendar.getInstance();
						try{
						// Formatting and then parsing drops the time of day, leaving a plain
						// calendar day to add to.
						c.setTime(formater.parse(sDate));
						}catch(ParseException e){
							e.printStackTrace();
						}
						// 加5天
						c.add(Calendar.DATE, 5);
						// 日期短字串
						String nextCheck=formater.format(c.getTime());
						// 寫入Preference
						SharedPreferences setting = getSharedPreferences("Check", 0);
						SharedPreferences.Editor sharedata=setting.edit();
						sharedata.putString("NextCheck", nextCheck);
						// commit writes synchronously, so NextCheck is already stored before any
						// later launch reads it in onCreate.
						sharedata.commit();
		}});
		alertDialog.show();
	}
	
}
