/*
 * Lets the patient add a prescription bag by scanning its QR code. The scan button starts a
 * scanner, onActivityResult receives the decoded text, procQRCode takes the outpatient number out
 * of it, and getWSDrugs fetches that bag's drugs from a web service on a worker thread. A Handler
 * created on the UI thread then checks the reply and does one of three things: rejects the bag,
 * saves its drugs to the SQLite database held by CM23I01_Main and schedules notifications, or
 * shows a message. onCreate must load hospitalID and the patient setting before any scan, because
 * the worker thread reads both.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Date;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23Base;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CWS180_Drugs;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;

public class CM23I03_DrugNew extends CM23Base {

	private String hospitalID = "";
	private String hospitalName = "";
	private CPatSetting myPatSetting;
	private ArrayList<CWS180_Drugs> alDrugs;	//	藥袋
	private ProgressDialog myDialog;
	/**
	 * Request code whose result carries either a KEY_BACK flag or an error message; every other
	 * request code is treated as a scanner result.
	 */
	private static final int result_Error = 123; // 系統錯誤

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m23i03_activity_drugnew);
		// 病患個人資料
		String idnumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();
		// Loaded before any scan can run, because getWSDrugs and the save step both use its
		// IDNUMBER.
		myPatSetting = CPatSetting.getPtSetting(idnumber);
		CCommonAPI.DLog("myPatSetting", myPatSetting.IDNUMBER);
		getBundleData();	//初始化Activity所需的Data
		initUI();	//UI Components初始化
	}

	private void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() {
		}.getClass().getName() + "."
				+ new Object() {
		}.getClass().getEnclosingMethod().getName());
		final Bundle bundle = getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
	}
	private void initUI() {
		//掃描OPDNO及HisID按鈕action
		Button myBtn = (Button) findViewById(R.id.btn_m23i03_sacn);
		myBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CCommon.Scan.ScanQR(CM23I03_DrugNew.this);
			}
		});
		
		//回上頁
		myBtn = (Button) findViewById(R.id.btn_m23i03_back);
		myBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored entirely, including a cancelled scan.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case result_Error://系統錯誤
					if(intent != null && intent.getExtras()!=null)
					{
						Bundle myBundle01 = intent.getExtras();
						// KEY_BACK passes RESULT_OK up to this activity's caller and closes it, so
						// a back request unwinds the chain of screens.
						if(myBundle01.getBoolean("KEY_BACK"))
						{
							setResult(RESULT_OK);
							finish();
						}
						else 
						{
							String errMsg = myBundle01.getString("errMsg");
							final AlertDialog.Builder adbErr = new AlertDialog.Builder(this);
							CCommon.showErrorMessage(getApplicationContext(),"ErrUser", errMsg, adbErr);
						}
					}
					break;
				default:
					//取得解碼後的結果
					IntentResult result= IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
					if(intent==null){
						super.onActivityResult(requestCode, resultCode, intent);
					}
					else if(result != null){
						CCommonAPI.DLog("@@@@", "onActivityResult="+result.getContents());
						procQRCode(result.getContents());
					}
					break;
			}
		}
	}
	private void procQRCode(String str)
	{
		if(str.contains("https://www.hospital.example/tw/Services/DrugSearch")) { // 藥單QRCODE
			// Drops any text before the fixed prefix so the split below sees the prefix as field
			// zero; for text "abc<prefix>|A1|x" the number used is "A1".
			String qrdata=str.substring(str.indexOf("https://www.hospital.example/tw/Services/DrugSearch"));
			CCommonAPI.DLog("TEST", qrdata);
			// The OPDNO is the field after the first "|"; text with none is passed over.
			String[] qrtext = qrdata.split("\\|");
			if(qrtext.length < 2) {
				CCommonAPI.DLog("TEST", "FAIL");
				return;
			}
			CCommonAPI.DLog("TEST", qrtext[1]);
			getWSDrugs(qrtext[1]);
		} else { // 非藥單QRCODE
			CCommonAPI.DLog("TEST", "FAIL");
		}

	}
	private void getWSDrugs(final String OPDNO) {
		// A new instance is created for each scan; the handler reads strErrorID and strErrMsg from
		// this same instance after the worker thread has filled them.
		final CWS180_Drugs myWebServices = new CWS180_Drugs();
		//get dialog
		myDialog = ProgressDialog.show(this, "", 
				getString(R.string.loading), true);
		// A no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage can dismiss the progress dialog and show dialogs.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				// An empty error ID means the call succeeded and alDrugs holds the bag's drugs.
				if(myWebServices.strErrorID.equals(""))
				{
					Boolean expired = false, notAllow = false;
					for(int i=0;i<alDrugs.size();i++) {
						CWS180_Drugs myDrug = alDrugs.get(i);
						// 結束日期加一天晚於現在=TRUE
						if(CM23DrugAlert.addHoursToJavaUtilDate(CM23DrugAlert.yyyyMMdd2Date(myDrug.endate), 24).compareTo(new Date()) > 0)
							expired = true;
						// A single drug with any of these frequency codes rejects the whole bag,
						// and this check wins over the date check below.
						if(myDrug.frq.equals("PRN")||myDrug.frq.equals("IRRE")||myDrug.frq.equals("QXH")||myDrug.frq.equals("BIW")||myDrug.frq.equals("TIW")) {
							notAllow = true;
						}

					}
					if(notAllow) {
						CCommonAPI.showMessageDlg(CM23I03_DrugNew.this,"", "抱歉你的處方內容不適用用藥提醒系統，我們在努力改善中");
						return;
					}
					if(expired) {
						// Writes into the database held statically by CM23I01_Main, then rebuilds
						// this patient's reminders before closing the screen.
						CM23Drugs.newDB_DRUGALERT_DRUGS(myPatSetting.IDNUMBER, alDrugs, CM23I01_Main.mSQLite);
						CM23DrugAlert.doNotificationProc(CM23I03_DrugNew.this, myPatSetting.IDNUMBER);
						finish();
					}
					else {
						CCommonAPI.showMessageDlg(CM23I03_DrugNew.this,"", "此藥袋已過期");
					}
				}
				else
				{
					CCommonAPI.showMessageDlg(CM23I03_DrugNew.this,"", myWebServices.strErrMsg);
				}
			}
		};
		Thread myThread = new Thread()
		{
			public void run()
			{
				// Runs off the UI thread; alDrugs is assigned before the message is sent, so the
				// handler sees the filled list.
				alDrugs= myWebServices.getWS180(hospitalID, myPatSetting.IDNUMBER, "2", OPDNO);
				uiHandler.sendEmptyMessage(0);
			}
		};
		myThread.start();
	}
	public void onClickScanQR() {
	}
}
