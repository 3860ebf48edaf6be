/*
 * Lists the family members stored in the local database and starts the outpatient flow for the one
 * the user taps. getData copies the cursor into mylist and binds the display names to the list
 * view. A tap records the row's index in indexUserSelected and passes its identity fields to the
 * inherited checkIfNeedPassword. afterNetPass, overridden here, then opens M06_I01_User_OPD for
 * that saved row. The query and department buttons forward the hospital ID and name received in
 * the launching intent, and both back buttons close the screen.
 */
package tw.org.renmevik.phonereg.M06;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;
import tw.org.renmevik.phonereg.M06.Common.CM06Base;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.FinishActivity;

public class M06_I00_UserList extends CM06Base
{

    private Button btnBack;
    private Button btnToDept;


    private ListView lstUser;
    private SimpleAdapter adapter;
    private String hospitalID;
    private String hospitalName;
    /**
     * One map per family member, keyed IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and NAME_DISPLAY;
     * getData rebuilds it, and the tap handler, checkisNeedPassword and goOPD read it.
     */
    private ArrayList<HashMap<String,String>> mylist;
    private CWS261_01_Result theData261_01;
    private CWS261_02_Result theData261_02;
    private CWS261_04APP01_Result theData261_04;

    private CWS261_04APP01_Input the26104Input;

    /**
     * Holds -1 until a row is tapped; the item click handler sets it and only afterNetPass reads
     * it.
     */
    private int indexUserSelected = -1;

    private AlertDialog loadingDialog;

    FinishActivity fActivity;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m06_i00_user);
        // The launching intent must carry extras, or getExtras returns null and the next line
        // throws; a missing key just leaves its field null.
        Bundle bundle = getIntent().getExtras();
        hospitalID  = bundle.getString("hospital");
        hospitalName = bundle.getString("hospitalName");

        // btnBack gets this header button's listener now and is reassigned below, so both back
        // buttons end up closing the activity.
        btnBack  = (Button) findViewById(R.id.btn_activity_back);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               finish();
            }
        });

        lstUser = findViewById(R.id.lst_m06i00_user);
        lstUser.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Stored because afterNetPass receives only the ID fields, not the list position.
                // The tapped row's item is mapped back to its place in mylist, so filtered
                // positions resolve correctly.
                indexUserSelected = mylist.indexOf(parent.getItemAtPosition(position));
                checkisNeedPassword(indexUserSelected);

            }
        });

        btnBack = (Button) findViewById(R.id.btn_m06i00_back);
        btnToDept = (Button) findViewById(R.id.btn_m06i00_user_select_dept);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                M06_I00_UserList.this.finish();
            }
        });
        btnToDept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toDept();
            }
        });

        Button tmpButton;
        tmpButton = (Button) findViewById(R.id.btn_m06i00_id);
        tmpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        tmpButton = (Button) findViewById(R.id.btn_m06i00_query_reg);
        tmpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                M06_I00_UserList.this.toRegQuery();
            }
        });
        getData();


        fActivity=new FinishActivity(this,this);
        // Registers for the FINISH_ACTIVITY broadcast; onDestroy unregisters it, so the two calls
        // must stay paired.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fActivity.unregistBroad();
    }

    private void toRegQuery()
    {
        Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        Intent intent = new Intent(this, M04_i07_Reg_Query.class);
        intent.putExtras(bundle);
        startActivity(intent);  // 執行轉換頁面
    }
    private void toID()
    {
        CCommonAPI.ELog("M06I00", "待處理 toID [就程式無呼叫]");
    }
    private void toDept()
    {
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        Intent intent = new Intent(this, M06_I09_CallDeptList.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing department list in the task is brought forward
        // and the activities above it are closed, instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);  // 執行轉換頁面
    }
    private void Back()
    {
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);

        Intent intent = new Intent(this, CCommon.getStartActivity(this));
        intent.putExtras(bundle);
        startActivity(intent);  // 執行轉換頁面

    }
    private void goOPD(int position)
    {

        // position indexes mylist.
        HashMap<String, String> item = mylist.get(position);
        Bundle bundle=new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("USERNAME",item.get("USERNAME"));
        bundle.putString("BIRTHDAY",item.get("BIRTHDAY"));
        bundle.putString("IDNUMBER",item.get("IDNUMBER"));
        bundle.putString("IDTYPE",item.get("IDTYPE"));
        // The IDTYPE passed here is the stored value, not the one-higher value sent to the
        // password check.
        bundle.putString("NAME_DISPLAY",item.get("NAME_DISPLAY"));

        Intent intent = new Intent(this, M06_I01_User_OPD.class);
        intent.putExtras(bundle);
        startActivity(intent);  // 執行轉換頁面
    }
    private void getData()
    {

        Cursor item = DataBaseHelper.getMyFamilyAllData(this);

        LinearLayout l_nouser =   findViewById(R.id.l_m06i00_nouser);
        // The empty-state view is shown by default and is swapped for the list only when the
        // cursor has rows.
        l_nouser.setVisibility(View.VISIBLE);
        lstUser.setVisibility(View.GONE);
        mylist = new ArrayList<HashMap<String, String>>();
        if (item.getCount() > 0) {

            l_nouser.setVisibility(View.GONE);
            lstUser.setVisibility(View.VISIBLE);

            if (item != null && item.moveToFirst()) {

                String idNumberValue = "";

                for (int i = 0; i < item.getCount(); i++) {
                    // Columns are looked up by name, so getColumnIndexOrThrow throws if the family
                    // table lacks one of them.
                    String type =item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("IDTYPE", type);
                    map.put("BIRTHDAY", item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));

                    // 類別 0 以病歷號碼識別，其餘以證號識別
                    if("0".equals(type)){
                        idNumberValue = item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
                        map.put("IDNUMBER", idNumberValue);
                    }else{
                        idNumberValue = item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
                        map.put("IDNUMBER", idNumberValue);
                    }

                    map.put("USERNAME", item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    if(item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("")
                            ||item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg))){
                        // Shows at most the first 5 characters of the ID; e.g.
                        // "1234567" shows the first-time label followed by "12345...".
                        map.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg)+idNumberValue.substring(0, Math.min(5, idNumberValue.length()))+"...");
                    }else{
                        map.put("NAME_DISPLAY", item.getString(item.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    }

                    mylist.add(map);
                    // The row count bounds the loop, so the result of moveToNext is not checked.
                    item.moveToNext();
                }
            }
            adapter = new SimpleAdapter(this, mylist, R.layout.list_items, new String[]{"NAME_DISPLAY"}, new int[]{R.id.txtListItem});
            lstUser.setAdapter(adapter);
            lstUser.setTextFilterEnabled(true);
        }
        else
        {
            l_nouser.setVisibility(View.VISIBLE);
            lstUser.setVisibility(View.GONE);
        }

        if(item!=null)
        {
            // The cursor is closed once its rows are copied into mylist, because the adapter reads
            // only the maps.
            item.close();
        }


    }
    private void checkisNeedPassword(int position)
    {
        the26104Input = new CWS261_04APP01_Input();
        HashMap<String, String> item = mylist.get(position);

        the26104Input.hospitalID = hospitalID;
        // Stored types start at 0 while the service's types start at 1. For example, stored "0"
        // becomes "1" and its IDNUMBER goes in patNumber with idNumber empty, while stored "2"
        // becomes "3" and goes in idNumber. A non-numeric IDTYPE throws NumberFormatException
        // here.
        String idTypeApp = String.valueOf(Integer.valueOf(item.get("IDTYPE"))+1);
        the26104Input.idType = idTypeApp;
        if(idTypeApp.equals("1") )
        {
            the26104Input.patNumber = item.get("IDNUMBER");
            the26104Input.idNumber = "";
        }
        else
        {
            the26104Input.idNumber = item.get("IDNUMBER");
            the26104Input.patNumber = "";
        }
        the26104Input.birthday = item.get("BIRTHDAY");

        // checkIfNeedPassword is inherited from CM06Base; the built input is also kept in the
        // the26104Input field.
        checkIfNeedPassword(the26104Input.patNumber,the26104Input.idNumber,the26104Input.idType,the26104Input.birthday,hospitalID);

    }
    /**
     * The arguments are ignored, and the screen opened depends only on indexUserSelected, so that
     * field must still hold the tapped row when this runs.
     */
    @Override
    protected void afterNetPass(String patNumber, String idNumber, String idType, String birthday)
    {
        goOPD(indexUserSelected);
    }
}
