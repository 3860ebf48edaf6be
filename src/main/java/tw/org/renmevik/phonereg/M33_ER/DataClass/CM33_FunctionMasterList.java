package tw.org.renmevik.phonereg.M33_ER.DataClass;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * One group of the ER menu (raw resource m33_functions). theType is "Item" (open theID / theClass)
 * or "URL" (open theClass in the browser); theSubItems are the group's child rows.
 */
public class CM33_FunctionMasterList {
    public String theID = "";
    public String theDisplay = "";
    public String theType = "";
    public String theClass = "";
    public ArrayList<CM33_FunctionDetailList> theSubItems = new ArrayList<CM33_FunctionDetailList>();

    /**
     * Missing keys become "" (and an empty sub-item list). Parsing stops at the first error and
     * keeps the entries added before it.
     */
    public static ArrayList<CM33_FunctionMasterList> getDataFromJson(Context theContext) {
        ArrayList<CM33_FunctionMasterList> functions = new ArrayList<CM33_FunctionMasterList>();
        try {
            String strJson = CCommonAPI.convertStreamToString(theContext.getResources().openRawResource(R.raw.m33_functions));
            JSONArray myJson = new JSONArray(strJson);
            for (int i = 0; i < myJson.length(); i++) {
                JSONObject obj = myJson.getJSONObject(i);
                CM33_FunctionMasterList theFunction = new CM33_FunctionMasterList();
                theFunction.theID = obj.optString("theID", "");
                theFunction.theDisplay = obj.optString("theDisplay", "");
                theFunction.theType = obj.optString("theType", "");
                theFunction.theClass = obj.optString("theClass", "");
                JSONArray subItems = obj.optJSONArray("theSubItems");
                for (int j = 0; subItems != null && j < subItems.length(); j++) {
                    JSONObject sub = subItems.getJSONObject(j);
                    CM33_FunctionDetailList theSubFunction = new CM33_FunctionDetailList();
                    theSubFunction.theDisplay = sub.optString("theDisplay", "");
                    theSubFunction.theFunctionName = sub.optString("theFunctionName", "");
                    theFunction.theSubItems.add(theSubFunction);
                }
                functions.add(theFunction);
            }
        } catch (Exception e) {
            CCommonAPI.DLog("CM33_FunctionMasterList", e.toString());
        }
        return functions;
    }
}
