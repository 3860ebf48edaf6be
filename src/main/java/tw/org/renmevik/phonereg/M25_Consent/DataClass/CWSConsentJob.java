/*
 * Queries the consent service for a patient's jobs in a date range and turns the JSON reply into a
 * CConsentJobWS tree: top-level counts, then one CConsentJob per array entry, each with its
 * jobinfo record and list of sign-history rows. The request is a POST built from a parameter map,
 * with an Authorization header derived from the patient ID. The outcome is signalled through the
 * inherited static strsErrorID and strsErrMsg, cleared at the start of each call. The returned
 * object is never null.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M25_Consent.Common.CConsentWebPostBase;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJob;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobInfo;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobWS;
import tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob.CConsentJobhists;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

//查詢期間內進行中與已完成的作業
public class CWSConsentJob extends CConsentWebPostBase {
    //region #region [ Const ]
    public static final String strWSCode = "WS025004";//代碼
    private static final String strWebFile = "Job/query_job";
    //endregion

    public static CConsentJobWS getWSConsentJobs(String strPatientID, String strSDate, String strEDate) {
        // Logs start with the anonymous class name and this method's name, taken from
        // getEnclosingMethod.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        strsErrorID = "";
        strsErrMsg = "";

        CConsentJobWS CJ = new CConsentJobWS();
        String URL = "https://consent.hospital.example/api/public/Job/query_job";
        Map<String, String> params = new HashMap<String, String>();
        params.put("datefrom", strSDate);
        params.put("dateto", strEDate);
        // Each status filter carries two comma-separated values, matching the delimiter value sent
        // with them.
        params.put("signstatus", "3,4");
        params.put("jobstatus", "ONGOING,COMPLETE");
        params.put("delimiter", ",");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", CToken.tokenAppendPrefit(strPatientID));
        headers.put("Content-Type", "application/json");

        String strReturn = getPostResultRowJson(URL, params, headers);
        CCommonAPI.longLog("strReturn", strReturn);

        try {
            JSONObject body = new JSONObject(strReturn);

            // If the reply has no result key, nothing is parsed and no error is set, so the caller
            // gets an empty CJ with blank error fields.
            if (body.has("result")) {
                if (body.getBoolean("result")) {
                    if (body.has("result")) {
                        CJ.result = body.getBoolean("result");
                    }
                    if (body.has("message")) {
                        CJ.message = body.getString("message");
                    }
                    if (body.has("desc")) {
                        CJ.desc = body.getString("desc");
                    }
                    if (body.has("code")) {
                        // code is read as a string, while return_count and no_limit_count below
                        // are ints; a count that cannot be read as an int throws into the catch
                        // with the fields above already set.
                        CJ.code = body.getString("code");
                    }
                    if (body.has("return_count")) {
                        CJ.return_count = body.getInt("return_count");
                    }
                    if (body.has("no_limit_count")) {
                        CJ.no_limit_count = body.getInt("no_limit_count");
                    }

                    ArrayList<CConsentJob> jobs = new ArrayList<CConsentJob>();
                    if (body.has("jobs")) {
                        // The jobs value is read as text and parsed again as an array, so it must
                        // form a valid JSON array; otherwise the catch returns CJ with only the
                        // top-level fields filled.
                        String CCJ = body.getString("jobs");
                        JSONArray CCJs = new JSONArray(CCJ);
                        for (int j = 0; j < CCJs.length(); j++) {
                            // getJSONObject throws if an entry is not an object, which sends the
                            // whole call to the catch.
                            JSONObject CCJStemp = CCJs.getJSONObject(j);
                            CConsentJob CCJtemp = new CConsentJob();
                            // A job without a jobinfo key is still added, with its jobinfo left at
                            // the default of CConsentJob.
                            if (CCJStemp.has("jobinfo")) {
                                String strJobInfo = CCJStemp.getString("jobinfo");
                                JSONObject jiTemp = new JSONObject(strJobInfo);
                                CConsentJobInfo cj = new CConsentJobInfo();
                                if (jiTemp.has("JOB_ID")) {
                                    cj.JOB_ID = jiTemp.getString("JOB_ID");
                                }
                                if (jiTemp.has("TEMP_ID")) {
                                    cj.TEMP_ID = jiTemp.getString("TEMP_ID");
                                }
                                if (jiTemp.has("TEMP_NAME")) {
                                    cj.TEMP_NAME = jiTemp.getString("TEMP_NAME");
                                }
                                if (jiTemp.has("JOB_DOC_ID")) {
                                    cj.JOB_DOC_ID = jiTemp.getString("JOB_DOC_ID");
                                }
                                if (jiTemp.has("JOB_DESC")) {
                                    cj.JOB_DESC = jiTemp.getString("JOB_DESC");
                                }
                                if (jiTemp.has("JOB_STATUS")) {
                                    cj.JOB_STATUS = jiTemp.getString("JOB_STATUS");
                                }
                                if (jiTemp.has("CREATE_TIME")) {
                                    cj.CREATE_TIME = jiTemp.getString("CREATE_TIME");
                                }
                                if (jiTemp.has("JOB_ATTR7")) {
                                    cj.JOB_ATTR7 = jiTemp.getString("JOB_ATTR7");
                                }

                                CCJtemp.jobinfo = cj;
                            }

                            // A fresh history list is made for each job. It is attached only when
                            // jobsignhists is present, so a job without that key keeps the
                            // default, while an empty array gives an empty list.
                            ArrayList<CConsentJobhists> lcur = new ArrayList<CConsentJobhists>();
                            if (CCJStemp.has("jobsignhists")) {
                                String strUR = CCJStemp.getString("jobsignhists");
                                JSONArray cursT = new JSONArray(strUR);
                                // Rows keep the server's order; no sorting by SIGN_SEQ happens
                                // here.
                                for (int k = 0; k < cursT.length(); k++) {
                                    JSONObject URtemp = cursT.getJSONObject(k);
                                    CConsentJobhists cjh = new CConsentJobhists();
                                    if (URtemp.has("SIGN_SEQ")) {
                                        cjh.SIGN_SEQ = URtemp.getString("SIGN_SEQ");
                                    }
                                    if (URtemp.has("SIGNER_ID")) {
                                        cjh.SIGNER_ID = URtemp.getString("SIGNER_ID");
                                    }
                                    if (URtemp.has("SIGNER_NAME")) {
                                        cjh.SIGNER_NAME = URtemp.getString("SIGNER_NAME");
                                    }
                                    if (URtemp.has("SIGNBLOCK_ID")) {
                                        cjh.SIGNBLOCK_ID = URtemp.getString("SIGNBLOCK_ID");
                                    }
                                    if (URtemp.has("SIGN_OPTION")) {
                                        cjh.SIGN_OPTION = URtemp.getString("SIGN_OPTION");
                                    }
                                    if (URtemp.has("SIGN_STATUS")) {
                                        cjh.SIGN_STATUS = URtemp.getString("SIGN_STATUS");
                                    }
                                    if (URtemp.has("UPDATE_TIME")) {
                                        cjh.UPDATE_TIME = URtemp.getString("UPDATE_TIME");
                                    }
                                    lcur.add(cjh);
                                }
                                CCJtemp.jobsignhists = lcur;
                            }
                            jobs.add(CCJtemp);
                        }
                        // CJ.jobs is replaced only when the jobs key exists; an empty array yields
                        // an empty list.
                        CJ.jobs = jobs;
                    }

                } else {
                    // A false result sets ErrUser with a fixed fallback text. When the server
                    // sends a message, that message replaces the fallback, prefixed with [H] and
                    // the code.
                    strsErrorID = "ErrUser";
                    strsErrMsg = "[WS025004]後台錯誤，但無傳回訊息";
                    if (body.has("message")) {
                        strsErrMsg = "[H][WS025004]" + body.getString("message");
                    }
                    return CJ;
                }

            }

        } catch (Exception e) {
            CCommonAPI.DLog("Exception", e.toString());
            strsErrorID = "Err01";
            strsErrMsg = "[WS025004]" + "System Error\n" + e.toString();
            // Any parse failure returns whatever was filled before it, with Err01 and the
            // exception text in strsErrMsg.
            return CJ;
        }
        CCommonAPI.DLog("Yes", "Finished");
        return CJ;
    }

}
