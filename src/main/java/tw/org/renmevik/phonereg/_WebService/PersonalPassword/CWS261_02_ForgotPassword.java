/*
 * Sends a forgotten-password request as one SOAP 1.2 call over HTTPS with the patient's identity,
 * birthday, validate number and client IP. It unpacks the JSON text in the reply into a result
 * whose rows carry state, message and URL. The static method resets the shared static error
 * fields, makes the call, and sets strErrorID to "ErrUser" with a wrapped strErrMsg when the
 * service reports a failure or any exception is caught. The returned object alone does not show
 * failure, so callers check the static fields immediately after the call.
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

import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Data;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

// 取得個人忘記網路密碼 (WS261_02)
public class CWS261_02_ForgotPassword {
    private static final String METHOD_NAME = "WS261_02";
    public static String strErrMsg = ""; //錯誤訊息
    public static String strErrorID = ""; //錯誤代碼
    public static String strNotices = ""; //警告訊息
    /**
     * Tags every error text built by genWSErrMsg with this service's code.
     */
    public static final String strWSCode = "WS099012";

    // 輸出參數定義
    public String isSuccess = "N";	//Y:執行成功,N:執行失敗
    public String message = ""; //訊息

    /**
     * Input fields are read before the try block, so a null input throws to the caller instead of
     * setting the error fields.
     */
    public static CWS261_02_Result doForgetPassword(CWS261_02_Input input) {
        CCommonAPI.DLog("--Start--",
                new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        CWS261_02_Result  Result = new CWS261_02_Result();
        CCommonAPI.DLog(METHOD_NAME, "http://tempuri.org/"+METHOD_NAME);
        // Reset on each call because the fields are static and shared by every caller of this
        // class.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Switches ksoap2 to the .NET-style parameter encoding the service expects.
        envelope.dotNet = true;

        // 輸入參數
        request.addProperty("hospitalID", input.hospitalID);
        request.addProperty("language", input.language);
        request.addProperty("patNumber", input.patNumber);
        request.addProperty("idNumber", input.idNumber);
        request.addProperty("idType", input.idType);
        request.addProperty("birthday", input.birthday);
        request.addProperty("ValidateNumber", input.ValidateNumber);
        request.addProperty("ip", input.ip);
        request.addProperty("dummy", UUID.randomUUID().toString()); //每回應不一樣才能有效避免快取
        request.addProperty("authKey", CMD5.getAuthKey());

        CWebServiceBase.logRequest(request);
        envelope.setOutputSoapObject(request);

        // The endpoint host and file depend on hospitalID; the last argument is a 30-second
        // timeout in milliseconds.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(input.hospitalID)
                ,443
                ,CWebServiceBase.getWebServicesFile(input.hospitalID)
                ,30000);

        try {
            // Runs before the call, so any exception it throws is reported through the generic
            // catch like a transport error.
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/"+METHOD_NAME, envelope);
            CCommonAPI.DLog(METHOD_NAME,envelope.bodyIn.toString());
            SoapObject result = (SoapObject) envelope.bodyIn;
            // The SOAP reply wraps a JSON string as its first property; a body of another type
            // fails the cast above and ends in the generic catch.
            JSONObject jsonObject = new JSONObject(result.getProperty(0).toString());
            if (jsonObject.getString("isSuccess").equals("Y")) {
                String strResultList = jsonObject.getString("resultList");
                CCommonAPI.DLog("strResultList", strResultList);

                // Always "Y" here, since the enclosing branch required that value.
                Result.isSuccess = jsonObject.has("isSuccess")?""+jsonObject.getString("isSuccess"):"N";
                Result.message = jsonObject.has("message")?""+jsonObject.getString("message"):"";

                // The rows arrive as JSON array text; an empty array "[]" gives an empty but
                // assigned resultList.
                JSONArray menuitemArray = new JSONArray(strResultList);
                ArrayList<CWS261_02_Data> ResultList = new ArrayList<>();
                for (int i = 0; i < menuitemArray.length(); i++) {
                    jsonObject = menuitemArray.getJSONObject(i);

                    CWS261_02_Data  bean = new CWS261_02_Data();

                    bean.state = jsonObject.has("state") ? jsonObject.getString("state") : "";
                    bean.Msg = jsonObject.has("Msg") ? jsonObject.getString("Msg") : "";
                    // A row without a URL key gets an empty string rather than causing an
                    // exception.
                    bean.URL = jsonObject.has("URL")?jsonObject.getString("URL"):"";

                    ResultList.add(bean);
                }
                Result.resultList = ResultList;
            } else {
                // A service-level failure leaves the result untouched and carries the server's own
                // message.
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
        return Result;
    }
} // class CWS261_02_ForgotPassword
