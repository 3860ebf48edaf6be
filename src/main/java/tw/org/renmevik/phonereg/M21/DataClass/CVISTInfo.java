/*
 * Fetches rows from the WS57 SOAP service and maps them into CVISTInfo objects. getWS57 builds a
 * SOAP 1.1 request with hospitalID, an empty language and an auth key, and sends it over HTTPS to
 * the endpoint from CWebServiceBase. It parses the first response property as JSON. The returned
 * objects are new, with only LOC, ITNM, EFDAT, CLODAT and LIMIT set, while strErrorID and
 * strErrMsg on the calling instance report the outcome.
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

public class CVISTInfo
{
    /**
     * Row values copied from the matching resultList keys; getWS57 sets them only on the objects
     * it returns.
     */
    public String LOC;
    public String ITNM;
    public String EFDAT;
    public String CLODAT;
    public String LIMIT;

    public String strNotices;

    /**
     * Outcome codes: empty on success, Err02 offline, ErrUser when isSuccess is not Y, Err03 on
     * socket timeout and Err01 on any other exception.
     */
    public String strErrorID;
    public String strErrMsg;

    /**
     * Returns null when offline, an empty array on a non-Y reply or a timeout, and otherwise one
     * element per resultList row.
     */
    public CVISTInfo[] getWS57(String hospitalID)
    {
        CVISTInfo[] CRet = new CVISTInfo[0];

        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "WS57";

        //判斷網路狀態
        if (!CWebServiceBase.isOnline())
        {
            // This check runs before the status fields are cleared, so strErrMsg keeps its value
            // from any earlier call.
            strErrorID="Err02";
            return null;
        }

        strErrorID = "";
        strErrMsg = "";

        SoapObject pRequest=new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope openEnvelope;
        openEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        openEnvelope.dotNet = true;
        //Value binding
        pRequest.addProperty("hospitalID",hospitalID);
        pRequest.addProperty("language","");
        pRequest.addProperty("authKey", CMD5.getAuthKey());

        //顯示日誌資料
        int count = pRequest.getPropertyCount();
        for (int i = 0; i < count; i++)
        {
            PropertyInfo info = new PropertyInfo();
            pRequest.getPropertyInfo(i, info);
            CCommonAPI.DLog(METHOD_NAME, info.name +" : "+ pRequest.getProperty(i).toString());
        }

        openEnvelope.setOutputSoapObject(pRequest);

        // Domain and file come from CWebServiceBase with an empty argument rather than hospitalID;
        // the port is 443 and the timeout 30,000 ms.
        HttpsTransportSE pTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30*1000);
        try
        {
            CWebServiceBase.doBindCert(pTransport);
            pTransport.call(NAMESPACE + METHOD_NAME, openEnvelope);
            SoapObject pResponse = (SoapObject) openEnvelope.bodyIn;

            // The first SOAP result property is a JSON string, and its resultList is itself JSON
            // text, so the data is parsed twice.
            JSONObject jsonObject = new JSONObject(pResponse.getProperty(0).toString());
            CCommonAPI.DLog(METHOD_NAME, pResponse.getProperty(0).toString());

            if (!jsonObject.getString("isSuccess").equals("Y"))
            {
                strErrorID="ErrUser";
                strErrMsg = "[H]"+ jsonObject.getString("message");
                return CRet;
            }

            //轉換成JSON的陣列
            String resultList = jsonObject.getString("resultList");
            JSONArray resultListJson = new JSONArray(resultList);

            //根據字串陣列的索引資訊來跑迴圈
            CRet = new CVISTInfo[resultListJson.length()];
            for (int i =0; i < resultListJson.length(); i++)
            {
                //目前這個索引所對應到的JSON物件
                JSONObject objectJson = resultListJson.getJSONObject(i);

                CVISTInfo People = new CVISTInfo();

                People.LOC=objectJson.getString("LOC");
                People.ITNM=objectJson.getString("ITNM");
                People.EFDAT=objectJson.getString("EFDAT");
                People.CLODAT=objectJson.getString("CLODAT");
                People.LIMIT=objectJson.getString("LIMIT");

                CRet[i] = People;
            }
        }
        catch(SocketTimeoutException e)
        {
            strErrorID = "Err03";
            strErrMsg = "System Error"+'\n'+'\n'+ e.toString();
        }
        catch(Exception e)
        {
            // If a row lacks one of the five keys after CRet was resized, the partly filled array
            // is returned; for example, three rows with a bad second row give [row, null, null].
            strErrorID = "Err01";
            strErrMsg = "System Error 01"+'\n'+'\n'+ e.toString();
        }

        return CRet;
    }
}
