/*
 * Builds and sends SOAP requests over HTTPS to a fixed web-service host with ksoap2, and turns the
 * replies into SoapObject or JSON results. All three senders follow the same steps: wrap the
 * caller's request in an envelope, open an HttpsTransportSE on port 443 with a Connection: close
 * header, call doBindCert, then call the service. doWebServces rethrows failures. initSoap and
 * getResult instead return null and record the error in the static strErrorID and strErrMsg
 * fields, and getResult also fills the per-instance _NS copies. Those statics are shared by every
 * caller and are cleared by initMsg at the start of each instance call, so they describe only the
 * latest call. getResult parses the reply's first property as JSON and reads its keys without
 * regard to case through getObjectFromJson, transToUpperObject and transToArray.
 */
package tw.org.renmevik.phonereg._common_ys;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.LogUtils;

public class CWebServiceBase {

    /**
     * Read timeout in milliseconds that initSoap and getResult pass to HttpsTransportSE;
     * doWebServces keeps its own local value of the same size.
     */
    public final static int TimeOut = 30000;
    /**
     * Level2 is not read, so the same service URL comes back for any input.
     */
    public static String getWebServicesURL(String Level2) {
        return "https://app.hospital.example/APP_service/Main.asmx";
    }

    /**
     * Host name only; every transport built here joins it with port 443 and a path from
     * getWebServicesFile, or the official-site path in initSoap. Level2 is ignored.
     */
    public static String getWebServicesDomain(String Level2) {
        String HostStr = "app.hospital.example";

        return HostStr;
    }

    /**
     * Checks if service is Online.
     */
    public static boolean isOnline() {
        try {
            Socket sock = new Socket();
            // Opens a plain TCP connection to the service host on port 443, with no HTTP or TLS
            // exchange. A connection that succeeds in time counts as online, and any IOException
            // (refused, unreachable, timed out) gives false.
            sock.connect(new InetSocketAddress("app.hospital.example", 443), 1500); // Timeout of 1.5 seconds
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resource path on the host, without a leading slash, because HttpsTransportSE joins it to the
     * host and port itself.
     */
    public static String getWebServicesFile(String Level2) {
        return "APP_service/Main.asmx";
    }

    // No certificate is bound here; the call is only logged.
    public static void doBindCert(final HttpsTransportSE httpTransport) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {

        CCommonAPI.DLog("doBindCert", "Start");
    }

    /**
     * Calls the web service with the given SOAP action and returns the response body.
     * Errors are logged and rethrown.
     */
    protected static SoapObject doWebServces(String Method, String SOAP_ACTION, SoapObject Request)
            throws XmlPullParserException, IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        SoapObject soapObjResponse;
        SoapSerializationEnvelope soapEvelope;
        org.ksoap2.transport.HttpsTransportSE httpTransport;
        int iTimeOut = 30 * 1000;

        // 30000 / 1000 * 4 = 120, which is the value of SoapEnvelope.VER12, so this builds the
        // same SOAP 1.2 envelope that initSoap and getResult ask for by name.
        soapEvelope = new SoapSerializationEnvelope(iTimeOut / 1000 * 4);
        soapEvelope.dotNet = true;

        // Adds a timestamp dummy parameter to the request
        Request.addProperty("mydummy", CCommonAPI.dateFormat(LocalDateTime.now().toDate(), "yyyyMMddHHmmss"));

        // Runs after the timestamp is added, so the log shows it; the caller's Request object
        // keeps the extra mydummy property afterwards.
        logRequest(Request);

        soapEvelope.setOutputSoapObject(Request);
        // 設定WebService URL Domain。
        httpTransport = new org.ksoap2.transport.HttpsTransportSE(getWebServicesDomain(""), 443, getWebServicesFile(""), iTimeOut);
        try {
            doBindCert(httpTransport);

            List<HeaderProperty> reqHead = new ArrayList<>();
            // Connection: close asks the server to end the socket after this reply instead of
            // keeping it open for reuse.
            reqHead.add(new HeaderProperty("Connection", "close"));
            httpTransport.call(SOAP_ACTION, soapEvelope, reqHead);

            // 取得傳回的訊息
            soapObjResponse = (SoapObject) (soapEvelope.bodyIn);
            return soapObjResponse;
        } catch (Exception e) {
            CCommonAPI.DLog("[Base]Exception", e.toString());
            // Precise rethrow: the compiler sees only the checked exceptions the try block can
            // raise, and this method declares them all, so catching Exception and rethrowing it
            // compiles.
            throw e;
        }
    }

    /**
     * Writes the request name, then each property as name : value, to the debug log, leaving out
     * any property named strSignBase64; getResult applies the same filter when it writes to the
     * file log.
     */
    public static void logRequest(SoapObject Request) {
        SoapObject ptypeRequest = Request;
        CCommonAPI.DLog("Soap", Request.getName());
        for (int iParam = 0; iParam < ptypeRequest.getPropertyCount(); iParam++) {
            org.ksoap2.serialization.PropertyInfo pi = new org.ksoap2.serialization.PropertyInfo();
            Request.getPropertyInfo(iParam, pi);
            if (!pi.getName().equals("strSignBase64")) {
                CCommonAPI.DLog("Soap", pi.getName() + " : " + Request.getProperty(iParam));
            }
        }
    }


    // 空值處理
    public static String checkNull(String obj) {
        if (obj == null) {
            return "";
        } else {
            return obj;
        }
    }

    /**
     * Static fields, shared by every instance and caller: each initSoap or getResult call clears
     * them and may overwrite them, so read them right after the call that set them.
     */
    public static String strErrorID;
    public static String strErrMsg;
    public static String strNotices;
    /**
     * Per-instance copies that only getResult fills; initSoap clears them but leaves them empty.
     */
    public String strErrMsg_NS;
    public String strErrorID_NS;

    private void initMsg() {
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        strErrMsg_NS = "";
        strErrorID_NS = "";
    }

    /**
     * Puts an [H] tag, the code in brackets if one is given, and a newline before the text. For
     * example ("msg", "E1") gives [H][E1], a newline, then msg, and an empty code gives [H], a
     * newline, then msg.
     */
    public static String genWSErrMsg(String str, String ErrorCode) {
        String strAddErr = "";
        if (!ErrorCode.equals("")) {
            strAddErr = "[H][" + ErrorCode + "]";
        } else {
            strAddErr = "[H]";
        }

        strAddErr += "\n";
        return strAddErr + str;
    }

    /**
     * ("msg", "E1") gives [E1][系統錯誤], a newline, then msg; with an empty code only the fixed
     * bracketed label and the newline come before the text.
     */
    public static String genWSSysErrMsg(String str, String ErrorCode) {
        String strAddErr = "";
        if (!ErrorCode.equals("")) {
            strAddErr = "[" + ErrorCode + "]";
        }
        strAddErr = strAddErr + "[" + "系統錯誤" + "]\n";
        return strAddErr + str;
    }

    /**
     * Adds [code] and a newline only when the code is not empty; with an empty code the text comes
     * back unchanged.
     */
    public static String genWSNormalMsg(String str, String ErrorCode) {
        String strAddErr = "";
        if (!ErrorCode.equals("")) {
            strAddErr = "[" + ErrorCode + "]\n";
        }
        return strAddErr + str;
    }

    /**
     * 取得URL
     */
    protected static String getOfficialWebServicesURL() {
        return "https://app.hospital.example/OfficialWebSite_API/OfficialWebSite.asmx";
    }

    /**
     * Sends boundingInfo as a SOAP 1.2 call whose action is the namespace joined to the method
     * name, so namespace "ns/" and method "Get" give "ns/Get". Returns the raw reply body. On any
     * failure it returns null after setting strErrorID to Err01 and strErrMsg to the exception
     * text, and the _NS fields stay empty.
     */
    protected SoapObject initSoap(String strMethodName, SoapObject boundingInfo, String strWebServiceNamespace, String strWebServiceURL) {
        CCommonAPI.DLog("method", strMethodName);
        CCommonAPI.DLog("URL", strWebServiceURL);

        SoapSerializationEnvelope envelope = null;
        org.ksoap2.transport.HttpsTransportSE ht = null;
        List<HeaderProperty> reqHead = null;

        // Initial Func. Arg.
        initMsg();

        String SOAP_ACTION = strWebServiceNamespace + strMethodName;
        CCommonAPI.DLog("SOAP_ACTION", SOAP_ACTION);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        // SOAP Boundaing Information
        LogUtils.debug("HOSPAPP", strMethodName + ">" + (boundingInfo != null ? boundingInfo.toString() : "null"));
        envelope.setOutputSoapObject(boundingInfo);


        // WebService URL Domain
        String AccountFile = "";
        // Only the path follows strWebServiceURL: an exact match with getOfficialWebServicesURL
        // picks the official-site path and anything else picks the main service path. The host is
        // always getWebServicesDomain.
        if (strWebServiceURL.equals(getOfficialWebServicesURL())){
            AccountFile = "OfficialWebSite_API/OfficialWebSite.asmx";
        }else{
            AccountFile = getWebServicesFile("");
        }
        ht = new org.ksoap2.transport.HttpsTransportSE(getWebServicesDomain(""), 443, AccountFile, TimeOut);

        reqHead = new ArrayList<>();
        reqHead.add(new HeaderProperty("Connection", "close"));

        // Send WebService
        LogUtils.debug("HOSPAPP", strMethodName);
        try {
            doBindCert(ht);
            ht.call(SOAP_ACTION, envelope, reqHead);
            CCommonAPI.DLog(strMethodName, envelope.bodyIn.toString());
            return (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "System Error 2" + "\n" + e.toString();
            return null;
        }
    }

    /**
     * Finds a key without regard to case by rebuilding the object with upper-cased keys and
     * looking up the upper-cased column, so "isSuccess" matches ISSUCCESS or IsSuccess. Returns
     * null when the key is missing, holds JSON null, or anything throws. If two keys differ only
     * in case, accumulate merges them into a JSONArray, and that array is returned.
     */
    public static Object getObjectFromJson(JSONObject json, String column) {
        try {
            json = transToUpperObject(json);
            if (json != null && json.has(column.toUpperCase()) && !json.isNull(column.toUpperCase())) {
                try {
                    return json.get(column.toUpperCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies jobject recursively with every key upper-cased, choosing the branch by the ending of
     * the value's runtime class name. Strings and JSON null are copied as they are, and nested
     * objects and arrays are converted the same way. Values of any other kind, such as numbers or
     * booleans, are not copied.
     */
    public static JSONObject transToUpperObject(JSONObject jobject) throws Exception {
        JSONObject newObject = new JSONObject();
        Iterator iterator = jobject.keys();
        String key;
        Object value;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            value = jobject.get(key);
            if (value.getClass().toString().endsWith("String")) {
                newObject.accumulate(key.toUpperCase(), value);
            } else if (value.getClass().toString().endsWith("JSONObject")) {
                newObject.accumulate(key.toUpperCase(), transToUpperObject((JSONObject) value));
            } else if (value.getClass().toString().endsWith("JSONArray")) {
                newObject.accumulate(key.toUpperCase(), transToArray(jobject.getJSONArray(key)));
            } else if (value == null || value.equals(null)) {
                newObject.accumulate(key.toUpperCase(), value);
            }
        }
        return newObject;
    }

    /**
     * Converts each element with transToUpperObject and keeps the order, so each entry of a
     * resultList can be read with getObjectFromJson.
     */
    public static JSONArray transToArray(JSONArray array) throws Exception {
        JSONArray newArray = new JSONArray();
        Object object;
        JSONObject childObject;
        for (int i = 0; i < array.length(); i++) {
            object = array.getJSONObject(i);
            if (object.getClass().toString().endsWith("JSONObject")) {
                childObject = (JSONObject) object;
                newArray.put(transToUpperObject((JSONObject) object));
            } else if (object.getClass().toString().endsWith("JSONArray")) {
                newArray.put(transToArray((JSONArray) object));
            }
        }
        return newArray;
    }

    /**
     * 呼叫WebService並解析回傳的JSON，isSuccess為Y時回傳resultList，否則記錄錯誤訊息
     *
     * @param strMethodName     要傳送的Method名稱
     * @param boundingInfo      要傳送的參數
     * @param strWebServiceNamespace    NAMESPACE
     * @param strWebServiceURL  網址
     * @return JSONArray
     */
    protected JSONArray getResult(String strMethodName, SoapObject boundingInfo, String strWebServiceNamespace, String strWebServiceURL) {
        SoapObject out = null;
        String SOAP_ACTION;

        SoapSerializationEnvelope envelope = null;
        org.ksoap2.transport.HttpsTransportSE ht = null;

        // Initial Func. Arg.
        initMsg();

        SOAP_ACTION = strWebServiceNamespace + strMethodName;

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        // SOAP Boundaing Information
        LogUtils.debug("HOSPAPP", strMethodName + ">" + (boundingInfo != null ? boundingInfo.toString() : "null"));
        envelope.setOutputSoapObject(boundingInfo);

        // Writes the method name and each parameter except strSignBase64 to the file log through
        // CCommon.writeToFile before the call is sent.
        CCommon.writeToFile(strMethodName);
        for (int iParam = 0; iParam < boundingInfo.getPropertyCount(); iParam++) {
            org.ksoap2.serialization.PropertyInfo pi = new org.ksoap2.serialization.PropertyInfo();
            boundingInfo.getPropertyInfo(iParam, pi);
            if (!pi.getName().equals("strSignBase64")) {
                CCommon.writeToFile(pi.getName() + " : " + boundingInfo.getProperty(iParam));
            }
        }

        // WebService URL Domain
        ht = new org.ksoap2.transport.HttpsTransportSE(getWebServicesDomain(""), 443, getWebServicesFile(""), TimeOut);

        List<HeaderProperty> reqHead = null;
        reqHead = new ArrayList<>();
        reqHead.add(new HeaderProperty("Connection", "close"));

        // Send WebService
        LogUtils.debug("HOSPAPP", strMethodName);
        try {
            doBindCert(ht);
            ht.call(SOAP_ACTION, envelope, reqHead);
            out = (SoapObject) envelope.bodyIn;

            // A null body returns null with both error IDs still empty from initMsg, which sets
            // this case apart from Err01 and ErrUser.
            if (out!=null) {
                LogUtils.debug("HOSPAPP", out.toString());
                JSONObject outJson = null;
                // The reply's first property must be JSON object text with isSuccess and, on
                // success, a resultList array; a parse error goes to the catch below as Err01.
                outJson = new JSONObject(out.getProperty(0).toString());

                CCommonAPI.DLog(strMethodName, "response\n" + out.getProperty(0).toString());
                CCommon.writeToFile(out.getProperty(0).toString());

                String isSuccess = (String) getObjectFromJson(outJson, "isSuccess");
                if (isSuccess.equals("Y")) {
                    JSONArray resultList = (JSONArray) getObjectFromJson(outJson, "resultList");
                    // A success flag with a missing or empty list is reported as Err01 with an
                    // empty message.
                    if (resultList != null && resultList.length()> 0) {
                        return resultList;
                    } else {
                        strErrorID = "Err01";
                        strErrorID_NS = "Err01";
                        return null;
                    }
                } else {
                    // ErrUser carries the reply's message field, found without regard to case; it
                    // is null if the reply has no message.
                    strErrorID = "ErrUser";
                    strErrorID_NS = "ErrUser";
                    strErrMsg = (String) getObjectFromJson(outJson, "message");
                    strErrMsg_NS = strErrMsg;
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            strErrorID = "Err01";
            strErrMsg = "System Error 2" + "\n" + e.toString();
            CCommon.writeToFile(strErrMsg);
            strErrorID_NS = strErrorID;
            strErrMsg_NS = strErrMsg;
            return null;
        }
    }
}
