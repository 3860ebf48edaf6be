/*
 * Lists the family members saved in the local database. Tapping one either opens a follow-up query
 * screen or returns that person's identity to the caller. Flag_Query from the intent chooses the
 * title, whether the bottom bar shows, and what a tap does: 2 opens the surgery list, 3 to 5
 * return a result and finish, and any other value opens the registration query list. The list is
 * rebuilt from the database on every onResume. Results from launched screens come back under
 * reg_query_result and are shown as a dialog.
 */
package tw.org.renmevik.phonereg.M04_RegQuery;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCommon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M12.M12_I01_Query_Surgery;
import tw.org.renmevik.phonereg.M12.M12_I02_Surgery_List;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M04_I08_Reg_Query_User extends Activity implements View.OnClickListener{
	
	private Button btnBack;
	private ListView lstUser;
    /**
     * Row maps backing the adapter, keyed IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and NAME_DISPLAY.
     */
    private ArrayList<HashMap<String, String>> mylist;
	private SimpleAdapter adapter;
	private Button btnInputIDNum;
	FinishActivity fActivity;
	
    /**
     * The same request code is used for both screens launched with startActivityForResult.
     */
    private static final int reg_query_result = 24;
	//醫院資訊
	private String hospitalID="";
	private String hospitalName="";
	
	/**
	 * This default is overwritten in onCreate; Bundle.getInt returns 0 for a missing key, and 0
	 * falls to the default branch in goQuery.
	 */
	private int Flag_Query = 1; //一般查詢 
	private TextView layoutTitle;
	
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m04_i08_query_reg_user);
        
        Bundle bundle=this.getIntent().getExtras();
        // The incoming key is "hospital", while goQuery passes the same value on as "hospitalID".
        hospitalID=bundle.getString("hospital");
        hospitalName=bundle.getString("hospitalName");
        Flag_Query=bundle.getInt("Flag_Query");
        
		lstUser=(ListView) this.findViewById(R.id.lst_m04i08_user);
		layoutTitle = (TextView)findViewById(R.id.txtCallListTitle);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.l_m04i08_bottom);
		
		// Cases 3 to 5 hide the bottom layout and set their own title; 1 and unlisted values keep
		// the layout's title.
		switch (Flag_Query) {
		case 2:
			layoutTitle.setText(R.string.Surgery_Title);
			break;
		case 3:
			LinearLayout bottomLayout2 = (LinearLayout)findViewById(R.id.l_m04i08_bottom);
			bottomLayout2.setVisibility(View.GONE);
			layoutTitle.setText("門診陪同就醫");
			break;
		case 4:
			bottomLayout2 = (LinearLayout)findViewById(R.id.l_m04i08_bottom);
			bottomLayout2.setVisibility(View.GONE);
			layoutTitle.setText("陪病及訪客登記輸入");
			break;
		case 5:
			bottomLayout2 = (LinearLayout)findViewById(R.id.l_m04i08_bottom);
			bottomLayout2.setVisibility(View.GONE);
			layoutTitle.setText(R.string.wheel_chair_rent);
			break;

		}
		
		lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
				// The clicked row map is looked up in mylist, so a filtered list still resolves to
				// the right entry. HashMap equality means identical rows resolve to the first of
				// them.
				goQuery(mylist.indexOf(parent.getItemAtPosition(position)));
			}});
		
		btnBack=(Button) this.findViewById(R.id.btn_activity_back);
        btnBack.setOnClickListener(this);
        
        btnInputIDNum = (Button) this.findViewById(R.id.btn_m04i08_IDNumber);
        btnInputIDNum.setOnClickListener(this);
        
        fActivity=new FinishActivity(this,this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }
    
    /**
     * Reloading here picks up family entries added or changed while another screen was on top.
     */
    protected void onResume() {
		super.onResume();
        //重新資料
		getData();
	}

    protected void onDestroy()
    {
     super.onDestroy();
     //解除關閉程序廣播
     fActivity.unregistBroad();
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_activity_back:
			this.finish();
			break;
		case R.id.btn_m04i08_IDNumber:
			gotoIDNumber();
			break;
		}
	}
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above it
	 * are removed.
	 */
	private void gotoIDNumber(){
		Bundle myBundle=new Bundle();
		//使用者輸入完身分證字號及出生日期後將參數傳至下一頁使用
		myBundle.putString("hospital", hospitalID);
		myBundle.putString("hospitalName", hospitalName);
		Intent intent;
		if(Flag_Query==2)
		    intent=new Intent(this,M12_I01_Query_Surgery.class);
		else
			intent=new Intent(this,M04_i07_Reg_Query.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //窗口不重開 返回至原窗口
		intent.putExtras(myBundle);
		startActivity(intent);
	}
	private void goQuery(int pos){
		HashMap<String, String> item=mylist.get(pos);
		Bundle myBundle = new Bundle();
		myBundle.putString("hospitalID", hospitalID);
		myBundle.putString("hospitalName", hospitalName);
		String[] idTypes_id = this.getResources().getStringArray(R.array.idTypes_id);
		// IDTYPE is stored as an index into idTypes_id; for example "0" selects the first code. It
		// must be numeric and within range.
		myBundle.putString("IDType", idTypes_id[Integer.valueOf(item.get("IDTYPE").toString()).intValue()]);	    
		// A null or empty ID is passed on as "".
		myBundle.putString("IDNumber", item.get("IDNUMBER") != null && !item.get("IDNUMBER").equals("") ? item.get("IDNUMBER") : "");
		myBundle.putString("Birthday", item.get("BIRTHDAY").toString());
		myBundle.putString("USERNAME", item.get("USERNAME"));
		
		Intent intent=new Intent();
		if(Flag_Query==2)
		{
			// The surgery list receives the hospital ID under both "hospital" and "hospitalID".
			myBundle.putString("hospital", hospitalID);
			intent=new Intent(this,M12_I02_Surgery_List.class);
		    intent.putExtras(myBundle);
		    startActivityForResult(intent, reg_query_result);
		}
		else if(Flag_Query==3)
		{
			// Cases 3 to 5 add the chosen identity to this activity's own launching intent and
			// return it. The caller therefore gets its original extras plus these. Case 3 also
			// sends Birthday and IsPass "N"; cases 4 and 5 do not send Birthday.
			getIntent().putExtra("IDType", idTypes_id[Integer.valueOf(item.get("IDTYPE").toString()).intValue()]);
			getIntent().putExtra("IDNumber", item.get("IDNUMBER") != null && !item.get("IDNUMBER").equals("") ? item.get("IDNUMBER") : "");	
			getIntent().putExtra("Birthday", item.get("BIRTHDAY").toString()); 
			getIntent().putExtra("USERNAME", item.get("USERNAME"));
			
			Log.d("USERNAME", item.get("USERNAME"));
			getIntent().putExtra("IsPass", "N");
			
	    	//回傳資料回前一頁
			setResult(RESULT_OK, getIntent());
    		finish();
		}
		else if(Flag_Query==4)
		{
			getIntent().putExtra("IDType", idTypes_id[Integer.parseInt(item.get("IDTYPE"))]);
			getIntent().putExtra("IDNumber", item.get("IDNUMBER") != null && !item.get("IDNUMBER").equals("") ? item.get("IDNUMBER") : "");	
			getIntent().putExtra("USERNAME", item.get("USERNAME"));
			
	    	//回傳資料回前一頁
			setResult(RESULT_OK, getIntent());
    		finish();
		}
		else if(Flag_Query==5)
		{
			//租借輪椅
			getIntent().putExtra("IDType", idTypes_id[Integer.parseInt(item.get("IDTYPE"))]);
			getIntent().putExtra("IDNumber", item.get("IDNUMBER") != null && !item.get("IDNUMBER").equals("") ? item.get("IDNUMBER") : "");	
			getIntent().putExtra("USERNAME", item.get("USERNAME"));
			
	    	//回傳資料回前一頁
			setResult(RESULT_OK, getIntent());
    		finish();
		}
		else
		{
		    // Reached for Flag_Query 1, 0 or any value other than 2 to 5.
		    intent=new Intent(this,M04_i24_Reg_Query_List.class);
		    intent.putExtras(myBundle);
		    startActivityForResult(intent, reg_query_result);
		}
	}
	
	private void getData() {
		// The cursor may be null or empty, in which case mylist stays empty and the list shows no
		// rows.
		Cursor myUser = DataBaseHelper.getMyFamilyAllData(this);
		mylist = new ArrayList<HashMap<String, String>>();
		//可能會出現空值的狀況
		if (myUser != null && myUser.moveToFirst()) {
			for (int i = 0; i < myUser.getCount(); i++) {
				
				HashMap<String, String> item = new HashMap<String, String>();
				
				item.put("IDTYPE", myUser.getString(myUser.getColumnIndex(FamilyTableColumn.IDTYPE.getName())));
				item.put("BIRTHDAY", myUser.getString(myUser.getColumnIndex(FamilyTableColumn.BIRTHDAY.getName())));
				String idType = myUser.getString(myUser.getColumnIndex(FamilyTableColumn.IDTYPE.getName()));
				String pid= null;
				// IDTYPE "0" takes the patient number column and any other value takes the ID
				// column. The chosen pid feeds both IDNUMBER and the display suffix.
				if ("0".equals(idType)) {
					// 護照
					pid = myUser.getString(myUser.getColumnIndex(FamilyTableColumn.PATIENT_NUMBER.getName()));
				} else {
					// 身分證
					pid = myUser.getString(myUser.getColumnIndex(FamilyTableColumn.ID.getName()));
				}
				item.put("IDNUMBER", pid);
				item.put("USERNAME", myUser.getString(myUser.getColumnIndex(FamilyTableColumn.NAME.getName())));
				// A row with no name, or named with the FirstTimeReg text, shows that text plus
				// the first five ID characters. For example, "A123456789" gives FirstTimeReg +
				// "A1234...". An ID shorter than five characters is shown whole.
				if (!myUser.getString(myUser.getColumnIndex(FamilyTableColumn.NAME.getName())).toString().equals("")			//如果有填名字
						&& !myUser.getString(myUser.getColumnIndex(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg))){		//而且此使用者不是首次註冊
					item.put("NAME_DISPLAY", myUser.getString(myUser.getColumnIndex(FamilyTableColumn.NAME.getName())));
				}else{
					//無名字或為首次註冊時，顯示首次註冊字樣加上證號前五碼
					item.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + pid.substring(0,Math.min(5, pid.length())) + "...");
				}
				mylist.add(item);
				myUser.moveToNext();
				
			}
			
		}
		// The cursor is closed whether or not it had rows.
		if (myUser != null) {
			myUser.close();
		}
		// Only NAME_DISPLAY is bound, into txtListItem of list_items.
		adapter=new SimpleAdapter(this,
                mylist,
                R.layout.list_items,
                new String[] {"NAME_DISPLAY"},
                new int[] {R.id.txtListItem});
		
        lstUser.setAdapter(adapter);
        lstUser.setTextFilterEnabled(true);
        
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case reg_query_result:
    		// Only RESULT_OK shows a dialog; other result codes are ignored.
    		if(resultCode==RESULT_OK)
    		{
    			Bundle myBundle=data.getExtras();
    			
    			String iErrMsg = "";
    			if (myBundle != null) {
    				iErrMsg = myBundle.getString("errMsg");
    			}
    			// An empty errMsg falls back to the message CCommon.showErrorMessage2 builds for
    			// "Err01".
    			if (!"".equals(iErrMsg)) {
    				new DialogHelper(M04_I08_Reg_Query_User.this).creat(iErrMsg);
    			}else{
    				new DialogHelper(M04_I08_Reg_Query_User.this).creat(CCommon.showErrorMessage2(M04_I08_Reg_Query_User.this, "Err01", ""));
    			}
    		}
    	    break;
    	}
    }
}
