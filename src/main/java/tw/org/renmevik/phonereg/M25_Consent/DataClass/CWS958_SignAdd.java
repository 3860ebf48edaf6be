/*
 * Queries the WS958 SOAP method with a chart number and a document ID, and returns the Result
 * value from the first row of the JSON reply. It always calls the web-service host and path chosen
 * for hospital ID "3". Every failure collapses to "N": a timeout, another exception, isSuccess
 * other than "Y", an empty list, or a missing Result. The static error fields are cleared but
 * never filled here, so callers cannot tell these cases apart.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS958_SignAdd {
    public static String METHOD_NAME = "WS958";
    public static final String strWSCode = "WS025001";
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    public static String qryCWS958(String strCHTNO, String strDOCID) {
        final String strFunctionName = (new Object() {
        }.getClass().getName())
                + "." + new Object() {
                }.getClass().getEnclosingMethod().getName();
        CCommonAPI.DLog("--Start--", strFunctionName);

        CWebServiceBase.getWebServicesURL("3");

        final String NAMESPACE = "http://tempuri.org/";
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);

        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        // Property names here are upper case (CHTNO, DOCID); the request carries no hospitalID or
        // language parameter.
        request.addProperty("CHTNO", strCHTNO);
        request.addProperty("DOCID", strDOCID);
        String strAuthMD5 = CMD5.getAuthKey();
        request.addProperty("authKey", strAuthMD5);

        CCommonAPI.logRequest(request);

        envelope.setOutputSoapObject(request);
        // Port 443 and a 30000 ms timeout, as in the other SOAP callers.
        HttpsTransportSE httpsTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain("3"), 443,
                CWebServiceBase.getWebServicesFile("3"), 30000);

        try {
            CWebServiceBase.doBindCert(httpsTransport);
            httpsTransport.call(SOAP_ACTION, envelope);
            CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
            SoapObject so = (SoapObject) envelope.bodyIn;

            JSONObject JSONTmpRoot = new JSONObject(so.getProperty(0).toString());
            String strIsSuccess = JSONTmpRoot.getString("isSuccess");

            if (strIsSuccess.equals("Y")) {
                String strArray = JSONTmpRoot.getString("resultList");
                JSONArray JSONTmpResultRows = new JSONArray(strArray);

                JSONObject JSONTmpResultRow = null;
                if (JSONTmpResultRows.length() > 0) {
                    JSONTmpResultRow = JSONTmpResultRows.getJSONObject(0);

                    // Returns the service's text as given; a reply whose Result is itself "N"
                    // looks the same as a failure.
                    if (JSONTmpResultRow.has("Result")) {
                        return JSONTmpResultRow.getString("Result");
                    }
                }
            }
        } catch (SocketTimeoutException te) {
            // Failures are only logged; no error code is recorded.
            CCommonAPI.DLog("SocketTimeoutException[1]", te.toString());
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
        }
        // Reached on every path except a found Result.
        return "N";
    }
}
