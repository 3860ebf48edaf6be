/*
 * Loads ID-type entries from the raw JSON resource the_id_types, which is a JSON array of objects,
 * each holding the strings id_type, id_type_name and id_type_phy. Both loaders read the resource
 * through CCommonAPI.steam2string, using the context from CgmhActivity.getContext(). One returns
 * an array and the other an ArrayList; they differ in how they handle missing keys.
 */
package tw.org.renmevik.phonereg._common_ys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;

public class CIdTypes {
    public String id_type = "";
    public String id_type_name = "";
    public String id_type_phy = "";

    /**
     * Every object must carry all three keys. A JSONException stops the loop and leaves any slots
     * not yet filled as null, and a file that does not parse as an array gives an empty array.
     */
    public static CIdTypes[] getIdTypeFromJsonFile() {
        String jsonStr = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.the_id_types));
        CCommonAPI.DLog("hospitals Json", jsonStr);

        CIdTypes[] idtypes = new CIdTypes[0];
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            CCommonAPI.DLog("array_count", String.valueOf(jsonArray.length()));
            idtypes = new CIdTypes[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                CIdTypes idtype = new CIdTypes();
                JSONObject job = jsonArray.getJSONObject(i);

                idtype.id_type = job.getString("id_type");
                idtype.id_type_name = job.getString("id_type_name");
                idtype.id_type_phy = job.getString("id_type_phy");


                idtypes[i] = idtype;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idtypes;
    }


    //return arraylist
    public static ArrayList<CIdTypes> getIdTypeAryLstFromJsonFile() {

        CCommonAPI.DLog("Start","getIdTypeAryLstFromJsonFile");

        String jsonStr = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.the_id_types));
        CCommonAPI.DLog("ID Json", jsonStr);

        ArrayList<CIdTypes> idtypes = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            CCommonAPI.DLog("id_array_count", String.valueOf(jsonArray.length()));
            for (int i = 0; i < jsonArray.length(); i++) {
                CIdTypes idtype = new CIdTypes();
                JSONObject job = jsonArray.getJSONObject(i);

                // A missing key becomes "" instead of throwing. If an element is not an object,
                // the exception ends parsing and the entries added so far are returned.
                idtype.id_type = !job.has("id_type") ? "" : job.getString("id_type");
                idtype.id_type_name = !job.has("id_type_name") ? "" : job.getString("id_type_name");
                idtype.id_type_phy = !job.has("id_type_phy") ? "" : job.getString("id_type_phy");

                idtypes.add(idtype);
            }

        } catch (JSONException e) {
            CCommonAPI.DLog("[Err]CIdTypes",e.toString());
        }
        return idtypes;
    }
}
