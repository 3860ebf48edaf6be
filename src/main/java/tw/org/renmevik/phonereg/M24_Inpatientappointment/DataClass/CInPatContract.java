/*
 * Wraps two SOAP calls to the hospital web service that share the same location and chart-number
 * keys. One sends the caller's contact fields and reports success as a boolean. The other fetches
 * rows for those keys and maps each JSON row into an instance of this class. Both build a
 * .NET-style SOAP 1.2 request carrying hospitalID, an empty language, the caller's keys and an
 * authKey. They send it over HTTPS and read the first property of the response body as a JSON
 * object whose isSuccess must equal Y. Failure details go into the static strErrorID and
 * strErrMsg, which each call clears on entry, so they must be read right after the call.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CInPatContract implements Serializable
{
    /**
     * Shared by both methods and holding only the latest call's outcome: strErrorID stays empty on
     * success, otherwise it is ErrUser, Err03 or Err01. strNotices is cleared but never set here.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    /**
     * Each starts as an empty string, so a row whose JSON lacks that key still yields a non-null
     * field.
     */
    public String  TEL          = "";
    public String  CITY         = "";
    public String  ADR          = "";
    public String  PTRCNM       = "";
    public String  PTRLT        = "";
    public String  PTRTEL       = "";

    //===========================================================================================================
    public static boolean doWS35_3157E62_setContractInfo (
            String strHospitalCode,
            String strLOC,
            String strCHTNO,
            String strTEL,
            String strCITY,
            String strADR,
            String strPTRCNM,
            String strPTRLT,
            String strPTRTEL
    )
    {
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "WS35_3157E62";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME ;

        // The anonymous classes supply the enclosing class name (with an anonymous-class suffix)
        // and this method's name for the start log line.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
        CCommonAPI.DLog(METHOD_NAME,SOAP_ACTION);
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        boolean isOK = false ;
        //---Get Data------------------------
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Makes ksoap2 encode the request in the form a .NET web service expects.
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalCode);
        request.addProperty("language", "");
        request.addProperty("loc", strLOC);
        request.addProperty("chtno", strCHTNO);
        request.addProperty("tel", strTEL);
        request.addProperty("city", strCITY);
        request.addProperty("adr", strADR);
        request.addProperty("ptrnm", strPTRCNM);
        request.addProperty("ptrlt", strPTRLT);
        request.addProperty("ptrtel", strPTRTEL);
        // The key from CMD5.getAuthKey travels with the business fields on every request.
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.logRequest(request);

        envelope.setOutputSoapObject(request);
        String strDomain = CWebServiceBase.getWebServicesDomain(strHospitalCode);
        String strFn = CWebServiceBase.getWebServicesFile(strHospitalCode);
        // Host and service path are chosen per hospital code, and the port is fixed at 443. The
        // timeout is 30*1000 = 30000 ms; a stalled read past it surfaces as SocketTimeoutException
        // and is reported as Err03.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(strDomain, 443, strFn , 30*1000);

        try
        {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            CCommonAPI.DLog(METHOD_NAME , envelope.bodyIn.toString());
            SoapObject sinfo = (SoapObject) envelope.bodyIn;
            // If bodyIn is not a SoapObject, or its first property is not JSON text, this throws
            // and the call ends in the Err01 branch.
            JSONObject jsonobj = new JSONObject(sinfo.getProperty(0).toString());
            String strOK = jsonobj.getString("isSuccess");

            // Only the exact string Y counts as success; any other value, including lowercase y,
            // takes the ErrUser path.
            if ( strOK.equals("Y") )
            {
                isOK = true;
            }
            else
            {
                strErrorID = "ErrUser";
                // If the response lacks message, getString throws, the catch below overwrites
                // ErrUser with Err01, and the method still returns false.
                strErrMsg = jsonobj.getString("message");
            }
        }
        catch (SocketTimeoutException e1)
        {
            CCommonAPI.DLog("SocketTimeoutException[1]", e1.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e1.toString();
        }
        catch (Exception e2)
        {
            CCommonAPI.DLog("Exception[2]", e2.toString());
            strErrorID = "Err01";
            // bodyIn is null when the call failed before a response arrived
            strErrMsg = "System Error\n\n" + e2.toString() + "\n\n[s]\n" + (envelope.bodyIn != null ? envelope.bodyIn.toString() : "");
        }
        // True only when the server answered with isSuccess Y; every failure path leaves it false.
        return isOK;
    }

    //===========================================================================================================
    public static ArrayList<CInPatContract> getWS35_3157E63_Contact (
            String strHospitalCode,
            String strLOC,
            String strCHTNO
    )
    {
        // Returned on every path, so an empty list can mean zero rows, an ErrUser refusal or an
        // exception; strErrorID is what tells them apart.
        ArrayList<CInPatContract> InPatContractList = new ArrayList<>() ;
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "WS35_3157E63";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME ;

        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
        CCommonAPI.DLog(METHOD_NAME,SOAP_ACTION);
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        //---Get Data------------------------
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalCode);
        request.addProperty("language" , "" );
        request.addProperty("loc" , strLOC );
        request.addProperty("chtno" , strCHTNO );
        request.addProperty("authKey" , CMD5.getAuthKey());

        CCommonAPI.logRequest(request);

        envelope.setOutputSoapObject(request);
        String strDomain = CWebServiceBase.getWebServicesDomain(strHospitalCode);
        String strFn = CWebServiceBase.getWebServicesFile(strHospitalCode);
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(strDomain, 443, strFn , 30*1000);

        try
        {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            CCommonAPI.DLog(METHOD_NAME , envelope.bodyIn.toString());
            SoapObject sinfo = (SoapObject) envelope.bodyIn;
            JSONObject jsonobj = new JSONObject(sinfo.getProperty(0).toString());
            String strOK = jsonobj.getString("isSuccess");

            if ( strOK.equals("Y") )
            {
                // resultList is read as text and parsed on its own, so it must hold JSON array
                // text; each element becomes one CInPatContract, in array order.
                String strJSONDetail = jsonobj.getString("resultList");
                JSONArray jarya = new JSONArray(strJSONDetail);
                for ( int ii = 0 ; ii < jarya.length() ; ii++   )
                {
                    JSONObject jdata = jarya.getJSONObject(ii);
                    CInPatContract theInPatInfo = new CInPatContract();
                    // replace removes every occurrence of the substring null, so a value reading
                    // null becomes an empty string; a missing key leaves the empty default.
                    if ( jdata.has("TEL") )
                        theInPatInfo.TEL = jdata.getString("TEL").replace("null","");

                    if ( jdata.has("CITY") )
                        theInPatInfo.CITY = jdata.getString("CITY").replace("null","");

                    if ( jdata.has("ADR") )
                        theInPatInfo.ADR = jdata.getString("ADR").replace("null","");

                    if ( jdata.has("PTRCNM") )
                        theInPatInfo.PTRCNM = jdata.getString("PTRCNM").replace("null","");

                    if ( jdata.has("PTRLT") )
                        theInPatInfo.PTRLT = jdata.getString("PTRLT").replace("null","");

                    if ( jdata.has("PTRTEL") )
                        theInPatInfo.PTRTEL = jdata.getString("PTRTEL").replace("null","");
                    // Rows are added one at a time, so an exception part-way through the array
                    // returns the rows already parsed, with Err01 set.
                    InPatContractList.add(theInPatInfo);
                }
            }
            else
            {
                strErrorID = "ErrUser";
                strErrMsg = jsonobj.getString("message");
            }
        }
        catch (SocketTimeoutException e1)
        {
            CCommonAPI.DLog("SocketTimeoutException[1]", e1.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e1.toString();
        }
        catch (Exception e2)
        {
            CCommonAPI.DLog("Exception[2]", e2.toString());
            strErrorID = "Err01";
            // bodyIn is null when the call failed before a response arrived
            strErrMsg = "System Error\n\n" + e2.toString() + "\n\n[s]\n" + (envelope.bodyIn != null ? envelope.bodyIn.toString() : "");
        }
        return InPatContractList ;
    }

    //===========================================================================================================
}
