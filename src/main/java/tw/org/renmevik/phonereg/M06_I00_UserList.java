/*
 * Shows the rows from DataBaseHelper.getMyFamilyAllData as a list of display names and opens
 * M06_I01_User_OPD for the tapped one. The hospital id and that row's name, birthday, ID and ID
 * type are passed along. getData fills mylist once in onCreate; the SimpleAdapter and goOPD both
 * read that list of string maps. A row with an empty or placeholder name is labelled with the
 * placeholder and the start of its ID. The buttons finish the screen, open the department list, or
 * open the registration query, each passing the hospital id and name.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;

import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;

import tw.org.renmevik.phonereg.M06.M06_I01_User_OPD;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M06_I00_UserList extends Activity implements View.OnClickListener {

	private String hospitalID;
	private String hospitalName;
	private Button btnBack;
	private Button btnToDept;
	private ListView lstUser;
	/**
	 * One map per row, with keys IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and NAME_DISPLAY. Only
	 * NAME_DISPLAY is bound to the row view.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	private SimpleAdapter adapter;
    FinishActivity fActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m06_i00_user);

		Intent receiveIntent = getIntent();
		Bundle receiveBundle = receiveIntent.getExtras();
		hospitalID = receiveBundle.getString("hospital");
		hospitalName = receiveBundle.getString("hospitalName");

		btnBack = (Button) this.findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(this);

		lstUser = (ListView) this.findViewById(R.id.lst_m06i00_user);
		lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goOPD(mylist.indexOf(parent.getItemAtPosition(position)));
			}
		});
		// btnBack now points at a second back button. The first one keeps the listener set above,
		// and onClick finishes the screen for either id.
		btnBack = (Button) this.findViewById(R.id.btn_m06i00_back);
		btnToDept = (Button) this.findViewById(R.id.btn_m06i00_user_select_dept);

		btnBack.setOnClickListener(this);
		btnToDept.setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_m06i00_id)).setOnClickListener(this); 
		((Button) this.findViewById(R.id.btn_m06i00_query_reg)).setOnClickListener(this);
		getData();

        // Broadcast
        fActivity = new FinishActivity(this, this);
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        fActivity.unregistBroad();
    }

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_activity_back:
			case R.id.btn_m06i00_back:
				this.finish();
				break;
			case R.id.btn_m06i00_user_select_dept:
				toDept();
				break;
			case R.id.btn_m06i00_query_reg:
				toRegQuery();
			break;
			default:
				break ;
		}
	}

	/**
	 * Starts the registration query screen with the hospital id and name. Unlike toDept, it sets
	 * no intent flags.
	 */
	private void toRegQuery() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);

		Bundle bundle1 = new Bundle();
		bundle1.putString("hospital", hospitalID);
		bundle1.putString("hospitalName", hospitalName);
		Intent intent = new Intent(this, M04_i07_Reg_Query.class);
		intent.putExtras(bundle1);
		startActivity(intent);
	}

	/**
	 * Opens M06_I02_OPD_ID with the hospital id and name, using FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@SuppressWarnings("unused")
	private void toID() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);
		Intent intent = new Intent(this, M06_I02_OPD_ID.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
	}

    /**
     * FLAG_ACTIVITY_CLEAR_TOP lets an existing department list in the task be brought back, with
     * the screens above it finished.
     */
    private void toDept() {
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);
		Intent intent = new Intent(this, M06_I09_CallDeptList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

	/**
	 * Starts the activity chosen by CCommon.getStartActivity, passing only the hospital id.
	 */
	@SuppressWarnings("unused")
	private void Back() {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		Intent intent = new Intent(this,CCommon.getStartActivity(this)); 
		intent.putExtras(bundle);						
		startActivity(intent);
	}

	/**
	 * The index is an index into mylist; the item listener maps the tapped row's item back to its
	 * place in mylist, so filtered positions resolve correctly.
	 */
	private void goOPD(int index) {
		HashMap<String, String> item = mylist.get(index);
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("USERNAME", item.get("USERNAME"));
		bundle.putString("BIRTHDAY", item.get("BIRTHDAY"));
		bundle.putString("IDNUMBER", item.get("IDNUMBER"));
		bundle.putString("IDTYPE", item.get("IDTYPE"));
		bundle.putString("NAME_DISPLAY", item.get("NAME_DISPLAY"));

		Intent intent = new Intent(this, M06_I01_User_OPD.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The no-user layout is shown first, and the list replaces it only when the cursor has rows.
	 */
	private void getData() {
        Cursor c = DataBaseHelper.getMyFamilyAllData(this);
		LinearLayout llnouser = (LinearLayout) findViewById(R.id.l_m06i00_nouser);
		llnouser.setVisibility(View.VISIBLE);
		lstUser.setVisibility(View.GONE);
		mylist = new ArrayList<HashMap<String, String>>();
		if (c.getCount() > 0) {
			llnouser = (LinearLayout) findViewById(R.id.l_m06i00_nouser);
			llnouser.setVisibility(View.GONE);
			lstUser.setVisibility(View.VISIBLE);
			if (c != null && c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
                    // An IDTYPE of "0" takes IDNUMBER from the patient number column. Any other
                    // type, including null, takes it from the ID column.
                    String IDType = c.getString(c.getColumnIndex(FamilyTableColumn.IDTYPE.getName()));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("IDTYPE", IDType);
					map.put("BIRTHDAY", c.getString(c.getColumnIndex(FamilyTableColumn.BIRTHDAY.getName())));
                    String ID = null;
                    if ("0".equals(IDType)) {
                        ID = c.getString(c.getColumnIndex(FamilyTableColumn.PATIENT_NUMBER.getName()));
                    } else {
                        ID = c.getString(c.getColumnIndex(FamilyTableColumn.ID.getName()));
                    }
                    map.put("IDNUMBER", ID);
					map.put("USERNAME", c.getString(c.getColumnIndex(FamilyTableColumn.NAME.getName())));
					// An empty name or the first-time placeholder shows the placeholder plus the
					// first five ID chars. For example, ID "ABCDEFGH" shows placeholder +
					// "ABCDE...". A shorter or missing ID shows as much as there is.
					if (c.getString(c.getColumnIndex(FamilyTableColumn.NAME.getName())).toString().equals("")
							|| c.getString(c.getColumnIndex(FamilyTableColumn.NAME.getName())).toString().equals(
									getResources().getString(R.string.FirstTimeReg))) {
            			map.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) +
                                (ID == null ? "" : ID.substring(0, Math.min(5, ID.length()))) + "...");
					} else {
						map.put("NAME_DISPLAY", c.getString(c.getColumnIndex(FamilyTableColumn.NAME.getName())));
					}
					mylist.add(map);
					c.moveToNext();
				}
			}
			// Only NAME_DISPLAY is mapped to txtListItem; the other keys ride along for goOPD.
			adapter = new SimpleAdapter(this, mylist, R.layout.list_items,
					new String[] { "NAME_DISPLAY" }, new int[] { R.id.txtListItem });
			lstUser.setAdapter(adapter);
			lstUser.setTextFilterEnabled(true);
        }
        else {
            llnouser = (LinearLayout) findViewById(R.id.l_m06i00_nouser);
            llnouser.setVisibility(View.VISIBLE);
            lstUser.setVisibility(View.GONE);
        }
		// Closed on both branches, after the rows have been copied into mylist.
		if (c != null) c.close();
	}
}
