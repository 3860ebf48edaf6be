/*
 * Calls the WS164 SOAP operation with the same patient, hospital, visit-date, IP and auth-key
 * arguments as WS162, and turns the JSON reply into CWS164 rows holding result and Msg. The
 * instance getWS164 runs on carries strErrorID and strErrMsg: empty on success, "ErrUser" with the
 * service message on refusal, "Err03" on timeout, "Err01" on any other exception.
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

public class CWS164
{
    private String METHOD_NAME = "WS164";
    /**
     * Set only on the calling instance; row instances leave them null.
     */
    public String strErrorID, strErrMsg, strNotices;

    public String result;
    public String Msg;

    public CWS164[] getWS164 (String pAsHospitalID, String pAsIDNumber, String pAsIDType, String pAsBirthday,String iP,String opdvsdat)
    {
        CWS164[] wpRtnValues;

        // Returned as is when the service refuses or the call fails before parsing, so the result
        // is never null.
        wpRtnValues = new CWS164[0] ;

        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        // Reset per call so a previous error does not linger on a reused instance.
        strErrorID = "";
        strErrMsg  = "";
        strNotices = "";

        // 實體化 SoapObject 物件
        SoapObject soapObject= new SoapObject("http://tempuri.org/", METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // With dotNet set, ksoap2 writes parameters in the method's namespace, the form .NET-style
        // services read.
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

        // Host and service path both come from the hospital ID, so each hospital can point at its
        // own server.
        String URL = CWebServiceBase.getWebServicesDomain(pAsHospitalID);
        String File = CWebServiceBase.getWebServicesFile(pAsHospitalID);

        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, File, 30000);

        try
        {
            // Certificate binding has to happen before call, which opens the connection.
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;

            JSONObject job = new JSONObject(result.getProperty(0).toString());

            // Exact "Y" only; any other value takes the refusal branch.
            if(job.getString("isSuccess").equals("Y"))
            {
                String myJsonList = job.getString("resultList");

                JSONArray jArr = new JSONArray(myJsonList);

                // One slot per JSON row; an empty list yields zero rows with no error.
                wpRtnValues = new CWS164[jArr.length()];
                for (int i=0; i < jArr.length(); i++)
                {
                    JSONObject obj = jArr.getJSONObject(i);

                    CWS164 element = new CWS164();
                    // A row missing "result" or "Msg" throws, leaving earlier rows filled and the
                    // rest null, and sets Err01.
                    element.result =  obj.getString("result");
                    element.Msg =  obj.getString("Msg");
                    wpRtnValues[i] =  element;
                }
            }
            else
            {
                strErrorID = "ErrUser";
                strErrMsg  = "[H]" + job.getString("message");
            }
        }
        catch (SocketTimeoutException e)
        {
            // Caught before the general Exception so timeouts get their own code.
            CCommonAPI.DLog("WS164",  e.toString());
            strErrorID = "Err03";
            strErrMsg  = "System Error" + "\n\n" + e.toString();
        }
        catch (Exception e)
        {
            CCommonAPI.DLog("WS164",  e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg  = "System Error" + "\n" + e.toString();
        }

        return wpRtnValues;
    }

}
