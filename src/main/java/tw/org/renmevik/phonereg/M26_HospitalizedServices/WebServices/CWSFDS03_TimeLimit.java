/*
 * Fetches the meal-ordering time limits for a patient from the hospital SOAP service and returns
 * them as CFDS03_OrderTimeLimit objects. getOrderTimeLimit builds the request from the patient
 * identifiers and sends it through the inherited doWebServces. It parses the JSON text in the
 * first response property and, when the server reports success, copies each element of the nested
 * result array into a new object. Call and parse failures are not thrown but written to the
 * inherited static strErrMsg, which every subclass of the base shares, so callers read it right
 * after this returns.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS03_OrderTimeLimit;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS03_TimeLimit extends CWebServiceBase {
    public static final String strWSCode = "WS026063";

    private static String METHOD_NAME = "WSFDS03";

    /**
     * 查詢點餐時限
     */
    public static ArrayList<CFDS03_OrderTimeLimit> getOrderTimeLimit(String hospitalID, String idNumber, String idType, String birthday) {
        // The anonymous classes exist only to name this method in the log through
        // getEnclosingMethod().
        CCommonAPI.DLog("--Start--", new Object() {
                }.getClass().getName() + "." +
                new Object() {
                }.getClass().getEnclosingMethod().getName());

        String strAuthKey = CMD5.getAuthKey();

        // Both shared fields are cleared first so that a message left by an earlier service call
        // is not taken as a failure of this one.
        strErrorID = "";
        strErrMsg = "";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String sURL = getWebServicesURL("");

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", "zh-TW");
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("birthday", birthday);
        // A fresh random UUID on each call, so no two request bodies are identical.
        request.addProperty("dummy", UUID.randomUUID().toString());
        request.addProperty("authKey", strAuthKey);

        JSONObject json;
        // Created before the call so that every exit, including the early return below, hands back
        // a non-null list; an empty list alone does not mean failure.
        ArrayList<CFDS03_OrderTimeLimit> _ArrayList = new ArrayList<>();

        try {
            SoapObject response = doWebServces(sURL, SOAP_ACTION, request);

            // If the response has no first property or its text is not valid JSON, the catch
            // returns the empty list.
            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());
            String strJson = response.getProperty(0).toString();
            CCommonAPI.DLog("Json", strJson);
            json = new JSONObject(strJson);
        } catch (Exception se) {
            strErrMsg = genWSSysErrMsg(se.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
                    }.getClass().getName() + "." +
                    new Object() {
                    }.getClass().getEnclosingMethod().getName());
            return _ArrayList;
        }

        try {
            if (json.getString("isSuccess").equals("Y")) {
                // resultList is read as a string and parsed again, so the array must arrive as
                // JSON text inside the outer object.
                String resultList = json.getString("resultList");

                JSONArray res = new JSONArray(resultList);

                for (int i = 0; i < res.length(); i++) {
                    JSONObject jsonObj = res.getJSONObject(i);

                    CFDS03_OrderTimeLimit orderTimeLimit = new CFDS03_OrderTimeLimit();

                    if (jsonObj.has("It")) {
                        orderTimeLimit.It = jsonObj.getString("It");
                    }
                    if (jsonObj.has("ABC")) {
                        orderTimeLimit.ABC = jsonObj.getString("ABC");
                    }
                    if (jsonObj.has("Time")) {
                        orderTimeLimit.Time = jsonObj.getString("Time");
                    }
                    if (jsonObj.has("Msg")) {
                        orderTimeLimit.Msg = jsonObj.getString("Msg");
                    }

                    // Elements are appended as they are parsed, so if a later one fails, the
                    // entries already added are still returned with the error set.
                    _ArrayList.add(orderTimeLimit);
                }
            } else {
                strErrMsg = genWSErrMsg(json.getString("message"), strWSCode);
                CCommonAPI.DLog("-- End(02) --", new Object() {
                        }.getClass().getName() + "." +
                        new Object() {
                        }.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
            }
        } catch (Exception e) {
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
                    }.getClass().getName() + "." +
                    new Object() {
                    }.getClass().getEnclosingMethod().getName());
        }

        return _ArrayList;
    }

}
