/*
 * Queries a patient's records through the WSCNSIORECQRY SOAP method and maps each returned row
 * into a CIngestDischarge. doWSCNSIORECQRY builds the request and posts it over HTTPS to the
 * endpoint chosen by hospital ID. It parses the first property of the reply body as JSON, then
 * parses its resultList as a second JSON array. It never throws. Errors go to the static
 * strErrorID and strErrMsg, which each call clears first, and the returned list is then empty.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CIngestDischarge;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWIngestDischargeQry extends CWebServiceBase {

    /**
     * Placed in brackets at the start of every error message this class builds, and passed to
     * genWSErrMsg.
     */
    public static final String strWSCode = "WS026022";
    private static String METHOD_NAME = "WSCNSIORECQRY";

    public String isSuccess = "N";
    public String message = "";

    /**
     * Static, so one call's outcome is visible to every caller until the next call overwrites it.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    /**
     * pid goes to patNumber, pid1 to idNumber, pid2 to idType and pid3 to birthday. An empty list
     * also comes back on failure, so check strErrorID, which is empty only after a "Y" reply.
     */
    public static ArrayList<CIngestDischarge> doWSCNSIORECQRY(String hospitalID, String pid, String pid1, String pid2, String pid3) {

        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        ArrayList<CIngestDischarge> dapDischarge_list = new ArrayList<CIngestDischarge>();

        SoapSerializationEnvelope soapEnvelope;
        String strMethodNamespace = "http://tempuri.org/";
        String soapAction = strMethodNamespace + METHOD_NAME;
        CCommonAPI.DLog(METHOD_NAME, soapAction);

        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject oSoapObject = new SoapObject(strMethodNamespace, METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;
        oSoapObject.addProperty("hospitalID", hospitalID);
        oSoapObject.addProperty("language", "");
        oSoapObject.addProperty("patNumber", pid);
        oSoapObject.addProperty("idNumber", pid1);
        oSoapObject.addProperty("idType", pid2);
        oSoapObject.addProperty("birthday", pid3);

        // A new random UUID is sent as the dummy property on each call, so no two request bodies
        // are identical.
        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();
        oSoapObject.addProperty("dummy", randomUUIDString);
        oSoapObject.addProperty("authKey", CMD5.getAuthKey());

        logRequest(oSoapObject);

        soapEnvelope.setOutputSoapObject(oSoapObject);

        // Port 443 and a 30000 ms timeout; exceeding it raises SocketTimeoutException, reported
        // below as Err03.
        HttpsTransportSE httpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try {
            doBindCert(httpTransport);
            httpTransport.call(soapAction, soapEnvelope);

            CCommonAPI.DLog(METHOD_NAME, soapEnvelope.bodyIn.toString());

            // A reply body that is not a SoapObject makes this cast throw, ending in the general
            // catch.
            oSoapObject = (SoapObject) soapEnvelope.bodyIn;
            // JSON Object
            JSONObject oJsonObject = new JSONObject(oSoapObject.getProperty(0).toString());

            // getString throws if isSuccess is absent, which also lands in the general catch with
            // ErrUser.
            if (oJsonObject.getString("isSuccess").equals("Y")) {
                // resultList arrives as a JSON-encoded string, not a nested array, so it is parsed
                // a second time.
                String strJson = oJsonObject.getString("resultList");
                JSONArray oJSONArray = new JSONArray(strJson);
                for (int i = 0; i < oJSONArray.length(); i++) {
                    JSONObject oJsonObject_medical = oJSONArray.getJSONObject(i);

                    CIngestDischarge oDapDischarge = new CIngestDischarge();
                    // Each key missing from a row becomes "" instead of failing the row; keys not
                    // read here are ignored.
                    oDapDischarge.dat = oJsonObject_medical.has("dat") ? oJsonObject_medical.getString("dat") : "";
                    oDapDischarge.tm = oJsonObject_medical.has("tm") ? oJsonObject_medical.getString("tm") : "";
                    oDapDischarge.in_milk = oJsonObject_medical.has("in_milk") ? oJsonObject_medical.getString("in_milk") : "";
                    oDapDischarge.in_food = oJsonObject_medical.has("in_food") ? oJsonObject_medical.getString("in_food") : "";
                    oDapDischarge.in_water = oJsonObject_medical.has("in_water") ? oJsonObject_medical.getString("in_water") : "";
                    oDapDischarge.out_urine = oJsonObject_medical.has("out_urine") ? oJsonObject_medical.getString("out_urine") : "";
                    oDapDischarge.out_stool = oJsonObject_medical.has("out_stool") ? oJsonObject_medical.getString("out_stool") : "";
                    oDapDischarge.out_uristool = oJsonObject_medical.has("out_uristool") ? oJsonObject_medical.getString("out_uristool") : "";
                    oDapDischarge.out_vomit = oJsonObject_medical.has("out_vomit") ? oJsonObject_medical.getString("out_vomit") : "";
                    oDapDischarge.out_other = oJsonObject_medical.has("out_other") ? oJsonObject_medical.getString("out_other") : "";
                    oDapDischarge.in_drugwater = oJsonObject_medical.has("in_drugwater") ? oJsonObject_medical.getString("in_drugwater") : "";
                    oDapDischarge.out_urineLoss = oJsonObject_medical.has("out_urineLoss") ? oJsonObject_medical.getString("out_urineLoss") : "";
                    oDapDischarge.out_stoolLoss = oJsonObject_medical.has("out_stoolLoss") ? oJsonObject_medical.getString("out_stoolLoss") : "";

                    dapDischarge_list.add(oDapDischarge);
                }
            } else {
                strErrorID = "ErrUser";
                // The server message is passed with strWSCode to genWSErrMsg instead of being
                // stored as received.
                strErrMsg = genWSErrMsg(oJsonObject.getString("message"), strWSCode);
            }

        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            strErrorID = "Err03";

            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            // Uses the same ID as a server rejection, so callers tell the two apart only by the
            // message text.
            strErrorID = "ErrUser";
            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        }

        return dapDischarge_list;
    }
}
