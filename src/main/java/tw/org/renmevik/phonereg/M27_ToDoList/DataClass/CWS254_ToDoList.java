/*
 * Calls the WS254_1 SOAP method with hospital, identity and birthday parameters plus an MD5 auth
 * key, then turns the JSON string it returns into a CWS254_1Return. The reply holds groups, each
 * with a type and a nested item list. All items are flattened into one list, each tagged with its
 * group's type and sort order. Errors never throw: the static strErrMsg inherited from the base
 * class carries the reason, and the caller gets whatever was built so far. That field is shared
 * static state, so callers should read it right after the call.
 */
package tw.org.renmevik.phonereg.M27_ToDoList.DataClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS254_ToDoList extends CWebServiceBase {
    private static String METHOD_NAME = "WS254_1";

    public static CWS254_1Return getWS254(String hospitalID, String idNumber, String idType, String birthday) {

        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        String strAuthMD5 = CMD5.getAuthKey();
        CCommonAPI.DLog("strAuthMD5", strAuthMD5);
        // Clearing the shared error fields first keeps a value left by an earlier call from being
        // taken as this call's failure.
        strErrorID = "";
        strErrMsg = "";
        SoapObject request;
        String strUrl = getWebServicesURL("");
        String METHOD_URL = "http://tempuri.org/" + METHOD_NAME;
        request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("birthday", birthday);
        request.addProperty("authKey", strAuthMD5);

        // The result and its list exist before any network work, so every return path hands back a
        // non-null object with a non-null list, empty on early failure.
        CWS254_1Return ArrayReserve = new CWS254_1Return();
        ArrayList<CToDoData> resultList = new ArrayList<>();
        ArrayReserve.resultList = resultList;
        JSONObject jResultObject;
        String jStateValue;
        try {
            // The reply is expected as a JSON string in the first property of the SOAP result. Any
            // exception here, from the network or from parsing, ends the call with an empty list.
            SoapObject resultsRequestSOAP = doWebServces(strUrl, METHOD_URL, request);
            CCommonAPI.DLog(METHOD_NAME, resultsRequestSOAP.getProperty(0).toString());
            jResultObject = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
        } catch (Exception webException) {
            strErrMsg = webException.toString();
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            return ArrayReserve;
        }
        try {
            // Only the exact string "Y" counts as success; a missing isSuccess key throws and is
            // caught below.
            jStateValue = jResultObject.getString("isSuccess");
            if (jStateValue.equals("Y")) { // 成功
                if (jResultObject.has("ptcnm")) {
                    ArrayReserve.ptcnm = jResultObject.getString("ptcnm");
                }
                CCommonAPI.DLog("ptcnm", "" + ArrayReserve.ptcnm);
                String unParserString = jResultObject.getString("resultList");
                JSONArray outerQueryResultArray;
                outerQueryResultArray = new JSONArray(unParserString);
                for (int i = 0; i < outerQueryResultArray.length(); i++) {
                    JSONObject jType = outerQueryResultArray.getJSONObject(i);
                    String type = jType.getString("type");
                    // Sort order by type is REG 1, EXAM 2, OPR 3, ADM 4 and any other type 0. For
                    // example, a group typed "EXAM" gives every item in it typeOrder "2".
                    String typeOrder = "0";
                    if(type.equals("REG")){
                        typeOrder = "1";
                    }
                    if(type.equals("EXAM")){
                        typeOrder = "2";
                    }
                    if(type.equals("OPR")){
                        typeOrder = "3";
                    }
                    if(type.equals("ADM")){
                        typeOrder = "4";
                    }
                    // Each group's list is read as text and parsed a second time as its own JSON
                    // array.
                    unParserString = jType.getString("list");

                    JSONArray outerArray = new JSONArray(unParserString);
                    for (int j = 0; j < outerArray.length(); j++) {
                        CToDoData dataClass = new CToDoData();
                        JSONObject jObjectData = outerArray.getJSONObject(j);
                        dataClass.type = type;
                        dataClass.typeOrder = typeOrder;
                        // Every field is optional, and a key absent from an item leaves the
                        // empty-string default. The estiTime/estitime and doctorName/doctorname
                        // spellings are copied into separate fields.
                        if (jObjectData.has("eventDate")) {
                            dataClass.eventDate = jObjectData.getString("eventDate");
                        }
                        if (jObjectData.has("hospital")) {
                            dataClass.hospital = jObjectData.getString("hospital");
                        }
                        if (jObjectData.has("deptName")) {
                            dataClass.deptName = jObjectData.getString("deptName");
                        }
                        if (jObjectData.has("doctorName")) {
                            dataClass.doctorName = jObjectData.getString("doctorName");
                        }
                        if (jObjectData.has("regNumber")) {
                            dataClass.regNumber = jObjectData.getString("regNumber");
                        }
                        if (jObjectData.has("estiTime")) {
                            dataClass.estiTime = jObjectData.getString("estiTime");
                        }
                        if (jObjectData.has("estitime")) {
                            dataClass.estitime = jObjectData.getString("estitime");
                        }
                        if (jObjectData.has("location")) {
                            dataClass.location = jObjectData.getString("location");
                        }
                        if (jObjectData.has("doctorname")) {
                            dataClass.doctorname = jObjectData.getString("doctorname");
                        }
                        if (jObjectData.has("surl")) {
                            dataClass.surl = jObjectData.getString("surl");
                        }
                        if (jObjectData.has("opdvstm")) {
                            dataClass.opdvstm = jObjectData.getString("opdvstm");
                        }
                        resultList.add(dataClass);
                    }
                    ArrayReserve.resultList = resultList;
                }
            }
            else { // 失敗
                // A failure reply puts the server message into strErrMsg with a "[H]" prefix and
                // returns an empty list.
                strErrMsg = "[H]"+jResultObject.getString("message");
                String title = new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]";
                CCommonAPI.DLog("-- End(02) --", title);
                return ArrayReserve;
            }
        } catch (Exception ex) {
            strErrMsg = ex.toString();
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            return ArrayReserve;
        }
        return ArrayReserve;
    }
}
