/*
 * Shows the patient's to-do items in an expandable list, grouped by event date, then checks for
 * consent jobs. onCreate reads the hospital and the logged-in family member from the intent,
 * starts the to-do query for the current hospital and wires the buttons. The all-hospitals button
 * reruns the query once for each entry of CM999I01_MainMenu.theHospitals, one after another,
 * appending the results to theToDoList. When the last reply arrives, the list is sorted, split
 * into dates and bound, and a chain of calls follows in a fixed order: patient lookup, then access
 * token, then consent jobs. Each web call runs on a new worker thread that stores its result in a
 * field and posts an empty message, so the UI-thread handler reads that field only after the call
 * has finished.
 */
package tw.org.renmevik.phonereg.M27_ToDoList;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import tw.org.renmevik.phonereg.M25_Consent.DataClass.CToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobWS;
import tw.org.renmevik.phonereg.M27_ToDoList.Common.CM27Base;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CFamilyData;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CToDoData;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CToDoType;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CWS254_1Return;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CWS254_ToDoList;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;

public class CM27I02_ToDoList extends CM27Base {

    /**
     * Static, so any code that reads CM27I02_ToDoList.thePat sees the patient found by
     * getPatNumFromOthersID; that method's handler reads patNumber from it right after the lookup.
     */
    public static CPat thePat = null;
    /**
     * Set in getBundleData from the "LoginData" extra; initUI and every web call dereference it,
     * so getBundleData has to run first.
     */
    private CFamilyData theLoginData;
    /**
     * Collects results across hospitals in all-hospitals mode; filterDate and the adapter read it
     * after the last query, and the HosAll button replaces it with an empty list before
     * restarting.
     */
    private ArrayList<CToDoData> theToDoList;
    /**
     * Holds only the latest hospital's resultList until it is appended to theToDoList.
     */
    private ArrayList<CToDoData> theToDoListTemp;
    /**
     * Empty means no reply has supplied the patient name yet; the first reply fills it and later
     * replies leave it alone. HosAll does not reset it.
     */
    private String thePatName = "";
    /**
     * Written on the worker thread and read by the handler only after sendEmptyMessage, which
     * orders the two.
     */
    private CWS254_1Return theWsToDoList;
    // Expandable list
    private MyExpandableListAdapter adapter;
    /**
     * Distinct, sorted event dates, one group per entry; filterDate rebuilds it and must run
     * before the adapter is set.
     */
    private ArrayList<String> aryEventDate;

    /**
     * Default target of the SDM row; replaced by an SDM item's surl when the finished list
     * contains one.
     */
    private String strURL = "https://webapp.hospital.example/sdm/PDAS_WRT/Patients/SDMListVisitInside";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m27i02_activity_todolist);

        // Order matters: getBundleData sets theLoginData and hospitalID, which initData's query
        // and initUI's name label both use. initData only starts the query, so its results arrive
        // after initUI has run.
        getBundleData();
        initData();
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();

        ExpandableListView myListView = findViewById(R.id.lv_m27i02_todolist);
        // Returning true consumes the group click, so tapping a date cannot collapse it; because
        // bindData expands every group, all dates stay open.
        myListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                return true;
            }
        });

		LinearLayout ll_m27i02_consent_sign = findViewById(R.id.ll_m27i02_consent_sign);
		ll_m27i02_consent_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goM27I01ConsentQuery();
			}
		});
		// Shows the login display name until the first to-do reply replaces it with the service's
		// patient name.
		TextView txt_m27i02_pat_name = findViewById(R.id.txt_m27i02_pat_name);
		txt_m27i02_pat_name.setText(theLoginData.NAME_DISPLAY);

		Button btn_m27i02_select_family = findViewById(R.id.btn_m27i02_select_family);
		btn_m27i02_select_family.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes this screen and goes back to the one below it in the task.
				finish();
			}
		});
		Button btn_m27i02_HosAll = findViewById(R.id.btn_m27i02_HosAll);
		btn_m27i02_HosAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the collected rows so the all-hospitals run, starting at index 0, begins
				// with an empty list.
				theToDoList = new ArrayList<>();
				doWS254ToDoList(0, true);
			}
		});
        // set header
        View tmpHeader = findViewById(R.id.inc_bar_header);

        Button btn_header_home = tmpHeader.findViewById(R.id.btn_header_home);
        btn_header_home.setVisibility(View.VISIBLE);
        btn_header_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to start activity.
                Bundle bundle = new Bundle();

                CCommonAPI.DLog("Start Class", CCommon.getStartActivity(CM27I02_ToDoList.this).getName());
                // Starts whatever activity CCommon.getStartActivity returns for this context, with
                // an empty bundle.
                Intent intent = new Intent(CM27I02_ToDoList.this, CCommon.getStartActivity(CM27I02_ToDoList.this));
                intent.putExtras(bundle);
                CM27I02_ToDoList.this.startActivity(intent);
            }
        });
    }

    // MARK: GoTo
	private void goM27I01ConsentQuery() {
		// Opens the patient logon screen for the "Consent" function and passes on this screen's
		// hospital.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, CCommonPatientLogon.class);

		// hospitalID goes under both "hospitalID" and "hospital", so the next screen finds it
		// under either key.
		bundle.putString("hospitalID", hospitalID);
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);
		bundle.putString("theFunctionID", "Consent");

		intent.putExtras(bundle);
		startActivity(intent);
    }

    // MARK: Bind Data
    private void bindData() {
        CCommonAPI.DLog("bindData", "bindData");
        //listview
        ExpandableListView myListView = findViewById(R.id.lv_m27i02_todolist);
        // A new adapter is built on every bind; it keeps no copy and reads the theToDoList and
        // aryEventDate fields directly.
        adapter = new MyExpandableListAdapter();
        myListView.setAdapter(adapter);
        // expand all items.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            myListView.expandGroup(i);
        // In single-hospital mode an empty reply returns before bindData is called, so only an
        // all-hospitals run can reach this point with an empty list.
        if (theToDoList.size() == 0) {
            CCommonAPI.showMessageDlg(CM27I02_ToDoList.this, "錯誤", "查無資料或搜尋失敗，請稍後再試");
        }
    }

    //MARK: getBundleData

    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        // Assumes the intent has extras; "hospitalID", "hospitalName" and the serializable
        // "LoginData" feed every later query.
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");

        theLoginData = (CFamilyData) bundle.getSerializable("LoginData");

        CCommonAPI.DLog("[M27I02]hospitalID", hospitalID + "");
        CCommonAPI.DLog("[M27I02]hospitalName", hospitalName + "");

        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    //MARK: WS

    private void initData(){
        thePatName = "";
        // Reset before the first query because doWS254ToDoList only appends.
        theToDoList = new ArrayList<>();
        // In single mode the index plays no part in the query, which uses hospitalID from the
        // intent.
        doWS254ToDoList(0, false);
    }

    /**
     * With blnAll true, hosIndex selects from CM999I01_MainMenu.theHospitals, and the handler
     * calls this method again with hosIndex+1. With three hospitals, queries run for 0, 1 and 2
     * strictly in sequence, and only the reply for index 2 goes on to sorting and binding.
     */
    private void doWS254ToDoList(int hosIndex, boolean blnAll) {

        if (blnAll == true)
            showProgressDialog("", getString(R.string.loading) + "[" + CM999I01_MainMenu.theHospitals.get(hosIndex).hospital_name + "]..." + "\n");
        else
            showProgressDialog("", getString(R.string.loading) + "[" + CM999I01_MainMenu.theHospitalNow.hospital_name + "]..." + "\n");

        // Handler, UI thread
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressDialog();
                // A non-empty static strErrMsg ends a single-hospital query with a dialog; in
                // all-hospitals mode the error is passed over and the run continues.
                if (!CWS254_ToDoList.strErrMsg.equals("")) {
                    // Errors only stop a single-hospital query
                    if (!blnAll) {
                        if (blnAll)
                            CCommonAPI.showMessageDlg(CM27I02_ToDoList.this, "錯誤", CWS254_ToDoList.strErrMsg + "\n" + "[" + CM999I01_MainMenu.theHospitals.get(hosIndex).hospital_name + "]");
                        else
                            CCommonAPI.showMessageDlg(CM27I02_ToDoList.this, "錯誤", CWS254_ToDoList.strErrMsg);
                        return;
                    }
                }

                theToDoListTemp = theWsToDoList.resultList;

                //if 單一查詢，直接顯示資料
                if (blnAll == false) {
                    // For a single hospital, an empty reply stops here with a no-data dialog, so
                    // nothing is bound and the patient, token and consent chain never starts.
                    if (theToDoListTemp.size() == 0) {

                        CCommonAPI.showMessageDlg(CM27I02_ToDoList.this, "查無資料", CWS254_ToDoList.strErrMsg);
						return;
                    }
                }
                if (thePatName.equals("")) {
                    thePatName = theWsToDoList.ptcnm;
                    TextView txt_m27i02_pat_name = findViewById(R.id.txt_m27i02_pat_name);
                    txt_m27i02_pat_name.setText(thePatName + " 先生/小姐");
                }
                if (!theToDoListTemp.isEmpty()) {
                    for(int i = 0; i < theToDoListTemp.size(); i++) {
                        CToDoData theToDoData = theToDoListTemp.get(i);
                        theToDoList.add(theToDoData);
                    }
                    CCommonAPI.DLog("theToDoList", String.valueOf(theToDoList.size()));
                }
                // Every hospital except the last chains the next query and returns, so sorting,
                // binding and the follow-up calls happen once, after the final reply.
                if (blnAll && hosIndex < CM999I01_MainMenu.theHospitals.size()-1) {
                    CCommonAPI.DLog("ToDo", "Go Next");
                    doWS254ToDoList(hosIndex+1, blnAll);
                    return;
                }
                // Sorted by typeOrder before grouping; getChildView sorts each group's children
                // again.
                theToDoList.sort(Comparator.comparing(arry -> arry.typeOrder));
                // Items whose type contains "SDM" go into a Set, so the item used below is
                // whichever one the set yields first, not the one with the lowest typeOrder.
                Set<CToDoData> sdmSet = theToDoList.stream().filter(i -> i.type.contains("SDM")).collect(Collectors.toSet());  //蒐集資料
                ArrayList<CToDoData> sdmList = new ArrayList<>(Arrays.asList(sdmSet.toArray(new CToDoData[0]))); //陣列合併
                LinearLayout ll_m27i02_sdm = findViewById(R.id.ll_m27i02_sdm);
                // With no SDM item, the row keeps its layout visibility and the default strURL;
                // the click listener is attached either way.
                if (sdmList.size() > 0) {
                    CToDoData sdmData = sdmList.get(0);
                    strURL = sdmData.surl;
                    ll_m27i02_sdm.setVisibility(View.VISIBLE);
                }
                ll_m27i02_sdm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CCommonAPI.openURLinChrome(CM27I02_ToDoList.this, strURL);
					}
				});
                // 日期處理
                filterDate();
                // UI Update
                bindData();
                theToDoList.size();

                // Starts the follow-up chain only after the list is shown: the patient lookup
                // leads to getToken, which leads to getJobs.
                getPatNumFromOthersID(theLoginData.IDTYPE, theLoginData.IDNUMBER, theLoginData.BIRTHDAY);
            }
        };

        // Using Thread for WebService, worker thread // for Slow Time Working
        new Thread() {
            // Runs off the UI thread; theWsToDoList is the shared slot for the reply, and
            // sendEmptyMessage is the only hand-off.
            @Override
            public void run() {
                // 向WebService取資料 (get Data)
                if (blnAll == true)
                    theWsToDoList = CWS254_ToDoList.getWS254(CM999I01_MainMenu.theHospitals.get(hosIndex).hospital_id, theLoginData.IDNUMBER, theLoginData.IDTYPE, theLoginData.BIRTHDAY);
                else
                    theWsToDoList = CWS254_ToDoList.getWS254(hospitalID, theLoginData.IDNUMBER, theLoginData.IDTYPE, theLoginData.BIRTHDAY);
                // HandlerMessage
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    // 取得日期內容，去除不需要的資料
    private void filterDate() {
        // Rebuilt on each call. Items whose type is exactly "SDM" add no date; every other item
        // adds its eventDate once. For example, dates "B", "A", "B" give ["B", "A"], which the
        // natural sort turns into ["A", "B"], so order is lexical on the raw strings.
        aryEventDate = new ArrayList<>();
        for (int i = 0; i < theToDoList.size(); i++) {
            if (!theToDoList.get(i).type.equals("SDM")) {
                if (!aryEventDate.contains(theToDoList.get(i).eventDate))
                    aryEventDate.add(theToDoList.get(i).eventDate);
            }
        }
        CCommonAPI.DLog("不排序: ", aryEventDate.toString());
        aryEventDate.sort(Comparator.naturalOrder());
        CCommonAPI.DLog("排序: ", aryEventDate.toString());
        CCommonAPI.DLog("aryEventDate", String.valueOf(aryEventDate.size()));
    }

    private void getPatNumFromOthersID(final String strsPatientIDType, final String strsPatientID, final String strsBirth) {
        // Second step, marked "[2]" in the progress text: looks up the patient at hospitalID from
        // the login ID type, ID and birthday.
        showProgressDialog("", getString(R.string.loading)+"[2]..." + "\n");
        // Handler, UI thread
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressDialog();
                // A non-empty CPat.strsErrorID ends the chain, showing CPat.strsErrMsg through
                // showMessageDlgAndBack; getToken is not called.
                if (!CPat.strsErrorID.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM27I02_ToDoList.this, "", CPat.strsErrMsg);
                    return;
                }
                // thePat was set on the worker thread before the message was sent, so patNumber is
                // ready here and is passed as the chart number.
                getToken(thePat.patNumber, strsBirth);
            }
        };
        // Using Thread for WebService, worker thread // for Slow Time Working
        new Thread() {
            @Override
            public void run() {
                // 向WebService取資料 (get Data)
                thePat = CPat.WS11_GETPATIENT(hospitalID, strsPatientID, strsPatientIDType, strsBirth);
                // HandlerMessage
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

	// MARK: getToken & getJobs
	private CToken myToken;
	private CConsentJobWS theJobWs;

	private void getToken(String strsChartno, final String strsPatientBirth) {
		// Converts this screen's hospital ID into the consent hospital ID that CHospitals maps it
		// to, for the token request.
		final String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, this.hospitalID);
		// myDialog is shared with getJobs; each step shows it and that step's handler dismisses
		// it.
		myDialog = ProgressDialog.show(CM27I02_ToDoList.this, "", "[3]" + getString(R.string.loading), true);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				// A token error ends the chain quietly, with no dialog and no job query.
				if (CWSToken.strsErrorID.trim().length() > 0) {
					return;
				}
				getJobs();
			}
		};
		new Thread() {
			@Override
			public void run() {
				myToken = CWSToken.getAccessToken(strConsentHospitalID, strsChartno, strsPatientBirth);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void getJobs() {
		// Fourth step: the job query uses the token from getToken, so it runs only from getToken's
		// handler.
		myDialog = ProgressDialog.show(this, "", "[4]" + getString(R.string.loading), true);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				// On error nothing changes, and the consent row keeps its layout visibility.
				if (CWSConsentJob.strsErrorID.trim().length() > 0) {
					return;
				}
				CCommonAPI.DLog("theJobWs count", String.valueOf(theJobWs.return_count));
				// Only a positive count reveals the consent row, whose click opens the consent
				// logon screen.
				if (theJobWs.return_count > 0) {
					LinearLayout ll_m27i02_consent_sign = findViewById(R.id.ll_m27i02_consent_sign);
					ll_m27i02_consent_sign.setVisibility(View.VISIBLE);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// The query window runs from three months before now to one day after now, both as
				// yyyy-MM-dd, so jobs dated today fall inside it.
				Date tmpDateNow = new Date();
				// Add 1 day
				Date tmpDateTo = CCommonAPI.dateAddDays(tmpDateNow, 1);
				String strTo = CCommonAPI.dateFormat(tmpDateTo, "yyyy-MM-dd");

				Date tmpDateFrom = CCommonAPI.dateAddMonth(tmpDateNow,-3);
				String strFrom = CCommonAPI.dateFormat(tmpDateFrom, "yyyy-MM-dd");

				CCommonAPI.DLog("strFrom",strFrom);
				CCommonAPI.DLog("strTo", strTo);
				// myToken.Access is read here; getToken's handler calls getJobs only when no token
				// error was recorded.
				theJobWs = CWSConsentJob.getWSConsentJobs(myToken.Access, strFrom, strTo);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// ToDoList header
    private void doWS254ToDoListHead() {
    }

    //MARK: private class

    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * One group per entry of aryEventDate, in its sorted order.
         */
        @Override
        public int getGroupCount() {
            CCommonAPI.DLog("getGroupCount",String.valueOf(aryEventDate.size()));
            return aryEventDate.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A child belongs to a group when its eventDate contains the group's date string,
            // whatever its type; getChildView applies the same filter, so this count matches the
            // rows it can build.
            String strEventDate = aryEventDate.get(i);
            Set<CToDoData> eventSet = theToDoList.stream().filter(n -> n.eventDate.contains(strEventDate)).collect(Collectors.toSet());
            CCommonAPI.DLog("getChildrenCount", strEventDate + ":" + String.valueOf(eventSet.size()) + "/" + String.valueOf(theToDoList.size()));
            return eventSet.size();
        }

        @Override
        public Object getGroup(int i) {
            // getGroup and getChild return null and the ids are 0; the views below read the list
            // fields directly instead.
            return null;
        }

        @Override
        public Object getChild(int i, int i1) {
            return null;
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public long getChildId(int i, int i1) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CCommonAPI.DLog("getGroupView", "getGroupView");
            // A given convertView is reused; a row is inflated only when none is passed in.
            if (convertView == null)
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.m27i02_row_todo_master, null);
            TextView lbl_m27i02_row_master_date = convertView.findViewById(R.id.txt_m27i02_row_master_date);
            // Formats the raw date string through CCommon.dateFormat with the pattern yyyy/MM/dd.
            lbl_m27i02_row_master_date.setText(CCommon.dateFormat(getApplicationContext(), aryEventDate.get(groupPosition), "yyyy/MM/dd", 5));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                  ViewGroup parent) {
            CCommonAPI.DLog("getChildView", "getChildView");
            String strEventDate = aryEventDate.get(groupPosition);
            // The adapter keeps no per-group lists, so each call rebuilds the group's subset and
            // sorts it by typeOrder before taking the item at childPosition.
            Set<CToDoData> eventSet = theToDoList.stream().filter(n -> n.eventDate.contains(strEventDate)).collect(Collectors.toSet());  //蒐集資料
            ArrayList<CToDoData> eventList =  new ArrayList<CToDoData>(Arrays.asList(eventSet.toArray(new CToDoData[0]))); //陣列合併
            eventList.sort(Comparator.comparing(arry -> arry.typeOrder));
            CCommonAPI.DLog("Child", String.valueOf(eventList.size()));

            CToDoData theToDoData = eventList.get(childPosition);
            CCommonAPI.DLog("type", theToDoData.type);
            CCommonAPI.DLog("hospital", theToDoData.hospital);
            if (convertView == null)
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.m27i02_row_todo_child, null);
            TextView lbl_m27i02_child_hospital_name = convertView.findViewById(R.id.lbl_m27i02_child_hospital_name);
            lbl_m27i02_child_hospital_name.setText(theToDoData.hospital);
            TextView lbl_m27i02_child_type = convertView.findViewById(R.id.lbl_m27i02_child_type);

            lbl_m27i02_child_type.setText(CToDoType.getToDoTypeNameFromID(theToDoData.type));
            LinearLayout ll_m27i02_child_reg = convertView.findViewById(R.id.ll_m27i02_child_reg);
            // Each type section is hidden first and shown only for a matching type, so a reused
            // row never keeps a section from the item it showed before.
            ll_m27i02_child_reg.setVisibility(View.GONE);
            if (theToDoData.type.equals("REG")){
                ll_m27i02_child_reg.setVisibility(View.VISIBLE);
                TextView lbl_m27i02_child_dept_name = convertView.findViewById(R.id.lbl_m27i02_child_dept_name);
                lbl_m27i02_child_dept_name.setText(theToDoData.deptName);
                TextView lbl_m27i02_child_doctor_name = convertView.findViewById(R.id.lbl_m27i02_child_doctor_name);
                lbl_m27i02_child_doctor_name.setText(theToDoData.doctorName);
                TextView lbl_m27i02_child_reg_number = convertView.findViewById(R.id.lbl_m27i02_child_reg_number);
                lbl_m27i02_child_reg_number.setText(theToDoData.regNumber);
                TextView lbl_m27i02_opdvstm = convertView.findViewById(R.id.lbl_m27i02_opdvstm);
                lbl_m27i02_opdvstm.setText(theToDoData.opdvstm);
            }
            LinearLayout ll_m27i02_child_exam = convertView.findViewById(R.id.ll_m27i02_child_exam);
            ll_m27i02_child_exam.setVisibility(View.GONE);
            if (theToDoData.type.equals("EXAM")) {
                ll_m27i02_child_exam.setVisibility(View.VISIBLE);
                TextView lbl_m27i02_child_exam_dept_name = convertView.findViewById(R.id.lbl_m27i02_child_exam_dept_name);
                lbl_m27i02_child_exam_dept_name.setText(theToDoData.deptName);
                TextView lbl_m27i02_child_est_time = convertView.findViewById(R.id.lbl_m27i02_child_est_time);
                String estitime = CCommonAPI.displayTime(theToDoData.estiTime);
                lbl_m27i02_child_est_time.setText(estitime);
            }
            LinearLayout ll_m27i02_child_opr = convertView.findViewById(R.id.ll_m27i02_child_opr);
            ll_m27i02_child_opr.setVisibility(View.GONE);
            if (theToDoData.type.equals("OPR")) {
                ll_m27i02_child_opr.setVisibility(View.VISIBLE);
                String estitime = CCommonAPI.displayTime(theToDoData.estitime);
                TextView lbl_m27i02_child_op_est_time = convertView.findViewById(R.id.lbl_m27i02_child_op_est_time);
                lbl_m27i02_child_op_est_time.setText(estitime);
                TextView lbl_m27i02_child_opr_location = convertView.findViewById(R.id.lbl_m27i02_child_opr_location);
                lbl_m27i02_child_opr_location.setText(theToDoData.location);
                TextView lbl_m27i02_child_opr_doctor_name = convertView.findViewById(R.id.lbl_m27i02_child_opr_doctor_name);
                lbl_m27i02_child_opr_doctor_name.setText(theToDoData.doctorname);
            }
            LinearLayout ll_m27i02_child_adm = convertView.findViewById(R.id.ll_m27i02_child_adm);
            ll_m27i02_child_adm.setVisibility(View.GONE);
            if (theToDoData.type.equals("ADM")){
                ll_m27i02_child_adm.setVisibility(View.VISIBLE);
                TextView lbl_m27i02_child_adm_dept_name = convertView.findViewById(R.id.lbl_m27i02_child_adm_dept_name);
                lbl_m27i02_child_adm_dept_name.setText(theToDoData.deptName);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children are not selectable, so child rows take no clicks.
            return false;
        }
    }

    public final class ViewChildHolder {
        TextView lbl_m27i02_child_hospital_name;
        TextView lbl_m27i02_child_doctor_name;
        TextView lbl_m27i02_child_dept_name;
        TextView lbl_m27i02_child_type;
        TextView lbl_m27i02_child_reg_number;
        LinearLayout ll_m27i02_child_reg;
        LinearLayout ll_m27i02_child_exam;
        LinearLayout ll_m27i02_child_opr;
        LinearLayout ll_m27i02_child_adm;
        TextView lbl_m27i02_child_exam_dept_name;
        TextView lbl_m27i02_child_est_time;
        TextView lbl_m27i02_child_op_est_time;
        TextView lbl_m27i02_child_opr_location;
        TextView lbl_m27i02_child_opr_doctor_name;
        TextView lbl_m27i02_child_adm_dept_name;
    }
}
