/*
 * Sends the caller's PID, ID type and birthday to the hospital web service and turns the returned
 * JSON rows into a list of CInPatInfo. The single static method builds a .NET-style SOAP 1.2
 * request and passes the HTTPS transport through CWebServiceBase.doBindCert. It then sends the
 * request and reads the first property of the response body as JSON whose isSuccess must be Y.
 * Rows come back as the list, while failure details go into the static strErrorID and strErrMsg,
 * cleared at the start of each call and valid only until the next one.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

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

//=========================================================================================

public class CWS35_3157E21_GetInPatRegable
{
    /**
     * SOAP_ACTION is NAMESPACE with METHOD_NAME appended, and it is passed to call as the action.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "WS35_3157E21";
    private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME ;

    /**
     * Static, so they hold only the most recent call's outcome: empty on success, ErrUser with the
     * server message, Err03 on timeout, or Err01 on any other exception.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    public static ArrayList<CInPatInfo> getWS35_3157E21_InPatRegable (
            String strHospitalCode,
            String strPID,
            String strIDType,
            String strBirthday
    )
    {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName() );
        ArrayList<CInPatInfo> list = new ArrayList<>() ;
        CCommonAPI.DLog(METHOD_NAME,SOAP_ACTION);
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        //---Get Data------------------------
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalCode);
        request.addProperty("language", "");
        request.addProperty("pid", strPID);
        request.addProperty("idType", strIDType);
        // The birthday is sent unchanged under brndat; this method does no format check on it.
        request.addProperty("brndat", strBirthday);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.logRequest(request);

        envelope.setOutputSoapObject(request);
        String strDomain = CWebServiceBase.getWebServicesDomain(strHospitalCode);
        String strFn = CWebServiceBase.getWebServicesFile(strHospitalCode);
        // The timeout is 30*1000 = 30000 ms on fixed port 443, with host and path chosen by
        // hospital code.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(strDomain, 443, strFn , 30*1000);

        try
        {
            // Applied to the transport before call, so whatever it sets up is in place for this
            // request.
            CWebServiceBase.doBindCert( androidHttpTransport );
            androidHttpTransport.call(SOAP_ACTION, envelope);
            CCommonAPI.DLog(METHOD_NAME , envelope.bodyIn.toString());
            SoapObject sinfo = (SoapObject) envelope.bodyIn;
            // A body that is not a SoapObject, or text that is not JSON, throws here and is
            // reported as Err01.
            JSONObject jsonobj = new JSONObject(sinfo.getProperty(0).toString());
            String strOK = jsonobj.getString("isSuccess");

            if ( strOK.equals("Y") )
            {
                // resultList is parsed as a separate JSON array; each element yields one
                // CInPatInfo.
                String strJSONDetail = jsonobj.getString("resultList");
                JSONArray jarya = new JSONArray(strJSONDetail);
                for ( int ii = 0 ; ii < jarya.length() ; ii++   )
                {
                    JSONObject jdata = jarya.getJSONObject(ii);
                    CInPatInfo theInPatInfo = new CInPatInfo();
                    // Each field is copied only when its key exists, so absent keys keep the empty
                    // default. Values are taken as getString returns them, with no null stripping,
                    // and DTKSECMK through BEDNOCLSSEQ are not read here.
                    if ( jdata.has("LOC") )
                        theInPatInfo.LOC = jdata.getString("LOC");

                    if ( jdata.has("LOCNM") )
                        theInPatInfo.LOCNM = jdata.getString("LOCNM");

                    if ( jdata.has("CHTNO") )
                        theInPatInfo.CHTNO = jdata.getString("CHTNO");

                    if ( jdata.has("NAME") )
                        theInPatInfo.NAME = jdata.getString("NAME");

                    if ( jdata.has("INSUID") )
                        theInPatInfo.INSUID = jdata.getString("INSUID");

                    if ( jdata.has("INSUNM") )
                        theInPatInfo.INSUNM = jdata.getString("INSUNM");

                    if ( jdata.has("DPT") )
                        theInPatInfo.DPT = jdata.getString("DPT");

                    if ( jdata.has("DPTNM") )
                        theInPatInfo.DPTNM = jdata.getString("DPTNM");

                    if ( jdata.has("DRID") )
                        theInPatInfo.DRID = jdata.getString("DRID");

                    if ( jdata.has("DRCNM") )
                        theInPatInfo.DRCNM = jdata.getString("DRCNM");

                    if ( jdata.has("PEADDATSEQFST") )
                        theInPatInfo.PEADDATSEQFST = jdata.getString("PEADDATSEQFST");

                    if ( jdata.has("PEADDATSEQSED") )
                        theInPatInfo.PEADDATSEQSED = jdata.getString("PEADDATSEQSED");

                    if ( jdata.has("OPERDAT") )
                        theInPatInfo.OPERDAT = jdata.getString("OPERDAT");

                    if ( jdata.has("OPERMSG") )
                        theInPatInfo.OPERMSG = jdata.getString("OPERMSG");

                    if ( jdata.has("ADR") )
                        theInPatInfo.ADR = jdata.getString("ADR");

                    if ( jdata.has("TEL") )
                        theInPatInfo.TEL = jdata.getString("TEL");

                    if ( jdata.has("STS") )
                        theInPatInfo.STS = jdata.getString("STS");

                    // An exception on a later element returns the rows added so far, with Err01
                    // set.
                    list.add(theInPatInfo);
                }
            }
            else
            {
                strErrorID = "ErrUser";
                // A missing message key throws here, so Err01 replaces ErrUser.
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
            // Only the exception text is kept here; the response body is not appended.
            strErrMsg = "System Error\n\n" + e2.toString();
        }
        // Empty on refusal, on early failure or for an empty resultList; check strErrorID to tell
        // these apart.
        return list;
    }

}
