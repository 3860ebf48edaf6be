/*
 * Asks the WS35 web service whether a hospital offers payment lookup and whether the given patient
 * has payable data. The constructor fills the inherited request from a PayableDataExistsRequest
 * plus an auth key. query() sends it, and parse() sets payFunction and payableData or message,
 * then calls response().
 */
package tw.org.renmevik.phonereg.myfamily.ws;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.util.model.WebService;

public class PayableDataExists extends WebService {
    public boolean payFunction = false;  //此院區是否開放就醫繳費查詢
    /**
     * Becomes true only when the first result entry has payableData equal to "Y"; it stays false
     * on any failure.
     */
    public boolean payableData = false;

    public PayableDataExists(Context context, PayableDataExistsRequest param, Handler handler) {  //WS35
        super(context, "WS35", handler);

        request.addProperty("hospitalID", param.getHospitalID());
        request.addProperty("idNumber", param.getIdNumber());
        request.addProperty("birthday", param.getBirthday());
        request.addProperty("authKey", CMD5.getAuthKey());
    }

    public void query() {
        super.queryWebService(CWebServiceBase.getWebServicesURL(null));
    }

    @Override
    protected void parse(SoapObject soapObject) {

        try {
            // The reply's first property holds JSON text; malformed text ends up in the catch
            // below.
            JSONObject responseJson = new JSONObject(soapObject.getProperty(0).toString());

            if (responseJson.getString("isSuccess").equals("Y")) {
                // Only the first element of resultList is read, and an empty array throws
                // JSONException.
                JSONObject result = new JSONArray(responseJson.getString("resultList")).getJSONObject(0);

                if (result.get("payFunction").equals("Y")) {
                    payFunction = true;
                }
                if (result.get("payableData").equals("Y")) {
                    payableData = true;
                }
            } else {
                message = responseJson.getString("message");
            }
        } catch (JSONException ex) {
            message = context.getString(R.string.parse_exception);
            ex.printStackTrace();
        }
        // Runs after success and failure alike, so the caller hears back either way.
        super.response();
    }
}
