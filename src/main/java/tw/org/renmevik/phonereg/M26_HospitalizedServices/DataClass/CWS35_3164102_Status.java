/*
 * Queries the WS35_3164102 SOAP operation for a patient's status text. qryWS35_3164102_Status
 * sends the hospital ID, identity fields and an auth key through the inherited doWebServces, then
 * parses the reply's first property as JSON. When isSuccess is "Y", it parses resultList as a JSON
 * array and returns a TXT value from it. Every failure returns an empty string, with the cause in
 * the inherited static strErrorID and strErrMsg, which are cleared at the start of each call. An
 * empty result with an empty strErrorID therefore means the call succeeded but no TXT was found.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3164102_Status extends CWebServiceBase {
    private static String METHOD_NAME = "WS35_3164102";

    public static String qryWS35_3164102_Status(String hospitalID, String idNumber, String idType, String birthday) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
        String rv = "";

        String strAuthMD5 = CMD5.getAuthKey();
        strErrorID = "";
        strErrMsg = "";

        String  SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String  URL = getWebServicesURL("");
        SoapObject requestSOAP = new SoapObject("http://tempuri.org/", METHOD_NAME);
        //SOAP Body
        requestSOAP.addProperty("hospitalID", hospitalID);/* hospitalID */
        requestSOAP.addProperty("idNumber", idNumber);/* idNumber */
        requestSOAP.addProperty("idType", idType);/* idType */
        requestSOAP.addProperty("birthday", birthday);/* birthday */
        requestSOAP.addProperty("authKey", strAuthMD5);
        //---------------------------------------------------
        logRequest(requestSOAP);

        SoapObject resultsRequestSOAP = null;
        String strJsonTmp = "";
        JSONObject ob;
        try {
            // Transport errors, a missing first property or a non-JSON reply all end here as Err01
            // with the exception text.
            resultsRequestSOAP = doWebServces(URL, SOAP_ACTION, requestSOAP);
            CCommonAPI.DLog("resultsRequestSOAP", resultsRequestSOAP.toString());
            strJsonTmp = resultsRequestSOAP.getProperty(0).toString();
            ob = new JSONObject(strJsonTmp);
        } catch (Exception ex) {
            strErrorID = "Err01";
            strErrMsg = ex.toString();
            CCommonAPI.DLog("-- End(01) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
            return rv;
        }
        // 確認結果
        try {
            String isSuccess = ob.getString("isSuccess");
            if(isSuccess.equals("Y")) {
                // resultList is fetched as text and then parsed a second time into a JSON array.
                String strResultList = ob.getString("resultList");
                CCommonAPI.DLog("strResultList", strResultList);
                JSONArray jsonArray = new JSONArray(strResultList);
                // Each element that has a TXT key overwrites rv, so the last one wins. For
                // example, [{"TXT":"A"},{"X":1},{"TXT":"B"}] returns "B", and an array with no TXT
                // keys returns "".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject r = jsonArray.getJSONObject(i);
                    if( r.has("TXT") ) {
                        rv = r.getString("TXT");
                    }
                }
                CCommonAPI.DLog("TXT_RV", ""+rv);
            } else {
                // A non-"Y" isSuccess is reported as "ErrUser" with the server's message, and the
                // still-empty rv is returned.
                strErrorID = "ErrUser";
                strErrMsg = ob.getString("message");
                CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
                return rv;
            }
        } catch (Exception ex) {
            // A missing isSuccess, resultList or message key, or an unparsable resultList, is
            // reported as Err01.
            strErrorID = "Err01";
            strErrMsg = ex.toString();
            CCommonAPI.DLog("-- End(03) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
            return rv;
        }
        return rv;
    }
}
