/*
 * Maps sign-status codes to Chinese labels and finished flags, which are loaded from the raw
 * resource consent_sign_status as a JSON array of objects. Each lookup reads the resource again
 * through CgmhActivity's context and parses it again; nothing is cached. A parse failure is only
 * printed, leaving an empty or partly filled result. Codes with no match fall back to the
 * constructor's defaults.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CConsentSignStatus {

    public String status_eng;
    public String status_tw;
    public String is_finished;
    public String status_note;
    /**
     * These defaults (label 未簽名, is_finished "N", empty code and note) are the fallback that
     * getSingStatusFromEng returns when no entry matches.
     */
    public CConsentSignStatus(){
        status_eng = "";
        status_tw = "未簽名";
        is_finished = "N";
        status_note = "";
    }

    /**
     * The array is sized to the JSON length before filling, so a JSONException at one element
     * leaves the later slots null; with 5 entries failing at index 2, slots 0 and 1 are filled and
     * slots 2 to 4 are null.
     */
    public static CConsentSignStatus[] getSignStatusArrayFromJsonFile()
    {
        String strJsonResult = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.consent_sign_status));
        CConsentSignStatus[] resultArray = new CConsentSignStatus[0];
        try {
            JSONArray jsonArrary = null;
            jsonArrary = new JSONArray(strJsonResult);
            resultArray = new CConsentSignStatus[jsonArrary.length()];
            for (int i = 0; i < jsonArrary.length(); i++) {
                CConsentSignStatus consentSignStatus = new CConsentSignStatus();

                JSONObject jsonObject = jsonArrary.getJSONObject(i);
                consentSignStatus.status_eng = jsonObject.getString("status_eng");
                consentSignStatus.status_tw = jsonObject.getString("status_tw");
                consentSignStatus.is_finished = jsonObject.getString("is_finished");
                consentSignStatus.status_note = jsonObject.getString("status_note");

                resultArray[i] = consentSignStatus;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    /**
     * If an element lacks a key, the loop stops there, so the list holds only the complete entries
     * before it and no nulls.
     */
    public static ArrayList<CConsentSignStatus> getSignStatusArrayListFromJsonFile()
    {
        String strJsonResult = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.consent_sign_status));
        ArrayList<CConsentSignStatus> consentSignStatuses = new ArrayList<>();
        try {
            JSONArray jsonArrary = null;
            jsonArrary = new JSONArray(strJsonResult);

            for (int i = 0; i < jsonArrary.length(); i++) {
                CConsentSignStatus consentSignStatus = new CConsentSignStatus();

                JSONObject jsonObject = jsonArrary.getJSONObject(i);
                consentSignStatus.status_eng = jsonObject.getString("status_eng");
                consentSignStatus.status_tw = jsonObject.getString("status_tw");
                consentSignStatus.is_finished = jsonObject.getString("is_finished");
                consentSignStatus.status_note = jsonObject.getString("status_note");
                consentSignStatuses.add(consentSignStatus);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consentSignStatuses;
    }

    /**
     * Returns the first entry whose status_eng equals strEng exactly, including case; a null
     * strEng never matches, and the default object is returned.
     */
    public static CConsentSignStatus getSingStatusFromEng(String strEng) {
        final String strFunctionName = (new Object(){}.getClass().getName())+"."+new Object(){}.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", strFunctionName);
        CConsentSignStatus singStatus = new CConsentSignStatus();
       ArrayList<CConsentSignStatus> singStatuses = getSignStatusArrayListFromJsonFile();
        for(int index=0;index<singStatuses.size();index++){
            CConsentSignStatus status = singStatuses.get(index);
            if(status.status_eng.equals(strEng))
                return status;
        }
        return singStatus;
    }

    /**
     * Uses the same matching as getSingStatusFromEng but returns only the label; break keeps the
     * first match when codes repeat.
     */
    public static String getConsentSignStatusTWFromENG(String strENG) {
        final String strFunctionName = (new Object(){}.getClass().getName())+"."+new Object(){}.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", strFunctionName);
        // Same fallback label as the constructor default.
        String strReturn = "未簽名";

        ArrayList<CConsentSignStatus> singStatuses = getSignStatusArrayListFromJsonFile();
        for(int index=0;index<singStatuses.size();index++){
            CConsentSignStatus singStatus = singStatuses.get(index);
            if(singStatus.status_eng.equals(strENG)) {
                strReturn = singStatus.status_tw;
                break;
            }
        }

        return strReturn;
    }
}
