/*
 * Sends IdNo, DeviceId, Kd and Score to the WS64 SOAP operation and reports whether the service
 * accepted them. The envelope is SOAP 1.1 with the .NET flag set, and the endpoint's domain and
 * file are looked up from CWebServiceBase with an empty hospital ID. The first property of the
 * response is parsed as JSON, and its isSuccess field decides the result. The error fields are
 * reset on each call and explain a false result.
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

public class CWS64 {
    private final String METHOD_NAME = "WS64";
    public String strErrorID = "";
    public String strErrMsg = "";


    /**
     * Returns true only when isSuccess equals Y. Any other value gives false, with ErrUser and the
     * service's message text. Any exception gives false, with Err03 for a timeout or Err01 for
     * anything else.
     */
    public Boolean getWS64( String IdNo, String DeviceId, String Kd, String Score) {
        CCommonAPI.DLog  ( "WS64", "---Start---");

        strErrorID = "";
        strErrMsg = "";
        Boolean success = false;

        SoapObject resultsRequestSOAP;

        String NAMESPACE = "http://tempuri.org/";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;




        request.addProperty("IdNo", IdNo);
        request.addProperty("DeviceId", DeviceId);
        request.addProperty("Kd", Kd);
        request.addProperty("Score", Score);
        request.addProperty("authKey", CMD5.getAuthKey());

        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), CCallWebServices.TimeOut);

        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            resultsRequestSOAP = (SoapObject) envelope.bodyIn;


            // A body that is not a SoapObject, or a first property that is not JSON, ends in the
            // Err01 branch.
            JSONObject jsonObj = new JSONObject(resultsRequestSOAP.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", resultsRequestSOAP.toString());
            if (jsonObj.getString("isSuccess").equals("Y")) {
                success = true;

            } else {
                strErrorID = "ErrUser";
                // A reply without a message field throws here and is reported as Err01 rather than
                // ErrUser.
                strErrMsg = jsonObj.getString("message");
            }

        } catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return success;
    }
}
