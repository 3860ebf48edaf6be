/*
 * Shows one emergency-department patient's status screen, fetched by patient number for the
 * hospital held in CM999I01_MainMenu.theHospitalNow. onCreate reads the patient number from the
 * intent extras and sets the header. getERPatientInfo then calls CWSER04_PatientInfo.getInfo on a
 * worker thread and posts a message to a Handler, which on the UI thread either shows the static
 * error message or fills each section. The status string Sts, compared against string resources,
 * decides which per-status array (ERWaiting, ERTreatment, ERObs, ERWaitAdm, ERDischarge) is read
 * and which sections are hidden. The inner adapters read the activity fields thePatientinfo,
 * theBaseInfo and theTreatmentProgressList directly, so each is attached only after those fields
 * are filled, and every list is then sized to the full height of its rows.
 */
package tw.org.renmevik.phonereg.M33_ER;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M33_ER.Common.CM33Base;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CER04TreatmentProgressList;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CER04_BaseInfo;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CProgressImageMapping;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CWSER04Response;
import tw.org.renmevik.phonereg.M33_ER.DataClass.CWSER04_Sts_Color;
import tw.org.renmevik.phonereg.M33_ER.WebServices.CWSER04_PatientInfo;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CDialogBarCode;

/**
 * Extends CM33Base; the overridden initUI and getBundleData both call the base version first
 * before doing their own work.
 */
public class CM33I04_PatientInfo extends CM33Base {
    /**
     * Patient number from the "patNumber" intent extra, sent to the web service call on the worker
     * thread.
     */
    private String patNumber = "";
    /**
     * Assigned by the worker thread in getERPatientInfo; the proc methods and several adapters
     * read it, so they only run after the handler has received the message.
     */
    private CWSER04Response thePatientinfo;
    /**
     * Uniform rows (area, department, doctor, nurse) built by procBaseInfo from whichever
     * per-status array matches Sts; it stays null if no status matches, which the base-info
     * adapter reports as zero rows.
     */
    private CER04_BaseInfo[] theBaseInfo;
    /**
     * Set from the first entry of the matching status array; the treatment progress adapter reads
     * it by position.
     */
    private CER04TreatmentProgressList[] theTreatmentProgressList;
    /**
     * Holds the most recent barcode dialog opened from the payment or drug button; each such click
     * replaces it.
     */
    private CDialogBarCode dlgBarcode;

    /**
     * Order matters: the layout must be set before initUI looks up views, and getBundleData must
     * fill patNumber before getERPatientInfo starts the thread that sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m33i04_activity_patientinfo);
        getBundleData();
        initUI();
        getERPatientInfo();
    }

    /**
     * Sets the header title inside the inc_bar_header include, after the base class setup has run.
     */
    @Override
    protected void initUI() {
        super.initUI();
        View incTitle = findViewById(R.id.inc_bar_header);
        TextView tv;
        tv = incTitle.findViewById(R.id.txt_header_title);
        tv.setText(R.string.m33i04_title);
    }

    /**
     * The DLog calls bracket the method with its class and method name, taken from anonymous
     * Object subclasses through getClass and getEnclosingMethod.
     */
    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        super.getBundleData();
        Bundle bPatNumber = getIntent().getExtras();
        CCommonAPI.listAllBundle(bPatNumber);
        // The two-argument getString returns "" rather than null when the key is missing, so
        // patNumber stays non-null here.
        patNumber = bPatNumber.getString("patNumber", "");
        findViewById(R.id.inc_bar_header);
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    /**
     * Fixes a ListView's height to the sum of its rows so every row shows at once. Each row is
     * built through the adapter's getView with a null convertView, so a fresh row is inflated for
     * each position, measured with the given MeasureSpecs, and its measured height added. Divider
     * heights are added at the end. Example: rows measuring 120, 120 and 80 px with a 2 px divider
     * give 320 + 2 × 2 = 324 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, int parentWidth, int parentHeight) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the list keeps its current height.
        if (listAdapter == null)
            return;
        int height = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(parentWidth, parentHeight);
            height = height + listItem.getMeasuredHeight();
            Log.d("height", listView.getId() + "|" + listItem.getMeasuredHeight() + "");
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider fewer than rows, since dividers sit only between rows.
        params.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Colors the status bar from the status text. CWSER04_Sts_Color maps Sts to a color string,
     * which Color.parseColor turns into an int, e.g. "#FF0000" for red. The same color both fills
     * and strokes a rectangle with corner radius 20, so the stroke blends into the fill, and the
     * raw status text is shown on the bar.
     */
    private void procStsBar() {
        CWSER04_Sts_Color theColor = CWSER04_Sts_Color.getStsColorFromSts(thePatientinfo.Sts);
        CCommonAPI.DLog("Color)", theColor.Color);
        LinearLayout lvSts = findViewById(R.id.lv_m33i04_sts);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor(theColor.Color));
        gd.setCornerRadius(20);
        gd.setStroke(1, Color.parseColor(theColor.Color));
        lvSts.setBackground(gd);
        TextView tvSts = findViewById(R.id.txt_m33i4_sts);
        tvSts.setText(thePatientinfo.Sts);
    }

    /**
     * Converts the status-specific array into uniform CER04_BaseInfo rows, one per entry, so a
     * single adapter can show any status. The waiting branch copies Area and DptName only. The
     * other four copy Area, Doctor and Nurse and leave DptName as the class sets it. Each branch
     * sizes theBaseInfo to its source array, so an empty source array gives an empty list.
     */
    private void procBaseInfo() {
        if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waiting))) {
            theBaseInfo = new CER04_BaseInfo[thePatientinfo.ERWaiting.length];
            for (int j = 0; j < thePatientinfo.ERWaiting.length; j++) {
                CER04_BaseInfo baseinfo = new CER04_BaseInfo();
                baseinfo.Area = thePatientinfo.ERWaiting[j].Area;
                baseinfo.DptName = thePatientinfo.ERWaiting[j].DptName;
                theBaseInfo[j] = baseinfo;
            }
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_treatment))) {
            theBaseInfo = new CER04_BaseInfo[thePatientinfo.ERTreatment.length];
            for (int j = 0; j < thePatientinfo.ERTreatment.length; j++) {
                CER04_BaseInfo baseinfo = new CER04_BaseInfo();
                baseinfo.Area = thePatientinfo.ERTreatment[j].Area;
                baseinfo.Doctor = thePatientinfo.ERTreatment[j].Doctor;
                baseinfo.Nurse = thePatientinfo.ERTreatment[j].Nurse;

                theBaseInfo[j] = baseinfo;
            }
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_obs))) {
            theBaseInfo = new CER04_BaseInfo[thePatientinfo.ERObs.length];
            for (int j = 0; j < thePatientinfo.ERObs.length; j++) {
                CER04_BaseInfo baseinfo = new CER04_BaseInfo();
                baseinfo.Area = thePatientinfo.ERObs[j].Area;
                baseinfo.Doctor = thePatientinfo.ERObs[j].Doctor;
                baseinfo.Nurse = thePatientinfo.ERObs[j].Nurse;

                theBaseInfo[j] = baseinfo;
            }
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
            theBaseInfo = new CER04_BaseInfo[thePatientinfo.ERWaitAdm.length];
            for (int j = 0; j < thePatientinfo.ERWaitAdm.length; j++) {
                CER04_BaseInfo baseinfo = new CER04_BaseInfo();
                baseinfo.Area = thePatientinfo.ERWaitAdm[j].Area;
                baseinfo.Doctor = thePatientinfo.ERWaitAdm[j].Doctor;
                baseinfo.Nurse = thePatientinfo.ERWaitAdm[j].Nurse;

                theBaseInfo[j] = baseinfo;
            }
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
            theBaseInfo = new CER04_BaseInfo[thePatientinfo.ERDischarge.length];
            for (int j = 0; j < thePatientinfo.ERDischarge.length; j++) {
                CER04_BaseInfo baseinfo = new CER04_BaseInfo();
                baseinfo.Area = thePatientinfo.ERDischarge[j].Area;
                baseinfo.Doctor = thePatientinfo.ERDischarge[j].Doctor;
                baseinfo.Nurse = thePatientinfo.ERDischarge[j].Nurse;

                theBaseInfo[j] = baseinfo;
            }
        }

        // The adapter is created only after theBaseInfo is filled, because it reads that field
        // directly in getCount and getView.
        ListView lstBaseInfo = findViewById(R.id.lst_m33i04_baseinfo);
        lstBaseInfo.setAdapter(new M33I04_PatientInfo_Adapter(CM33I04_PatientInfo.this));
        // Both specs are UNSPECIFIED, so each row reports its natural size; the width value passed
        // here acts only as a hint.
        int w = View.MeasureSpec.makeMeasureSpec(lstBaseInfo.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        setListViewHeightBasedOnChildren(lstBaseInfo, w, h);
    }

    /**
     * Takes the treatment progress list from the first entry of the status-specific array. Waiting
     * status has no branch here; the handler calls this method only for non-waiting statuses. When
     * the list is null or empty, the whole section container is hidden and no adapter is attached.
     */
    private void procTreatmentProgress() {
        if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_treatment))) {
            theTreatmentProgressList = thePatientinfo.ERTreatment[0].TreatmentProgressList;
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_obs))) {
            theTreatmentProgressList = thePatientinfo.ERObs[0].TreatmentProgressList;
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
            theTreatmentProgressList = thePatientinfo.ERWaitAdm[0].TreatmentProgressList;
        } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
            theTreatmentProgressList = thePatientinfo.ERDischarge[0].TreatmentProgressList;
        }
        ListView lstTreatmentProgress = findViewById(R.id.lst_m33i04_treatment_progress_list);
        if (theTreatmentProgressList == null || theTreatmentProgressList.length <= 0) {
            LinearLayout llTP = findViewById(R.id.ll_m33i04_treatment_progress_list);
            llTP.setVisibility(View.GONE);
        } else {
            lstTreatmentProgress.setAdapter(new M33I04_TreatmentProgress_Adapter(this));
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            setListViewHeightBasedOnChildren(lstTreatmentProgress, w, h);
        }
    }

    /**
     * Shows the admission-wait list only for the waitadm status and hides its container for every
     * other status. Rows come from ERWaitAdm through M33I04_Wait_Adapter, each with a department
     * name and a waiting count.
     */
    private void procWaitAdm() {
        ListView lstWaitAdm = findViewById(R.id.lst_m33i04_wait);
        if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
            lstWaitAdm.setAdapter(new M33I04_Wait_Adapter(this));
            setListViewHeightBasedOnChildren(lstWaitAdm, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            LinearLayout llWaitAdm = findViewById(R.id.ll_m33i04_waitadm);
            llWaitAdm.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the caution string of the first entry for the four non-waiting statuses. Waiting
     * status, an empty string or the literal string "null" hides the caution section. Otherwise
     * the string is split on commas: the first field holds two one-character flags, food then
     * water, and the second field is free text. Example: "YN,text" gives food "Y" and water "N",
     * so only the food image is swapped to the no-food drawable, and "text" is set on the caution
     * view.
     */
    private void procCaution() {
        String theCaution = "";
        if (!thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waiting))) {
            if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_treatment))) {
                theCaution = thePatientinfo.ERTreatment[0].Caution;
            } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_obs))) {
                theCaution = thePatientinfo.ERObs[0].Caution;
            } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
                theCaution = thePatientinfo.ERWaitAdm[0].Caution;
            } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
                theCaution = thePatientinfo.ERDischarge[0].Caution;
            }
        }
        TextView theTextView = findViewById(R.id.txt_m33i04_caution);
        if (theCaution.equals("") || theCaution.equals("null")) {
            LinearLayout llCaution = findViewById(R.id.ll_m33i04_caution);
            llCaution.setVisibility(View.GONE);
        } else {
            String theCautionAll = theCaution;
            String[] theCautionArray = theCautionAll.split(",");
            String theFood = theCautionArray[0].substring(0, 1);
            String theWater = theCautionArray[0].substring(1, 2);
            String theOther = theCautionArray[1];
            if (theWater.equals("Y")) {
                ImageView img = findViewById(R.id.img_m33i04_water);
                img.setImageDrawable(getDrawable(R.drawable.img_m33i04_no_watar));
            }
            if (theFood.equals("Y")) {
                ImageView img = findViewById(R.id.img_m33i04_food);
                img.setImageDrawable(getDrawable(R.drawable.img_m33i04_no_food));
            }
            theTextView.setText(theOther);
        }
    }

    /**
     * Shows a loading dialog, then fetches the patient data on a plain worker Thread and returns
     * control to the UI thread through a Handler. The Handler is created here, on the UI thread,
     * so handleMessage runs there, where views may be touched. The worker only assigns
     * thePatientinfo and then sends the message, so the handler sees the assigned response.
     */
    private void getERPatientInfo() {
        loadingDialog = CCommonAPI.showLoadingDialog(CM33I04_PatientInfo.this, getLayoutInflater(), "");
        loadingDialog.show();
        android.os.Handler getInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is dismissed and the field cleared before any branch, so the error
                // path and the normal path both end with no loading dialog.
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                // Any non-empty CWSER04_PatientInfo.strErrMsg stops here before thePatientinfo is read. A
                // dialog shows the message and then goes back.
                if (!CWSER04_PatientInfo.strErrMsg.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM33I04_PatientInfo.this, "", CWSER04_PatientInfo.strErrMsg);
                    return;
                }

                // The status bar and base-info list are filled for every status; every section
                // after them depends on Sts.
                procStsBar();
                procBaseInfo();

                // For waiting status none of the per-status sections are built, and all six of
                // their containers are hidden directly.
                if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waiting))) {
                    LinearLayout llCaution = findViewById(R.id.ll_m33i04_caution);
                    llCaution.setVisibility(View.GONE);
                    LinearLayout llTreatmentProgress = findViewById(R.id.ll_m33i04_treatment_progress_list);
                    llTreatmentProgress.setVisibility(View.GONE);
                    LinearLayout llWaitAdm = findViewById(R.id.ll_m33i04_waitadm);
                    llWaitAdm.setVisibility(View.GONE);
                    LinearLayout llDischarge = findViewById(R.id.ll_m33i04_discharge);
                    llDischarge.setVisibility(View.GONE);

                    LinearLayout llOPAT = findViewById(R.id.ll_m33i04_opat_list);
                    llOPAT.setVisibility(View.GONE);
                    LinearLayout llAppointment = findViewById(R.id.ll_m33i04_appointment_list);
                    llAppointment.setVisibility(View.GONE);
                } else {
                    // Each of these three methods hides its own section when it has nothing to
                    // show.
                    procTreatmentProgress();
                    procWaitAdm();
                    procCaution();
                    LinearLayout llWaitAdm = findViewById(R.id.ll_m33i04_waitadm);
                    if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waiting))) {
                        llWaitAdm.setVisibility(View.GONE);
                    } else if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
                        Button btnPayMent = findViewById(R.id.btn_m33i04_payment);
                        // Only a Complete value of "N" attaches a click listener; any other value
                        // disables the button.
                        if (thePatientinfo.ERDischarge[0].Payment.Complete.equals("N")) {
                            // Captured once for the listener. On click, a digits-only message such
                            // as "12345" opens a barcode dialog, and anything else opens a plain
                            // message dialog.
                            String paymentMsg = thePatientinfo.ERDischarge[0].Payment.Msg;
                            btnPayMent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (TextUtils.isDigitsOnly(paymentMsg)) {
                                        dlgBarcode = CDialogBarCode.newInstance(thePatientinfo.ERDischarge[0].Payment.Msg);
                                        dlgBarcode.show(getSupportFragmentManager(), "dlgBarcode");
                                    } else
                                        showMessageDlg("", paymentMsg);
                                }
                            });
                        } else {
                            btnPayMent.setEnabled(false);
                        }

                        // 繳費設定完成

                        Button btnDrug = findViewById(R.id.btn_m33i04_drug);
                        // Read up front; in the "N" branch both the click listener and the
                        // drug-number row use it.
                        String drugNoMsg = thePatientinfo.ERDischarge[0].GetDrug.Msg;


                        if (thePatientinfo.ERDischarge[0].GetDrug.Complete.equals("N")) {
                            btnDrug.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (TextUtils.isDigitsOnly(drugNoMsg)) {
                                        dlgBarcode = CDialogBarCode.newInstance(thePatientinfo.ERDischarge[0].GetDrug.Msg);
                                        dlgBarcode.show(getSupportFragmentManager(), "dlgBarcode");
                                    } else
                                        showMessageDlg("", drugNoMsg);
                                }
                            });
                            // A digits-only drug message, e.g. "1234", is also shown as the drug
                            // number; otherwise that row is hidden. When GetDrug.Complete is not
                            // "N", the row is hidden and the button disabled.
                            if (TextUtils.isDigitsOnly(drugNoMsg)) {
                                TextView txtDrugNo = findViewById(R.id.txt_m33i04_drug_no);
                                txtDrugNo.setText(drugNoMsg);
                            } else {
                                LinearLayout llDrugNo = findViewById(R.id.ll_m33i04_drug_no);
                                llDrugNo.setVisibility(View.GONE);
                            }
                        } else {
                            btnDrug.setEnabled(false);
                            LinearLayout llDrugNo = findViewById(R.id.ll_m33i04_drug_no);
                            llDrugNo.setVisibility(View.GONE);
                        }
                    } else {
                        LinearLayout llDischarge = findViewById(R.id.ll_m33i04_discharge);
                        llDischarge.setVisibility(View.GONE);
                    }


                }

                // The outpatient list shows only for discharge status with at least one entry;
                // otherwise its container is hidden. Sizing comes after setAdapter because the
                // height helper builds rows through the adapter.
                if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
                    if (thePatientinfo.ERDischarge[0].OpatList.length > 0) {
                        ListView lstOPAT = findViewById(R.id.lst_m33i04_opat_list);
                        lstOPAT.setAdapter(new M33I04_OPAT_Adapter(CM33I04_PatientInfo.this));
                        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        setListViewHeightBasedOnChildren(lstOPAT, w, h);
                    } else {
                        LinearLayout llOPAT = findViewById(R.id.ll_m33i04_opat_list);
                        llOPAT.setVisibility(View.GONE);
                    }
                } else {
                    LinearLayout llOPAT = findViewById(R.id.ll_m33i04_opat_list);
                    llOPAT.setVisibility(View.GONE);
                }

                // Same rule as the outpatient list, applied to ERDischarge[0].AppointmentList and
                // its container.
                if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_discharge))) {
                    if (thePatientinfo.ERDischarge[0].AppointmentList.length > 0) {
                        ListView lstAppointment = findViewById(R.id.lst_m33i04_appointment_list);
                        lstAppointment.setAdapter(new M33I04_Appointment_Adapter(CM33I04_PatientInfo.this));
                        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        setListViewHeightBasedOnChildren(lstAppointment, w, h);
                    } else {
                        LinearLayout llAppointment = findViewById(R.id.ll_m33i04_appointment_list);
                        llAppointment.setVisibility(View.GONE);
                    }
                } else {
                    LinearLayout llAppointment = findViewById(R.id.ll_m33i04_appointment_list);
                    llAppointment.setVisibility(View.GONE);
                }
            }
        };

        // Runs the blocking web service call off the UI thread; hospital_id comes from the static
        // theHospitalNow held by the main menu class.
        new Thread() {
            @Override
            public void run() {
                // 取得資料
                thePatientinfo = CWSER04_PatientInfo.getInfo(CM999I01_MainMenu.theHospitalNow.hospital_id, patNumber);
                // The message carries no data; the handler reads the shared thePatientinfo field
                // and the static error string instead.
                getInfoHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Adapter over theBaseInfo. Each row shows department, area, doctor and nurse, and hides any
     * of the four whose value is empty or the literal string "null".
     */
    private class M33I04_PatientInfo_Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M33I04_PatientInfo_Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null theBaseInfo, as when Sts matched no known status, gives zero rows.
            return (theBaseInfo != null) ? theBaseInfo.length : 0;
        }

        /**
         * Rows carry no item objects or ids; getView reads the array by position alone, as do the
         * other adapters here.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // First use inflates the row and caches its views in a holder stored as the view's
            // tag; a recycled convertView reuses that holder and skips the lookups.
            M33I04_PatientInfo_ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m33i04_row_baseinfo, null);
                holder = new M33I04_PatientInfo_ViewHolder();
                holder.txt_m33i04_row_baseinfo_dept = convertView.findViewById(R.id.txt_m33i04_row_baseinfo_dept);
                holder.txt_m33i04_row_baseinfo_area = convertView.findViewById(R.id.txt_m33i04_row_baseinfo_area);
                holder.txt_m33i04_row_baseinfo_doctor = convertView.findViewById(R.id.txt_m33i04_row_baseinfo_doctor);
                holder.txt_m33i04_row_baseinfo_nurse = convertView.findViewById(R.id.txt_m33i04_row_baseinfo_nurse);

                holder.ll_m33i04_row_baseinfo_dept = convertView.findViewById(R.id.ll_m33i04_row_baseinfo_dept);
                holder.ll_m33i04_row_baseinfo_area = convertView.findViewById(R.id.ll_m33i04_row_baseinfo_area);
                holder.ll_m33i04_row_baseinfo_doctor = convertView.findViewById(R.id.ll_m33i04_row_baseinfo_doctor);
                holder.ll_m33i04_row_baseinfo_nurse = convertView.findViewById(R.id.ll_m33i04_row_baseinfo_nurse);

                convertView.setTag(holder);
            } else
                holder = (M33I04_PatientInfo_ViewHolder) convertView.getTag();

            CER04_BaseInfo thtBI = theBaseInfo[position];

            // Each empty field hides its whole LinearLayout container, not just the text view.
            if (thtBI.Nurse.equals("") || thtBI.Nurse.equals("null")) {
                holder.ll_m33i04_row_baseinfo_nurse.setVisibility(View.GONE);
            } else {
                holder.txt_m33i04_row_baseinfo_nurse.setText(thtBI.Nurse);
            }

            if (thtBI.Doctor.equals("") || thtBI.Doctor.equals("null")) {
                holder.ll_m33i04_row_baseinfo_doctor.setVisibility(View.GONE);
            } else {
                holder.txt_m33i04_row_baseinfo_doctor.setText(thtBI.Doctor);
            }

            if (thtBI.DptName.equals("") || thtBI.DptName.equals("null")) {
                holder.ll_m33i04_row_baseinfo_dept.setVisibility(View.GONE);
            } else {
                holder.txt_m33i04_row_baseinfo_dept.setText(thtBI.DptName);
            }

            if (thtBI.Area.equals("") || thtBI.Area.equals("null")) {
                holder.ll_m33i04_row_baseinfo_area.setVisibility(View.GONE);
            } else {
                holder.txt_m33i04_row_baseinfo_area.setText(thtBI.Area);
            }

            return convertView;
        }
    }

    /**
     * Caches the four container layouts and four text views of one base-info row.
     */
    public final class M33I04_PatientInfo_ViewHolder {
        LinearLayout ll_m33i04_row_baseinfo_dept;
        LinearLayout ll_m33i04_row_baseinfo_area;
        LinearLayout ll_m33i04_row_baseinfo_doctor;
        LinearLayout ll_m33i04_row_baseinfo_nurse;

        TextView txt_m33i04_row_baseinfo_dept;
        TextView txt_m33i04_row_baseinfo_area;
        TextView txt_m33i04_row_baseinfo_doctor;
        TextView txt_m33i04_row_baseinfo_nurse;
    }

    /**
     * Adapter over theTreatmentProgressList, which procTreatmentProgress attaches only when the
     * list is non-empty. Each row shows the item name, the progress text and a matching image.
     */
    private class M33I04_TreatmentProgress_Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M33I04_TreatmentProgress_Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (theTreatmentProgressList.length);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            M33I04_TreatmemtProgress_ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m33i04_row_treatment_progress, null);
                holder = new M33I04_TreatmemtProgress_ViewHolder();
                holder.txt_m33i04_row_tp_item = convertView.findViewById(R.id.txt_m33i04_row_tp_item);
                holder.txt_m33i04_row_tp_progress = convertView.findViewById(R.id.txt_m33i04_row_tp_progress);
                holder.img_m33i04_row_tp_progress = convertView.findViewById(R.id.img_m33i04_row_tp_progress);

                convertView.setTag(holder);
            } else
                holder = (M33I04_TreatmemtProgress_ViewHolder) convertView.getTag();

            String item = theTreatmentProgressList[position].Item;
            String strProgress = theTreatmentProgressList[position].Progress;
            // The progress text maps to a drawable name through CProgressImageMapping, and
            // getIdentifier resolves that name to a drawable resource id in this package at run
            // time.
            CProgressImageMapping theProgressImage = CProgressImageMapping.getTreatmentProgressImageFromProgress(strProgress);
            int img = getResources().getIdentifier(theProgressImage.Image, "drawable", getPackageName());

            holder.img_m33i04_row_tp_progress.setImageDrawable(getDrawable(img));

            holder.txt_m33i04_row_tp_item.setText(item);
            holder.txt_m33i04_row_tp_progress.setText(strProgress);

            return convertView;
        }
    }

    /**
     * Caches the item text, progress text and progress image of one treatment progress row.
     */
    public final class M33I04_TreatmemtProgress_ViewHolder {
        TextView txt_m33i04_row_tp_item;
        TextView txt_m33i04_row_tp_progress;
        ImageView img_m33i04_row_tp_progress;
    }

    /**
     * Caches the department name and waiting count views of one admission-wait row.
     */
    public final class M33I04_Wait_ViewHolder {
        TextView txt_row_wait_dptnname;

        TextView txt_row_wait_count;
    }

    /**
     * Adapter over ERWaitAdm. Both getCount and getView check Sts again, so for any other status
     * the adapter reports zero rows and leaves rows unfilled.
     */
    private class M33I04_Wait_Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M33I04_Wait_Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
                return (thePatientinfo.ERWaitAdm.length);
            } else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            M33I04_Wait_ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m33i04_row_wait, null);
                holder = new M33I04_Wait_ViewHolder();
                holder.txt_row_wait_dptnname = convertView.findViewById(R.id.txt_row_wait_dptnname);
                holder.txt_row_wait_count = convertView.findViewById(R.id.txt_row_wait_count);

                convertView.setTag(holder);
            } else
                holder = (M33I04_Wait_ViewHolder) convertView.getTag();

            if (thePatientinfo.Sts.equals(getString(R.string.m33i04_sts_waitadm))) {
                holder.txt_row_wait_dptnname.setText(thePatientinfo.ERWaitAdm[position].WaitDptName);
                holder.txt_row_wait_count.setText(thePatientinfo.ERWaitAdm[position].WaitCount);
            }

            return convertView;
        }
    }

    /**
     * Caches the single text view of an appointment row.
     */
    public final class M33I04_Appointment_ViewHolder {
        TextView txt_m33i04_row_appointment;
    }

    /**
     * Adapter over ERDischarge[0].AppointmentList, attached only in discharge status with a
     * non-empty list; each row shows the entry at its position.
     */
    private class M33I04_Appointment_Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M33I04_Appointment_Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return thePatientinfo.ERDischarge[0].AppointmentList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            M33I04_Appointment_ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m33i04_row_appointment, null);
                holder = new M33I04_Appointment_ViewHolder();
                holder.txt_m33i04_row_appointment = convertView.findViewById(R.id.txt_m33i04_row_appointment);
                convertView.setTag(holder);
            } else
                holder = (M33I04_Appointment_ViewHolder) convertView.getTag();

            holder.txt_m33i04_row_appointment.setText(thePatientinfo.ERDischarge[0].AppointmentList[position]);

            return convertView;
        }
    }

    /**
     * Caches the single text view of an outpatient row.
     */
    public final class M33I04_OPAT_ViewHolder {
        TextView txt_m33i04_row_opat;
    }

    /**
     * Adapter over ERDischarge[0].OpatList, attached under the same discharge and non-empty
     * condition; each row shows the entry at its position.
     */
    private class M33I04_OPAT_Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M33I04_OPAT_Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return thePatientinfo.ERDischarge[0].OpatList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            M33I04_OPAT_ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m33i04_row_opat, null);
                holder = new M33I04_OPAT_ViewHolder();
                holder.txt_m33i04_row_opat = convertView.findViewById(R.id.txt_m33i04_row_opat);
                convertView.setTag(holder);
            } else
                holder = (M33I04_OPAT_ViewHolder) convertView.getTag();

            holder.txt_m33i04_row_opat.setText(thePatientinfo.ERDischarge[0].OpatList[position]);

            return convertView;
        }
    }
}
