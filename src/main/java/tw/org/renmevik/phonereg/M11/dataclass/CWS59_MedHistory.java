/*
 * Retrieves medication rows for one patient ID through the WS59 SOAP operation, sending only IdNo
 * and the auth key. The reply's first body property is a JSON object. When its isSuccess flag is
 * "Y", the resultList string is parsed into a JSON array, and each element becomes a
 * CMedSearchList with the same seven fields that WS59N reads. The method returns an array on
 * success and null otherwise, with strErrorID and strErrMsg saying why.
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

public class CWS59_MedHistory {
    private final String METHOD_NAME = "WS59";
    public String strErrorID="";
    public String strErrMsg = "";

    //住院用藥資料查詢
    public CMedSearchList[] getWS59(String IdNo){
        CCommonAPI.DLog("WS59","---Start---");
        // Cleared on each call; the instance keeps the last call's codes until the next call.
        strErrorID = "";
        strErrMsg = "";

        SoapObject request=new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet=true;//選擇使用.net方式提交請求

        request.addProperty("IdNo",IdNo);
        request.addProperty("authKey",CMD5.getAuthKey());

        CCommonAPI.DLog("WS 59 IdNo", IdNo);

        envelope.setOutputSoapObject(request);
        // The endpoint host and path come from CWebServiceBase with an empty-string argument, on
        // port 443 with a 30000 ms timeout.
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        CMedSearchList[] arrCon = null;
        try {
            CWebServiceBase.doBindCert(transportSE);
            transportSE.call("http://tempuri.org/"+METHOD_NAME, envelope);
            // If this cast throws ClassCastException, the generic handler catches it as "Err01".
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject resultsRequestSOAP = null;
            resultsRequestSOAP = new JSONObject(response.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            //解析被執行物資訊
            if(resultsRequestSOAP.getString("isSuccess").equals("Y")){
                String resultList = resultsRequestSOAP.getString("resultList");

                JSONArray arrJResultList = new JSONArray(resultList);

                if (arrJResultList.length() == 0) {
                    // An empty list returns null with "Err01", the same code an exception gets,
                    // but with strErrMsg left blank.
                    strErrorID = "Err01";
                    return null;
                }

                arrCon = new CMedSearchList[arrJResultList.length()];

                // Fields are read with getString, so every row must carry all seven keys or the
                // whole call fails as "Err01".
                for (int ii = 0; ii < arrJResultList.length(); ii++) {
                    JSONObject jMedSearchList = arrJResultList.getJSONObject(ii);
                    CMedSearchList medSearchList = new CMedSearchList();
                    medSearchList.IpDate=jMedSearchList.getString("IpDate");
                    medSearchList.DgNo=jMedSearchList.getString("DgNo");
                    medSearchList.DrugNm=jMedSearchList.getString("DrugNm");
                    medSearchList.Dose=jMedSearchList.getString("Dose");
                    medSearchList.Days=jMedSearchList.getString("Days");
                    medSearchList.Sourid=jMedSearchList.getString("Sourid");
                    medSearchList.DtSourLoc=jMedSearchList.getString("DtSourLoc");

                    arrCon[ii] = medSearchList;
                }

                return arrCon;
            }else{
                strErrorID = "ErrUser";
                // The "[H]" prefix is added only to messages the service reports, not to exception
                // text.
                strErrMsg = "[H]" + resultsRequestSOAP.getString("message");
                return null;
            }

        } catch (SocketTimeoutException e) {
            // Caught before the general Exception handler, which would otherwise absorb timeouts
            // as "Err01".
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return null;
    } // getWS59
}
