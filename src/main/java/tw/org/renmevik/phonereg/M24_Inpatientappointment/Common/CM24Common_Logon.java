/*
 * Lets the user choose whom an inpatient appointment is for: either a family member stored in the
 * local database, or an ID type, ID number and birthday typed in by hand. The two ways sit on two
 * pager pages that stay in step with two tabs. Both ways build a CPatQuery, and goNext sends it,
 * together with the hospital extras, to the registration list or the query list, as the "theNext"
 * extra decides. Tapping a family row first calls checkIfNeedPassword. The afterNetPass hook then
 * goes on with the row saved in indexUserSelected.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.Common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I02_RegableList;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I11_InPatRegList;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CPatQuery;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

public class CM24Common_Logon extends CM24Base {

	private View vFamily, vIdInput;
	private ListView lvFamily;
	private ViewPager myPager;
	private List<View> mListViews;
	private MyPagerAdapter myAdapter;
	private Spinner cmbIDType;
	private ArrayList<HashMap<String, String>> myFamily;
	private CWS261_04APP01_Input the26104Input;
	/**
	 * Starts from CCommonAPI.initBirthday and is the date picker's first value. The picker
	 * listener overwrites its year, month and day, and go4Input sends it as the birthday.
	 */
	Calendar myBirthday = CCommonAPI.initBirthday(Calendar.getInstance());
	/**
	 * Stays -1 until a family row is clicked. afterNetPass passes it to go4Family, so that hook
	 * relies on a click having set it first.
	 */
	private int indexUserSelected = -1;

	/**
	 * "doReg" or "doQuery" picks the target screen in goNext. Any other value makes goNext do
	 * nothing.
	 */
	private String theNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m24common_activity_logon);

		setTitleBack();

		// getBundlgData calls getString straight on the extras bundle, so launching this screen
		// without extras fails here.
		getBundlgData();

		final LayoutInflater inflater = getLayoutInflater();
		vFamily = inflater.inflate(R.layout.m24common_activity_select_family, null);
		vIdInput = inflater.inflate(R.layout.m24common_activity_user_login, null);
		// Page order matters: index 0 is the family list and index 1 is the ID input. This matches
		// the tab order added below and the tab index 1 that getFamily selects.
		mListViews = new ArrayList<>();
		mListViews.add(vFamily);

		mListViews.add(vIdInput);
		myAdapter = new MyPagerAdapter();
		myPager = findViewById(R.id.p_m24_selected);
		myPager.setAdapter(myAdapter);

		final TabLayout tabLayout = findViewById(R.id.tabs_m24common);
		TabLayout.Tab temp = tabLayout.newTab().setText("選親友");
		tabLayout.addTab(temp);

		temp = tabLayout.newTab().setText("輸入證號");
		tabLayout.addTab(temp);

		// Tab clicks move the pager here, and the page-change listener added below moves the tab
		// when the user swipes, keeping both in step.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				myPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		myPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// Runs after the pager and tabs exist, because getFamily may select tab 1 when no family
		// is saved.
		initUI();
	}

	private void getBundlgData()
	{
		Bundle b = getIntent().getExtras();

		hospitalID = b.getString("hospitalID");
		hospitalName = b.getString("hospitalName");
		theNext = b.getString("theNext");
		CCommonAPI.DLog("theNext", theNext);
	}

	/**
	 * Serves the two fixed views from mListViews. isViewFromObject works because instantiateItem
	 * returns the view itself as the page key. saveState returns null, so no page state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	protected void initUI() {
		// The spinner must be looked up before getRegType, which sets its adapter.
		cmbIDType = vIdInput.findViewById(R.id.cmb_m24common_idtype);
		getRegType();
		EditText birthday = vIdInput.findViewById(R.id.edt_m24common_birthday);

		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				myBirthday.set(Calendar.YEAR, year);
				myBirthday.set(Calendar.MONTH, month);
				myBirthday.set(Calendar.DATE, day);
				updateBirthday();
			}
		};

		birthday.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dpDialog = new DatePickerDialog(CM24Common_Logon.this, AlertDialog.THEME_HOLO_LIGHT, date, myBirthday.get(Calendar.YEAR), myBirthday.get(Calendar.MONTH),
						myBirthday.get(Calendar.DAY_OF_MONTH));
				dpDialog.show();
			}
		});

		getFamily();

		Button btn = vIdInput.findViewById(R.id.btn_m24common_send_query);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				go4Input();
			}
		});
	}

	/**
	 * Reads every saved family row into a map keyed IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and
	 * NAME_DISPLAY. The list shows only NAME_DISPLAY, and a clicked position indexes straight back
	 * into myFamily.
	 */
	private void getFamily() {
		Cursor family = DataBaseHelper.getMyFamilyAllData(this);
		myFamily = new ArrayList<>();
		if (family != null && family.moveToFirst()) {
			for (int ii = 0; ii < family.getCount(); ii++) {
				HashMap<String, String> item = new HashMap<>();

				String tempIDType = family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
				item.put("IDTYPE", tempIDType);

				item.put("BIRTHDAY", family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));

				String tempID = "";
				// For ID type "0" the identifier is the patient number column; every other type
				// uses the ID column.
				if ("0".equals(tempIDType)) {
					tempID = family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
				} else {
					tempID = family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
				}
				item.put("IDNUMBER", tempID);

				item.put("USERNAME", family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));

				// An empty name, or one equal to the first-time registration label, is shown as
				// that label plus at most the first five ID characters and "...". For example, ID
				// "A123456789" shows the label followed by "A1234...".
				if (!"".equals(family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString())
						&& !family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg))) {
					item.put("NAME_DISPLAY", family.getString(family.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
				} else {
					item.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + (tempID == null ? "" : tempID.substring(0, Math.min(5, tempID.length()))) + "...");
				}

				myFamily.add(item);
				family.moveToNext();
			}
		}
		if (family != null)
			family.close();
		SimpleAdapter adapter = new SimpleAdapter(this, myFamily, R.layout.list_items, new String[]{"NAME_DISPLAY"}, new int[]{R.id.txtListItem});

		lvFamily = vFamily.findViewById(R.id.lv_m24common_family);
		lvFamily.setAdapter(adapter);

		lvFamily.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				indexUserSelected = position;
				checkisNeedPassword(position);
			}
		});

		// With no saved family there is nothing to pick, so the ID-input tab is selected instead.
		if (myFamily.size() == 0) {
			final TabLayout tabLayout = findViewById(R.id.tabs_m24common);
			tabLayout.getTabAt(1).select();
		}
	}

	private void updateBirthday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
		EditText birthday = findViewById(R.id.edt_m24common_birthday);
		birthday.setText(sdf.format(myBirthday.getTime()));
	}

	private void getRegType() {
		// The display array idTypes is paired by position with the code array idTypes_id used in
		// go4Input, so both arrays must keep the same order and length.
		String[] reg_id_value = getResources().getStringArray(R.array.idTypes);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, reg_id_value);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbIDType.setPrompt(getString(R.string.id_type));
		cmbIDType.setAdapter(adapter);
		// The second ID type is preselected.
		cmbIDType.setSelection(1);
	}

	public final class ViewHolder {
		ImageView imgHospital;
		TextView txtHospital;
	}

	private void go4Input() {
		CPatQuery aQuery = new CPatQuery();
		String[] idTypes = getResources().getStringArray(R.array.idTypes_id);
		aQuery.strIDType = idTypes[cmbIDType.getSelectedItemPosition()];

		// Upper-casing makes a typed "a123" and "A123" send the same ID.
		aQuery.strIDNumber = ((EditText) vIdInput.findViewById(R.id.edt_m24common_id_num)).getText().toString().toUpperCase();

		// The birthday is sent as yyyyMMdd; picking 2001/03/09 gives "20010309". updateBirthday
		// shows the same date as yyyy/MM/dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);

		aQuery.strBirthday = sdf.format(myBirthday.getTime());

		CCommonAPI.DLog("strIDType", aQuery.strIDType);
		CCommonAPI.DLog("strIDNumber", aQuery.strIDNumber);
		CCommonAPI.DLog("strBirthday", aQuery.strBirthday);

		goNext(aQuery);
	}

	private void go4Family(int postion) {
		HashMap<String, String> aFamily = myFamily.get(postion);
		CPatQuery aQuery = new CPatQuery();

		String[] idTypes = getResources().getStringArray(R.array.idTypes_id);

		String tempID;
		if (aFamily.get("IDNUMBER") != null && !aFamily.get("IDNUMBER").equals("")) {
			tempID = aFamily.get("IDNUMBER");
		} else {
			tempID = "";
		}

		// The stored IDTYPE string is used as an index into idTypes_id, so it must parse to a
		// number within the array. For example, "0" selects the first code.
		aQuery.strIDType = idTypes[Integer.valueOf(aFamily.get("IDTYPE").toString())];

		aQuery.strIDNumber = tempID;

		// The saved BIRTHDAY is passed on as stored, without reformatting.
		aQuery.strBirthday = aFamily.get("BIRTHDAY").toString();

		aQuery.strUserName = aFamily.get("USERNAME").toString();

		goNext(aQuery);
	}

	/**
	 * Builds the password-check input from the chosen row. The flow goes on through afterNetPass,
	 * not straight to go4Family.
	 */
	private void checkisNeedPassword(int postion) {
		the26104Input = new CWS261_04APP01_Input();

		HashMap<String, String> aFamily = myFamily.get(postion);
		// The hospital here comes from CM999I01_MainMenu.theHospitalNow, while checkIfNeedPassword
		// below receives the hospitalID extra.
		the26104Input.hospitalID = CM999I01_MainMenu.theHospitalNow.hospital_id;

		String[] idTypes = getResources().getStringArray(R.array.idTypes_id);
		the26104Input.idType = idTypes[Integer.valueOf(aFamily.get("IDTYPE").toString())];

		String tempID;
		if (aFamily.get("IDNUMBER") != null && !aFamily.get("IDNUMBER").equals("")) {
			tempID = aFamily.get("IDNUMBER");
		} else {
			tempID = "";
		}

		// When the mapped code is "1", the ID goes into patNumber and idNumber stays empty; for
		// any other code it is the reverse.
		if (the26104Input.idType.equals("1"))
		{
			the26104Input.patNumber = tempID;
			the26104Input.idNumber = "";
		}
		else
		{
			the26104Input.patNumber = "";
			the26104Input.idNumber = tempID;
		}

		the26104Input.birthday = aFamily.get("BIRTHDAY");

		checkIfNeedPassword(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType,
				the26104Input.birthday, hospitalID);
	}

	private void goNext(CPatQuery aQuery) {
		CCommonAPI.DLog("next", theNext);

		// An exact, case-sensitive comparison; a null theNext would throw here.
		if (theNext.equals("doReg")) {
			goReg(aQuery);
		} else if (theNext.equals("doQuery")) {
			goQuery(aQuery);
		}
	}

	/**
	 * Passes the same extras as goReg and differs only in the target activity.
	 */
	private void goQuery(CPatQuery aQuery) {
		Bundle b = new Bundle();
		b.putString("hospitalID", hospitalID);
		b.putString("hospitalName", hospitalName);
		b.putString("theNext", theNext);
		b.putSerializable("patQuery", aQuery);

		Intent i = new Intent(this, CM24I11_InPatRegList.class);
		i.putExtras(b);
		startActivity(i);
	}

	private void goReg(CPatQuery aQuery) {
		Bundle b = new Bundle();
		b.putString("hospitalID", hospitalID);
		b.putString("hospitalName", hospitalName);
		b.putString("theNext", theNext);
		b.putSerializable("patQuery", aQuery);

		Intent i = new Intent(this, CM24I02_RegableList.class);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	protected void afterNetPass(String maxPic_id,String minPic_id,String theCastPasswordStatus,String theOldPassword) {
		go4Family(indexUserSelected);
	}
}
