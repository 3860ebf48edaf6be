/*
 * Shows an exam booking form, fills it, checks it and sends it to a web service. onCreate copies
 * the hospital and exam values from the intent extras and builds the controls. The controls
 * include spinners bound to string-array resources, a WH02 load of add-on exam items on a worker
 * thread, and a list of saved family members from the local database used for quick fill. On send,
 * doRegCheck checks the required fields, then chooses doRegFirst (WH05) or doReg (WH04) from the
 * registration-type spinner. Each web call runs on a worker thread and posts back to a Handler on
 * the UI thread, which opens M10_I06_Reg_Finished on success. The parallel arrays _options,
 * _selections and myExamTypes link the add-item dialog to the item codes that are sent.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.dataclass.CEXMTYPE;
import tw.org.renmevik.phonereg.dataclass.CHExamReg;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/**
 * Handles every button on the screen itself; onClick sends each click to a handler method by view
 * id.
 */
public class M10_I04_Registeration extends Activity implements View.OnClickListener {

	/**
	 * Replaced by each background call before its thread starts; that call's Handler dismisses it
	 * when the result arrives.
	 */
	private ProgressDialog myDialog;

	/**
	 * Exam and hospital values come from the intent extras in onCreate and are passed on unchanged
	 * in the bundle for the finished screen.
	 */
	private String hospitalID = "";
	private String hospitalExamID = "";
	private String hospitalName = "";
	private String hospitalExamName = "";
	/**
	 * The value "2" shows the room-type row in initControls.
	 */
	private String SHF = "";
	private String SHF_DESC = "";
	private String SUBPKGNO = "";
	private String ABBRNM = "";
	/**
	 * An empty MINAGE or MAXAGE means no bound on that side of the age range text.
	 */
	private String MINAGE = "";
	private String MAXAGE = "";
	private String EXAMDATE = "";

	private Spinner cmbIDType;
	private Spinner cmbGenders;
	private Spinner cmbBloodType;
	private Spinner cmbRoomType;
	private Spinner cmbRegType;

	private Button btnSelectUser;

	private EditText edtIDNumber;
	private Button btnBirthday;
	private Button btnAddItem;
	private Button btnSend;

	/**
	 * Set by WH02 on the worker thread; index i lines up with _options[i] and _selections[i].
	 */
	private CEXMTYPE[] myExamTypes;
	/**
	 * Result of WH04 or WH05; a non-empty Addr is read as a successful registration.
	 */
	private CHExamReg myReg;

	/**
	 * Set in doRegCheck, then read by the worker threads and the success handlers of doReg and
	 * doRegFirst.
	 */
	private String InputIDNumber;
	private String InputBirthday;
	/**
	 * Birthday value sent to the service; getDate stores it as yyyyMMdd, and selectUser stores the
	 * saved family-member value as is.
	 */
	private String strBirthday;

	/**
	 * Parallel arrays behind the add-item dialog: the dialog toggles entries of _selections in
	 * place, and getAddItemJSON and showSelectedCount read them back.
	 */
	protected CharSequence[] _options;
	protected boolean[] _selections;

	/**
	 * userList and strUsers share indexes, so the row picked in selectUser's list is the same
	 * index in userList.
	 */
	private ArrayList<HashMap<String, String>> userList;
	private String[] strUsers;
	/**
	 * Stay empty until a family member is picked; doRegCheck falls back to them when the ID or
	 * birthday input is blank.
	 */
	private String Quick_IDNumber;
	private String Quick_Birthday;

	/**
	 * Row marked as checked when the family-member list opens; this class never changes it from 0.
	 */
	private int checkedItem = 0;
	/**
	 * Set to 1 for first-time and 0 for return registration by the thread in doRegCheck; the
	 * Handler branches on it.
	 */
	private int isNotFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i04_exam_registation);

		Bundle bundle = this.getIntent().getExtras();

		hospitalID = bundle.getString("hospitalID");
		hospitalExamID = bundle.getString("hospitalExamID");
		hospitalName = bundle.getString("hospitalName");
		hospitalExamID = bundle.getString("hospitalExamID");
		hospitalExamName = bundle.getString("hospitalExamName");
		SHF = bundle.getString("SHF");
		SHF_DESC = bundle.getString("SHF_DESC");
		SUBPKGNO = bundle.getString("SUBPKGNO");
		ABBRNM = bundle.getString("ABBRNM");
		MINAGE = bundle.getString("MINAGE");
		MAXAGE = bundle.getString("MAXAGE");
		EXAMDATE = bundle.getString("EXAMDATE");
		// Starting as empty strings lets the equals checks in doRegCheck run before any family
		// member is picked.
		Quick_IDNumber = "";
		Quick_Birthday = "";

		initControls();

	}

	/**
	 * btnSelectUser must be found before getUserList runs, because that method may hide it.
	 * getAddItems starts the network load, and its result later sets btnAddItem's text.
	 */
	private void initControls() {

		((TextView) this.findViewById(R.id.txt_m10i04_title)).setText(ABBRNM);
		((TextView) this.findViewById(R.id.txt_m10i04_hospital_area))
				.setText(hospitalExamName);
		((TextView) this.findViewById(R.id.txt_m10i04_ExamDate)).setText(CCommon.dateFormat(this, EXAMDATE, "yyyy年M月d日", 99));
		((TextView) this.findViewById(R.id.txt_m10i04_examtype)).setText(ABBRNM);
		// Builds the age text. With MINAGE "40" and MAXAGE "65" it gives "40歲(含)以上  ~ 65歲(含)以下".
		// With only MAXAGE "65" it gives "65歲(含)以下". With both empty the label is blank.
		String ageRange ="";
		if (!MINAGE.equals("")){
			ageRange = MINAGE + "歲(含)以上 ";
		}
		if (!MAXAGE.equals("")){
			if (!ageRange.equals("")){
				ageRange = ageRange + " ~ ";
			}
			ageRange = ageRange + MAXAGE + "歲(含)以下";
		}
		((TextView) this.findViewById(R.id.txt_m10i04_age_range)).setText(ageRange);
		
		//Spinner
		// //IDType
		cmbIDType = (Spinner) findViewById(R.id.cmb_m10i04_idtype);
		// Despite its name, this binds the ID-type spinner.
		this.getRegType();
		
		// //Gender
		cmbGenders = (Spinner) findViewById(R.id.cmb_m10i04_gender);
		this.bindGendser();
		
		// //BloodType
		cmbBloodType = (Spinner) findViewById(R.id.cmb_m10i04_blood_type);
		this.bindBloodType();

		// //RoomType
		cmbRoomType = (Spinner) findViewById(R.id.cmb_m10i04_roomType);
		this.binRoomType();
		
		// //Selecte User
		btnSelectUser = (Button) this.findViewById(R.id.btn_m10i04_selectuser);
		btnSelectUser.setOnClickListener(this);
		// Loads the saved family members; hides btnSelectUser when there are none.
		getUserList();

		// edittext
		edtIDNumber = (EditText) this.findViewById(R.id.edt_m10i04_id_num);
		
		// btns
		btnBirthday = (Button) this.findViewById(R.id.btn_m10i04_DateSelector);
		btnBirthday.setOnClickListener(this);

		btnAddItem = (Button) this.findViewById(R.id.btn_m10i04_AddItem);
		btnAddItem.setOnClickListener(this);
		// Shows a progress dialog until WH02 returns the list of add-on items.
		this.getAddItems();

		
		LinearLayout ll_room = (LinearLayout) this.findViewById(R.id.ll_m10i04_roomtype);
		// When the row is hidden, cmbRoomType is still bound, and its default position is still
		// sent as the room type.
		if (SHF.equals("2")){
			//show the room type
			ll_room.setVisibility(View.VISIBLE);
		}else {
			ll_room.setVisibility(View.GONE);
		}

		btnSend = (Button) this.findViewById(R.id.btn_m10i04_reg_ok);
		btnSend.setOnClickListener(this);

		((Button) this.findViewById(R.id.btn_m10i04_back))
				.setOnClickListener(this);
		
		//RegType
		cmbRegType = (Spinner) findViewById(R.id.cmb_m10i04_RegType);
		// The positions of this spinner index R.array.ExamRegTypeTypeID in doRegCheck, so that
		// array must list IDs in the same order as ExamRegTypeTypeName.
		this.bindRegType();
		
	}

	private void bindRegType(){
		
		String[] names = getResources().getStringArray(R.array.ExamRegTypeTypeName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_style, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbRegType.setPrompt(getString(R.string.RegType)); //Title for Popupview
		
		cmbRegType.setAdapter(adapter);
		
	}

	
	/**
	 * The selected position indexes R.array.ExamRoomTypeID in doReg and doRegFirst, so both arrays
	 * must keep the same order.
	 */
	private void binRoomType(){
		
		String[] names = getResources().getStringArray(R.array.ExamRoomTypeName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_style, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbRoomType.setPrompt(getString(R.string.RoomType)); //Title for Popupview
		
		cmbRoomType.setAdapter(adapter);
		
		
	}
	
	/**
	 * Fetches add-on exam items for hospitalExamID on a worker thread. The Handler, created here
	 * on the UI thread, then updates btnAddItem to "0 of N". An error from the service leaves both
	 * arrays empty and shows "0 of 0".
	 */
	private void getAddItems() {
		// here's the wrapper, notice how it refers to outside values
		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(M10_I04_Registeration.this, "",
				this.getString(R.string.loading), true);

		// define what to do with results in UI thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!myWebServices.strErrorID.equals("")) {
					// //Error
					myDialog.dismiss();
					btnAddItem.setText("0項,(共有0項)");
				} else {
					myDialog.dismiss();
					btnAddItem.setText("0項,(共有"
							+ Integer.toString(_options.length) + "項)");
				}
			}
		};

		// because of "network通訊" + "thread" + "UI thread" here,
		// so here's the Thread wrapper...
		new Thread() {
			@Override
			public void run() {

				myExamTypes = myWebServices.WH02(hospitalExamID);
				Log.v("Web Service", "WH02 Finished");
				Log.v("myExamTypes.length",
						Integer.toString(myExamTypes.length));

				// The arrays are reset to empty first, so they hold a valid zero-length value when
				// the service reports an error.
				_options = new CharSequence[0];
				_selections = new boolean[0];
				if (myWebServices.strErrorID.equals("")) {
					// ////No Error
					_options = new CharSequence[myExamTypes.length];
					_selections = new boolean[myExamTypes.length];
					// For example, 3 returned exam types give 3 options, each starting unchecked,
					// labelled with its CDESC.
					for (int i = 0; i < myExamTypes.length; i++) {
						_options[i] = myExamTypes[i].CDESC;
					}
				}

				// send it back to UI thread
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void bindBloodType() {

		String[] names = getResources().getStringArray(R.array.bloodTypeName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_style, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbBloodType.setPrompt(getString(R.string.BloodType)); //Title for Popupview
		
		cmbBloodType.setAdapter(adapter);

	}
	/**
	 * Positions of this spinner index R.array.GenderIDs in doRegFirst.
	 */
	private void bindGendser() {

		String[] names = getResources().getStringArray(R.array.Genders);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_style, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbGenders.setPrompt(getString(R.string.Gender)); //Title for Popupview
		
		cmbGenders.setAdapter(adapter);

	}
	/**
	 * Positions index R.array.idTypes_id in doReg and doRegFirst. Position 1 is the default.
	 * selectUser also sets this spinner from a stored IDTYPE number.
	 */
	private void getRegType() {
		
		String[] names = getResources().getStringArray(R.array.idTypes);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_style, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbIDType.setPrompt(getString(R.string.id_type)); //Title for Popupview
		
		cmbIDType.setAdapter(adapter);
		cmbIDType.setSelection(1);
	}

	/**
	 * Reads every family row into maps keyed IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and
	 * NAME_DISPLAY. strUsers[i] holds each row's NAME_DISPLAY for the pick list.
	 */
	private void getUserList() {
		
		
		Log.v("Get User List","Start");
		Cursor cc = DataBaseHelper.getMyFamilyAllData(this);
		userList = new ArrayList<HashMap<String, String>>();
		strUsers = new String[0];
		// moveToFirst is false on an empty cursor, so both a null result and an empty table take
		// the branch that hides the button.
		if ((cc != null) && (cc.moveToFirst())){
			strUsers = new String[cc.getCount()];
			for (int i = 0; i < cc.getCount(); i++) {
				HashMap<String, String> ruser = new HashMap<String, String>();
				String idType = cc.getString(cc.getColumnIndex(FamilyTableColumn.IDTYPE.getName()));
				ruser.put("IDTYPE", idType);
				ruser.put("BIRTHDAY", cc.getString(cc.getColumnIndex(FamilyTableColumn.BIRTHDAY.getName())));
				String idNumner = "";
				// IDTYPE "0" takes the patient-number column; any other type takes the ID column.
				if ("0".equals(idType)) {
					idNumner = cc.getString(cc.getColumnIndex(FamilyTableColumn.PATIENT_NUMBER.getName()));
				} else {
					idNumner = cc.getString(cc.getColumnIndex(FamilyTableColumn.ID.getName()));
				}
				ruser.put("IDNUMBER", idNumner);
				String userName = cc.getString(cc.getColumnIndex(FamilyTableColumn.NAME.getName()));
				ruser.put("USERNAME", userName);
				if (userName.equals("") || userName.equals(getResources().getString(R.string.FirstTimeReg))){
					// Unnamed rows, and rows named with the first-time label, show that label plus
					// the first 5 characters of the ID number. For example, "A123456789" becomes
					// label + "A1234...". Shorter ID numbers are shown whole.
					ruser.put("NAME_DISPLAY",getResources().getString(R.string.FirstTimeReg) + idNumner.substring(0, Math.min(5, idNumner.length()))+ "..."); 
				} else {
					ruser.put("NAME_DISPLAY", userName);
				}
					
				
				userList.add(ruser);
				strUsers[i] = ruser.get("NAME_DISPLAY");
				// Advances to the next row; the loop runs getCount times from the first row.
				cc.moveToNext();
			}

			cc.close();
		}
		else {
			// The cursor is closed even when it holds no rows.
			if (cc != null) {
				cc.close();
			}
			// Hide the btnSelectUser
			btnSelectUser.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_m10i04_DateSelector:
			getDate();
			break;
		case R.id.btn_m10i04_reg_ok:
			doRegCheck();
			break;
		case R.id.btn_m10i04_back:
			finish();
			break;
		case R.id.btn_m10i04_AddItem:
			showAddItem();
			break;
		case R.id.btn_m10i04_selectuser:
			selectUser();
			break;
			default:
				break;
		}
	}

	/**
	 * Collects one line for each missing field into message. A non-empty message shows an alert
	 * and stops; otherwise it decides first-time or return registration. The ID number is
	 * uppercased and trimmed before any check.
	 */
	private void doRegCheck() {
		String message = "";

		// Check Field Need
		// IdNumber
		InputIDNumber = edtIDNumber.getText().toString().toUpperCase().trim();
		InputBirthday = btnBirthday.getText().toString().trim();
		
		// After selectUser, the ID field is cleared and disabled, so a blank input here takes the
		// picked member's number instead of raising an error.
		if (InputIDNumber.length() == 0) {
			if (!Quick_IDNumber.equals("")){
				InputIDNumber = Quick_IDNumber.toUpperCase();
			} else {
				message = getString(R.string.PleaseInputID);
			}
			
		}
		
		// A birthday chosen with the picker sets the button text and strBirthday together. A blank
		// button falls back to the picked member's birthday.
		if (InputBirthday.length() == 0) {
			if (!Quick_Birthday.equals("")){
				strBirthday = Quick_Birthday;
			} else {
				if (!"".equals(message)) {
					message = message + "\n";
				}
				message = message + getString(R.string.PleaseInputBirthday);
			}
			
		}
		if (((TextView) this.findViewById(R.id.edt_m10i04_cname)).getText().toString().trim().equals("")) {
			// Name
			if (!"".equals(message)) {
				message = message + "\n";
			}
			message = message + getString(R.string.PleaseInputName);
		}

		// The switch has only a default branch, so the home phone, mobile and address checks run
		// for every gender.
		switch (cmbGenders.getSelectedItemPosition()) {
		default:
			// Each missing field adds a line. For example, a blank name and a blank address give
			// two lines joined by "\n".
			if (((TextView) this.findViewById(R.id.edt_m10i04_tel1)).getText().toString().trim().equals("")) {
				if (!"".equals(message)) {
					message = message + "\n";
				}
				message = message + getString(R.string.PleaseInputHomeTel2);
			}

			if (((TextView) findViewById(R.id.edt_m10i04_tel2)).getText().toString().trim().equals("")) {
				if (!"".equals(message)) {
					message = message + "\n";
				}
				message = message + getString(R.string.PleaseInputCellPhone2);
			}

			if (((TextView) findViewById(R.id.edt_m10i04_address)).getText().toString().trim().equals("")) {
				if (!"".equals(message)) {
					message = message + "\n";
				}
				message = message + getString(R.string.PleaseInputAddress);
			}

			break;
		}

		// Alert dialog
		if (!"".equals(message)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(M10_I04_Registeration.this);
			builder.setTitle(R.string.YouHaveFieleNeed);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// I do not need any action here all is
					// mandatory
				}
			});
			builder.create();
			builder.show();

		} else {
			//CallWebService
			final CCallWebServices myWebServices = new CCallWebServices();
			// The progress dialog stays up until the Handler below receives the thread's message.
			myDialog = ProgressDialog.show(this, "", this.getString(R.string.loading), true);

			// define what to do with results in UI thread
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					myDialog.dismiss();
					// A value of 0 goes to doReg (WH04) and 1 to doRegFirst (WH05). Other values
					// show an error built from CCallWebServices.strsErrMsg.
					if (isNotFirst == 0){
						Log.v("","複診");
						doReg();
					} else if (isNotFirst == 1){
						Log.v("","初診");
						doRegFirst();
					} else if (isNotFirst == 98){
						AlertDialog.Builder dbuilder = new AlertDialog.Builder(
								M10_I04_Registeration.this);
						CCommon.showErrorMessage(getApplicationContext(), "ErrUser", CCallWebServices.strsErrMsg, dbuilder);
					} else {
						AlertDialog.Builder dbuilder = new AlertDialog.Builder(M10_I04_Registeration.this);
						CCommon.showErrorMessage(getApplicationContext(), "ErrUser", CCallWebServices.strsErrMsg, dbuilder);
					}
				}
			};

			new Thread() {
				@Override
				public void run() {

					// Maps the reg-type spinner position to its ID; the ID "F" marks a first-time
					// registration.
					String[] REGTYPE_IDS = getResources().getStringArray(
							R.array.ExamRegTypeTypeID);
					if (REGTYPE_IDS[cmbRegType.getSelectedItemPosition()].equals("F")){
						//First
						isNotFirst=1;
					}else{
						//not First
						isNotFirst = 0;
					}
					handler.sendEmptyMessage(0);
				}
			}.start();
			

			
			
		}
	}

	/**
	 * First-time registration. A worker thread reads the form and calls WH05, which adds the user
	 * name, gender ID and birthday to WH04's arguments. The Handler then shows an error, a failure
	 * alert, or the finished screen.
	 */
	private void doRegFirst(){
		// here's the wrapper, notice how it refers to outside values
		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(M10_I04_Registeration.this, "",
				this.getString(R.string.loading), true);

		// define what to do with results in UI thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// A non-empty strErrorID means the service call failed; CCommon shows the ID and
				// message.
				if (!myWebServices.strErrorID.equals("")) {
					// ////ServiceError
					myDialog.dismiss();
					AlertDialog.Builder dbuilder = new AlertDialog.Builder(
							M10_I04_Registeration.this);
					CCommon.showErrorMessage(getApplicationContext(),
							myWebServices.strErrorID,
							myWebServices.strErrMsg, dbuilder);
				} else {
					// //No Error
					
					myDialog.dismiss();

					// Success is judged only by a non-empty Addr. Otherwise the service's message
					// is shown under the registerFail title.
					if (!myReg.Addr.equals("")) {
						// //REG OK
						Log.v("REG First", "OK");

						String[] REGTYPE_IDS = getResources().getStringArray(
								R.array.idTypes_id);
						
						String idType = REGTYPE_IDS[cmbIDType
								.getSelectedItemPosition()];
						// Forwards every incoming extra, plus the result's ADDR, PLACE and TEL and
						// the applicant's details, to M10_I06_Reg_Finished.
						Bundle bundle = new Bundle();
						bundle.putString("hospitalID", hospitalID);
						bundle.putString("hospitalName", hospitalName);
						bundle.putString("hospitalExamID", hospitalExamID);
						bundle.putString("hospitalExamName", hospitalExamName);
						bundle.putString("SHF", SHF);
						bundle.putString("SHF_DESC", SHF_DESC);
						bundle.putString("SUBPKGNO", SUBPKGNO);
						bundle.putString("ABBRNM", ABBRNM);
						bundle.putString("MINAGE", MINAGE);
						bundle.putString("MAXAGE", MAXAGE);
						bundle.putString("EXAMDATE", EXAMDATE);

						bundle.putString("ADDR", myReg.Addr);
						bundle.putString("PLACE", myReg.Place);
						bundle.putString("TEL", myReg.Tel);

						bundle.putString("IDType", idType);
						bundle.putString("IDNumber", InputIDNumber);
						bundle.putString("Birthday", strBirthday);
						bundle.putString(
								"USER_NAME",
								((TextView) findViewById(R.id.edt_m10i04_cname))
										.getText().toString().trim());

						Intent it = new Intent(M10_I04_Registeration.this,
								M10_I06_Reg_Finished.class);
						it.putExtras(bundle);
						startActivity(it);

					} else {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								M10_I04_Registeration.this);
						builder.setTitle(R.string.registerFail);
						builder.setMessage(myReg.message);
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}

								});
						builder.create();
						builder.show();

					}
				}
			}
		};

		// because of "network" + "thread" + "UI thread" here,
		// so here's the Thread wrapper...
		new Thread() {
			@Override
			public void run() {
				// Each spinner position is turned into a code through its matching ID array before
				// the call.
				String[] REGTYPE_IDS = getResources().getStringArray(
						R.array.idTypes_id);

				String idType = REGTYPE_IDS[cmbIDType
						.getSelectedItemPosition()];

				String tel1 = ((TextView) findViewById(R.id.edt_m10i04_tel1))
						.getText().toString().trim(), tel2 = ((TextView) findViewById(R.id.edt_m10i04_tel2))
						.getText().toString().trim();

				String Address = ((TextView) findViewById(R.id.edt_m10i04_address))
						.getText().toString().trim(), EmailAddr = ((TextView) findViewById(R.id.edt_m10i04_EmailAddress))
						.getText().toString().trim();

				String[] ROOMTYPE_IDS = getResources().getStringArray(
						R.array.ExamRoomTypeID);

				String roomTypeID = ROOMTYPE_IDS[cmbRoomType
						.getSelectedItemPosition()];

				// Comma-separated codes of the checked add-on items.
				String Items = getAddItemJSON();

				String UserName = ((TextView) findViewById(R.id.edt_m10i04_cname))
						.getText().toString().trim();

				String[] GenderIDs = getResources().getStringArray(
						R.array.GenderIDs);
				String GenderID = GenderIDs[cmbGenders
						.getSelectedItemPosition()];

				
				
				// The argument order must match WH05's parameter order; every value is a trimmed
				// string.
				myReg = myWebServices.WH05(hospitalExamID, SHF, SUBPKGNO,
							EXAMDATE, InputIDNumber, idType, tel1, tel2, Address,
							EmailAddr, roomTypeID, Items, UserName, GenderID, strBirthday);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * Return registration. The flow is the same as doRegFirst, but the call is WH04, which takes
	 * no user name, gender or birthday.
	 */
	private void doReg() {
		// here's the wrapper, notice how it refers to outside values
		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(M10_I04_Registeration.this, "",
				this.getString(R.string.loading), true);

		// define what to do with results in UI thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (!myWebServices.strErrorID.equals("")) {
					// ////ServiceError
					myDialog.dismiss();
					AlertDialog.Builder dbuilder = new AlertDialog.Builder(
							M10_I04_Registeration.this);
					CCommon.showErrorMessage(getApplicationContext(),
							myWebServices.strErrorID,
							myWebServices.strErrMsg, dbuilder);
				} else {
					// //No Error
					
					myDialog.dismiss();

					if (!myReg.Addr.equals("")) {
						// //REG OK
						Log.v("REG", "OK");

						String[] REGTYPE_IDS = getResources().getStringArray(
								R.array.idTypes_id);

						String idType = REGTYPE_IDS[cmbIDType
								.getSelectedItemPosition()];
						Bundle bundle = new Bundle();
						bundle.putString("hospitalID", hospitalID);
						bundle.putString("hospitalName", hospitalName);
						bundle.putString("hospitalExamID", hospitalExamID);
						bundle.putString("hospitalExamName", hospitalExamName);
						bundle.putString("SHF", SHF);
						bundle.putString("SHF_DESC", SHF_DESC);
						bundle.putString("SUBPKGNO", SUBPKGNO);
						bundle.putString("ABBRNM", ABBRNM);
						bundle.putString("MINAGE", MINAGE);
						bundle.putString("MAXAGE", MAXAGE);
						bundle.putString("EXAMDATE", EXAMDATE);

						bundle.putString("ADDR", myReg.Addr);
						bundle.putString("PLACE", myReg.Place);
						bundle.putString("TEL", myReg.Tel);

						bundle.putString("IDType", idType);
						bundle.putString("IDNumber", InputIDNumber);
						bundle.putString("Birthday", strBirthday);
						bundle.putString(
								"USER_NAME",
								((TextView) findViewById(R.id.edt_m10i04_cname))
										.getText().toString().trim());

						Intent it = new Intent(M10_I04_Registeration.this,
								M10_I06_Reg_Finished.class);
						it.putExtras(bundle);
						startActivity(it);

					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								M10_I04_Registeration.this);
						builder.setTitle(R.string.registerFail);
						builder.setMessage(myReg.message);
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}

								});
						builder.create();
						builder.show();

					}
				}
			}
		};

		// because of "network" + "thread" + "UI thread" here,
		// so here's the Thread wrapper...
		new Thread() {
			@Override
			public void run() {
				String[] REGTYPE_IDS = getResources().getStringArray(
						R.array.idTypes_id);

				String idType = REGTYPE_IDS[cmbIDType
						.getSelectedItemPosition()];

				String tel1 = ((TextView) findViewById(R.id.edt_m10i04_tel1))
						.getText().toString().trim(), tel2 = ((TextView) findViewById(R.id.edt_m10i04_tel2))
						.getText().toString().trim();

				String Address = ((TextView) findViewById(R.id.edt_m10i04_address))
						.getText().toString().trim(), EmailAddr = ((TextView) findViewById(R.id.edt_m10i04_EmailAddress))
						.getText().toString().trim();

				String[] ROOMTYPE_IDS = getResources().getStringArray(
						R.array.ExamRoomTypeID);

				String roomTypeID = ROOMTYPE_IDS[cmbRoomType
						.getSelectedItemPosition()];

				String Items = getAddItemJSON();

				
					// WH04 takes the first twelve arguments that WH05 takes, in the same order.
					myReg = myWebServices.WH04(hospitalExamID, SHF, SUBPKGNO,
							EXAMDATE, InputIDNumber, idType, tel1, tel2, Address,
							EmailAddr, roomTypeID, Items);
				
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Despite its name, this returns the EXMTYPE codes of the checked items joined by commas. For
	 * example, if items 0 and 2 are checked with codes "A" and "C", it returns "A,C". With nothing
	 * checked it returns "".
	 */
	private String getAddItemJSON() {
		String JSONStr = "";
		for (int i = 0; i < _options.length; i++) {
			if (_selections[i]) {
				if (JSONStr != "") {
					JSONStr = JSONStr + ",";
				}
				JSONStr = JSONStr + myExamTypes[i].EXMTYPE;
			}
		}
		return JSONStr;
	}

	/**
	 * Shows the saved family members in a single-choice list. Picking one stores its ID number and
	 * birthday in the Quick_ fields and shows masked hints. It also swaps the ID-type spinner for
	 * the auto-fill labels and clears and disables the ID and birthday inputs, so doRegCheck uses
	 * the stored values.
	 */
	private void selectUser() {
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.SelectUser))
				.setSingleChoiceItems(strUsers, checkedItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> sUser = userList.get(which);

						String txt = getResources().getString(R.string.auto_input);
						Quick_IDNumber = sUser.get("IDNUMBER");
						Quick_Birthday = sUser.get("BIRTHDAY");
						if (!Quick_IDNumber.equals("")){
							// Masks the last four characters. For example, "A123456789" shows
							// "A12345○○○○". An ID of four characters or fewer shows only its first
							// character, so "1234" shows "1○○○○".
							if (Quick_IDNumber.length() > 4){
								edtIDNumber.setHint(txt + " (" + Quick_IDNumber.subSequence(0, Quick_IDNumber.length()-4) + "○○○○)");
							} else {
								edtIDNumber.setHint(txt + " (" + Quick_IDNumber.subSequence(0, 1) + "○○○○)");
							}
						}
						if (!Quick_Birthday.equals("")){
							// The hint keeps the first four characters, so "19800101" shows
							// "1980/○○/○○".
							strBirthday = Quick_Birthday;
							btnBirthday.setHint(txt +" (" + Quick_Birthday.substring(0, 4) + "/○○/○○)");
						}

						cmbIDType.setVisibility(View.GONE);
						((TextView) findViewById(R.id.txt_m10i04_idtype_auto)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.txt_m10i04_idtype_auto1)).setVisibility(View.VISIBLE);
						
						edtIDNumber.setClickable(false);
						edtIDNumber.setEnabled(false);
						edtIDNumber.setText("");
						btnBirthday.setClickable(false);
						btnBirthday.setEnabled(false);
						btnBirthday.setText("");
						// The stored IDTYPE is parsed as a spinner position, so it must be a valid
						// index into the ID-type array.
						cmbIDType.setSelection(Integer.parseInt(sUser.get("IDTYPE")));
						
						
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * An Activity-managed dialog: onCreateDialog builds it on the first call and later calls show
	 * the same dialog, so its list comes from _options at first open.
	 */
	private void showAddItem() {
		showDialog(0);
		return;
	}

	/**
	 * Opens a date picker that starts at strBirthday. A picked date such as "1980/01/02" is shown
	 * on the button as is and stored as "19800102". A null or empty result leaves both values
	 * unchanged.
	 */
	private void getDate() {
		CCommon.Picker.datePicker(this, strBirthday, new OnDialogFragmentListener() {

			@Override
			public void onDialogFragmentClick(int mCurrentYear,
					int mCurrentMonth, String mDate) {
				if (mDate != null) {
					if (!mDate.equals("")) {
						strBirthday = CCommon.myDateFormat(
		    					M10_I04_Registeration.this, mDate,
		    					"yyyy/MM/dd", "yyyyMMdd", 99);
						btnBirthday.setText(mDate);
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same multi-choice dialog for any id. Checks are written into _selections, and OK
	 * recounts them.
	 */
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle("加選項目")
				.setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
				.setPositiveButton("OK", new DialogButtonClickHandler())
				.create();
	}

	/**
	 * Only logs each toggle; the checked state itself is kept in _selections by the dialog.
	 */
	public class DialogSelectionClickHandler implements
			DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			Log.i("ME", _options[which] + " selected: " + isChecked);
		}
	}

	public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				showSelectedCount();
				break;
			}
		}
	}

	/**
	 * Counts the checked items and shows them against the total. For example, 2 checked out of 5
	 * gives "2項,(共有5項)".
	 */
	protected void showSelectedCount() {
		int mcount = 0;
		for (int i = 0; i < _options.length; i++) {
			Log.i("ME", _options[i] + " selected: " + _selections[i]);
			if (_selections[i]) {
				mcount++;
			}
		}
		btnAddItem.setText(Integer.toString(mcount) + "項,(共有"
				+ Integer.toString(_options.length) + "項)");
		return;
	}
}
