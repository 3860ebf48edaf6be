/*
 * Calls the WS162 SOAP operation for one hospital with a patient's ID number, ID type, birthday,
 * visit date and IP plus an auth key, and turns the JSON reply into CWS162 records carrying
 * result, Msg and hiddenCode. The class is both the caller and the row type: the instance getWS162
 * runs on keeps the error fields, and a fresh instance is made per row. After the call, an empty
 * strErrorID means the service reported success, "ErrUser" means it refused with its message in
 * strErrMsg, and "Err03" or "Err01" mean a timeout or another exception.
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

public class CWS162
{
    private String METHOD_NAME = "WS162";
    /**
     * Only meaningful on the instance getWS162 was called on; row instances leave them null.
     */
    public String strErrorID, strErrMsg, strNotices;

    public String result;
    public String Msg;
    public String hiddenCode;


    /**
     * Each argument is sent unchanged as a SOAP property named as in the addProperty calls below.
     */
    public CWS162[] getWS162 (String pAsHospitalID, String pAsIDNumber, String pAsIDType, String pAsBirthday,String iP,String opdvsdat)
    {
        CWS162[] wpRtnValues;

        // A zero-length start means callers get an empty array, not null, when the service refuses
        // or the call fails before rows are parsed.
        wpRtnValues = new CWS162[0] ;

        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        // Cleared first so errors from an earlier call on the same instance do not carry over.
        strErrorID = "";
        strErrMsg  = "";
        strNotices = "";

        // 實體化 SoapObject 物件
        SoapObject soapObject= new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        // Add parameter
        soapObject.addProperty("hospitalID", pAsHospitalID);
        soapObject.addProperty("idNumber", pAsIDNumber);
        soapObject.addProperty("idType", pAsIDType);
        soapObject.addProperty("birthday", pAsBirthday);
        soapObject.addProperty("opdvsdat", opdvsdat);
        soapObject.addProperty("IP", iP);
        soapObject.addProperty("authKey", CMD5.getAuthKey());
        envelope.setOutputSoapObject(soapObject);

        String URL = CWebServiceBase.getWebServicesDomain(pAsHospitalID);
        String File = CWebServiceBase.getWebServicesFile(pAsHospitalID);

        // Port 443 with a 30000 ms timeout; running past it surfaces as SocketTimeoutException and
        // ends as Err03.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, File, 30000);

        try
        {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog("CWS162", envelope.bodyIn.toString());
            CCommonAPI.DLog("CWS162", result.getProperty(0).toString());

            // The first body property is JSON text, not a SOAP structure, so it is parsed with
            // org.json.
            JSONObject job = new JSONObject(result.getProperty(0).toString());
            CCommonAPI.DLog("CWS161 isSuccess", job.getString("isSuccess").toString());

            // Only the exact text "Y" counts as success; a missing isSuccess key throws and ends
            // as Err01.
            if(job.getString("isSuccess").equals("Y"))
            {
                // resultList is read as text and parsed again as a JSON array.
                String myJsonList = job.getString("resultList");

                CCommonAPI.DLog("WS143 resultList", myJsonList);

                JSONArray jArr = new JSONArray(myJsonList);

                // An empty list gives a zero-length array with no error set.
                wpRtnValues = new CWS162[jArr.length()];
                CCommonAPI.DLog("WS143 result count", String.valueOf(jArr.length()));

                for (int i=0; i < jArr.length(); i++)
                {
                    JSONObject obj = jArr.getJSONObject(i);

                    CWS162 element = new CWS162();
                    // A missing key throws mid-loop, leaving rows already built in place and later
                    // slots null, with Err01 set.
                    element.result =  obj.getString("result");
                    element.Msg =  obj.getString("Msg");
                    element.hiddenCode =  obj.getString("hiddenCode");

                    wpRtnValues[i] =  element;
                }
            }
            else
            {
                strErrorID = "ErrUser";
                // The service's own message, prefixed with "[H]".
                strErrMsg  = "[H]" + job.getString("message");
            }
        }
        catch (SocketTimeoutException e)
        {
            // This catch must precede the general one, which would otherwise take the timeout too.
            CCommonAPI.DLog("WS162",  e.toString());
            strErrorID = "Err03";
            strErrMsg  = "System Error" + "\n\n" + e.toString();
        }
        catch (Exception e)
        {
            CCommonAPI.DLog("WS162",  e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg  = "System Error" + "\n" + e.toString();
        }

        return wpRtnValues;
    }
}
