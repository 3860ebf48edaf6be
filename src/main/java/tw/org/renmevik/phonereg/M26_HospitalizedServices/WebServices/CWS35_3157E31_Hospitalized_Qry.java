/*
 * Looks up a patient's hospitalization rows through the WS35_3157E31 SOAP method and returns them
 * as CWSReturn_WS35_3157E31 objects. doWS34_3157E31 builds the request from the hospital ID and
 * three caller values and posts it over HTTPS to the hospital-specific endpoint. It reads the
 * first reply property as JSON, then parses its resultList string as an array. Errors never
 * escape. They go to the static strErrorID and strErrMsg, which each call clears first.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSReturn_WS35_3157E31;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3157E31_Hospitalized_Qry extends CWebServiceBase {

    /**
     * Placed in brackets at the start of every error message here and handed to genWSErrMsg.
     */
    public static final String strWSCode = "WS026031";
    private static String METHOD_NAME = "WS35_3157E31";

    public String isSuccess = "N";
    public String message = "";

    /**
     * Static and shared by every call; read them right after the call returns, before another call
     * resets them.
     */
    public static String strErrorID = "";
    public static String strErrMsg = "";
    public static String strNotices = "";

    /**
     * pid, pid1 and pid2 are sent as pid, idType and brndat. The result is empty both when the
     * server returns no rows and on most failures; only an empty strErrorID marks success.
     */
    public static ArrayList<CWSReturn_WS35_3157E31> doWS34_3157E31(String hospitalID, String pid, String pid1, String pid2) {

        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        ArrayList<CWSReturn_WS35_3157E31> oCWSReturn_WS35_3157E31_list = new ArrayList<>();

        SoapSerializationEnvelope soapEnvelope;
        String strMethodNamespace = "http://tempuri.org/";
        String soapAction = strMethodNamespace + METHOD_NAME;
        CCommonAPI.DLog(METHOD_NAME, soapAction);

        // Cleared before the request so values left from a previous call never survive a
        // successful one.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject oSoapObject = new SoapObject(strMethodNamespace, METHOD_NAME);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Makes ksoap2 serialize the request in the form .NET services expect.
        soapEnvelope.dotNet = true;
        oSoapObject.addProperty("hospitalID", hospitalID);
        oSoapObject.addProperty("language", "");
        oSoapObject.addProperty("pid", pid);
        oSoapObject.addProperty("idType", pid1);
        oSoapObject.addProperty("brndat", pid2);
        oSoapObject.addProperty("authKey", CMD5.getAuthKey());

        logRequest(oSoapObject);

        soapEnvelope.setOutputSoapObject(oSoapObject);

        // Host and service path are looked up per hospital ID; port 443 and a 30000 ms timeout.
        HttpsTransportSE httpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
        try {
            doBindCert(httpTransport);
            httpTransport.call(soapAction, soapEnvelope);

            CCommonAPI.DLog(METHOD_NAME, soapEnvelope.bodyIn.toString());

            // A reply body that is not a SoapObject throws ClassCastException here and is reported
            // by the general catch.
            oSoapObject = (SoapObject) soapEnvelope.bodyIn;

            JSONObject oJsonObject = new JSONObject(oSoapObject.getProperty(0).toString());

            // Example: {"isSuccess":"Y","resultList":"[{\"VHNO\":\"1\"}]"} yields one object with
            // VHNO "1" and every other field "".
            if (oJsonObject.getString("isSuccess").equals("Y")) {
                // resultList is itself JSON text, so it needs its own parse; a missing key throws
                // into the general catch.
                String strJson = oJsonObject.getString("resultList");
                JSONArray oJSONArray = new JSONArray(strJson);

                for (int i = 0; i < oJSONArray.length(); i++) {
                    JSONObject oJsonObject_medical = oJSONArray.getJSONObject(i);

                    CWSReturn_WS35_3157E31 oCWSReturn_WS35_3157E31 = new CWSReturn_WS35_3157E31();

                    // Keys are copied only when present, so missing ones keep the constructor's
                    // ""; keys not listed here are dropped.
                    if (oJsonObject_medical.has("VHNO")) {
                        oCWSReturn_WS35_3157E31.VHNO = oJsonObject_medical.getString("VHNO");
                    }
                    if (oJsonObject_medical.has("LOC")) {
                        oCWSReturn_WS35_3157E31.LOC = oJsonObject_medical.getString("LOC");
                    }
                    if (oJsonObject_medical.has("LOCNM")) {
                        oCWSReturn_WS35_3157E31.LOCNM = oJsonObject_medical.getString("LOCNM");
                    }
                    if (oJsonObject_medical.has("CHTNO")) {
                        oCWSReturn_WS35_3157E31.CHTNO = oJsonObject_medical.getString("CHTNO");
                    }
                    if (oJsonObject_medical.has("BRNDAT")) {
                        oCWSReturn_WS35_3157E31.BRNDAT = oJsonObject_medical.getString("BRNDAT");
                    }
                    if (oJsonObject_medical.has("BIRTHDAY")) {
                        oCWSReturn_WS35_3157E31.BIRTHDAY = oJsonObject_medical.getString("BIRTHDAY");
                    }
                    if (oJsonObject_medical.has("NAME")) {
                        oCWSReturn_WS35_3157E31.NAME = oJsonObject_medical.getString("NAME");
                    }
                    if (oJsonObject_medical.has("INSUID")) {
                        oCWSReturn_WS35_3157E31.INSUID = oJsonObject_medical.getString("INSUID");
                    }
                    if (oJsonObject_medical.has("INSUNM")) {
                        oCWSReturn_WS35_3157E31.INSUNM = oJsonObject_medical.getString("INSUNM");
                    }
                    if (oJsonObject_medical.has("DPT")) {
                        oCWSReturn_WS35_3157E31.DPT = oJsonObject_medical.getString("DPT");
                    }
                    if (oJsonObject_medical.has("DPTNM")) {
                        oCWSReturn_WS35_3157E31.DPTNM = oJsonObject_medical.getString("DPTNM");
                    }
                    if (oJsonObject_medical.has("DRID")) {
                        oCWSReturn_WS35_3157E31.DRID = oJsonObject_medical.getString("DRID");
                    }
                    if (oJsonObject_medical.has("DRCNM")) {
                        oCWSReturn_WS35_3157E31.DRCNM = oJsonObject_medical.getString("DRCNM");
                    }
                    if (oJsonObject_medical.has("ADMDXID")) {
                        oCWSReturn_WS35_3157E31.ADMDXID = oJsonObject_medical.getString("ADMDXID");
                    }
                    if (oJsonObject_medical.has("PEADDAT")) {
                        oCWSReturn_WS35_3157E31.PEADDAT = oJsonObject_medical.getString("PEADDAT");
                    }
                    if (oJsonObject_medical.has("PEADDATSEQFST")) {
                        oCWSReturn_WS35_3157E31.PEADDATSEQFST = oJsonObject_medical.getString("PEADDATSEQFST");
                    }
                    if (oJsonObject_medical.has("BEDNO")) {
                        oCWSReturn_WS35_3157E31.BEDNO = oJsonObject_medical.getString("BEDNO");
                    }
                    if (oJsonObject_medical.has("BEDFEE")) {
                        oCWSReturn_WS35_3157E31.BEDFEE = oJsonObject_medical.getString("BEDFEE");
                    }
                    // Rows are added in reply order, one object per array element.
                    oCWSReturn_WS35_3157E31_list.add(oCWSReturn_WS35_3157E31);
                }

            } else {
                strErrorID = "ErrUser";
                // The server's message is reformatted with strWSCode by genWSErrMsg instead of
                // being kept as sent.
                strErrMsg = genWSErrMsg(oJsonObject.getString("message"), strWSCode);
            }

        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            // Raised after 30000 ms; the message keeps the exception text after the bracketed
            // code.
            strErrorID = "Err03";

            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            // Parse, cast and transport failures share ErrUser with server rejections; only the
            // "System Error" text sets them apart.
            strErrorID = "ErrUser";
            strErrMsg = "[" + strWSCode + "]System Error" + "\n" + e.toString();
        }

        // Holds the rows parsed before any exception, so a failure partway through the loop can
        // return a partial list.
        return oCWSReturn_WS35_3157E31_list;
    }
}
