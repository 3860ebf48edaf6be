/*
 * Asks the hospital SOAP service to cancel meal orders and returns whether the server reported
 * success. doCancelOrder sends the patient identifiers, source "APP" and the caller-built dietJson
 * text, then parses the JSON in the first response property. Only isSuccess equal to "Y" yields
 * true. A transport error, bad reply, missing key or server refusal yields false, with the message
 * stored in the inherited static strErrMsg that every other subclass of CWebServiceBase shares.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS09_CancelOrder extends CWebServiceBase {

    public static final String strWSCode = "WS026069";

    private static String METHOD_NAME = "WSFDS09";

    /**
     * 餐點取消訂購
     */
    public static boolean doCancelOrder(String hospitalID, String idNumber, String idType, String strBirthday, String strDietJson) {
        CCommonAPI.DLog("--Start--", new Object() {
                }.getClass().getName() + "." +
                new Object() {
                }.getClass().getEnclosingMethod().getName());

        String strAuthKey = CMD5.getAuthKey();

        // Cleared on entry, so after a true result strErrMsg holds no text from an earlier call.
        strErrorID = "";
        strErrMsg = "";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String sURL = getWebServicesURL("");

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", "zh-TW");
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("birthday", strBirthday);
        request.addProperty("source", "APP");
        // Sent under dietJson, unlike the order service's orderJson; its content is passed through
        // unchecked.
        request.addProperty("dietJson", strDietJson);
        request.addProperty("dummy", UUID.randomUUID().toString());
        request.addProperty("authKey", strAuthKey);

        JSONObject json;

        try {
            SoapObject response = doWebServces(sURL, SOAP_ACTION, request);

            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());
            String strJsonResult = response.getProperty(0).toString();
            CCommonAPI.DLog("Json", strJsonResult);
            json = new JSONObject(strJsonResult);
        } catch (Exception se) {
            strErrMsg = genWSSysErrMsg(se.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
                    }.getClass().getName() + "." +
                    new Object() {
                    }.getClass().getEnclosingMethod().getName());
            // Returning here skips the isSuccess check, since json was never assigned.
            return false;
        }

        try {
            if (json.getString("isSuccess").equals("Y")) {
                return true;
            } else {
                // The server's message is wrapped with this class's strWSCode; if the key is
                // absent, the catch below substitutes a system error.
                strErrMsg = genWSErrMsg(json.getString("message"), strWSCode);
                CCommonAPI.DLog("-- End(02) --", new Object() {
                        }.getClass().getName() + "." +
                        new Object() {
                        }.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
                return false;
            }
        } catch (Exception e) {
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
                    }.getClass().getName() + "." +
                    new Object() {
                    }.getClass().getEnclosingMethod().getName());
        }
        // Only the catch path falls through to here.
        return false;
    }

}
