/*
 * Loads the app's function menu from a JSON file bundled as a raw resource into a list of entries,
 * each holding its sub-items as CCommon_FunctionListDetail objects. getDataFromJson finds the
 * resource id by name through getResId, reads the whole file into a string and walks a top-level
 * array of entry objects. Optional keys that are missing become empty strings, while a missing
 * theSubItems array or any other exception stops the walk.
 */
package tw.org.renmevik.phonereg.common;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CCommon_FunctionListMaster {
    public String function_id           = "";
    public String function_name         = "";
    /**
     * Set on every entry that getDataFromJson returns; null on an instance built any other way.
     */
    public ArrayList<CCommon_FunctionListDetail> theSubItems;
    public String function_type      = "";
    public String status             = "";
    public String NeedLogon          = "";
    public String function_class      = "";
    public String LogonFirst         = "";
    public String LogonOption        = "";

    /**
     * JsonfunctionFile must match a field of R.raw, which is the resource file name without its
     * extension, e.g. menu_main for res/raw/menu_main.json. A name with no such field gives -1,
     * openRawResource then throws, and the caller gets an empty list.
     */
    public static ArrayList<CCommon_FunctionListMaster> getDataFromJson(Context TheContext,  String JsonfunctionFile){
        ArrayList<CCommon_FunctionListMaster> Functions = new ArrayList<CCommon_FunctionListMaster>();

        try {
            Integer theFileID = 0;
            theFileID = getResId(JsonfunctionFile, R.raw.class);
            String StrJson = CCommonAPI.convertStreamToString(TheContext.getResources().openRawResource(theFileID));
            JSONArray myJson = new JSONArray(StrJson);
            for (int i = 0; i < myJson.length(); i++) {
                //Get all Items
                JSONObject jasonObject = myJson.getJSONObject(i);
                CCommon_FunctionListMaster theFunction = new CCommon_FunctionListMaster();
                theFunction.function_id            = jasonObject.has("function_id")?jasonObject.getString("function_id"):"";
                theFunction.function_name          = jasonObject.has("function_name")?jasonObject.getString("function_name"):"";
                theFunction.function_type       = jasonObject.has("function_type")?jasonObject.getString("function_type"):"";
                theFunction.status              = jasonObject.has("status")?jasonObject.getString("status"):"";
                theFunction.NeedLogon           = jasonObject.has("NeedLogon")?jasonObject.getString("NeedLogon"):"";
                theFunction.function_class      = jasonObject.has("function_class")?jasonObject.getString("function_class"):"";
                theFunction.LogonFirst          = jasonObject.has("LogonFirst")?jasonObject.getString("LogonFirst"):"";
                theFunction.LogonOption         = jasonObject.has("LogonOption")?jasonObject.getString("LogonOption"):"";

                ArrayList<CCommon_FunctionListDetail> theSubItems = new ArrayList<CCommon_FunctionListDetail>();
                // Unlike the other keys, theSubItems is required: getJSONArray throws when it is
                // missing, so if the third entry lacks it the returned list holds only the first
                // two.
                JSONArray tempAry2 = jasonObject.getJSONArray("theSubItems");
                for (int j = 0; j < tempAry2.length(); j++) {
                    //Get all Items
                    JSONObject jasonObjectSubItems = tempAry2.getJSONObject(j);
                    CCommon_FunctionListDetail theSubFunction = new CCommon_FunctionListDetail();

                    theSubFunction.function_id            = jasonObjectSubItems.has("function_id")?jasonObjectSubItems.getString("function_id"):"";
                    theSubFunction.function_name          = jasonObjectSubItems.has("function_name")?jasonObjectSubItems.getString("function_name"):"";
                    theSubFunction.function_type = jasonObjectSubItems.has("function_type") ? jasonObjectSubItems.getString("function_type") : "";
                    theSubFunction.status = jasonObjectSubItems.has("status") ? jasonObjectSubItems.getString("status") : "";
                    theSubFunction.NeedLogon = jasonObjectSubItems.has("NeedLogon") ? jasonObjectSubItems.getString("NeedLogon") : "";
                    theSubFunction.function_class = jasonObjectSubItems.has("function_class") ? jasonObjectSubItems.getString("function_class") : "";
                    theSubFunction.LogonFirst = jasonObjectSubItems.has("LogonFirst") ? jasonObjectSubItems.getString("LogonFirst") : "";
                    theSubFunction.LogonOption = jasonObjectSubItems.has("LogonOption") ? jasonObjectSubItems.getString("LogonOption") : "";
                    theSubItems.add(theSubFunction);
                }
                theFunction.theSubItems = theSubItems;
                Functions.add(theFunction);
            }
        }catch (Exception e){
            // On failure, return the items parsed so far
        }
        return Functions;
    }

    /**
     * Reads a static int field by name through reflection; returns -1 when no such field exists or
     * it cannot be read.
     */
    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
