/*
 * Queries the WS73A SOAP service for a person's exam schedule and turns its JSON reply into a list
 * of CWS73_Result. getWS73Data builds the request and sends it through the inherited doWebServces.
 * It then reads the first reply property as JSON text and maps each entry of its result list.
 * Errors are not thrown: every path returns the list, which may be empty or partial on failure,
 * and the problem goes into strErrMsg. Because a static method assigns strErrMsg, it is a static
 * field shared by all callers, and it must be read right after the call to tell "no exams" from
 * failure.
 */
package tw.org.renmevik.phonereg.m18.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.m18.Common.CWS73_Result;

public class CWS73_ExamScheduleQry extends CWebServiceBase
{
    /**
     * Used both as the SOAP element name and as the suffix of the SOAP action, so the two always
     * match.
     */
    private static String METHOD_NAME = "WS73A";
    /**
     * Code passed to the error-message builders to tag errors with this service.
     */
    public static final String strWSCode = "WS180001";

    /**
     * <b>方法名稱: </b><br>
     * public static ArrayList&lt;CWS73_Result&gt; getWS73Data(String pHospitalID, String pIDTypeNo, String pIDType)<br><br>
     * <b>說明 : </b><br>
     * hospitalID 院所代號<br>
     * language 語系<br>
     * idTypeNo 身分證號<br>
     * idType 身分證號類別<br>
     * authKey MD5 驗證碼<br><br>
     */
    public static ArrayList<CWS73_Result> getWS73Data(final String pHospitalID, final String pIDTypeNo,
            final String pIDType)
    {
        // The anonymous classes only supply the enclosing class and method names for the log tag.
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        /**
         * 與 WebServices 連線
         */
        final String strAuthMD5 = CMD5.getAuthKey();
        CCommonAPI.DLog("strAuthMD5", strAuthMD5);

        // Cleared first because these static fields keep the previous call's outcome until
        // overwritten.
        strErrorID = "";
        strErrMsg = "";
        final String WSURL = getWebServicesURL("");
        final String strSOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        final String strNAMESPACE = "http://tempuri.org/";
        //宣告函式
        final SoapObject soapReq = new SoapObject(strNAMESPACE, METHOD_NAME);
        //設定SOAP資料結構
        soapReq.addProperty("hospitalID", pHospitalID);
        soapReq.addProperty("language", "zh-TW");
        soapReq.addProperty("idTypeNo", pIDTypeNo);
        soapReq.addProperty("idType", pIDType);
        soapReq.addProperty("authKey", strAuthMD5);
        // A fresh random UUID on each call, so no two request bodies are identical.
        soapReq.addProperty("dummy", UUID.randomUUID().toString());

        ArrayList<CWS73_Result> OutList = new ArrayList<CWS73_Result>();
        SoapObject soapResp = null;
        try
        {
            // A network failure or a root reply that is not JSON jumps to the outer catch.
            soapResp = doWebServces(WSURL, strSOAP_ACTION, soapReq);
            CCommonAPI.DLog(METHOD_NAME, soapResp.getProperty(0).toString() );
            final String Json = soapResp.getProperty(0).toString();
            CCommonAPI.DLog("Json", Json);
            JSONObject JSONObjectRootIsStatus = new JSONObject(Json);

            // 轉換 Json 內容 --
            try
            {
                // Only the exact text "Y" counts as success; any other value takes the error
                // branch with the server's message.
                if(JSONObjectRootIsStatus.getString("isSuccess").equals("Y"))
                {
                    // The result list is read as text and then reparsed as a JSON array.
                    String resultList = JSONObjectRootIsStatus.getString("resultList");
                    JSONArray JSONArrayResult = new JSONArray(resultList);

                    for (int index=0;index<JSONArrayResult.length();index++)
                    {
                        JSONObject jsonObj = JSONArrayResult.getJSONObject(index);

                        CWS73_Result _Result = new CWS73_Result();

                        // Each key is optional; a missing one leaves the field at the empty string
                        // set by the constructor.
                        if(jsonObj.has("SourceID"))
                        {
                            _Result.SourceID = jsonObj.getString("SourceID");
                        }
                        if(jsonObj.has("SourceName"))
                        {
                            _Result.SourceName = jsonObj.getString("SourceName");
                        }
                        if(jsonObj.has("SimpleMedicalInstitutionsName"))
                        {
                            _Result.SimpleMedicalInstitutionsName = jsonObj.getString("SimpleMedicalInstitutionsName");
                        }
                        if(jsonObj.has("ExamineDate"))
                        {
                            _Result.ExamineDate = jsonObj.getString("ExamineDate");
                        }
                        if(jsonObj.has("ExamineTime"))
                        {
                            _Result.ExamineTime = jsonObj.getString("ExamineTime");
                        }
                        if(jsonObj.has("DepartmentName"))
                        {
                            _Result.DepartmentName = jsonObj.getString("DepartmentName");
                        }
                        if(jsonObj.has("ExamineItemNo"))
                        {
                            _Result.ExamineItemNo = jsonObj.getString("ExamineItemNo");
                        }
                        if(jsonObj.has("ExamineItemName"))
                        {
                            _Result.ExamineItemName = jsonObj.getString("ExamineItemName");
                        }

                        OutList.add(_Result);
                    }
                }
                else
                {
                    // The list is still empty here; the reply's message is wrapped together with
                    // this service's code.
                    strErrMsg = genWSErrMsg((JSONObjectRootIsStatus.getString("message")), strWSCode);
                    CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");

                    return OutList;
                }
            }
            catch (Exception localException2)
            {
                // A bad entry stops the loop, so entries already added are returned together with
                // the error message.
                strErrMsg = genWSSysErrMsg(localException2.toString(), strWSCode);
                CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

                return OutList;
            }
            // -- 轉換 Json 內容

            return OutList;
        }
        catch (Exception ex1)
        {
            // The inner catch handles all parsing after the root object, so no entry has been
            // added when this runs and the list is empty.
            strErrMsg = genWSSysErrMsg(ex1.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

            return OutList;
        }
    }

}
