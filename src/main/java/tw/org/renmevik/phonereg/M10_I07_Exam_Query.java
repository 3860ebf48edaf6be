/*
 * Collects an ID type, an ID number and a birthday, either typed in or taken from a saved Family
 * row, and opens M10_I08_Exam_Query_List for the hospital passed in. onCreate reads the hospital
 * extras, initUI fills the ID-type spinner, and getUserList loads the Family rows. userList and
 * strUsers are filled in the same order, so a dialog index picks the matching map. selectUser
 * stores the Quick_ values and disables manual entry. goQueryActivity uses the typed text first
 * and falls back to those Quick_ values. strBirthdayForQuery always holds the birthday as
 * yyyyMMdd, whether it came from the picker or the chosen row.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

public class M10_I07_Exam_Query extends Activity implements View.OnClickListener {

	private Button btnBirthday, btnQuery, btnSelectUser;

	private EditText edtIDNumber;
	private Spinner cmbIDType;

	private String InputIDNumber;
	private String InputBirthday;

	private String[] strUsers;

	private ArrayList<HashMap<String, String>> userList;
	/**
	 * This is the row preselected when the user dialog opens; it is passed to
	 * setSingleChoiceItems.
	 */
	private int checkedItem = 0;

	private String hospitalID;
	private String hospitalExamID;
	private String hospitalName;
	private String hospitalExamName;

	private String Quick_IDNumber;
	private String Quick_Birthday;
	
	private String strBirthdayForQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i07_exam_query);

		Bundle bundle01 = this.getIntent().getExtras();
		hospitalID = bundle01.getString("hospitalID");
		hospitalName = bundle01.getString("hospitalName");
		hospitalExamID = bundle01.getString("hospitalExamID");
		hospitalExamName = bundle01.getString("hospitalExamName");

		Quick_IDNumber = "";
		Quick_Birthday = "";

		btnSelectUser = (Button) this.findViewById(R.id.btn_m10i07_selectuser);
		btnSelectUser.setOnClickListener(this);
		
		btnBirthday = (Button) this.findViewById(R.id.btn_m10i07_DateSelector);
		btnBirthday.setOnClickListener(this);

		edtIDNumber = (EditText) this.findViewById(R.id.edt_m10i07_id_num);

		btnQuery = (Button) this.findViewById(R.id.btn_m10i07_query);
		btnQuery.setOnClickListener(this);

		Button btnBack = (Button) this.findViewById(R.id.btn_m10i07_Back);
		btnBack.setOnClickListener(this);

		strBirthdayForQuery = "";
		initUI();
		getUserList();

	}

	private void getUserList() {
		Cursor cursor = DataBaseHelper.getMyFamilyAllData(this);

		userList = new ArrayList<HashMap<String, String>>();
		// With no rows, the dialog list stays an empty array rather than null.
		strUsers = new String[0];

		if (cursor != null && cursor.moveToFirst()) {
			strUsers = new String[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				int _id = cursor.getColumnIndex(FamilyTableColumn.IDTYPE
						.getName());
				String sIDType = cursor.getString(_id);
				map.put("IDTYPE", sIDType);

				int _birth = cursor
						.getColumnIndex(FamilyTableColumn.BIRTHDAY.getName());
				map.put("BIRTHDAY", cursor.getString(_birth));

				int _i = 0;
				// For ID type "0", the identifier comes from the PATIENT_NUMBER column; every
				// other type uses the ID column.
				if ("0".equals(sIDType)) {
					_i = cursor
							.getColumnIndex(FamilyTableColumn.PATIENT_NUMBER
									.getName());
				} else {
					_i = cursor.getColumnIndex(FamilyTableColumn.ID.getName());
				}
				String strIDnumber = cursor.getString(_i);

				map.put("IDNUMBER", strIDnumber);

				int _name = cursor
						.getColumnIndex(FamilyTableColumn.NAME.getName());
				String strUserName = cursor.getString(_name);
				map.put("USERNAME", strUserName);

				// An empty name, or the first-time text, gets a label built from up to the first
				// five characters of the ID. The dialog lists this label.
				if (!strUserName.equals("")
						&& !strUserName.equals(getResources().getString(
								R.string.FirstTimeReg))) {
					map.put("NAME_DISPLAY", strUserName);
				} else {
					// For example, an ID of three characters is shown in full, while a longer ID
					// is cut to five characters followed by "...".
					map.put("NAME_DISPLAY", getResources().getString(
							R.string.FirstTimeReg)
							+ strIDnumber.substring(0, Math.min(5, strIDnumber.length())) + "...");
				}

				userList.add(map);

				strUsers[i] = map.get("NAME_DISPLAY");
				cursor.moveToNext();
			}
		} else {
			// The select-user button is hidden when there are no Family rows, so the dialog cannot
			// open with an empty list.
			btnSelectUser.setVisibility(View.GONE);
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	private void initUI() {

		cmbIDType = (Spinner) this.findViewById(R.id.cmb_m10i07_idtype);

		// The spinner shows the idTypes labels. goQueryActivity sends the code at the same
		// position in idTypes_id, so the two arrays must line up entry by entry.
		String[] sArray = this.getResources().getStringArray(R.array.idTypes);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style, sArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbIDType.setPrompt(getString(R.string.id_type));
		cmbIDType.setAdapter(adapter);
		cmbIDType.setSelection(1);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_m10i07_query:
			goQueryActivity();
			break;
		case R.id.btn_m10i07_DateSelector:
			getDate();
			break;
		case R.id.btn_m10i07_selectuser:
			selectUser();
			break;
		case R.id.btn_m10i07_Back:
			finish();
			break;
		}
	}

	private void goQueryActivity() {

		String sShowAlert = "";

		// The typed ID is upper-cased and trimmed. A Quick_ value is used only when this is empty.
		InputIDNumber = "" + edtIDNumber.getText().toString().toUpperCase().trim();
		// The button text only tells whether a birthday was picked. The value actually sent is
		// strBirthdayForQuery, which getDate or selectUser set.
		InputBirthday = "" + btnBirthday.getText().toString().trim();
		
		if (InputIDNumber.length() == 0) {
			if (!(""+Quick_IDNumber).equals("")) {
				InputIDNumber = Quick_IDNumber.toUpperCase();
			} else {
				sShowAlert = getString(R.string.PleaseInputID);
			}
		}

		if (InputBirthday.length() == 0) {
			if (!(""+Quick_Birthday).equals("")) {
				strBirthdayForQuery = Quick_Birthday;
			} else {
				// When both fields are missing, the two prompts are shown on separate lines of one
				// alert.
				if (!"".equals(sShowAlert)) {
					sShowAlert += "\n";
				}
				sShowAlert += getString(R.string.PleaseInputBirthday);
			}
		}

		if (!"".equals(sShowAlert)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					M10_I07_Exam_Query.this);
			builder.setTitle(R.string.YouHaveFieleNeed);
			builder.setMessage(sShowAlert);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			builder.create();
			builder.show();
		} else {

			String[] sIDArray = this.getResources().getStringArray(
					R.array.idTypes_id);

			Bundle bundle2 = new Bundle();

			bundle2.putString("hospitalID",
					hospitalID);
			bundle2.putString("hospitalName",
					hospitalName);
			bundle2.putString("hospitalExamID",
					hospitalExamID);
			bundle2.putString("hospitalExamName",
					hospitalExamName);

			// After a user is chosen, the spinner position comes from that row's IDTYPE, so the
			// code sent follows the saved type even though the spinner is hidden.
			bundle2.putString("IDType",sIDArray[cmbIDType.getSelectedItemPosition()]);
			bundle2.putString("IDNumber", InputIDNumber);
			bundle2.putString("Birthday", strBirthdayForQuery);
			bundle2.putString("reload", "N"); 

			Intent query_list = new Intent(
					M10_I07_Exam_Query.this,
					M10_I08_Exam_Query_List.class);

			query_list.putExtras(bundle2);
			M10_I07_Exam_Query.this.startActivity(query_list);
		}

	}

	private void getDate() {
		CCommon.Picker.datePicker(this, strBirthdayForQuery, new OnDialogFragmentListener() {
			
			@Override
			public void onDialogFragmentClick(int keyCode, int which, String result) {
				if (result != null && !result.equals("")) {
					// The picker returns yyyy/MM/dd. It is stored as yyyyMMdd for the query, while
					// the button shows the picker's form.
					strBirthdayForQuery = CCommon
							.myDateFormat(M10_I07_Exam_Query.this, result,
									"yyyy/MM/dd", "yyyyMMdd", 99);
					btnBirthday.setText(result);
				}
				
			}
		});
		
	}

	private void selectUser() {

		new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.SelectUser))
				.setSingleChoiceItems(strUsers, checkedItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
								int which) {

								// which indexes userList directly because strUsers was built from
								// it in the same order.
								HashMap<String, String> map = userList.get(which);

								String sAutoInputMsg = getResources().getString(
												R.string.auto_input);

								Quick_IDNumber = map.get("IDNUMBER");
								Quick_Birthday = map.get("BIRTHDAY");

								if (!Quick_IDNumber.equals("")) {
									// The hint hides the last four characters. For example,
									// "A123456789" becomes "A12345○○○○", and an ID of four
									// characters or fewer shows only its first character.
									if (Quick_IDNumber.length() > 4) {
										edtIDNumber.setHint(sAutoInputMsg
												+ " ("
												+ Quick_IDNumber.subSequence(
														0, Quick_IDNumber
																.length() - 4)
												+ "○○○○)");
									} else {
										edtIDNumber.setHint(sAutoInputMsg
												+ " ("
												+ Quick_IDNumber.subSequence(0,
														1) + "○○○○)");
									}
								}

								if (!Quick_Birthday.equals("")) {
									strBirthdayForQuery = Quick_Birthday;
									// Only the year, the first four characters of the yyyyMMdd
									// birthday, appears in the hint.
									btnBirthday.setHint(sAutoInputMsg + " ("
											+ Quick_Birthday.substring(0, 4)
											+ "/○○/○○)");
								}

								cmbIDType.setVisibility(View.GONE);
								TextView txtIDAuto = (TextView) findViewById(R.id.txt_m10i07_idtype_auto);
								txtIDAuto.setVisibility(View.VISIBLE);

								// Clearing and disabling both inputs makes goQueryActivity find
								// them empty and take the Quick_ values.
								edtIDNumber.setClickable(false);
								edtIDNumber.setEnabled(false);
								edtIDNumber.setText("");

								btnBirthday.setClickable(false);
								btnBirthday.setEnabled(false);
								btnBirthday.setText("");

								// The stored IDTYPE is used directly as the spinner position.
								cmbIDType.setSelection(Integer.parseInt(map
										.get("IDTYPE")));

								dialog.dismiss();
							}

						}).create().show();

	}
}
