/*
 * Holds one prenatal-visit summary (APT, BORNT, EDC, WEEK) and fetches a list of them through a
 * SOAP 1.2 call over HTTPS. getWSPrenatalVisitBasic passes the location to CWebServiceBase, builds
 * a request with the patient number, brndat, location, an auth key and a timestamp, and sends it
 * through a transport that CWebServiceBase sets up. It parses the JSON text carried in the first
 * property of the response body into new instances. Errors and server messages are left in
 * strErrorID and strErrMsg on the calling instance, and the method returns an array in every case.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CPrenatalVisitBasic  implements Serializable{
    public static final String strWSCode = "WS022002";

    public String APT;//	接生院所 String
    public String BORNT;//	預產期分娩方式 String
    public String EDC;//	預產期 String
    public String WEEK;//	本次產檢週數 String

    public String strErrorID;
    public String strErrMsg;
    public String strNotices;
    /**
     * Used as the SOAP operation name, as the suffix of the SOAP action and as the log tag.
     */
    private final String METHOD_NAME = "WSPrenatalVisitBasic";

    public CPrenatalVisitBasic() {
    }

    //取得 產檢調閱資料
    public CPrenatalVisitBasic[]  getWSPrenatalVisitBasic(String chtNo, String brndat, String location) {
        // Stays empty unless the server reports success, so callers get a zero-length array on
        // most failures.
        CPrenatalVisitBasic[] resultList = new CPrenatalVisitBasic[0];
        CWebServiceBase.getWebServicesURL(location);
        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Makes ksoap2 serialize the request in the style .NET services expect.
        envelope.dotNet = true;

        request.addProperty("language", "Zh-TW");
        request.addProperty("chtno", chtNo);
        request.addProperty("brndat", brndat);
        request.addProperty("loc", location);
        request.addProperty("authKey", CMD5.getAuthKey());
        // Current time in yyyyMMddHHmmss form, so each call sends a different parameter value.
        request.addProperty("dummy", CCommonAPI.dateFormat(new LocalDateTime().toDate(), "yyyyMMddHHmmss"));

        CWebServiceBase.logRequest(request);
        envelope.setOutputSoapObject(request);

        // Uses port 443 and a 30000 ms, or 30-second, timeout; the host and path come from
        // CWebServiceBase.
        HttpsTransportSE httpsTransportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""),
                443,
                CWebServiceBase.getWebServicesFile(""),
                30000);

        try {
            CCommonAPI.DLog(METHOD_NAME, "1");
            CWebServiceBase.doBindCert(httpsTransportSE);
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Connection", "close"));
            headerList.add(new HeaderProperty("Cache-Control", "no-cache"));
            httpsTransportSE.call(strSoapAction, envelope, headerList);

            SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
            CCommonAPI.DLog(METHOD_NAME , "body : "+envelope.bodyIn.toString());
            // The service returns its JSON as the first property of the SOAP body.
            String jsonString = resultsRequestSOAP.getProperty(0).toString();
            CCommonAPI.DLog(METHOD_NAME , jsonString);
            JSONObject obj = new JSONObject(jsonString);
            CCommonAPI.DLog(METHOD_NAME , "isSuccess : \n"+  obj.getString("isSuccess").toString());
            // Here success is the text Y; any other value sends the server's msg into strErrMsg
            // with ErrUser.
            if (obj.getString("isSuccess").equals("Y")) {

                jsonString= obj.getString("resultList");
                CCommonAPI.DLog(METHOD_NAME , "resultList : \n"+jsonString);
                JSONArray result = new JSONArray(jsonString);
                // The array is sized before the loop, so an exception partway through returns it
                // with the remaining slots null.
                resultList = new  CPrenatalVisitBasic[result.length()];

                CCommonAPI.DLog("WS143 result count", String.valueOf(result.length()));
                for(int i=0;i< result.length();i++){
                    JSONObject jo = result.getJSONObject(i);
                    JSONObject info = jo.getJSONObject("info");

                    CPrenatalVisitBasic item = new  CPrenatalVisitBasic();
                    item.APT = info.getString("APT");
                    item.BORNT = info.getString("BORNT");
                    item.EDC = info.getString("EDC");
                    item.WEEK = info.getString("WEEK");

                    resultList[i]=item;

                    // A non-empty per-item msg overwrites strErrMsg, so only the last such message
                    // survives; strErrorID stays empty and the items are still returned.
                    if (!jo.getString("msg").equals("")) {
                        strErrMsg = CWebServiceBase.genWSErrMsg(jo.getString("msg"), strWSCode);
                    }
                }
            }else {
                strErrorID = "ErrUser";
                strErrMsg = CWebServiceBase.genWSErrMsg(obj.getString("msg"),strWSCode);
            }
        } catch (SocketTimeoutException e1) {
            CCommonAPI.DLog(METHOD_NAME , e1.toString());
            strErrorID = "ErrUser";
            strErrMsg = CWebServiceBase.genWSSysErrMsg(e1.toString(), strWSCode);

        } catch (Exception e2) {
            CCommonAPI.DLog(METHOD_NAME , e2.toString());
            strErrorID = "ErrUser";
            strErrMsg = CWebServiceBase.genWSSysErrMsg(e2.toString(), strWSCode);
        }
        return resultList;
    }
}
