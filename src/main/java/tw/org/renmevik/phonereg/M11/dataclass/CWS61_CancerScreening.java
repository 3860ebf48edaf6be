/*
 * Fetches cancer screening records for one patient ID from the WS61 SOAP operation and returns
 * them as CCancerScreening objects. The call is a .NET-style SOAP 1.1 request over HTTPS. The
 * reply's first body property is parsed as JSON. When isSuccess is "Y", its resultList string is
 * parsed into an array, and each element fills one object's five fields. Null is returned on every
 * failure, with the cause left in strErrorID and strErrMsg.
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

public class CWS61_CancerScreening {
    private final String METHOD_NAME = "WS61";
    public String strErrorID="";
    public String strErrMsg = "";

    //癌症篩檢
    public CCancerScreening[] getWS61(String IdNo){
        CCommonAPI.DLog("WS61", "---Start---");
        // Reset before the request so that codes left by an earlier call on this instance are not
        // mistaken for this call's result.
        strErrorID = "";
        strErrMsg = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;//選擇使用.net方式提交請求

        request.addProperty("IdNo", IdNo);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS 61 IdNo", IdNo);

        envelope.setOutputSoapObject(request);
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        // Remains null on every path except a fully parsed success.
        CCancerScreening[] arrCon = null;
        try {
            CWebServiceBase.doBindCert(transportSE);
            transportSE.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject resultsRequestSOAP = null;
            // The body's first property must be JSON object text; anything else throws into the
            // "Err01" handler.
            resultsRequestSOAP = new JSONObject(response.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            //解析被執行物資訊
            if (resultsRequestSOAP.getString("isSuccess").equals("Y")) {
                String resultList = resultsRequestSOAP.getString("resultList");

                JSONArray arrJResultList = new JSONArray(resultList);

                if (arrJResultList.length() == 0) {
                    // No message is set here, so an empty result gives "Err01" with a blank
                    // strErrMsg, while exceptions set both fields.
                    strErrorID = "Err01";
                    return null;
                }

                // One slot per JSON element; for example, two screenings give an array of length
                // 2, filled in reply order.
                arrCon = new CCancerScreening[arrJResultList.length()];

                for (int ii = 0; ii < arrJResultList.length(); ii++) {
                    JSONObject jCancerScreening = arrJResultList.getJSONObject(ii);
                    CCancerScreening cancerScreening = new CCancerScreening();
                    // All five keys are read with getString, so any missing key throws
                    // JSONException and the call returns null with "Err01".
                    cancerScreening.ExamDat = jCancerScreening.getString("ExamDat");
                    cancerScreening.ExamNm = jCancerScreening.getString("ExamNm");
                    cancerScreening.ExamOrg = jCancerScreening.getString("ExamOrg");
                    cancerScreening.NxtExamDat = jCancerScreening.getString("NxtExamDat");
                    cancerScreening.BrnDat = jCancerScreening.getString("BrnDat");

                    arrCon[ii] = cancerScreening;
                }

                return arrCon;
            } else {
                strErrorID = "ErrUser";
                // The service's message text is kept as is, with no prefix.
                strErrMsg = resultsRequestSOAP.getString("message");
                return null;
            }

        } catch (SocketTimeoutException e) {
            // Timeouts are caught before the general handler so they keep the separate "Err03"
            // code.
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return null;
    }// getWS61
}
