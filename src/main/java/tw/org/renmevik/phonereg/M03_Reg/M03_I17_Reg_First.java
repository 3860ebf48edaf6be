/*
 * Shows the confirmation step of a first-visit registration: it reads the appointment details from
 * the launching intent, displays them, collects a phone number, a mobile number and an address,
 * and checks a six-digit captcha before it submits. Submission runs the web-service call on a
 * worker thread, then posts to a Handler on the UI thread. That Handler shows an error, shows a
 * failure message, or opens the finished screen with a bundle of query and reply fields. The
 * captcha is rebuilt after layout on every resume, and doReg compares the user's input against it.
 * The self-pay tab adds a confirmation dialog before the same submission.
 */
package tw.org.renmevik.phonereg.M03_Reg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CFirstRegister;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CWS06_RegFirst;
import tw.org.renmevik.phonereg.M03_Reg.CCommon.CM03Base;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class M03_I17_Reg_First extends CM03Base {

	//頁面參數
	private String hospitalID,IDNumber,hospitalName;
	/**
	 * These fields are filled once in onCreate from the intent extras and are read later by
	 * initData and by the worker and handler in doReg.
	 */
	private String divID,divCName;
	private String doctorID,doctorCName,OPDDate,OPDTimeID;
	private String roomCName,roomID,memo;
	private String subDoctorID,subDoctorCName;
	private String IDType,isShowName,birthday;


	private TextView txtConDate,txtConNoon,txtConDoctor,txtConType,txtConDiv,txt_address;
	private Button btndoReg,btnBack;
	private Button btnCancel;
	/**
	 * The worker thread in doReg writes this field before it sends the handler message, so the
	 * handler always reads the reply of the current submission.
	 */
	private CFirstRegister myReg;
	private ProgressDialog myDialog;
	private EditText txtTel,txtCell,txtAddress;
	private String pointID,spointID;
	FinishActivity fActivity;
	/**
	 * Replaced on every reloadCaptcha; doReg compares the user's input with its answer.
	 */
	private Captcha mCaptcha;
	private ImageView image_captcha;
	private EditText ed_captcha;

	/** 費用別，1 為自費 */
	private int typePay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m03_i17_reg_firsttime);
		//取得傳入參數
		Bundle extras = getIntent().getExtras();
		// The screen requires extras; getExtras returns null when there are none, and this line
		// would then throw.
		hospitalID = extras.getString("hospitalID");
		hospitalName = extras.getString("hospitalName");
		divID = extras.getString("divID");
		divCName = extras.getString("divCName");
		doctorID = extras.getString("doctorID");
		doctorCName = extras.getString("doctorCName");
		OPDDate = extras.getString("OPDDate");
		OPDTimeID = extras.getString("OPDTimeID");//時段，對應 noonTypes 索引
		roomCName = extras.getString("roomCName");
		roomID = extras.getString("roomID");
		memo = extras.getString("memo");//甲乙門診
		subDoctorID = extras.getString("subDoctorID");//代診者
		subDoctorCName = extras.getString("subDoctorCName");
		IDNumber = extras.getString("IDNumber");
		IDType = extras.getString("IDType");
		isShowName = extras.getString("isShowName");
		birthday = extras.getString("birthday");
		pointID = extras.getString("pointID");
		spointID = extras.getString("spointID");

		var tabTip = (TabLayout)findViewById(R.id.tab_m03i17_fee_type);
		// Selects the fee tab chosen on the registration screen. typePay is assigned inside this
		// argument, so removing or moving the call also drops the stored fee type.
		tabTip.selectTab(tabTip.getTabAt(
				typePay = extras.getInt("theFeeType")));
		
		txtConDate = findViewById(R.id.txt_m03i17_consult_date);
		txtConNoon = findViewById(R.id.txt_m03i17_consult_noon);
		txtConDoctor = findViewById(R.id.txt_m03i17_doctor);
		txtConType = findViewById(R.id.txt_m03i17_consult_type);
		txtConDiv = findViewById(R.id.txt_m03i17_consult_div);
		txtTel = findViewById(R.id.edt_m03i17_tel1);
		txtCell = findViewById(R.id.edt_m03i17_tel2);
		txtAddress = findViewById(R.id.edt_m03i17_address);
		//版面Button
		btndoReg = findViewById(R.id.btn_m03i17_reg_ok);
		btndoReg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Tab position 1 is self-pay, which doReg sends as fee type "*", so the user
				// confirms it first; any other tab submits straight away.
				if(tabTip.getSelectedTabPosition() == 1){
					askIfFeeSelf();
					return;
				}
				doReg();
			}
		});
		btnBack = findViewById(R.id.btn_m03i17_back);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnCancel = findViewById(R.id.btn_m03i17_cancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The broadcast registration lets the screen be closed from elsewhere; onDestroy undoes it
		// with unregistBroad.
		fActivity= new FinishActivity(this,M03_I17_Reg_First.this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

		image_captcha = findViewById(R.id.image_captcha);
		image_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadCaptcha();
			}
		});
		ed_captcha = findViewById(R.id.btn_m03i16_InputCaptcha);

		txt_address = findViewById(R.id.txt_address);

		initData();

		// Android 12 以上隱藏疊加視窗
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // (v12 = 31)
			// This API exists only from API 31, so older devices skip hiding overlay windows.
			getWindow().setHideOverlayWindows(true);
		}

	}

	private void reloadCaptcha() {
		// The captcha is sized from txt_address's measured width and height, which exist only
		// after layout; for that reason onResume posts this call instead of running it directly.
		mCaptcha = new TextCaptcha(txt_address.getWidth(), txt_address.getHeight(), 6, TextCaptcha.TextOptions.NUMBERS_ONLY,getBaseContext());
		image_captcha.setImageBitmap(mCaptcha.image);
		// New LinearLayout params give the image the same size as the bitmap, matching the address
		// label.
		image_captcha.setLayoutParams(new LinearLayout.LayoutParams(txt_address.getWidth(), txt_address.getHeight()));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The runnable is queued on the view, so it runs after the pending layout. Because it runs
		// on every resume, coming back to the screen shows a fresh code.
		txt_address.post(new Runnable() {
			@Override
			public void run() {
				reloadCaptcha();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registBroad in onCreate.
		fActivity.unregistBroad();
	}

	private void doReg() {
		// Input is trimmed and upper-cased before it is compared; for example " 123456 " matches
		// an answer of "123456". On a mismatch only a dialog is shown, and the service is not
		// called.
		if (!ed_captcha.getText().toString().trim().toUpperCase().equals(this.mCaptcha.answer)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.CaptchaWrong);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();

			return;
		}

		//呼叫初診掛號
		final CWS06_RegFirst myWebServices=new CWS06_RegFirst();
		// An indeterminate, non-cancelable dialog; both handler branches dismiss it.
		myDialog=ProgressDialog.show(M03_I17_Reg_First.this,"",getString(R.string.loading),true);

		// The Handler is created on the UI thread, so handleMessage runs there and can touch
		// views. The worker sends message 0 only after doFirstRegistration returns.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				CCommonAPI.DLog("...","Here");
				// A non-empty strErrorID marks a service-level failure, and this branch does not
				// read myReg.
				if(myWebServices.strErrorID.equals("")==false){
					CCommonAPI.DLog("...",myWebServices.strErrorID);
					myDialog.dismiss();
					AlertDialog.Builder msgBox = new AlertDialog.Builder(M03_I17_Reg_First.this);
					CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID,myWebServices.strErrMsg,msgBox);
				}else{
					CCommonAPI.DLog("...","2");
					myDialog.dismiss();
					// Only "Y" opens the finished screen; any other value shows the errorMessage
					// the service returned.
					if(myReg.isSuccess.equals("Y")){//註冊成功
						CCommonAPI.DLog("1stReg","Y");
						Bundle bundle = new Bundle();
						bundle.putString("hospitalID", hospitalID);
						bundle.putString("hospitalName", hospitalName);
						bundle.putString("divID", divID);
						// divCName carries the department name from the reply, while the name used
						// for the query travels as divCName_qry.
						bundle.putString("divCName", myReg.deptName);
						bundle.putString("divCName_qry", divCName);
						bundle.putString("doctorCName", doctorCName);
						bundle.putString("doctorID", doctorID);
						bundle.putString("OPDDate", OPDDate);
						bundle.putString("OPDTimeID", OPDTimeID);
						bundle.putString("roomCName", roomCName);
						bundle.putString("roomID", roomID);
						bundle.putString("isSuccess", myReg.isSuccess);
						bundle.putString("regCode", myReg.regCode);
						bundle.putString("regNumber", myReg.regNumber);//掛號號碼
						bundle.putString("errorMessage", myReg.errorMessage);
						bundle.putString("ESTIDATETIME", myReg.ESTIDATETIME);
						bundle.putString("OPDROOMPLACE", myReg.OPDROOMPLACE);
						bundle.putString("subDoctorID", subDoctorID);
						bundle.putString("subDoctorCName", subDoctorCName);
						bundle.putString("IDNO", IDNumber);
						bundle.putString("IDType", IDType);
						bundle.putString("Birthday", birthday);
						bundle.putString("password", "");
						bundle.putString("Name", myReg.UserName);
						bundle.putString("memo", myReg.memo);
						bundle.putString("notices", myWebServices.strNotices);
						bundle.putString("patNumber",myReg.patNumber);
						bundle.putString("isFirst", "Y");
						// A first visit is never a video visit (M03_I16 refuses that), and the
						// finish screen reads isVideo unguarded.
						bundle.putString("isVideo", "N");
						bundle.putString("pointID",pointID);
						bundle.putString("spointID",spointID);
						// The whole reply object is sent along with its individual fields.
						bundle.putSerializable("regInfo",myReg);
						// The phone fields are read again at this point, so they hold the text as
						// it is when the reply arrives.
						bundle.putString("str1stTel", txtTel.getText().toString());
						bundle.putString("str1stPhone", txtCell.getText().toString());
						Intent intent = new Intent(M03_I17_Reg_First.this,M03_I18_Reg_Finished.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{//註冊失敗
						CCommonAPI.DLog("1stReg","N");
						AlertDialog.Builder msgBox = new AlertDialog.Builder(M03_I17_Reg_First.this);
						msgBox.setTitle(R.string.registerFail);
						msgBox.setMessage(myReg.errorMessage);
						msgBox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						msgBox.create();
						msgBox.show();
					}
				}
			}
		};

		new Thread() {
			public void run() {
				// The fee tab is read again here: position 1 becomes "*" and any other position
				// becomes "A".
				String feeType = ((TabLayout)findViewById(R.id.tab_m03i17_fee_type)).getSelectedTabPosition() == 1 ? "*" : "A";
				// This is a blocking network call, made off the UI thread. Its result is stored in
				// myReg before the handler is notified.
				myReg = myWebServices.doFirstRegistration(
						hospitalID, IDNumber, IDType, isShowName, OPDDate,
						divID, OPDTimeID, doctorID, birthday, roomID, "", subDoctorID,
						txtTel.getText().toString(),
						txtCell.getText().toString(),
						txtAddress.getText().toString(),
						feeType
				);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void initData(){
		// noonTypes is indexed by OPDTimeID parsed as an integer; for example "1" selects the
		// second entry. A non-numeric value or an out-of-range index throws.
		String[] noonTypes = getResources().getStringArray(R.array.noonTypes);

		// The label named for the noon period gets the hospital name; the period itself is added
		// to the date line below.
		txtConNoon.setText(hospitalName);
		String strTmp = CCommon.dateFormat(getApplicationContext(), OPDDate, "yyyy/MM/dd", 5)+" "+noonTypes[Integer.valueOf(OPDTimeID)];
		txtConDate.setText(strTmp);
		txtConDiv.setText(divCName);

		strTmp = doctorCName;
		// subDoctorID must be non-null. When it is non-empty, the substitute's name is added in
		// red, and Html.fromHtml renders the font tag.
		if(subDoctorID.equals("")==false){
			strTmp = strTmp + "<font color='red'>"+subDoctorCName+"代診</font>";
		}

		txtConDoctor.setText(Html.fromHtml(strTmp));
		// An empty memo is replaced in the field itself by "無" before it is shown.
		if(memo.equals("")){
			memo = "無";
		}
		txtConType.setText(memo);
	}

	/**
	 * The dialog cannot be dismissed by Back or by an outside tap. OK calls doReg, which still
	 * checks the captcha, and the dialog is kept in mAlertDialog.
	 */
	private void askIfFeeSelf(){

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.m03_fee_self));
		alert.setMessage(getString(R.string.m03_fee_self_msg));
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doReg();
			}
		});
		alert.setCancelable(false);
		mAlertDialog = alert.create();
		mAlertDialog.show();
	}
}
