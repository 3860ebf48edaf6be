/*
 * Calls the WS143 SOAP service and turns each returned row into a CWS143 that holds only NM. getWS
 * sends the hospital ID, a num value and an auth key in a SOAP 1.2 envelope over HTTPS to the
 * endpoint CWebServiceBase gives for that hospital. It reads the first response property as JSON
 * and copies NM from each resultList row. strErrorID and strErrMsg on the calling instance report
 * the outcome, while the returned objects carry only NM.
 */
package tw.org.renmevik.phonereg.M21.DataClass;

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

public class CWS143
{
    /**
     * Defaults to empty; getWS sets it from each row's NM on the objects it returns.
     */
    public String NM = "";
    public String strNotices;

    public String strErrorID;
    public String strErrMsg;
    /**
     * Serves as the SOAP method name and, after the namespace, as the SOAP action.
     */
    private String METHOD_NAME = "WS143";

    /**
     * Never returns null: the result is an empty array on a non-Y reply, a timeout or any other
     * exception, and one element per row otherwise. hostinfo is sent under the name num.
     */
    public CWS143[] getWS(String HospitalID,String hostinfo)
    {
        CWS143[] CRet = null;
        final String NAMESPACE = "http://tempuri.org/";
        String URL = NAMESPACE+METHOD_NAME;
        SoapObject request =null;
        // All three status fields are cleared first, so afterwards strErrorID is empty only when
        // the rows were read; strNotices is not set again in this method.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        JSONArray resultListJson;
        CRet = new CWS143[0];

        request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        //Value binding
        request.addProperty("hospitalID",HospitalID);
        request.addProperty("num",hostinfo);
        request.addProperty("authKey", CMD5.getAuthKey());
        envelope.setOutputSoapObject(request);

        //Network transfer
        HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospitalID), 443, CWebServiceBase.getWebServicesFile(HospitalID), 30*1000);

        try
        {
            // A timeout during call reaches the SocketTimeoutException branch while CRet is still
            // the empty array.
            CWebServiceBase.doBindCert(transport);
            transport.call(URL, envelope);

            SoapObject responsesoap = (SoapObject)envelope.bodyIn;
            CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

            CCommonAPI.DLog(METHOD_NAME, responsesoap.getProperty(0).toString());

            JSONObject jsonObject = new JSONObject(responsesoap.getProperty(0).toString());

            // A reply without isSuccess throws JSONException here and ends in the Err01 branch.
            CCommonAPI.DLog(METHOD_NAME + " isSuccess", jsonObject.getString("isSuccess").toString());

            if (!jsonObject.getString("isSuccess").equals("Y"))
            {
                // optString gives an empty string when message is missing, so strErrMsg is then
                // just "[H]".
                strErrorID = "ErrUser";
                // For ErrUser the message is the server's message text, as WS57 uses.
                strErrMsg = "[H]" + jsonObject.optString("message");
                return CRet;
            }

            //轉換成JSON的陣列
            String resultList = jsonObject.getString("resultList");
            CCommonAPI.DLog(METHOD_NAME + " resultList", resultList);
            // resultList is JSON text nested inside the JSON and is parsed again. A row without NM
            // throws, and an empty array is returned.
            resultListJson = new JSONArray(resultList);
            //根據字串陣列的索引資訊來跑迴圈
            CRet = new CWS143[resultListJson.length()];
            CCommonAPI.DLog(METHOD_NAME + " result count", String.valueOf(resultListJson.length()));

            for (int i = 0; i < resultListJson.length(); i++)
            {
                //目前這個索引所對應到的JSON物件
                JSONObject objectJson = resultListJson.getJSONObject(i);

                CWS143 wResult = new CWS143();

                wResult.NM =objectJson.getString("NM");
                CRet[i] = wResult;
            }

        }
        catch(SocketTimeoutException e)
        {
            CCommonAPI.DLog(METHOD_NAME, e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error" + '\n' + '\n' + e.toString();
        }
        catch(Exception e)
        {
            CCommonAPI.DLog(METHOD_NAME, e.toString());

            e.printStackTrace();
            // Discards any rows already copied; Err01 puts one line break before the exception
            // text, where Err03 puts two.
            CRet = new CWS143[0];
            strErrorID = "Err01";
            strErrMsg = "System Error" + '\n' +  e.toString();
        }
        return CRet;
    }
}
