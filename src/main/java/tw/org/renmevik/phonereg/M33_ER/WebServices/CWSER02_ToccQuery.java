/*
 * Sends a hospital code and a patient record number to the TOCC query service and turns the JSON
 * string in the first SOAP response property into a CWSER02Response. The steps match the other ER
 * services: reset the inherited error fields, build the request, call doWebServces, parse with
 * Gson, then test isSuccess. Errors surface only through strErrMsg; the caller gets the default
 * empty response when the call or parse throws, and the server's own reply when it reports
 * failure.
 */
package tw.org.renmevik.phonereg.M33_ER.WebServices;

import com.google.gson.Gson;

import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M33_ER.DataClass.CWSER02Response;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSER02_ToccQuery extends CWebServiceBase {

    private static String METHOD_NAME = "WSER02";
    public static final String strWSCode = "WS033002";
    /**
     * 查詢TOCC的資料
     */
    public static CWSER02Response getTocc(String hospitalID, String patNumber) {
        // Anonymous Object subclasses are created only to read names for the log, so the logged
        // text is the anonymous class name (such as CWSER02_ToccQuery$1) followed by getTocc.
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName()
                + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        String strUrl = "";
        String strAuthMD5;
        strAuthMD5 = CMD5.getAuthKey();

        // Reset Error Message
        strErrorID = "";
        strErrMsg = "";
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
        CWSER02Response returnValue = new CWSER02Response();

        try {
            soapObject = CWebServiceBase.doWebServces(strUrl, soapAction, wsRequest);
            CCommonAPI.DLog(METHOD_NAME, soapObject.getProperty(0).toString());
            String json = soapObject.getProperty(0).toString();
            CCommonAPI.DLog("Json", json);
            Gson gson = new Gson();
            returnValue = gson.fromJson(json, CWSER02Response.class);
        } catch (Exception ex) {
            // Catches network faults, a missing property 0 and malformed JSON alike; returnValue
            // is then still the freshly constructed, unfilled response.
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(01) --", new Object() {}.getClass().getName()
                    + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            return returnValue;
        }

        // If the reply lacks isSuccess, the equals call throws NullPointerException and the catch
        // below records it as a system error instead of a server message.
        try {
            // 系統沒有錯誤
            if (returnValue.isSuccess.equals("Y")) {
                return returnValue;
            } else {    // 系統有錯誤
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
