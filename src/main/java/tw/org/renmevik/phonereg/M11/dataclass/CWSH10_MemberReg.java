/*
 * Registers a new member through the WSH10N SOAP operation and returns the stored record as a
 * CMemberRegister. WSH10 sends account, password, email, ID number and kind, mobile phone, birth
 * date, name and sex. These go with hospital, language and a CMD5 auth key, and the first response
 * property is then parsed as JSON. On success the first resultList entry fills the result. On any
 * failure null is returned, and strErrorID and strErrMsg explain why.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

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

public class CWSH10_MemberReg {
    /**
     * Err01 means an empty list or a non-timeout exception, Err03 a timeout, and ErrUser a failure
     * reported by the service.
     */
    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";
    public String isExist = "";
    public String IdentifyKey = "";

    private final String METHOD_NAME = "WSH10N";

    /**
     * All eleven inputs are sent as string properties unchanged, though some request names differ
     * from the Java names; for example, UserID goes out as Account.
     */
    public CMemberRegister WSH10(String hospitalID, String language, String UserID, String Password, String Email, String IdentifyNumber, String MobilePhone,
                                 String IdKd, String BrnDat, String Cnm, String Sex)
    {
        // All five public fields are cleared so that a reused instance reports only this call's
        // outcome.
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
        request.addProperty("Account", UserID);
        request.addProperty("Password", Password);
        request.addProperty("Email", Email);
        request.addProperty("IdentifyNumber", IdentifyNumber);
        request.addProperty("MobilePhone", MobilePhone);
        request.addProperty("IdKd", IdKd);
        request.addProperty("BrnDat", BrnDat);
        request.addProperty("Cnm", Cnm);
        request.addProperty("Sex", Sex);
        CCommonAPI.logRequest(request);
        CCommonAPI.DLog("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
                CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);
        CMemberRegister tmpData = null;
        try {
            CCommonAPI.DLog("WSH10N", "TRY");
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
            CCommonAPI.DLog("bodyIn", envelope.bodyIn.toString());
            SoapObject response = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog("WSH10N", response.toString());
            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString() );
            CCommonAPI.DLog("return", response.getProperty(0).toString());
            if (jsonObj.getString("isSuccess").equals("Y")) {
                JSONArray jsonArray = new JSONArray(jsonObj.getString("resultList"));
                if (jsonArray.length() == 0) {
                    strErrorID = "Err01";
                    tmpData = null;
                } else {
                    // Only the first entry is used, even if more are returned.
                    JSONObject tmpobj = jsonArray.getJSONObject(0);
                    tmpData = new CMemberRegister();
                    // Every key read here except ISCGMHPT is required; one missing key throws, and
                    // the catch turns the call into Err01 with a null result. Keys differ from
                    // other operations, for example CNM, ENM and TEL.
                    tmpData.ISEXIT = tmpobj.getString("ISEXIT");
                    tmpData.IDENTIFYKEY = tmpobj.getString("IDENTIFYKEY");
                    tmpData.IdentifyNumber = tmpobj.getString("IDENTIFYNUMBER");  //string
                    tmpData.ChineseName = tmpobj.getString("CNM");  //string
                    tmpData.EnglishName = tmpobj.getString("ENM");  //string
                    tmpData.SEX = tmpobj.getString("SEX");  //string
                    tmpData.Birthday = tmpobj.getString("BIRTHDAY");  //string
                    tmpData.Telphone = tmpobj.getString("TEL");  //string
                    tmpData.MobilePhone = tmpobj.getString("MOBILEPHONE");  //string
                    tmpData.Address = tmpobj.getString("ADDRESS");  //string
                    // Email is set to empty because the response is not read for it, even though
                    // an email was sent in the request.
                    tmpData.Email = "";  //string
                    if (tmpobj.has("ISCGMHPT")) {
                        tmpData.isCGMHPT = tmpobj.getString("ISCGMHPT");
                    }
                }
            }
            else {
                strErrorID = "ErrUser";
                // The service message is passed through raw, without the [H] prefix or the
                // CWebServiceBase formatting used by other calls.
                strErrMsg  = jsonObj.getString("message");
            }
        }
        catch (SocketTimeoutException e) {
            strErrorID = "Err03";  //timeout
            strErrMsg  = "System Error 1\n" + e.toString();
            CCommonAPI.DLog("Err[1]", e.toString());
        }
        catch (Exception e) {
            // The reset is needed because the exception may come after tmpData was created during
            // a partial parse.
            tmpData = null;
            strErrorID = "Err01";
            strErrMsg =  "System Error 2\n" + e.toString();
            CCommonAPI.DLog("Err[2]", e.toString());
        }
        return tmpData;
    }
}
