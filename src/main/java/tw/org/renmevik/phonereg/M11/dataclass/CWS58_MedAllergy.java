/*
 * Fetches a patient's drug-allergy records from the WS58 SOAP operation and maps each JSON entry
 * into a CMedAllergy. getWS58 resets the error fields, sends the id number with an auth key over
 * HTTPS and parses the first response property as JSON. It returns an array only when isSuccess is
 * Y and resultList is non-empty. All other paths return null, with strErrorID telling them apart.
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

public class CWS58_MedAllergy {
    /**
     * Err01 with the server message means an empty list, Err01 with System Error text means an
     * exception, Err03 means a timeout and ErrUser means a refused request.
     */
    public String strErrorID = "";
    public String strErrMsg = "";
    private final String METHOD_NAME = "WS58";

    public CMedAllergy[] getWS58(String strIdNo) {
        CCommonAPI.DLog("WS58", "---Start---");

        strErrorID = "";
        strErrMsg = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        // Property names are sent as written, so the casing of IdNo and authKey must match what
        // the operation expects.
        request.addProperty("IdNo", strIdNo);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS 58 IdNo", strIdNo);

        soapEnvelope.setOutputSoapObject(request);
        HttpsTransportSE httpTranstation = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        CMedAllergy allergys[] = null;

        try {
            CWebServiceBase.doBindCert(httpTranstation);
            httpTranstation.call("http://tempuri.org/WS58", soapEnvelope);

            SoapObject request2 = (SoapObject) soapEnvelope.bodyIn;
            JSONObject jsObject = new JSONObject(request2.getProperty(0).toString());
            CCommonAPI.DLog("resultsRequestSOAP", request2.toString());
            // Only an exact Y counts as success; a missing isSuccess or message key throws and
            // ends in the Err01 branch.
            if (jsObject.getString("isSuccess").equals("Y") == true) {
                String json_resultSubRule = jsObject.getString("resultList");
                JSONArray arr_resultList = new JSONArray(json_resultSubRule);
                // Unlike the refused-request branch, this empty-list branch still copies the
                // server's message into strErrMsg.
                if (arr_resultList.length() == 0) {
                    strErrorID = "Err01";
                    strErrMsg = jsObject.getString("message");
                } else {
                    // Filled locally and assigned only once every entry has been read.
                    CMedAllergy filled[] = new CMedAllergy[arr_resultList.length()];
                    for (int i = 0; i < arr_resultList.length(); i++) {
                        JSONObject json_obj = arr_resultList.getJSONObject(i);
                        CMedAllergy allergy = new CMedAllergy();
                        // Each entry must provide all five keys, since getString throws on a
                        // missing one.
                        allergy.IpDate = json_obj.getString("IpDate");
                        allergy.DrugNm = json_obj.getString("DrugNm");
                        allergy.Memo = json_obj.getString("Memo");
                        allergy.Sourid = json_obj.getString("Sourid");
                        allergy.DtSourLoc = json_obj.getString("DtSourLoc");
                        filled[i] = allergy;
                    }
                    allergys = filled;
                }

            } else {
                strErrorID = "ErrUser";
                strErrMsg = jsObject.getString("message");
            }
        }
        catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error" + "\n\n" + e.toString();
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 01" + "\n\n" + e.toString();

        }
        // Null means no records or a failure; callers check strErrorID to tell which.
        return allergys;
    }
}
