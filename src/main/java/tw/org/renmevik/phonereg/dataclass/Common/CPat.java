/*
 * Looks up a patient at a hospital's SOAP web service and reports the outcome through static
 * fields. Both WS11_GETPATIENT overloads build the same request: hospital ID, an empty language,
 * the identifier (uppercased) placed in patNumber when idType is "1" and in idNumber otherwise,
 * the birthday and an auth key. They send it over HTTPS on port 443 with a 30-second timeout and
 * parse the response's first property as JSON. The four-argument form returns a filled CPat, while
 * the five-argument form returns a status code and fills static fields. Errors go to the shared
 * static strsErrorID and strsErrMsg, so callers read those right after a call.
 */
package tw.org.renmevik.phonereg.dataclass.Common;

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

public class CPat
{
	/**
	 * Used for the SOAP action and error logs of the four-argument overload; the five-argument
	 * overload declares its own local "WS11" that shadows it.
	 */
	private static String     METHOD_NAME = "WS11_2";
	/**
	 * Set only by the five-argument overload on a return of 0, and cleared at the start of each of
	 * its calls.
	 */
	public  static String     strsUserName = "";
	/**
	 * strsErrorID is "ErrUser" when the service answers isSuccess other than "Y", "Err03" on a
	 * socket timeout and "Err01" on any other exception.
	 */
	public  static String     strsErrorID, strsErrMsg;
	public  static String     patNumber_old = "";
	/**
	 * Instance fields are copied from matching keys of the first resultList entry; a key the
	 * service omits leaves its field as "".
	 */
	public          String    patNumber = "";
	public          String    idNumber = "";
	public          String    idType    = "";
	public          String    name      = "";
	public          String    isFirst   = "";
	public          String    memo      = "";
	public          String    isLocFirst= "";
	public          String    isDptFirst= "";

    /**
     * Never returns null: on failure the CPat keeps all fields "" and strsErrorID is non-empty, so
     * callers test strsErrorID. Example: strType "1" with "ab12" sends patNumber "AB12" and
     * idNumber "".
     */
    public static CPat WS11_GETPATIENT(String HospNO,
                                       String strsIDmember,
                                       String strType,
                                       String strberthday)
    {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        CPat e_CPat = new CPat();
        // Reset so an error from a previous call is not reported for this one.
        strsErrorID = "";
        strsErrMsg = "";

        SoapSerializationEnvelope soapEnvelope;
        HttpsTransportSE androidHttpTransport;
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;

        rpc.addProperty("hospitalID"  , HospNO);
        rpc.addProperty("language"    , "");
        if (strType.equals("1"))
        {
            rpc.addProperty("patNumber", strsIDmember.toUpperCase());
            rpc.addProperty("idNumber"  , "");
        }
        else
        {
            rpc.addProperty("patNumber", "");
            rpc.addProperty("idNumber"  , strsIDmember.toUpperCase());
        }
        rpc.addProperty("idType", strType);
        rpc.addProperty("birthday", strberthday);
        rpc.addProperty("authKey", CMD5.getAuthKey());

        soapEnvelope.setOutputSoapObject(rpc);
        CCommonAPI.logRequest(rpc);
        String android_server = CWebServiceBase.getWebServicesDomain(HospNO);
        String android_page   = CWebServiceBase.getWebServicesFile  (HospNO);
        androidHttpTransport = new HttpsTransportSE(android_server, 443, android_page, 30000);
        try
        {
        	// Certificate binding has to be applied to the transport before the call is made.
        	CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

            SoapObject response = (SoapObject) soapEnvelope.bodyIn;
            if (response != null)
                CCommonAPI.DLog("tag", response.toString());

            // If bodyIn was null, this getProperty throws and ends in the generic handler as
            // "Err01".
            JSONObject  jsonobj = new JSONObject(response.getProperty(0).toString());
            if (jsonobj.getString("isSuccess").equals("Y"))
            {
                String s_resultList = jsonobj.getString("resultList");
                // resultList is itself a JSON array sent as a string; only element 0 is read, and
                // an empty array throws, giving "Err01".
                JSONObject json_data = new JSONArray(s_resultList).getJSONObject(0);

                if (json_data.has("patNumber"))
                    e_CPat.patNumber = json_data.getString("patNumber");

                if (json_data.has("idNumber"))
                    e_CPat.idNumber = json_data.getString("idNumber");

                if (json_data.has("idType"))
                    e_CPat.idType = json_data.getString("idType");

                if (json_data.has("name"))
                    e_CPat.name = json_data.getString("name");

                if (json_data.has("isFirst"))
                    e_CPat.isFirst = json_data.getString("isFirst");

                if (json_data.has("memo"))
                    e_CPat.memo = json_data.getString("memo");

                if (json_data.has("isLocFirst"))
                    e_CPat.isLocFirst = json_data.getString("isLocFirst");

                if (json_data.has("isDptFirst"))
                    e_CPat.isDptFirst = json_data.getString("isDptFirst");
            }
            else
            {
                strsErrorID = "ErrUser";
                // The service message gets a "[H]" prefix here, unlike in the five-argument
                // overload.
                strsErrMsg = "[H]" + jsonobj.getString("message");
                CCommonAPI.ELog(METHOD_NAME, strsErrorID+":"+strsErrMsg);
                return e_CPat;
            }
        }
        catch (SocketTimeoutException e)
        {
        	strsErrorID = "Err03";
            strsErrMsg = "System Error\n" + e.toString();
            CCommonAPI.ELog(METHOD_NAME, strsErrorID+":"+e.toString());
            return e_CPat;
        }
        catch (Exception e)
        {
            strsErrorID = "Err01";
            strsErrMsg = "System Error\n" + e.toString();
            CCommonAPI.ELog(METHOD_NAME, strsErrorID+":"+e.toString());
            return e_CPat;
        }
        // Reached only on the success path; every failure branch returns earlier.
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        return e_CPat;
    }

    /**
     * Returns -1 when offline (error fields untouched), 0 for a known patient, 1 when isFirst is
     * "Y", 98 when the service reports failure, 97 on timeout and 99 on any other exception.
     */
    public static int WS11_GETPATIENT(String HospNO,
                                      String strIDNumberORPatNumber,
                                      String strCHTYPE        ,
                                      String strBirthDay      ,
                                      String version)
    {
    	//判斷是否連線
        if(!CWebServiceBase.isOnline())
            return -1;
        
        SoapSerializationEnvelope soapEnvelope;
        HttpsTransportSE androidHttpTransport;

        CWebServiceBase.getWebServicesURL(HospNO);
        String  NAMESPACE = "http://tempuri.org/";
        String  METHOD_NAME = "WS11";
        String  SOAP_ACTION = NAMESPACE + METHOD_NAME; // namespace + method
        // Cleared first so a return of 1 or any error code leaves no name or number from an
        // earlier lookup.
        CPat.strsUserName = "";
        CPat.patNumber_old = "";

        String android_server;
        String android_page;
        SoapObject rpc = new SoapObject (NAMESPACE, METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        soapEnvelope.dotNet = true;

        String strIDNumberORPatNumber_new = CWebServiceBase.checkNull(strIDNumberORPatNumber);
        rpc.addProperty("hospitalID"  , HospNO);
        rpc.addProperty("language"    , "");
        if (strCHTYPE.equals("1"))
        {
            rpc.addProperty("patNumber", strIDNumberORPatNumber_new.toUpperCase());
            rpc.addProperty("idNumber"  , "");
        }
        else
        {
            rpc.addProperty("patNumber", "");
            rpc.addProperty("idNumber"  , strIDNumberORPatNumber_new.toUpperCase());
        }
        rpc.addProperty("idType", strCHTYPE);
        rpc.addProperty("birthday", strBirthDay);
        rpc.addProperty("authKey", CMD5.getAuthKey());

        soapEnvelope.setOutputSoapObject(rpc);

        android_server = CWebServiceBase.getWebServicesDomain(HospNO);
        android_page   = CWebServiceBase.getWebServicesFile(HospNO);
        androidHttpTransport = new HttpsTransportSE(android_server, 443, android_page, 30000);
        try
        { 
        	CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapObject response = (SoapObject) soapEnvelope.bodyIn;
            if (response != null)
                CCommonAPI.DLog("tag", response.toString());

            JSONObject  jsonobj = new JSONObject(response.getProperty(0).toString());       
            if (jsonobj.getString("isSuccess").equals("Y"))
            {
                //deal body
                String s_resultList = jsonobj.getString("resultList");

                JSONObject json_data = new JSONArray(s_resultList).getJSONObject(0);
                // Read with getString without a has() check, so a missing isFirst key throws and
                // yields 99.
                String  is_first = json_data.getString("isFirst");

                // A first-visit patient returns before name and patNumber are read, so both static
                // fields stay "".
                if (is_first.equals("Y")) // if this is first;
                    return 1;

                CPat.strsUserName  = json_data.getString("name");
                CPat.patNumber_old = json_data.getString("patNumber");

                return 0;
            }
            else
            {
                strsErrorID  = "ErrUser";
                // Stored without the "[H]" prefix and without logging, unlike the four-argument
                // overload.
                strsErrMsg = jsonobj.getString("message");
                return 98;
            }
        }
        catch (SocketTimeoutException e)//output is time out
        {
            strsErrorID = "Err03";
            strsErrMsg = "System Error\n" + e.toString();
            return 97;
        }
        catch (Exception e) 
        {
            strsErrorID = "Err01";
            strsErrMsg = e.toString();
            return 99;
        }
    }

}
