/*
 * Holds a patient's form fields and the error title and text from the last submission. WSNewTocc
 * builds a JSON map from a CTocc plus an auth key and posts it. It then reads IsSuccess from the
 * reply. An empty strWSErrMsg afterwards means success. httpConnectionPost returns "-" if anything
 * throws, the error body for status 400 or above, and the response body otherwise.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg.common.CMD5;

public class AppPatientInsertV1 implements Serializable {

    //////////////// PARAMETER
    public String PNAME;
    public String PID;
    public String YTEL;
    public String LOC;
    public String TEMP;
    public String ISSYMPTOM;
    public String EXPDATE;
    public String JOBITEM;
    public String JOBXREM;
    public String ISWARCTY;
    public String CTYITEM;
    public String CTYXREM;
    public String ISCONTACT;
    public String CONTACTITEM;
    public String CONTACTXREM;
    public String ISGROUP;
    public String GROUPITEM;
    public String GROUPXREM;
    public String QUARANTDATE;
    public String QUARANTINE;
    public String HEALTHMANG;
    public String SYMPTOMITEM;
    public String SYMPTOMXREM;


    /////////////
    public String strWSErrTitle;
    public String strWSErrMsg;

    public void WSNewTocc(CTocc par){
        // The message is cleared first, so it is still empty after a successful call.
        strWSErrMsg = "";

        String authKey;
        // A new auth key is made for each request and sent as "authkey".
        authKey = CMD5.getAuthKey();

        Map<String,String> params = new HashMap<>();

        //////
        params.put("LOC", par.LOC);
        params.put("PID", par.PID);
        params.put("PNAME", par.PNAME);
        params.put("YTEL", par.YTEL);
        params.put("TEMP", par.TEMP);
        params.put("ISSYMPTOM", par.ISSYMPTOM);
        params.put("EXPDATE", par.EXPDATE);
        params.put("JOBITEM", par.JOBITEM);
        params.put("JOBXREM", par.JOBXREM);
        params.put("ISWARCTY", par.ISWARCTY);
        params.put("CTYITEM", par.CTYITEM);
        params.put("CTYXREM", par.CTYXREM);
        params.put("ISCONTACT", par.ISCONTACT);
        params.put("CONTACTITEM", par.CONTACTITEM);
        params.put("CONTACTXREM", par.CONTACTXREM);
        params.put("ISGROUP", par.ISGROUP);
        params.put("GROUPITEM", par.GROUPITEM);
        params.put("GROUPXREM", par.GROUPXREM);
        params.put("QUARANTDATE", par.QUARANTDATE);
        params.put("QUARANTINE", par.QUARANTINE);
        params.put("HEALTHMANG", par.HEALTHMANG);
        params.put("SYMPTOMITEM", par.SYMPTOMITEM);
        params.put("SYMPTOMXREM", par.SYMPTOMXREM);
        //////
        params.put("authkey", authKey);

        Gson gson = new Gson();
        Type gsonType = new TypeToken<HashMap>(){}.getType();
        String gsonString = gson.toJson(params,gsonType);

        //////////
        String strUrl = "https://webapp.hospital.example/toccacc/App/AppPatientInsertV1";
        String strReturnJson =  httpConnectionPost(strUrl, gsonString);
        Log.d("strReturnJson",strReturnJson);

        // "-" is httpConnectionPost's marker that the connection or stream handling threw.
        if (strReturnJson.equals("-")) {
            strWSErrTitle = "錯誤";
            strWSErrMsg = "-- 系統錯誤 --";
            return;
        }
        try {
            // A body returned for status 400 or above comes through the same parsing. If it is not
            // JSON with IsSuccess, a JSONException leads to the system-error message.
            JSONObject jsonObject = new JSONObject(strReturnJson);
            Log.v ( "IsSuccess", jsonObject.getString("IsSuccess"));
            // Only "Y" counts as success; any other value puts Message into strWSErrMsg. A
            // JSONException is logged and reported as a system error.
            if (jsonObject.getString("IsSuccess").equals("Y")) {
                return;
            } else {
                strWSErrTitle = "錯誤";
                strWSErrMsg = "-- 錯誤訊息 --" + "\n " + jsonObject.getString("Message");
                // The anonymous classes exist only to log the class and method names.
                Log.d("-- End(02) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg+ "]");
                return;
            }
        } catch (JSONException e) {
            Log.d("Err", "err");
            e.printStackTrace();
            strWSErrTitle = "錯誤";
            strWSErrMsg = "-- 系統錯誤 --";
        }

    }

    /**
     * Posts postData as UTF-8 JSON and returns the body text, with each line followed by '\r'. For
     * example, a two-line reply "a", "b" comes back as "a\rb\r".
     */
    public static String httpConnectionPost(String urlStr, String postData) {

        String resultString = "-";

        HttpURLConnection httpConn = null;

        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(urlStr);
            httpConn = (HttpURLConnection) url.openConnection();
            ////
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds; a timeout throws, so the caller
            // gets "-".
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            ///// Write
            Log.d("httpConnectionPost","1");
            OutputStream outputStream = httpConn.getOutputStream();
            Log.d("httpConnectionPost","2");
            DataOutputStream wr = new DataOutputStream(outputStream);
            Log.d("httpConnectionPost","3");
            wr.write(postData.getBytes(Charset.forName("utf-8")));
            wr.flush();
            wr.close();
            outputStream.close();

            Log.d("httpConnectionPost","4");

            BufferedReader reader;
            String line;

            // HttpURLConnection.getInputStream throws for status 400 or above, so the error stream
            // is read instead and returned as is.
            if (httpConn.getResponseCode() >= 400) {
                Log.d("httpConnectionPost","get Err Stream");
                InputStream errorStream = httpConn.getErrorStream();
                Log.d("httpConnectionPost","End get Err Stream");
                reader = new BufferedReader(new InputStreamReader(errorStream));
                while((line = reader.readLine()) != null) {
                    sb.append(line).append('\r');
                }
                Log.d("Err stream",sb.toString());
                reader.close();
                return sb.toString();

            } else {
                httpConn.getInputStream();
            }


            ///解析
            InputStream is = httpConn.getInputStream();
            Log.d("Log","5");
            // The reader uses the platform default charset, which is UTF-8 on Android.
            reader = new BufferedReader(new InputStreamReader(is));

            while((line = reader.readLine()) != null) {
                sb.append(line).append('\r');
            }
            reader.close();

        } catch (Exception e) {
            Log.e("Error", e.toString());
            e.printStackTrace();
            // Any failure, including a bad URL or a stream error, returns the "-" marker rather
            // than throwing.
            return resultString;
        }finally {
            // Runs on every exit path, including the early return of the error body.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        Log.d("response", sb.toString());

        return sb.toString();
    }

}
