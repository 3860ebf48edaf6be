/*
 * Calls SOAP method WS144 on the hospital's web service with the visit date, department, shift and
 * doctor number, plus an auth key. The reply's first property is parsed as JSON. Callers read the
 * shared static strErrorID and strErrMsg to learn why an empty string came back.
 */
package tw.org.renmevik.phonereg.M03_Reg.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * 掛號醫師注意事項 (WS144): the registration note of one doctor's session.
 */
public class CWS144_RegDrInfo extends CWebServiceBase {
    private static String METHOD_NAME = "WS144";

    /**
     * Returns the NM texts of the resultList rows, one per line. On any failure it returns "" and
     * sets strErrorID ("ErrUser" for a service refusal, "Err01" otherwise) and strErrMsg.
     */
    public static String getInfo(final String hospitalID,
                                 final String opdvsdat,
                                 final String rgsdpt,
                                 final String shf,
                                 final String drno) {
        // The anonymous Object subclasses exist only to get this class's name and the enclosing
        // method's name for the log line.
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        // Static fields shared by every caller, so they are reset first.
        strErrorID = "";
        strErrMsg = "";

        String strWsUrl = getWebServicesURL(hospitalID);
        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;

        SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("opdvsdat", opdvsdat);
        rpc.addProperty("rgsdpt", rgsdpt);
        rpc.addProperty("shf", shf);
        rpc.addProperty("drno", drno);
        rpc.addProperty("authKey", CMD5.getAuthKey());

        String strReturn = "";
        try {
            SoapObject result = doWebServces(strWsUrl, strSoapAction, rpc);
            CCommonAPI.DLog(METHOD_NAME, result.getProperty(0).toString());
            // The service's first property holds the reply as a JSON string.
            JSONObject obj = new JSONObject(result.getProperty(0).toString());
            if (obj.getString("isSuccess").equals("Y")) {
                JSONArray resultListArray = new JSONArray(obj.getString("resultList"));
                for (int i = 0; i < resultListArray.length(); i++) {
                    // Rows are joined with newlines, so NM values "A" and "B" give "A\nB". An
                    // empty resultList returns "" with strErrorID still "", which is how callers
                    // tell it apart from a failure.
                    if (i > 0) strReturn += "\n";
                    strReturn += resultListArray.getJSONObject(i).getString("NM");
                }
            } else {
                strErrorID = "ErrUser";
                // The message gets the prefix "[H][WS144]" so the error shows which call failed.
                strErrMsg = "[H][" + METHOD_NAME + "]" + obj.getString("message");
                return "";
            }
        } catch (Exception e) {
            CCommonAPI.DLog(METHOD_NAME, e.toString());
            // Network, SOAP and JSON failures, including a missing isSuccess, resultList or NM
            // key, all end up here as "Err01".
            strErrorID = "Err01";
            strErrMsg = "System Error\n" + e.toString();
            return "";
        }
        // The closing log line is reached only on success, because both failure paths return
        // early.
        CCommonAPI.DLog("--End--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        return strReturn;
    }
}
