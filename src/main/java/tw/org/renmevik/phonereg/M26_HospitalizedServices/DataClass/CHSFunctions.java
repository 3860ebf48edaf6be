/*
 * Builds the list of service entries from the raw JSON resource R.raw.hospitalized_services.
 * getFunctions parses that JSON array into objects and keeps only entries whose status is "ACT".
 * getSelectedFunction re-reads and re-parses the whole resource on every call, then returns the
 * first entry whose service_id matches, or null when none does.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CHSFunctions {

    public String service_id = "";
    public String service_name = "";
    public String status = "";
    public String NeedLogon = "";
    public String ServiceClass = "";
    /**
     * getFunctions overwrites this default with the JSON value, so the "N" applies only to
     * instances built some other way.
     */
    public String LogonFirst = "N";
    //------------------------------
    public static CHSFunctions getSelectedFunction(Context con, String serviceID) {
        CHSFunctions rv = null;
        ArrayList<CHSFunctions> alyFuncs = getFunctions(con);
        CHSFunctions theFunc = null;
        // Linear scan over the filtered list, so an inactive service_id returns null exactly like
        // an unknown one.
        for (int n = 0; n < alyFuncs.size(); n++) {
            theFunc = alyFuncs.get(n);
            if (theFunc.service_id.equals(serviceID)) {
                rv = theFunc;
                break;
            }
        }
        return rv;
    }

    public static ArrayList<CHSFunctions> getFunctions(Context con) {
        ArrayList<CHSFunctions> rv = new ArrayList<CHSFunctions>();
        String strJSON = CCommonAPI.getJsonStr(con, R.raw.hospitalized_services);
        JSONArray ayJsonServices = null;
        try {
            ayJsonServices = new JSONArray(strJSON);
            CCommonAPI.DLog("array_count", String.valueOf(ayJsonServices.length()));
        } catch (JSONException e) {}
        for (int n = 0; n < ayJsonServices.length(); n++) {
            try {
                JSONObject r = ayJsonServices.getJSONObject(n);
                CHSFunctions a = new CHSFunctions();
                // getString throws JSONException when any of the six keys is missing; the catch
                // below prints the trace and skips that entry only.
                a.service_id = r.getString("service_id");
                a.service_name = r.getString("service_name");
                a.status = r.getString("status");
                a.NeedLogon = r.getString("NeedLogon");
                a.ServiceClass = r.getString("ServiceClass");
                a.LogonFirst = r.getString("LogonFirst");
                // The status check runs after all fields are read, so a non-ACT entry is dropped
                // only if it parsed fully; for example, status "TEST" is skipped.
                if (!a.status.equals("ACT")) continue;//僅允許正式運行
                rv.add(a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rv;
    }
}
