/*
 * Sends one SOAP 1.2 request over HTTPS carrying the caller's patient identity, validate number,
 * node key and password fields. It then turns the JSON text inside the SOAP reply into a result
 * object holding rows of state, message and validate number. The single static method first clears
 * the shared static error fields, and sets strErrorID and strErrMsg only when the service answers
 * with an isSuccess other than "Y" or when an exception is caught. Callers must read those fields
 * right after the call, before the next call resets them, to tell success from failure.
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

import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Data;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

// 取得個人網路密碼 (WS261_01)
public class CWS261_01_NetPassword {
    /**
     * Serves as the SOAP operation name and, appended to the namespace, as the SOAPAction.
     */
    private static final String METHOD_NAME = "WS261_01";
    public static String strErrMsg = ""; //錯誤訊息
    public static String strErrorID = ""; //錯誤代碼
    public static String strNotices = ""; //警告訊息
    /**
     * Goes with every error text into genWSErrMsg so the message carries this service's code.
     */
    public static final String strWSCode = "WS099011";

    // 輸出參數定義
    public String isSuccess = "N";	//Y:執行成功,N:執行失敗
    public String message = ""; //訊息

    /**
     * A null input throws NullPointerException to the caller, because its fields are read before
     * the try block; on a failure the returned object keeps whatever its constructor set and its
     * resultList is never assigned.
     */
    public static CWS261_01_Result doWS261_01_NetworkPass(CWS261_01_Input input) {
        CCommonAPI.DLog("--Start--",
                new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        CWS261_01_Result  Result = new CWS261_01_Result();
        CCommonAPI.DLog(METHOD_NAME, "http://tempuri.org/"+METHOD_NAME);
        // Clearing the shared fields first stops an earlier call's error from being read as this
        // call's outcome.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // Makes ksoap2 serialize the parameters in the form .NET web services expect.
        envelope.dotNet = true;

        // 輸入參數
        request.addProperty("hospitalID", input.hospitalID);
        request.addProperty("language", input.language);
        request.addProperty("patNumber", input.patNumber);
        request.addProperty("idNumber", input.idNumber);
        request.addProperty("idType", input.idType);
        request.addProperty("birthday", input.birthday);
        request.addProperty("ValidateNumber", input.ValidateNumber);
        request.addProperty("nodepk", input.nodepk);
        request.addProperty("passwords", input.passwords);
        request.addProperty("ip", input.ip);
        request.addProperty("dummy", UUID.randomUUID().toString()); //每回應不一樣才能有效避免快取
        request.addProperty("authKey", CMD5.getAuthKey());

        CWebServiceBase.logRequest(request);
        envelope.setOutputSoapObject(request);

        // Host and path are looked up per hospitalID and port 443 is fixed; 30000 is the timeout
        // in milliseconds, so a server silent for 30 seconds ends in the SocketTimeoutException
        // branch.
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(input.hospitalID)
                ,443
                ,CWebServiceBase.getWebServicesFile(input.hospitalID)
                ,30000);

        try {
            CWebServiceBase.doBindCert(androidHttpTransport);
            androidHttpTransport.call("http://tempuri.org/"+METHOD_NAME, envelope);
            CCommonAPI.DLog(METHOD_NAME,envelope.bodyIn.toString());
            // A reply body that is not a SoapObject raises ClassCastException, which the generic
            // catch reports as a system error.
            SoapObject result = (SoapObject) envelope.bodyIn;
            // The first return property is JSON text; if it lacks isSuccess, getString throws and
            // the generic catch handles it.
            JSONObject jsonObject = new JSONObject(result.getProperty(0).toString());
            if (jsonObject.getString("isSuccess").equals("Y")) {
                String strResultList = jsonObject.getString("resultList");
                CCommonAPI.DLog("strResultList", strResultList);

                // This branch already required isSuccess to equal "Y", so the has check always
                // passes and the field is always "Y".
                Result.isSuccess = jsonObject.has("isSuccess")?""+jsonObject.getString("isSuccess"):"N";
                Result.message = jsonObject.has("message")?""+jsonObject.getString("message"):"";

                // resultList is itself JSON array text; for example [{"state":"1"}] yields one row
                // with state "1", Msg "" and ValidateNumber "".
                JSONArray menuitemArray = new JSONArray(strResultList);
                ArrayList<CWS261_01_Data> ResultList = new ArrayList<CWS261_01_Data>();
                for (int i = 0; i < menuitemArray.length(); i++) {
                    // Reuses the response variable, so after the loop it holds the last row, not
                    // the whole reply.
                    jsonObject = menuitemArray.getJSONObject(i);

                    CWS261_01_Data  bean = new CWS261_01_Data();

                    bean.state = jsonObject.has("state") ? jsonObject.getString("state") : "";
                    bean.Msg = jsonObject.has("Msg") ? jsonObject.getString("Msg") : "";
                    bean.ValidateNumber = jsonObject.has("ValidateNumber")?jsonObject.getString("ValidateNumber"):"";

                    ResultList.add(bean);
                }
                Result.resultList = ResultList;
            } else {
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
} // class CWS261_01_NetPassword
