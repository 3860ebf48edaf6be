/*
 * A form screen that collects an ID type, an ID number and a birthday for the hospital passed in
 * by the launching intent. The spinner is filled from the idTypes array and then set to the saved
 * USERDATA "IDType" choice. The birthday is chosen through CCommon.Picker.datePicker, or read from
 * a returned activity's "DATE" extra in onActivityResult. Both paths store the compact birthday in
 * strBirthdayForQuery and show a readable form on the date button.
 */
package tw.org.renmevik.phonereg.EncodingMaster_Originals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.R;

public class M00_I05_PushAccount extends Activity implements View.OnClickListener {
	private String patient = "";
	protected AlertDialog dialog_datetime;
	private Button btnBack;
	private Button btnSave;
	private Button btnDate;
	private String hospitalID;
	private String hospitalName;	
	private EditText edtPassword;
	private EditText edtIDNumber;
	private Spinner cmbIDType;
	private String id = "";
	private String strBirthdayForQuery;
	private String credentialsNumber = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m00_i05_pushaccount);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, because the bundle is used without a null check.
		this.hospitalID = bundle.getString("hospital");
		this.hospitalName = bundle.getString("hospitalName");
		strBirthdayForQuery = "";

		btnBack = (Button) findViewById(R.id.btn_m00i05_Back);
		btnDate = (Button) findViewById(R.id.btn_m00i05_DateSelector);
		btnSave = (Button) findViewById(R.id.btn_m00i05_Save);
		btnBack.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		cmbIDType = (Spinner) findViewById(R.id.cmb_m00i05_idtype);
		edtIDNumber = (EditText) findViewById(R.id.edt_m00i05_id_num);
		
		//選統一證號且輸入滿10碼時，開啟日期選擇
		edtIDNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Position 1 is the entry getRegType selects by default. The check runs after
				// every edit, so deleting a character and retyping it back to exactly 10
				// characters opens the picker again.
				if(cmbIDType.getSelectedItemPosition() == 1 &&
						edtIDNumber.getText().length()==10) {
					getDate();
				}
			}
		});

		// This must come before the saved selection is applied. getRegType sets the adapter and
		// forces position 1, which would otherwise overwrite the stored choice.
		getRegType();
		
		SharedPreferences spfUserdata = getSharedPreferences("USERDATA", Activity.MODE_PRIVATE);
		// With no saved "IDType" value, position 1 is kept.
		cmbIDType.setSelection(spfUserdata.getInt("IDType", 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_m00i05_Back: {
				this.finish();
				break;
			}
			case R.id.btn_m00i05_DateSelector: {
				getDate();
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//取得選擇的日期
		if (resultCode == Activity.RESULT_OK) {

			Bundle bundleForDate = data.getExtras();
			strBirthdayForQuery = bundleForDate.getString("DATE");
			btnDate.setText(CCommon.dateTaiwanFormat(getApplicationContext(), strBirthdayForQuery, 1, 0));
		}
		// The button is re-enabled whether the result was OK or cancelled.
		btnDate.setEnabled(true);
	}

	private void getDate() {
		// The current stored birthday is passed in. It is an empty string until a date has been
		// chosen.
		CCommon.Picker.datePicker(this, strBirthdayForQuery, new OnDialogFragmentListener() {

			@Override
			public void onDialogFragmentClick(int pickerIdentify, int value, String result) {
				// A null or empty result leaves both the stored date and the button label
				// unchanged.
				if (result == null || result.equals(""))
					return;
				// Converts the picker's yyyy/MM/dd text into eight digits yyyyMMdd for querying.
				// The button keeps the slashed form.
				strBirthdayForQuery = CCommon.myDateFormat(M00_I05_PushAccount.this, result, "yyyy/MM/dd", "yyyyMMdd", 99);
				btnDate.setText(result);
			}
		});
	}

	private void getRegType() {
		// The spinner entries come from the idTypes resource, so positions depend on that array's
		// order.
		String[] arrayIDType = getResources().getStringArray(R.array.idTypes);
		ArrayAdapter<String> adapterIDType = new ArrayAdapter<String>(this, R.layout.spinner_style, arrayIDType);
		adapterIDType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbIDType.setPrompt(getString(R.string.id_type));
		cmbIDType.setAdapter(adapterIDType);
		cmbIDType.setSelection(1);	//統一證號
	}
}
