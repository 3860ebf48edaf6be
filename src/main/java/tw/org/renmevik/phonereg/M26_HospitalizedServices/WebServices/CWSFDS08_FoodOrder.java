/*
 * Submits a patient's meal order to the hospital SOAP service and reports only whether the server
 * accepted it. doOrder adds source "APP" and the caller's order JSON to the usual identifying
 * properties, then parses the first response property as JSON. It returns true only when isSuccess
 * is exactly "Y". Every other outcome returns false, with the reason left in the inherited static
 * strErrMsg for the caller to read after a false result.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS08_FoodOrder extends CWebServiceBase {

    public static final String strWSCode = "WS026068";

    private static String METHOD_NAME = "WSFDS08";

    /**
     * 送出點餐
     */
    public static boolean doOrder(String hospitalID, String idNumber, String idType, String strBirthday, String strJson) {
        // getEnclosingMethod() on the anonymous class supplies doOrder for the log line.
        CCommonAPI.DLog("--Start--", new Object() {
                }.getClass().getName() + "." +
                new Object() {
                }.getClass().getEnclosingMethod().getName());

        String strAuthKey = CMD5.getAuthKey();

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
        // The order text is forwarded as given; nothing here checks that it is valid JSON.
        request.addProperty("orderJson", strJson);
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
            // False with a system error: no usable reply was parsed.
            return false;
        }

        try {
            if (json.getString("isSuccess").equals("Y")) {
                // Any other fields in the reply are ignored; success carries no order details
                // back.
                return true;
            } else {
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
        // Reached only after the catch above, since both branches of the if return.
        return false;
    }

}
