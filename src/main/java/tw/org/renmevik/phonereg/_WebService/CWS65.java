/*
 * Asks the WS65 SOAP operation about an IdNo, DeviceId and Kd and returns the HaveDt value from
 * its JSON reply. It uses a SOAP 1.1 envelope with the .NET flag set, and the endpoint is looked
 * up with an empty hospital ID. The first property of the response is parsed as JSON. strErrorID
 * and strErrMsg are reset on each call and are filled only on the failure paths.
 */
package tw.org.renmevik.phonereg._WebService;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS65 {
    private final String METHOD_NAME = "WS65";
    public String strErrorID = "";
    public String strErrMsg = "";

    /**
     * Returns the service's HaveDt string when IsSuccess is Y, and an empty string otherwise. An
     * empty result with a set strErrorID marks a failure: ErrUser with the service's message,
     * Err03 for a timeout, or Err01 for any other exception.
     */
    public String getWS65(String IdNo, String DeviceId, String Kd) {
        CCommonAPI.DLog  ( "WS65", "---Start---");

        strErrorID = "";
        strErrMsg = "";
        String HaveDt = "";
        SoapObject resultsRequestSOAP;


        String NAMESPACE = "http://tempuri.org/";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;


        request.addProperty("authKey", CMD5.getAuthKey());
        request.addProperty("IdNo", IdNo);
        request.addProperty("DeviceId", DeviceId);
        request.addProperty("Kd", Kd);

        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), CCallWebServices.TimeOut);

        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

            resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            JSONObject jsonObj = new JSONObject(resultsRequestSOAP.getProperty(0).toString());

            CCommonAPI.DLog( "resultsRequestSOAP", resultsRequestSOAP.toString());

            // The key read here is IsSuccess with a capital I; a reply that lacks it throws and is
            // reported as Err01.
            if (jsonObj.getString("IsSuccess").equals("Y")) {
                HaveDt = jsonObj.getString("HaveDt");
            } else {
                strErrorID = "ErrUser";
                strErrMsg = jsonObj.getString("message");
            }

        } catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }


        return HaveDt;
    }
}
