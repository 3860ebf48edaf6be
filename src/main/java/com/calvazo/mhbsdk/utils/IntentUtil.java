package com.calvazo.mhbsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** How the SDK's screens open one another. */
public class IntentUtil {

    /** Extra a login screen reads: true when it is to close the SDK and hand back to the app. */
    public static final String EXTRA_CLOSE_APP = "closeApp";

    /** Back to the login screen (the screens above it close), leaving this one. */
    public static void intentBackToLogin(Activity activity, Class<?> login) {
        Intent intent = new Intent(activity, login);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Signs out: the login screen is told to close too, so the user is back in the app. */
    public static void intentBackToLoginToCloseApp(Activity activity, Class<?> login) {
        Intent intent = new Intent(activity, login);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CLOSE_APP, true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void intentStartToActivityResult(Activity activity, Class<?> target, int requestCode) {
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }

    public static void intentBundleStartToActivityResult(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
