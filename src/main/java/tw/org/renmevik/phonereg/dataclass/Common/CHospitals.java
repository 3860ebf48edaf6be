/*
 * Builds hospital descriptions from the bundled hospital_list raw JSON resource and answers
 * lookups by hospital id. One loader parses the resource into a fixed-size array through the
 * context held by CgmhActivity. Another parses it into an ArrayList through the caller's context,
 * and a filtered copy of that list backs the id lookups. Nothing is cached, so every lookup
 * re-reads and re-parses the resource. Hospitals with a non-empty AppPackage never appear to any
 * of the three lookups.
 */
package tw.org.renmevik.phonereg.dataclass.Common;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CHospitals {

    /**
     * A field keeps its default when its key is absent from a hospital's JSON object; ShowApo
     * defaults to "Y" and the rest to an empty string.
     */
    public String hospital_id="";
    public String hospital_name="";
    public String hospital_abb="";
    public String hospital_consent_id="";

    public String hospital_image="";
    public String M22Open="";
    public String M17I01HtmlFile="";
    public String hospital_image_1st="";
    public String ShowApo="Y";
    public String PatientLogonMessage="";
    public String AppPackage="";
    public String urlRegDesc="";
    public String urlRegNote="";

    /**
     * Stays null until a loader assigns it. A loader sets it for every hospital it finishes, with
     * one entry per element of the nested url list, in order.
     */
    public CURL[] theExamUrls;

    /**
     * The result is sized to the element count before it is filled. If a JSONException stops the
     * loop at element i, slots i onward stay null while earlier slots are filled. If the top-level
     * text is not a JSON array, the empty array is returned.
     */
    public static CHospitals[] getHospitalsFromJsonFile()
    {
        // Depends on CgmhActivity.getContext() returning a usable context at call time, since no
        // context is passed in.
        InputStream is = CgmhActivity.getContext().getResources().openRawResource(R.raw.hospital_list);
        String id_json = CCommonAPI.steam2string(is);
        CCommonAPI.DLog("hospitals Json",id_json);

        CHospitals[] ma_hospital_array = {};
        try {
            JSONArray id_array = new JSONArray(id_json);
            CCommonAPI.DLog("array_count", String.valueOf(id_array.length()));
            ma_hospital_array = new CHospitals[id_array.length()];

            for (int i=0; i<id_array.length(); i++) {
                CHospitals ma = new CHospitals();

                JSONObject job = id_array.getJSONObject(i);
                if (job.has("hospital_id"))
                    ma.hospital_id = job.getString("hospital_id");
                if (job.has("hospital_name"))
                    ma.hospital_name = job.getString("hospital_name");
                if (job.has("hospital_abb"))
                    ma.hospital_abb = job.getString("hospital_abb");
                if (job.has("hospital_consent_id"))
                    ma.hospital_consent_id = job.getString("hospital_consent_id");
                if (job.has("hospital_image"))
                    ma.hospital_image = job.getString("hospital_image");
                if (job.has("M22Open"))
                    ma.M22Open = job.getString("M22Open");
                if (job.has("M17I01HtmlFile"))
                    ma.M17I01HtmlFile = job.getString("M17I01HtmlFile");
                if (job.has("hospital_image_1st"))
                    ma.hospital_image_1st = job.getString("hospital_image_1st");
                if (job.has("ShowApo"))
                    ma.ShowApo = job.getString("ShowApo");
                if (job.has("PatientLogonMessage"))
                    ma.PatientLogonMessage = job.getString("PatientLogonMessage");
                if (job.has("AppPackage"))
                    ma.AppPackage = job.getString("AppPackage");
                if (job.has("urlRegDesc"))
                    ma.urlRegDesc = job.getString("urlRegDesc");
                if (job.has("urlRegNote"))
                    ma.urlRegNote = job.getString("urlRegNote");

                {
                    // This key is read without a has() check, so a hospital lacking it throws
                    // JSONException and ends parsing for it and every later element. getString
                    // returns the value as text, which is parsed again as a JSON array of url
                    // objects; their display and url keys are each optional.
                    String urls_string = job.getString("theExamUrls");
                    JSONArray ids_array = new JSONArray(urls_string);
                    CURL[] urls_array = new CURL[ids_array.length()];
                    for (int k = 0; k<ids_array.length(); k++) {
                        JSONObject url_job = ids_array.getJSONObject(k);
                        CURL url = new CURL();
                        if (url_job.has("display"))
                            url.display = url_job.getString("display");
                        if (url_job.has("url"))
                            url.url = url_job.getString("url");

                        urls_array[k] = url;
                    }
                    ma.theExamUrls = urls_array;
                }

                ma_hospital_array[i] = ma;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ma_hospital_array;
    }

    /**
     * Uses the same per-element parsing as the array loader but grows a list. A failure part-way
     * therefore leaves only the hospitals added before it, in file order, rather than null slots.
     */
    public static ArrayList<CHospitals> getHospitalsArrayListFromJsonFileAll(Context in_context)
    {
        InputStream is = in_context.getResources().openRawResource(R.raw.hospital_list);
        String id_json = CCommonAPI.steam2string(is);
        CCommonAPI.DLog("ID Json",id_json);

        ArrayList<CHospitals> ma_hospital_array = new ArrayList<CHospitals>();

        try {
            JSONArray id_array = new JSONArray(id_json);
            CCommonAPI.DLog("id_array_count", String.valueOf(id_array.length()));
            for (int i=0; i<id_array.length(); i++) {
                CHospitals ma = new CHospitals();

                JSONObject job = id_array.getJSONObject(i);
                if (job.has("hospital_id"))
                    ma.hospital_id = job.getString("hospital_id");
                if (job.has("hospital_name"))
                    ma.hospital_name = job.getString("hospital_name");
                if (job.has("hospital_abb"))
                    ma.hospital_abb = job.getString("hospital_abb");
                if (job.has("hospital_consent_id"))
                    ma.hospital_consent_id = job.getString("hospital_consent_id");
                if (job.has("hospital_image"))
                    ma.hospital_image = job.getString("hospital_image");
                if (job.has("M22Open"))
                    ma.M22Open = job.getString("M22Open");
                if (job.has("M17I01HtmlFile"))
                    ma.M17I01HtmlFile = job.getString("M17I01HtmlFile");
                if (job.has("hospital_image_1st"))
                    ma.hospital_image_1st = job.getString("hospital_image_1st");
                if (job.has("ShowApo"))
                    ma.ShowApo = job.getString("ShowApo");
                if (job.has("PatientLogonMessage"))
                    ma.PatientLogonMessage = job.getString("PatientLogonMessage");
                if (job.has("AppPackage"))
                    ma.AppPackage = job.getString("AppPackage");
                if (job.has("urlRegDesc"))
                    ma.urlRegDesc = job.getString("urlRegDesc");
                if (job.has("urlRegNote"))
                    ma.urlRegNote = job.getString("urlRegNote");

                {
                    // Here the nested url list comes from the ExamUrls key, which is also
                    // required. A hospital without it throws and stops the loop, leaving that
                    // hospital and all later ones out of the list.
                    String urls_string = job.getString("ExamUrls");
                    JSONArray ids_array = new JSONArray(urls_string);
                    CURL[] urls_array = new CURL[ids_array.length()];
                    for (int k = 0; k<ids_array.length(); k++) {
                        JSONObject url_job = ids_array.getJSONObject(k);
                        CURL url = new CURL();
                        if (url_job.has("display"))
                            url.display = url_job.getString("display");
                        if (url_job.has("url"))
                            url.url = url_job.getString("url");

                        urls_array[k] = url;
                    }
                    ma.theExamUrls = urls_array;
                }

                ma_hospital_array.add(ma);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ma_hospital_array;
    }

    /**
     * Keeps file order and drops any hospital whose AppPackage is a non-empty string; a hospital
     * whose JSON lacks AppPackage keeps the empty default and stays. For a file listing A (no
     * package), B (package set) and C (no package), the result is A, C.
     */
    public static ArrayList<CHospitals> getHospitalsArrayListFromJsonFile(Context in_context)
    {
        ArrayList<CHospitals> ma_hospital_array_ori = getHospitalsArrayListFromJsonFileAll(in_context);

        ArrayList<CHospitals> ma_hospital_array_new = new ArrayList<CHospitals>();

        // keep only hospitals without a separate app package
        for (int i=0; i<ma_hospital_array_ori.size(); i++) {
            CHospitals ma = ma_hospital_array_ori.get(i);
            if (ma.AppPackage.equals("")) {
                ma_hospital_array_new.add(ma);
            }
        }
        return ma_hospital_array_new;
    }

    /**
     * Returns the consent id of the first hospital whose id matches, which is an empty string if
     * that hospital's JSON had no hospital_consent_id. When nothing matches, the given id itself
     * comes back, so an unlisted id X yields X. A null id matches nothing and yields null.
     */
    public static String getHospitalConsentIDFromID(Context in_context, String in_hospital_id)
    {
        // getEnclosingMethod on an anonymous class declared inside this method reports this
        // method, so the log line names the method that is running.
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("hospital_id",in_hospital_id);

        ArrayList<CHospitals> ma_hospital_array = getHospitalsArrayListFromJsonFile(in_context);

        for (int i=0; i<ma_hospital_array.size(); i++) {
            CHospitals ma = ma_hospital_array.get(i);
            CCommonAPI.DLog("hospital_id",ma.hospital_id);
            if ( ma.hospital_id.equals(in_hospital_id) ){
                return ma.hospital_consent_id;
            }
        }

        return in_hospital_id;
    }

    /**
     * Searches the filtered list, so hospitals with an AppPackage never match. The loop breaks on
     * the first match, so with duplicate ids the earliest entry wins. If the filtered list is
     * empty, get(0) throws IndexOutOfBoundsException before any search.
     */
    public static CHospitals getHospitalFromID(Context in_context, String in_hospital_id)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("hospital_id",in_hospital_id);

        ArrayList<CHospitals> ma_hospital_array = getHospitalsArrayListFromJsonFile(in_context);

        // falls back to the first hospital when no id matches
        CHospitals ret_ma = ma_hospital_array.get(0);
        for (int i=0; i<ma_hospital_array.size(); i++) {
            CHospitals ma = ma_hospital_array.get(i);
            CCommonAPI.DLog("hospital_id",ma.hospital_id);
            if ( ma.hospital_id.equals(in_hospital_id) ){
                ret_ma = ma;
                break;
            }
        }

        return ret_ma;
    }

    /**
     * Returns hospital_name of the first match. When nothing matches, including ids that belong
     * only to hospitals excluded for having an AppPackage, the given id is returned unchanged.
     */
    public static String getHospitalNameFromID(Context in_context, String in_hospital_id)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("hospital_id",in_hospital_id);

        ArrayList<CHospitals> ma_hospital_array = getHospitalsArrayListFromJsonFile(in_context);

        for (int i=0; i<ma_hospital_array.size(); i++) {
            CHospitals ma = ma_hospital_array.get(i);
            CCommonAPI.DLog("hospital_id",ma.hospital_id);
            if ( ma.hospital_id.equals(in_hospital_id) ){
                return ma.hospital_name;
            }
        }
        return in_hospital_id;
    }

}
