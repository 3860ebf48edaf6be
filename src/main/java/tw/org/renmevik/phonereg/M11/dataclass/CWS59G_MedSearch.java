/*
 * Fetches a patient's medication records of a given kind from the WS59G SOAP operation and maps
 * each JSON entry into a CMedSearchList. getWS59G sends an auth key, the id number and a DtKd
 * value over HTTPS, then parses the first response property as JSON. It fills an array only when
 * isSuccess is Y and resultList has entries. Otherwise it returns an empty array, so callers can
 * loop without a null check but must read strErrorID to tell no data from failure.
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

public class CWS59G_MedSearch {

    /**
     * ErrUser carries the server's message and Err03 marks a timeout. Err01 marks either an empty
     * list, with no message set here, or an exception.
     */
    public String strErrorID = "";
    public String strErrMsg = "";
    private final String METHOD_NAME = "WS59G";

    public CMedSearchList[] getWS59G(String idNo, String dtKd) {
        CCommonAPI.DLog("WS59G", "---Start---");
        SoapObject request = new SoapObject("http://tempuri.org/", "WS59G");
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        request.addProperty("authKey", CMD5.getAuthKey());
        request.addProperty("IdNo", idNo);
        request.addProperty("DtKd", dtKd);

        CCommonAPI.DLog(METHOD_NAME + " IdNo", idNo);
        CCommonAPI.DLog(METHOD_NAME + " DtKd", dtKd);
        soapEnvelope.setOutputSoapObject(request);

        HttpsTransportSE httpTranstation = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);



        // Starting as an empty array, and being replaced only by new arrays, keeps the return
        // value non-null on every path.
        CMedSearchList CMedSearchList[] =new CMedSearchList[0];
        try {
            CWebServiceBase.doBindCert(httpTranstation);
            httpTranstation.call("http://tempuri.org/WS59G", soapEnvelope);
            CCommonAPI.DLog("59G","5");
            SoapObject request2 = (SoapObject) soapEnvelope.bodyIn;
            JSONObject jsObject = new JSONObject(request2.getProperty(0).toString());
            CCommonAPI.DLog("resultsRequestSOAP", request2.toString());
            // Only an exact Y counts as success; a missing isSuccess or message key throws into
            // the generic Err01 branch.
            if (jsObject.getString("isSuccess").equals("Y") == true) {
                String json_resultSubRule = jsObject.getString("resultList");
                JSONArray arr_resultList = new JSONArray(json_resultSubRule);
                if (arr_resultList.length() == 0) {
                    strErrorID = "Err01";
                } else {
                    // Replaced before filling; a missing key mid-loop ends in the catch, which
                    // returns an empty array.
                    CMedSearchList = new CMedSearchList[arr_resultList.length()];
                    for (int i = 0; i < arr_resultList.length(); i++) {
                        JSONObject json_obj = arr_resultList.getJSONObject(i);
                        CMedSearchList CMedSearchList1 = new CMedSearchList();
                        // Each entry needs all seven keys, since getString throws on a missing
                        // one.
                        CMedSearchList1.IpDate = json_obj.getString("IpDate");
                        CMedSearchList1.DgNo = json_obj.getString("DgNo");
                        CMedSearchList1.DrugNm = json_obj.getString("DrugNm");
                        CMedSearchList1.Dose = json_obj.getString("Dose");
                        CMedSearchList1.Days = json_obj.getString("Days");
                        CMedSearchList1.Sourid = json_obj.getString("Sourid");
                        CMedSearchList1.DtSourLoc = json_obj.getString("DtSourLoc");
                        CMedSearchList[i] = CMedSearchList1;
                    }
                }
            } else {
                strErrorID = "ErrUser";
                strErrMsg = jsObject.getString("message");
            }
        } catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error" + "\n\n" + e.toString();
        } catch (Exception e) {
            // Discarding the partly filled array means no null slots reach the caller.
            CMedSearchList = new CMedSearchList[0];
            strErrorID = "Err01";
            strErrMsg = "System Error 01" + "\n\n" + e.toString();
            CCommonAPI.DLog("59G", "Exception " + e.toString());
        }
        return CMedSearchList;
    }
}
