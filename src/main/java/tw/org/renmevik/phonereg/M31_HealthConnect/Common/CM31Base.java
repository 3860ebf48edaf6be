package tw.org.renmevik.phonereg.M31_HealthConnect.Common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.health.connect.client.HealthConnectClient;

import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Base for the Health Connect screens. Subclasses set their own header in initUI and read their
 * extras in getBundleData.
 */
public class CM31Base extends CBaseActivity {

    /**
     * Opens the store page of the Health Connect provider, with its onboarding address, so the user
     * can install or update it (the same page checkHealthConnectStatus opens).
     */
    protected void redirectToPlayStore(Context context) {
        String providerPackageName = HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME;
        String uriString = "market://details?id=" + providerPackageName +
                "&url=healthconnect%3A%2F%2Fonboarding";
        CCommonAPI.DLog("redirectToPlayStore", uriString);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setPackage("com.android.vending");
        viewIntent.setData(Uri.parse(uriString));
        viewIntent.putExtra("overlay", true);
        viewIntent.putExtra("callerId", context.getPackageName());
        context.startActivity(viewIntent);
    }
}
