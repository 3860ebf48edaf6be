/*
 * Shows the details of a chosen first-time clinic booking, taken from the launching intent's
 * extras, and collects phone, mobile and address with a four-character text captcha. On confirm,
 * the captcha is checked and the web service is called on a worker thread. The result is stored in
 * myReg and the shared myWebServices object, then handed to a main-thread Handler. That Handler
 * either opens M03_I18_Reg_Finished with a bundle of the booking and result, or shows an error
 * dialog. A FinishActivity broadcast receiver is registered in onCreate and removed in onDestroy.
 * The captcha is only built in onResume, after layout.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import tw.org.renmevik.phonereg.dataclass.CFirstRegister;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class M03_I17_Reg_First extends Activity implements View.OnClickListener{
	
	private EditText txtAddress,txtCell,txtTel;
	private Button btndoReg;
	private Button btnBack,btnCancel;
	
	private TextView txtConDate,txtConNoon,txtConType,txtConDiv,txtConDoctor;
	/**
	 * The typed answer is read from this field and compared with mCaptcha.answer in doReg.
	 */
	private android.widget.EditText ed_captcha;
    private ImageView image_captcha;
    /**
     * The captcha image takes this view's laid-out width and height, so its size follows the
     * layout.
     */
    private TextView txt_address;
	
	//傳遞之前頁面的資訊參數
	
	//醫院代碼
	private String hospitalID="";
	private String hospitalName="";
	//科別
	private String divID="";
	private String divCName="";
	//門診時間
	private String opdTimeID="";
	//醫師代碼，以及醫師中文名
	private String doctorID="";
	private String doctorCName="";
	//代診醫師
	private String subDoctorID="";
	private String subDoctorCName="";
	//院區
	private String pointID="";
	private String spointID="";
	//看診日期
	private String OPDDate="";
	//診療別
	private String memo="";
	//診間
	private String roomCName="";
	private String roomID="";
	/**
	 * These identity values come from the previous screen unchanged. They are passed both to
	 * doFirstRegistration and to the finish screen bundle.
	 */
	private String birthday  = "";
	private String IDNumber  = "";
	private String IDType    = "";
	private String isShowName= "";
	//掛號結果
	private CFirstRegister myReg;
	
	FinishActivity fActivity;
	//dialog
	private ProgressDialog myDialog;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m03_i17_reg_firsttime);
        
        // Each key read below should be present, because a missing key replaces the "" default
        // with null. initData then calls equals on subDoctorID and memo and parses opdTimeID.
        Bundle bundle=this.getIntent().getExtras();
    	
    	hospitalID=bundle.getString("hospitalID");
		hospitalName=bundle.getString("hospitalName");
		
		//科別
		divID=bundle.getString("divID");
		divCName=bundle.getString("divCName");
		//醫師代碼
		doctorID=bundle.getString("doctorID");
		doctorCName=bundle.getString("doctorCName");
		//看診日期
		OPDDate=bundle.getString("OPDDate");
		// OPDTimeID must be a numeric string, because initData uses it as an index into the
		// noonTypes array.
		opdTimeID=bundle.getString("OPDTimeID");
		roomCName=bundle.getString("roomCName");
		roomID=bundle.getString("roomID");
		memo=bundle.getString("memo");
		
		subDoctorID=bundle.getString("subDoctorID");
		subDoctorCName=bundle.getString("subDoctorCName");
		
		//將身分證ID和日期帶過來
		IDNumber=bundle.getString("IDNumber");
		IDType=bundle.getString("IDType");
		isShowName=bundle.getString("isShowName");
		birthday=bundle.getString("birthday");
		
		pointID=bundle.getString("pointID");
		spointID=bundle.getString("spointID");
		
		//將畫面上的內容標示
		txtConDate=(TextView) this.findViewById(R.id.txt_m03i17_consult_date);
		txtConNoon=(TextView) this.findViewById(R.id.txt_m03i17_consult_noon);
		txtConDoctor=(TextView) this.findViewById(R.id.txt_m03i17_doctor);
		txtConType=(TextView) this.findViewById(R.id.txt_m03i17_consult_type);
		txtConDiv=(TextView) this.findViewById(R.id.txt_m03i17_consult_div);
		
		txtTel=(EditText) this.findViewById(R.id.edt_m03i17_tel1);
		txtCell=(EditText) this.findViewById(R.id.edt_m03i17_tel2);
		txtAddress=(EditText) this.findViewById(R.id.edt_m03i17_address);
		
		btndoReg=(Button) this.findViewById(R.id.btn_m03i17_reg_ok);
		btndoReg.setOnClickListener(this);
		  
		btnBack=(Button) this.findViewById(R.id.btn_m03i17_back);
        btnBack.setOnClickListener(this);
        
		btnCancel=(Button) this.findViewById(R.id.btn_m03i17_cancel);
        btnCancel.setOnClickListener(this);
        
		// Registers for the FINISH_ACTIVITY broadcast, paired with unregistBroad in onDestroy.
		fActivity=new FinishActivity(this,this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
		
		//-------- 驗證碼 --------
	    image_captcha = (ImageView) findViewById(R.id.image_captcha);
	    image_captcha.setOnClickListener(this);
	    ed_captcha = (EditText) findViewById(R.id.btn_m03i16_InputCaptcha);
	    CCommon.MyInputType.ID(ed_captcha);
	      
	    txt_address = (TextView) findViewById(R.id.txt_address);
        // -----------------------
		
		initData();
    }
    
    /**
     * Holds the current captcha image and answer. Each reload replaces it, so only the most
     * recently shown answer is accepted.
     */
    private Captcha mCaptcha;
    //載入驗證碼
    private void reloadCaptcha() {
        // Builds four characters of numbers and letters at txt_address's size, then sizes the
        // ImageView to match.
        mCaptcha = new TextCaptcha(txt_address.getWidth(), txt_address.getHeight(), 4,
                TextCaptcha.TextOptions.NUMBERS_AND_LETTERS, getBaseContext());
        image_captcha.setImageBitmap(mCaptcha.image);
        image_captcha.setLayoutParams(new LinearLayout.LayoutParams(
                txt_address.getWidth(), txt_address.getHeight()));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the build until txt_address has been laid out, so getWidth and getHeight
        // are not zero. Because it runs on every resume, returning to this screen shows a fresh
        // captcha.
        txt_address.post(new Runnable() {
            @Override
            public void run() {
                reloadCaptcha();
            }
        });
    }

    protected void onDestroy()
    {
     super.onDestroy();
     //解除關閉程序廣播
     fActivity.unregistBroad();
    }
	
	@Override
	public void onClick(View v) {
		// Back and cancel both just finish this activity. Tapping the captcha image regenerates
		// it.
		switch(v.getId())
		{
		case R.id.btn_m03i17_back:
			this.finish();
			break;
		case R.id.btn_m03i17_cancel:
			this.finish();
			break;
		case R.id.btn_m03i17_reg_ok:
			doReg();
			break;
		case R.id.image_captcha:
            reloadCaptcha();
            break;
		}
	}

	private void doReg()
	{
		//判斷驗證
        if (!ed_captcha.getText().toString().trim().toUpperCase().equals(mCaptcha.answer)) {
      		//show dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(M03_I17_Reg_First.this);
      		builder.setMessage(R.string.CaptchaWrong);
      		builder.setPositiveButton(android.R.string.ok,
      				new DialogInterface.OnClickListener() {
      					public void onClick(DialogInterface dialog, int which) {
      					}
      				});
      		builder.create();
      		builder.show();
      		return;
        }
		
		// Declared final so both the worker thread and the Handler use the same object. After the
		// call it also carries strErrorID, strErrMsg and strNotices.
		final CCallWebServices myWebServices=new CCallWebServices();
		// The progress dialog is shown before the thread starts and dismissed in both Handler
		// branches.
		myDialog=ProgressDialog.show(this, "", this.getString(R.string.loading), true);
		
		// With no arguments the Handler binds to the calling main thread's looper, so
		// handleMessage can show dialogs and start activities.
		final Handler myHandler=new Handler(){
			public void handleMessage(Message msg)
			{//當Thread物件的Thread()呼叫結束後會執行這裡的程式碼
				  // An empty strErrorID means the service call itself worked. Only then is myReg
				  // consulted for the booking outcome.
				  if(myWebServices.strErrorID.equals(""))
				  {
						//取得後關閉對話盒  	
				      myDialog.dismiss();
						//更新成功
						if(myReg.isSuccess.equals("Y"))
						{
							//可多回傳資料
						    Bundle myBundle=new Bundle();
							myBundle.putString("hospitalID", hospitalID);
							myBundle.putString("hospitalName", hospitalName);
							myBundle.putString("divID", divID);
							myBundle.putString("divCName", divCName);

							myBundle.putString("doctorCName", doctorCName);
							myBundle.putString("doctorID", doctorID);
							myBundle.putString("OPDDate",OPDDate);
							myBundle.putString("OPDTimeID",opdTimeID);
							myBundle.putString("roomCName",roomCName);
							myBundle.putString("roomID", roomID);
	
							myBundle.putString("isSuccess",myReg.isSuccess);
							myBundle.putString("regCode", myReg.regCode);
							myBundle.putString("regNumber", myReg.regNumber);
							myBundle.putString("errorMessage", myReg.errorMessage);
							myBundle.putString("ESTIDATETIME", myReg.ESTIDATETIME);
							myBundle.putString("OPDROOMPLACE", myReg.OPDROOMPLACE);
							myBundle.putString("subDoctorID", subDoctorID);
							myBundle.putString("subDoctorCName", subDoctorCName);
							
							myBundle.putString("IDNO", IDNumber);
							myBundle.putString("IDType",IDType);
							myBundle.putString("Birthday",birthday);
							// The password is passed empty and isFirst is fixed at "Y" for this
							// path.
							myBundle.putString("password","");
							myBundle.putString("Name",myReg.UserName);
							// memo here comes from the service result, not from the local memo
							// field that initData may have replaced.
							myBundle.putString("memo",myReg.memo);
							myBundle.putString("notices",myWebServices.strNotices);
							myBundle.putString("patNumber",myReg.patNumber);
							myBundle.putString("isFirst","Y");
	
							myBundle.putString("pointID",pointID);
							myBundle.putString("spointID",spointID);
							
							// The whole CFirstRegister also travels as a Serializable under
							// regInfo, alongside the individual fields above.
							myBundle.putSerializable("regInfo", myReg);
							
							Intent intent=new Intent(M03_I17_Reg_First.this,M03_I18_Reg_Finished.class);
							intent.putExtras(myBundle);
							startActivity(intent);	
						}
						else
						{
						    //掛號失敗，將錯誤刊登出來
							//show dialog
					    	AlertDialog.Builder builder = new AlertDialog.Builder(M03_I17_Reg_First.this);
					    	builder.setTitle(R.string.registerFail);
							builder.setMessage(myReg.errorMessage);
							builder.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							builder.create();
							builder.show();
						}
					}
					else
					{
						myDialog.dismiss();
						//show dialog
				    	AlertDialog.Builder builder = new AlertDialog.Builder(M03_I17_Reg_First.this);
				    	// The service error id and message go to CCommon.showErrorMessage together
				    	// with the unshown builder.
				    	CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
					}
			}
		};			
		//開始進行連線	    
		new Thread()
		{
			public void run()
			{
				// myReg is assigned before the message is sent, so the Handler reads the finished
				// result. One argument is passed as "".
				myReg=myWebServices.doFirstRegistration(hospitalID, IDNumber, IDType, isShowName, OPDDate, divID, opdTimeID, doctorID, birthday, roomID, "", subDoctorID, txtTel.getText().toString()
						, txtCell.getText().toString(), txtAddress.getText().toString());
				
				//傳送結束訊息給myHandler，請它處理後續的事情
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Fills the summary views from the extras; txtConNoon receives the hospital name.
	 */
	private void initData()
	{
		String[] noonTypes=this.getResources().getStringArray(R.array.noonTypes);
		
		//顯示醫院
		txtConNoon.setText(hospitalName);
		
		String msg="";
		// For example, opdTimeID "1" appends the second noonTypes entry after the formatted date.
		msg=CCommon.dateFormat(getApplicationContext(), OPDDate, "yyyy/MM/dd", 5)+" "+noonTypes[Integer.valueOf(opdTimeID).intValue()];
		
		txtConDate.setText(msg);
		txtConDiv.setText(divCName);

		//若無代診則不顯示
		if(subDoctorID.equals(""))
			msg=doctorCName;
		else
		    msg=doctorCName+"<font color='red'>"+this.subDoctorCName+"代診</font>";
		txtConDoctor.setText(Html.fromHtml(msg));
		// An empty memo is replaced with a placeholder. This only affects display, since the
		// finish bundle uses myReg.memo.
		if(memo.equals(""))
		    memo ="無";
		txtConType.setText(memo);
    }

}
