/*
 * Logs a member in through the WSH09A SOAP operation and returns the member's name and ID data as
 * a CMemberRegister. WSH09 first checks connectivity, then sends hospital, language, account,
 * password and the caller's auth key. The same key also goes into an AuthHeader/Brearer SOAP
 * header. The first entry of the JSON resultList is copied into the result. Every failure returns
 * null and leaves a code in strErrorID and a message in strErrMsg, formatted by CWebServiceBase
 * with the WS011002 code.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWSH09_MemberLogin {
    /**
     * Service code passed to the CWebServiceBase message builders so that error texts identify
     * this call.
     */
    public static final String strWSCode = "WS011002";
    public String strErrorID = "";
    public String strErrMsg  = "";
    public String strNotices = "";
    private String METHOD_NAME = "WSH09A";

    /**
     * The auth key comes from the caller instead of being computed with CMD5 as in registration,
     * verification and password reset.
     */
    public CMemberRegister WSH09(String hospitalID, String language, String UserID, String Password, String authKey)
    {
        strErrorID = "";
        strErrMsg  = "";
        strNotices = "";
        // 先檢查網路現在狀態:
        if (!CWebServiceBase.isOnline()) {
            // When offline, the method returns before any request is built, with Err02 and an
            // empty message.
            strErrorID = "Err02";
            return null;
        }
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("authkey", authKey);
        request.addProperty("language", language);
        request.addProperty("Account", UserID);
        request.addProperty("Password", Password);
        CCommonAPI.logRequest(request);
        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
                CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);
        CMemberRegister tmpData = null;
        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            // SOAP header AuthHeader/Brearer carrying the auth key
            Element header = new Element().createElement("http://tempuri.org/", "AuthHeader");
            Element header2 = new Element().createElement("http://tempuri.org/", "Brearer");
            header2.addChild(Element.TEXT, authKey);
            header.addChild(Element.ELEMENT, header2);
            // Replacing headerOut with a one-element array makes this AuthHeader the only header
            // sent.
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = header;
            CCommonAPI.DLog("Header", envelope.headerOut[0].getName());
            androidHttpTransport.call(SOAP_ACTION, envelope);
            CCommonAPI.DLog("[bodyIn]" + METHOD_NAME, envelope.bodyIn.toString());
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString() );
            if (jsonObj.getString("isSuccess").equals("Y")) {
                JSONArray jsonArray = new JSONArray(jsonObj.getString("resultList"));
                if (jsonArray.length() == 0) {
                    strErrorID = "Err01";
                    tmpData = null;
                } else {
                    // Only the first result is read, even if the service returns several.
                    JSONObject tmpobj = jsonArray.getJSONObject(0);
                    tmpData = new CMemberRegister();
                    tmpData.ChineseName = tmpobj.getString("CHINESENAME");  //string
                    tmpData.IdentifyNumber = tmpobj.getString("IDENTIFYNUMBER");  //string
                    // IdentifyNumberReal receives the same IDENTIFYNUMBER value as IdentifyNumber.
                    tmpData.IdentifyNumberReal = tmpobj.getString("IDENTIFYNUMBER");

                    // ISCGMHPT and ISSIGNQDT are optional; when they are absent, the
                    // CMemberRegister fields keep their initial values.
                    if (tmpobj.has("ISCGMHPT")) {
                        tmpData.isCGMHPT = tmpobj.getString("ISCGMHPT");
                    }
                    if (tmpobj.has("ISSIGNQDT")) {
                        tmpData.isSignQDt = tmpobj.getString("ISSIGNQDT");
                    }
                }
            }
            else {
                strErrorID = "ErrUser";
                strErrMsg = CWebServiceBase.genWSErrMsg(jsonObj.getString("message"), strWSCode);
            }
        }
        catch (SocketTimeoutException e) {
            CCommonAPI.DLog(METHOD_NAME, "[1]" + e.toString());
            // A timeout is reported as ErrUser rather than Err03, so every failure of this call
            // carries the same code.
            strErrorID = "ErrUser";  //timeout
            strErrMsg = CWebServiceBase.genWSSysErrMsg(e.getMessage(), strWSCode);
        }
        catch (Exception e) {
            CCommonAPI.DLog(METHOD_NAME, "[2]" + e.toString());
            strErrorID = "ErrUser";
            // Any other exception, including a missing JSON key, yields a fixed message instead of
            // the exception text, which only reaches the debug log.
            strErrMsg =CWebServiceBase.genWSSysErrMsg("[E]查無此帳密", strWSCode);
            tmpData = null;
        }
        return tmpData;
    }
}
