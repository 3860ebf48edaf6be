/*
 * Sends the intake and output record held in CM26I04_IngestDischarge.theIngestDischarge to the
 * WSCNSIOREC SOAP operation. doWSCNSIOREC serialises that static record with Gson into the iorec
 * property and adds hospital, patient and auth-key fields. It builds its own SOAP 1.2 envelope and
 * HTTPS transport, with the host and path looked up per hospital. It returns true only when the
 * JSON reply's isSuccess is "Y"; otherwise the reason is left in this class's own static
 * strErrorID and strErrMsg, which are reset on each call. The record is read at call time, so it
 * must be filled before calling.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I04_IngestDischarge;
import tw.org.renmevik.phonereg._WebService.CCallWebServices;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSCNSIOREC {

    public static String METHOD_NAME = "WSCNSIOREC";
    /**
     * These are public statics shared by every caller, and each call overwrites them, so read them
     * right after the call returns.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";
    public static boolean doWSCNSIOREC( String hospitalID, String patNumber, String idnum, String idtype, String birthday ) {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
                boolean rv = false;
                String  SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
                CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);
                strErrorID = "";
                strErrMsg = "";
                strNotices = "";
                SoapObject  requestSOAP = new SoapObject("http://tempuri.org/", METHOD_NAME);
                // Setting dotNet to true switches ksoap2 to the parameter encoding that .NET
                // services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                //SOAP Body
                requestSOAP.addProperty("hospitalID",       hospitalID);/* hospitalID */
                requestSOAP.addProperty("language",         "");/* language */
                requestSOAP.addProperty("patNumber",        patNumber);/* patNumber */
                requestSOAP.addProperty("idNumber",         idnum);/* idNumber */
                requestSOAP.addProperty("idType",           idtype);/* idType */
                requestSOAP.addProperty("birthday",         birthday);/* birthday */
                requestSOAP.addProperty("authKey",          CMD5.getAuthKey());
                // 以 Gson 將攝入排出資料轉為 JSON 字串
                String strJsonTmp = new Gson().toJson(CM26I04_IngestDischarge.theIngestDischarge);
                requestSOAP.addProperty( "iorec",       strJsonTmp);/*iorec*/
                CCommonAPI.logRequest(requestSOAP);
                //-------------------------------
                envelope.setOutputSoapObject(requestSOAP);
                //-------------------------------
                String urltmp = CCallWebServices.getWebServicesDomain(hospitalID);
                // Port 443 and a 30000 ms timeout are fixed. The domain and the service file path
                // come from CCallWebServices for the given hospitalID, so the endpoint can differ
                // by hospital.
                HttpsTransportSE androidHttpTransport= new HttpsTransportSE(urltmp, 443, CCallWebServices.getWebServicesFile(hospitalID), 30000);
                try {
                    CWebServiceBase.doBindCert( androidHttpTransport );
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    //-------------------------------
                    CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
                    // Any failure from here on, such as a body that is not a SoapObject or a reply
                    // that is not JSON, is caught below as Err01.
                    SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
                    String respone = resultsRequestSOAP.getProperty(0).toString();
                    JSONObject json = new JSONObject(respone);
                    // 確認結果
                    String isSuccess = json.getString("isSuccess");
                    // Only "Y" counts as success. Any other value sets "ErrUser" with the server's
                    // message and returns false at once, and a missing message key falls to the
                    // Err01 catch.
                    if(isSuccess.equals("Y")) {
                        rv = true;
                    } else {
                        strErrorID = "ErrUser";
                        strErrMsg = json.getString("message");
                        return rv;
                    }
                }
                catch( SocketTimeoutException ex )
                {
                    CCommonAPI.DLog("SocketTimeoutException[1]", ex.toString());
                    strErrorID = "Err03";
                    strErrMsg = "System Error\n\n" + ex.toString();
                }
                catch( Exception ex )
                {
                    CCommonAPI.DLog("Exception[2]", ex.toString());
                    strErrorID = "Err01";
                    // The Err01 message ends with the raw response body, and String.valueOf prints
                    // it as "null" when nothing was received.
                    strErrMsg = "System Error\n\n" + ex.toString() + "\n\n[s]\n" + String.valueOf(envelope.bodyIn);
                }
                // rv is still false here unless isSuccess was "Y".
                return rv;
    }
}
