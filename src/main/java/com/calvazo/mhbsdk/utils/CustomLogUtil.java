package com.calvazo.mhbsdk.utils;

import android.util.Log;

/** The SDK's log lines (info level), tagged with a name or a class's simple name. */
public class CustomLogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(Class<?> tag, String msg) {
        Log.i(tag.getSimpleName(), msg);
    }
}
