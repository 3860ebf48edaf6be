/*
 * Shows the exam-progress query screen, where the user looks up waiting status either for a saved
 * family member or for a hospital department. onCreate first reads family rows from the local
 * database into string maps and starts a background department fetch, then builds two tabs that
 * switch between a family list and an expandable department list. When the fetch returns,
 * departments are grouped on the main thread into parallel display and object lists; tapping a
 * department opens CM30I02_ExamRoomStatus with a DEPT query. Tapping a family member stores its
 * index and runs the base class password check; afterNetPass then opens the same screen with a
 * USER query. Worker threads write theDept and theExamRoomOpd, and Handlers read them on the main
 * thread afterwards.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.org.renmevik.phonereg.M30_ExamStatus.Common.CM30Base;
import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CDept4WSITC02;
import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CExamRoomOpd;
import tw.org.renmevik.phonereg.M30_ExamStatus.WebServices.CWSITC02_Dept;
import tw.org.renmevik.phonereg.M30_ExamStatus.WebServices.CWSITC09_DeptExamRoomOpd;
import tw.org.renmevik.phonereg.M30_ExamStatus.WebServices.CWSITC10_PatientExamOpd;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CIdTypes;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/// <summary>
/// M30I01 看診進度主要作業
/// </summary>
public class CM30I01_ExamStatusQuery extends CM30Base {
    //--Members
    private CWS261_02_Result theData261_02;
    /**
     * Group rows for the expandable list, one map per distinct deptGroupID holding deptGroupID and
     * deptGroupName, in order of first appearance.
     */
    private List<Map<String, String>> myGrouplist;
    /**
     * Child rows for the adapter; entry i holds the string maps of every department in group i of
     * myGrouplist.
     */
    private List<List<Map<String, String>>> myDeptList;
    /**
     * Parallels myDeptList position for position, but holds the CDept4WSITC02 objects under key
     * "deptInfo", so a clicked child can be mapped back to its department object.
     */
    private List<List<Map<String, CDept4WSITC02>>> myDeptListObj;
    private ExpandableListView mEPLDept;
    private CWS261_01_Result theData261_01;
    private CWS261_04APP01_Result theData261_04;
    /**
     * One map per family record, with keys IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and NAME_DISPLAY.
     * The family ListView adapter is built over this same list, so list positions match its
     * indexes.
     */
    private ArrayList<HashMap<String, String>> myFamilyData;
    private ArrayList<CDept4WSITC02> theDept;
    private ArrayList<CExamRoomOpd> theExamRoomOpd;
    //Start--Common
    private ArrayList<CIdTypes> aryIDTypes = CIdTypes.getIdTypeAryLstFromJsonFile();
    private AlertDialog loadingDialog;

    private CWS261_04APP01_Input the26104Input;

    /**
     * Index into myFamilyData of the last tapped family member, -1 until a tap. afterNetPass reads
     * it once the password check passes.
     */
    private int indexUserSelected = -1;
    //End--Common

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m30i01_activity_exam_statut_query);
        // getBundleData runs before initData and initUI, so any values it reads are in place
        // before data loading and view setup start.
        getBundleData();

        // Data comes before UI because initUI reads myFamilyData.size(), and loadFamilyData fills
        // that list. The department fetch started here completes later on a worker thread.
        initData();
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();

        mEPLDept = (ExpandableListView) findViewById(R.id.lv_m30i01_dept);
        // The listener is attached before the default tab is chosen below, so later tab changes
        // rebind the matching list.
        bindTabLayoutRelate();

        //預設值
        TabLayout tabType = (TabLayout) findViewById(R.id.tabs_m30i01_select_type);
        CCommonAPI.DLog("myFamilyData", String.valueOf(myFamilyData.size()));
        // With no family records, the family tab is left alone and the department fetch's handler
        // switches to the department tab instead. setTypeSelection is called directly because
        // selecting a tab that is already selected reaches onTabReselected, which does nothing
        // here.
        if (myFamilyData.size() > 0) {
            tabType.getTabAt(0).select();
            setTypeSelection();
        }

        ListView mLvFamily = (ListView) findViewById(R.id.lv_m30i01_family);
        //註冊listview click事件
        mLvFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 點到的位置 透過position來取得
                indexUserSelected = myFamilyData.indexOf(parent.getItemAtPosition(position));

                // No screen opens yet; a successful password check comes back through
                // afterNetPass, which uses indexUserSelected.
                checkisNeedPassword(indexUserSelected);
            }
        });


        DisplayMetrics dm = new
                DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//DisplayMetrics
        // The full screen width in pixels is used as the right edge for the group indicator bounds
        // below.
        int width = dm.widthPixels;

        int defIndentionLVLeft = 50;
        int defIndentionLVRight = 0;
        //逆向縮排
        mEPLDept.setIndicatorBoundsRelative(width - CCommonAPI.GetDipsFromPixel(defIndentionLVLeft), width - CCommonAPI.GetDipsFromPixel(defIndentionLVRight));

        //子項目listview click事件
        mEPLDept.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Group and child positions index myDeptListObj directly, which is valid because
                // it is built in the same loop and order as the myDeptList rows the adapter shows.
                Map<String, CDept4WSITC02> mapDept = myDeptListObj.get(groupPosition).get(childPosition);
                CDept4WSITC02 myDeptInfo = mapDept.get("deptInfo");
                CCommonAPI.DLog("myDeptInfo", myDeptInfo.deptName);
                goM30I02_Dept(myDeptInfo);
                // Returning false reports the click as not handled.
                return false;
            }
        });
    }


    /////////////////////////////////////////////////////
    //--UI  Method

    private void initData() {
        loadFamilyData();

        //查詢科別
        getWSDept();
    }

    ///  <summary>
    /// 結果頁籤連結
    /// </summary>
    private void bindTabLayoutRelate() {
        TabLayout tabType = (TabLayout) findViewById(R.id.tabs_m30i01_select_type);
        tabType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTypeSelection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /*
     *  選擇哪一個結果頁籤
     */
    private void setTypeSelection() {
        TabLayout tabType = (TabLayout) findViewById(R.id.tabs_m30i01_select_type);
        ListView mLvFamily = (ListView) findViewById(R.id.lv_m30i01_family);

        CCommonAPI.DLog("getSelectedTabPosition", String.valueOf(tabType.getSelectedTabPosition()));
        // Tab 0 shows the family list and tab 1 the department list. Each switch rebuilds the
        // visible list's adapter, and any other position changes nothing.
        switch (tabType.getSelectedTabPosition()) {
            case 0:
                mLvFamily.setVisibility(View.VISIBLE);
                mEPLDept.setVisibility(View.GONE);
                bindFamily();
                break;
            case 1:
                mLvFamily.setVisibility(View.GONE);
                mEPLDept.setVisibility(View.VISIBLE);
                bindDept();
                break;
            default:
                break;
        }
    }

    private void loadFamilyData() {
        // The local cursor name shadows the field, so the field is reached through
        // this.myFamilyData below.
        Cursor myFamilyData = DataBaseHelper.getMyFamilyAllData(this);
        this.myFamilyData = new ArrayList<HashMap<String, String>>();

        if (myFamilyData != null) {
            if (myFamilyData.moveToFirst()) {
                // Rows are read by count with an explicit moveToNext at the end of each pass,
                // starting from the row moveToFirst placed the cursor on. An empty cursor fails
                // moveToFirst and leaves the list empty.
                for (int i = 0; i < myFamilyData.getCount(); i++) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    String straId = "";
                    String strIDType = myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
                    row.put("IDTYPE", strIDType);
                    row.put("BIRTHDAY", myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));

                    //IDTYPE＝0（健保）時，ID仍存放在PATIENT_NUMBER
                    if ("0".equals(strIDType)) {
                        straId = myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));

                    } else {
                        // For any IDTYPE other than "0", the ID column supplies the identifier
                        // stored under IDNUMBER.
                        straId = myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
                    }

                    row.put("IDNUMBER", straId);

                    row.put("USERNAME", myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    // The stored name is shown only when it is neither empty nor equal to the
                    // FirstTimeReg string.
                    if (!myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("") && !myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg))) {
                        row.put("NAME_DISPLAY", myFamilyData.getString(myFamilyData.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                    } else {
                        // The name is empty or still the FirstTimeReg placeholder, so the label is
                        // built from the ID instead, using at most its first five characters.
                        // For example, "ABCDEFG" shows as FirstTimeReg + "ABCDE...".
                        row.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + (straId == null ? "" : straId.substring(0, Math.min(5, straId.length()))) + "...");
                    }


                    this.myFamilyData.add(row);
                    myFamilyData.moveToNext();
                }
            }
        }

        if (myFamilyData != null) {
            // The cursor is closed once all rows are copied into maps, so nothing later reads from
            // it.
            myFamilyData.close();
        }
    }

    /*
    * 繫結 adapter
    * */
    private void bindFamily() {
        // Each row's NAME_DISPLAY value goes into the txtListItem view of list_items, one list row
        // per family map, in the order of myFamilyData.
        SimpleAdapter adapter = new SimpleAdapter(this,
                myFamilyData,//data
                R.layout.list_items,//listitems
                new String[]{"NAME_DISPLAY"},
                new int[]{R.id.txtListItem});
        ListView aaa = (ListView) findViewById(R.id.lv_m30i01_family);
        aaa.setAdapter(adapter);
        // Text filtering is switched on for the list.
        aaa.setTextFilterEnabled(true);

    }

    /*
    * 繫結 adapter
    * */
    private void bindDept() {

        // Group rows show deptGroupName in R.id.groupto, and child rows show deptName in
        // R.id.childto. The child list at index i belongs to group i.
        SimpleExpandableListAdapter expListAdapter =
                new SimpleExpandableListAdapter(this,
                        myGrouplist,//group列表的資料 Map list
                        R.layout.group,//group的layout定義
                        new String[]{"deptGroupName"},//group的key值列表 -myGrouplist
                        new int[]{R.id.groupto},//groupTo 列表的itemName的id值
                        myDeptList, //child 列表的資料 		List<Map<String, String>> ;
                        R.layout.child, //child的layout定義
                        new String[]{"deptName"}, //child Key值列表   - myDeptList
                        new int[]{R.id.childto}   //第幾childID值 的 layout
                );
        mEPLDept.setAdapter(expListAdapter);
    }

    /// <summary>
    /// 查詢科別 WS030001
    /// </summary>
    private void getWSDept() {
        //顯示讀取進度
        myDialog = ProgressDialog.show(this, "", "[WS030001]" + getString(R.string.loading), true);
        // This Handler is created on the main thread in onCreate, so handleMessage runs there
        // after the worker thread sends its message, and touching the views is allowed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //解除讀取進度
                myDialog.dismiss();
                // Errors come through the static strErrMsg on CWSITC02_Dept rather than through
                // the return value. Any non-empty message stops grouping and is shown with
                // showMessageDlgAndBack.
                if (!CWSITC02_Dept.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM30I01_ExamStatusQuery.this, "", CWSITC02_Dept.strErrMsg);
                    return;
                }

                //重新繫結數據存入全域變數myGrouplist, myDeptList
                myGrouplist = new ArrayList<Map<String, String>>();
                myDeptList = new ArrayList<List<Map<String, String>>>();
                myDeptListObj = new ArrayList<List<Map<String, CDept4WSITC02>>>();
                // isAdd becomes false when the current department's group is already listed, and
                // the else branch resets it to true for the next department. For example,
                // departments A(g1), B(g2) and C(g1) give groups g1 with [A, C] and g2 with [B];
                // at C, g1 is found, so nothing is added.
                boolean isAdd = true;
                for (int i = 0; i < theDept.size(); i++) {
                    for (int j = 0; j < myGrouplist.size(); j++) {
                        if (myGrouplist.get(j).get("deptGroupID").equals(theDept.get(i).deptGroupID)) {
                            isAdd = false;
                        }
                    }
                    //array indexOf(value) ==-1
                    if (isAdd) {
                        Map groupMap = new HashMap<>();
                        groupMap.put("deptGroupID", theDept.get(i).deptGroupID);
                        groupMap.put("deptGroupName", theDept.get(i).deptGroupName);
                        myGrouplist.add(groupMap);

                        List<Map<String, String>> listChildren = new ArrayList<Map<String, String>>();
                        List<Map<String, CDept4WSITC02>> listChildrenObj = new ArrayList<Map<String, CDept4WSITC02>>();
                        // For each new group, the inner scan collects every department with that
                        // deptGroupID, so a group's children are complete when the group is first
                        // added.
                        for (int j = 0; j < theDept.size(); j++) {
                            if (theDept.get(j).deptGroupID.equals(theDept.get(i).deptGroupID)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("deptGroupID", theDept.get(j).deptGroupID);
                                map.put("deptGroupName", theDept.get(j).deptGroupName);
                                map.put("deptID", theDept.get(j).deptID);
                                map.put("deptName", theDept.get(j).deptName);
                                listChildren.add(map);

                                Map<String, CDept4WSITC02> mapDept4WSITC02 = new HashMap<String, CDept4WSITC02>();
                                mapDept4WSITC02.put("deptInfo", theDept.get(j));
                                listChildrenObj.add(mapDept4WSITC02);
                            }
                        }
                        myDeptList.add(listChildren);
                        myDeptListObj.add(listChildrenObj);
                    } else {
                        isAdd = true;
                    }
                }

                //預設值
                TabLayout tabType = (TabLayout) findViewById(R.id.tabs_m30i01_select_type);
                CCommonAPI.DLog("myFamilyData", String.valueOf(myFamilyData.size()));
                // Only with no family records is the department tab selected. That selection fires
                // onTabSelected, which binds the department lists just built.
                if (myFamilyData.size() == 0) {
                    tabType.getTabAt(1).select();
                }
            }
        };

        new Thread() {
            public void run() {
                // The network call runs off the main thread and stores its result in the theDept
                // field for the handler to read, using the hospital id held statically by
                // CM999I01_MainMenu.
                theDept = CWSITC02_Dept.getDepts(CM999I01_MainMenu.theHospitalNow.hospital_id, "");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    //--Method End

    //Start--Common
    /// <summary>
    /// 選取家人
    /// </summary>
    private void selectFamily(final int indexUserSelected) {
        HashMap<String, String> row = myFamilyData.get(indexUserSelected);
        // The stored IDTYPE string is used as a numeric index into aryIDTypes, so "0" picks entry
        // 0. A non-numeric value throws NumberFormatException, and an index past the list's end
        // throws.
        String strIDType = aryIDTypes.get(Integer.valueOf(row.get("IDTYPE"))).id_type;
        // A missing or empty IDNUMBER is normalised to an empty string before it is sent on.
        String strID = (row.get("IDNUMBER") == null || row.get("IDNUMBER").equals("")) ? "" : row.get("IDNUMBER");
        String strPatNumber = (strIDType.equals("1")) ? "" : "";
        String strIDNumber = (strIDType.equals("1")) ? "" : strID;
        String strBirthday = row.get("BIRTHDAY");
        CCommonAPI.DLog("strIDType", strIDType);
        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);

        goM30I02_User(strIDType, strID, strBirthday);
    }

    // 跳轉頁面至 M30I02 科別候診狀態
    /// <param name="theDept">取得的資訊</param>
    private void goM30I02_Dept(CDept4WSITC02 theDept) {
        // The anonymous Object's class name and enclosing method give the log a "Class.method"
        // label without hardcoding it.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        Bundle extras = new Bundle();
        Intent intent = new Intent(this, CM30I02_ExamRoomStatus.class);
        extras.putString("qryType", "DEPT");
        // The department object travels as a Serializable extra under "theDept", with qryType
        // "DEPT" telling the next screen which query to run.
        extras.putSerializable("theDept", theDept);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /// <summary>
    /// 跳轉頁面至 M30I02 使用者候診狀態
    /// </summary>
    /// <param name="strIDType">證別</param>
    /// <param name="strID">ID</param>
    /// <param name="strBirthday">生日</param>
    private void goM30I02_User(String strIDType, String strID, String strBirthday) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        Bundle extras = new Bundle();
        Intent intent = new Intent(this, CM30I02_ExamRoomStatus.class);
        // qryType "USER" marks a per-patient query, with ID type, ID and birthday passed as
        // separate string extras.
        extras.putString("qryType", "USER");
        extras.putString("strIDType", strIDType);
        extras.putString("strID", strID);
        extras.putString("strBirthday", strBirthday);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /// <summary>
    /// 查詢科別候診狀態列表 WS030002
    /// </summary>
    /// <param name="theDept">科別資訊</param>
    private void getWSDeptOpd(final CDept4WSITC02 theDept) {
        //顯示讀取進度
        myDialog = ProgressDialog.show(this, "", "[WS030002]" + getString(R.string.loading), true);
        // This follows the same pattern as getWSDept: the Handler built on the main thread runs
        // after the worker stores theExamRoomOpd, and errors come through the static strErrMsg of
        // CWSITC09_DeptExamRoomOpd.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //解除讀取進度
                myDialog.dismiss();
                if (!CWSITC09_DeptExamRoomOpd.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlg(CM30I01_ExamStatusQuery.this, "", CWSITC09_DeptExamRoomOpd.strErrMsg);
                    return;
                }

                // An empty room list shows a no-data message tagged WS030002; only a non-empty
                // list moves on to the department status screen.
                if (theExamRoomOpd.size() == 0) {
                    CCommonAPI.showMessageDlg(CM30I01_ExamStatusQuery.this, "", "[WS030002]\n" + getString(R.string.common_no_data));
                    return;
                } else {
                    goM30I02_Dept(theDept);
                }
            }
        };

        new Thread() {
            public void run() {
                // Rooms are fetched by the current hospital id and the department's deptID,
                // replacing the shared theExamRoomOpd field.
                theExamRoomOpd = CWSITC09_DeptExamRoomOpd.getWSExamRoomOpd(
                        CM999I01_MainMenu.theHospitalNow.hospital_id,
                        theDept.deptID);
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    /// <summary>
    /// 查詢使用者候診狀態列表 WS030003
    /// </summary>
    /// <param name="strIDType">證別</param>
    /// <param name="strID">ID</param>
    /// <param name="strBirthday">生日</param>
    private void getUserOpd(final String strIDType, final String strID, final String strBirthday) {
        CCommonAPI.DLog("strIDType", strIDType);
        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);
        //顯示讀取進度
        myDialog = ProgressDialog.show(this, "", "[WS030002]" + getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //解除讀取進度
                myDialog.dismiss();
                // Errors from the patient query come through CWSITC10_PatientExamOpd.strErrMsg,
                // and a non-empty value ends handling after showing it.
                if (!CWSITC10_PatientExamOpd.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlg(CM30I01_ExamStatusQuery.this, "", CWSITC10_PatientExamOpd.strErrMsg);
                    return;
                }

                // Only the error and empty cases produce feedback; with results, the handler ends
                // after the list has been stored in theExamRoomOpd.
                if (theExamRoomOpd.size() == 0) {
                    CCommonAPI.showMessageDlg(CM30I01_ExamStatusQuery.this, "", "[WS030003]\n" + getString(R.string.common_no_data));
                    return;
                }
            }
        };

        new Thread() {
            public void run() {
                // The patient's rooms are looked up by hospital id, ID type, ID and birthday.
                theExamRoomOpd = CWSITC10_PatientExamOpd.getWSExamRoomOpd(
                        CM999I01_MainMenu.theHospitalNow.hospital_id,
                        strIDType, strID, strBirthday);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }



    /// <summary>
    /// 選擇家人來判斷是否需要密碼
    /// </summary>
    private void checkisNeedPassword(int position) {
        the26104Input = new CWS261_04APP01_Input();
        HashMap<String, String> row = myFamilyData.get(position);
        the26104Input.hospitalID = CM999I01_MainMenu.theHospitalNow.hospital_id;
        // The ID type code comes from aryIDTypes via the stored IDTYPE index, the same lookup that
        // selectFamily performs later.
        String idType = aryIDTypes.get(Integer.valueOf(row.get("IDTYPE"))).id_type;
        the26104Input.idType = idType;
        String strID = (row.get("IDNUMBER") == null || row.get("IDNUMBER").equals("")) ? "" : row.get("IDNUMBER");
        // For ID type "1", the ID is sent as the patient number and idNumber stays empty; for any
        // other type the ID goes in idNumber and patNumber is empty. For example, type "1" with ID
        // "12345" yields patNumber "12345", idNumber "".
        String strPatientNumber = (idType.equals("1")) ? strID : "";
        String strIDNumber = (idType.equals("1")) ? "" : strID;
        String strBirthday = row.get("BIRTHDAY");
        the26104Input.patNumber = strPatientNumber;
        the26104Input.idNumber = strIDNumber;
        the26104Input.birthday = strBirthday;

        // The values are read back from the26104Input field, which is kept on the instance after
        // this call.
        checkIfNeedPassword(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType, the26104Input.birthday, CM999I01_MainMenu.theHospitalNow.hospital_id);
    }

    /*
   * 密碼正確
   * */
    @Override
    protected void afterNetPass(String idType, String idNumber, String birthday, String patientNumber) {
        // The arguments are not used; the family member is taken again from indexUserSelected, set
        // by the list click before the password check began.
        selectFamily(indexUserSelected);
    }


    //End--Common


}
