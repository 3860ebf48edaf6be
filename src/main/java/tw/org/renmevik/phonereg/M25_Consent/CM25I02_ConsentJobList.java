/*
 * Shows a patient's consent jobs for a chosen date range and lets the user open a job's document
 * or start a re-sign of a completed job. Loading is a chain: chkWS370202 resolves the chart
 * number, its handler calls getToken, and that handler calls getJobs, which binds the list
 * adapter. Each web call runs on a new Thread and sends an empty message to a Handler built on the
 * UI thread. That handler dismisses the dialog and reads the result field the thread wrote, plus
 * the web-service class's static error fields. Tapping a row goes getWS958SignAdd →
 * getWSConsentDocURL → browser; the re-sign path goes showResignInfo → askResignReason → doReSign
 * → getWSConsentDocURL.
 */
package tw.org.renmevik.phonereg.M25_Consent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.org.renmevik.phonereg.M25_Consent.Common.CM25Base;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CConsentDocUrl;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CConsentSignStatus;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CReturnCreateJobFormOld;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWS370202_ChkConsent;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWS958_SignAdd;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSConsentDocURL;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSCreateJobFormOld;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.CWSToken;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobWS;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobhists;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;

public class CM25I02_ConsentJobList extends CM25Base {

    /**
     * Filled from the chkWS370202 result on a worker thread; while it is still empty, onResume
     * does not call getJobs.
     */
    private String chartno="";
    private String patNumber="";
    private String idNumber="";
    /**
     * The value "1" makes chkWS370202 send patNumber as the patient id; any other value sends
     * idNumber.
     */
    private String idType="";
    private String birthday="";
    /**
     * Backing list for MyJiobsAdapter, read by position on every adapter call; getJobs replaces
     * the whole list with theJobWs.jobs.
     */
    private ArrayList<CConsentJob> theJobs;
    /**
     * May arrive in the extras, but getToken overwrites it; its Access value authorises getJobs,
     * getWSConsentDocURL and doReSign.
     */
    private CToken myToken;
    /**
     * These three are written by worker threads and read only in the matching handler, after the
     * thread has sent its message.
     */
    private CConsentJobWS theJobWs;
    private CConsentDocUrl theDocURL;
    private CReturnCreateJobFormOld theCJFO;

    // 重簽
    private int iSelectResign;
    /**
     * The inclusive range the user sees in the pickers; getJobs sends the day after theDateEnd as
     * the upper bound.
     */
    private Calendar theDateStart,theDateEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m25i02_consent_joblist);

        // -1 matches no row position, so no row shows its re-sign button until a completed row is
        // long-pressed.
        iSelectResign = -1;
        theJobs = new ArrayList<>();

        // Runs after the empty list is created, so a "theJobs" extra replaces it.
        getBundleData();
        initToolBar();

        initUI();
        initDate();
        // Starts the loading chain; each later step starts only from the previous step's handler,
        // and only if that step reported no error.
        chkWS370202();

    }
    /**
     * Sets the default range to end at the current moment and start at the date
     * CCommonAPI.dateAddMonth(now,-3) returns. Both Calendars keep the current time of day.
     */
    private void initDate(){
        Date now = new Date();

        theDateEnd = Calendar.getInstance();

        theDateEnd.setTime(now); // set time as Date
        theDateStart = Calendar.getInstance();
        theDateStart.setTime(CCommonAPI.dateAddMonth(now,-3)); // set time as Date

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the list each time the activity returns to the foreground, for example after
        // viewing a document, once a chart number exists. It reuses the existing myToken.
        if(!chartno.equals(""))
            getJobs();
    }

    private void initToolBar(){
        Toolbar mToolBar;

        mToolBar = (Toolbar) findViewById(R.id.tb_m25i02);

        Button btnChangeDate = (Button) findViewById(R.id.btn_m25i02_date_range);

        // Opens the date-range dialog; the new range takes effect only when that dialog is
        // confirmed.
        btnChangeDate.setOnClickListener((view) -> {
            showSelectDateRange();
        });
    }

    /**
     * Builds a dialog with two linked DatePickers. Changing the start moves the end picker's
     * minimum, and changing the end moves the start picker's maximum, so start can never pass end.
     * The end is capped at today.
     */
    private void showSelectDateRange(){
        View view = getLayoutInflater().inflate(R.layout.dialog_m25i02_date_range, null);
        Date now = new Date();

        DatePicker dpStartDate  = (DatePicker) view.findViewById(R.id.dpStartDate);

        DatePicker dpEndDate = (DatePicker) view.findViewById(R.id.dpEndDate);
        dpEndDate.setMaxDate(now.getTime());
        dpStartDate.setOnDateChangedListener((view_onchange, i, i1, i2) -> {
            // getInstance starts at the current time and only year, month and day are replaced, so
            // the limit keeps today's time of day.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.YEAR, i);
            newCalendar.set(Calendar.MONTH, i1);
            newCalendar.set(Calendar.DAY_OF_MONTH, i2);
            dpEndDate.setMinDate(newCalendar.getTime().getTime());
        });
        dpEndDate.setOnDateChangedListener((view_onchange, i, i1, i2) -> {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.YEAR, i);
            newCalendar.set(Calendar.MONTH, i1);
            newCalendar.set(Calendar.DAY_OF_MONTH, i2);
            dpStartDate.setMaxDate(newCalendar.getTime().getTime());
        });
        // Pickers are seeded from the stored range before the cross limits are set, so the initial
        // values already satisfy both limits.
        dpStartDate.updateDate( theDateStart.get(Calendar.YEAR),
                theDateStart.get(Calendar.MONTH),
                theDateStart.get(Calendar.DAY_OF_MONTH));
        dpEndDate.updateDate( theDateEnd.get(Calendar.YEAR),
                theDateEnd.get(Calendar.MONTH),
                theDateEnd.get(Calendar.DAY_OF_MONTH));
        dpEndDate.setMinDate(theDateStart.getTime().getTime());
        dpStartDate.setMaxDate(theDateEnd.getTime().getTime());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        alertDialog.setTitle(getString(R.string.m25_select_date_range));

        // Copies only year, month and day into the existing Calendars, keeping their time of day,
        // then re-queries with the new range. Cancel leaves both fields unchanged.
        alertDialog.setPositiveButton(getString(R.string.sure), (dialogInterface, i) -> {

            theDateStart.set(Calendar.YEAR,dpStartDate.getYear());
            theDateStart.set(Calendar.MONTH,dpStartDate.getMonth());
            theDateStart.set(Calendar.DAY_OF_MONTH,dpStartDate.getDayOfMonth());

            theDateEnd.set(Calendar.YEAR,dpEndDate.getYear());
            theDateEnd.set(Calendar.MONTH,dpEndDate.getMonth());
            theDateEnd.set(Calendar.DAY_OF_MONTH,dpEndDate.getDayOfMonth());

            dialogInterface.dismiss();

           getJobs();
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        AlertDialog alertDialog_Main = alertDialog.create();
        alertDialog_Main.show();
    }

    @Override
    protected void initUI() {
        // Logs the class and method name, taken from anonymous classes declared inside this
        // method.
        CCommonAPI.DLog("--Start--",new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());

        super.initUI();

        ListView lv_jobs = (ListView) this.findViewById(R.id.lv_m25i02_jobs);
        // Tapping any row starts the document flow for that job; position indexes theJobs, the
        // same list the adapter draws.
        lv_jobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                //get selected items
                CCommonAPI.DLog("onItemClick","onItemClick");
                CConsentJob selectedItem = theJobs.get(position);

                getWS958SignAdd(selectedItem);
            }
        });

        // A long press clears any earlier selection and reselects only if the job's JOB_STATUS is
        // "COMPLETE". Long-pressing any other row therefore hides every re-sign button.
        lv_jobs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
            {
                iSelectResign = -1;

                if(theJobs.get(position).jobinfo.JOB_STATUS.equals("COMPLETE"))
                    iSelectResign = position;

                // Redraws the rows so getView shows the button on the new iSelectResign row and
                // hides it elsewhere.
                mAdapter.notifyDataSetChanged();

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // Created here but attached to the ListView only in getJobs' handler, after the jobs
        // arrive.
        mAdapter = new MyJiobsAdapter(this);
    }

    private void chkWS370202(){
        // The code in brackets lets the loading text identify which web call is pending.
        String msg="[WS025002]\n"+this.getString(R.string.loading);

        this.loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), msg);
        this.loadingDialog.show();

        // Created on the UI thread, so handleMessage runs there and may touch views and dialogs.
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(CM25I02_ConsentJobList.this.loadingDialog);
                CM25I02_ConsentJobList.this.loadingDialog = null;
                // 回上一頁
                if(CWS370202_ChkConsent.strErrMsg.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWS370202_ChkConsent.strErrorID, CWS370202_ChkConsent.strErrMsg);
                    finish();
                    return;
                }

                CCommonAPI.DLog("[M25I02]chkWS370202_chartno",CM25I02_ConsentJobList.this.chartno);
                // 開始取得token
                getToken();

            }
        };

        new Thread(){
            @Override
            public void run() {
                // Picks which identifier to send according to idType, as described on the idType
                // field.
                String patId = "";
                if(CM25I02_ConsentJobList.this.idType.equals("1")){
                    patId = CM25I02_ConsentJobList.this.patNumber;
                }else {
                    patId = CM25I02_ConsentJobList.this.idNumber;
                }

                CM25I02_ConsentJobList.this.chartno = CWS370202_ChkConsent.chkWS370202(hospitalID,patId,CM25I02_ConsentJobList.this.idType,CM25I02_ConsentJobList.this.birthday);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Maps hospitalID to the consent-service hospital id, then requests a token for chartno and
     * birthday. Here failure is detected through CWSToken.strsErrorID and also closes the
     * activity.
     */
    private void getToken(){
        String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, hospitalID);
        this.loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), this.getString(R.string.loading) + "");
        this.loadingDialog.show();

        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(CM25I02_ConsentJobList.this.loadingDialog);
                CM25I02_ConsentJobList.this.loadingDialog = null;
                // 回上一頁
                if(CWSToken.strsErrorID.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWSToken.strsErrorID, CWSToken.strsErrMsg);
                    finish();
                    return;
                }

                CCommonAPI.DLog("Token","OK");

                // The job list is fetched only after a token has been stored in myToken.
                getJobs();
            }
        };

        new Thread(){
            @Override
            public void run() {
                // 開始取得token
                CM25I02_ConsentJobList.this.myToken = CWSToken.getAccessToken(strConsentHospitalID,
                        CM25I02_ConsentJobList.this.chartno,
                        CM25I02_ConsentJobList.this.birthday);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Fetches jobs for the stored range using myToken.Access. On error the message is shown and
     * the current list stays as it was; the activity does not close.
     */
    private void getJobs(){

        myDialog = ProgressDialog.show(this, "", "[WS025004]"+this.getString(R.string.loading) , true);
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if(CWSConsentJob.strsErrorID.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWSConsentJob.strsErrorID, CWSConsentJob.strsErrMsg);
                    return;
                }

                // Replaces the list first, then setAdapter makes the ListView re-read count and
                // rows from the new theJobs.
                CM25I02_ConsentJobList.this.theJobs = CM25I02_ConsentJobList.this.theJobWs.jobs;

                ListView lv_jobs = (ListView) CM25I02_ConsentJobList.this.findViewById(R.id.lv_m25i02_jobs);

                lv_jobs.setAdapter(CM25I02_ConsentJobList.this.mAdapter);
            }
        };

        new Thread(){
            @Override
            public void run() {
                Date tNow = new Date();
                // query end is exclusive: selected end date plus one day, without changing theDateEnd
                Calendar now = (Calendar) theDateEnd.clone();
                now.add(Calendar.DATE, 1);
                // Calendar.add rolls across month and year ends, so an end on the last day of a
                // month gives strTo as the first day of the next month, formatted yyyy-MM-dd.
                String strTo = CCommonAPI.dateFormatFromCalendar(now, "yyyy-MM-dd");
                String strFrom = CCommonAPI.dateFormatFromCalendar(CM25I02_ConsentJobList.this.theDateStart, "yyyy-MM-dd");
                CCommonAPI.DLog("strFrom",strFrom);
                CCommonAPI.DLog("strTo",strTo);
                CM25I02_ConsentJobList.this.theJobWs = CWSConsentJob.getWSConsentJobs(CM25I02_ConsentJobList.this.myToken.Access,strFrom,strTo);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Reads the serialized jobs and token plus the patient and hospital strings. Keys that are
     * absent leave the field defaults in place.
     */
    protected void getBundleData(){
        super.getBundleData();
        Bundle extras = getIntent().getExtras();

        this.theJobs = (ArrayList<CConsentJob>)extras.getSerializable("theJobs");
        this.myToken = (CToken)extras.getSerializable("myToken");

        if(extras.containsKey("hospitalID")) this.hospitalID = extras.getString("hospitalID");
        if(extras.containsKey("hospitalName")) this.hospitalName = ""+extras.getString("hospitalName");

        if(extras.containsKey("patNumber")) this.patNumber = ""+extras.getString("patNumber");
        if(extras.containsKey("idNumber")) this.idNumber = ""+extras.getString("idNumber");
        if(extras.containsKey("idType")) this.idType = ""+extras.getString("idType");
        if(extras.containsKey("birthday")) this.birthday = ""+extras.getString("birthday");

        CCommonAPI.DLog("[M25I02]hospitalID",""+this.hospitalID);
        CCommonAPI.DLog("[M25I02]hospitalName",""+this.hospitalName);
    }

    /**
     * Reads the outer theJobs field on every call instead of keeping its own copy, so reassigning
     * the field and then resetting or notifying the adapter shows the new list.
     */
    private MyJiobsAdapter mAdapter;
    private class MyJiobsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyJiobsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return CM25I02_ConsentJobList.this.theJobs.size();
        }
        @Override
        public Object getItem(int i) {
            return CM25I02_ConsentJobList.this.theJobs.get(i);
        }
        @Override
        public long getItemId(int i) {
            // Row id is simply the position; nothing uses a stable job id here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Bound by position; the re-sign click listener below captures this job.
            CConsentJob thisJob = CM25I02_ConsentJobList.this.theJobs.get(i);

            CCommonAPI.DLog("thisJob",String.valueOf(i)+"|"+String.valueOf(thisJob.jobsignhists.size()));

            final ViewHolder holder;

            // Row views are inflated and looked up only when no recycled view is given. The holder
            // is stored in the tag and reused on later binds.
            if(view == null){
                view = mInflater.inflate(R.layout.m25i02_row_job, null);

                holder = new ViewHolder();

                holder.lv_row = (LinearLayout) view.findViewById(R.id.lv_row_m25i02);
                holder.txt_temp_name = (TextView) view.findViewById(R.id.txt_m25i02_row_temp_name);
                holder.txt_hospital_name = (TextView) view.findViewById(R.id.txt_m25i02_row_hospital_name);
                holder.txt_create_time = (TextView) view.findViewById(R.id.txt_m25i02_row_create_time);
                holder.txt_jobattr7 = (TextView) view.findViewById(R.id.txt_m25i02_row_jobattr7);
                holder.ll_sign = (LinearLayout) view.findViewById(R.id.ll_m25i02_raw_sign);
                // 重簽
                holder.btnResign = (Button) view.findViewById(R.id.btn_m25i02_row_job_resign);

                holder.theSigns = new ArrayList<LinearLayout>();
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();

            }
            holder.txt_temp_name.setText(thisJob.jobinfo.TEMP_NAME);
            holder.txt_hospital_name.setText(CM25I02_ConsentJobList.this.hospitalName);
            holder.txt_create_time.setText(thisJob.jobinfo.CREATE_TIME);

            String tempStatus = CConsentSignStatus.getConsentSignStatusTWFromENG(thisJob.jobinfo.JOB_ATTR7);
            holder.txt_jobattr7.setText(tempStatus);
            // A recycled row still holds the previous job's signer rows, so they are cleared
            // before this job's signers are added.
            holder.ll_sign.removeAllViews();
            for (int iLoop=0;iLoop<thisJob.jobsignhists.size();iLoop++){
                CConsentJobhists onehist = thisJob.jobsignhists.get(iLoop);
                LinearLayout thesign;
                LayoutInflater inflator = (LayoutInflater)CM25I02_ConsentJobList.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each signer row is inflated fresh, so a red colour set for an earlier bind never
                // carries over to a finished status.
                thesign = (LinearLayout)inflator.inflate(R.layout.m25i02_row_sign_detail, null);

                TextView signer_name = (TextView) thesign.findViewById(R.id.txt_m25i02_row_detail_signer_name);
                // Maps the English SIGN_STATUS to a record with Chinese text and an is_finished
                // flag; any value other than "Y" is drawn in red.
                CConsentSignStatus temp = CConsentSignStatus.getSingStatusFromEng(onehist.SIGN_STATUS);

                TextView sign_status = (TextView) thesign.findViewById(R.id.txt_m25i02_row_detail_sign_status);


                signer_name.setText(onehist.SIGNER_NAME);
                sign_status.setText(temp.status_tw);

                if(!temp.is_finished.equals("Y"))
                    sign_status.setTextColor(CM25I02_ConsentJobList.this.getColor(R.color.colorRed));

                holder.theSigns.add(thesign);
                // Index -1 appends the signer row at the end, keeping signers in list order.
                holder.ll_sign.addView(thesign, -1,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Visibility is reset on every bind because rows are recycled; only the row equal to
            // iSelectResign shows the button.
            holder.btnResign.setVisibility(View.GONE);
            if(i==iSelectResign)
                holder.btnResign.setVisibility(View.VISIBLE);

            // The listener is replaced on each bind so it acts on the job now in this row. It
            // checks COMPLETE again before asking for confirmation.
            holder.btnResign.setOnClickListener( (view1)-> {

                CCommonAPI.DLog("JOB_STATUS",thisJob.jobinfo.JOB_STATUS);
                CCommonAPI.DLog("JOB_ID",thisJob.jobinfo.JOB_ID);

                if(!thisJob.jobinfo.JOB_STATUS.equals("COMPLETE"))
                    return;

                showResignInfo(thisJob.jobinfo.JOB_ID);
            });

            return view;
        }
    }

    /**
     * Holds one row's view references so getView skips repeated findViewById calls on recycled
     * rows.
     */
    public final class ViewHolder{
        LinearLayout lv_row;
        TextView txt_temp_name;
        TextView txt_hospital_name;
        TextView txt_create_time;
        TextView txt_jobattr7;
        LinearLayout ll_sign;

        ArrayList<LinearLayout> theSigns;

        Button btnResign;
    }

    private void getWS958SignAdd(CConsentJob theJobSingle){
        // A one-element array lets the worker thread store the flag where the handler can read it.
        // It stays "N" if the call returns nothing else.
        final String[] strResult = {"N"};
        myDialog = ProgressDialog.show(this, "", "[WS025001]"+this.getString(R.string.loading) , true);
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                // On error no document is opened; on success the flag from qryCWS958 (queried with
                // chartno and JOB_DOC_ID) is passed with the job's JOB_ID as signAddNeed.
                if(CWS958_SignAdd.strErrorID.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWS958_SignAdd.strErrorID, CWS958_SignAdd.strErrMsg);
                    return;
                }

                getWSConsentDocURL(theJobSingle.jobinfo.JOB_ID,strResult[0]);
            }
        };

        new Thread(){
            @Override
            public void run() {
                strResult[0] = CWS958_SignAdd.qryCWS958(CM25I02_ConsentJobList.this.chartno, theJobSingle.jobinfo.JOB_DOC_ID);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Requests the document URL for a job id with the given signAddNeed flag. A non-blank URL
     * opens in Chrome; a blank one shows an "ErrUser" not-found message.
     */
    private void getWSConsentDocURL(String jodid,String signAddNeed){
        String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, hospitalID);
        myDialog = ProgressDialog.show(this, "", "[WS025003]"+this.getString(R.string.loading) , true);
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if(CWSConsentDocURL.strsErrorID.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWSConsentDocURL.strsErrorID, CWSConsentDocURL.strsErrMsg);
                    return;
                }

                // 開啟網頁
                if(CM25I02_ConsentJobList.this.theDocURL.url.trim().length()>0)
                    CCommonAPI.openURLinChrome(CM25I02_ConsentJobList.this,theDocURL.url);
                else
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, "ErrUser", "查無文件");


            }
        };

        new Thread(){
            @Override
            public void run() {
                CM25I02_ConsentJobList.this.theDocURL = CWSConsentDocURL.getSingleDocUrl(CM25I02_ConsentJobList.this.myToken.Access,jodid,signAddNeed);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Creates a new job from the old job id and the entered reason. On success it opens the new
     * job's document with signAddNeed "N", reusing the tap flow's last step.
     */
    private void doReSign(String jodid,String reason){
        String strConsentHospitalID = CHospitals.getHospitalConsentIDFromID(this, hospitalID);
        myDialog = ProgressDialog.show(this, "", "[WS025005]"+this.getString(R.string.loading) , true);
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if(CWSCreateJobFormOld.strsErrorID.trim().length()>0){
                    CCommonAPI.showWSErrorMessage(CM25I02_ConsentJobList.this, CWSCreateJobFormOld.strsErrorID, CWSCreateJobFormOld.strsErrMsg);
                    return;
                }

                // 開啟網頁
                getWSConsentDocURL(CM25I02_ConsentJobList.this.theCJFO.jobid,"N");

            }
        };

        new Thread(){
            @Override
            public void run() {
                CM25I02_ConsentJobList.this.theCJFO = CWSCreateJobFormOld.doCreateJobFormOld(CM25I02_ConsentJobList.this.myToken.Access,jodid,reason);

                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Shows a confirmation notice first; only its positive button goes on to ask for a reason, and
     * cancel ends the re-sign.
     */
    private void showResignInfo(String jobid) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(this.getString(R.string.m25_resign_noti_title));
        alertDialog.setMessage(this.getString(R.string.m25_resign_noti));

        alertDialog.setPositiveButton(this.getString(R.string.m25_resign_go),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        CM25I02_ConsentJobList.this.askResignReason(jobid);
                    }
                });

        alertDialog.setNegativeButton(this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog_Main = alertDialog.create();
        alertDialog_Main.show();

    }

    /**
     * Asks for a re-sign reason; the two preset buttons copy their own label into the text field.
     */
    private void askResignReason(String jobid){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(this.getString(R.string.m25_resign_reason));

        View view = this.getLayoutInflater().inflate(R.layout.dialog_m25i02_reason_input, null);
        alertDialog.setView(view);

        TextInputEditText edtInputReason = (TextInputEditText) view.findViewById(R.id.edt_m25i02_reason);

        Button btnReason1 = (Button) view.findViewById(R.id.btn_m25i02_dialog_reason_01);
        Button btnReason2 = (Button) view.findViewById(R.id.btn_m25i02_dialog_reason_02);

        btnReason1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInputReason.setText(btnReason1.getText());
            }
        });
        btnReason2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInputReason.setText(btnReason2.getText());
            }
        });

        alertDialog.setPositiveButton(this.getString(R.string.m25_start_resign),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A blank reason shows an error. Because AlertDialog buttons close the
                        // dialog after the click, the user must start the re-sign again.
                        if(edtInputReason.getText().toString().trim().length()==0){
                            CM25I02_ConsentJobList.this.showMessageDlg(CM25I02_ConsentJobList.this.getString(R.string.error), CM25I02_ConsentJobList.this.getString(R.string.m25_input_resign_reason));

                            dialog.cancel();
                            return;
                        }

                        CCommonAPI.DLog("text", edtInputReason.getText().toString());
                        CCommonAPI.DLog("jobid", jobid);

                        // The reason must pass CCommonAPI.checkhasJCK, otherwise an error asks for
                        // Chinese input. The untrimmed text is what doReSign sends.
                        if(!CCommonAPI.checkhasJCK(edtInputReason.getText().toString())){
                            CM25I02_ConsentJobList.this.showMessageDlg(CM25I02_ConsentJobList.this.getString(R.string.error), CM25I02_ConsentJobList.this.getString(R.string.m25_please_input_chinese));
                            return;
                        }
                        CM25I02_ConsentJobList.this.doReSign(jobid,edtInputReason.getText().toString());

                    }
                });

        alertDialog.setNegativeButton(this.getString(R.string.m25_cancel_resign),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog_Main = alertDialog.create();
        alertDialog_Main.show();
        // The buttons exist only after show(), so their layout is adjusted here. The cast assumes
        // the dialog's button bar is a LinearLayout.
        Button positiveButton = alertDialog_Main.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alertDialog_Main.getButton(AlertDialog.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        // Weight 1 with width 0 splits the bar evenly, so both buttons get half the width and
        // their text is centred.
        positiveButtonLL.weight = 1;
        positiveButtonLL.gravity = Gravity.CENTER;
        positiveButtonLL.width = 0;
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        negativeButtonLL.weight = 1;
        negativeButtonLL.gravity = Gravity.CENTER;
        negativeButtonLL.width = 0;
        positiveButton.setLayoutParams(positiveButtonLL);
        negativeButton.setLayoutParams(negativeButtonLL);
    }

}
