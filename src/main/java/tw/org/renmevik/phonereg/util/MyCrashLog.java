package tw.org.renmevik.phonereg.util;

import tw.org.renmevik.phonereg.common.CCommon;

/**
 * Records failures worth keeping in the app's daily debug log (CCommon.writeToFile).
 */
public class MyCrashLog {

    /** A photo that could not be turned into Base64 for upload: the error and the file. */
    public static void setBase64Event(String error, String filePath) {
        LogUtils.debug("MyCrashLog", "base64 " + filePath + " " + error);
        CCommon.writeToFile("Base64 failed: " + filePath + " " + error);
    }
}
