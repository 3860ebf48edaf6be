/*
 * Loads login options from the bundled login_oprions raw JSON resource and picks one by
 * LoginFunctionID. The lookup parses the resource again on each call and falls back to the first
 * option, so it relies on the file holding at least one entry.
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

public class CLoginOption {
    /**
     * All fields default to an empty string except GetPationNum1st, which defaults to "N". A field
     * keeps its default when the element lacks that key.
     */
    public String LoginFunctionID = "";
    public String LoginTitle = "";
    public String ShowFamily = "";
    public String ShowNewFamily = "";
    public String ShowConsentHelp = "";
    public String ShowAuthCode = "";
    public String ServiceClass = "";
    public String GetPationNum1st = "N";
    public String JsonfunctionFile = "";

    /**
     * Builds one option per array element, in file order. A JSONException, raised when the text is
     * not a JSON array or an element is not an object, is printed and swallowed. The list then
     * holds only the options built before it, possibly none.
     */
    public static ArrayList<CLoginOption> getLoginOptionsArrayListFromJsonFile(Context in_context) {
        InputStream is = in_context.getResources().openRawResource(R.raw.login_oprions);
        String id_json = CCommonAPI.steam2string(is);
        CCommonAPI.DLog("ID Json",id_json);

        ArrayList<CLoginOption> ma_regfunctionlist = new ArrayList<CLoginOption>();

        try {
            JSONArray id_array = new JSONArray(id_json);
            CCommonAPI.DLog("id_array_count", String.valueOf(id_array.length()));
            for (int i=0; i<id_array.length(); i++) {
                CLoginOption ma = new CLoginOption();

                JSONObject job = id_array.getJSONObject(i);
                if ( job.has("LoginFunctionID") )
                    ma.LoginFunctionID = job.getString("LoginFunctionID");
                if ( job.has("LoginTitle") )
                    ma.LoginTitle = job.getString("LoginTitle");
                if ( job.has("ShowFamily") )
                    ma.ShowFamily = job.getString("ShowFamily");
                if ( job.has("ShowNewFamily") )
                    ma.ShowNewFamily = job.getString("ShowNewFamily");
                if ( job.has("ShowConsentHelp") )
                    ma.ShowConsentHelp = job.getString("ShowConsentHelp");
                if ( job.has("ShowAuthCode") )
                    ma.ShowAuthCode = job.getString("ShowAuthCode");
                if ( job.has("ServiceClass") )
                    ma.ServiceClass = job.getString("ServiceClass");
                if ( job.has("GetPationNum1st") )
                    ma.GetPationNum1st = job.getString("GetPationNum1st");
                if ( job.has("JsonfunctionFile") )
                    ma.JsonfunctionFile = job.getString("JsonfunctionFile");

                ma_regfunctionlist.add(ma);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ma_regfunctionlist;
    }

    /**
     * Takes the first option whose LoginFunctionID is equal and stops there, so with duplicate ids
     * the earliest wins. A null or unlisted id matches nothing and yields the first option. An
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public static CLoginOption getLoginOptionFromID(Context in_context, String in_LoginFunctionID)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("LoginFunctionID",in_LoginFunctionID);

        ArrayList<CLoginOption> ma_regfunctionlist = getLoginOptionsArrayListFromJsonFile(in_context);
        // falls back to the first option when no id matches
        CLoginOption ret_ma = ma_regfunctionlist.get(0);
        for (int i=0; i<ma_regfunctionlist.size(); i++) {
            CLoginOption ma = ma_regfunctionlist.get(i);
            CCommonAPI.DLog("LoginFunctionID",ma.LoginFunctionID);
            if ( ma.LoginFunctionID.equals(in_LoginFunctionID) ){
                ret_ma = ma;
                break;
            }
        }

        return ret_ma;
    }
}
