/*
 * Sends one WSFDS01 SOAP request for a patient and turns the JSON reply into a result object.
 * getWSFDS01 builds the request from the hospital ID and patient values and posts it over HTTPS to
 * an endpoint chosen by hospital ID. It then reads the first property of the reply body as JSON
 * and copies its fields into a new instance. Failures are never thrown. They are reported through
 * the static strErrorID and strErrMsg, which every call resets first, so callers must read them
 * right after the call returns.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS01_FoodOrder {

    /**
     * Stays "N" unless the reply reports "Y"; these three are the only instance fields the call
     * fills.
     */
    public String isSuccess = "N";
    public String message = "";
    public String hintmsg = "";

    /**
     * Shared by all calls: empty after a successful call, "ErrUser" when the server refuses,
     * "Err03" on timeout, "Err01" on any other exception.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    public static String METHOD_NAME = "WSFDS01";

    public static CWSFDS01_FoodOrder getWSFDS01(String hospitalID, String pid, String pid1, String pid2, String pid3, String pid4) {

        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        CWSFDS01_FoodOrder oWSFDS01_result = new CWSFDS01_FoodOrder();

        SoapSerializationEnvelope soapEnvelope;
        String strMethodNamespace = "http://tempuri.org/";
        String soapAction = strMethodNamespace + METHOD_NAME;
        CCommonAPI.DLog(METHOD_NAME, soapAction);

        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        String sc1 = "KD";
        String sc2 = "B";

        SoapObject oSoapObject = new SoapObject(strMethodNamespace, METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;
        oSoapObject.addProperty("hospitalID", hospitalID);
        oSoapObject.addProperty("language", "");
        oSoapObject.addProperty(sc1, sc2);
        oSoapObject.addProperty("patNumber", pid);
        oSoapObject.addProperty("idNumber", pid1);
        oSoapObject.addProperty("idType", pid2);
        oSoapObject.addProperty("birthday", pid3);
        oSoapObject.addProperty("authkey", CMD5.getAuthKey());
        oSoapObject.addProperty("inputList", pid4);

        CCommonAPI.logRequest(oSoapObject);

        soapEnvelope.setOutputSoapObject(oSoapObject);

        // Host and path depend on the hospital ID; port 443 with a 30000 ms timeout, after which
        // the call throws SocketTimeoutException.
        HttpsTransportSE httpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try {
            CWebServiceBase.doBindCert(httpTransport);
            httpTransport.call(soapAction, soapEnvelope);

            CCommonAPI.DLog(METHOD_NAME, soapEnvelope.bodyIn.toString());

            oSoapObject = (SoapObject) soapEnvelope.bodyIn;

            // The first property of the reply body holds JSON text; a body that is not a
            // SoapObject, or malformed JSON, ends in the general catch.
            JSONObject oJsonObject = new JSONObject(oSoapObject.getProperty(0).toString());

            if (oJsonObject.getString("isSuccess").equals("Y")) {
                if (oJsonObject.has("isSuccess")) {
                    oWSFDS01_result.isSuccess = oJsonObject.getString("isSuccess");
                }
                if (oJsonObject.has("message")) {
                    oWSFDS01_result.message = oJsonObject.getString("message");
                }
                if (oJsonObject.has("hintmsg")) {
                    oWSFDS01_result.hintmsg = oJsonObject.getString("hintmsg");
                }
            } else {
                // Example: reply {"isSuccess":"N","message":"m"} leaves the result at isSuccess
                // "N" and sets strErrorID "ErrUser" and strErrMsg "m", stored unformatted.
                strErrorID = "ErrUser";
                strErrMsg = oJsonObject.getString("message");
            }

        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            strErrorID = "Err01";
            // bodyIn is appended as "null" when the failure happened before any reply arrived.
            strErrMsg = "System Error\n\n" + e.toString() + "\n\n[s]\n" + String.valueOf(soapEnvelope.bodyIn);
        }

        return oWSFDS01_result;
    }

}
