/*
 * Asks the WS242 SOAP service about one department session and returns its isvideodpt answer as a
 * string. isDeptVedio is static and sends the request through the inherited doWebServces helper.
 * It reports errors through the inherited static strErrMsg rather than through the return value.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS242_isDeptVedio extends CWebServiceBase {
    private static String METHOD_NAME= "WS242";    // Webservice參數


    /**
     * Returns the isvideodpt value of the first resultList entry; for example, a first entry with
     * isvideodpt "Y" yields "Y". An empty list, a missing key, a refusal or an exception all yield
     * "N". Because strErrorID and strErrMsg are static, the next call overwrites them, so read
     * them right after this one returns.
     */
    public static String isDeptVedio(final String hospitalID,
                                                final String opdvsdat,
                                                final String rgsdpt,
                                                final String shf,
                                                final String drno){
        // Each anonymous Object subclass exists only to reach getEnclosingMethod, so the log line
        // carries the class and method name at runtime.
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());

        String strAuthMD5 = CMD5.getAuthKey();

        strErrorID = "";
        strErrMsg= "";

        String strWsUrl = getWebServicesURL("");
        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;

        SoapObject rpc = new SoapObject("http://tempuri.org/",METHOD_NAME);
        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("opdvsdat", opdvsdat);
        rpc.addProperty("rgsdpt", rgsdpt);
        rpc.addProperty("shf", shf);
        rpc.addProperty("drno", drno);
        rpc.addProperty("authKey", strAuthMD5);

        // Default answer; only a successful reply with a non-empty list whose first entry has an
        // isvideodpt key replaces it.
        String blsReturn = "N";
        try{
            SoapObject result = doWebServces(strWsUrl, strSoapAction, rpc);
            CCommonAPI.DLog(METHOD_NAME,result.getProperty(0).toString());
            JSONObject obj = new JSONObject(result.getProperty(0).toString());
            if (obj.getString("isSuccess").equals("Y")){
                String resultList = obj.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultList);

                // Only the first entry is consulted; any later entries are ignored.
                if (resultListArray.length() > 0){
                    JSONObject resultlistobj = resultListArray.getJSONObject(0);
                    if (resultlistobj.has("isvideodpt")){
                        blsReturn = resultlistobj.getString("isvideodpt");
                    }
                }
            }
            else{
                // The "[H][WS242]" prefix tags the message with the operation that refused.
                strErrMsg = "[H]["+ METHOD_NAME + "]" + obj.getString("message");
                CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName() + "["+strErrMsg+"]");
                return blsReturn;
            }
        }catch(Exception e){
            // strErrorID stays "" on this path; only strErrMsg carries the exception text.
            strErrMsg = e.toString();
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
            return blsReturn;
        }

        return blsReturn;
    }
}
