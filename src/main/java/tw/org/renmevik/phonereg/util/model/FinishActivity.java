package tw.org.renmevik.phonereg.util.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Closes an activity when a broadcast arrives. Screens register in onCreate and unregister in
 * onDestroy; sending FINISH_ACTIVITY then closes every registered screen at once (for example
 * the home button of a deep screen).
 */
public class FinishActivity {

    public static final String FINISH_ACTIVITY = "tw.org.renmevik.phonereg.FINISH_ACTIVITY";

    private Context context;
    private Activity activity;
    private BroadcastReceiver receiver;

    public FinishActivity(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Finishes the activity when a broadcast with this action is sent from the app.
     */
    public void registBroad(String action) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finish();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Safe to call when registBroad was not called.
     */
    public void unregistBroad() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
