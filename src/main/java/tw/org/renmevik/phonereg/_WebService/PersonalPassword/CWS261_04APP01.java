/*
 * Asks the hospital's web service, in one SOAP 1.2 call over HTTPS, about the patient identified
 * by number, ID, ID type and birthday, without sending any password or validate number. The JSON
 * text inside the reply is parsed into a result whose rows carry state, message and a validate
 * number. The static method clears the shared static error fields first, and sets strErrorID and
 * strErrMsg only on a reported failure or a caught exception. Callers therefore read those fields
 * right after the call to know whether the returned object holds data.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Data;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

// 查詢本院病歷資料是否未設密碼 (WS261_04APP01)
public class CWS261_04APP01 {
    private static final String METHOD_NAME = "WS261_04APP01";
    public static String strErrMsg = ""; //錯誤訊息
    public static String strErrorID = ""; //錯誤代碼
    public static String strNotices = ""; //警告訊息
    /**
     * Embedded through genWSErrMsg in every error message this class builds.
     */
    public static final String strWSCode = "WS099014";
    // 輸出參數定義
    public String isSuccess = "N";	//Y:執行成功,N:執行失敗
    public String message = ""; //訊息

    /**
     * A null input throws before the try block; on any failure inside it, resultList stays
     * unassigned.
     */
    public static CWS261_04APP01_Result doWS261_04APP01(CWS261_04APP01_Input input) {
        CCommonAPI.DLog("--Start--",
                new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        CWS261_04APP01_Result Result = new CWS261_04APP01_Result();
        CCommonAPI.DLog(METHOD_NAME, "http://tempuri.org/"+METHOD_NAME);
        // The error fields are static, so they are cleared before each request to keep earlier
        // outcomes from showing through.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Selects the .NET-style encoding of the request parameters in ksoap2.
        envelope.dotNet = true;

        // 輸入參數
        request.addProperty("hospitalID", input.hospitalID);
        request.addProperty("language", input.language);
        request.addProperty("patNumber", input.patNumber);
        request.addProperty("idNumber", input.idNumber);
        request.addProperty("idType", input.idType);
        request.addProperty("birthday", input.birthday);
        request.addProperty("ip", input.ip);
        request.addProperty("dummy", UUID.randomUUID().toString()); //每回應不一樣才能有效避免快取
        request.addProperty("authKey", CMD5.getAuthKey());

        CWebServiceBase.logRequest(request);
        envelope.setOutputSoapObject(request);

        // Host and path come from hospitalID, the port is fixed at 443, and a reply slower than
        // 30000 ms raises SocketTimeoutException.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(input.hospitalID)
                ,443
                ,CWebServiceBase.getWebServicesFile(input.hospitalID)
                ,30000);

        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/"+METHOD_NAME, envelope);
            CCommonAPI.DLog(METHOD_NAME,envelope.bodyIn.toString());
            SoapObject result = (SoapObject) envelope.bodyIn;
            // Parses the reply's first property as JSON; a missing isSuccess key throws and is
            // reported as a system error.
            JSONObject jsonObject = new JSONObject(result.getProperty(0).toString());
            if (jsonObject.getString("isSuccess").equals("Y")) {
                String strResultList = jsonObject.getString("resultList");
                CCommonAPI.DLog("strResultList", strResultList);

                // The branch has already required "Y", so this check cannot fall back to "N".
                Result.isSuccess = jsonObject.has("isSuccess")?""+jsonObject.getString("isSuccess"):"N";
                Result.message = jsonObject.has("message")?""+jsonObject.getString("message"):"";

                // For example [{"state":"1","ValidateNumber":"7"}] yields one row with state "1",
                // Msg "" and ValidateNumber "7".
                JSONArray menuitemArray = new JSONArray(strResultList);
                ArrayList<CWS261_04APP01_Data> ResultList = new ArrayList<>();
                for (int i = 0; i < menuitemArray.length(); i++) {
                    // From here on, jsonObject refers to the current row, not the whole reply.
                    jsonObject = menuitemArray.getJSONObject(i);

                    CWS261_04APP01_Data  bean = new CWS261_04APP01_Data();

                    bean.state = jsonObject.has("state") ? jsonObject.getString("state") : "";
                    bean.Msg = jsonObject.has("Msg") ? jsonObject.getString("Msg") : "";
                    bean.ValidateNumber = jsonObject.has("ValidateNumber")?jsonObject.getString("ValidateNumber"):"";

                    ResultList.add(bean);
                }
                Result.resultList = ResultList;
            } else {
                // The server's failure message is wrapped with strWSCode, and the result object is
                // returned without rows.
                strErrorID = "ErrUser";
                strErrMsg = CWebServiceBase.genWSErrMsg(jsonObject.getString("message"),strWSCode);
            }
        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            strErrorID = "ErrUser";
            strErrMsg = CWebServiceBase.genWSErrMsg("System Error\n"+e.toString(),strWSCode);
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            strErrorID = "ErrUser";
            strErrMsg = CWebServiceBase.genWSErrMsg("System Error\n"+e.toString(),strWSCode);
        }
        // Returned after both success and failure; the static error fields, not this object, say
        // which happened.
        return Result;
    }
} // class CWS261_04APP01
