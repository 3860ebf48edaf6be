/*
 * Builds the main menu's function list from a JSON array bundled as a raw resource, making one
 * CFunctions per array element, and returns the list sorted by sequence. For each element,
 * default_seq is replaced by an int saved in the USERDATA preferences under that element's
 * function_id when one exists, so a stored order takes precedence over the bundled one.
 */
package tw.org.renmevik.phonereg.M999_MainMenu.DataClass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CFunctions {
    public String function_id = "";
    public String function_name = "";
    public String button_backgound = "";
    public String button_backgound_clicked = "";
    public String icon = "";
    /**
     * Sort key for the menu; 999 stays only on an object that is never filled from JSON, because
     * every parsed element overwrites it.
     */
    public int default_seq = 999;
    public String isURL = "N";
    public String URL = "";
    public String theClass = "";

    /**
     * Reads the whole resource into one string before parsing, so a malformed file makes the
     * JSONArray constructor throw and the method returns an empty list.
     */
    public static ArrayList<CFunctions> getFunctionsAry(Context mc1) {
        String TAG = new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", TAG);
        String jsonString_function_list;
        int CountOfFunctions;
        ArrayList<CFunctions> alFunctions;
        CFunctions functions;

        jsonString_function_list = CCommonAPI.steam2string(mc1.getResources().openRawResource(R.raw.function_list));
        alFunctions = new ArrayList<CFunctions>();
        try {
            JSONArray jsony = new JSONArray(jsonString_function_list);
            SharedPreferences scPre = mc1.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
            // A missing key or a wrongly typed value in any element throws JSONException and ends
            // the loop; elements read before it stay in the list and are still sorted below.
            for (CountOfFunctions = 0; CountOfFunctions < jsony.length(); CountOfFunctions++) {
                JSONObject jsonObject = jsony.getJSONObject(CountOfFunctions);
                functions = new CFunctions();
                functions.function_id = jsonObject.getString("function_id");
                functions.function_name = jsonObject.getString("function_name");
                functions.button_backgound = jsonObject.getString("button_backgound");
                functions.button_backgound_clicked = jsonObject.getString("button_backgound_clicked");
                functions.icon = jsonObject.getString("icon");
                functions.isURL = jsonObject.getString("isURL");
                functions.URL = jsonObject.getString("URL");
                functions.theClass = jsonObject.getString("theClass");
                // a user-saved order overrides the default sequence
                functions.default_seq = scPre.getInt(jsonObject.getString("function_id"), jsonObject.getInt("default_seq"));
                alFunctions.add(functions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ascending by sequence, and ArrayList.sort is stable, so entries with equal sequence keep
        // their file order. Example: a stored 3 for one function, a stored 1 for another and a
        // bundled 2 for a third give the order 1, 2, 3.
        alFunctions.sort(Comparator.comparing(p -> p.default_seq));
        // Debug trace of the final order only; it does not change the list.
        for (CountOfFunctions = 0; CountOfFunctions < alFunctions.size(); CountOfFunctions++) {
            CCommonAPI.DLog("alFunctions", alFunctions.get(CountOfFunctions).function_name);
        }
        return alFunctions;
    }
}
