/*
 * Calls the WS63 SOAP operation for one ID number and turns the JSON text it returns into an array
 * of CCTInfo records. getWS63 builds a SOAP 1.1 request with the ID and an auth key from CMD5. It
 * posts the request over HTTPS on port 443 with a 30000 ms timeout, then parses the first response
 * property as JSON. Failures are reported through strErrorID and strErrMsg rather than thrown, so
 * callers check those fields when the result is null.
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

public class CWS63_CT {
    private final String METHOD_NAME = "WS63";
    /**
     * Error code of the last call: empty on success, Err01 for an empty list or a parse or
     * transport error, Err03 for a timeout, ErrUser when isSuccess is not Y.
     */
    public String strErrorID = "";
    public String strErrMsg = "";

    /**
     * Returns null whenever it sets an error code, and both fields are cleared first so an earlier
     * call's error never carries over.
     */
    public CCTInfo[] getWS63(String i_IdNo) {
        CCommonAPI.DLog(METHOD_NAME, "---Start---");
        strErrorID = "";
        strErrMsg = "";
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        request.addProperty("IdNo", i_IdNo);
        request.addProperty("authKey", CMD5.getAuthKey());
        CCommonAPI.DLog("WS 63 IdNo", i_IdNo);
        envelope.setOutputSoapObject(request);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
                CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);

        CCTInfo[] tmpRet = null;

        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;

            JSONObject jsonObj = new JSONObject(response.getProperty(0).toString());
            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            // getString throws if isSuccess is missing, and that lands in the generic catch as
            // Err01.
            if (jsonObj.getString("isSuccess").equals("Y")) {
                JSONArray jsonArray = new JSONArray(jsonObj.getString("resultList"));
                if (jsonArray.length() == 0) {
                    // An empty list sets Err01 with no message, unlike the exception path, which
                    // also uses Err01 but fills strErrMsg.
                    strErrorID = "Err01";
                    tmpRet = null;
                } else {
                    tmpRet = new CCTInfo[jsonArray.length()];
                    // Each element must carry all four keys; one missing key throws, and the catch
                    // discards the whole array.
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tmpobj = jsonArray.getJSONObject(i);
                        CCTInfo tInfo = new CCTInfo();
                        tInfo.ExamDat = tmpobj.getString("ExamDat");
                        tInfo.ExamNm = tmpobj.getString("ExamNm");
                        tInfo.RdDose = tmpobj.getString("RdDose");
                        tInfo.DtSourLoc = tmpobj.getString("DtSourLoc");
                        tmpRet[i] = tInfo;
                    }
                }
            }
            else {
                strErrorID = "ErrUser";
                strErrMsg = "[H]" + jsonObj.getString("message");
            }
        }
        catch (SocketTimeoutException e) {
            strErrorID = "Err03";  //timeout
            strErrMsg  = "System Error\n\n" + e.toString();
        }
        catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
            tmpRet = null;
        }
        return tmpRet;
    }
}
