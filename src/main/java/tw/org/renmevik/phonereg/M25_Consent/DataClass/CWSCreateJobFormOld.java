/*
 * Asks the consent service to create a job from an earlier one, sending the source job ID and a
 * reason, and returns the new job and document IDs in a CReturnCreateJobFormOld. Although the
 * class extends the POST base, the request goes out as a GET through CWebGetBase with an
 * Authorization header. Errors land in the inherited static strsErrorID and strsErrMsg.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tw.org.renmevik.phonereg.M25_Consent.Common.CConsentWebPostBase;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebGetBase;

public class CWSCreateJobFormOld extends CConsentWebPostBase{
    //region #region [ Const ]
    public static final String strWSCode = "WS025005";//代碼
    private static final String strWebFile = "Job/create_job_from_old";
    //endregion

    public static CReturnCreateJobFormOld doCreateJobFormOld(String strPatientID, String strTempID, String strReason) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        strsErrorID = "";
        strsErrMsg = "";
        CReturnCreateJobFormOld CRCJ = new CReturnCreateJobFormOld();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", CToken.tokenAppendPrefit(strPatientID));
        headers.put("Content-Type", "application/json");
        // The reason is typed text (spaces, "&", Chinese): it goes into the query encoded.
        String Url = "https://consent.hospital.example/api/public/Job/create_job_from_old?jobid=" + strTempID + "&reason=" + android.net.Uri.encode(strReason);
        String strReturn = CWebGetBase.httpConnectionGet(Url, headers);
        CCommonAPI.longLog("strReturn", strReturn);
        try {
            JSONObject body = new JSONObject(strReturn);
            // A reply without a result key leaves CRCJ empty and the error fields blank.
            if (body.has("result")) {
                if (body.getBoolean("result")) {
                    if (body.has("result")) {
                        CRCJ.result = body.getBoolean("result");
                    }
                    if (body.has("message")) {
                        CRCJ.message = body.getString("message");
                    }
                    if (body.has("desc")) {
                        CRCJ.desc = body.getString("desc");
                    }
                    if (body.has("code")) {
                        // code and the IDs are read as strings; getString turns a numeric value
                        // into its text form.
                        CRCJ.code = body.getString("code");
                    }
                    if (body.has("jobid")) {
                        CRCJ.jobid = body.getString("jobid");
                    }
                    if (body.has("docid")) {
                        CRCJ.docid = body.getString("docid");
                    }
                } else {
                    strsErrorID = "ErrUser";
                    // The error texts here put a line break after the bracketed code.
                    strsErrMsg = "[WS025005]\n" + "後台錯誤，但無傳回訊息";
                    if (body.has("message")) {
                        strsErrMsg = "[H][WS025005]\n" + body.getString("message");
                    }
                    return CRCJ;
                }
            }
        } catch (Exception e) {
            CCommonAPI.DLog("Exception", e.toString());
            strsErrorID = "Err01";
            strsErrMsg = "[WS025005] System Error\n" + e.toString();
            // Returns CRCJ with whatever fields were set before the failure.
            return CRCJ;
        }
        CCommonAPI.DLog("Yes", "Finished");
        return CRCJ;
    }
}
