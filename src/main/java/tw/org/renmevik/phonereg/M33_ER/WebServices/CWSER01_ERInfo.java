/*
 * Queries the emergency-room information service for one hospital code over SOAP and returns the
 * parsed JSON reply. getInfo clears the shared error fields, builds a request carrying the
 * hospital code and an auth key from CMD5, sends it through the base class, then decodes the first
 * response property with Gson. Transport or parse failures, and replies whose isSuccess is not
 * "Y", leave a message in strErrMsg while still returning the response object, so callers must
 * check that field rather than expect an exception.
 */
package tw.org.renmevik.phonereg.M33_ER.WebServices;

import com.google.gson.Gson;

import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M33_ER.DataClass.CWSER01Return;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * 急診資訊查詢
 */
public class CWSER01_ERInfo extends CWebServiceBase {

    /**
     * Used both as the SOAP action suffix and as the request element name, so the two always stay
     * in step.
     */
    private static String METHOD_NAME = "WSER01";
    /**
     * Passed to the error-message builders to tag which service a failure came from.
     */
    public static final String strWSCode = "WS033001";

    public static CWSER01Return getInfo(String hospitalID) {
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

        // 2. AuthMD5
        wsRequest.addProperty("authKey", strAuthMD5);

        SoapObject soapObject = null;
        CWSER01Return returnValue = new CWSER01Return();

        try {
            soapObject = CWebServiceBase.doWebServces(strUrl, soapAction, wsRequest);
            CCommonAPI.DLog(METHOD_NAME, soapObject.getProperty(0).toString());
            String json = soapObject.getProperty(0).toString();
            CCommonAPI.DLog("Json", json);
            Gson gson = new Gson();
            returnValue = gson.fromJson(json, CWSER01Return.class);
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
