/*
 * Fetches a signing-document link for one job from the consent service. It builds a GET URL from
 * the job ID and flags, sends it with an Authorization header made from the patient ID, and copies
 * the JSON reply into a CConsentDocUrl. Errors are reported through the inherited static
 * strsErrorID and strsErrMsg, which each call clears first, so callers should read them right
 * after the call returns.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tw.org.renmevik.phonereg.M25_Consent.Common.CConsentWebGetBase;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CWSConsentDocURL extends CConsentWebGetBase {
    //region #region [ Const ]
    public static final String strWSCode = "WS025003";//代碼
    private static final String strWebFile = "Job/get_signdoc_url";
    //endregion


    public static CConsentDocUrl getSingleDocUrl(String strPatientID, String strTempID, String strAddSignBlock) {
        // Logs the anonymous class name plus the enclosing method's name, getSingleDocUrl, so
        // start and end lines can be matched in the log.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        strsErrorID = "";
        strsErrMsg = "";

        String URL = "https://consent.hospital.example/api/public/Job/get_signdoc_url?jobid=" + strTempID;
        URL = URL + "&expire=36000";
        // Only the exact string "Y" adds the sign-block parameter; a null flag throws here, before
        // any request is sent.
        if (strAddSignBlock.equals("Y")) {
            URL = URL + "&addsignblock=Y";
        }

        //此區不需要編碼，否則編碼過一次，後面Volley又會再編碼一次
        URL += "&customurl=cgmhreg://regapp:75235/consentList";

        CCommonAPI.DLog("URL", URL);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", CToken.tokenAppendPrefit(strPatientID));

        CConsentDocUrl kResponseData = new CConsentDocUrl();
        String strReturn = httpConnectionGet(URL, headers);
        CCommonAPI.DLog("getAccessToken", strReturn);

        try {
            JSONObject body = new JSONObject(strReturn);
            // A reply with no result key throws JSONException into the catch; when result is false
            // no field is copied and the returned object keeps its defaults.
            if (body.getBoolean("result")) {
                if (body.has("result")) {
                    kResponseData.result = body.getBoolean("result");
                }
                if (body.has("message")) {
                    kResponseData.message = body.getString("message");
                }
                if (body.has("desc")) {
                    kResponseData.desc = body.getString("desc");
                }
                if (body.has("code")) {
                    // code is read as an int here, so a value that cannot be read as a number
                    // throws into the catch after the fields above are already set.
                    kResponseData.code = body.getInt("code");
                }
                if (body.has("url")) {
                    kResponseData.url = body.getString("url");
                }
            } else {
                strsErrorID = "ErrUser";
                strsErrMsg = "[WS025003]後台錯誤，但無傳回訊息";
                if (body.has("message")) {
                    strsErrMsg = "[H][WS025003]" + body.getString("message");
                }
            }

        } catch (Exception e) {
            CCommonAPI.DLog("Exception", e.toString());
            strsErrorID = "Err01";
            strsErrMsg = "[WS025003]" + "System Error\n" + e.toString();
            CCommonAPI.ELog(strWebFile, strsErrorID + ":" + e.toString());
            // Returns the partly filled object; the end log line is skipped on this path.
            return kResponseData;
        }
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        return kResponseData;
    }

}
