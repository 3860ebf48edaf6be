/*
 * Submits a verification number, with the mobile phone and email it belongs to, through the WSH11
 * SOAP operation and reports whether the service accepted it. WSH11 returns the string "Y" only
 * when the response JSON has isSuccess Y. Otherwise it returns "N", with strErrorID and strErrMsg
 * describing the failure.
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

public class CWSH11_Verification {
    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";
    public String isExist = "";
    public String IdentifyKey = "";

    private final String METHOD_NAME = "WSH11";

    /**
     * The result is a string, not a boolean, so callers compare it with "Y". The phone goes out as
     * Mobilephone with a lower-case p.
     */
    public String WSH11(String hospitalID, String language, String verification, String MobilePhone, String Email) {
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        isExist = "";
        IdentifyKey = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("authkey", CMD5.getAuthKey());
        request.addProperty("language", language);
        request.addProperty("VerifyNumber", verification);
        request.addProperty("Mobilephone", MobilePhone);
        request.addProperty("Email", Email);
        CCommonAPI.DLog("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
                CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);
        try {
            CCommonAPI.DLog(METHOD_NAME, "TRY");
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog(METHOD_NAME, response.toString());
            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString());
            if (jsonObj.getString("isSuccess").equals("Y")) {
                // Returning from inside the try skips the fallback below, so "N" is returned only
                // after one of the three error codes was set.
                return "Y";
            } else {
                strErrorID = "ErrUser";
                // The raw service message, with no prefix or formatting.
                strErrMsg = jsonObj.getString("message");
            }
        } catch (SocketTimeoutException e) {
            // Timeouts get Err03 and any other exception gets Err01, the same split as
            // registration.
            strErrorID = "Err03";  //timeout
            strErrMsg = "System Error 1\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 2\n" + e.toString();
        }

        return "N";
    }
}
