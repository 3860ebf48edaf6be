/*
 * Calls the WS143 SOAP operation for a hospital and returns its result rows as an array of CWS143
 * objects, each holding only NM. The same class serves as both caller and row. The instance getWS
 * is called on carries strErrorID and strErrMsg, which are reset at the start of each call, and
 * the returned elements carry the data. The first property of the response is JSON text whose
 * isSuccess decides the outcome and whose resultList is itself a JSON array stored as a string.
 */
package tw.org.renmevik.phonereg._WebService;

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

public class CWS143 {

    private final String METHOD_NAME = "WS143";
    public String strErrorID;
    public String strErrMsg;
    public String strNotices;
    public String NM = "";

    public CWS143() {
    }

    /**
     *
     * @param HospitalID
     * @param num
     * @return
     */
    public CWS143[] getWS(String HospitalID, String num) {

        CWS143[] awcs143 = new CWS143[0];

        String Url = CCallWebServices.getWebServicesURL(HospitalID);

        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject resultsRequestSOAP;

        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String NAMESPACE = "http://tempuri.org/";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);//120

        envelope.dotNet = true;

        request.addProperty("hospitalID", HospitalID);
        request.addProperty("num", num);
        request.addProperty("authKey", CMD5.getAuthKey());

        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospitalID), 443, CWebServiceBase.getWebServicesFile(HospitalID), CCallWebServices.TimeOut);
        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            CCommonAPI.DLog  ( "WS143", envelope.bodyIn.toString());
            CCommonAPI.DLog  ( "WS143", resultsRequestSOAP.getProperty(0).toString());
            JSONObject jsonObj = new JSONObject(resultsRequestSOAP.getProperty(0).toString());

            CCommonAPI.DLog  ("WS143 isSuccess", jsonObj.getString("isSuccess").toString());
            if (jsonObj.getString("isSuccess").equals("Y")) {
                CCommonAPI.DLog  ( "WS143 resultList", jsonObj.getString("resultList"));

                // resultList is read as a string and parsed a second time, so it must hold JSON
                // array text. Example: a resultList with two objects whose NM values are A and B
                // yields a two-element array with NM A and NM B.
                JSONArray jsonary = new JSONArray(jsonObj.getString("resultList"));
                awcs143 = new CWS143[jsonary.length()];
                CCommonAPI.DLog  ( "WS143 result count", String.valueOf(jsonary.length()));
                for (int i = 0; i < jsonary.length(); i++) {
                    JSONObject jsonChildNode = jsonary.getJSONObject(i);
                    CWS143 calproc = new CWS143();
                    calproc.NM = jsonChildNode.getString("NM");

                    awcs143[i] = calproc;
                }
                return awcs143;
            } else {
                // A refusal from the service: ErrUser, with the whole SOAP body text as the
                // message.
                strErrorID = "ErrUser";
                strErrMsg = resultsRequestSOAP.toString();
                return awcs143;
            }

        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog  ( "WS143", e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog  ( "WS143", e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "System Error\n" + e.toString();
        }

       return awcs143;
    }


}
