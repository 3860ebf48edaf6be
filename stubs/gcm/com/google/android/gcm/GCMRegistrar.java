// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written for
// this project; only the members its code calls. The device is never registered.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /** Always false: nothing is ever registered on a server. */
    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
