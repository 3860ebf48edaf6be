/*
 * Looks up a patient's chart number (chtno) from an ID number, an ID type and a birthday through
 * the WS370202 SOAP method. It sends the request with the inherited doWebServces helper and sets
 * the strErrorID and strErrMsg fields inherited from CWebServiceBase. An empty return string
 * signals failure, and the error fields say why. Messages are tagged with strWSCode, and the extra
 * "[H]" prefix marks a refusal reported by the service itself.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS370202_ChkConsent extends CWebServiceBase {
    public static String METHOD_NAME = "WS370202";
    /**
     * Appears only in error messages; the SOAP method called is METHOD_NAME.
     */
    public final static String strWSCode = "WS025002";
    public static String chkWS370202(String strHospitalID, String strIdNumber,String strIdType, String strBirthday) {
        final String strFunctionName = (new Object() {
        }.getClass().getName())
                + "." + new Object() {
                }.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", strFunctionName);
        String strAuthMD5 = CMD5.getAuthKey();
        CCommonAPI.DLog("strAuthMD5", strAuthMD5);

        // Stays empty on every failure path, so an empty return always comes with strErrorID set.
        String sResult = "";

        strErrorID = "";
        strErrMsg = "";
        /*
        - param : idNumber 身分證字號
        	- param : idType   身分證種類，0:身分證 1:新居留證 2:舊居留證
        	- param : birthday 出生日
            - param : authkey 驗證碼,MD5
         */

        String strURL = CWS370202_ChkConsent.getWebServicesURL("");
        final String NAMESPACE = "http://tempuri.org/";
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("idNumber", strIdNumber);
        request.addProperty("idType", strIdType);
        request.addProperty("birthday", strBirthday);
        request.addProperty("authKey", strAuthMD5);

        JSONObject JSONTmpRoot;
        try{
            SoapObject response = doWebServces(strURL, SOAP_ACTION, request);
            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());

            // The service returns JSON text as the first property of the SOAP response.
            JSONTmpRoot = new JSONObject(response.getProperty(0).toString());
        }catch(Exception e){
            // Transport and parse failures are also reported as "ErrUser" here, unlike the other
            // web-service classes, which use "Err01" or "Err03".
            strErrorID = "ErrUser";
            strErrMsg = "[" + strWSCode + "]\n" + e.toString();
            CCommonAPI.DLog("-- End(04) --", (new Object() {
            }.getClass().getName()) + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return sResult;
        }
        try{
            String strIsSuccess = JSONTmpRoot.getString("isSuccess");
            if (strIsSuccess.equals("Y")) {
                String strArray = JSONTmpRoot.getString("resultList");
                JSONArray JSONTmpResultRows = new JSONArray(strArray);

                JSONObject JSONTmpResultRow = null;
                // Only the first row is read; any later rows are ignored.
                if (JSONTmpResultRows.length() > 0) {
                    JSONTmpResultRow = JSONTmpResultRows.getJSONObject(0);

                    if (JSONTmpResultRow.has("chtno")) {
                        sResult = JSONTmpResultRow.getString("chtno");
                    }
                }
                // Covers an empty result list, a first row without chtno, and an empty chtno, all
                // reported as no data found.
                if (sResult.equals("")) {
                    strErrorID = "ErrUser";
                    strErrMsg = "[" + strWSCode + "]\n查無資料";
                }
            } else {
                strErrorID = "ErrUser";
                // For example, with a service message "X" the text becomes "[H][WS025002]\nX".
                strErrMsg = "[H][" + strWSCode + "]\n" + JSONTmpRoot.getString("message");
                CCommonAPI.DLog("-- End(02) --", (new Object() {
                }.getClass().getName()) + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
                        + "[" + strErrMsg + "]");
                return sResult;
            }
        }catch(Exception e){
            strErrorID = "ErrUser";
            // No newline follows the code tag here, unlike the first catch.
            strErrMsg = "[" + strWSCode + "]" + e.toString();
            CCommonAPI.DLog("-- End(04) --", (new Object() {
            }.getClass().getName()) + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
        }


        return sResult;
    }
}
