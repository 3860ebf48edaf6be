/*
 * Fetches a member's stored data by ID number and chart number through the WSH13A SOAP operation.
 * getWSH13 sends these with hospital, language, a caller-supplied auth key and the current time.
 * It fills a CMemberRegister from the first resultList entry. Server-side failures and exceptions
 * are all reported as ErrUser, with a message built by CWebServiceBase using the WS011003 code.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWSH13_MemberData {
    public static final String strWSCode = "WS011003";

    public String strErrorID = "";
    public String strErrMsg = "";
    public String strNotices = "";
    private final String METHOD_NAME = "WSH13A";

    /**
     * As with login, authKey comes from the caller rather than from CMD5.
     */
    public CMemberRegister getWSH13(String hospitalID, String language,
                                    String IdentifyNumber, String ChartNumber, String authKey)
    {
        strErrorID = "";
        strErrMsg  = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", language);
        request.addProperty("authkey", authKey);
        request.addProperty("IdentifyNumber", IdentifyNumber);
        request.addProperty("ChartNumber", ChartNumber);
        // dummy carries the current local time as a 14-digit yyyyMMddHHmmss string, so requests
        // made in different seconds never have identical parameters.
        request.addProperty("dummy", CCommonAPI.dateFormat(LocalDateTime.now().toDate(), "yyyyMMddHHmmss"));
        CCommonAPI.DLog("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
                CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);
        CMemberRegister tmpData = null;
        try {
            CCommonAPI.DLog("WSH13", "TRY");
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog("WSH13", response.toString());
            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString() );
            if (jsonObj.getString("isSuccess").equals("Y")) {
                JSONArray jsonArray = new JSONArray(jsonObj.getString("resultList"));
                if (jsonArray.length() == 0) {
                    strErrorID = "Err01";
                    tmpData = null;
                } else {
                    JSONObject tmpobj = jsonArray.getJSONObject(0);
                    tmpData = new CMemberRegister();
                    // ISEXIT is read from the key ISEXIST here, whereas registration reads ISEXIT.
                    tmpData.ISEXIT = tmpobj.getString("ISEXIST");
                    // IDENTIFYKEY and Address are set empty because this response is not read for
                    // them.
                    tmpData.IDENTIFYKEY = "";
                    tmpData.IdentifyNumber = tmpobj.getString("IDENTIFYNUMBER");  //string
                    tmpData.ChineseName = tmpobj.getString("CHINESENAME");  //string
                    tmpData.EnglishName = tmpobj.getString("ENGLISHNAME");  //string
                    // SEX is optional: optString keeps the current CMemberRegister value when the
                    // key is absent.
                    tmpData.SEX = tmpobj.optString("SEX", tmpData.SEX);  //string
                    tmpData.Birthday = tmpobj.getString("BIRTHDAY");  //string
                    tmpData.Telphone = tmpobj.getString("TELPHONE");  //string
                    tmpData.MobilePhone = tmpobj.getString("MOBILEPHONE");  //string
                    tmpData.Address = "";
                    if (tmpobj.has("SEX")) {
                        tmpData.SEX = tmpobj.getString("SEX");  //string
                    }
                    // EMAIL is required here, unlike registration, which never reads an email from
                    // its response.
                    tmpData.Email = tmpobj.getString("EMAIL");  //string
                }
            }
            else {
                strErrorID = "ErrUser";
                strErrMsg = CWebServiceBase.genWSErrMsg(jsonObj.getString("message"), strWSCode);
            }
        }
        catch (SocketTimeoutException e) {
            // A timeout gets the same ErrUser code as every other failure, so callers can only
            // tell them apart by the exception text in the message.
            strErrorID = "ErrUser";  //timeout
            strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
        }
        catch (Exception e) {
            strErrorID = "ErrUser";
            strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
        }
        return tmpData;
    }
}
