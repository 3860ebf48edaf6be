/*
 * Shows a patient's exam schedule list fetched from the WS73 service. onCreate reads hospital and
 * patient identifiers from the launching intent and wires the back button. getData then shows a
 * loading dialog and fetches on a background thread. That thread stores the rows in theData and
 * signals a Handler created on the main thread, which dismisses the dialog and either shows the
 * service error and goes back or binds the adapter. The adapter reads theData directly, so it is
 * attached only after the fetch has assigned it.
 */
package tw.org.renmevik.phonereg.m18;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.m18.Common.CM18Base;
import tw.org.renmevik.phonereg.m18.Common.CWS73_Result;
import tw.org.renmevik.phonereg.m18.WebServices.CWS73_ExamScheduleQry;

/**
 * 檢查排程查詢
 * UI頁面
 * Activity
 */
public class CM18I01_ExamScheduleQry extends CM18Base {
    private MyExamScheduleQry  myAdapter;
    /**
     * Written by the worker thread and read by the adapter on the UI thread; the handler message
     * is the hand-off point.
     */
    private ArrayList<CWS73_Result> theData;
    //--------------------------------------------------------
    private     String          patNumber = "";
    private     String          idNumber  = "";
    private     String          idType    = "";
    private     String          birthday  = "";
    private     String          theFunctoinID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m18i01_activity_exam_schedule_qry);
        myAdapter = new MyExamScheduleQry(this);

        // Must run before getData, because the worker thread reads hospitalID and the patient
        // identifiers.
        getBundleData();
        initUI();
        getData();	
    }

    protected void initUI()
    {
        ((Button) findViewById(R.id.btn_base_title_back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void getBundleData()
    {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        Bundle extras = getIntent().getExtras();
        // String concatenation turns a missing extra into the text "null" rather than "".
        hospitalID = "" + extras.getString("hospitalID");
        hospitalName = "" + extras.getString("hospitalName");

        patNumber = "" + extras.getString("patNumber");
        idNumber  = "" + extras.getString("idNumber");
        idType    = "" + extras.getString("idType");
        birthday  = "" + extras.getString("birthday");

        theFunctoinID = "" + extras.getString("theFunctoinID");
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    protected void getData()
    {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        String loadingMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need), "WS180001");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMsg);
        loadingDialog.show();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                // Reads the error text that CWS73_ExamScheduleQry keeps in a static field; an
                // empty string counts as success.
                if(!CWS73_ExamScheduleQry.strErrMsg.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM18I01_ExamScheduleQry.this, "", CWS73_ExamScheduleQry.strErrMsg);
                } else {
                    ListView listview =  (ListView)findViewById(R.id.lv_m18i01);
                    // The adapter is attached only on success, when theData has been filled.
                    listview.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                }
            }
        };
        Thread theThread = new Thread()
        {
            public void run()
            {
            	// 若idType==1, 需傳送patNumber; 反之; 2, 則需傳送idNumber;
            	String s_idNumber = idNumber;
            	
            	// With idType "1" the patient number is sent in place of the ID number; for
            	// example, patNumber "A1" and idType "1" send "A1".
            	if (idType.equals("1"))
            		s_idNumber = patNumber;
                theData = CWS73_ExamScheduleQry.getWS73Data(hospitalID, s_idNumber, idType);
                // The message content is unused; any message makes the handler finish the load.
                handler.sendEmptyMessage(0);
            }
        };
        theThread.start();
    }

    /**
     * Holds a row's TextViews so recycled rows skip repeated findViewById lookups.
     */
    public final class ExamScheduleHolder
    {
        TextView    content_source,content_hospital, content_date, content_time, content_dept;
    }

    private class MyExamScheduleQry extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MyExamScheduleQry(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return theData.size();
        }

        public Object getItem(int i)
        {
            return theData.get(i);
        }

        public long getItemId(int i)
        {
            // Row position doubles as the item ID, since the rows carry no ID of their own.
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View            myView;
            ExamScheduleHolder holder;
            CWS73_Result   theData_i;

            theData_i = theData.get(position);
            // A row is inflated only when there is no recycled view; a recycled view brings its
            // holder back through its tag.
            if(convertView == null)
            {
                myView = mInflater.inflate(R.layout.m18_i01_list_item, null);
                holder = new ExamScheduleHolder();
                holder.content_source   = (TextView)    myView.findViewById(R.id.content_source);
                holder.content_hospital = (TextView)    myView.findViewById(R.id.content_hospital);
                holder.content_date     = (TextView)    myView.findViewById(R.id.content_date);
                holder.content_time     = (TextView)    myView.findViewById(R.id.content_time);
                holder.content_dept     = (TextView)    myView.findViewById(R.id.content_dept);
                myView.setTag(holder);
            }
            else
            {
                myView = convertView;
                holder = (ExamScheduleHolder) myView.getTag();
            }

            // All five texts are set on every call, so a recycled row never keeps another row's
            // values.
            holder.content_source.setText(theData_i.SourceName);
            holder.content_hospital.setText(theData_i.SimpleMedicalInstitutionsName);
            holder.content_date.setText(theData_i.ExamineDate);
            holder.content_time.setText(theData_i.ExamineTime);
            holder.content_dept.setText(theData_i.DepartmentName);
            return myView;
        }
    }	
}
