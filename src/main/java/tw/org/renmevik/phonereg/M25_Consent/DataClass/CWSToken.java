/*
 * Obtains an access token for a patient from the consent service. It sends corporation, chart
 * number and birth date as query parameters on a GET that takes only the URL, then unpacks the
 * nested token object into a CToken. Failures are reported through the inherited static
 * strsErrorID and strsErrMsg.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M25_Consent.Common.CConsentWebGetBase;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CWSToken extends CConsentWebGetBase{
    //region #region [ Const ]
    public static final String strWSCode="WS025006";//代碼
    private static final String strWebFile = "Z_cgmh/create_patient_ap_token";
    //endregion


    public static CToken getAccessToken(String strOwner, String strMchart, String strBrifthday) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        strsErrorID = "";
        strsErrMsg = "";
        // The three values are appended as given, with no encoding.
        String URL = "https://consent.hospital.example/api/public/Z_cgmh/create_patient_ap_token?corpno=" + strOwner;
        URL = URL + "&chartno=" + strMchart;
        URL = URL + "&birth=" + strBrifthday;
        CCommonAPI.DLog("URL", "getAccessToken"+"\n"+URL);

        CToken kResponseData = new CToken();
        String strReturn = httpConnectionGet(URL);
        // 回傳內容含存取權杖，不寫入記錄
        CCommonAPI.DLog("getAccessToken", "response received");

        try {
            JSONObject body = new JSONObject(strReturn);
            if (body.getBoolean("result")) {
                // token holds a JSON object as text, so it is parsed a second time; a missing
                // token key throws JSONException.
                JSONObject tokenJSON = new JSONObject(body.getString("token"));
                if (tokenJSON.has("Access")) {
                    kResponseData.Access = tokenJSON.getString("Access");
                }
                if (tokenJSON.has("AccessExpires")) {
                    kResponseData.AccessExpires = tokenJSON.getString("AccessExpires");
                }
            } else {
                strsErrorID = "ErrUser";
                strsErrMsg = "[WS025006]後台錯誤，但無傳回訊息";
                if (body.has("message")) {
                    strsErrMsg = "[H][WS025006]" + body.getString("message");
                }
            }

        } catch (JSONException e) {
            CCommonAPI.DLog("ExceptionJson", e.toString());
            strsErrorID = "ErrJson";
            strsErrMsg = "[WS025006]" + "System Error\n" + e.toString();
            CCommonAPI.ELog(strWebFile, strsErrorID + ":" + e.toString());
            return kResponseData;
        } catch (Exception e) {
            CCommonAPI.DLog("Exception", e.toString());
            strsErrorID = "Err01";
            strsErrMsg = "[WS025006]" + "System Error\n" + e.toString();
            CCommonAPI.ELog(strWebFile, strsErrorID + ":" + e.toString());
            // Any other exception gets Err01. Both failure paths log to ELog under strWebFile and
            // skip the end log line.
            return kResponseData;
        }

        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        return kResponseData;
    }
}
