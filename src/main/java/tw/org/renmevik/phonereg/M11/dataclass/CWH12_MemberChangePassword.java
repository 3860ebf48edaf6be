/*
 * Sends a member's new password and contact details to the WSH12 SOAP operation and turns the JSON
 * reply into a boolean plus error fields. WSH12 first clears the public result fields and builds a
 * SOAP 1.2 request with an auth key from CMD5. It sends the request over HTTPS on port 443 with a
 * 30000 ms timeout. It then reads the first property of the response body as a JSON object whose
 * isSuccess flag decides the result. Callers read strErrorID and strErrMsg after the call returns.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWH12_MemberChangePassword {
    private String METHOD_NAME = "WSH12";

    /**
     * Every WSH12 call overwrites these result fields, so read them before calling again.
     */
    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";
    public String IdentifyKey = "";

    public boolean WSH12(String strHospitalCode, String strWaitTimeTypeCode,
                         String strPublicKey, String strIdentifyNumber, String strNewPassword, String strEmail, String strTelphone,
                         String strMobilePhone) {


        String strMethodURL;
        strMethodURL = "http://tempuri.org/" + METHOD_NAME;

        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        IdentifyKey = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalCode);
        request.addProperty("language", strWaitTimeTypeCode);
        request.addProperty("authkey", CMD5.getAuthKey());
        // strPublicKey travels as VerifyNumber, and strWaitTimeTypeCode is sent as the language
        // value.
        request.addProperty("VerifyNumber", strPublicKey);
        request.addProperty("IdentifyNumber", strIdentifyNumber);
        request.addProperty("NewPassword", strNewPassword);
        request.addProperty("Email", strEmail);
        request.addProperty("Telphone", strTelphone);
        request.addProperty("Mobilephone", strMobilePhone);

        soapEnvelope.setOutputSoapObject(request);

        HttpsTransportSE httpTranstation = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);

        // Stays true until the service has reported success; a later failure still returns true
        Boolean blnError = true;
        try {
            CWebServiceBase.doBindCert(httpTranstation);
            httpTranstation.call(strMethodURL, soapEnvelope);
            SoapObject request2 = (SoapObject) soapEnvelope.bodyIn;
            CCommonAPI.DLog(METHOD_NAME, request2.toString());

            JSONObject jsObject = new JSONObject(request2.getProperty(0)
                    .toString());
            // Any isSuccess value other than exactly Y is a failure carrying the server's message;
            // a reply lacking isSuccess or message makes getString throw and ends in the Err01
            // branch.
            if (jsObject.getString("isSuccess").equals("Y") == false) {
                strErrorID = "ErrUser";
                strErrMsg = jsObject.getString("message");
                return false;
            }
            blnError = false;
            // On success strErrorID is also ErrUser and strErrMsg holds the server's message, so
            // only the return value tells success from failure.
            strErrorID = "ErrUser";
            strErrMsg = jsObject.getString("message") ;

        } catch (SocketTimeoutException e) {
            // Timeouts get Err03 so callers can tell them from other failures, which become Err01.
            strErrorID = "Err03";
            strErrMsg = "System Error 1\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 2\n" + e.toString();
        }

        if (blnError)
            return false;
        else
            return true;
    }
}
