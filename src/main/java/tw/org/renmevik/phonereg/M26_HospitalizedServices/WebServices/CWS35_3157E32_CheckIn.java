/*
 * Sends a WS35_3157E32 SOAP request carrying six caller values and returns one fieldless object
 * per row of the reply's resultList. doWS35_3157E32 builds the request, posts it over HTTPS to the
 * endpoint chosen by hospital ID, and parses the reply JSON. It reports failure only through the
 * static strErrorID and strErrMsg, which it clears at the start.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSREturn_WS35_3157E32;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3157E32_CheckIn extends CWebServiceBase {

    public static final String strWSCode = "WS026032";
    private static String METHOD_NAME = "WS35_3157E32";

    public String isSuccess = "N";
    public String message = "";

    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    /**
     * pid through pid5 are sent as loc, chtno, dpt, drid, peaddat and bedno. Callers learn the
     * outcome from strErrorID and the list size, since the objects themselves hold nothing.
     */
    public static ArrayList<CWSREturn_WS35_3157E32> doWS35_3157E32(String hospitalID, String pid, String pid1, String pid2, String pid3, String pid4, String pid5) {

        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        ArrayList<CWSREturn_WS35_3157E32> oCWSREturn_WS35_3157E32_list = new ArrayList<CWSREturn_WS35_3157E32>();

        SoapSerializationEnvelope soapEnvelope;
        String strMethodNamespace = "http://tempuri.org/";
        String soapAction = strMethodNamespace + METHOD_NAME;
        CCommonAPI.DLog(METHOD_NAME, soapAction);

        // Reset first, so an empty strErrorID after return means the reply said "Y".
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject oSoapObject = new SoapObject(strMethodNamespace, METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;
        oSoapObject.addProperty("hospitalID", hospitalID);
        oSoapObject.addProperty("language", "");
        oSoapObject.addProperty("loc", pid);
        oSoapObject.addProperty("chtno", pid1);
        oSoapObject.addProperty("dpt", pid2);
        oSoapObject.addProperty("drid", pid3);
        oSoapObject.addProperty("peaddat", pid4);
        oSoapObject.addProperty("bedno", pid5);
        oSoapObject.addProperty("authKey", CMD5.getAuthKey());

        logRequest(oSoapObject);

        soapEnvelope.setOutputSoapObject(oSoapObject);

        // Endpoint comes from the hospital ID; port 443, 30000 ms timeout.
        HttpsTransportSE httpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try {
            doBindCert(httpTransport);
            httpTransport.call(soapAction, soapEnvelope);

            CCommonAPI.DLog(METHOD_NAME, soapEnvelope.bodyIn.toString());

            // A non-SoapObject body fails this cast and is reported by the general catch.
            oSoapObject = (SoapObject) soapEnvelope.bodyIn;

            JSONObject oJsonObject = new JSONObject(oSoapObject.getProperty(0).toString());

            // A missing isSuccess key and a value other than "Y" both count as failure, through
            // different paths.
            if (oJsonObject.getString("isSuccess").equals("Y")) {
                // resultList must be present and hold an array as JSON text; "[]" gives an empty
                // list with no error set.
                String strJson = oJsonObject.getString("resultList");
                JSONArray oJSONArray = new JSONArray(strJson);

                // Example: a resultList of three objects yields a list of size 3, whatever the
                // objects contain.
                for (int i = 0; i < oJSONArray.length(); i++) {
                    JSONObject oJsonObject_medical = oJSONArray.getJSONObject(i);

                    // result entries carry no fields; only one empty entry per row is kept
                    CWSREturn_WS35_3157E32 oCWSREturn_WS35_3157E32 = new CWSREturn_WS35_3157E32();
                    oCWSREturn_WS35_3157E32_list.add(oCWSREturn_WS35_3157E32);
                }

            } else {
                strErrorID = "ErrUser";
                // The server message is formatted with strWSCode by genWSErrMsg.
                strErrMsg = genWSErrMsg(oJsonObject.getString("message"), strWSCode);
            }

        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            strErrorID = "Err03";

            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            // Non-timeout failures get ErrUser, the same ID as a server rejection.
            strErrorID = "ErrUser";
            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        }

        return oCWSREturn_WS35_3157E32_list;
    }
}
