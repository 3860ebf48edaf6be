package tw.org.renmevik.phonereg.dataclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * Receives the alarms the app sets on CgmhActivity.BC_ACTION (visit and exam reminders, with the
 * extras "msg" and "pid") and shows the reminder: it is counted in NotifyCount and ShowPopUp opens
 * with the alarm's extras, which takes it off the count again when it closes. A drug alarm (msg "drug_alert")
 * goes to the drug alert instead.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("drug_alert".equals(intent.getStringExtra("msg"))) {
            CM23DrugAlert.doProcAlert(context, intent, intent.getStringExtra("idNumber"), intent.getStringExtra("TIME"), intent.getStringExtra("PEMLAFMLID"));
            return;
        }
        SharedPreferencesHelper.getInstance(context, "Notify").setNotifyCount("NotifyCount", 1);

        Intent popup = new Intent(context, ShowPopUp.class);
        popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        popup.putExtras(intent);
        context.startActivity(popup);
    }
}
