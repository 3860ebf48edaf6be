/*
 * Calls the WS253 SOAP operation over HTTPS for one clinic session and patient, and returns one
 * object per resultList entry with its Preiqy_sid and Preiqy_URL. The class serves both as the
 * static caller and as the element type of the returned list. WS253_getQuestioNaire clears the
 * inherited static error fields and logs the request through logRequest. It sends the request with
 * a 30-second timeout and copies whichever of the two keys each entry has. On failure it sets
 * strErrorID and strErrMsg and returns the list as far as it was built.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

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

public class CWS253_getQuestioNaire extends CWebServiceBase {

    private static  String METHOD_NAME = "WS253";
    /**
     * Starts as "", so an entry without this key still gives a non-null value.
     */
    public String Preiqy_sid = "";
    public String Preiqy_URL = "";
    public CWS253_getQuestioNaire (){

    }

    /**
     * Never returns null. strErrorID is "" after success, "ErrUser" when isSuccess is not "Y",
     * "Err03" on timeout and "Err01" on other exceptions; these fields are static, so read them
     * straight after the call.
     */
    public static ArrayList<CWS253_getQuestioNaire>  WS253_getQuestioNaire(final String hospitalID,
                                                                           final String opdDate,
                                                                           final String DeptID,
                                                                           final String opdTimeID,
                                                                           final String doctorID,
                                                                           final String WebdeptID,
                                                                           final String patNumber ){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());

        strErrorID = "";
        strErrMsg= "";
        strNotices = "";

        ArrayList<CWS253_getQuestioNaire> ArrayList_getQuestioNaire = new ArrayList<CWS253_getQuestioNaire>();
        getWebServicesURL(hospitalID);

        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;

        SoapObject rpc = new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("opdDate", opdDate);
        // The service parameter is named deptID in lower camel case, and XML element names are
        // matched exactly as written.
        rpc.addProperty("deptID", DeptID);
        rpc.addProperty("opdTimeID", opdTimeID);
        rpc.addProperty("doctorID", doctorID);
        rpc.addProperty("WebdeptID", WebdeptID);
        rpc.addProperty("patNumber", patNumber);
        rpc.addProperty("authKey", CMD5.getAuthKey());
        logRequest(rpc);
        envelope.setOutputSoapObject(rpc);

        // Domain and file path come from hospitalID; port 443 and a 30000 ms timeout, the latter
        // producing the Err03 branch.
        HttpsTransportSE ht = new HttpsTransportSE(getWebServicesDomain(hospitalID), 443, getWebServicesFile(hospitalID), 30000);
        try{
            CWebServiceBase.doBindCert(ht);
            ht.call(strSoapAction, envelope);
            CCommonAPI.DLog(METHOD_NAME,envelope.bodyIn.toString());

            SoapObject result = (SoapObject) envelope.bodyIn;
            JSONObject obj = new JSONObject(result.getProperty(0).toString());

            if (obj.getString("isSuccess").equals("Y")){
                String resultList = obj.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultList);

                // Entries are added in reply order. For example, two entries carrying only
                // Preiqy_URL give two objects whose Preiqy_sid stays "".
                for(int i = 0; i<resultListArray.length();i++){
                    // obj is reused for each entry, since the top-level reply is no longer needed
                    // once resultList has been read.
                    obj = resultListArray.getJSONObject(i);
                    CWS253_getQuestioNaire getQuestioNaire = new CWS253_getQuestioNaire();
                    // getString is called only after has, so a missing key cannot throw here.
                    if( obj.has("Preiqy_sid")){
                        getQuestioNaire.Preiqy_sid = obj.getString("Preiqy_sid");
                    }

                    if(obj.has("Preiqy_URL")){
                        getQuestioNaire.Preiqy_URL = obj.getString("Preiqy_URL");
                    }

                    ArrayList_getQuestioNaire.add(getQuestioNaire);
                }

            }else{
                // ErrUser marks a refusal, and the service's own message is passed through.
                strErrorID = "ErrUser";
                strErrMsg = obj.getString("message");
            }
        }catch(SocketTimeoutException e){
            CCommonAPI.DLog("SocketTimeoutException[1]",e.toString());
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
            return ArrayList_getQuestioNaire;
        }catch(Exception e){
            // Both exception paths use the same message layout and differ only in strErrorID and
            // the log tag.
            CCommonAPI.DLog("Exception[2]",e.toString());
            strErrorID = "Err01";
            strErrMsg = "System Error\n\n" + e.toString();
            return ArrayList_getQuestioNaire;
        }
        return ArrayList_getQuestioNaire;
    }
}
