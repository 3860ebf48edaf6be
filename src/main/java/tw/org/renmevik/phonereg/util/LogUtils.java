/*
 * Writes debug messages to Logcat, turning a null message into "null".
 */
package tw.org.renmevik.phonereg.util;

import android.util.Log;

/**
 * Debug log helper.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
