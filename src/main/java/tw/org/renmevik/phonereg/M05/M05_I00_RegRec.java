/*
 * Shows a patient's saved registration records from the encrypted local database and lets the user
 * delete them, register again from one, or check in by scanning a QR code. onCreate reads the
 * patient's identity from the intent extras, binds the buttons and opens the database. It then
 * asks a web service on a worker thread whether the patient is limited, and only when the patient
 * is not limited does the main-thread handler load the records into the list. Deletions are only
 * staged: rows move from myRegRecList into myRegRecListDelete, and the SQL deletes run only when
 * Save calls toNormalMode. A row's check-in button records which identity to use before scanning,
 * and onActivityResult later reads those fields through checkIn.
 */
package tw.org.renmevik.phonereg.M05;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;
import tw.org.renmevik.phonereg.M05.BaseClass.CRegRec;
import tw.org.renmevik.phonereg.M05.WebServices.CWS11_03_LimitPatientInfo;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.M15.F_M15;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

/**
 * All top-bar buttons share this activity as their click listener, and onClick tells them apart by
 * view id.
 */
public class M05_I00_RegRec extends Activity implements View.OnClickListener{

	/**
	 * btnEdit on one side and btnSave plus btnDeletaAll on the other are shown alternately,
	 * depending on whether the list is in edit mode.
	 */
	private Button btnToNorices;
	private Button btnBack;
	private Button btnEdit;
	private Button btnDeletaAll;
	/**
	 * 是否為編輯模式
	 */
	private boolean bEditMode;
	/**
	 * 儲存掛號紀錄的陣列
	 */
	private CRegRec[] myRegRecList; 
	/**
	 * 儲存要刪除的掛號紀錄資料陣列
	 */
	private CRegRec[] myRegRecListDelete; 
	
	/**
	 * 儲存暫時的掛號紀錄資料陣列
	 */
	private CRegRec[] myRegRecListTemp;
	/**
	 * Each load or staged delete gives the list a new MyAdapter rather than notifying the old one,
	 * so the rows are rebuilt from the current myRegRecList.
	 */
	private ListView myListView;
	private Button btnSave;
	
	/**
	 * hospital and hospitalName are only passed on to the notices screen. The four patient fields
	 * below feed both the limit query and the record query.
	 */
	private String hospital;
	private String patNumber = "";
	private String idNumber = "";
	private String idType = "";
	private String birthday = "";
	/**
	 * Set in initData. onCreate runs initData before getWSLimitPatient, so the database is ready
	 * when the handler loads records.
	 */
	private SQLiteDatabase db;
	private String hospitalName;
	
	/**
	 * Request code for the registration screen. onActivityResult uses it to tell that result apart
	 * from a scan result.
	 */
	private static final int REQUEST_OPDLIST_NONE = 90;
	
	//選到要 check-in 的 ID & 生日
	private String  selectedID;
	/**
	 * With selectedID, these are filled by a row's check-in button before scanning starts. The
	 * scan result does not say which row it came from, so checkIn reads the identity from here.
	 */
	private String  selectedIDType;
	private String  selectedBirthday;
	/**
	 * Shown while the limit query runs, and set back to null once the handler dismisses it.
	 */
	protected AlertDialog loadingDialog;
	
	/**
	 * Registers for the FINISH_ACTIVITY broadcast in onCreate and unregisters in onDestroy, so the
	 * registration does not outlive the activity.
	 */
	FinishActivity fActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m05_i00_reg_rec);
		
		// Order matters: the limit query uses the extras, its handler touches btnEdit, and it
		// reads the database, so all three steps must come first.
		getBundleData();//取得bundle資料
		initUI();
		initData();
		getWSLimitPatient();
		
		fActivity = new FinishActivity(this,this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
	}

	
	/**
	 * 設定此人目前是否被limit
	 */
	private ArrayList<String>  alLimit;
	/**
	 * The no-argument Handler binds to the main thread's looper, so handleMessage runs on the UI
	 * thread. The worker thread assigns alLimit before sending the message, and the handler only
	 * reads it afterwards.
	 */
	private void getWSLimitPatient(){
		loadingDialog = CCommonAPI.showLoadingDialog(this , getLayoutInflater() , "");
		loadingDialog.show();
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				CCommonAPI.dismissLoadingDialog(loadingDialog);
				loadingDialog = null;
				// A non-empty static error message from the web service class means the query
				// failed. The dialog is shown and no records are loaded.
				if (!CWS11_03_LimitPatientInfo.strErrMsg.equals("")) {
					CCommonAPI.showMessageDlgAndBack(M05_I00_RegRec.this, "", CWS11_03_LimitPatientInfo.strErrMsg);
					return ;
				} 
				// A first entry of "Y" marks the patient as limited. The records are then never
				// loaded and the list gets no adapter; Edit is hidden, as edit mode would load them.
				// An empty list, or any other first value, loads normally.
				if (alLimit.size() >0){
					if (alLimit.get(0).equals("Y")){
						btnEdit.setVisibility(android.view.View.INVISIBLE);
						return ; 
					}
				}
				
				getLocalDBData(idType, idNumber, patNumber);
			}
		} ;
		
		Thread thread = new Thread(){
			@Override
			public void run(){
				// The hospital id comes from the main menu's current hospital, not from the
				// hospitalID extra.
				alLimit  = CWS11_03_LimitPatientInfo.getPatientLimitInfo( CM999I01_MainMenu.theHospitalNow.hospital_id, patNumber, idNumber, idType, birthday);
				handler.sendEmptyMessage(0);
			}
		}; 
		thread.start();
	}
	
	/**
	 * 初始化個人某類型資料
	 */
	private void initData(){
		// Both staging arrays start empty, so the first deleteRecReal appends to a length-0 array.
		db = null;
		db = MyDB.getInstance(MyKey.getInstance(this).key , this).userDB;
		myRegRecListDelete = new CRegRec[0];
		myRegRecListTemp = new CRegRec[0];
	}
	
	/**
	 * 取得前頁傳入的資料
	 */
	private void getBundleData(){
		// Bundle.getString returns null for an absent key, which replaces the "" defaults. The
		// launching intent must carry extras.
		Bundle bundle = this.getIntent().getExtras();
		this.hospital = bundle.getString("hospitalID");
		this.hospitalName = bundle.getString("hospitalName");
		this.patNumber = bundle.getString("patNumber");
		this.idNumber = bundle.getString("idNumber");
		this.idType = bundle.getString("idType");
		this.birthday = bundle.getString("birthday");
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		btnToNorices = (Button)findViewById(R.id.btn_m05i00_tonotices);
		btnToNorices.setOnClickListener(this);
		btnBack = (Button)findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(this);
		btnEdit =(Button) findViewById(R.id.btn_m05i00_edit);
		btnEdit.setOnClickListener(this);

		btnSave =(Button) findViewById(R.id.btn_m05i00_save);
		btnSave.setOnClickListener(this);
		btnDeletaAll = (Button) findViewById(R.id.btn_m05i00_delete_all);
		btnDeletaAll.setOnClickListener(this);
		
		myListView =(ListView) findViewById(R.id.lst_m05i00_reg_rec);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fActivity.unregistBroad();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_m05i00_tonotices){
			this.toNotices();
			return;
		}
		if (v.getId() == R.id.btn_activity_back){
			this.finish();
			return;
		}
		if (v.getId() == R.id.btn_m05i00_edit){
			this.toEditMode();
			return;
		}
		// Save is how staged deletions reach the database, through toNormalMode.
		if (v.getId() == R.id.btn_m05i00_save){
			this.toNormalMode();
			return;
		}
		if (v.getId() == R.id.btn_m05i00_delete_all){
			this.deleteAllRec();
		}
	}
	/**
	 * 自資料庫中取得資料到陣列並設定listview
	 * @param idType
	 * @param idNumber
	 * @param patNumber
	 */
	private void getLocalDBData(String idType,String idNumber,String patNumber){
		CCommonAPI.DLog("M05I00RegRec", "getLocalDBData");
		// Reset first, so a query that returns no rows shows an empty list instead of the previous
		// records.
		myRegRecList = new CRegRec[0];
		
		// A row matches on either the patient number or the ID number, newest REC_DATETIME first.
		// String.valueOf binds a null field as the text "null".
		String sql="select * from REG_RECORD WHERE PATNUMBER=? OR IDNAMBER=? ";
		String sqlOrdered = sql + " ORDER BY REC_DATETIME DESC ";
		
		Cursor c= db.rawQuery(sqlOrdered, new String[]{String.valueOf(patNumber), String.valueOf(idNumber)});		
		// moveToFirst is false when there are no rows, and the list stays empty. Otherwise the
		// loop reads one row per index and advances with moveToNext.
		if ((c!= null) && c.moveToFirst()){
			myRegRecList = new CRegRec[c.getCount()];
			for (int i = 0;i< c.getCount();i ++){
				CRegRec oneRegRecList = new CRegRec();
				
				oneRegRecList.DEPTCODE = c.getString(c.getColumnIndexOrThrow("DEPTCODE"));
				oneRegRecList.BIRTHDAY = c.getString(c.getColumnIndexOrThrow("BIRTHDAY"));
				oneRegRecList.DATE = c.getString(c.getColumnIndexOrThrow("DATE"));
				oneRegRecList.DEPTNAME = c.getString(c.getColumnIndexOrThrow("DEPTNAME"));
				oneRegRecList.DOCTOR = c.getString(c.getColumnIndexOrThrow("DOCTOR"));
				oneRegRecList.DOCTORID = c.getString(c.getColumnIndexOrThrow("DOCTORID"));
				oneRegRecList.IDNAMBER = c.getString(c.getColumnIndexOrThrow("IDNAMBER"));
				oneRegRecList.OPDTIMEID = c.getString(c.getColumnIndexOrThrow("OPDTIMEID"));
				oneRegRecList.PASSWORD = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
				oneRegRecList.USERNAME = c.getString(c.getColumnIndexOrThrow("USERNAME"));
				oneRegRecList.IDTYPE = c.getString(c.getColumnIndexOrThrow("IDTYPE"));
				oneRegRecList.DEPTCODE_QRY = c.getString(c.getColumnIndexOrThrow("DEPTCODE_QRY"));
				oneRegRecList.patNumber = c.getString(c.getColumnIndexOrThrow("PATNUMBER"));
				oneRegRecList.isFirst = c.getString(c.getColumnIndexOrThrow("ISFIRST"));
				// HOSPITAL becomes HospitalID. getView and goRegister use it to look up the
				// hospital name, and doRealDelete uses it as a delete key.
				oneRegRecList.HospitalID = c.getString(c.getColumnIndexOrThrow("HOSPITAL"));
				
				
				
				myRegRecList[i] = oneRegRecList;
				CCommonAPI.DLog("IDNAMBER", oneRegRecList.IDNAMBER);
				CCommonAPI.DLog("patNumber", oneRegRecList.patNumber);				
				CCommonAPI.DLog("IDTYPE", oneRegRecList.IDTYPE);
				c.moveToNext();
			}
		}
		if (c != null){
			c.close();
		}
		
		// A fresh adapter makes getView read the newly built myRegRecList and the current
		// bEditMode.
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter (adapter);
	}
	
	/**
	 * 在listview編輯模式與正常模式中轉換
	 */
	private void toNormalMode(){
		// Deletes run before the reload so that the list reflects them. If the user leaves without
		// pressing Save, staged rows stay in the database and show up again on the next visit.
		this.doRealDelete();
		bEditMode = false;
		btnEdit.setVisibility(android.view.View.VISIBLE);
		btnSave.setVisibility(android.view.View.INVISIBLE);
		btnDeletaAll.setVisibility(android.view.View.GONE);
		getLocalDBData(idType,idNumber,patNumber);
	}
	
	/**
	 * 依照myRegRecListDelete 內容刪除DB上之掛號紀錄
	 * myRegRecListDelete當中紀錄之列表需有下列掛號內容:
	 * HOSPITALID , DIVCODE , OPDDATE ,DOCTORID,PID
	 */
	private void doRealDelete(){
		
		// Each staged record removes every row matching its hospital, department code, date,
		// doctor id and IDNAMBER, duplicates included. A failing delete is printed and the loop
		// goes on with the next record.
		for (int i = 0 ; i < this.myRegRecListDelete.length;i++){
			
			String deleteSQL = "DELETE FROM REG_RECORD WHERE " +
								"HOSPITAL=?" +
								" AND DEPTCODE=?" +
								" AND DATE=?" +
								" AND DOCTORID=?" +
								" AND IDNAMBER=? ";
					
			try{
				db.execSQL(deleteSQL, new Object[]{
						String.valueOf(myRegRecListDelete[i].HospitalID),
						String.valueOf(myRegRecListDelete[i].DEPTCODE),
						String.valueOf(myRegRecListDelete[i].DATE),
						String.valueOf(myRegRecListDelete[i].DOCTORID),
						String.valueOf(myRegRecListDelete[i].IDNAMBER)});
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		// Clearing the staging array keeps a later Save from deleting the same records twice.
		myRegRecListDelete = new CRegRec[0];
	}

	/**
	 * Returns the alarmsn of the first Notification row with this regCode, or "" when there is
	 * none.
	 */
	private String getAlarmID(String regCode){
		Cursor c = db.rawQuery("select alarmsn from Notification where "
				+" regCode= '"+regCode+"' ", null);
		if (c != null && c.moveToFirst()){
			
			String alarmID = c.getString(c.getColumnIndexOrThrow("alarmsn"));
			c.close();
			return alarmID;
		}
		else{
			return "";
		}
	}
	/**
	 * 在listview編輯模式與正常模式中轉換
	 */
	private void toEditMode(){
		// Reloads from the database so that the rows are rebuilt with delete buttons instead of
		// register buttons.
		bEditMode = true;
		btnEdit.setVisibility(android.view.View.INVISIBLE);
		btnSave.setVisibility(android.view.View.VISIBLE);
		btnDeletaAll.setVisibility(android.view.View.VISIBLE);
		getLocalDBData(idType,idNumber,patNumber);
	}
	/**
	 * 切換至掛號通知頁面
	 */
	private void toNotices(){
		// The notices screen receives the hospital id under the key "hospital", not "hospitalID".
		Bundle bundle = new Bundle();
		bundle.putString("hospital", this.hospital);
		bundle.putString("hospitalName", this.hospitalName);
		Intent intent = new Intent( M05_I00_RegRec.this , M05_i26_Notices_List.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 刪除某條掛號資料
	 */
	private void deleteRec(final int  position){
		// position is captured as final for the dialog callback. Only the positive button stages
		// the delete; cancel leaves everything unchanged.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.RegRecDeleteMessage));
		builder.setPositiveButton(this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				deleteRecReal(position);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * 將要刪除的掛號紀錄加入要刪除的陣列，並修改列表內容。
	 * @param position
	 */
	private void deleteRecReal(int position){
		//轉存一份 原有要刪除的資料
		this.myRegRecListTemp = this.myRegRecListDelete;
		//設定 要刪除掛號紀錄的陣列 新的長度為原先的長度 + 1
		this.myRegRecListDelete = new CRegRec[this.myRegRecListTemp.length +1];
		// Copies the existing staged records, leaving the new last slot for the row being removed.
		for (int i = 0;i < this.myRegRecListTemp.length;i++){
			this.myRegRecListDelete[i] = this.myRegRecListTemp[i];
		}
		//設定陣列內的最後一筆為要刪的position的掛號紀錄
		this.myRegRecListDelete[this.myRegRecListDelete.length -1] = this.myRegRecList[position];
		// Temp is reused to hold the old list while a copy one shorter is built.
		this.myRegRecListTemp = this.myRegRecList;
		//設定掛號紀錄陣列長度為原長度 -1
		this.myRegRecList = new CRegRec[this.myRegRecList.length -1 ];
		// Every index after the removed one shifts down by one. For example, with four rows and
		// position 1: index 0 goes to 0, index 1 is skipped, index 2 goes to 1 and index 3 goes to
		// 2, giving three rows.
		for (int i = 0;i <this.myRegRecListTemp.length;i++){
			if ( i != position){
				int index = i ; 
				if (i > position){
					index = index -1;
				}
				this.myRegRecList[index] = this.myRegRecListTemp[i];
			}
		}
		//重新設定 Adapter
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter (adapter);
	}
	
	
	
	
	/**
	 * 刪除全部資料
	 */
	private void deleteAllRec(){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.RegRecAllDeleteMessage));
		builder.setPositiveButton(this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface this_dialog, int which) {
				deleteRecAllReal();
			}
			
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * 將全部掛號紀錄放入等待刪除陣列，並將目前的掛號陣列清空。
	 */
	private void deleteRecAllReal(){
		// Appends every shown record after those already staged. For example, 1 staged and 3 shown
		// gives 4 staged, with list indexes 0 to 2 landing at 1 to 3. Nothing touches the database
		// until Save.
		this.myRegRecListTemp = this.myRegRecListDelete;
		this.myRegRecListDelete = new CRegRec[this.myRegRecListTemp.length + this.myRegRecList.length];
		for (int i = 0 ; i < this.myRegRecListTemp.length;i++){
			this.myRegRecListDelete[i] = this.myRegRecListTemp[i];
		}
		for (int i = this.myRegRecListTemp.length ;i < this.myRegRecListTemp.length + this.myRegRecList.length;i++ ){
			this.myRegRecListDelete[i] = this.myRegRecList[i - this.myRegRecListTemp.length];
		}
		this.myRegRecList = new CRegRec[0];
		//設定陣列
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter (adapter);
	}
	
	/**
	 * 進入掛號
	 */
	private void goRegister(int position){
		// The hospital name is found by matching HospitalID against the hospital_id resource array
		// and taking the same index in hospital_name. The last match wins, and with no match the
		// name stays "".
		Bundle bundle = new Bundle();
		String[] hosNo = this.getResources().getStringArray(R.array.hospital_id);
    	String[] hosName = this.getResources().getStringArray(R.array.hospital_name);
    	String theHosName = "";
    	
    	for(int i=0; i<hosNo.length; i++)
    	{
    		if(myRegRecList[position].HospitalID.toString().equals(hosNo[i]))
    		{
    			theHosName = hosName[i];
    		}
    	}
		bundle.putString("hospitalID", myRegRecList[position].HospitalID.toString());
		bundle.putString("hospitalName", theHosName);
		bundle.putString("divID", myRegRecList[position].DEPTCODE );
		bundle.putString("divID_qry",myRegRecList[position].DEPTCODE_QRY);
		bundle.putString("IDType",myRegRecList[position].IDTYPE);
		bundle.putString("divCName", myRegRecList[position].DEPTNAME );
		bundle.putString("doctorCName",  myRegRecList[position].DOCTOR);
		bundle.putString("doctorID", myRegRecList[position].DOCTORID );
		// The "IDNAMBER" key carries the record's patient number, not its IDNAMBER field.
		bundle.putString("IDNAMBER", myRegRecList[position].patNumber);
		bundle.putString("PASSWORD", myRegRecList[position].PASSWORD);
		bundle.putString("BIRTHDAY", myRegRecList[position].BIRTHDAY);
		bundle.putString("USERNAME", myRegRecList[position].USERNAME);
		bundle.putString("isFirst", myRegRecList[position].isFirst);     //第一次掛號欄位
		// Schedule fields are left blank and isQuick is "Y". The result comes back to
		// onActivityResult under REQUEST_OPDLIST_NONE.
		bundle.putString("OPDDate", "");
		bundle.putString("OPDTimeID","" );
		bundle.putString("roomCName", "");
		bundle.putString("roomID", "");
		bundle.putString("memo", "");
		bundle.putString("subDoctorID", "");
		bundle.putString("shis", this.myRegRecList[position].shis);
		bundle.putString("ehis", this.myRegRecList[position].ehis);
		bundle.putString("isQuick", "Y");
		
		
		
  		Intent intent = new Intent( M05_I00_RegRec.this , M03_I16_Reg_Register.class);
  	
  		intent.putExtras(bundle);
  		startActivityForResult(intent, REQUEST_OPDLIST_NONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. ZXing's parseActivityResult returns null when the
		// request code is not its scan request, which sends the registration screen's result down
		// the first branch.
		if (resultCode == RESULT_OK) {
			IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

			if (intentResult == null) {
				// 從掛號頁返回
				if (requestCode == REQUEST_OPDLIST_NONE) {

					Bundle bundle = data.getExtras();
					if (bundle != null) {
						final String errMsg = bundle.getString("errMsg");
						final String divID_qry = bundle.getString("divID_qry");
						final String divCName = bundle.getString("divCName");
						final String hospitalID = bundle.getString("hospitalID");
						// "".equals(null) is false, so a missing extra counts as present. The
						// full-doctor dialog appears unless one of the three values is exactly "".
						if (!"".equals(errMsg) && !"".equals(divID_qry) && !"".equals(divCName)) {
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
							builder.setMessage(getResources().getString(R.string.ductorfull));
							builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									Bundle bundle = new Bundle();
									// The hospital id comes from the returned extras, while
									// hospitalName is this activity's own field.
									bundle.putString("hospital", hospitalID);
									bundle.putString("hospitalName", hospitalName);
									bundle.putString("divID", divID_qry);
									bundle.putString("divCName", divCName);
									bundle.putString("qrCodeUrl", "");
									bundle.putString("fromType", "dept");
									Intent intent = new Intent(M05_I00_RegRec.this, M03_I13_Reg_Doctor_List.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							builder.setNegativeButton(R.string.cancel, null);
							builder.create();
							builder.show();
							return;
						}
					}
				}
				return;
			}

			//掃描成功，將qrcode上的字串進行hidden_code的截取
			String hiddenCode = CCommon.Scan.getHiddenCode(intentResult.getContents());
			String type = CCommon.Scan.getType(intentResult.getContents());

			if (hiddenCode != null && !hiddenCode.equals("")) {
				checkIn(hiddenCode, type);
			} else {
				CCommon.Scan.ShowScanError(this);
			}
		}
	}
	
	//呼叫 DoWS，成功後進到 Check-in 頁面。
	private CCommon.Scan.DoWS doWS;
	/**
	 * doWS is kept in a field so the callback can read its data once the query finishes. Any
	 * exception while setting up the query shows the scan error.
	 */
	private void checkIn(final String hiddenCode,final String type){
		try
		{
			Fragment_Query.QueryCallbackListener qc = new Fragment_Query.QueryCallbackListener() {				
				@Override
				public void onListener() {
					try
					{
						CCommonAPI.DLog("tag", "callback");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void goNextListener(Object mData) {
					if(mData != null)
					{
						// The check-in screen opens only when the callback delivers a Fragment;
						// null or any other value is ignored.
						if ((mData instanceof Fragment))
	    				{
	    					Bundle b = new Bundle();
	    					b.putString("hiddenCode", hiddenCode);
	    					b.putBoolean(M15_I01_Activity.GoCheckInDetail, true);
	    			        
	    					CWSIT01 nowSITData = null;
	    					if (doWS != null) {
	    						nowSITData = doWS.getMyData();
	    					}
	            			// If doWS is somehow null, a null parcelable is passed under P_Data.
	            			b.putParcelable(F_M15.P_Data, nowSITData);	//CWSIT01回傳了，就傳出去
	            			
	    					Intent intent = new Intent(M05_I00_RegRec.this , M15_I01_Activity.class);
	    			    	intent.putExtras(b);
	    					startActivity(intent);  
	    				}
					}
				}
			};
			doWS = new CCommon.Scan.DoWS(this);
			doWS.go(this.selectedID, this.selectedIDType, this.selectedBirthday, hiddenCode , type , qc);
		}
		catch(Exception e)
		{
			CCommon.Scan.ShowScanError(this);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 自訂習慣化之ListView Adapter
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * The adapter reads the activity's myRegRecList on every call instead of holding its own
		 * copy. getItem returns null and getItemId returns 0, so rows act only through their
		 * buttons.
		 */
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			//inflate 通常用来把layout在java code中实例化view
			this.mInflater = LayoutInflater.from(context);
		}

		//返回数据项的数目
		@Override
		public int getCount() {
			//個數
			if (myRegRecList != null) {
				return myRegRecList.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position , View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag. Listeners are set again on
			// every bind so that they capture the current position.
			if (convertView == null) {
				//把控件與layout相互實例化
				convertView = mInflater.inflate(R.layout.m05_i00_reg_rec_item, null);
				holder = new ViewHolder();
				holder.txtDept =
						(TextView) convertView.findViewById(R.id.txt_m05i00dept);
				holder.txtDate =
						(TextView) convertView.findViewById(R.id.txt_m05i00_OPDDate);
				holder.txtDoctor =
						(TextView) convertView.findViewById(R.id.txt_m05i00_doctor);
				holder.btnDelete =
						(Button)convertView.findViewById(R.id.btn_m05i00_delete);
				holder.btnReg =
						(Button)convertView.findViewById(R.id.btn_m05i00_reg);
				holder.btnCheckIn = 
						(Button) convertView.findViewById(R.id.btn_m05i00_check_in);
				holder.txtName =
						(TextView) convertView.findViewById(R.id.txt_m05i00_name);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The record's DATE string is shown in yyyy/MM/dd form through CCommon.dateFormat.
			holder.txtDate.setText(
					CCommon.dateFormat(
							getApplicationContext(), myRegRecList[position].DATE, "yyyy/MM/dd", 99));
			holder.txtDoctor.setText(myRegRecList[position].DOCTOR);
			holder.txtDept.setText(myRegRecList[position].DEPTNAME);
			String s5="";
			String[] hosNo = M05_I00_RegRec.this.getResources().getStringArray(R.array.hospital_id);
	    	String[] hosName = M05_I00_RegRec.this.getResources().getStringArray(R.array.hospital_name);
	    	// Uses the same name lookup as goRegister, with the last match winning and "" when
	    	// nothing matches.
	    	for(int i=0; i<hosNo.length; i++)
	    	{
	    		if(myRegRecList[position].HospitalID.toString().equals(hosNo[i]))
	    		{
	    			s5 = hosName[i];
	    		}
	    	}
			// A blank name, or one equal to the first-time label, shows the label plus the first
			// five characters of IDNAMBER (a shorter one whole).
			if(myRegRecList[position].USERNAME.toString().equals("")||myRegRecList[position].USERNAME.toString().trim().equals(convertView.getResources().getString(R.string.FirstTimeReg)))
			{
				holder.txtName.setText(s5+"("+convertView.getResources().getString(R.string.FirstTimeReg)+myRegRecList[position].IDNAMBER.toString().substring(0, Math.min(5, myRegRecList[position].IDNAMBER.length()))+"...)");
			}
			else
			{
				holder.txtName.setText(s5+"("+myRegRecList[position].USERNAME+")");
			}
			
			try {
				holder.btnCheckIn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// With isFirst "N", check-in uses the patient number with ID type "1". Any
						// other value uses the record's own ID type and number. The birthday is
						// the same either way.
						if(myRegRecList[position].isFirst.equals("N"))
						{
							selectedIDType = "1";
							selectedID = myRegRecList[position].patNumber;
							selectedBirthday = myRegRecList[position].BIRTHDAY;
						}
						else
						{
							selectedIDType = myRegRecList[position].IDTYPE;
							selectedID = myRegRecList[position].IDNAMBER;
							selectedBirthday = myRegRecList[position].BIRTHDAY;
						}
						
						
						// debug 模式下不開相機掃描 QR code，直接使用固定的 hidden code
						if (ConfigUtils.getIsDebug()) {
							checkIn("10D0D346E35D6960BE55839C05DEB0CA982B40E473913DCC73023096D16B463B","0");
						} else {
							CCommon.Scan.ScanQR(M05_I00_RegRec.this);
						}
					}});
		
				// The record's date is passed to setCheckInButton for this row's button. An
				// exception here is printed and the row still renders.
				CCommon.Scan.setCheckInButton(myRegRecList[position].DATE, holder.btnCheckIn);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Edit mode shows the delete button in place of the register button, matching what
			// toEditMode and toNormalMode do to the top bar.
			if (bEditMode){
				holder.btnDelete.setVisibility(android.view.View.VISIBLE);
				holder.btnReg.setVisibility(android.view.View.GONE);
			}else{
				holder.btnDelete.setVisibility(android.view.View.GONE);
				holder.btnReg.setVisibility(android.view.View.VISIBLE);
			}
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteRec(position);
				}
			});
			holder.btnReg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goRegister(position);
				}
				
			});
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so that rebinding a recycled row does not call findViewById
	 * again.
	 */
	public final class ViewHolder {
		TextView txtName;
		TextView txtDate;
		TextView txtDept;
		TextView txtDoctor;
		Button btnDelete;
		Button btnReg;
		Button btnCheckIn;
	}
}
