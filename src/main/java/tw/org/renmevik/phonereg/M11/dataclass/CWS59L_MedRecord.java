/*
 * Calls the WS59L SOAP operation for a patient ID and a drug code and turns the JSON reply into an
 * array of CMedSearchList records. getWS59L builds a .NET-style SOAP 1.1 request and sends it over
 * HTTPS. It reads the first body property as a JSON object and, when its isSuccess flag is "Y",
 * parses the resultList string as a JSON array. The outcome goes to the public strErrorID and
 * strErrMsg fields, which callers read after the call returns.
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

public class CWS59L_MedRecord {
    private final String METHOD_NAME = "WS59L";
    /**
     * Empty after a successful, non-empty lookup. It is set to "Err01" for an empty list or an
     * unexpected exception, "Err03" for a socket timeout and "ErrUser" when the service reports
     * failure.
     */
    public String strErrorID="";
    public String strErrMsg = "";

    //跨院用藥紀錄
    public CMedSearchList[] getWS59L(String IdNo, String DgNo){
        CCommonAPI.DLog("WS59L","---Start---");
        // Both fields are cleared first so they describe only this call; calls that share one
        // instance overwrite each other's values.
        strErrorID = "";
        strErrMsg = "";

        SoapObject request=new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet=true;//選擇使用.net方式提交請求

        request.addProperty("IdNo", IdNo);
        request.addProperty("DgNo", DgNo);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS59L IdNo", IdNo);
        CCommonAPI.DLog("WS59L DgNo", DgNo);

        envelope.setOutputSoapObject(request);
        // The transport uses port 443 and a 30000 ms timeout; a timeout surfaces as
        // SocketTimeoutException and is mapped to "Err03" below.
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        // Starts as a zero-length array, so the failure paths that return it hand back an empty
        // array rather than null.
        CMedSearchList[] arrCon = new CMedSearchList[0];
        try {
            CWebServiceBase.doBindCert(transportSE);
            transportSE.call("http://tempuri.org/"+METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject resultsRequestSOAP = null;
            // The reply's first property holds JSON text; a value that is not JSON throws and ends
            // in the generic "Err01" handler.
            resultsRequestSOAP = new JSONObject(response.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            //解析被執行物資訊
            if(resultsRequestSOAP.getString("isSuccess").equals("Y")){
                String resultList = resultsRequestSOAP.getString("resultList");

                // resultList is itself a JSON-encoded string, so it is parsed a second time into
                // an array.
                JSONArray arrJResultList = new JSONArray(resultList);

                if (arrJResultList.length() == 0) {
                    // An empty list leaves strErrMsg blank, which tells it apart from the
                    // exception case that also uses "Err01".
                    strErrorID = "Err01";
                    return arrCon;
                }

                arrCon = new CMedSearchList[arrJResultList.length()];

                for (int ii = 0; ii < arrJResultList.length(); ii++) {
                    JSONObject jMedSearchList = arrJResultList.getJSONObject(ii);
                    CMedSearchList medSearchList = new CMedSearchList();
                    // getString throws JSONException when a key is absent, so one incomplete row
                    // sends the whole call to the generic handler.
                    medSearchList.IpDate=jMedSearchList.getString("IpDate");
                    medSearchList.DrugNm=jMedSearchList.getString("DrugNm");
                    medSearchList.Dose=jMedSearchList.getString("Dose");
                    medSearchList.Days=jMedSearchList.getString("Days");
                    medSearchList.DtSourLoc=jMedSearchList.getString("DtSourLoc");

                    arrCon[ii] = medSearchList;
                }

                return arrCon;
            }else{
                strErrorID = "ErrUser";
                // The service's own message is passed through without a prefix.
                strErrMsg = resultsRequestSOAP.getString("message");
                return arrCon;
            }

        } catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return arrCon;
    } // getWS59L
}
