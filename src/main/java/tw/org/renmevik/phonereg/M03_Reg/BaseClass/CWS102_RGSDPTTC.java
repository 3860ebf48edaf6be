/*
 * Looks up one RGSDPTTC value for a department through the WS102 SOAP web service. getRGSDPTTC is
 * static and keeps its error state in static fields shared by all callers, so those fields
 * describe only the most recent call. The one String it returns carries three kinds of result: the
 * looked-up value, the literal "init" when the service answers with isSuccess other than "Y", or
 * the error code itself after an exception.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS102_RGSDPTTC extends CWebServiceBase {
    /** ---------------------------------------------------------------------------------------------------------------
     * 宣告 SOAP 元件 */
    private static String METHOD_NAME = "WS102";

    /**
     * Static and reset at the start of each call, so they reflect only the latest lookup in the
     * process.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";

    /** ---------------------------------------------------------------------------------------------------------------
     * RGSDPTTC */
    public static String getRGSDPTTC(String locID
            , String DeptCode) {
        /** ------------------------------------------------------------------------------------------------------------
         * Step 0. 宣告回傳值 */

        strErrorID = "";
        strErrMsg = "";
        // Starts empty and is replaced only on success.
        String strRGSDPTTC = "";

        /** ------------------------------------------------------------------------------------------------------------
        * Step 2. 設定 WebServices Server */
        CWebServiceBase.getWebServicesURL(locID);
        // Action built from METHOD_NAME, so it matches the request method name.
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        /** ------------------------------------------------------------------------------------------------------------
        * Step 3. 建立 request */
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;


        /** ------------------------------------------------------------------------------------------------------------
        * Step 4. 設定 傳入 */
        request.addProperty("locID", locID);
        // The department argument is sent under the key dptnm.
        request.addProperty("dptnm", DeptCode);
        request.addProperty("authKey", CMD5.getAuthKey());




        /** ------------------------------------------------------------------------------------------------------------
        * Step 5. 設定 傳送 */
        envelope.setOutputSoapObject(request);
        // The domain and file are looked up with an empty location rather than locID, while locID
        // is still sent as a request property.
        HttpsTransportSE androidHttpTransport =
                new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""),
                        443, CWebServiceBase.getWebServicesFile(""), 30000);

        /** ------------------------------------------------------------------------------------------------------------
        * Step 6. 呼叫Web service */
        try {

            CWebServiceBase.doBindCert(androidHttpTransport);

            androidHttpTransport.call(SOAP_ACTION, envelope); //input body
            SoapObject o = (SoapObject) envelope.bodyIn;



            // A null body only skips this log line; the getProperty call below then fails and the
            // generic handler reports Err01.
            if (o != null) {
                CCommonAPI.DLog("tag", o.toString());
            }

            /** ------------------------------------------------------------------------------------------------------------
            * Step 7. 解析 output JSON */
            JSONObject json = new JSONObject(o.getProperty(0).toString());


            String isSuccess = json.getString("isSuccess");
            if(isSuccess.equals("Y")){
                //Y
                String resultListString = json.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultListString);

                JSONObject firstObject = resultListArray.getJSONObject(0);

                // Only the first row's RGSDPTTC is returned; an empty resultList throws and the
                // call returns "Err01".
                strRGSDPTTC = firstObject.getString("RGSDPTTC");

                return strRGSDPTTC;
            }else {
                //N
                return "init";
            }

        } catch (SocketTimeoutException e) {

            strErrorID = "Err03";
            strErrMsg = "System Error" + "\n" + e.toString();

            // The error code itself is the return value, so callers compare the result with
            // "Err03" or "Err01", or check strErrorID, to tell it apart from a real value.
            return strErrorID;

        } catch (Exception e) {
            // Here strErrMsg holds only the exception text, with no System Error prefix.
            strErrorID = "Err01";
            strErrMsg = e.toString();
            return strErrorID;
        }
    }
}
