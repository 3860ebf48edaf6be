/*
 * Asks the WSH14 SOAP operation to reset a member's password for a given ID number and email.
 * WSH14 sends both with hospital, language and a CMD5 auth key. It returns true only when the
 * response JSON has isSuccess Y; otherwise it returns false with strErrorID and strErrMsg set.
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

public class CWSH14_ResetPassword {
    private final String METHOD_NAME = "WSH14";
    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";
    public String isExist = "";
    public String IdentifyKey = "";

    /**
     * Only a success flag comes back, because no field of the response other than isSuccess and
     * message is read.
     */
    public boolean WSH14(String hospitalID, String language, String s_IdentifyNumber, String s_email)
    {
        strErrorID = "";
        strErrMsg  = "";
        strNotices = "";
        isExist = "";
        IdentifyKey = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("authkey", CMD5.getAuthKey());
        request.addProperty("language", language);
        request.addProperty("IdentifyNumber", s_IdentifyNumber);
        request.addProperty("Email", s_email);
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
            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString() );
            if (jsonObj.getString("isSuccess").equals("Y")) {
                // Returning from inside the try skips the fallback below, so false is returned
                // only after an error code was set.
                return true;

            }
            else {
                strErrorID = "ErrUser";
                // The [H] prefix, as in WS63, separates service messages from the System Error
                // texts of the catch blocks.
                strErrMsg  = "[H]" + jsonObj.getString("message");
            }
        }
        catch (SocketTimeoutException e) {
            // A timeout gets Err03 and any other exception, such as a missing isSuccess key, gets
            // Err01.
            strErrorID = "Err03";  //timeout
            strErrMsg  = "System Error 1\n" + e.toString();
        }
        catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg =  "System Error 2\n" + e.toString();
        }

        return false;
    }
}
