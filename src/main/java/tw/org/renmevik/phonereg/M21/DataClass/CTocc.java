/*
 * Posts a form record as JSON to a remote web service and records whether the service accepted it.
 * WSNewTocc and WSNewToccV1 each copy fields from the passed CTocc into a string map, add an auth
 * key from CMD5, serialize the map with Gson and send it through httpConnectionPost. That method
 * returns the response body, or "-" on any exception. Each caller then parses the reply as JSON
 * and treats IsSuccess equal to "Y" as success; otherwise it fills strWSErrTitle and strWSErrMsg
 * on the instance it was called on. V1 sends a smaller set of fields to a different endpoint.
 */
package tw.org.renmevik.phonereg.M21.DataClass;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMD5;

public class CTocc  implements Serializable
{
    /**
     * Set by the two WSNewTocc methods when a post fails; each call clears strWSErrMsg to empty at
     * its start but does not reset strWSErrTitle.
     */
    public String strWSErrTitle;
    public String strWSErrMsg;
    /**
     * Request fields copied into the JSON body under the same names; WSNewToccV1 sends only some
     * of them.
     */
    public String PID;
    public String PNAME;
    public String YID;
    public String YNAME;
    public String YTEL;
    public String YCTY;
    public String YADR;
    public String ISSYMPTOM;
    public String TEMP;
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
    public String ISLOCAL;
    public String TARGET;
    public String RCTY;
    public String RCTYOTHER;
    public String LOC;
    public String YSHIP;
    public String SYMPTOMITEM;
    public String SYMPTOMXREM;
    public String OLOCALPCR;
    public String LOCALPCR;
    public String COVID19DT;
    public String HOMETEST;
    public String REL;
    public String INJECTDT;
    public String YBIRTH;
    public String YSEX;

    /**
     * Reads every request field from IN but writes results to this instance, so IN and the
     * receiver can be different objects. On return strWSErrMsg is empty on success. It is
     * non-empty after a transport failure, a non-JSON reply, a missing key or a reply whose
     * IsSuccess is not Y.
     */
    public void WSNewTocc(CTocc IN)
    {
        String POSTURL = "https://webapp.hospital.example/toccacc/Tocc/AppToccInsertV3/";
        strWSErrMsg ="";
        JSONObject objJSONReturn;
        String strTmp;
        CTocc THAT_obj=IN;

        //取得authKey
        String strkey = CMD5.getAuthKey();

        // Map keys become the JSON property names; a field that was never set puts a null value
        // into the map.
        Map<String, String> map = new HashMap<>();
        map.put("LOC",THAT_obj.LOC);
        map.put("PID",THAT_obj.PID);
        map.put("PNAME",THAT_obj.PNAME);
        map.put("YID",THAT_obj.YID);
        map.put("YNAME",THAT_obj.YNAME);
        map.put("YTEL",THAT_obj.YTEL);
        map.put("YCTY",THAT_obj.YCTY);
        map.put("YSHIP",THAT_obj.YSHIP);
        map.put("YADR",THAT_obj.YADR);
        map.put("TARGET",THAT_obj.TARGET);
        map.put("TEMP",THAT_obj.TEMP);
        map.put("REL",THAT_obj.REL);
        map.put("ISSYMPTOM",THAT_obj.ISSYMPTOM);
        map.put("EXPDATE",THAT_obj.EXPDATE);
        map.put("JOBITEM",THAT_obj.JOBITEM);
        map.put("JOBXREM",THAT_obj.JOBXREM);
        map.put("ISWARCTY",THAT_obj.ISWARCTY);
        map.put("CTYITEM",THAT_obj.CTYITEM);
        map.put("CTYXREM",THAT_obj.CTYXREM);
        map.put("ISCONTACT",THAT_obj.ISCONTACT);
        map.put("CONTACTITEM",THAT_obj.CONTACTITEM);
        map.put("CONTACTXREM",THAT_obj.CONTACTXREM);
        map.put("ISGROUP",THAT_obj.ISGROUP);
        map.put("GROUPITEM",THAT_obj.GROUPITEM);
        map.put("GROUPXREM",THAT_obj.GROUPXREM);
        map.put("QUARANTDATE",THAT_obj.QUARANTDATE);
        map.put("QUARANTINE",THAT_obj.QUARANTINE);
        map.put("HEALTHMANG",THAT_obj.HEALTHMANG);
        map.put("ISLOCAL",THAT_obj.ISLOCAL);
        map.put("RCTY",THAT_obj.RCTY);
        map.put("RCTYOTHER",THAT_obj.RCTYOTHER);
        // authkey is lowercase, unlike the other keys, and is taken from CMD5.getAuthKey at call
        // time.
        map.put("authkey",strkey);
        map.put("SYMPTOMITEM",THAT_obj.SYMPTOMITEM);
        map.put("SYMPTOMXREM",THAT_obj.SYMPTOMXREM);
        map.put("LOCALPCR",THAT_obj.LOCALPCR);
        map.put("OLOCALPCR",THAT_obj.OLOCALPCR);
        map.put("INJECTDT",THAT_obj.INJECTDT);
        map.put("COVID19DT",THAT_obj.COVID19DT);
        map.put("HOMETEST",THAT_obj.HOMETEST);
        map.put("REL",THAT_obj.REL);
        map.put("YBIRTH",THAT_obj.YBIRTH);
        map.put("YSEX",THAT_obj.YSEX);
        Gson gson = new Gson();
        // The raw HashMap type token makes Gson write the map as one flat JSON object of key/value
        // pairs.
        String s = gson.toJson(map, new TypeToken<HashMap>(){}.getType());
        CCommonAPI.DLog("PostData : ",s);
        //用 POST 方式呼叫
        String strReturnJson = httpConnectionPost(POSTURL, s);
        CCommonAPI.DLog("strReturnJson", strReturnJson);

        // httpConnectionPost returns exactly "-" only after catching an exception; a real body
        // gets a carriage return after each line, and an empty body gives "", so neither equals
        // "-".
        if (strReturnJson.equals("-")==true)
        {
            strWSErrTitle="錯誤";
            strWSErrMsg="-- 系統錯誤 --";
            return;
        }

        //轉JSONObject 並 判斷 是否有錯誤
        try
        {
            // An empty or non-JSON body, including a non-JSON error body for a status of 400 or
            // more, makes this throw JSONException and ends in the system-error branch.
            objJSONReturn = new JSONObject(strReturnJson);

            //是否成功
            strTmp = objJSONReturn.getString("IsSuccess");
            CCommonAPI.DLog("IsSuccess", objJSONReturn.getString("IsSuccess"));
            // Only the exact string Y counts as success, so "y" or "N" falls through to the error
            // branch; a missing IsSuccess key has already thrown JSONException.
            if (strTmp.equals("Y")==true) return;

            strWSErrTitle="錯誤";
            // If Message is missing, getString throws and the catch replaces this text with the
            // generic system error.
            strWSErrMsg="-- 錯誤訊息 --\n "+objJSONReturn.getString("Message");
            // The anonymous Object subclasses let the log show a class name that starts with the
            // enclosing class name, plus the enclosing method's name, next to the message.
            CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            return;
        }
        catch (JSONException e)
        {
            CCommonAPI.DLog("Err","err");
            e.printStackTrace();
            strWSErrTitle="錯誤";
            strWSErrMsg="-- 系統錯誤 --";
            return;
        }
    }

    /**
     * Same request and parse flow as WSNewTocc, posting to a different endpoint. It sends 23 of
     * the request fields plus authkey and leaves out 17, such as YID, YNAME, YADR, REL, YBIRTH and
     * YSEX. Results are reported on this instance as in WSNewTocc.
     */
    public void WSNewToccV1(CTocc IN)
    {
        String POSTURL = "https://webapp.hospital.example/toccacc/App/AppPatientInsertV1";
        strWSErrMsg ="";
        JSONObject objJSONReturn;
        String strTmp;
        CTocc THAT_obj=IN;

        //取得authKey
        String strkey = CMD5.getAuthKey();

        Map<String, String> map = new HashMap<>();
        map.put("LOC",THAT_obj.LOC);
        map.put("PID",THAT_obj.PID);
        map.put("PNAME",THAT_obj.PNAME);
        map.put("YTEL",THAT_obj.YTEL);
        map.put("TEMP",THAT_obj.TEMP);
        map.put("ISSYMPTOM",THAT_obj.ISSYMPTOM);
        map.put("SYMPTOMITEM",THAT_obj.SYMPTOMITEM);
        map.put("SYMPTOMXREM",THAT_obj.SYMPTOMXREM);
        map.put("EXPDATE",THAT_obj.EXPDATE);
        map.put("JOBITEM",THAT_obj.JOBITEM);
        map.put("JOBXREM",THAT_obj.JOBXREM);
        map.put("ISWARCTY",THAT_obj.ISWARCTY);
        map.put("CTYITEM",THAT_obj.CTYITEM);
        map.put("CTYXREM",THAT_obj.CTYXREM);
        map.put("ISCONTACT",THAT_obj.ISCONTACT);
        map.put("CONTACTITEM",THAT_obj.CONTACTITEM);
        map.put("CONTACTXREM",THAT_obj.CONTACTXREM);
        map.put("ISGROUP",THAT_obj.ISGROUP);
        map.put("GROUPITEM",THAT_obj.GROUPITEM);
        map.put("GROUPXREM",THAT_obj.GROUPXREM);
        map.put("QUARANTDATE",THAT_obj.QUARANTDATE);//隔離期間
        map.put("QUARANTINE",THAT_obj.QUARANTINE);
        map.put("HEALTHMANG",THAT_obj.HEALTHMANG);
        map.put("authkey",strkey);

        Gson gson = new Gson();
        String s = gson.toJson(map, new TypeToken<HashMap>(){}.getType());
        CCommonAPI.DLog("PostData : ",s);
        //用 POST 方式呼叫
        String strReturnJson = httpConnectionPost(POSTURL, s);
        CCommonAPI.DLog("strReturnJson", strReturnJson);

        if (strReturnJson.equals("-")==true)
        {
            strWSErrTitle="錯誤";
            strWSErrMsg="-- 系統錯誤 --";
            return;
        }

        //轉JSONObject 並 判斷 是否有錯誤
        try
        {
            objJSONReturn = new JSONObject(strReturnJson);

            //是否成功
            strTmp = objJSONReturn.getString("IsSuccess");
            CCommonAPI.DLog("IsSuccess", objJSONReturn.getString("IsSuccess"));
            if (strTmp.equals("Y")==true) return;

            strWSErrTitle="錯誤";
            strWSErrMsg="-- 錯誤訊息 --\n "+objJSONReturn.getString("Message");
            CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            return;
        }
        catch (JSONException e)
        {
            CCommonAPI.DLog("Err","err");
            e.printStackTrace();
            strWSErrTitle="錯誤";
            strWSErrMsg="-- 系統錯誤 --";
            return;
        }
    }

    /**
     * Http Post
     * Proc: httpConnectionPost
     * @param strTempURL
     * @return String
     */
    public static String httpConnectionPost(String strTempURL,String params) {
        // Returns the response body, or "-" if anything threw; the finally block disconnects in
        // every case, including the early return for error statuses.
        HttpURLConnection urlConnection = null;
        // Ten seconds, used for both the connect timeout and the read timeout.
        int timeout = 10*1000;
        CCommonAPI.DLog("demo",params); //用 POST 方式呼叫
        try {

            StringBuilder response = new StringBuilder();
            // Make a client request
            URL url = new URL(strTempURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The body goes out as UTF-8 JSON; setDoOutput(true) is what allows a request body on
            // this connection.
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);


            //POST
            CCommonAPI.DLog("httpConnectionPost","1");

            // getOutputStream opens the connection, so a connect failure or timeout throws here
            // and the method returns "-".
            OutputStream outputStream = urlConnection.getOutputStream();
            CCommonAPI.DLog("httpConnectionPost","2");
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            CCommonAPI.DLog("httpConnectionPost","3");

            dataOutputStream.write(params.getBytes(Charset.forName("utf-8")));

            // Closing the streams completes the request body before getResponseCode waits for the
            // status.
            dataOutputStream.flush();
            dataOutputStream.close();
            outputStream.close();
            CCommonAPI.DLog("httpConnectionPost","4");

            //檢查狀態碼
            //錯誤時
            if (urlConnection.getResponseCode() >= 400)
            {
                // getInputStream throws for a status of 400 or more, so this branch reads
                // getErrorStream instead. Its body is returned like a normal one, so callers get
                // the server's error text rather than "-".
                CCommonAPI.DLog("httpConnectionPost","get Err Stream");
                InputStream inputStream = urlConnection.getErrorStream();
                CCommonAPI.DLog("httpConnectionPost","End get Err Stream");
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;

                // readLine drops line breaks and a carriage return is added after each line, so a
                // one-line body {"IsSuccess":"Y"} comes back as {"IsSuccess":"Y"} followed by a
                // carriage return.
                while ((inputLine = in.readLine()) != null)
                {
                    response.append(inputLine);
                    response.append('\r');
                }

                CCommonAPI.DLog("Err stream",response.toString());
                in.close();
                return response.toString();
            }
            else//無錯誤時
            {
                //正常時 InputStream
                InputStream inputStream = urlConnection.getInputStream();
            }

            // Reached only for statuses below 400; the body is read the same way as the error
            // body.
            InputStream inputStream = urlConnection.getInputStream();
            CCommonAPI.DLog("Log","5");
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String inputLine;

            while ((inputLine = in.readLine()) != null)
            {
                response.append(inputLine);
                response.append('\r');
            }

            in.close();

            CCommonAPI.DLog("response", response.toString());
            return response.toString();
        }
        catch (Exception e)
        {
            // Any exception, such as a timeout, a malformed URL or a read error, is logged and
            // falls through to the "-" return.
            CCommonAPI.ELog("Error", e.toString());
            e.printStackTrace();
        }
        finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // Reached only after an exception, since both the error-status branch and the normal
        // branch return earlier.
        return "-";
    }
}
