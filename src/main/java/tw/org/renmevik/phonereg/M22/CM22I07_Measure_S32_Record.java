/*
 * Runs one S32 session in which the user taps the chronometer once per counted movement: the first
 * tap starts timing, and the tenth tap stops it and reveals the save button. Saving sends the
 * seconds from the first tap to the tenth. If the chronometer instead reaches 120 minutes, timing
 * stops and a warning dialog appears, whose OK button sends the elapsed seconds at that tick. Both
 * paths upload through newWSSelfMeasure on a worker thread, and on success the activity finishes,
 * returning to the list screen, which reloads in onResume.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitSelectSelfMeasure;
import tw.org.renmevik.phonereg.M22.baseclass.CWSPrenatalVisitInsertSelfMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I07_Measure_S32_Record extends AppCompatActivity {

    private ProgressDialog myDialog;
    private CPrenatalVisitBasic myPrenatalBasic;
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasure;
    private Chronometer chronometer;
    private Button btnSave;
    /**
     * Added to the chronometer base when timing starts on the first tap.
     */
    long escapeTime = 0;
    /**
     * Clock reading at the tenth tap; saveMeasure measures from the base up to this moment.
     */
    long stopTime = 0;
    /**
     * Taps so far; 0 means timing has not started yet.
     */
    int iCount = 0;

    private String chtno = "" ;
    private String brndat = "" ;
    private String hospitalID = "" ;
    private String hospitalName = "" ;
    private int iItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i07_measure_s32_record);

        getBundleData();
        initUI();
    }

    private void getBundleData(){
        Bundle bData = this.getIntent().getExtras();
        this.chtno = bData.getString("chtno");
        this.brndat = bData.getString("brndat");
        this.hospitalID = bData.getString("hospitalID");
        this.hospitalName = bData.getString("hospitalName");
        this.myPrenatalBasic = (CPrenatalVisitBasic)bData.getSerializable("PrenatalBasic");
    }

    private void initUI(){
        final TextView txtCount = (TextView)findViewById(R.id.txt_m22i07_count);
        txtCount.setText("0");
        chronometer = (Chronometer)findViewById(R.id.cm_m22i07_chronometer);
        chronometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap sets the base and starts the chronometer, so time counts from
                // that tap; later taps only raise the count.
                if (iCount == 0) {
                    chronometer.setBase(SystemClock.elapsedRealtime() + escapeTime);
                    chronometer.start();
                    iCount++;
                }else{
                    iCount++;
                }

                // At the tenth tap the time is frozen, the chronometer is disabled so no further
                // taps count, and the save button appears, so the count never passes 10.
                if (iCount == 10){
                    stopTime = SystemClock.elapsedRealtime();
                    chronometer.stop();
                    chronometer.setEnabled(false);
                    btnSave.setVisibility(View.VISIBLE);
                }

                txtCount.setText(String.valueOf(iCount) + " 次");
            }
        });

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // Whole seconds since the base; example: 7,200,500 ms gives 7200 seconds and
                // timeMin 120, which triggers the warning.
                int timeTotalSec = (int)(SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                int timeMin = timeTotalSec / 60;

                // After 120 minutes without 10 movements, stop and warn the user
                if (timeMin >= 120) {
                    // Stopping halts further ticks, so the warning dialog is built once per
                    // session.
                    chronometer.stop();

                    // A one-element array lets the click listener clear the dialog reference from
                    // inside the anonymous class.
                    final AlertDialog mAlertDialog[] = new AlertDialog[1];
                    // Copied to a final local so the listener uploads the seconds from the tick
                    // that raised the warning.
                    final int finalTimeTotalSec = timeTotalSec;
                    AlertDialog.Builder builder = new AlertDialog.Builder(CM22I07_Measure_S32_Record.this);
                    builder.setTitle("異常提示");
                    builder.setMessage(String.valueOf(120) + "分鐘內胎動次數小於(或等於)10次，\n\n請您\"立即\"洽詢產檢醫院(門診或產房)，\n\n進一步確認寶寶狀況!");
                    builder.setNeutralButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mAlertDialog[0] = null;

                                    newWSSelfMeasure(String.valueOf(finalTimeTotalSec));
                                }
                            });

                    // Not cancelable, so OK is the only way out, and OK uploads the elapsed time.
                    builder.setCancelable(false);
                    mAlertDialog[0] = builder.create();
                    mAlertDialog[0].show();
                }
            }
        });

        btnSave = (Button) findViewById(R.id.btn_m22i07_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeasure();
            }
        });
        // Hidden until the tenth tap makes it visible, so saveMeasure runs only after stopTime is
        // set.
        btnSave.setVisibility(View.INVISIBLE);

        ((Button)findViewById(R.id.btn_m22i07_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and cancel both leave the screen without uploading anything.
                finish();
            }
        });

        ((Button)findViewById(R.id.btn_m22i07_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        (findViewById(R.id.btn_m22i07_note)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCommonAPI.showMessageDlg(CM22I07_Measure_S32_Record.this,  "",
                        "胎動是寶寶在子宮內成長活動的跡象，請您至少每天測量一次，以便異常時及早就醫，確保寶寶健康!\n" +
                                "您可以每天固定時間，採舒適坐/躺姿勢進行胎動次數測量，若超過兩小時仍未達(或等於)10次胎動，請立即就醫諮詢!");
            }
        });
    }

    /**
     * Measures from the chronometer base to the moment of the tenth tap, so the result excludes any
     * time after the tenth tap.
     */
    private void saveMeasure(){
        // Example: a stopTime 754,300 ms after the base gives 754 seconds; the minute value below
        // is only logged.
        int timeTotalSec = (int)(stopTime - chronometer.getBase()) / 1000;
        CCommonAPI.DLog("elapsedMilliss", String.valueOf(timeTotalSec));
        int timeMin = timeTotalSec / 60;
        CCommonAPI.DLog("elapsedMilliss", String.valueOf(timeMin));
        newWSSelfMeasure(String.valueOf(timeTotalSec));
    }

    /**
     * VAL is the elapsed seconds as text; it is uploaded with type S32 and an empty final
     * argument.
     */
    private void newWSSelfMeasure(String VAL){

        CCommonAPI.DLog("TEST", VAL);

        final CWSPrenatalVisitInsertSelfMeasure myWebServices = new CWSPrenatalVisitInsertSelfMeasure();
        // Holds the service's boolean result; the handler decides success from strErrorID instead.
        final boolean bNewOK[] = new boolean[1];

        myDialog = ProgressDialog.show(CM22I07_Measure_S32_Record.this, "", "資料儲存中", true);
        // Built on the main thread, so handleMessage runs there; on error the message is shown and
        // the screen stays open, and on success the activity finishes.
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (!myWebServices.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM22I07_Measure_S32_Record.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                } else {
                    myDialog.dismiss();
                    finish();
                }
            }
        };

        new Thread() {
            @Override public void run() {
                // The call blocks this worker thread; the message is sent only after it returns,
                // whatever the outcome.
                bNewOK[0] = myWebServices.getWSPrenatalVisitInsertSelfMeasure(chtno, brndat, hospitalID, "S32", VAL, "");
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }
}
