/*
 * Pairs a display Text with a Value and loads a fixed list of them from a JSON array bundled as a
 * raw resource, not from a web service.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CWSNA02Return_Data {
    public String Text;
    public String Value;

    public CWSNA02Return_Data(){
        Text = "";
        Value = "";

    }
    /**
     * Any code that renders the object through toString shows only Text, never Value.
     */
    @Override
    public String toString(){
        return Text;
    }

    /**
     * Needs the app context from CgmhActivity. Each array element becomes one entry, and a missing
     * Text or Value key stays "". A JSONException is only printed, so the list holds the entries
     * parsed before it, or is empty if the whole text fails to parse.
     */
    public static ArrayList<CWSNA02Return_Data> getWSNA02Dept() {
        ArrayList<CWSNA02Return_Data> oWSNA02Return_data_list = new ArrayList<CWSNA02Return_Data>();


        String strJson = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.m26_take_care_apply_dept));
        CCommonAPI.DLog("WSNA02Dept Json", strJson);
        JSONArray oJSONArray;
        JSONObject oJsonObject;
        try {
            oJSONArray = new JSONArray(strJson);

            CCommonAPI.DLog("array_count", String.valueOf(oJSONArray.length()));
            for (int i = 0; i< oJSONArray.length(); i++){
                CWSNA02Return_Data oWSNA02Return_data = new CWSNA02Return_Data();
                oJsonObject = oJSONArray.getJSONObject(i);
                if(oJsonObject.has("Text")){
                    oWSNA02Return_data.Text = oJsonObject.getString("Text");
                }
                if(oJsonObject.has("Value")){
                    oWSNA02Return_data.Value = oJsonObject.getString("Value");
                }
                oWSNA02Return_data_list.add(oWSNA02Return_data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oWSNA02Return_data_list;
    }
}
