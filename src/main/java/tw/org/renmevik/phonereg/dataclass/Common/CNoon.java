/*
 * Loads entries from the bundled noon raw JSON resource and resolves a noon_id to its entry or its
 * name. getNoonNameFromID calls getNoonFromID, which calls getNoonFromJsonFile, so each name
 * lookup re-parses the whole resource.
 */
package tw.org.renmevik.phonereg.dataclass.Common;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CNoon {

    /**
     * Each field stays an empty string when its key is missing from the entry.
     */
    public String noon_id = "";
    public String noon_type = "";
    public String noon_name = "";
    public String noon_4_reg = "";

    /**
     * Parse failures are printed and swallowed, and the list then holds only the entries built
     * before the failing element.
     */
    public static ArrayList<CNoon> getNoonFromJsonFile(Context in_context)
    {
        InputStream is = in_context.getResources().openRawResource(R.raw.noon);
        String id_json = CCommonAPI.steam2string(is);

        ArrayList<CNoon> ma_Noon_array = new ArrayList<CNoon>();

        try {
            JSONArray id_array = new JSONArray(id_json);
            CCommonAPI.DLog("id_array_count", String.valueOf(id_array.length()));
            for (int i=0; i<id_array.length(); i++) {
                CNoon ma = new CNoon();

                JSONObject job = id_array.getJSONObject(i);
                if (job.has("noon_id"))
                    ma.noon_id = job.getString("noon_id");
                if (job.has("noon_type"))
                    ma.noon_type = job.getString("noon_type");
                if (job.has("noon_name"))
                    ma.noon_name = job.getString("noon_name");
                if (job.has("noon_4_reg"))
                    ma.noon_4_reg = job.getString("noon_4_reg");

                ma_Noon_array.add(ma);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ma_Noon_array;
    }

    /**
     * An empty list makes get(0) throw IndexOutOfBoundsException. Otherwise the first entry with
     * an equal noon_id wins, and a null or unlisted id yields the first entry, whose name the log
     * line then shows.
     */
    public static CNoon getNoonFromID(Context in_context, String in_noon_id)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());

        ArrayList<CNoon> ma_Noon_array = getNoonFromJsonFile(in_context);

        // falls back to the first entry when no id matches
        CNoon ret_ma = ma_Noon_array.get(0);


        for (int i=0; i<ma_Noon_array.size(); i++) {
            CNoon ma = ma_Noon_array.get(i);
            if ( ma.noon_id.equals(in_noon_id) ){
                ret_ma = ma;
                break;
            }
        }

        CCommonAPI.DLog("NoonName","["+ in_noon_id +"]["+ ret_ma.noon_name +"]");
        return ret_ma;
    }

    /**
     * Returns the matched entry's noon_name, or the first entry's name for an unknown id, since
     * getNoonFromID returns an entry whenever the list is non-empty. The result is an empty string
     * when that entry lacks noon_name.
     */
    public static String getNoonNameFromID(Context in_context, String in_noon_id)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("noon_id", in_noon_id);

        CNoon noon = getNoonFromID(in_context, in_noon_id);

        return noon.noon_name;

    }
}
