/*
 * Shows and saves the user's settings: the linked hospital plus auto-save and auto-notify flags in
 * the USERDATA preferences. It also offers a calendar switch and a button that wipes every
 * registration record from the SQLCipher user database. onCreate reads the incoming hospital
 * extras and the stored preferences, fills the spinner from the shared
 * CM999I01_MainMenu.theHospitalsAll list, and selects the stored hospital by id. saveData maps the
 * spinner position back to an id, writes all three preferences and returns RESULT_OK with KEY_BACK
 * set. A FinishActivity broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package tw.org.renmevik.phonereg.M00;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I02_FunctionSequence;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.myfamily.view.ActivityFamilyList;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M00_I02_MySetting extends Activity
{
	/**
	 * This is the same preferences file the first-run wizard writes, using the same hospitalID and
	 * regAutoSave keys.
	 */
	public static final String USER_SETTING = "USERDATA";
	public static final String AUTO_SAVE = "regAutoSave";
	/**
	 * Extra set to true on the result intent once the settings are saved.
	 */
	public static final String KEY_BACK = "KEY_BACK";
	private Button btnSave;
	private Spinner cmbHospital;   
	private ToggleButton btnAutoSave;
	private ToggleButton btnAutoNotices;
	private ToggleButton btnCalendarSetting;

	/**
	 * Parallel arrays built from theHospitalsAll: index i holds the name shown in spinner row i
	 * and that hospital's id.
	 */
	private String[] strHoipitalName;
	private String[] strHoipitalID;
	
	/**
	 * Stored hospital id; it picks the first spinner row and is used to restore the selection
	 * after another hospital's app is opened.
	 */
	private String shospital;
	private String sAutoSave;
	private String sAutoNotify;
	private String hospitalName;
	private String hospitalID;
	
	private SQLiteDatabase db;

	private Button btnDeleteallData;
	private Button btnMenuSetting;
	private Button btnPushSetting;
	
	FinishActivity fActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m00_i02_my_setting);
		
		Bundle b = getIntent().getExtras();
		// These two extras are only forwarded to the push setting screen in goPushSetting.
		hospitalID = b.getString("hospital");
		hospitalName = b.getString("hospitalName");
		
		db = null; 	    	
		MyKey kk = MyKey.getInstance(M00_I02_MySetting.this);
		String key = kk.key;
		// The SQLCipher database is opened with the key held by MyKey; deleteDataReal runs against
		// it.
		db = MyDB.getInstance(key, this).userDB;
		
		SharedPreferences mSetting = null;

		mSetting = getSharedPreferences(USER_SETTING, 0);
				
		shospital = mSetting.getString("hospitalID","");
		// With no stored hospital, this falls back to an entry of the hospital_id resource array,
		// or to 3 if that array is null.
		if(shospital == null || shospital.equals("") ){
			String[] hdHospital = getResources().getStringArray(R.array.hospital_id);
		    if( hdHospital != null ) shospital =  hdHospital[4];
		    else {
		    	shospital = "3";
		    }
			
		}	
		// When the keys are absent, auto-save defaults to off and auto-notify to on.
		sAutoSave = mSetting.getString(AUTO_SAVE, "N");
		sAutoNotify = mSetting.getString("AutoNotify", "Y");
		
		cmbHospital = (Spinner) findViewById(R.id.cmb_m0oi02_hospitalArea);
		cmbHospital.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Hospitals with their own app: open it (or its store page) and restore the saved selection
				if(!CM999I01_MainMenu.theHospitalsAll.get(position).AppPackage.equals("")){
					// Launches the hospital's own app if it is installed; otherwise opens its Play
					// Store details page through CCommonAPI.openURLinChrome.
					if(CCommon.detectAppInstalled(M00_I02_MySetting.this, CM999I01_MainMenu.theHospitalsAll.get(position).AppPackage)){
						Intent i = getPackageManager().getLaunchIntentForPackage(CM999I01_MainMenu.theHospitalsAll.get(position).AppPackage);
						startActivity(i);
					} else {
						String url = "https://play.google.com/store/apps/details?id=" +  CM999I01_MainMenu.theHospitalsAll.get(position).AppPackage;  
						CCommonAPI.openURLinChrome(CgmhActivity.getContext(), url);
					} 
					// Puts the spinner back on the stored hospital so that it stays the selected
					// choice; if several ids match, the last match wins.
					for (int i1 = 0, n = strHoipitalID.length; i1 < n; i1++) {	
						if (shospital.equals(strHoipitalID[i1])) {
				          	cmbHospital.setSelection(i1);
				        }
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
			
		});
		
		btnAutoSave = (ToggleButton) findViewById(R.id.btn_m00i02_autosave);
		btnAutoNotices = (ToggleButton) findViewById(R.id.btn_m00i02_autonitices);
		
		btnSave = (Button)findViewById(R.id.btn_m00i02_save);
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				saveData();
			}
		});
	
		Button btnBack = (Button)findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				M00_I02_MySetting.this.finish();
			}
		});

		btnDeleteallData = (Button)findViewById(R.id.btn_m00i02_delete_all);
		btnDeleteallData.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				deleteData();
			}
		});
		
		btnMenuSetting = (Button)findViewById(R.id.btn_m00i02_menu_setting);
		btnMenuSetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goMenuSetting();
			}
		});
		
		btnPushSetting = (Button)findViewById(R.id.btn_m00i02_push_setting);
		btnPushSetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The push screen opens at once only if the user already agreed; otherwise the
				// agreement dialog opens it after a positive answer.
				if(!showPushAlert()){
					 goPushSetting();
				}
			}
		});
		
		btnCalendarSetting = (ToggleButton) findViewById(R.id.btn_m00i02_calendarSetting);
		// The initial state comes from ConfigUtils; a click stores the new state both in USERDATA
		// through SharedPreferencesHelper and in ConfigUtils.
		btnCalendarSetting.setChecked(ConfigUtils.getCalendarSetting());
		btnCalendarSetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SharedPreferencesHelper.getInstance(M00_I02_MySetting.this, "USERDATA").setCalendarSetting(btnCalendarSetting.isChecked());
				ConfigUtils.setCalendarSetting(btnCalendarSetting.isChecked());
				if(btnCalendarSetting.isChecked()){
	    		 	CCommonAPI.DLog("Calender", "Request");
	    		 	String[] permissions = new String[] { Manifest.permission.WRITE_CALENDAR, 
											    Manifest.permission.READ_CALENDAR,
											    };
	    		 	// Request code 1 is the value that onRequestPermissionsResult checks.
	    		 	ActivityCompat.requestPermissions(M00_I02_MySetting.this, permissions, 1);
	    		}
			}
		});
		

		TextView txt_m00i00_about_desc_02 = ((TextView)findViewById(R.id.txt_m00i00_about_desc_02));
		// These sections are hidden as soon as the screen opens.
		txt_m00i00_about_desc_02.setVisibility(View.GONE);
		LinearLayout ll_m00i02_menu_setting = (LinearLayout)findViewById(R.id.ll_m00i02_menu_setting);
		ll_m00i02_menu_setting.setVisibility(View.GONE);
		
		TextView txt_m00i02_push_service = ((TextView)findViewById(R.id.txt_m00i02_push_service));
		txt_m00i02_push_service.setVisibility(View.GONE);
		
		LinearLayout ll_m00i02_push_setting = (LinearLayout)findViewById(R.id.ll_m00i02_push_setting);
		ll_m00i02_push_setting.setVisibility(View.GONE);
		
		// Spinner rows follow the order of theHospitalsAll, so a spinner position indexes both
		// arrays.
		strHoipitalName = new String[CM999I01_MainMenu.theHospitalsAll.size()];
		strHoipitalID = new String[CM999I01_MainMenu.theHospitalsAll.size()];
		for (int j=0;j<CM999I01_MainMenu.theHospitalsAll.size();j++)
		{			
			CHospitals hospitals;
			hospitals = CM999I01_MainMenu.theHospitalsAll.get(j);
			strHoipitalID[j] = hospitals.hospital_id;
			strHoipitalName[j] = hospitals.hospital_name;
		}
		  	
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,R.layout.spinner_style, strHoipitalName );

		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbHospital.setPrompt(getResources().getString(R.string.PleaseSelectLinkedHospital));
		cmbHospital.setAdapter(mAdapter);
		// Selects the row whose id equals the stored one; with no match, the spinner keeps its
		// first row.
		for (int i = 0, n = strHoipitalID.length; i < n; i++) {	
			if (shospital.equals(strHoipitalID[i])) {
	          	cmbHospital.setSelection(i);
	        }
		}
		
		// Only Y switches a toggle on; any other value leaves it as the layout sets it.
		if(sAutoSave.equals("Y"))
			btnAutoSave.setChecked(true);
		if(sAutoNotify.equals("Y"))
			btnAutoNotices.setChecked(true);
		
		fActivity = new FinishActivity(this,this);
		// Listens for the FINISH_ACTIVITY broadcast; onDestroy must unregister it.
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        fActivity.unregistBroad();
    }
	
	@Override
	public void onResume(){
	     super.onResume();
	     
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if(requestCode ==1){
	    	// Only the first result is checked, and a grant is only logged.
	    	if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	    		CCommonAPI.DLog("Calender", "PP");
	    	}
	     }
	}
	
	// Returns true when the push agreement dialog had to be shown first
	private boolean showPushAlert(){
		// The agreement is kept in its own AgreePush preferences file, so once it is set the
		// dialog is skipped on later taps.
		SharedPreferencesHelper shP = SharedPreferencesHelper.getInstance(M00_I02_MySetting.this, "AgreePush");
		if(!shP.getAgreePush()){
			DialogHelper dH = new DialogHelper(this);
			dH.creatForPushAgree(R.string.push_agree, R.string.push_agree_content, new DialogInterface.OnClickListener() 
		    {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesHelper shP = SharedPreferencesHelper.getInstance(M00_I02_MySetting.this, "AgreePush");
			  			// Stores the agreement before opening the push screen, so the dialog does
			  			// not appear again.
			  			shP.setAgreePush();
			  			goPushSetting();
					}
		    }, new DialogInterface.OnClickListener() 
		    {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		    });
			
			return true;
		
		} else {
			  return false;
		}
		
	}
	
	private void goMenuSetting(){
		
		// Opens the function sequence screen without extras.
		Intent intent = new Intent(M00_I02_MySetting.this, CM999I02_FunctionSequence.class);
		
		startActivity(intent);	
	}
	
	private void goPushSetting(){
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);
    	
    	// Forwards the hospital extras received in onCreate.
    	Intent intent = new Intent(M00_I02_MySetting.this, ActivityFamilyList.class);

		intent.putExtras(bundle);
		startActivity(intent);	
	
	}
	
	private void deleteData(){
		
		DialogInterface.OnClickListener onClickPositive=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDataReal();
			}
		};
		DialogInterface.OnClickListener onClickNegative=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// Nothing is deleted until the user confirms; cancel just closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(M00_I02_MySetting.this).setMessage(getResources().getString(R.string.RegRecAllDeleteMessage)).setPositiveButton(getResources().getString(R.string.sure), onClickPositive).setNegativeButton(R.string.cancel, onClickNegative);
		builder.create();
		builder.show();
		
	}
	
	private void deleteDataReal(){
		// Removes every row of REG_RECORD because there is no WHERE clause; no other table is
		// touched here.
		db.execSQL("DELETE FROM REG_RECORD ");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(M00_I02_MySetting.this);
		
		dialog.setTitle("\u5b8c\u6210");
		dialog.setMessage("\u624b\u6a5f\u8cc7\u6599\u5df2\u522a\u9664");
		dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

		    }
    	});
	
		dialog.create();
		dialog.show();
		
	}
	
	private void saveData(){
		SharedPreferences mSetting = null;

		// The arrays are rebuilt from theHospitalsAll so the spinner position maps onto the list
		// as it is now.
		strHoipitalName = new String[CM999I01_MainMenu.theHospitalsAll.size() ];
		strHoipitalID = new String[CM999I01_MainMenu.theHospitalsAll.size() ];
		for (int j=0;j<CM999I01_MainMenu.theHospitalsAll.size();j++)
		{ 
			CHospitals hospitals = CM999I01_MainMenu.theHospitalsAll.get(j);
			strHoipitalID[j] = hospitals.hospital_id;
			strHoipitalName[j] = hospitals.hospital_name;
		}
		
		mSetting = getSharedPreferences(USER_SETTING, 0);
		SharedPreferences.Editor editor = mSetting.edit();

		String strAutoSave = btnAutoSave.isChecked()?"Y":"N";
		String strAutoNices = btnAutoNotices.isChecked()?"Y":"N";
		
		// Example: spinner row 2 saves strHoipitalID[2]. These keys match the ones read in
		// onCreate, and regAutoSave is the same string as AUTO_SAVE.
		editor.putString("hospitalID", strHoipitalID[cmbHospital.getSelectedItemPosition()]);
		editor.putString("regAutoSave", strAutoSave);
		editor.putString("AutoNotify", strAutoNices);
		// commit writes synchronously, before the result is set and the screen closes.
		editor.commit();		
		
		Intent intent=new Intent();
		// KEY_BACK set to true together with RESULT_OK tells the calling activity that the
		// settings were saved.
		intent.putExtra(KEY_BACK, true);
        setResult(RESULT_OK, intent);
        finish();
	}
}
