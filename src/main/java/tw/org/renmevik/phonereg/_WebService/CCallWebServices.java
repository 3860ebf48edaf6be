/*
 * Collects shared helpers for talking to the hospital web services: static wrappers that forward
 * online checks, URL parts and JSON field lookup to CWebServiceBase, a SOAP response reader, and
 * two JSON-over-HTTPS POST calls. The instance fields strErrorID and strErrMsg are the shared
 * error channel. A failure sets Err03 for a socket timeout and Err01 for anything else, with the
 * exception text in the message. Nothing here clears these fields, so a later success leaves an
 * earlier error in place.
 */
package tw.org.renmevik.phonereg._WebService;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.util.LogUtils;

public class CCallWebServices {

    protected static int Flag_Print_Post = (1);
    protected static int Flag_Print_Response = (2);
    /**
     * Milliseconds given to the SOAP transports in the WA and WS classes, thirty seconds; the JSON
     * calls below use their own fifteen-second limits instead.
     */
    public final static int TimeOut = 30000;


    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";

    public static boolean isOnline() {
        return CWebServiceBase.isOnline();
    }


    public static String getWebServicesURL(String hospitalID) {
        return CWebServiceBase.getWebServicesURL(hospitalID);
    }

    public static String getWebServicesDomain(String hospitalID) {
        return CWebServiceBase.getWebServicesDomain(hospitalID);
    }

    public static String getWebServicesFile(String hospitalID) {
        return CWebServiceBase.getWebServicesFile(hospitalID);
    }


    /**
     * Binds the certificate to the transport before calling, then expects the first property of
     * the response body to hold JSON text and parses it. Returns null on any failure after filling
     * the error fields; a body that is not a SoapObject, or a first property that is not valid
     * JSON, also ends up as Err01 through the general catch.
     */
    protected JSONObject getResponseDAta(HttpsTransportSE androidHttpTransport, String soapAction, SoapSerializationEnvelope envelope) {
        SoapObject response = null;


        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            CCommonAPI.DLog(soapAction, "[try][1]");

            androidHttpTransport.call(soapAction, envelope);
            response = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog("getResponseDAta", soapAction + "\n" + envelope.bodyIn.toString());
            return new JSONObject(response.getProperty(0).toString());

        } catch (SocketTimeoutException e) {
            LogUtils.debug("SocketTimeoutException", e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error \n" + e.toString();
        } catch (Exception e) {
            LogUtils.debug("Exception", e.toString());
            strErrorID = "Err01";
            strErrMsg = "System Error \n" + e.toString();
        }


        return null;
    }

    /**
     * 取得院內掛號登錄所須進行連線的 connection物件
     * @param mcTarget
     * @param url
     * @param requestMethod : "GET","POST"
     *
     * @return : connection
     */
    public HttpsURLConnection getRegHttpsJsonURLConnection( Context mcTarget, String url, String requestMethod) {
        HttpsURLConnection connection = null;
        try {
            //建立連線物件
            URL url1 = new URL(url);
            connection = (HttpsURLConnection) url1.openConnection();
            //連線設定
            connection.setRequestMethod(requestMethod); // GET, POST 方式存取資料
            // Output must be enabled so the POST callers can write their JSON body.
            connection.setDoOutput(true); // allow Outputs
            connection.setDoInput(true); // allow Inputs
            connection.setUseCaches(false); // without Cached data
            connection.setDefaultUseCaches(false); // without Cached data
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * 取得掛號門診的相關
     * @param mcTarget
     * @param LOC
     * @param YID
     * @param EXPDATE
     * @param authKey
     * @return String : json_line
     */
    public String getPatientRegistrationQuery(Context mcTarget, String LOC, String YID, String EXPDATE, String authKey) {
        JSONObject parametersJSON = new JSONObject();
        try {
            parametersJSON.put("LOC", LOC);
            parametersJSON.put("YID", YID);
            parametersJSON.put("EXPDATE", EXPDATE);
            parametersJSON.put("authKey", authKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =  "https://webapp.hospital.example/toccacc/App/GetPatientRegistrationQuery";
        HttpsURLConnection connection = getRegHttpsJsonURLConnection(mcTarget, url, "POST");
        StringBuilder json_line  = new StringBuilder();
        try {
            // post
            OutputStream os = connection.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            // The body is written and the stream is closed before getInputStream, which then sends
            // the completed request and waits for the reply.
            wr.writeBytes(parametersJSON.toString());
            wr.flush();
            wr.close();
            os.close();

            // get response
            InputStream response = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));
            String output;
            while ((output = br.readLine()) != null) {
                json_line.append(output);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A null connection from the helper also fails on the first write and is reported here
            // as Err01.
            strErrorID = (e instanceof SocketTimeoutException) ? "Err03" : "Err01";
            strErrMsg = "System Error \n" + e.toString();
            // Drops any partial body so that a failure always returns an empty string.
            json_line.setLength(0);
        } finally {
            if (connection != null) {
                //關閉連線
                connection.disconnect();
            }
        }
        return json_line.toString();
    }


    /**
     * @param mcTarget
     * @param LOC
     * @param YID
     * @param authKey
     * @return : json_line
     */
    public String healthInsuranceBureauCheckTocc(Context mcTarget, String LOC, String YID, String authKey) {
        JSONObject parametersJSON = new JSONObject();
        try {
            parametersJSON.put("LOC", LOC);
            parametersJSON.put("YID", YID);
            parametersJSON.put("authKey", authKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://webapp.hospital.example/toccacc/App/HealthInsuranceBureauCheckTocc";
        HttpsURLConnection connection = getRegHttpsJsonURLConnection(mcTarget, url, "POST");
        StringBuilder json_line  = new StringBuilder();
        try {
            // post
            OutputStream os = connection.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            wr.writeBytes(parametersJSON.toString());
            wr.flush();
            wr.close();
            os.close();

            // get response
            InputStream response = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));
            String output;
            while ((output = br.readLine()) != null) {
                json_line.append(output);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            strErrorID = (e instanceof SocketTimeoutException) ? "Err03" : "Err01";
            strErrMsg = "System Error \n" + e.toString();
            json_line.setLength(0);
        } finally {
            if (connection != null) {
                //關閉連線
                connection.disconnect();
            }
        }
        return json_line.toString();
    }


    /**
     * 傳入的JSONObject物件取得物件資料
     * @param jsonObject
     * @param fieldName
     * @return
     */
    public static Object getObjectFromJson(JSONObject jsonObject, String fieldName) {
        return CWebServiceBase.getObjectFromJson(jsonObject, fieldName);
    }
}
