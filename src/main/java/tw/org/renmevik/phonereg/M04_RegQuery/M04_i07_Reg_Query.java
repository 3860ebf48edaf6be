/*
 * Collects an ID type, ID number, birthday, optional password and a text captcha, then opens a
 * query list screen with them and shows any error that screen sends back. onCreate wires the views
 * and listeners, restores the last chosen ID type from the "USERDATA" preferences, and registers a
 * finish broadcast that onDestroy unregisters. The captcha is built in onResume through a posted
 * runnable and rebuilt whenever its image is tapped. goQueryActivity checks the captcha, ID and
 * birthday in that order, saves birthday and ID type back to preferences, and starts the list
 * screen for a result under request code 24.
 */
package tw.org.renmevik.phonereg.M04_RegQuery;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.CCommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.util.model.Date;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

 public class M04_i07_Reg_Query extends Activity implements View.OnClickListener
{	
 /**
  * btnBack first holds btn_m04i07_Back and is later reassigned to btn_activity_back, so after
  * onCreate it refers to the second view.
  */
 private Button btnReload,btnBack,btnDate,btnQuery,btnRegFirst;
 private Spinner cmbIDType;
 private EditText edtIDNumber,edtPassword;
 private EditText ed_captcha;
 private TextView txtBirthday;
 private ImageView image_captcha;

 /**
  * Empty until a date is picked; afterwards holds the picked date in yyyyMMdd form, which is saved
  * and sent as "Birthday".
  */
 private String strBirthdayForQuery;
 /**
  * Set to "N" in onCreate and passed unchanged to the list screen.
  */
 private String strisFirst;
 private String hospitalID;
 private String hospitalName;
 private String credentialsNumber = "";
 

 protected AlertDialog dialog_datetime;
 /**
  * Request code passed to startActivityForResult and matched again in onActivityResult.
  */
 private static final int reg_query_result = 24;
 FinishActivity fActivity;
 
 /**
  * Null until the first posted reloadCaptcha runs after onResume; goQueryActivity reads its
  * answer.
  */
 private Captcha mCaptcha;
 
 private DialogHelper mDialog;

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.m04_i07_qry_regiter);
  final Bundle bundle = getIntent().getExtras();
  
  mDialog=new DialogHelper(this);
  
  strBirthdayForQuery = "";
  hospitalID = bundle.getString("hospital");
  hospitalName = bundle.getString("hospitalName");
  // The hospital notice appears only when a non-empty hospital ID arrived and the current date
  // lies inside the fixed range checked by Date.checkDateInRange.
  if(hospitalID!=null && !hospitalID.equals("") && Date.checkDateInRange("20161226","20170117"))
  {
   popupHospitalMsg();
  }
  
  txtBirthday = (TextView) findViewById(R.id.txtBirthday);
 
  btnBack = (Button)findViewById(R.id.btn_m04i07_Back);
  btnRegFirst = (Button)findViewById(R.id.btn_m04i07_reg_first);
  btnDate = (Button)findViewById(R.id.btn_m04i07_DateSelector);
  btnQuery = (Button)findViewById(R.id.btn_m04i07_query);
  image_captcha = (ImageView)findViewById(R.id.image_captcha);
  image_captcha.setOnClickListener(this);
  ed_captcha = (EditText) findViewById(R.id.btn_m04i07_InputCaptcha);
  CCommon.MyInputType.ID(ed_captcha);
  
  btnBack.setOnClickListener(this);
  btnRegFirst.setOnClickListener(this);
  btnDate.setOnClickListener(this);
  btnQuery.setOnClickListener(this);
  
  cmbIDType = (Spinner)this.findViewById(R.id.cmb_m04i07_idtype);
  
  edtIDNumber = (EditText)this.findViewById(R.id.edt_m04i07_id_num); 
  edtIDNumber.addTextChangedListener(new TextWatcher() {
   
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
   
   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
     int after) {
   }
   
   @Override
   public void afterTextChanged(Editable s) {
    // open the birthday picker once a full-length ID is typed for ID type 1
    if(cmbIDType.getSelectedItemPosition()==1){
     // Fires on every edit that leaves exactly 10 characters, so deleting and retyping the last
     // character opens the picker again.
     if(edtIDNumber.getText().length()==10){
      getDate();
     }
    }
   }
  });
  
  ((Button) findViewById(R.id.btn_m04i07_User)).setOnClickListener(this);
  
  edtPassword = (EditText)this.findViewById(R.id.edt_m04i07_password); 
  
  btnBack = (Button)findViewById(R.id.btn_activity_back);
  btnBack.setOnClickListener(this);
  
  strisFirst = "N";
 
  getRegType();
  
  SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
  // Must run after getRegType has set the adapter; replaces its default selection with the saved
  // position, falling back to 1 when nothing was saved.
  cmbIDType.setSelection(pref.getInt("IDType", 1));
  
  fActivity=new FinishActivity(this,this);
  // Lets other screens close this one through the finish broadcast; the receiver is released in
  // onDestroy.
  fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
  
 }
 
 private void popupHospitalMsg()
 {
  String[] sHospital = getResources().getStringArray(R.array.RegMsg_Hospital);
  // RegMsg_Hospital and RegMsg_Msg are read as parallel arrays: the index of the first matching
  // hospital ID picks the message, and the loop stops there.
  for(int i=0;i<sHospital.length;i++)
  {
   if(hospitalID.equals(sHospital[i]))
   {
    String[] sMsg = getResources().getStringArray(R.array.RegMsg_Msg);
    new AlertDialog.Builder(this).setMessage(sMsg[i])
    .setNegativeButton(getString(R.string.sure), null).show();
    break;
   }
  }
 }
 
 private void reloadCaptcha(){
  // Sized to txtBirthday's measured width and height with 4 characters; before layout those sizes
  // are 0, which is why onResume defers this call with post.
  mCaptcha = new TextCaptcha(txtBirthday.getWidth(), txtBirthday.getHeight(), 4, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS, getBaseContext());
  image_captcha.setImageBitmap(mCaptcha.image);
  // Gives the image view the same size as the birthday text so the two line up.
  image_captcha.setLayoutParams(new LinearLayout.LayoutParams(txtBirthday.getWidth(), txtBirthday.getHeight()));
 }
 
 @Override
 protected void onResume()
 {
  super.onResume();
  // build the captcha after layout so the birthday view has its size
  txtBirthday.post(new Runnable(){
   @Override
   public void run(){
    reloadCaptcha();
   }
   
  });
  
 }
 
 @Override
 protected void onDestroy()
 {
  super.onDestroy();
  fActivity.unregistBroad();
 }
 
 @Override
 public void onClick(View v)
 {
  switch (v.getId())
  {
  
   case R.id.btn_activity_back:
    finish();
    break;  
   case R.id.btn_m04i07_DateSelector:
    getDate();
    break;  
   case R.id.btn_m04i07_User:
    toUserList();
    break;
   case R.id.btn_m04i07_query:
    goQueryActivity();
    break;
   case R.id.image_captcha:
    reloadCaptcha();
    break;
  }
 }

 private void toUserList()
 {
  Bundle oBundle = new Bundle();

  oBundle.putString("hospital", hospitalID);
  oBundle.putString("hospitalName", hospitalName);


  Intent oToSignMenuActivity = new Intent(M04_i07_Reg_Query.this, M04_I08_Reg_Query_User.class);
  oToSignMenuActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  oToSignMenuActivity.putExtras(oBundle);
  startActivity(oToSignMenuActivity);
 }
 
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Only an OK result carrying request code 24 shows a dialog; any other result just falls through
  // to re-enabling the date button.
  if(resultCode == RESULT_OK){
  	if(requestCode == reg_query_result){
  	 Bundle extras = data.getExtras();
	 String rMsg = "";
	 if(extras!=null)
	 {
   rMsg = extras.getString("errMsg");
  	 }
  			
	 // A non-empty errMsg from the list screen is shown as is; otherwise the generic Err01 message
	 // is used.
	 if(!"".equals(rMsg))
	 {
	  DialogHelper dh = new DialogHelper(this);
	  dh.creat(rMsg);
	 }
	 else 
	 {
	  DialogHelper dh = new DialogHelper(this);
	  dh.creat(CCommon.showErrorMessage2(this, "Err01", ""));
	 }
  		
  	}
  }
  btnDate.setEnabled(true);
 }
 private void goQueryActivity()
 {
  // Input is trimmed and upper-cased, then compared exactly with the captcha answer; on mismatch a
  // dialog is shown, the query is not started and the same captcha stays in place.
  if(!ed_captcha.getText().toString().trim().toUpperCase().equals(mCaptcha.answer)){
      AlertDialog.Builder builder=new AlertDialog.Builder(this);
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

  if(edtIDNumber.getText().toString().trim().length() == 0)
  {
   AlertDialog.Builder builder=new AlertDialog.Builder(this);
   builder.setMessage(R.string.PleaseInputID);
   builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
   });
   builder.create();
   builder.show();
   return;
  }
       // Tests the date button's text, which getDate sets to the picked date, rather than
       // strBirthdayForQuery.
       if(btnDate.getText().toString().trim().length()==0)
         {
          AlertDialog.Builder builder=new AlertDialog.Builder(this);
          builder.setMessage(R.string.PleaseInputBirthday);
          builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
           });
          builder.create();
          builder.show();
         
          return;
         }
  credentialsNumber = edtIDNumber.getText().toString();
  
  // idTypes_id is read in parallel with the idTypes labels shown in the spinner, so the selected
  // position maps to the code sent as IDType.
  String[] idtsyps = getResources().getStringArray(R.array.idTypes_id);
  SharedPreferences pref = getSharedPreferences("USERDATA", MODE_PRIVATE);
  SharedPreferences.Editor editor = pref.edit();
  editor.putString("Birthday", strBirthdayForQuery);
  editor.putInt("IDType", cmbIDType.getSelectedItemPosition());
  // commit writes synchronously, so the saved ID type and birthday are stored before the next
  // screen starts.
  editor.commit();
  
  Bundle bun = new Bundle();
  bun.putString("hospitalID", hospitalID);
  bun.putString("hospitalName",hospitalName);
  bun.putString("IDType", idtsyps[cmbIDType.getSelectedItemPosition()]);
  bun.putString("IDNumber", credentialsNumber);
  // The same ID number is sent under both IDNumber and Credentials.
  bun.putString("Credentials", credentialsNumber);
  bun.putString("Birthday", strBirthdayForQuery);
  bun.putString("strisFirst", strisFirst);
  bun.putString("password", edtPassword.getText().toString());
  bun.putString("reload", "N");

    
  final Intent intent = new Intent(M04_i07_Reg_Query.this, M04_i24_Reg_Query_List.class);
  
  intent.putExtras(bun);
  // The returned result is handled in onActivityResult under this request code.
  startActivityForResult(intent,reg_query_result);
  
 }
 
 
 
 private void getDate()
 {
  // The picker opens with the current strBirthdayForQuery as its starting value, which is empty
  // before any date is chosen.
  CCommon.Picker.datePicker(this, strBirthdayForQuery, new OnDialogFragmentListener(){

   @Override
   public void onDialogFragmentClick(int id, int which, String date) {
    if(date!=null && !date.equals(""))
    {
     // Converts the picked yyyy/MM/dd text to yyyyMMdd for the query, while the button keeps the
     // picked text; an empty or null result leaves both unchanged.
     strBirthdayForQuery = CCommon.myDateFormat(M04_i07_Reg_Query.this, date, "yyyy/MM/dd", "yyyyMMdd",99);
     btnDate.setText(date);
    }
   }                
  });
 }
 private void getRegType()
 {
  String arrStr[] = getResources().getStringArray(R.array.idTypes);
  ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_style, arrStr);
  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  cmbIDType.setPrompt(getString(R.string.id_type));
  cmbIDType.setAdapter(adapter); 
  // Default position 1 matches the ID type for which the text watcher opens the birthday picker.
  cmbIDType.setSelection(1);
  
 }
 
}
