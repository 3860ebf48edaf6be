/*
 * Loads a list of records from the bundled health_connect raw JSON resource, one record per array
 * element, and returns them as an ArrayList. Each record starts from its field defaults, and only
 * keys present in the element overwrite them. DateDesc and Value are never filled by the loader,
 * so they stay "-" until other code sets them.
 */
package tw.org.renmevik.phonereg.dataclass.Common;

import android.content.Context;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CHealthConnDataMaster implements Serializable {

    public String Key ="";
    public String Name ="";
    public String DailySummary ="N";
    public String Unit ="N";

    //additional data
    public String DateDesc ="-";
    public String Value ="-";

    /**
     * Reads and parses the whole resource on every call. If the text is not a JSON array, or an
     * element is not an object, the JSONException is printed and swallowed. The returned list then
     * holds only the records built before the failure, possibly none.
     */
    public static ArrayList<CHealthConnDataMaster> getHealthConnDataMaster(Context in_context)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());

        InputStream is = in_context.getResources().openRawResource(R.raw.health_connect);
        String id_json = CCommonAPI.steam2string(is);
        CCommonAPI.DLog("ID Json",id_json);

        ArrayList<CHealthConnDataMaster> ma_health_connect_array = new ArrayList<CHealthConnDataMaster>();

        try {
            JSONArray id_array = new JSONArray(id_json);
            CCommonAPI.DLog("id_array_count", String.valueOf(id_array.length()));
            for (int i=0; i<id_array.length(); i++) {
                CHealthConnDataMaster mCHealthConnDataMaster = new CHealthConnDataMaster();

                // missing keys keep the field defaults
                JSONObject job = id_array.getJSONObject(i);
                if (job.has("Key"))
                    mCHealthConnDataMaster.Key = job.getString("Key");
                if (job.has("Name"))
                    mCHealthConnDataMaster.Name = job.getString("Name");
                if (job.has("DailySummary"))
                    mCHealthConnDataMaster.DailySummary = job.getString("DailySummary");
                if (job.has("Unit"))
                    mCHealthConnDataMaster.Unit = job.getString("Unit");

                ma_health_connect_array.add(mCHealthConnDataMaster);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ma_health_connect_array;
    }
}
