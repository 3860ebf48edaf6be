/*
 * Calls the WS959 SOAP service with hospital and identity values and reduces its JSON reply to a
 * boolean. Each call clears the shared strErrorID and strErrMsg inherited from CWebServiceBase. It
 * sends the five arguments with a fresh random UUID and an auth key, reads the first response
 * property as a JSON string, and returns true only when its isSuccess field is "Y". On every false
 * return, strErrMsg holds a message tagged with strWSCode, so callers can read it after a false
 * result.
 */
package tw.org.renmevik.phonereg.M31_HealthConnect.WebServices;

import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS959_CheckConsent extends CWebServiceBase{
    public final static String strWSCode = "WS031002";

    private static String METHOD_NAME  = "WS959";
    public static boolean doCheckConsent(String strHOSID, String strIDNO, String strIDTYPE, String strBDATE, String strAGRNO) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        String strAuthMD5 = CMD5.getAuthKey();

        // These fields are static and shared, so they are reset here to keep a message from an
        // earlier call from being taken as this call's result.
        strErrorID="";
        strErrMsg="";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String WEBSERVICE_URL = getWebServicesURL("");
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        //填上此WebService欲SOAP所需要的參數(各個WebService皆不同)
        request.addProperty("HOSID", strHOSID);
        request.addProperty("IDNO", strIDNO);
        request.addProperty("IDTYPE", strIDTYPE);
        request.addProperty("BDATE", strBDATE);
        request.addProperty("AGRNO", strAGRNO);
        // A new random UUID on each call keeps otherwise identical requests from carrying
        // identical parameters.
        request.addProperty("dummy",  UUID.randomUUID().toString());
        request.addProperty("authKey", strAuthMD5);

        JSONObject json = null;
        // A failure in the call, in reading the response or in parsing the reply text as JSON ends
        // in the catch below with a system error message.
        try {
            SoapObject response = doWebServces(WEBSERVICE_URL, SOAP_ACTION, request);
            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());
            String strJson = response.getProperty(0).toString();
            CCommonAPI.DLog("Json", strJson);

            json = new JSONObject(strJson);
        } catch (Exception e) {
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
            CCommonAPI.DLog( "-- End(04) --",  new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return false;
        }

        // A missing isSuccess or Message key throws and is reported as a system error. An explicit
        // answer other than "Y" uses the server's Message instead.
        try {
            if (json.getString("isSuccess").equals("Y"))
                return true;
            else{
                strErrMsg = genWSErrMsg(json.getString("Message"), strWSCode);
                CCommonAPI.DLog("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "["+strErrMsg+"]");
                return false;
            }
        } catch (Exception e) {
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
            CCommonAPI.DLog( "-- End(04) --",  new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return false;
        }
    }
}
