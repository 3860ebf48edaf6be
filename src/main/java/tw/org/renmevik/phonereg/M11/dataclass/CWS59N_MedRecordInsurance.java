/*
 * Queries the WS59N SOAP operation with a patient ID and a DtKd value and maps each JSON row into
 * a CMedSearchList, including the DgNo and Sourid fields. The request goes out as .NET-style SOAP
 * 1.1 over HTTPS. The first property of the reply body is parsed as JSON and checked for isSuccess
 * "Y", and its resultList string is then parsed again as an array. Every failure returns null and
 * leaves a code in strErrorID; except for an empty list, it also leaves text in strErrMsg.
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

public class CWS59N_MedRecordInsurance {
    private final String METHOD_NAME = "WS59N";
    public String strErrorID="";
    public String strErrMsg = "";

    //批價用藥資料
    public CMedSearchList[] getWS59N(String IdNo, String DtKd){
        CCommonAPI.DLog("WS59N","---Start---");
        // Reset on entry, so a caller that inspects them after a null return sees only this call's
        // outcome.
        strErrorID = "";
        strErrMsg = "";

        SoapObject request=new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet=true;//選擇使用.net方式提交請求

        request.addProperty("IdNo", IdNo);
        request.addProperty("DtKd", DtKd);
        // Each request carries the value from CMD5.getAuthKey() next to the query parameters.
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS59N IdNo", IdNo);
        CCommonAPI.DLog("WS59N DtKd", DtKd);

        envelope.setOutputSoapObject(request);
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        // Null until rows are parsed; every failure path returns null, so callers must null-check
        // before using the array.
        CMedSearchList[] arrCon = null;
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

                JSONArray arrJResultList = new JSONArray(resultList);

                if (arrJResultList.length() == 0) {
                    // "Err07" is used only by this service; an empty result returns null with
                    // strErrMsg still blank.
                    strErrorID = "Err07";
                    return null;
                }

                // Sized from the JSON array, so index ii in the loop matches row ii of the reply;
                // for example, 3 rows fill indexes 0 to 2.
                arrCon = new CMedSearchList[arrJResultList.length()];

                for (int ii = 0; ii < arrJResultList.length(); ii++) {
                    JSONObject jMedSearchList = arrJResultList.getJSONObject(ii);
                    CMedSearchList medSearchList = new CMedSearchList();
                    medSearchList.IpDate=jMedSearchList.getString("IpDate");
                    medSearchList.DgNo=jMedSearchList.getString("DgNo");
                    medSearchList.DrugNm=jMedSearchList.getString("DrugNm");
                    medSearchList.Dose=jMedSearchList.getString("Dose");
                    medSearchList.Days=jMedSearchList.getString("Days");
                    // A missing key throws JSONException, which the generic handler maps to
                    // "Err01"; the method then returns null and the rows already parsed are
                    // dropped.
                    medSearchList.Sourid=jMedSearchList.getString("Sourid");
                    medSearchList.DtSourLoc=jMedSearchList.getString("DtSourLoc");

                    arrCon[ii] = medSearchList;
                }

                return arrCon;
            }else{
                strErrorID = "ErrUser";
                // Service messages get a "[H]" prefix here, while exception messages below start
                // with "System Error".
                strErrMsg = "[H]" + resultsRequestSOAP.getString("message");
                return null;
            }

        } catch (SocketTimeoutException e) {
            // Timeouts from the 30000 ms transport are caught before the generic handler, so they
            // keep their own code.
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        return null;
    } // getWS59N
}
