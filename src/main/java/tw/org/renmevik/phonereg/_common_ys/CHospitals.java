/*
 * Loads the hospital list bundled as the raw resource hospital_list, a JSON array of objects, and
 * maps each object to a CHospitals record with seven string fields. Two loaders return the records
 * either as a fixed array or as an ArrayList. The three lookups call the list loader and search it
 * linearly by hospital_id, so every lookup reads and parses the resource again. The shared static
 * context in CgmhActivity must be set before any of these methods is called.
 */
package tw.org.renmevik.phonereg._common_ys;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;

/**
 * Each field starts as the empty string, so a record built with the constructor alone never holds
 * null; the loaders overwrite all seven from the JSON keys of the same names.
 */
public class CHospitals {
    public String hospital_id = "";             // 醫療院所-系統ID
    public String hospital_name = "";           // 醫療院所-名稱
    public String hospital_abb = "";            // 醫療院所-簡稱
    public String hospital_consent_id = "";     // 醫療院所-ID(同意書用)
    public String hospital_image = "";          // 醫療院所-圖檔名稱
    public String exam_url = "";                // 目前用醫療院所-檢驗報告網址
    public String M22Open = "";                 // 醫療院所-是否介接22

    //取得醫療院所清單(陣列 資料：依據hospital_list.json右JSON轉入所有欄位)
    public static CHospitals[] getHospitalsFromJsonFile() {
        String tmpJson = CCommonAPI.steam2string(CgmhActivity.mContext.getResources().openRawResource( R.raw.hospital_list));
        Log.d("hospitals Json", tmpJson);
        // Stays empty when the text is not a valid JSON array; if a later element fails, the array
        // already has its full length, so the slots from the failing index on are left null.
        CHospitals[] arHospitals = {};
        try {
            CHospitals tmpHospital;
            JSONArray   array   = new JSONArray(tmpJson);
            Log.d("array_count", String.valueOf(array.length()));
            arHospitals = new CHospitals[array.length()];
            for( int i=0; i<array.length(); i++){
                tmpHospital = new CHospitals();
                JSONObject obj = array.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the whole loop,
                // not just this element.
                tmpHospital.hospital_id = obj.getString("hospital_id");
                tmpHospital.hospital_name = obj.getString("hospital_name");
                tmpHospital.hospital_abb = obj.getString("hospital_abb");
                tmpHospital.hospital_consent_id = obj.getString("hospital_consent_id");
                tmpHospital.hospital_image = obj.getString("hospital_image");
                tmpHospital.exam_url = obj.getString("exam_url");
                tmpHospital.M22Open = obj.getString("M22Open");
                arHospitals[i] = tmpHospital;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arHospitals;
    }

    //取得醫療院所清單(動態陣列 資料：依據hospital_list.json右JSON轉入所有欄位)
    public static ArrayList<CHospitals> getHospitalsArrayListFromJsonFile() {
        String tmpJson = CCommonAPI.steam2string(CgmhActivity.mContext.getResources().openRawResource( R.raw.hospital_list));
        Log.d("ID Json", tmpJson);
        // Unlike the fixed array, a failure part way through leaves only the records parsed before
        // it, with no null gaps.
        ArrayList<CHospitals> arHospitals = new ArrayList<CHospitals>();
        try {
            CHospitals tmpHospital;
            JSONArray   array   = new JSONArray(tmpJson);
            Log.d("id_array_count", String.valueOf(array.length()));
            for( int i=0; i<array.length(); i++){
                tmpHospital = new CHospitals();
                JSONObject obj = array.getJSONObject(i);
                tmpHospital.hospital_id = obj.getString("hospital_id");
                tmpHospital.hospital_name = obj.getString("hospital_name");
                tmpHospital.hospital_abb = obj.getString("hospital_abb");
                tmpHospital.hospital_consent_id = obj.getString("hospital_consent_id");
                tmpHospital.hospital_image = obj.getString("hospital_image");
                tmpHospital.exam_url = obj.getString("exam_url");
                tmpHospital.M22Open = obj.getString("M22Open");
                arHospitals.add(tmpHospital);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arHospitals;
    }

    //取得醫療院所-同意書ID by 醫療院所-系統ID
    public static String getHospitalConsentIDFromID(String qHospitalID){
        // Logs the anonymous class name followed by the enclosing method's name, which reflection
        // reads from the throwaway anonymous object.
        Log.d("--Start--",new Object(){}.getClass().getName() + "." +  new Object(){}.getClass().getEnclosingMethod().getName());
        Log.d("hospital_id", qHospitalID);
        ArrayList<CHospitals> arHospitals = CHospitals.getHospitalsArrayListFromJsonFile();
        for(int i = 0; i < arHospitals.size(); i++) {
            CHospitals nowHospital = arHospitals.get(i);
            Log.d("hospital_id", nowHospital.hospital_id);
            // If an ID appears twice, the first matching record wins.
            if(nowHospital.hospital_id.equals(qHospitalID)){
                return nowHospital.hospital_consent_id;
            }
        }
        // An unknown ID comes back unchanged, so callers cannot tell a miss from a consent ID that
        // equals the system ID.
        return qHospitalID;
    }

    //回傳醫療院所 by 醫療院所-系統ID
    public static CHospitals getHospitalFromID(String qHospitalID){
        Log.d("--Start--",new Object(){}.getClass().getName() + "." +  new Object(){}.getClass().getEnclosingMethod().getName());
        Log.d("hospital_id", qHospitalID);
        ArrayList<CHospitals> arHospitals = CHospitals.getHospitalsArrayListFromJsonFile();
        // The fallback for an unknown ID is the first record in the file; an empty list makes this
        // get throw IndexOutOfBoundsException before any search.
        CHospitals defaultHospital = arHospitals.get(0);
        for(int i = 0; i < arHospitals.size(); i++) {
            CHospitals nowHospital = arHospitals.get(i);
            Log.d("hospital_id", nowHospital.hospital_id);
            if(nowHospital.hospital_id.equals(qHospitalID)){
                return nowHospital;
            }
        }
        return defaultHospital;
    }

    //回傳醫療院所-名稱 by 醫療院所-系統ID
    public static String getHospitalNameFromID(String qHospitalID){
        Log.d("--Start--",new Object(){}.getClass().getName() + "." +  new Object(){}.getClass().getEnclosingMethod().getName());
        Log.d("hospital_id", qHospitalID);
        ArrayList<CHospitals> arHospitals = CHospitals.getHospitalsArrayListFromJsonFile();
        for(int i = 0; i < arHospitals.size(); i++) {
            CHospitals nowHospital = arHospitals.get(i);
            Log.d("hospital_id", nowHospital.hospital_id);
            if(nowHospital.hospital_id.equals(qHospitalID)){
                return nowHospital.hospital_name;
            }
        }
        // As with the consent ID, a miss returns the queried ID itself in place of a name.
        return qHospitalID;
    }

}
