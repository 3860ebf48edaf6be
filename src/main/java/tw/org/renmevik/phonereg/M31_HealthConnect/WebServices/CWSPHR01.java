/*
 * Uploads a key list for an ID number to the WSPHR001 SOAP service and reduces the JSON reply to a
 * boolean. It follows the same steps as CWS959_CheckConsent on CWebServiceBase: clear the shared
 * error fields, send the arguments with a random UUID and an auth key, parse the first response
 * property as JSON, and return true only when IsSuccess is "Y".
 */
package tw.org.renmevik.phonereg.M31_HealthConnect.WebServices;

import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSPHR01 extends CWebServiceBase{
    public final static String strWSCode = "WS031001";

    private static String METHOD_NAME  = "WSPHR001";
    /**
     * strKeyList is sent unchanged as the keylist property, so any encoding of the records has to
     * be done by the caller.
     */
    public static boolean uploadData(String strLOC, String strIDNO, String strKeyList, String strDeviceNo) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        String strAuthMD5 = CMD5.getAuthKey();

        strErrorID="";
        strErrMsg="";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String WEBSERVICE_URL = getWebServicesURL("");
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        //填上此WebService欲SOAP所需要的參數(各個WebService皆不同)
        request.addProperty("loc", strLOC);
        request.addProperty("idno", strIDNO);
        request.addProperty("keylist", strKeyList);
        request.addProperty("device", strDeviceNo);
        request.addProperty("dummy",  UUID.randomUUID().toString());
        request.addProperty("authKey", strAuthMD5);

        JSONObject json = null;
        try {
            SoapObject response = doWebServces(WEBSERVICE_URL, SOAP_ACTION, request);
            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());
            String strJson = response.getProperty(0).toString();
            CCommonAPI.DLog("Json", strJson);

            json = new JSONObject(strJson);
        } catch (Exception e) {
            // Any failure before a JSON object exists, from the call itself to parsing, returns
            // false with a system error message carrying strWSCode.
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
            CCommonAPI.DLog( "-- End(04) --",  new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return false;
        }

        try {
            // The success flag key here is IsSuccess with a capital I. A reply lacking it throws
            // into the catch below.
            if (json.getString("IsSuccess").equals("Y"))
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
