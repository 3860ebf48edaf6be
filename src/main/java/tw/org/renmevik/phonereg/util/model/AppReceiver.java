package tw.org.renmevik.phonereg.util.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Receives the package added / removed broadcasts that CCommon.registerR registers it for, and
 * logs which app was installed or removed.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CCommonAPI.DLog("AppReceiver", intent.getAction() + " " + intent.getDataString());
    }
}
