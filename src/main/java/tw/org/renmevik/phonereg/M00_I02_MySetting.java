/*
 * Shows and edits the user's settings: linked hospital, auto-save, auto-notify and calendar sync,
 * with buttons for push settings and deleting every registration record. onCreate reads the saved
 * values from the USERDATA preferences file, the same one the first-run guide writes, and shows
 * them in a spinner and toggles. Hospital, auto-save and auto-notify are written only when
 * saveData runs; it then returns RESULT_OK with KEY_BACK to the caller and finishes. The calendar
 * toggle instead takes effect at once. The hospital ID and name received as extras are used only
 * to forward them to the push-account screen.
 */
package tw.org.renmevik.phonereg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M00_I02_MySetting extends Activity implements View.OnClickListener
{
	private SQLiteDatabase db;
    /**
     * Preference file and key names shared with the first-run screen, which writes "hospitalID"
     * and "regAutoSave" to the same file.
     */
    public static final String USER_SETTING = "USERDATA";
    public static final String AUTO_SAVE = "regAutoSave";
    public static final String KEY_BACK = "KEY_BACK";
	private String sAutoSave;
	private String sAutoNotify;
	private String shospital;
	private Spinner cmbHospital;
	private ToggleButton btnAutoSave;
	private ToggleButton btnAutoNotices;
	private ToggleButton btnCalendarSetting;
	private Button btnSave;
	private Button btnMenuSetting;
	private Button btnDeleteallData;
	private Button btnPushSetting;
	private String hospitalID;   
	private String hospitalName;
    private String[] strHoipitalID;
    private String[] strHoipitalName;
	FinishActivity fActivity;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m00_i02_my_setting);
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced without a check, so callers must start this activity with a
        // bundle.
        hospitalID=extras.getString("hospital");
        hospitalName=extras.getString("hospitalName");
		// Registration records are deleted through this SQLCipher database handle, opened with the
		// key MyKey supplies for this context.
		db = MyDB.getInstance(MyKey.getInstance(this).key,this).userDB;
		SharedPreferences mySp=getSharedPreferences(USER_SETTING, 0);
		shospital=mySp.getString("hospitalID","");
		// With no saved hospital, the fifth entry of the hospital_id array becomes the default, so
		// that array needs at least five entries.
		if(shospital==null || shospital.equals(""))
		{
			String [] asList = getResources().getStringArray(R.array.hospital_id); 
			shospital = asList==null?"3":asList[4];
		}
		// Defaults differ: auto-save is off and auto-notify is on when the user has never saved
		// settings.
		sAutoSave=mySp.getString("regAutoSave","N");
		sAutoNotify=mySp.getString("AutoNotify","Y");
		cmbHospital=(Spinner) findViewById(R.id.cmb_m0oi02_hospitalArea);
		btnAutoSave=(ToggleButton) findViewById(R.id.btn_m00i02_autosave);
		btnAutoNotices=(ToggleButton) findViewById(R.id.btn_m00i02_autonitices);
		btnSave=(Button) findViewById(R.id.btn_m00i02_save);
        btnSave.setOnClickListener(this);
        Button btnBack=(Button)findViewById(R.id.btn_activity_back);
        btnBack.setOnClickListener(this);
        
        btnDeleteallData=(Button) findViewById(R.id.btn_m00i02_delete_all);
        btnDeleteallData.setOnClickListener(this);
        
        btnMenuSetting=(Button) findViewById(R.id.btn_m00i02_menu_setting);
        btnMenuSetting.setOnClickListener(this);
        
        btnPushSetting=(Button) findViewById(R.id.btn_m00i02_push_setting);
        btnPushSetting.setOnClickListener(this);
        
        btnCalendarSetting = (ToggleButton) findViewById(R.id.btn_m00i02_calendarSetting);
        btnCalendarSetting.setChecked(ConfigUtils.getCalendarSetting());
        btnCalendarSetting.setOnClickListener(this);

        ((TextView)findViewById(R.id.txt_m00i00_about_desc_02)).setVisibility(View.GONE);
        
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_m00i02_menu_setting);
        ll.setVisibility(View.GONE);
        
        
		strHoipitalID=getResources().getStringArray(R.array.hospital_id);
		strHoipitalName=getResources().getStringArray(R.array.hospital_name);
		// The spinner shows names while saveData maps the selected position back into
		// strHoipitalID, so the two arrays must match index for index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, strHoipitalName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbHospital.setPrompt(getResources().getString(R.string.PleaseSelectLinkedHospital));
		cmbHospital.setAdapter(adapter);
		// The loop does not stop at a match, so with duplicate IDs the last match wins; with no
		// match the spinner stays on its first entry.
		for(int i=0;i<strHoipitalID.length;i++)
		{
			if(shospital.equals(strHoipitalID[i]))
				cmbHospital.setSelection(i);
		}
		// Toggles are only switched on here, so any value other than "Y" leaves them in their
		// layout default state.
		if(sAutoSave.equals("Y"))
			btnAutoSave.setChecked(true);
		if(sAutoNotify.equals("Y"))
			btnAutoNotices.setChecked(true);
		fActivity = new FinishActivity(this, this);
		// Registers for the FINISH_ACTIVITY broadcast; the receiver is released in onDestroy, so
		// the two calls must stay paired.
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		fActivity.unregistBroad();
    }
	@Override
    public void onResume()
    {
		super.onResume();
    }
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_m00i02_save:
				saveData();
				break;
			case R.id.btn_activity_back:
				finish();
				break;
			case R.id.btn_m00i02_delete_all:
				deleteData();
				break;
			case R.id.btn_m00i02_menu_setting:
				goMenuSetting();
				break;
			case R.id.btn_m00i02_push_setting:
			    if(!showPushAlert())
			        goPushSetting();
			    break;
			case R.id.btn_m00i02_calendarSetting:
                // The setting is written through SharedPreferencesHelper and also set on
                // ConfigUtils, which onCreate reads to restore the toggle. Unlike the other
                // options, it does not wait for the save button.
                SharedPreferencesHelper.getInstance(this,USER_SETTING).setCalendarSetting(btnCalendarSetting.isChecked());
                ConfigUtils.setCalendarSetting(btnCalendarSetting.isChecked());
                // Calendar permissions are requested only when the toggle is switched on. Both
                // are asked for in one request with request code 1.
                if(btnCalendarSetting.isChecked())
                {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.READ_CALENDAR}, 1);
                }

            // The calendar case has no break, so it falls through to default, which only breaks.
            default:
				break;
		}
	}
	
	private boolean showPushAlert(){
	    // Returns true when the consent dialog was shown, which tells onClick not to open push
	    // settings itself. Agreeing stores the consent and then opens them; after that this
	    // returns false and the screen opens directly.
	    boolean noAgree = !SharedPreferencesHelper.getInstance(this, "AgreePush").getAgreePush();
	    if(noAgree){
	        new DialogHelper(this).creatForPushAgree(R.string.push_agree, R.string.push_agree_content, 
	                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferencesHelper.getInstance(M00_I02_MySetting.this, "AgreePush").setAgreePush();
                    goPushSetting();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
	        return true;
	    }
	    return false;
	}
	private void goMenuSetting()
	{
        Intent intent = new Intent(M00_I02_MySetting.this, M00_I04_Menu_Setting.class);
        startActivity(intent);
		
	}
	private void goPushSetting()
	{
	    Bundle bundle=new Bundle();
        // Forwards the hospital extras this activity received, not the spinner's current choice.
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent mCe= new Intent(this,M00_I05_PushAccount.class);
        mCe.putExtras(bundle);
        startActivity(mCe);
	}
    private void deleteData()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(M00_I02_MySetting.this);
        builder.setMessage(getResources().getString(R.string.RegRecAllDeleteMessage));
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener()                                                                                                                                   
                {                                                                              
                            @Override                                                         
                            public void onClick(DialogInterface dialog, int which) 
                            {                                      
                            	// Rows are deleted only after the user confirms; the cancel button
                            	// just closes the dialog.
                            	deleteDataReal();
                            }
                        });
        builder.setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener()
                {
                            public void onClick(DialogInterface dialog, int which) 
                            {                          
                            }
                        });
        builder.create();
        builder.show();       
    }
    private void deleteDataReal()
	{
		// With no WHERE clause, every row of REG_RECORD is removed, and no confirmation is asked
		// here because deleteData already did that.
		String sSql="DELETE FROM REG_RECORD ";
		db.execSQL(sSql);
        AlertDialog.Builder builder = new AlertDialog.Builder(M00_I02_MySetting.this);
        builder.setTitle("完成");
        builder.setMessage("手機資料已刪除");
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener()                                                                                                                                   
                {                                                                              
                            @Override                                                         
                            public void onClick(DialogInterface dialog, int which) 
                            {                                      

                            }
                        });
        builder.create();
        builder.show();       
    }
	private void saveData()
	{
		// The arrays are reloaded from resources before indexing. If the third name is selected,
		// position 2 stores hospital_id[2] as "hospitalID".
		strHoipitalID=getResources().getStringArray(R.array.hospital_id);
		strHoipitalName=getResources().getStringArray(R.array.hospital_name);
		SharedPreferences mySp;
		SharedPreferences.Editor editor;
		mySp=getSharedPreferences(USER_SETTING, 0);
		editor=mySp.edit();
		editor.putString("hospitalID", strHoipitalID[cmbHospital.getSelectedItemPosition()]);
		editor.putString(AUTO_SAVE, btnAutoSave.isChecked()?"Y":"N");
		editor.putString("AutoNotify", btnAutoNotices.isChecked()?"Y":"N");
		editor.commit();
		Intent mIntent = new Intent();  
		// KEY_BACK set to true with RESULT_OK lets the starting activity know the settings were
		// saved and not abandoned through the back button.
		mIntent.putExtra(KEY_BACK, true);  
		M00_I02_MySetting.this.setResult(RESULT_OK, mIntent);  
		M00_I02_MySetting.this.finish();
	}
}
