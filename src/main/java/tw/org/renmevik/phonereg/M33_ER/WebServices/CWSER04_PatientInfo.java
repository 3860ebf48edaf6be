/*
 * Fetches one patient's details for a hospital from the patient-information service, passing
 * hospital code, record number and auth key as SOAP properties. The reply arrives as a JSON string
 * in the first property of the returned SoapObject and is mapped by Gson onto CWSER04Response,
 * whose isSuccess and Message fields decide the outcome. A thrown exception yields a system-style
 * message and an empty response; an isSuccess other than "Y" yields a message built from the
 * server's own text.
 */
package tw.org.renmevik.phonereg.M33_ER.WebServices;

import com.google.gson.Gson;

import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M33_ER.DataClass.CWSER04Response;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSER04_PatientInfo extends CWebServiceBase {

    private static String METHOD_NAME = "WSER04";
    public static final String strWSCode = "WS033004";

    public static CWSER04Response getInfo(String hospitalID, String patNumber) {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName()
                + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        String strUrl = "";
        String strAuthMD5;
        strAuthMD5 = CMD5.getAuthKey();

        // Reset Error Message
        strErrorID = "";
        strErrMsg = "";
        // getWebServicesURL receives the empty string and its result replaces it; the URL is then
        // logged under the method name.
        strUrl = getWebServicesURL(strUrl);

        String soapAction = "http://tempuri.org/" + METHOD_NAME;
        SoapObject wsRequest = new
                SoapObject("http://tempuri.org/", METHOD_NAME);
        CCommonAPI.DLog(METHOD_NAME, strUrl);

        // 1. 醫院代號
        wsRequest.addProperty("hospitalID", hospitalID);

        // 2. 病歷號
        wsRequest.addProperty("patNumber", patNumber);

        // 3. AuthMD5
        wsRequest.addProperty("authKey", strAuthMD5);

        SoapObject soapObject = null;
        // Built before the call so the exception path has an object to return even when the web
        // call fails before Gson runs.
        CWSER04Response returnValue = new CWSER04Response();

        try {
            soapObject = CWebServiceBase.doWebServces(strUrl, soapAction, wsRequest);
            CCommonAPI.DLog(METHOD_NAME, soapObject.getProperty(0).toString());
            String json = soapObject.getProperty(0).toString();
            CCommonAPI.DLog("Json", json);
            Gson gson = new Gson();
            returnValue = gson.fromJson(json, CWSER04Response.class);
        } catch (Exception ex) {
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(01) --", new Object() {}.getClass().getName()
                    + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            return returnValue;
        }

        try {
            // 系統沒有錯誤
            if (returnValue.isSuccess.equals("Y")) {
                return returnValue;
            } else {    // 系統有錯誤
                // Unlike the system-error path, the text comes from the server's Message field, so
                // a reply with isSuccess "N" and Message "x" leaves strErrMsg built from "x" and
                // strWSCode.
                strErrMsg = genWSErrMsg(returnValue.Message, strWSCode);
                CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName()
                        + "." + new Object() {}.getClass().getEnclosingMethod().getName()
                        + "[" + strErrMsg + "]");
                return returnValue;
            }
        } catch (Exception ex) {
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName()
                    + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            return returnValue;
        }
    }
}
