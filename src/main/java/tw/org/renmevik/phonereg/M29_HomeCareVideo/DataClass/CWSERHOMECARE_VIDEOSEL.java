/*
 * Asks the home-care video link service over SOAP for the patient's meeting links and returns them
 * as a list. getURL sends the hospital, patient and identity fields with a new auth key and parses
 * the JSON text held in the reply's first property. It leaves the result state in the inherited
 * static strErrorID and strErrMsg, which are cleared on entry.
 */
package tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * 居家照護視訊-視訊連結查詢 (WSERHOMECARE_VIDEOSEL)
 */
public class CWSERHOMECARE_VIDEOSEL extends CWebServiceBase {

    /**
     * The error-message builders put this code into the text shown, so a failure can be traced to
     * this service.
     */
    public static final String strWSCode = "WS029002";

    private static String METHOD_NAME = "WSERHOMECARE_VIDEOSEL";

    /**
     * Never null. strErrMsg is "" on success; otherwise it holds the message to show.
     */
    public static ArrayList<CWSERHOMECARE_VIDEOSEL_Return> getURL(String hospitalID, String patNumber, String idNumber, String idType, String birthday) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        String strAuthKey = CMD5.getAuthKey();

        strErrorID = "";
        strErrMsg = "";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String sURL = getWebServicesURL("");

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("patNumber", patNumber);
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("birthday", birthday);
        request.addProperty("authKey", strAuthKey);

        ArrayList<CWSERHOMECARE_VIDEOSEL_Return> _ArrayList = new ArrayList<CWSERHOMECARE_VIDEOSEL_Return>();
        JSONObject json;

        try {
            SoapObject response = doWebServces(sURL, SOAP_ACTION, request);
            String strJson = response.getProperty(0).toString();
            CCommonAPI.DLog("Json", strJson);
            json = new JSONObject(strJson);
        } catch (Exception se) {
            strErrorID = "Err01";
            strErrMsg = genWSSysErrMsg(se.toString(), strWSCode);
            return _ArrayList;
        }

        try {
            // Only "Y" counts as success; anything else sets ErrUser with the message the service
            // sent.
            if (json.getString("isSuccess").equals("Y")) {
                // resultList is read as text and parsed a second time into an array.
                JSONArray res = new JSONArray(json.getString("resultList"));
                for (int i = 0; i < res.length(); i++) {
                    JSONObject jsonObj = res.getJSONObject(i);
                    CWSERHOMECARE_VIDEOSEL_Return item = new CWSERHOMECARE_VIDEOSEL_Return();
                    // A row lacking meetingUrl keeps the empty string but still takes a place in
                    // the list.
                    if (jsonObj.has("meetingUrl")) {
                        item.meetingUrl = jsonObj.getString("meetingUrl");
                    }
                    _ArrayList.add(item);
                }
            } else {
                strErrorID = "ErrUser";
                strErrMsg = genWSErrMsg(json.getString("message"), strWSCode);
            }
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
        }
        return _ArrayList;
    }
}
