package tw.org.renmevik.phonereg._common_ys;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the JSON web calls fetched with GET. Error state lives in the static strsErrorID and
 * strsErrMsg fields, which every subclass shares; callers read them right after the call.
 */
public class CWebGetBase {

    public static String strsErrorID = "";
    public static String strsErrMsg = "";

    /**
     * GET without extra headers.
     */
    public static String httpConnectionGet(String strURL) {
        return httpConnectionGet(strURL, new HashMap<String, String>());
    }

    /**
     * Sends a GET with the given headers and returns the response text. Never throws: errors are
     * logged and whatever was read is returned, so an empty string is the only failure signal.
     * Bodies from error status codes are returned too.
     */
    public static String httpConnectionGet(String strURL, Map<String, String> headers) {
        final String strFunctionName = (new Object() {
        }.getClass().getName())
                + "." + new Object() {
        }.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", strFunctionName);

        HttpURLConnection conn = null;
        StringBuilder sbReponse = new StringBuilder();

        try {
            URL url = new URL(strURL);

            conn = (HttpURLConnection) url.openConnection();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            conn.setRequestMethod("GET");

            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            // 是否讀取資料
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // 確認HTTP Response Code
            int code = conn.getResponseCode();
            CCommonAPI.DLog("code", String.valueOf(code));

            InputStream is = null;
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                sbReponse.append(line);
                sbReponse.append('\r');
            }
            rd.close();

        } catch (Exception e) {
            CCommonAPI.ELog("Error", e.toString());
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        CCommonAPI.DLog("--End--", strFunctionName);
        return sbReponse.toString();
    }
}
