/*
 * Looks up a single website string for a drug code through the WS60 SOAP operation. getWS60 sends
 * DgNo with the auth key as .NET-style SOAP 1.1 over HTTPS and parses the first reply property as
 * JSON. When isSuccess is "Y", it reads the "Website" field of the first resultList element. Any
 * failure returns an empty string and sets strErrorID, plus strErrMsg in most cases.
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

public class CWS60_MedEduDesc {
    private final String METHOD_NAME = "WS60";
    public String strErrorID="";
    public String strErrMsg = "";

    //衛教網頁取得
    public String getWS60(String DgNo){
        CCommonAPI.DLog("WS60","---Start---");
        // Every failure returns "", so these fields are the only way to tell an empty list, a
        // service rejection and an exception apart.
        strErrorID = "";
        strErrMsg = "";

        SoapObject request=new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet=true;//選擇使用.net方式提交請求

        request.addProperty("DgNo", DgNo);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS 60 DgNo", DgNo);

        envelope.setOutputSoapObject(request);
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        try {
            CWebServiceBase.doBindCert(transportSE);
            transportSE.call("http://tempuri.org/"+METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject resultsRequestSOAP = null;
            resultsRequestSOAP = new JSONObject(response.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            //解析被執行物資訊
            if(resultsRequestSOAP.getString("isSuccess").equals("Y")){
                String resultList = resultsRequestSOAP.getString("resultList");

                // resultList is a string that holds JSON; it is parsed here into an array.
                JSONArray arrJResultList = new JSONArray(resultList);

                if (arrJResultList.length() == 0) {
                    strErrorID = "Err01";
                    return "";
                }

                // Only element 0 is read and any further elements are ignored; a missing "Website"
                // key throws into the "Err01" handler.
                return arrJResultList.getJSONObject(0).getString("Website");
            }else{
                strErrorID = "ErrUser";
                // No prefix is added here, unlike the "[H]" text that WS59 and WS59N produce.
                strErrMsg = resultsRequestSOAP.getString("message");
                return "";
            }

        } catch (SocketTimeoutException e) {
            // "Err03" separates socket timeouts from other exceptions, which share "Err01" with
            // the empty-list case.
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return "";
    } // getWS60
}
