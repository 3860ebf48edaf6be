/*
 * Fetches a department's navigation string for a hospital by reading a JSON reply through
 * URL.openStream, and returns the navigate field of the first resultList entry. getPOI returns ""
 * when the request, the parsing or the isSuccess check fails, and it never sets the static error
 * fields.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CWSOPI {
    public static String strErrorID;
    public static String strErrMsg;
    public static String strNotices;


    // Reads the navigation info of a department from the routing map API
    public static String getPOI(String hospitalID, String locNo) {
        // Lines are appended without separators; JSON parsing tolerates this because line breaks
        // between tokens are only whitespace.
        StringBuilder s = new StringBuilder();
        URL url = null;
        JSONObject obj;
        String httpUrl = "https://maps.hospital.example/api/routingmaps/Getmap?hospitalId=" + hospitalID + "&depId=" + locNo;
        try {
            url = new URL(httpUrl);
            BufferedReader bf = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                String line = bf.readLine();
                while (line != null) {
                    CCommonAPI.DLog("HTTP",line);
                    s.append(line);
                    line = bf.readLine();
                }
            } finally {
                bf.close();
            }

            // A reply that is not a JSON object, or one without isSuccess, throws JSONException,
            // and the method then returns "".
            obj = new JSONObject(s.toString());
            if (obj.getString("isSuccess").equals("Y")) {
                String a = obj.getString("resultList");
                JSONArray arr = new JSONArray(a);
                // Only the first entry is used; an empty list makes getJSONObject(0) throw
                // JSONException, which is caught and leads to "".
                return arr.getJSONObject(0).getString("navigate");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when isSuccess is anything other than "Y", and after any of the three caught
        // exceptions.
        return "";

    }
}
