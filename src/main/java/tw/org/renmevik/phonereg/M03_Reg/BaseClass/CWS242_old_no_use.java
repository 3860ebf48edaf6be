/*
 * Calls the WS242 SOAP operation directly over HTTPS and returns one object per resultList entry,
 * each holding only its isvideodpt value. Error fields live on the calling instance. Request
 * parameters are logged with the auth key masked. The reply JSON is unpacked only when isSuccess
 * is "Y", using the same request and response handling as getCWS241.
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

public class CWS242_old_no_use {
    /**
     * An instance field, so each object carries its own copy of the operation name.
     */
    private String METHOD_NAME= "WS242";    // Webservice參數

    /**
     * Error code for the last getCWS242 call on this instance: "" after success or an empty list,
     * "ErrUser" on refusal, "Err03" on timeout, and "Err01" otherwise.
     */
    public String strErrorID;
    public String strErrMsg;
    public String strNotices;

    /**
     * Set only on the returned element objects; the calling instance leaves it null.
     */
    public String isvideodpt;

    /**
     * Never returns null. Both exception paths return an empty array, so callers should test the
     * length first and then strErrorID.
     */
    public CWS242_old_no_use[] getCWS242(final String hospitalID,
                                         final String opdvsdat,
                                         final  String rgsdpt,
                                         final String shf,
                                         final String drno){
        CWS242_old_no_use[] arrReturn = new CWS242_old_no_use[0];
        CWebServiceBase.getWebServicesURL(hospitalID);
        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;
        strErrorID = "";
        strErrMsg= "";
        strNotices = "";

        SoapObject rpc = new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Sets the parameter namespace form expected by an ASP.NET service, as in the other direct
        // SOAP wrappers.
        envelope.dotNet = true;

        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("opdvsdat", opdvsdat);
        rpc.addProperty("rgsdpt", rgsdpt);
        rpc.addProperty("shf", shf);
        rpc.addProperty("drno", drno);
        rpc.addProperty("authKey", CMD5.getAuthKey());

        // Logs every parameter by index, and replaces the authKey value with "***" so the key
        // never reaches the log.
        for(int i=0;i<rpc.getPropertyCount();i++) {
            PropertyInfo p = new PropertyInfo();
            rpc.getPropertyInfo(i, p);
            // the auth key is not written to the log
            String value = "authKey".equals(p.getName()) ? "***" : rpc.getProperty(i).toString();
            CCommonAPI.DLog("WS242 Request", p.getName() +" : " + value);
        }

        envelope.setOutputSoapObject(rpc);

        // Domain and file path are looked up per hospitalID; the 30000 ms timeout is what produces
        // the Err03 branch.
        HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try{
            CWebServiceBase.doBindCert(ht);
            ht.call(strSoapAction, envelope);
            CCommonAPI.DLog("WS242 Return",envelope.bodyIn.toString());

            SoapObject result = (SoapObject) envelope.bodyIn;
            JSONObject obj = new JSONObject(result.getProperty(0).toString());
            if (obj.getString("isSuccess").equals("Y")){
                String resultList = obj.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultList);
                // One element per entry in reply order; an entry without isvideodpt makes
                // getString throw, which ends in the Err01 branch.
                arrReturn = new CWS242_old_no_use[resultListArray.length()];
                for (int i = 0; i <resultListArray.length(); i++) {
                    obj = resultListArray.getJSONObject(i);
                    CWS242_old_no_use n = new CWS242_old_no_use();
                    n.isvideodpt = obj.getString("isvideodpt");
                    arrReturn[i] = n;
                }
            }
            else{
                // A refusal returns the empty array created at the start, with the service's
                // message kept in strErrMsg.
                strErrorID = "ErrUser";
                strErrMsg = obj.getString("message");
            }
        }catch(SocketTimeoutException e){
            CCommonAPI.DLog("CWS242",e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
            return arrReturn;
        }catch(Exception e){
            CCommonAPI.DLog("CWS242",e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "System Error\n" + e.toString();
            // A fresh empty array is returned here, so any entries parsed before a JSON error are
            // dropped.
            return new CWS242_old_no_use[0];
        }
        return arrReturn;
    }
}
