/*
 * Calls the WS241_2 SOAP operation over HTTPS for one appointment slot and turns its JSON reply
 * into an array of meeting records. getCWS241 runs on a caller-held instance. It clears that
 * instance's error fields, builds the request, logs each parameter with the auth key masked, sends
 * the request with a 30-second timeout, and fills a new CWS241 from each resultList entry. The
 * caller reads the returned array and, when it is empty, checks strErrorID and strErrMsg on the
 * same instance to tell a refusal from a failure.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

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

public class CWS241 {
    private String METHOD_NAME= "WS241_2";

    /**
     * Error code left by the last getCWS241 call on this instance: "" on success, "ErrUser" when
     * the service answers isSuccess other than "Y", "Err03" on a socket timeout, and "Err01" on
     * any other exception.
     */
    public String strErrorID;
    public String strErrMsg;
    public String strNotices;

    /**
     * These four fields are filled only on the element objects built from resultList, never on the
     * instance that made the call.
     */
    public String isSuccess;
    public String message;
    public String meetingUrl;
    public String meetingTitle;

    /**
     * Never returns null. A successful reply with an empty resultList gives an empty array with
     * strErrorID still "", which is how a caller can tell "no meetings" from an error.
     */
    public CWS241[] getCWS241(String hospitalID,
                            String patNumber,
                            String idNumber,
                            String idType,
                            String opdvsdat,
                            String drno,
                            String shf,
                            String rgsdpt,
                            String ip,
                            String phone,
                            String site){
        CWS241[] arrReturn = new CWS241[0];
        CWebServiceBase.getWebServicesURL(hospitalID);

        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;
        strErrorID = "";
        strErrMsg= "";
        strNotices = "";

        SoapObject rpc = new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // With dotNet set, ksoap2 writes the parameter elements in the namespace form that ASP.NET
        // services expect.
        envelope.dotNet = true;

        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("patNumber", patNumber);
        rpc.addProperty("idNumber", idNumber);
        rpc.addProperty("idType", idType);
        rpc.addProperty("opdvsdat", opdvsdat);
        rpc.addProperty("drno", drno);
        rpc.addProperty("shf", shf);
        rpc.addProperty("rgsdpt", rgsdpt);

        rpc.addProperty("ip", ip);
        rpc.addProperty("phone", phone);
        rpc.addProperty("site", site);

        rpc.addProperty("authKey", CMD5.getAuthKey());

        // Walks the parameters in the order they were added; getPropertyInfo fills p with the name
        // so the authKey entry can be recognised and masked.
        for(int i=0;i<rpc.getPropertyCount();i++) {
            PropertyInfo p = new PropertyInfo();
            rpc.getPropertyInfo(i, p);
            // the auth key is not written to the log
            String value = "authKey".equals(p.getName()) ? "***" : rpc.getProperty(i).toString();
            CCommonAPI.DLog("WS241 Request", p.getName() +" : " + value);
        }

        envelope.setOutputSoapObject(rpc);

        // Port 443 with a 30000 ms timeout; an expired timeout surfaces from call as
        // SocketTimeoutException, which is handled separately below.
        HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try{
            // doBindCert is applied to the transport before call, so whatever it configures is in
            // place for this request.
            CWebServiceBase.doBindCert(ht);
            ht.call(strSoapAction, envelope);
            CCommonAPI.DLog("WS241 Return",envelope.bodyIn.toString());

            SoapObject result = (SoapObject) envelope.bodyIn;
            // The first property of the reply body is a JSON string; a parse failure or a missing
            // isSuccess key throws JSONException and ends in the general catch as Err01.
            JSONObject obj = new JSONObject(result.getProperty(0).toString());
            if (obj.getString("isSuccess").equals("Y")){
                String resultList = obj.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultList);
                // The array is sized to the list, so a resultList of 2 entries gives a 2-element
                // array filled in reply order; getString throws if any of the four keys is missing
                // from an entry.
                arrReturn = new CWS241[resultListArray.length()];
                for (int i = 0; i <resultListArray.length(); i++) {
                    obj = resultListArray.getJSONObject(i);
                    CWS241 n = new CWS241();
                    n.isSuccess = obj.getString("isSuccess");
                    n.message = obj.getString("message");
                    n.meetingUrl = obj.getString("meetingUrl");
                    n.meetingTitle = obj.getString("meetingTitle");
                    arrReturn[i] = n;
                }
            }
            else{
                // ErrUser marks a refusal by the service, and the service's own message is passed
                // through for display.
                strErrorID = "ErrUser";
                strErrMsg = obj.getString("message");
            }
        }catch(SocketTimeoutException e){
            CCommonAPI.DLog("WS241",e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
            return arrReturn;
        }catch(Exception e){
            CCommonAPI.DLog("WS241",e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "System Error\n" + e.toString();
            return arrReturn;
        }
        return arrReturn;
    }
}
