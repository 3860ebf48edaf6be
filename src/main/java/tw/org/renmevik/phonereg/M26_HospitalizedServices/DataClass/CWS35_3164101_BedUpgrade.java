/*
 * Calls the WS35_3164101 SOAP operation with a hospital ID, the patient's identity fields and
 * bednoclsseq, and returns whether it succeeded. getWS35 adds an auth key from CMD5 and sends the
 * request through the inherited doWebServces. It reads the reply's first property as a JSON object
 * and returns true only when isSuccess is "Y". Failure details go to the inherited static
 * strErrorID and strErrMsg, which are cleared at the start of each call and shared by every
 * caller, so read them right after a false result.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3164101_BedUpgrade extends CWebServiceBase {
    private static String METHOD_NAME = "WS35_3164101";

    public static boolean getWS35(String hospitalID, String idNumber, String idType, String birthday, String bednoclsseq) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
        boolean rv = false;
        String strAuthMD5 = CMD5.getAuthKey();
        strErrorID = "";
        strErrMsg = "";

        // The SOAP action is the tempuri.org namespace plus the method name, matching the
        // namespace and name given to the request object below.
        String  SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String  URL = getWebServicesURL("");
        SoapObject requestSOAP = new SoapObject("http://tempuri.org/", METHOD_NAME);
        //SOAP Body
        requestSOAP.addProperty("hospitalID", hospitalID);/* hospitalID */
        requestSOAP.addProperty("idNumber", idNumber);/* idNumber */
        requestSOAP.addProperty("idType", idType);/* idType */
        requestSOAP.addProperty("birthday", birthday);/* birthday */
        requestSOAP.addProperty("bednoclsseq", bednoclsseq);/* bednoclsseq */
        requestSOAP.addProperty("authKey", strAuthMD5);
        //---------------------------------------------------
        logRequest(requestSOAP);

        SoapObject resultsRequestSOAP = null;
        String strJsonTmp = "";
        JSONObject ob;
        try {
            // A failed call, a reply without a first property or a reply that is not JSON lands in
            // this catch and returns false. Only strErrMsg is set on this path, so strErrorID
            // stays empty.
            resultsRequestSOAP = doWebServces(URL, SOAP_ACTION, requestSOAP);
            CCommonAPI.DLog("resultsRequestSOAP", resultsRequestSOAP.toString());
            strJsonTmp = resultsRequestSOAP.getProperty(0).toString();
            ob = new JSONObject(strJsonTmp);
        } catch (Exception ex) {
            strErrMsg = ex.toString();
            CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
            return rv;
        }
        // 確認結果
        try {
            String isSuccess = ob.getString("isSuccess");
            // Any other isSuccess value counts as refused: strErrorID becomes "ErrUser" and
            // strErrMsg holds the server's message. A missing isSuccess or message key falls into
            // the Err01 catch instead.
            if(isSuccess.equals("Y")) {
                rv = true;
            } else {
                strErrorID = "ErrUser";
                strErrMsg = ob.getString("message");
                CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
            }
        } catch (Exception ex) {
            strErrorID = "Err01";
            strErrMsg = ex.toString();
            CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
            return rv;
        }
        return rv;
    }
}
