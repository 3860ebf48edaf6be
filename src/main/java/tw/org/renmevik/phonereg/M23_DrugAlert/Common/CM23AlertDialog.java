/*
 * Medication reminder screen. onCreate copies the alarm's extras into fields, then initUI binds
 * the message, the drug count and two buttons. The value of ALTERTIMES separates a first reminder
 * from its follow-up. On a first reminder, "no" schedules a broadcast alarm five seconds later
 * that repeats the same data with ALTERTIMES set to "2". On the follow-up the buttons are
 * relabelled and "no" only closes the screen. Every button press ends the activity.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * 用藥提醒
 */
public class CM23AlertDialog extends Activity {
    /**
     * idNumber, TIME and PEMLAFMLID are copied unchanged into the follow-up alarm. alert_message
     * and iDrugs are not passed on.
     */
    private String idNumber ;
    /**
     * Read with Bundle.getInt, so a missing key leaves 0.
     */
    private int iDrugs;
    private String alert_message;
    /**
     * "2" marks the follow-up reminder; any other value counts as a first reminder.
     */
    private String ALTERTIMES;
    private String TIME;
    private String PEMLAFMLID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m23_common_dialog_notification);

        // Must run before initUI, which reads ALTERTIMES, alert_message and iDrugs.
        getBundleData();

        initUI();
    }

    private void getBundleData(){
        Bundle extra_bundle = this.getIntent().getExtras();
        // With no extras, every field keeps its default: null strings and a count of 0.
        if (extra_bundle == null)
            return;
        else{
            // pid and msg are only logged here; nothing else in this class uses them.
            String pid = extra_bundle.getString("pid");
            String msg = extra_bundle.getString("msg");
            idNumber= extra_bundle.getString("idNumber");
            alert_message = extra_bundle.getString("alert_message");
            TIME = extra_bundle.getString("TIME");
            PEMLAFMLID = extra_bundle.getString("PEMLAFMLID");
            iDrugs = extra_bundle.getInt("iDrugs");
            ALTERTIMES = extra_bundle.getString("ALTERTIMES");

            CCommonAPI.DLog("pid",pid);
            CCommonAPI.DLog("msg",msg);
            CCommonAPI.DLog("idNumber",idNumber);
            CCommonAPI.DLog("TIME",TIME);
            CCommonAPI.DLog("PEMLAFMLID",PEMLAFMLID);
            CCommonAPI.DLog("ALTERTIMES",ALTERTIMES);

        }
    }

    private void procNextAlert(){
        Intent intent0 = new Intent();
        Bundle bundle0 = new Bundle();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");		//日期格式
        // Month, day and time of day as ten digits; month 12, day 31, 23:59:59 gives 1231235959.
        // That still fits under Integer.MAX_VALUE (2147483647), so Integer.valueOf below succeeds.
        // Alarms set in different seconds therefore get different request codes.
        String strAlarmIDTemp =   format.format(new Date())  ;												//鬧鐘代號
        CCommonAPI.DLog("strAlarmIDTemp", strAlarmIDTemp);
        bundle0.putString("msg", "drug_alert");
        bundle0.putString("idNumber", idNumber);
        bundle0.putString("TIME",TIME);
        bundle0.putString("PEMLAFMLID",PEMLAFMLID);
        // Forcing "2" means the follow-up screen will not schedule a further alarm.
        bundle0.putString("ALTERTIMES","2");
        bundle0.putString("pid", strAlarmIDTemp);
        // setPackage limits the broadcast to receivers in this app.
        intent0.setPackage(getPackageName());
        intent0.putExtras(bundle0);
        intent0.setAction(CgmhActivity.BC_ACTION);

        // FLAG_UPDATE_CURRENT replaces the extras of a pending broadcast that has the same request
        // code, so two presses in the same second leave a single alarm.
        PendingIntent pendingIntent_Alarm = PendingIntent.getBroadcast(this, Integer.valueOf(strAlarmIDTemp), intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager_isRegistered= (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 5);

        // If no AlarmManager is returned, no follow-up is scheduled and nothing reports it.
        if (alarmManager_isRegistered != null) {
            alarmManager_isRegistered.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent_Alarm);
        }
    }

    private void initUI(){
        Button btm_m23_dialog_yes = (Button) findViewById(R.id.btn_m23_dialog_yes);
        btm_m23_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_m23_dialog_no = (Button) findViewById(R.id.btn_m23_dialog_no);
        // On the follow-up, the buttons take the druguse_already and druguse_soon labels.
        if(ALTERTIMES.equals("2") ){
            btm_m23_dialog_yes.setText(getString(R.string.druguse_already));
            btn_m23_dialog_no.setText(getString(R.string.druguse_soon));
        }

        btn_m23_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCommonAPI.DLog("No", "Next Alert");
                // Only a first reminder reschedules, so each chain has at most one repeat.
                if(!ALTERTIMES.equals("2") ){
                    procNextAlert();
                }
                finish();
            }
        });

        TextView txt_m23_dialog_message = (TextView) findViewById(R.id.txt_m23_dialog_message);
        txt_m23_dialog_message.setText(alert_message);
        TextView txt_m23_dialog_drug_count = (TextView) findViewById(R.id.txt_m23_dialog_drug_count);
        // Replaces the literal %count% token in the resource string with the drug count.
        txt_m23_dialog_drug_count.setText(getString(R.string.drugalertdrugcount).replace("%count%", String.valueOf(iDrugs)));
    }
}
