/*
 * Calls the WA01 SOAP operation for a hospital and returns its WA01Result value as a string. It
 * sends hospitalID, language, authKey and site in a SOAP 1.2 envelope with the .NET flag set. The
 * request goes to the domain and file that CWebServiceBase resolves for that hospital, on port
 * 443.
 */
package tw.org.renmevik.phonereg._WebService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWA01 {
    private String METHOD_NAME = "WA01";

    public String WA01(String hospitalID, String language, String SITE, String authKey){
        String jsonString = "";

        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String NAMESPACE = "http://tempuri.org/";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", language);
        request.addProperty("authKey", authKey);
        request.addProperty("site", SITE);
        envelope.setOutputSoapObject(request);

        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), CCallWebServices.TimeOut);
        // A failure here is only printed; the method then falls through to the body check below
        // instead of returning.
        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        String strPropName = "WA01" + "Result";  //    WA01Result
        // After a failed call the body is not a SoapObject, so the method returns an empty string;
        // this class has no error fields to report why.
        if (!(envelope.bodyIn instanceof SoapObject)) return jsonString;
        jsonString = ((SoapObject) envelope.bodyIn).getPrimitivePropertyAsString(strPropName);
        return jsonString;
    }
}
