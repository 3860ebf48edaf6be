/*
 * Drives the prenatal main screen. It first checks that the chosen hospital has the feature
 * enabled, then runs a chain of web service calls. Each call runs on a worker thread, and its
 * Handler starts the next step on the UI thread. Member data supplies the birthday and display
 * name, patient basics supply the chart number and birthday, and prenatal basics fill the header
 * views. An exam query may then raise a warning dialog that can request an appointment link. The
 * shared loadingDialog field is shown and cleared once per step, which works because the steps run
 * one after another.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH13_MemberData;
import tw.org.renmevik.phonereg.M22.Common.CDatabase;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CWS07_ABI;
import tw.org.renmevik.phonereg.M22.baseclass.CWS07_ABI_Data;
import tw.org.renmevik.phonereg.M22.baseclass.CWS81;
import tw.org.renmevik.phonereg.M22.baseclass.CWSPatientBasic;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;

/**
 * Entry screen for the prenatal features; chtno and brndat change as the load chain runs, so
 * anything launched from here sees the values of the last completed step.
 */
public class CM22I01_Prenatal_Main extends AppCompatActivity {

    /**
     * Static application context assigned in onCreate, so other classes can reach it without an
     * Activity instance; it holds the application context rather than the Activity.
     */
    public static Context mContext;

    /**
     * Records from the prenatal basic service; only the last element is read, both for the header
     * views and for every screen launched from here. Stays null until getPrenatal_basic has
     * returned.
     */
    private CPrenatalVisitBasic[] myPrenatalBasic;

    /**
     * chtno, idno and brndat start from the global member info in getBundleData; brndat is then
     * replaced from the member service, and chtno and brndat again from the patient basic service.
     * idno is never overwritten and is what getDataWS81 and the lab data screen receive; chtName
     * is set only from the member service.
     */
    private String chtno = "",idno = "", chtName="", brndat="",hospitalID ="", hospitalName = "";
    /**
     * Result of the member web service, written on a worker thread before its handler runs; a null
     * result with no error ID stops the load chain without any message.
     */
    private CMemberRegister myMember;

    /**
     * Static handle opened by initDB through CDatabase.getDB.
     */
    public static SQLiteDatabase mSQLite;

    /**
     * Member service instance kept in a field so the handlers can read its error ID and message
     * after the call.
     */
    private CWSH13_MemberData myWebServices;
    /**
     * Progress dialog dismissed by GETPATIENT's handler and by the handler field; onCreate resets
     * it to null on the open path so GETPATIENT creates a fresh one.
     */
    private ProgressDialog myDialog;
    /**
     * Exam rows from getDataWS81, scanned by its handler for the first warning.
     */
    private List<CWS81> myDataList;

    /**
     * Department and doctor codes copied from the first flagged exam row; ODRDR is later passed to
     * the appointment service in getWS07.
     */
    private String ODRDPT = "", ODRDR = "";

    /**
     * Shared loading dialog: each step assigns and shows it, and that step's handler dismisses and
     * nulls it before starting the next step, so only one is open at a time.
     */
    private AlertDialog loadingDialog;

    /**
     * Holds the exam warning dialog while it is open; both of its buttons clear it.
     */
    private android.app.AlertDialog mAlertDialog;

    /**
     * Results of the appointment-link service; the handler in getWS07 reads only the first
     * element.
     */
    private List<CWS07_ABI_Data> myWS07Data;

    // Not used by any request; each web service call creates its own handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CCommonAPI.DLog("Handler1","[" + hospitalID+ "]" + "["+ chtno +"]" + "[" +brndat + "]");
            myDialog.dismiss();

            // Same branching as the handler in getWSH13, except that it dismisses myDialog instead
            // of the shared loading dialog.
            if(!myWebServices.strErrorID.equals("")) {
                showMessageDlgandBack(CM22I01_Prenatal_Main.this, "錯誤", myWebServices.strErrMsg);
                return;
            }
            else if (myMember != null) {
                brndat = myMember.Birthday;
                chtName = myMember.ChineseName;
                if (chtName.equals(""))
                    chtName = myMember.EnglishName;
                CCommonAPI.DLog("Handler3","[" + hospitalID+ "]" + "["+ chtno +"]" + "[" +brndat + "]");
                getWSPatientBasic();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i01_layout_pernatal_main);
        mContext = getApplicationContext();
        // Must run before the hospital lookup, because it sets hospitalID from the Intent extras.
        getBundleData();
        CHospitals mHospitals = CHospitals.getHospitalFromID(this,hospitalID);
        CCommonAPI.DLog("M22Open","[" + mHospitals.M22Open + "]");
        // Any M22Open value other than exactly "Y" blocks the feature: the dialog's OK button
        // finishes the Activity, and none of the UI wiring or web calls below run.
        if(!mHospitals.M22Open.equals("Y")){
            // This local builder shadows the myDialog field, so the field is untouched on this
            // path.
            android.app.AlertDialog.Builder myDialog = new android.app.AlertDialog.Builder(this);
            myDialog.setTitle("未開放功能");
            myDialog.setMessage("抱歉\n"+"本院區尚未開放此功能");
            myDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            myDialog.create().show();
        }else {
            myDialog = null;
            // The database is opened and the buttons wired before getWSH13 starts the asynchronous
            // chain that later fills the header views.
            initDB();
            initUI();
            getWSH13();
        }
    }

    /**
     * Resolves the configured database name to its full path under the app's database folder and
     * creates that folder if it is missing. It then opens the database and runs CDatabase's
     * initialization.
     */
    private void initDB() {
        String tmpDBPath = CDatabase.getSQLPath(this);

        String dbPath = this.getDatabasePath(tmpDBPath).getParent();
        CCommonAPI.DLog("DB_PATH", dbPath);

        File filePath = new File(dbPath);

        CCommonAPI.DLog("DB_PATH", dbPath);
        // Creates the folder before the database is opened, since opening a file in a missing
        // folder would fail.
        if (!filePath.exists()) {
            filePath.mkdir();
        }

        mSQLite = CDatabase.getDB();
        CDatabase.initDataBase();    }

    /**
     * Wires each menu button to its go* method. Because every go* method returns early until
     * prenatal records exist, taps made while the load chain is still running are ignored; the
     * back button only finishes the Activity.
     */
    private void initUI() {
        Button btn_PrenatalVisitCard = (Button)findViewById(R.id.btn_m22i02_prnatal_visit_card);

        btn_PrenatalVisitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPernatalVisitCard();
            }
        });

        Button btn_SelfMeasure = (Button)findViewById(R.id.btn_m22i01_self_measure);

        btn_SelfMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I04SelfMEasure();
            }
        });

        // Separate entry that leads to CM22I06_MeasureS32_Main rather than the self-measure main
        // screen.
        Button btn_SelfMeasure_S32 = (Button)findViewById(R.id.btn_m22i01_self_measure_s32);

        btn_SelfMeasure_S32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I04SelfMeasure32();
            }
        });

        Button btn_BabyMain = (Button)findViewById(R.id.btn_m22i01_baby_card);
        btn_BabyMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I08BabyCard();
            }
        });

        Button btn_HealthEdu = (Button)findViewById(R.id.btn_m22i01_health_edu);

        btn_HealthEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I09HealthEdu();
            }
        });

        Button btn_Pictures = (Button) findViewById(R.id.btn_m22i01_pictures);

        btn_Pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I01PictureList();
            }
        });

        Button btn_Labdata = (Button) findViewById(R.id.btn_m22i01_labdata);
        btn_Labdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goM22I13LabData();
            }
        });

        Button btn_Back = (Button) findViewById(R.id.btn_m22i01_back);
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Expects the launching Intent to carry extras with the hospital and hospitalName keys,
     * because getExtras returns null when there are none. The identifiers come from the
     * M11_GlobalVar singleton, so its memberInfo must already be filled.
     */
    private void getBundleData(){
        Bundle myBundle = this.getIntent().getExtras();
        hospitalID = myBundle.getString("hospital");
        hospitalName = myBundle.getString("hospitalName");
        chtno = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber;
        idno = M11_GlobalVar.getInstance().memberInfo.IdentifyNumberReal;
        brndat = M11_GlobalVar.getInstance().memberInfo.Birthday;
        CCommonAPI.DLog("PMain","[" +hospitalID+ "]" + "["+ chtno +"]" + "[" +brndat + "]");
    }

    /**
     * Third step of the chain: fetches prenatal records for the current chtno, brndat and
     * hospitalID on a worker thread. It then fills the header views from the last record and moves
     * on to the exam check.
     */
    private void getPrenatal_basic() {
        CCommonAPI.DLog("getPrenatal_basic","[" +hospitalID + "]["+ chtno +"]" + "[" +brndat + "]");
        final CPrenatalVisitBasic myWebServices = new CPrenatalVisitBasic();

        {
            // The "[3]" tag on the loading text and on the error message identifies this step, as
            // "[1]" does in getWSH13 and "[2]" on the error in getWSPatientBasic.
            loadingDialog = CCommonAPI.showLoadingDialog(this,
                                                         this.getLayoutInflater(),
                                                         "[3]" + getString(R.string.loading));
            loadingDialog.show();
        }

        // Created on the UI thread, so handleMessage runs there and may update views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if(!myWebServices.strErrorID.equals("")) {
                    showMessageDlgandBack(CM22I01_Prenatal_Main.this, "錯誤", "[3]" + myWebServices.strErrMsg);
                }
                else if (myPrenatalBasic.length > 0) {
                    CCommonAPI.DLog("APT",myPrenatalBasic[myPrenatalBasic.length-1].APT);
                    // APT must be neither null nor the literal string "null"; failing either check
                    // leads to the error dialog that finishes the screen. With three records, only
                    // index 2 is checked.
                    if (myPrenatalBasic[myPrenatalBasic.length-1].APT != null && !myPrenatalBasic[myPrenatalBasic.length-1].APT.equals("null")) {
                        TextView mtxt = (TextView) findViewById(R.id.txt_m22i01_parturient);
                        mtxt.setText(chtName);
                        mtxt = (TextView) findViewById(R.id.txt_m22i01_patno);
                        mtxt.setText(chtno);
                        mtxt = (TextView) findViewById(R.id.txt_m22i01_ADT);
                        mtxt.setText(myPrenatalBasic[myPrenatalBasic.length-1].APT);
                        mtxt = (TextView) findViewById(R.id.txt_m22i01_EDC);
                        // Only EDC is reformatted, to yyyy/MM/dd through CCommonAPI.dateFormat;
                        // the other fields are shown exactly as the service returned them.
                        mtxt.setText(CCommonAPI.dateFormat(CM22I01_Prenatal_Main.this, myPrenatalBasic[myPrenatalBasic.length-1].EDC, "yyyy/MM/dd"));
                        mtxt = (TextView) findViewById(R.id.txt_m22i01_bornt);
                        mtxt.setText(myPrenatalBasic[myPrenatalBasic.length-1].BORNT);
                        mtxt = (TextView) findViewById(R.id.txt_m22i01_no_week);
                        mtxt.setText(myPrenatalBasic[myPrenatalBasic.length-1].WEEK);
                        CCommonAPI.DLog("chtno", chtno);
                        CCommonAPI.DLog("brndat", brndat);
                        // The exam warning check starts only after the header is filled.
                        getDataWS81();
                    } else
                        showMessageDlgandBack(CM22I01_Prenatal_Main.this, "錯誤", myWebServices.strErrMsg);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The field is written before the message is sent, so the handler reads this
                // result.
                myPrenatalBasic = myWebServices.getWSPrenatalVisitBasic(chtno, brndat, hospitalID);

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void goM22I13LabData() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("idno", idno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        // Does nothing until myPrenatalBasic holds at least one record, and passes only the last
        // one. The same rule holds for every go* method. This screen alone also forwards idno.
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        // FLAG_ACTIVITY_CLEAR_TOP: if the target is already in the task, the activities above it
        // are removed and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I13_LabData.class);
        startActivity(intent);

    }

    private void goM22I01PictureList() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I11_Picture_Lists.class);
        startActivity(intent);
    }

    private void goM22I09HealthEdu() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I09_HealthEdu.class);
        startActivity(intent);
    }

    private void goM22I08BabyCard() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I10_BabyMain.class);
        startActivity(intent);
    }

    /**
     * Logs hospitalID, then builds the same bundle as the other go* methods for the S32
     * measurement screen.
     */
    private void goM22I04SelfMeasure32() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();
        CCommonAPI.DLog("hospitalID",hospitalID);
        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I06_MeasureS32_Main.class);
        startActivity(intent);
    }

    private void goPernatalVisitCard() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I02_PrnatalVisitCard.class);
        startActivity(intent);
    }

    private void goM22I04SelfMEasure() {
        if (myPrenatalBasic == null || myPrenatalBasic.length == 0) return;
        Bundle mBundle = new Bundle();

        mBundle.putString("chtno",chtno);
        mBundle.putString("brndat",brndat);
        mBundle.putString("hospitalID",hospitalID);
        mBundle.putString("hospitalName",hospitalName);
        mBundle.putSerializable("PrenatalBasic",myPrenatalBasic[myPrenatalBasic.length-1]);

        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I01_Prenatal_Main.this, CM22I04_SelfMeasure_Main.class);
        startActivity(intent);
    }

    /**
     * Shows a modal message whose only button finishes this Activity; it is used for load errors
     * in getWSH13 and getPrenatal_basic. A blank or whitespace-only title is left off.
     */
    public void showMessageDlgandBack(Context context,String title, String Message)
    {
        // One-element array so the anonymous listener can clear the reference; a plain local would
        // have to be effectively final.
        final android.app.AlertDialog[] mAlertDialog = new android.app.AlertDialog[1];
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        if (!title.trim().equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(Message);

        builder.setNeutralButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 關閉畫面
                dialog.dismiss();
                mAlertDialog[0] = null;

                finish();
            }
        });

        builder.setCancelable(false);  // The dialog cannot be dismissed with the Back button
        mAlertDialog[0] = builder.create();
        mAlertDialog[0].show();
    }

    /**
     * Second step: looks up patient basics by the global identify number and the hospital. It then
     * replaces chtno and brndat with the service's CHTNO and BRNDAT before fetching prenatal
     * records.
     */
    private void getWSPatientBasic() {
        final CWSPatientBasic myWebServices = new CWSPatientBasic();
        // One-element holder that lets the worker thread hand its result to the handler.
        final CWSPatientBasic[] myPatientBasic = new CWSPatientBasic[1];

        {
            loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), getString(R.string.loading));
            loadingDialog.show();
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if(!myWebServices.strErrorID.equals("")) {
                    // Uses the shared CCommonAPI helper with no title and a "[2]" tag, instead of
                    // this class's own showMessageDlgandBack.
                    CCommonAPI.showMessageDlgAndBack(CM22I01_Prenatal_Main.this, "", "[2]" + myWebServices.strErrMsg);
                }
                else {
                    chtno = myPatientBasic[0].CHTNO;
                    brndat = myPatientBasic[0].BRNDAT;
                    getPrenatal_basic();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                myPatientBasic[0] = myWebServices.getWSPatientBasic(M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, hospitalID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * First step: fetches member data using fixed service and language arguments, the global
     * identify number and the token held by the main menu. It then hands off to getWSPatientBasic.
     */
    private void getWSH13() {

        myWebServices = new CWSH13_MemberData();

        {
            loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), "[1]" + getString(R.string.loading));
            loadingDialog.show();
        }

        Handler thehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // 顯示處理結果
                if(!myWebServices.strErrorID.equals("")) {
                    showMessageDlgandBack(CM22I01_Prenatal_Main.this, "錯誤", myWebServices.strErrMsg);
                    return;
                }
                else if (myMember != null) {
                    brndat = myMember.Birthday;
                    chtName = myMember.ChineseName;

                    // An empty Chinese name falls back to the English name for the header.
                    if (chtName.equals(""))
                        chtName = myMember.EnglishName;
                    CCommonAPI.DLog("Handler3","[" + hospitalID+ "]" + "["+ chtno +"]" + "[" +brndat + "]");
                    getWSPatientBasic();
                }

            }
        };

        // 呼叫WS後, 讀取完成資料會丟到handler

        new Thread() {
            @Override
            public void run() {
                CCommonAPI.DLog("Handler1","[" + hospitalID+ "]" + "["+ chtno +"]" + "[" +brndat + "]");
                // The token is read at call time from a static field of CM999I01_MainMenu.
                myMember = myWebServices.getWSH13("PHR","zh-TW",M11_GlobalVar.getInstance().memberInfo.IdentifyNumber,"",CM999I01_MainMenu.theHealthMgrToken);
                thehandler.sendEmptyMessage(0);
            };
        }.start();
    }

    /**
     * Looks up a patient number for IDON at the current hospital with brndat. It then sets chtno
     * from the CPat instance's patNumber and runs getPrenatal_basic, using the progress-dialog
     * field rather than the shared loading dialog.
     */
    private void GETPATIENT(final String IDON) {

        final CPat myWebServices = new CPat();
        final int[] iRV = new int[1];

        // Created only when the field is null, so an existing progress dialog is reused rather
        // than stacked.
        if (myDialog == null)
            myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                myDialog.dismiss();

                chtno = myWebServices.patNumber;

                getPrenatal_basic();
            }
        };

        new Thread() {
            @Override
            public void run() {
                iRV[0] = CPat.WS11_GETPATIENT(  hospitalID,
                        IDON,
                                                "2",
                                                brndat, "");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Fourth step: fetches exam rows for idno at this hospital with the fixed OBSAPP_GDM code and
     * warns on the first flagged row. When the error ID is set, nothing is shown and the screen
     * stays as loaded.
     */
    private void getDataWS81() {
        final CWS81 myWebServices = new CWS81();

        {
            loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), getString(R.string.m22_load_exam_data));
            loadingDialog.show();
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (myWebServices.strErrorID.equals("")) {
                    // The first row with ErrMk "Y" and isRMSMk "N" wins, its codes are stored and
                    // the loop breaks, so at most one warning dialog opens. For rows with (ErrMk,
                    // isRMSMk) of (N,N), (Y,Y) and (Y,N), only the third triggers it.
                    for (CWS81 myData: myDataList) {
                        if (myData.ErrMk.equals("Y") && myData.isRMSMk.equals("N")){
                            ODRDPT = myData.ODRDPT;
                            ODRDR = myData.ODRDR;
                            showErrorMrkDialog();
                            break;
                        }
                    }
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                myDataList = myWebServices.getWS81(hospitalID, idno, "", "OBSAPP_GDM");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    //敘述:檢查結果有警示時顯示對話框，並可選擇預約掛號
    public void showErrorMrkDialog(){
        String strMsg = "";

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        // The message is the display name followed by the warning text resource.
        strMsg = chtName + this.getString(R.string.m22_errmrk_msg);

        builder.setMessage(strMsg);

        builder.setPositiveButton(this.getString(R.string.btn_m22_close), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog = null;
            }
        });

        // The booking button starts getWS07 before closing, so its loading dialog appears as this
        // one closes.
        builder.setNegativeButton("預約掛號", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWS07();
                dialog.dismiss();
                mAlertDialog = null;
            }
        });
        // Not cancelable, so one of the two buttons must be pressed to close it.
        builder.setCancelable(false);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Requests an appointment link for today using chtno, brndat and the flagged doctor code, then
     * opens the returned URL or reports why it cannot. Unlike the load steps, it reports errors
     * through CCommonAPI.showMessageDlg rather than showMessageDlgandBack.
     */
    private void getWS07()
    {
        {
            loadingDialog = CCommonAPI.showLoadingDialog(this, this.getLayoutInflater(), getString(R.string.m22_load_green_data));
            loadingDialog.show();
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // The error ID and message are static fields of CWS07_ABI, not of an instance.
                if(!CWS07_ABI.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM22I01_Prenatal_Main.this, "", CWS07_ABI.strErrMsg);
                    return;
                }

                // Only the first result is used. An isSuccess other than "Y" reports that result's
                // message with the WS022011 code, and an empty list reports 查無資料 (no data found)
                // with the same code.
                if (myWS07Data.size() > 0) {
                    CWS07_ABI_Data mABI = myWS07Data.get(0);
                    if (!mABI.isSuccess.equals("Y")) {
                        CCommonAPI.showMessageDlg(CM22I01_Prenatal_Main.this, "", CWebServiceBase.genWSSysErrMsg(mABI.message, "WS022011"));
                        return;
                    }
                    // Opens greedurl through the common helper.
                    CCommonAPI.openURLinChrome(CM22I01_Prenatal_Main.this, mABI.greedurl);
                } else
                    CCommonAPI.showMessageDlg(CM22I01_Prenatal_Main.this, "", CWebServiceBase.genWSSysErrMsg("查無資料", "WS022011"));
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Today's date as eight digits from the device clock, year first, then month, then
                // day.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd");
                LocalDateTime today_date_time = LocalDateTime.now();
                String today = today_date_time.format(dtf);
                String cSubHospitalID = "";

                // Hospital "3" gets a fixed sub-hospital ID; any other ID has "7100" appended, so
                // "5" becomes "57100".
                if(hospitalID.equals("3"))
                    cSubHospitalID = "47100";
                else
                    cSubHospitalID = hospitalID + "7100";

                // ODRDR from the flagged exam row is passed along with the patient's chtno and
                // brndat, today's date and the sub-hospital ID.
                myWS07Data = CWS07_ABI.doWS07ABI(hospitalID, chtno, "", "1", brndat, today, cSubHospitalID, "", ODRDR, "");

                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}
