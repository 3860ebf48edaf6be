/*
 * Calls the WS98 SOAP operation for a location and department ID and turns every entry of the
 * returned JSON resultList into a CWS98_DeptMsg holding only SEQ and NM. The method is called on
 * one instance, which receives strErrorID and strErrMsg, while the new entries' own error fields
 * stay null. Request parameters other than the auth key are logged before the call, and the
 * response body after it.
 */
package tw.org.renmevik.phonereg.dataclass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS98_DeptMsg {
    /* Json Name */

    public String SEQ;
    public String NM;
    public String strErrorID;
    public String strErrMsg;
    public String strNotices;

    public ArrayList<CWS98_DeptMsg> getWS98(String aLocID, String aDptID)
    {
        CWebServiceBase.getWebServicesURL(aLocID);
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", "WS98");

        // Builds a SOAP 1.2 envelope with .NET-style serialization; the endpoint's host and file
        // are chosen from the location ID.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;  //	for dotNet

        request.addProperty("locID", aLocID);
        request.addProperty("dptID", aDptID);
        request.addProperty("authKey", CMD5.getAuthKey());

        for (int i = 0; i < request.getPropertyCount(); i++)
        {
            PropertyInfo pInfo = new PropertyInfo();
            request.getPropertyInfo(i, pInfo);
            // the auth key is not written to the log
            if ("authKey".equals(pInfo.name)) {
                continue;
            }
            CCommonAPI.DLog("WS98 Request", pInfo.name + " : " + request.getProperty(i).toString());
        }

        envelope.setOutputSoapObject(request);
        HttpsTransportSE httpsTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(aLocID), 443, CWebServiceBase.getWebServicesFile(aLocID), 30000);

        // The list is returned on every path, so an empty list alone does not tell a failure from
        // a department with no rows; strErrorID tells them apart.
        ArrayList<CWS98_DeptMsg> arrWaitDoc = new ArrayList<CWS98_DeptMsg>();

        try
        {
            httpsTransport.call("http://tempuri.org/" + "WS98", envelope);

            CCommonAPI.DLog("WS98" + " Return", envelope.bodyIn.toString());

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            JSONObject resultJSON = new JSONObject(resultsRequestSOAP.getProperty(0).toString());

            if(resultJSON.getString("isSuccess").equals("Y"))
            {
                String getData = resultJSON.getString("resultList");
                JSONArray results = new JSONArray(getData);

                // Rows are added in server order, so a resultList of three objects gives three
                // entries. A row missing SEQ or NM throws into the Err01 branch with the earlier
                // rows already in the list.
                for(int i = 0; i < results.length(); i++)
                {
                    JSONObject testData = results.getJSONObject(i);
                    CWS98_DeptMsg waitDoc = new CWS98_DeptMsg();
                    waitDoc.SEQ = testData.getString("SEQ");
                    waitDoc.NM = testData.getString("NM");

                    arrWaitDoc.add(waitDoc);
                }
            }
            else
            {   //查詢無資料 , 錯誤訊息
                strErrorID = "ErrUser";
                strErrMsg = "[H]" + resultJSON.getString("message");
            }

        }catch(SocketTimeoutException ex) {
            CCommonAPI.DLog("WS98 Ex 1" , ex.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + ex.toString();
        }catch(Exception ex) {
            CCommonAPI.DLog("WS98 Ex 2" , ex.toString());
            ex.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "System Error\n" + ex.toString();
        }

        return arrWaitDoc;
    }

}
