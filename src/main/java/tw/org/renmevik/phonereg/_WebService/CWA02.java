/*
 * Calls the WA02 SOAP operation with eleven request values and returns its WA02Result as a string.
 * It returns an empty string when the call throws or the body is not a SoapObject. It uses a SOAP
 * 1.2 envelope with the .NET flag set and sends it to the per-hospital domain and file, like the
 * other SOAP callers in this package.
 */
package tw.org.renmevik.phonereg._WebService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWA02 {

    private String METHOD_NAME = "WA02";

    public String WA02(String ORGNID, String hospitalID, String language
            , String ASTNO, String KD, String idType
            , String MRPHOST, String BTELA, String YYYYMMDDHH24MISS
            ,String SITE, String authKey) {

        String NAMESPACE = "http://tempuri.org/";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        // The service matches these property names, so their spelling and case must stay as
        // written; several differ from the Java parameter names, such as ORGNID sent as orgnid.
        request.addProperty("orgnid", ORGNID);
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", language);
        request.addProperty("ASTNO", ASTNO);
        request.addProperty("KD", KD);
        request.addProperty("idType", idType);
        request.addProperty("MRPHOST", MRPHOST);
        request.addProperty("BTELA", BTELA);
        request.addProperty("YYYYMMDDHH24MISS", YYYYMMDDHH24MISS);

        request.addProperty("SITE", SITE);
        request.addProperty("authKey", authKey);

        envelope.setOutputSoapObject(request);

        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), CCallWebServices.TimeOut);
        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            // The SOAP action is the namespace followed by the method name.
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (!(envelope.bodyIn instanceof SoapObject)) return "";
        String strPropName = "WA02" + "Result";
        return ((SoapObject) envelope.bodyIn).getPrimitivePropertyAsString(strPropName);
    }


}
