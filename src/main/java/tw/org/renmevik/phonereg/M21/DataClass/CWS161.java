/*
 * Calls the WS161_2 SOAP service with nine caller-supplied values plus an auth key and turns each
 * returned row into a CWS161. getWS binds the values into a SOAP 1.2 request, logs each property
 * and sends it over HTTPS to the endpoint CWebServiceBase gives for the hospital. It reads the
 * first response property as JSON. Each returned object gets NM from its row and the reply-level
 * message, with isSuccess set to Y. Failures leave an empty array and are reported through
 * strErrorID and strErrMsg on the calling instance.
 */
package tw.org.renmevik.phonereg.M21.DataClass;

import java.net.SocketTimeoutException;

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

public class CWS161
{
    /**
     * getWS sets this to Y on every object it returns; it stays empty on instances getWS did not
     * create.
     */
    public String isSuccess = ""; //成功？
    public String NM = "";
    /**
     * Copied from the reply's top-level message, so every row from one reply holds the same text.
     */
    public String message = "";

    public String strErrorID;
    public String strErrMsg;
    public String strNotices;
    /**
     * Serves as the SOAP method name and, after the namespace, as the SOAP action.
     */
    private String METHOD_NAME = "WS161_2";

    /**
     * Never returns null. Each parameter is sent as a SOAP property under its own name; HospitalID
     * goes out as hospitalID and also picks the endpoint domain and file.
     */
    public CWS161[] getWS(String HospitalID, String idNumber, String idType,
             String opdvsdat, String birthday, String kd, String IP, String cnm,String phone)
    {
        CWS161[] CRet = null;
        final String NAMESPACE = "http://tempuri.org/";
        String URL = NAMESPACE + METHOD_NAME;
        SoapObject request = null;
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        JSONArray resultListJson;
        CRet = new CWS161[0];

        request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        //Value binding
        request.addProperty("hospitalID",HospitalID);
        request.addProperty("idNumber",idNumber);
        request.addProperty("idType",idType);
        request.addProperty("opdvsdat",opdvsdat);
        request.addProperty("birthday",birthday);
        request.addProperty("kd",kd);
        request.addProperty("IP",IP);
        request.addProperty("cnm",cnm);
        request.addProperty("phone",phone);
        request.addProperty("authKey", CMD5.getAuthKey());

        envelope.setOutputSoapObject(request);

        //顯示日誌資料
        int count = request.getPropertyCount();
        // Logs every bound property by name and value, authKey included, before the request is
        // sent.
        for (int i = 0; i < count; i++)
        {
            PropertyInfo info = new PropertyInfo();
            request.getPropertyInfo(i, info);
            CCommonAPI.DLog("Soap", info.name +" : "+ request.getProperty(i));
        }

        //Network transfer
        HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospitalID), 443, CWebServiceBase.getWebServicesFile(HospitalID), 30*1000);

        try
        {
            CWebServiceBase.doBindCert(transport);
            // A timeout here reaches the SocketTimeoutException branch while CRet is still the
            // empty array.
            transport.call(URL, envelope);

            SoapObject responsesoap = (SoapObject)envelope.bodyIn;

            CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

            JSONObject jsonObject = new JSONObject(responsesoap.getProperty(0).toString());

            // Only "Y" counts as success. ErrUser keeps the server's message text as its
            // message.
            if (!jsonObject.getString("isSuccess").equals("Y"))
            {
                strErrorID = "ErrUser";
                strErrMsg = "[H]" + jsonObject.optString("message");
                return CRet;
            }

            //轉換成JSON的陣列
            String resultList = jsonObject.getString("resultList");
            // resultList is JSON text nested inside the JSON and is parsed again. A row without NM
            // throws, and an empty array is returned.
            resultListJson = new JSONArray(resultList);

            //根據字串陣列的索引資訊來跑迴圈
            CRet = new CWS161[resultListJson.length()];

            for (int i = 0; i < resultListJson.length(); i++)
            {
                //目前這個索引所對應到的JSON物件
                JSONObject objectJson = resultListJson.getJSONObject(i);

                CWS161 wResult = new CWS161();
                wResult.NM =objectJson.getString("NM");

                // Read from the top-level reply, not the row. If the reply has no message,
                // getString throws even on success and the catch returns an empty array with
                // Err01. For example, rows [{NM:A},{NM:B}] with message OK give two objects:
                // A/OK/Y and B/OK/Y.
                wResult.message = jsonObject.getString("message");
                wResult.isSuccess = "Y";

                CRet[i] = wResult;
            }

        }
        catch(SocketTimeoutException e)
        {
            CCommonAPI.DLog("WS143", e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error" + '\n' + '\n' + e.toString();
        }
        catch(Exception e)
        {
            CCommonAPI.DLog("WS143", e.toString());

            e.printStackTrace();
            // Discards any rows already copied, so a failure part way through the loop yields no
            // rows at all.
            CRet = new CWS161[0];
            strErrorID = "Err01";
            strErrMsg = "System Error" + '\n' + e.toString();
        }
        return CRet;
    }
}
